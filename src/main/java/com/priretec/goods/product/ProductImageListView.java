/*
 * A custom LinearLayout that inflates a top bar above a ListView and fills the list from an
 * ArrayList of image URL strings through the inner PDImageAdapter. The adapter reads the outer
 * arrayList field directly, so the list must be set before the ListView asks for its count. It is
 * set either by the ArrayList constructor or by the first setDataArray call. Each row stretches
 * its ImageView to the screen width and loads the URL with Glide. The top bar's left click is
 * forwarded to the optional OnImageListClickListener as a back event.
 */
package com.priretec.goods.product;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.priretec.goods.R;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.Topbar;

import java.util.ArrayList;

/**
 * Shows a scrollable list of image URLs under a top bar. Every constructor inflates
 * product_image_list and looks up the list; all except the AttributeSet one also look up the top bar.
 */
public class ProductImageListView extends LinearLayout {
    /**
     * Shared with PDImageAdapter. It stays null until the ArrayList constructor or setDataArray
     * assigns it, and no adapter is attached before then.
     */
    private ArrayList<String> arrayList;
    private Topbar topbar;
    private ListView listView;
    /**
     * Optional. Each left-click handler checks it for null before calling onBackClick.
     */
    private OnImageListClickListener listClickListener;
    public interface OnImageListClickListener {
        void onBackClick();
    }

    /**
     * Read once per constructor from the display metrics. getView uses it to force every image row
     * to the full screen width.
     */
    private int screenWidth;

    /**
     * Attaches no adapter, so nothing is listed until setDataArray supplies the URLs.
     */
    public ProductImageListView(Context context) {
        super(context);
        LayoutInflater.from(getContext()).inflate(R.layout.product_image_list,this,true);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        topbar = (Topbar) findViewById(R.id.product_detail_image_topBar);
        topbar.setTitle("图文详情");
        topbar.setOnTopbarClick(new Topbar.topbarClickListener() {
            @Override
            public void leftClick() {
                if (listClickListener !=null) {
                    listClickListener.onBackClick();
                }
            }

            @Override
            public void rightClick() {

            }
        });
        listView = (ListView) findViewById(R.id.product_detial_image_listView);
    }

    public ProductImageListView(Context context,boolean showTopBar)
    {
        super(context);
        LayoutInflater.from(getContext()).inflate(R.layout.product_image_list, this, true);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        topbar = (Topbar) findViewById(R.id.product_detail_image_topBar);
        listView = (ListView) findViewById(R.id.product_detial_image_listView);
        // When hidden with GONE, the top bar takes no space and no click handler is registered on
        // it.
        if (showTopBar) {
            topbar.setTitle("图文详情");
            topbar.setOnTopbarClick(new Topbar.topbarClickListener() {
                @Override
                public void leftClick() {
                    if (listClickListener != null) {
                        listClickListener.onBackClick();
                    }
                }

                @Override
                public void rightClick() {

                }
            });
        }
        else
        {
            topbar.setVisibility(GONE);
        }
    }

    public ProductImageListView(Context context, ArrayList<String> arrayList){
        super(context);
        LayoutInflater.from(getContext()).inflate(R.layout.product_image_list,this,true);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        topbar = (Topbar) findViewById(R.id.product_detail_image_topBar);
        topbar.setTitle("图文详情");
        topbar.setOnTopbarClick(new Topbar.topbarClickListener() {
            @Override
            public void leftClick() {
                if (listClickListener !=null) {
                    listClickListener.onBackClick();
                }
            }

            @Override
            public void rightClick() {

            }
        });
        // Must be assigned before setAdapter, because the adapter's getCount reads this field as
        // soon as the ListView queries it.
        this.arrayList = arrayList;
        listView = (ListView) findViewById(R.id.product_detial_image_listView);
        listView.setAdapter(new PDImageAdapter());
    }

    public void setDataArray(ArrayList<String> arrayList)
    {
        // Only the first call with no list held takes effect. Once a list is stored, later calls
        // are ignored and the first list stays shown.
        if (this.arrayList == null) {
            this.arrayList = arrayList;
            listView.setAdapter(new PDImageAdapter());
        }
    }

    /**
     * This constructor never looks up the top bar, so the topbar field stays null and no back
     * click is wired.
     */
    public ProductImageListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.product_image_list, this, true);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        listView = (ListView) findViewById(R.id.product_detial_image_listView);
    }

    public void setOnImageListClickListener(OnImageListClickListener listener){
        listClickListener = listener;
    }

    /**
     * Item ids are simply positions, and every lookup goes to the outer arrayList, so changes to
     * that list are not reported through notifyDataSetChanged.
     */
    class PDImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return arrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return arrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ImageHolder holder;
            // Standard view recycling: a new row stores its ImageView in an ImageHolder tag, and a
            // recycled row reads the holder back instead of searching again.
            if (convertView == null) {
                view = View.inflate(getContext(),R.layout.product_image_list_item,null);
                holder = new ImageHolder();
                holder.imgView = (ImageView) view.findViewById(R.id.product_detail_item_image);
                view.setTag(holder);
            }
            else {
                view = convertView;
                holder = (ImageHolder) convertView.getTag();
            }
            String url = arrayList.get(position);
            ImageView imgView = holder.imgView;
            // LayoutParams here resolves to LinearLayout.LayoutParams, because the class extends
            // LinearLayout. The cast requires the item's ImageView to sit directly in a
            // LinearLayout.
            LayoutParams layoutParams = (LayoutParams) imgView.getLayoutParams();
            layoutParams.width = screenWidth;
            imgView.setLayoutParams(layoutParams);
            // The override size is read from the ImageView's current getWidth and getHeight. It
            // reflects the last layout pass, not the screenWidth just assigned above.
            GlideApp.with(ProductImageListView.this).load(url).override(holder.imgView.getWidth(), holder.imgView.getHeight()).into(holder.imgView);
            return view;
        }

        class ImageHolder {
            public ImageView imgView;
        }
    }
}
