/*
 * A LinearLayout wrapping one ListView shows, one at a time, the image lists of a TFProductInfo:
 * the detail images, the size picture, the report images or the question images. loadDetailView
 * must run once after construction. It stores the product, inflates a header holding a segment bar
 * with one tab per list the product has, and then creates the adapter. A tab tap writes the shared
 * listType field, which getCount and getView both read, and then refreshes the adapter. The scroll
 * listener records whether the header sits flush at the top, and the touch listener combines that
 * flag with a downward drag to notify the dismiss listener.
 */
package com.priretec.goods.product.tf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.priretec.goods.R;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.groupbuy.EqualSeprateSegment;

import java.util.ArrayList;
import java.util.HashMap;

public class TFProductDetailView extends LinearLayout{

    private ListView listView;
    private TFProductDetailAdapter adapter;
    private TFProductInfo productInfo;
    private int listType;//1:商品详情 2：规格图 3：检测报告 4：常见问题
    private OnTFDetailViewListener listener;
    /**
     * Y coordinate of the last ACTION_DOWN, not a scroll offset; ACTION_UP compares against it.
     */
    private float scrollY;
    /**
     * Target display width when an image's height has to be worked out from its intrinsic size.
     */
    private int screenWidth;
    /**
     * True while the header row's top edge is exactly at the list top, as set by the scroll
     * listener.
     */
    private boolean dismiss;

    public TFProductDetailView(Context context) {
        super(context);
        initView();
    }

