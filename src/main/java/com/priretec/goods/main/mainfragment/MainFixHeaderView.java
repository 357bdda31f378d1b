/*
 * Builds a collapsing home-screen header from server template descriptions, with a two-column
 * product grid under it that pages in items for the selected channel tab. showArray turns each
 * template into a child of the header area: channel tabs, a guess-or-hot product block, a
 * flash-sale row of up to three items, or a generic TemplateView. Picking a tab or triggering
 * load-more calls fetchData, which sends a paged request; dataResponse parses the reply into
 * arrayList, the list the inner adapter reads. The page counter, arrayList, codeArr and the
 * isClick flag are shared by these paths, and each navigation casts the view's Context to
 * Activity, so the view must be hosted in one.
 */
package com.priretec.goods.main.mainfragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.priretec.goods.R;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.Utils.ToastUtils;
import com.priretec.goods.Utils.UserInfo;
import com.priretec.goods.extra.TemplateJumpParser;
import com.priretec.goods.main.tf.MainItemTitle;
import com.priretec.goods.main.tf.TFSeckillModel;
import com.priretec.goods.main.tf.TFTemplateInfo;
import com.priretec.goods.main.tf.TFTemplateItem;
import com.priretec.goods.product.ShopItemInfo;
import com.priretec.goods.product.TFProductActivity;
import com.priretec.goods.product.tf.AssembleProductActivity;
import com.priretec.goods.product.tf.ProductGuessAndHotView;
import com.priretec.goods.product.tf.TFProductInfo;
import com.priretec.goods.store.TFTagInfo;
import com.priretec.goods.views.TemplateView;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainFixHeaderView extends LinearLayout {

    private ChannelListView channelView;
    /**
     * Notified from the app-bar offset listener when the header has almost scrolled off. It may be
     * null.
     */
    private OnFetchDataListener listener;
    /**
     * Pull-to-refresh is turned off on this layout; only its load-more gesture is used, and that
     * gesture requests the next grid page.
     */
    private PullToRefreshLayout refreshLayout;

    private int screenHeight;
    /**
     * Ten dp in pixels. Tags use half of it as horizontal padding and the whole of it as their end
     * margin.
     */
    private int padding;

    private RecyclerView recyclerView;
    /**
     * Zero-based page index sent with each PattenFilter request. It rises by one for each page
     * whose first component has media, and it returns to zero only when a tab change clears a
     * non-empty list.
     */
    private int page = 0;
    /**
     * Backing list of the grid adapter. dataResponse appends to it, fetchData clears it on a tab
     * change, and click handlers index it by adapter position.
     */
    private ArrayList<ShopItemInfo> arrayList;
    /**
     * Created lazily by the first page with data, so it is null until then. Whenever arrayList
     * holds items it is already set, which is why fetchData can notify it right after clearing.
     */
    private FixHeaderAdapter adapter;
    /**
     * Component IDs in the same order as the channel tab names, so a tab position indexes straight
     * into it. It is null until showArray sees a channel container, and while it is null fetchData
     * loads nothing.
     */
    private ArrayList<String> codeArr;
    /**
     * Set while a product-detail lookup is running so repeated taps do not start a second lookup.
     * jumpToProduct clears it.
     */
    private boolean isClick = false;

    public MainFixHeaderView(Context context) {
        super(context);
        initView();
    }

    public MainFixHeaderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private LinearLayout wrapView;
    private AppBarLayout barLayout;

    /**
     * Inflates the layout into this view, then wires the load-more listener, the grid and the
     * app-bar offset listener. Both constructors call it, so every field it sets is ready before
     * showArray or fetchData run.
     */
    private void initView() {

        View rootView = View.inflate(getContext(), R.layout.main_fix_header_view, this);

        this.wrapView = (LinearLayout) rootView.findViewById(R.id.tool_bar_layout);

        channelView = (ChannelListView) rootView.findViewById(R.id.main_fix_header_channel);
        refreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.main_fix_header_refresh);
        // Pull-to-refresh stays off. Load-more is switched on later from the offset listener, once
        // the header is almost gone.
        refreshLayout.setCanRefresh(false);
        refreshLayout.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {

            }

            @Override
            public void loadMore() {
                // false keeps the current list and page, so the next page is appended.
                fetchData(false);
            }
        });

        recyclerView = (RecyclerView) rootView.findViewById(R.id.main_fix_header_recycler);
        // Two spans per row, so each product cell takes half the width.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new FixHeaderDecoration());
        padding = MallUtil.dp2px(getContext(), 10);

        screenHeight = MallUtil.screenHeight(getContext());
        arrayList = new ArrayList<ShopItemInfo>();

        barLayout = (AppBarLayout)findViewById(R.id.fix_header_bar);
        barLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                // How much taller the header area is than the screen. verticalOffset is zero when
                // expanded and negative as the bar collapses. Example: a 2400 px header on a 1920
                // px screen gives 480, so the check below first passes at offset -281, where 480 -
                // 281 = 199. A header shorter than the screen height plus 200 passes at offset 0.
                int totalHeight = wrapView.getHeight() - MallUtil.screenHeight(getContext());
                Log.i ( "onOffsetChanged: ", verticalOffset+"---"+totalHeight );

                // Near the bottom of the header: ask for more data and enable load-more
                if (totalHeight +verticalOffset < 200){
                    // The callback fires on every offset change inside this range, so
                    // needFetchData can be raised many times during one scroll.
                    if (listener != null) {
                        listener.needFetchData();
                    }
                    refreshLayout.setCanLoadMore(true);
                }

            }
        });


    }

    /**
     * Walks the templates in order and appends one view per template to wrapView, so the header
     * follows the array order. Nothing here removes earlier views, so each call adds to what is
     * already there. Null or empty input does nothing, and only the last channel container seen
     * keeps its codes, because codeArr is replaced each time.
     */
    public void showArray(ArrayList<TFTemplateInfo> array, TFSeckillModel seckillModel) {

        if (array == null || array.size() == 0)
            return;

        for (int i = 0; i < array.size(); i++) {
            TFTemplateInfo templateInfo = array.get(i);
            // The branch depends on the first item's data source type. Type 5 leads to the channel
            // tabs and the grid, and type 1 leads to a product block. Other container_02 templates
            // fall through to the generic TemplateView.
            if (templateInfo.getTemplateCode().equals("container_02") && templateInfo.getItemArr() != null && templateInfo.getItemArr().size() > 0
                    && templateInfo.getItemArr().get(0).getDataSourceType() == 5) {

                codeArr = new ArrayList<>();
                ArrayList<String> nameArr = new ArrayList<>();
                List itemArr = templateInfo.getItemArr();
                for (int j = 0; j < itemArr.size(); j++) {
                    nameArr.add(((TFTemplateItem) itemArr.get(j)).getComponentName());
                    // Appending "" turns the component ID into the string later sent as
                    // DATA_SOURCE_ID.
                    codeArr.add(((TFTemplateItem) itemArr.get(j)).getComponentId() + "");
                }

                // The two lists are filled in step, so tab i's name and codeArr.get(i) describe
                // the same component.
                channelView.showChannel(nameArr, false);
                channelView.setOnChannelListViewListener(new ChannelListView.ChannelListViewListener() {
                    @Override
                    public void clickAllMenu(ArrayList<String> clsArr, int position) {

                    }

                    @Override
                    public void clickIndexTab(int position) {
                        // true clears the grid and restarts at page 0 for the newly chosen tab.
                        fetchData(true);
                    }
                });
                // Loads the first page for whichever tab channelView currently reports as
                // selected.
                fetchData(true);
            } else if (templateInfo.getTemplateCode().equals("container_02") && templateInfo.getItemArr() != null && templateInfo.getItemArr().size() > 0
                    && templateInfo.getItemArr().get(0).getDataSourceType() == 1) {

                int marginTop = MallUtil.dp2px(getContext(), 10);

                ProductGuessAndHotView guessOrHotView = new ProductGuessAndHotView(getContext());
                LinearLayout.LayoutParams guessViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                guessViewParams.setMargins(0, marginTop, 0, 0);
                guessOrHotView.showTemplateView(templateInfo, null, null);
                // This cast needs an Activity context.
                guessOrHotView.setActivity((Activity) getContext());
                wrapView.addView(guessOrHotView, guessViewParams);

            } else if (templateInfo.getTemplateCode().equals("seckill_01")) {

                if (seckillModel != null) {

                    LinearLayout newProduct = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.main_new_product, wrapView, false);

                    MainItemTitle mainItemTitle = (MainItemTitle)newProduct.findViewById(R.id.main_product_item);
                    mainItemTitle.itemTitle("限时秒杀");
                    // The title receives the sale end time. Its countDownFinish callback below
                    // leaves the row unchanged.
                    mainItemTitle.updatTime(seckillModel.getEndTime());
                    mainItemTitle.showMore(true, seckillModel.getName());
                    mainItemTitle.setOnMainItemListener(new MainItemTitle.OnMainItemListener() {
                        @Override
                        public void itemMoreClick(int type) {

                            // The more link navigates only when UserInfo reports HIDE_TOP_MENU as
                            // 1. Otherwise the tap is ignored.
                            if ( UserInfo.instance().getHIDE_TOP_MENU() == 1){
                                mainJump(8, null);
                            }
                        }

                        @Override
                        public void countDownFinish() {

                        }
                    });

                    LayoutParams titleParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // The title is added first and then the horizontal row it heads, so the two
                    // sit together in wrapView's order.
                    wrapView.addView(newProduct ,titleParams);

                    LinearLayout seckillLayout = new LinearLayout(getContext());
                    seckillLayout.setOrientation(LinearLayout.HORIZONTAL);
                    seckillLayout.setBackgroundColor(Color.WHITE);
                    LayoutParams seckillLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    seckillLayoutParams.setMargins(0,0,0,10);
                    wrapView.addView(seckillLayout ,seckillLayoutParams);

                    // Items are added to the row after the row is attached to wrapView.
                    updateSeckillView(seckillLayout , seckillModel);

                }

            }else{

                // Any other template, including container_02 with another source type, becomes a
                // generic TemplateView. Its jump requests are routed through mainJump.
                TemplateView view = new TemplateView(getContext());
                view.setOnTemplateViewListener(new TemplateView.OnTemplateViewListener() {
                    @Override
                    public void jumpActivity(int type, JSONObject proDic) {
                        mainJump(type, proDic);
                    }
                });
                view.addTemplateView(templateInfo);
                LinearLayout.LayoutParams templateParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                wrapView.addView(view, templateParams);
            }
        }
    }


    /**
     * Hands the template jump type and its payload to TemplateJumpParser. The Context cast fails
     * unless the view lives in an Activity.
     */
    private void mainJump(int type, JSONObject jsonObject){
        Activity activity = (Activity) getContext();
        TemplateJumpParser.parse(activity , type , jsonObject );
    }

    /**
     * Builds up to three fixed-width cells inside the given horizontal row. Each cell is an image
     * above a sale price and a struck-through original price.
     */
    private void updateSeckillView( LinearLayout layout , TFSeckillModel seckillModel ){

        // The three cells share the screen width minus 40 px. Example: a 1080 px screen gives
        // (1080 - 40) / 3 = 346 px per cell, and with a 10 px start margin on each, the three take
        // 1068 px.
        int itemWidth = (MallUtil.screenWidth(getContext())-40)/3;

        for (int i = 0; i < seckillModel.getItemList().size() ; i ++ ){

            // At most three seckill items are shown
            if (i == 3 ){
                break;
            }

            LinearLayout seckillItemLayout = new LinearLayout(getContext());
            seckillItemLayout.setBackgroundColor(Color.WHITE);
            seckillItemLayout.setOrientation(LinearLayout.VERTICAL);
            // The cell's index is stored as its tag and read back in onClick to pick the matching
            // item from seckillModel.
            seckillItemLayout.setTag(i);
            LayoutParams itemParams = new LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            itemParams.setMarginStart(10);
            layout.addView(seckillItemLayout ,itemParams);

            seckillItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int)(v.getTag());
                    seckillItemClick( position , seckillModel);
                }
            });

            ImageView itemImage = new ImageView(getContext());
            itemImage.setBackgroundColor(Color.WHITE);
            itemImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // A square image box as wide as the cell.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth,itemWidth);
            seckillItemLayout.addView(itemImage,layoutParams);

            LinearLayout priceLayout = new LinearLayout(getContext());
            priceLayout.setBackgroundColor(Color.WHITE);
            priceLayout.setOrientation(LinearLayout.HORIZONTAL);
            seckillItemLayout.addView(priceLayout,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));

            TextView priceLbl = new TextView(getContext());
            priceLbl.setTextSize(13);
            priceLbl.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            priceLbl.setTextColor(getResources().getColor(R.color.banner_red));
            priceLayout.addView(priceLbl, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            TextView marketLbl = new TextView(getContext());
            marketLbl.setTextColor(getResources().getColor(R.color.colorLightGray));
            marketLbl.setTextSize(13);
            marketLbl.setGravity(Gravity.CENTER_VERTICAL);
            // Adds the strike-through flag while keeping the flags already set on the paint.
            marketLbl.setPaintFlags(marketLbl.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            priceLayout.addView(marketLbl, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // The loop bound comes from the same list, so index i is always valid.
            TFSeckillModel.TFSeckillItem seckillItem = seckillModel.getItemList().get(i);
            GlideApp.with(this)
                    .load(seckillItem.getCover())
                    .placeholder(getResources().getDrawable(R.drawable.placehold_main))
                    .into(itemImage);


            // The discounted price, in red, comes before the original price on the same line.
            priceLbl.setText("¥"+ MallUtil.doubleToString(seckillItem.getPrice()));

            marketLbl.setText("¥"+MallUtil.doubleToString(seckillItem.getOriginPrice()));
        }

    }

    /**
     * Opens the product detail for the tapped flash-sale item. The index comes from the cell tag,
     * which was set from a position inside the item list.
     */
    private void seckillItemClick(int index, TFSeckillModel seckillModel){

        TFSeckillModel.TFSeckillItem seckillItem = seckillModel.getItemList().get(index);
        Activity activity = (Activity)getContext();
        TemplateJumpParser.jumpDetail( activity , seckillItem.getProductClsId());

    }


    /**
     * Requests one page of the current tab's products. true means a tab change, which empties the
     * grid and restarts paging; false appends the next page. With no codes there is no tab to
     * load, so it only closes the load-more spinner, which would otherwise keep spinning.
     */
    private void fetchData(boolean isCategoryRequest) {

        if (codeArr == null) {
            this.refreshLayout.finishLoadMore();
            return;
        }

        // The dialog is closed in dataResponse, which both request callbacks reach.
        LoadingDialog.make(getContext()).show();

        // The tab position indexes codeArr directly, which relies on the tab list and codeArr
        // having been built from the same items.
        int currentIndex = channelView.getCurrentPosition();
        String componentId = codeArr.get(currentIndex);
        // Clearing is skipped when the list is already empty, and page is then left as it is.
        // adapter is non-null whenever arrayList has items, because items are only added just
        // before the adapter is created or notified.
        if (isCategoryRequest && arrayList.size() > 0) {
            arrayList.clear();
            this.page = 0;
            adapter.notifyDataSetChanged();
        }


        try {
            JSONObject params = new JSONObject();
            // The page index goes to requestAsynWithPageIndex separately; this body carries only
            // the source type and the component ID.
            params.put("DATA_SOURCE_TYPE", "5");
            params.put("DATA_SOURCE_ID", componentId);

            // Both outcomes go through dataResponse: success passes the body with no message, and
            // failure passes an empty body with the message.
            HttpClient.getInstance(getContext()).requestAsynWithPageIndex("PattenFilter", page, params, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    dataResponse(result, "");

                }

                @Override
                public void onReqFailed(String errorMsg) {
                    dataResponse("", errorMsg);

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The dialog and load-more spinner are closed before parsing so they end on every path. On
     * failure the result is "", so the JSONObject constructor throws and the catch shows errorMsg.
     */
    private void dataResponse(String result, String errorMsg) {

        this.refreshLayout.finishLoadMore();
        LoadingDialog.cancel();
        try {
            JSONObject object = new JSONObject(result);
            // A missing CODE reads as 0 and is compared with the success code like any other
            // value.
            int code = object.optInt("CODE", 0);
            if (code != ResponseCodeUtils.CODE_SUCCESS) { 
                Toast.makeText(getContext(), "服务繁忙", Toast.LENGTH_SHORT).show();
                return;
            }
            // If DATA is absent, the next line throws. The catch then shows no toast on a success
            // path, because errorMsg is empty there.
            JSONObject dataObj = object.optJSONObject("DATA");
            JSONArray desArray = dataObj.optJSONArray("COMPONENT_LIST");
            if (desArray == null || desArray.length() == 0) {

                // The no-more-data notice appears only when earlier pages exist, so an empty first
                // page leaves the grid blank without a message.
                if (arrayList.size() > 0) {
                    Toast.makeText(getContext(), "没有更多数据", Toast.LENGTH_SHORT).show();
                }

                return;
            }

            JSONObject firstDesDic = desArray.optJSONObject(0);
            JSONArray mediaArr = firstDesDic.optJSONArray("MEDIA_LIST");
            // The first component alone decides whether this page counts. When it has media, every
            // component's media is read below.
            if (mediaArr == null || mediaArr.length() == 0) {

                if (arrayList.size() > 0) {
                    Toast.makeText(getContext(), "没有更多数据", Toast.LENGTH_SHORT).show();
                }
                return;
            } else {

                // The counter advances before parsing, so the page moves on even if every item
                // below fails to parse.
                page++;

                for (int i = 0; i < desArray.length(); i++) {

                    JSONObject desDic = desArray.optJSONObject(i);
                    if (desDic != null) {
                        JSONArray desMedia = desDic.optJSONArray("MEDIA_LIST");
                        // A component without MEDIA_LIST adds nothing. The null test sits in the
                        // loop condition.
                        for (int j = 0; desMedia != null && j < desMedia.length(); j++) {
                            JSONObject desImageDic = desMedia.optJSONObject(j);

                            // Each media entry becomes one grid item: its URL becomes the cover,
                            // and its PAGE_PARAM string supplies the product fields.
                            String cover = desImageDic.optString("MEDIA_URL", "");
                            String pageString = desImageDic.optString("PAGE_PARAM", "");

                            // PAGE_PARAM holds a JSON string of its own. If it is empty or
                            // malformed that item is skipped and the loop goes on.
                            try {
                                JSONObject mallInfoDic = new JSONObject(pageString);
                                ShopItemInfo shopItemInfo = new ShopItemInfo(mallInfoDic);
                                shopItemInfo.setCover(cover);
                                arrayList.add(shopItemInfo);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }
            }

            // The first page with data creates and attaches the adapter. Later pages and tab
            // changes reuse it and call notifyDataSetChanged, which redraws every cell.
            if (adapter == null) {
                adapter = new FixHeaderAdapter(getContext());
                recyclerView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }

        } catch (Exception exception) {
            // Catches failures to parse the whole response, including the empty body used for
            // request failures.
            exception.printStackTrace();
            // Only the failure path passes a message, so a malformed success body is logged
            // without a toast.
            if (!TextUtils.isEmpty(errorMsg)) {
                Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
            }
        }


    }

    /**
     * Insets every cell by 2 px on each side, so neighbouring cells are 4 px apart and the grid
     * edges keep 2 px.
     */
    class FixHeaderDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.set(2, 2, 2, 2);
        }

    }

    /**
     * Reads the outer view's arrayList directly, so each change to that list needs a matching
     * notify call, as fetchData and dataResponse make.
     */
    class FixHeaderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context context;

        public FixHeaderAdapter(Context context) {
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.classify_list_grid_item, parent, false);
            // Each cell uses the classify_list_grid_item layout, and the holder looks up its child
            // views once.
            return new MainPattenInfoHold(view);

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            final MainPattenInfoHold viewHold = (MainPattenInfoHold) holder;

            // The position is stored as a tag so the click listener, set once in the holder's
            // constructor, can find the item bound most recently.
            viewHold.itemView.setTag(position);

            final ShopItemInfo info = arrayList.get(position);
            // The image is sized to the ImageView's current width and height.
            GlideApp.with(context).load(info.getCover())
                    .override(viewHold.imgView.getWidth(), viewHold.imgView.getHeight())
                    .into(viewHold.imgView);
            viewHold.nameField.setText(info.getName());

            String priceString = "";
            // A presale price takes precedence over the flash-sale and sale prices. The badge is
            // created once per holder and then reused. Because holders are recycled, the else
            // branch removes it, or a presale badge would stay on an item that is not on presale.
            if (info.getPresaleInfo() != null) {
                if (viewHold.preSaleField == null) {
                    TextView textView = new TextView(context);
                    textView.setBackgroundColor((getResources().getColor(R.color.banner_red)));
                    textView.setAlpha(0.6f);
                    textView.setTextSize(13);
                    textView.setTextColor(Color.WHITE);
                    textView.setGravity(Gravity.CENTER);
                    textView.setText("预售中");
                    // The badge is 30 dp tall, converted with the screen density factor, and
                    // pinned to the bottom edge of the image.
                    int height = (int) (30 * MallUtil.screenDensity(context));
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                    layoutParams.gravity = Gravity.BOTTOM;
                    viewHold.wrapLayout.addView(textView, layoutParams);
                    viewHold.preSaleField = textView;
                }
                priceString = "¥" + MallUtil.doubleToString(info.getPresaleInfo().getPresalePrice());
            } else {
                if (viewHold.preSaleField != null) {
                    viewHold.wrapLayout.removeView(viewHold.preSaleField);
                    viewHold.preSaleField = null;
                }

                // Without a presale, a flash-sale item shows its seckill price and any other item
                // shows its sale price.
                if (info.isSeckill()) {
                    priceString = "¥" + MallUtil.doubleToString(info.getSeckillPrice());
                } else {
                    priceString = "¥" + MallUtil.doubleToString(info.getSalePrice());
                }
            }
            viewHold.priceField.setText(priceString);

            // Estimated earnings appear only for a user with a shop and a product with a gift
            // rule. They are rate percent of the amount by which the sale price exceeds the
            // minimum price. Example: rate 10, sale 59.9 and minimum 39.9 give 10 × 20 / 100 =
            // 2.0.
            if ((UserInfo.instance().getShopId() > 0) && info.getGIFT_RULE() != null) {
                double rate = info.getGIFT_RULE().getDISTRIBUTION_REBATE_RATE();
                double diff = info.getSalePrice() - info.getMiniPrice();
                // A minimum above the sale price gives zero rather than negative earnings.
                if (diff < 0) {
                    diff = 0.0f;
                }
                double income = rate * diff / 100.0f;
                String bonusString = "预估收益" + MallUtil.doubleToString(income);
                viewHold.proBouns.setText(bonusString);
                viewHold.proBouns.setVisibility(View.VISIBLE);
            } else {
                viewHold.proBouns.setVisibility(View.GONE);
            }
            viewHold.describeView.setText(info.getDescribe());

            // Tags are rebuilt on each bind because the holder may have shown another item's tags.
            loadTagView(viewHold.tagWrap, info);

            // The add-to-store toggle appears only when the user has a shop. Its icon reflects
            // IN_MEMBER_STORE, where 1 selects the checked icon.
            if (UserInfo.instance().getShopId() > 0) {

                viewHold.imageAdd.setVisibility(View.VISIBLE);

                int resId = info.getIN_MEMBER_STORE() == 1 ? R.drawable.point_check : R.drawable.point_uncheck;
                GlideApp.with(context).load(resId).into(viewHold.imageAdd);

                // Each bind replaces the previous listener, so the toggle acts on the item
                // currently bound.
                viewHold.imageAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addMemberShare(viewHold.imageAdd, info);
                    }
                });

            } else {
                viewHold.imageAdd.setVisibility(View.GONE);

            }

        }

        @Override
        public int getItemCount() {
            return arrayList.size();
        }

        /**
         * Clears the row, then builds one bordered red label per tag and stores each TFTagInfo on
         * its label.
         */
        private void loadTagView(LinearLayout wrapLayout, ShopItemInfo mallInfo) {

            wrapLayout.removeAllViews();
            for (int i = 0; i < mallInfo.getTagArr().size(); i++) {
                TextView tagLayout = new TextView(getContext());
                tagLayout.setTextColor(getContext().getResources().getColor(R.color.banner_red));
                tagLayout.setTextSize(12);
                tagLayout.setGravity(Gravity.CENTER);
                tagLayout.setBackground(getContext().getResources().getDrawable(R.drawable.corner_red_line_2));
                // Half of the 10 dp padding goes on each side, and the full 10 dp is the gap after
                // each label.
                tagLayout.setPadding(padding / 2, 0, padding / 2, 0);
                LinearLayout.LayoutParams tagParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                tagParams.setMarginEnd(padding);
                wrapLayout.addView(tagLayout, tagParams);
                TFTagInfo tagInfo = mallInfo.getTagArr().get(i);
                tagLayout.setText(tagInfo.getName());
                tagLayout.setTag(tagInfo);
                tagLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }

        }


        /**
         * Posts MembershopProdAdd for the current shop and product. On a success code, the item's
         * IN_MEMBER_STORE flips and the icon follows, so each successful reply reverses the
         * previous state. Any other code closes the dialog and changes nothing else.
         */
        private void addMemberShare(ImageView addView, ShopItemInfo mallInfo) {

            LoadingDialog.make(context).show();

            try {
                JSONObject params = new JSONObject();

                params.put("MEMBER_SELLER_ID", UserInfo.instance().getShopId());
                params.put("PRODUCT_CLS_ID", mallInfo.getId());
                Log.e("MembershopProdAdd p", params.toString());

                HttpClient.getInstance(context).requestAsynPost("MembershopProdAdd", params, new HttpClient.ReqCallBack() {
                    @Override
                    public void onReqSuccess(String result) {
                        LoadingDialog.make(context).cancelDialog();

                        Log.e("MembershopProdAdd s=", result);

                        // fastjson reads CODE as a string, so it is compared with the string form
                        // of the success code.
                        String codeStr = JSON.parseObject(result).getString("CODE");
                        if (codeStr.equals(String.valueOf(ResponseCodeUtils.CODE_SUCCESS))) {

                            // Toggle the member-store state
                            int check = (mallInfo.getIN_MEMBER_STORE() == 1) ? 0 : 1;
                            int resId = check == 1 ? R.drawable.point_check : R.drawable.point_uncheck;
                            GlideApp.with(context).load(resId).into(addView);
                            // Stored back on the item so a later bind of this cell shows the same
                            // icon.
                            mallInfo.setIN_MEMBER_STORE(check);

                        }
                    }

                    @Override
                    public void onReqFailed(String errorMsg) {

                        LoadingDialog.make(context).cancelDialog();

                        Log.e("MembershopProdAdd e=", errorMsg);
                        ToastUtils.showToast(context, errorMsg);

                    }
                });

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    /**
     * Holder for one grid cell. It sizes the image area once, on creation, and installs the click
     * listener that opens the product detail.
     */
    class MainPattenInfoHold extends RecyclerView.ViewHolder {

        View itemView;
        private FrameLayout wrapLayout;
        private ImageView imgView;
        private TextView nameField;
        private TextView priceField;
        private TextView describeView;
        private LinearLayout tagWrap;
        private TextView preSaleField;
        private ImageView imageAdd;
        private TextView proBouns;
        private int clickRow;

        public MainPattenInfoHold(View itemView) {
            super(itemView);
            this.itemView = itemView;

            MallUtil.screenWidth(getContext());
            FrameLayout imgLayout = (FrameLayout) itemView.findViewById(R.id.classify_item_img_wrap);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imgLayout.getLayoutParams();
            // The image area's height is half of the screen width in pixels minus a small gap,
            // which makes it roughly square in the two-column grid. Example: a 1080 px screen
            // gives (1080 - 15) / 2 = 532 px.
            params.height = (getResources().getDisplayMetrics().widthPixels - 15) / 2;
            imgLayout.setLayoutParams(params);

            ImageView imgView = (ImageView) itemView.findViewById(R.id.classify_list_item_img);
            ImageView addView = (ImageView) itemView.findViewById(R.id.iv_add_to_shop);
            TextView nameField = (TextView) itemView.findViewById(R.id.classify_list_item_name);
            TextView priceField = (TextView) itemView.findViewById(R.id.classify_list_item_price);
            this.wrapLayout = imgLayout;
            this.imgView = imgView;
            this.imageAdd = addView;
            this.describeView = (TextView) itemView.findViewById(R.id.classify_list_item_describe);
            this.nameField = nameField;
            this.priceField = priceField;
            this.tagWrap = (LinearLayout) itemView.findViewById(R.id.classify_item_tag_wrap);
            this.proBouns = (TextView) itemView.findViewById(R.id.tv_pro_bouns);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the position written by onBindViewHolder, which identifies the item
                    // currently bound.
                    int position = (int) view.getTag();
                    recycleClickAction(position);
                }
            });

        }

        public void setClickRow(int clickRow) {
            this.clickRow = clickRow;
        }
    }

    /**
     * Looks the product up before opening it, to choose between the single-product page and the
     * assemble page. A success code with a DATA object whose parsed info has an assemble part
     * opens the assemble page. The other branches here (other codes, parse errors, request
     * failure, errors while building the request) open the single-product page. Each branch ends
     * in jumpToProduct, which releases the isClick guard.
     */
    private void jumpDetialsAuth(int productId) {
        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("PROD_CLS_ID", productId);
            HttpClient.getInstance(getContext()).requestAsynPost("ProductDetailFilter", jsonObject, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    // codeStr stays null if the body cannot be parsed, and the equals call below
                    // treats null as a non-success code.
                    String codeStr = null;
                    try {
                        codeStr = JSON.parseObject(result).getString("CODE");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (String.valueOf(ResponseCodeUtils.CODE_SUCCESS).equals(codeStr) && (JSON.parseObject(result).get("DATA") != null)) {
                        try {

                            JSONObject dataJson = new JSONObject(result);
                            dataJson = dataJson.optJSONObject("DATA");
                            Log.e("tfProductInfo==", dataJson.toString());
                            TFProductInfo tfProductInfo = new TFProductInfo(dataJson);
                            jumpToProduct(productId, tfProductInfo.getAssembleInfo() == null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            jumpToProduct(productId, true);
                        }
                    } else {
                        jumpToProduct(productId, true);
                    }
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    jumpToProduct(productId, true);
                }
            });
        } catch (Exception exception) {
            exception.printStackTrace();
            jumpToProduct(productId, true);
        }
    }

    /**
     * Starts the chosen product screen with the ID as a string extra named id, applies a slide
     * transition, and clears isClick so the next tap is accepted.
     */
    private void jumpToProduct(int productId, boolean isSingle) {
        Intent intent = new Intent(getContext(), isSingle ? TFProductActivity.class : AssembleProductActivity.class);
        intent.putExtra("id", String.valueOf(productId));
        getContext().startActivity(intent);
        ((Activity) getContext()).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        isClick = false;
    }

    /**
     * The isClick guard drops taps made while a lookup is running. The flag is cleared only when
     * jumpToProduct runs.
     */
    private void recycleClickAction(int position) {

        if (isClick) {
            return;
        }

        isClick = true;
        ShopItemInfo mallInfo = arrayList.get(position);
        jumpDetialsAuth(mallInfo.getId());
    }

    /**
     * Replaces any earlier listener. Passing null stops the notifications.
     */
    public void setOnFetchDataListener(OnFetchDataListener listener) {
        this.listener = listener;
    }


    /**
     * Callback for the host, raised from the app-bar offset listener when the header has almost
     * fully scrolled away.
     */
    public interface OnFetchDataListener {
        void needFetchData();
    }

}