    public TFProductDetailView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Shared by both constructors; builds the list but leaves it without an adapter until
     * loadDetailView runs.
     */
    private void initView(){
        screenWidth = MallUtil.screenWidth(getContext());
        listView = new ListView(getContext());
        listView.setBackgroundColor(Color.WHITE);
        // A null divider and zero divider height make consecutive images touch with no gap.
        listView.setDivider(null);
        listView.setDividerHeight(0);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        addView(listView,params);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        // The touch listener always returns false, so the ListView still receives every event and
        // scrolls normally.
        listView.setOnTouchListener(new ProductTouchListener());
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Position 0 is the header added in loadDetailView. The flag is only updated while
                // the header is the first visible row and a child exists; otherwise it keeps its
                // last value.
                if (firstVisibleItem == 0) {
                    View firstVisibleItemView = listView.getChildAt(0);
                    if (firstVisibleItemView != null) {
                        if (firstVisibleItemView.getTop() == 0) {
                            //认为滑动到顶部
                            dismiss = true;
                        } else {
                            dismiss = false;
                        }
                    }
                }
            }
        });
        // The detail tab (code 1) is shown first.
        listType = 1;

    }

    /**
     * Expects a non-null product; getCount dereferences it as soon as the adapter is set. Until
     * this runs, adapter is null and tab clicks only change listType.
     */
    public void loadDetailView(TFProductInfo productInfo){
        this.productInfo = productInfo;
        //顶部布局
        LinearLayout headerView = (LinearLayout)LayoutInflater.from(getContext()).inflate(R.layout.main_design_img, listView, false);

        loadProductArticle(headerView);
        // The header is added before setAdapter, as older Android versions require for ListView
        // headers.
        listView.addHeaderView(headerView);
        adapter = new TFProductDetailAdapter(getContext());
        listView.setAdapter(adapter);

    }

    private void loadProductArticle(LinearLayout headerView){
        //加载segment
        int margin = MallUtil.dp2px(getContext(),10);
        EqualSeprateSegment segment = new EqualSeprateSegment(getContext());
        // The segment bar is four times the 10dp margin, so 40dp tall.
        headerView.addView(segment,new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,margin*4));
        ArrayList<HashMap> array = new ArrayList<>();

        // Each map pairs a tab title with a listType code in "tag". The detail tab is always
        // added, and tabs 2 to 4 only when the matching product field is non-null. For example, a
        // product with a size picture but no reports or questions gets tabs with codes 1 and 2.
        HashMap map1 = new HashMap<String,String>();
        map1.put("title",getResources().getString(R.string.product_detail));
        map1.put("tag",1);
        array.add(map1);

        if (productInfo.getSizePicItem() != null){
            HashMap map2 = new HashMap<String,String>();
            map2.put("title",getResources().getString(R.string.product_size));
            map2.put("tag",2);
            array.add(map2);
        }
        if (productInfo.getCertificatioinArr() != null){
            HashMap map3 = new HashMap<String,String>();
            map3.put("title",getResources().getString(R.string.product_report));
            map3.put("tag",3);
            array.add(map3);
        }
        if (productInfo.getQuestionArr() != null){
            HashMap map4 = new HashMap<String,String>();
            map4.put("title",getResources().getString(R.string.product_question));
            map4.put("tag",4);
            array.add(map4);
        }
        segment.loadSegmentInfo(array);
        segment.setOnEqualSegmentListener(new EqualSeprateSegment.OnEqualSegmentListener() {
            @Override
            public void clickSegment(int index) {
                productSegmentClick(index);
            }
        });

    }

    /**
     * The index is stored directly as listType, so it must be one of the codes 1 to 4 for getCount
     * to return rows. Re-clicking the current tab returns early so the list is not rebuilt.
     */
    private void productSegmentClick(int index){
        if (listType == index){
            return;
        }
        listType = index;
        if (adapter != null){
            // notifyDataSetChanged makes the ListView call getCount and getView again with the new
            // listType.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Holds no data of its own: every call reads listType and productInfo from the enclosing view,
     * so both must be set before the ListView queries it.
     */
    class TFProductDetailAdapter extends BaseAdapter{

        private Context context;

        @Override
        public int getCount() {
            if (listType == 1){
                // The detail list needs no null check because the TFProductInfo constructor always
                // creates it.
                return productInfo.getDetailArr().size();
            }else if (listType == 2){
                if (productInfo.getSizePicItem() != null){
                    // The size picture is a single item, so that tab has at most one row.
                    return 1;
                }
            }else if (listType == 3){
                if (productInfo.getCertificatioinArr() != null){
                    return productInfo.getCertificatioinArr().size();
                }
            }else if (listType == 4){
                if (productInfo.getQuestionArr() != null){
                    return productInfo.getQuestionArr().size();
                }
            }
            // Reached when the selected list is null or listType is not 1 to 4, giving an empty
            // list below the header.
            return 0;
        }

        public TFProductDetailAdapter(Context context) {
            this.context = context;
        }

        @Override
        public Object getItem(int position) {
            return productInfo.getSlideArr().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TFProductDetailHolder holder;
            // Standard view-holder reuse: a new row is inflated only when there is no recycled
            // view, and the holder is kept in the row's tag.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.product_image_list_item, null);
                ImageView imageView = convertView.findViewById(R.id.product_detail_item_image);
                holder = new TFProductDetailHolder();
                holder.imageView = imageView;
                convertView.setTag(holder);

            } else {
                holder = (TFProductDetailHolder)convertView.getTag();
            }

            ProductArticleItem item;
            // Picks the item with the same branches as getCount. The final else handles code 4, so
            // position is always within the count reported for the current listType.
            if (listType == 1){
                item = productInfo.getDetailArr().get(position);
            }else if (listType == 2){
                item = productInfo.getSizePicItem();
            }else if (listType == 3){
                item = productInfo.getCertificatioinArr().get(position);
            }else {
                item = productInfo.getQuestionArr().get(position);
            }

            // Cancels a size-measuring load started for whatever this recycled row showed before,
            // so that a late result cannot resize the row or put an old image into it.
            if (holder.target != null){
                GlideApp.with(context).clear(holder.target);
                holder.target = null;
                holder.imageView.setImageDrawable(null);
            }

            // A positive height means the item has already been measured, so the row gets that
            // fixed height and Glide loads straight into the ImageView.
            if (item.getHeight() > 0){
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)holder.imageView.getLayoutParams();
                params.height = item.getHeight();
                holder.imageView.setLayoutParams(params);
                GlideApp.with(context).load(item.getCover()).into(holder.imageView);

            }else {

                // Captured in local variables so the anonymous target can reach them. The target is
                // kept on the holder so that a later bind of a recycled view can cancel it.
                final TFProductDetailHolder tempHolder = holder;
                final ProductArticleItem item1 = item;
                // Drops any direct-into-view request left on this ImageView before the custom
                // target takes over.
                GlideApp.with(context).clear(tempHolder.imageView);
                tempHolder.target = new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        int height = resource.getIntrinsicHeight();
                        int width = resource.getIntrinsicWidth();
                        // The height is scaled so the width fills the screen. For example, with a
                        // screenWidth of 1080 and a 750x1500 image: 1080 / 750 * 1500 = 2160.
                        int destHeight = (int)(screenWidth * 1.0 / (width*1.0) * height);
                        // The measured height is stored on the item, so the next bind of the same
                        // item takes the direct-load branch above.
                        item1.setHeight(destHeight);
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)tempHolder.imageView.getLayoutParams();
                        params.height = destHeight;
                        params.weight = screenWidth;
                        tempHolder.imageView.setLayoutParams(params);
                        tempHolder.imageView.setImageDrawable(resource);

                    }
                };
                GlideApp.with(context).load(item.getCover()).into(tempHolder.target);
            }

            return convertView;
        }

        class TFProductDetailHolder{
            private ImageView imageView;
            private SimpleTarget<Drawable> target;

        }
    }

    /**
     * Turns a downward swipe, made while the list is scrolled to its top, into a dismiss request.
     */
    class ProductTouchListener implements OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    scrollY = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    float currentY = event.getY();
                    Log.i("onTouch: ",scrollY+"-"+currentY);
                    // Y grows downward, so a positive difference is a downward drag. For example,
                    // down at 300 and up at 360 gives 60, which is over 50, and the callback fires
                    // if dismiss is also true.
                    if (currentY-scrollY > 50 && dismiss){
                        if (listener != null){
                            listener.detailViewDismiss();
                        }
                    }
                    break;
            }
            // Returning false leaves the event unconsumed so the list keeps scrolling.
            return false;
        }
    }

    /**
     * Implemented by the host to close the detail view when the user drags down from the top.
     */
    public interface OnTFDetailViewListener{
        void detailViewDismiss();

    }

    /**
     * The listener may stay null; the touch handler checks for that before calling it.
     */
    public void setOnTFDetailViewListener(OnTFDetailViewListener listener){
        this.listener = listener;
    }
}
