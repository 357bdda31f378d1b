/*
 * Shows a two-column grid of products for one data source, loaded page by page from the
 * PattenFilter request. updateCode sets the source and fetches a page, and load-more pulls fetch
 * further pages. dataResponse turns each media entry into a ShopItemInfo and appends it to
 * arrayList, which the adapter reads. Tapping a cell looks up the product detail to pick the
 * simple or the assemble product screen, and isClick ignores further taps until a screen has been
 * started. Users with a shop id above zero also see an estimated earnings line and an add-to-shop
 * toggle that posts MembershopProdAdd.
 */
package com.priretec.goods.main.mainfragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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
import com.priretec.goods.product.ShopItemInfo;
import com.priretec.goods.product.TFProductActivity;
import com.priretec.goods.product.tf.AssembleProductActivity;
import com.priretec.goods.product.tf.TFProductInfo;
import com.priretec.goods.store.TFTagInfo;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainPattenGridView extends LinearLayout {

    private PullToRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private MainPattenAdapter adapter;
    /**
     * The adapter's backing list. It is only appended to, in dataResponse, and indexes into it are
     * the row numbers stored as item view tags.
     */
    private ArrayList<ShopItemInfo> arrayList;
    /**
     * Holds 10 dp converted by MallUtil.dp2px. Tags use half of it as horizontal padding and all
     * of it as end margin, so a value of 30 px gives 15 px padding and a 30 px margin.
     */
    private int padding;

    public MainPattenGridView(Context context) {
        super(context);
        initView();
    }

    public MainPattenGridView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }


    /**
     * Called from both constructors. Because inflate is given this view as root and attaches to
     * it, the returned rootView is this layout and the children are already added.
     */
    private void initView(){

        isClick = false;

        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.refresh_recycle_view,this);

        refreshLayout = rootView.findViewById(R.id.refresh_recycle_view_refresh);

        // Pull-down refresh is turned off, so load-more is the only pull action that reaches
        // fetchData.
        refreshLayout.setCanRefresh(false);
        refreshLayout.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {

            }

            @Override
            public void loadMore() {
                // fetchData ignores this flag and requests whatever page counter dataResponse last
                // advanced to.
                fetchData(false);
            }
        });

        recyclerView = rootView.findViewById(R.id.refresh_recycle_view_recycle);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);

        recyclerView.setLayoutManager(gridLayoutManager);

        recyclerView.addItemDecoration(new MainPattenDecoration());

        padding = MallUtil.dp2px(getContext(), 10);

        arrayList = new ArrayList<>();
    }

    /**
     * Insets every cell by 2 px on each side, so neighbouring cells end up 4 px apart.
     */
    class MainPattenDecoration extends RecyclerView.ItemDecoration{
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            outRect.set(2,2,2,2);
        }
    }

    private String sourceCode;

    /**
     * Stores the DATA_SOURCE_ID that every later request sends, then fetches at once. page and
     * arrayList keep their current values.
     */
    public void updateCode(String sourceCode){
        this.sourceCode  = sourceCode;

        fetchData(true);
    }


    /**
     * Page index sent with each PattenFilter request. It starts at 0 and grows by one only when a
     * response's first component has a non-empty MEDIA_LIST.
     */
    private int page;

    class MainPattenAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

        private Context context;

        public MainPattenAdapter(Context context) {
            this.context = context;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View rootView = LayoutInflater.from(context).inflate(R.layout.classify_list_grid_item, viewGroup,false);
            return new MainPattenInfoHold(rootView);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
            final MainPattenInfoHold viewHold = (MainPattenInfoHold) viewHolder;

            // Binding stores the adapter position as the tag, and the click listener set once in
            // the holder constructor reads it. It is refreshed on every bind because holders are
            // recycled across rows.
            viewHold.itemView.setTag(position);

            final ShopItemInfo info = arrayList.get(position);

            // 加载图片
            GlideApp.with(context)
                    .load(info.getCover())
                    .override(viewHold.imgView.getWidth(),viewHold.imgView.getHeight())
                    .into(viewHold.imgView);

            viewHold.nameField.setText(info.getName());

            // The price shown is the presale price when presale info exists, else the seckill
            // price for seckill items, else the sale price, each with a ¥ prefix.
            String salePriceStr ;
            if (info.getPresaleInfo() != null) {
                // The presale banner is created lazily and cached on the holder, so a recycled
                // holder reuses it instead of stacking a second one. The else branch removes it
                // when the new item has no presale info.
                if (viewHold.preSaleField == null) {
                    TextView preSaleBtn = new TextView(context);
                    preSaleBtn.setBackgroundColor(getResources().getColor(R.color.banner_red));
                    preSaleBtn.setAlpha(0.6f);
                    preSaleBtn.setTextSize(13);
                    preSaleBtn.setTextColor(Color.WHITE);
                    preSaleBtn.setGravity(Gravity.CENTER);
                    preSaleBtn.setText("预售中");
                    // 30 scaled by MallUtil.screenDensity, so a density of 2 gives a 60 px banner.
                    int height = (int) (MallUtil.screenDensity(context) * 30);
                    FrameLayout.LayoutParams presaleBtnParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                    presaleBtnParam.gravity = Gravity.BOTTOM;
                    viewHold.wrapLayout.addView(preSaleBtn, presaleBtnParam);
                    viewHold.preSaleField = preSaleBtn;
                }
                salePriceStr = "¥" + MallUtil.doubleToString(info.getPresaleInfo().getPresalePrice());
            } else {
                if (viewHold.preSaleField != null) {
                    viewHold.wrapLayout.removeView(viewHold.preSaleField);
                    viewHold.preSaleField = null;
                }
                if (info.isSeckill()) {
                    salePriceStr = "¥" + MallUtil.doubleToString(info.getSeckillPrice());
                } else {
                    salePriceStr = "¥" + MallUtil.doubleToString(info.getSalePrice());
                }
            }

            viewHold.priceField.setText(salePriceStr);

            // The earnings estimate is rate × max(0, salePrice − miniPrice) / 100. For example,
            // rate 10, sale 50 and mini 30 give 10 × 20 / 100 = 2. It uses the sale price even
            // when a presale or seckill price is displayed.
            if (UserInfo.instance().getShopId() > 0) {
                if (info.getGIFT_RULE() != null) {
                    double REBATE = info.getGIFT_RULE().getDISTRIBUTION_REBATE_RATE();
                    double profit = info.getSalePrice() - info.getMiniPrice();
                    profit = profit < 0 ? 0 : profit;
                    double earn = REBATE * profit / 100;
                    String shopBenefitStr = "预估收益" + MallUtil.doubleToString(earn);
                    viewHold.proBouns.setText(shopBenefitStr);
                    viewHold.proBouns.setVisibility(View.VISIBLE);
                } else {
                    viewHold.proBouns.setVisibility(View.GONE);
                }
            }else {
                viewHold.proBouns.setVisibility(View.GONE);
            }

            viewHold.describeView.setText(info.getDescribe());

            loadTagView(viewHold.tagWrap, info);

            // The icon reflects IN_MEMBER_STORE, checked only when it equals 1. The listener is
            // replaced on each bind so it captures the item now bound to this holder.
            if (UserInfo.instance().getShopId() > 0) {
                viewHold.imageAdd.setVisibility(View.VISIBLE);
                int imgId;
                if (info.getIN_MEMBER_STORE() == 1) {
                    imgId = R.drawable.point_check;
                } else {
                    imgId = R.drawable.point_uncheck;
                }

                GlideApp.with(context).load(imgId).into(viewHold.imageAdd);

                viewHold.imageAdd.setOnClickListener(new OnClickListener() {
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


        /*标签 start*/
        private void loadTagView(LinearLayout tagWrap, ShopItemInfo info){
            tagWrap.removeAllViews();
            for (int i = 0; i < info.getTagArr().size(); i++) {

                TextView tagItemView = new TextView(getContext());

                tagItemView.setTextColor(getContext().getResources().getColor(R.color.banner_red));
                tagItemView.setTextSize(12);
                tagItemView.setGravity(Gravity.CENTER);
                tagItemView.setBackground(getContext().getResources().getDrawable(R.drawable.corner_red_line_2));
                tagItemView.setPadding(padding/2,0, padding/2, 0);

                LinearLayout.LayoutParams tagParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                tagParam.setMarginEnd(padding);
                tagWrap.addView(tagItemView,tagParam);

                TFTagInfo tagItem = info.getTagArr().get(i);
                tagItemView.setText(tagItem.getName());
                tagItemView.setTag(tagItem);

                tagItemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }

        }
        /*标签 end*/

        /*分享至我的店铺 start*/
        private void addMemberShare(final ImageView imageView, final ShopItemInfo infoItem){
            LoadingDialog dialog = LoadingDialog.make(context);
            dialog.show();
            try {
                JSONObject p = new JSONObject();
                p.put("MEMBER_SELLER_ID", UserInfo.instance().getShopId());
                p.put("PRODUCT_CLS_ID", infoItem.getId());
                Log.e("MembershopProdAdd p", p.toString());
                HttpClient.getInstance(context).requestAsynPost("MembershopProdAdd", p, new HttpClient.ReqCallBack() {
                    @Override
                    public void onReqSuccess(String result) {
                        LoadingDialog.make(context).cancelDialog();
                        Log.e("MembershopProdAdd s=",result);

                        String codeStr = null;
                        try {
                            codeStr = JSON.parseObject(result).getString("CODE");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The CODE is compared as a string. If the result does not parse, codeStr
                        // stays null and the toggle is not applied.
                        if (String.valueOf(ResponseCodeUtils.CODE_SUCCESS).equals(codeStr)) {
                            int new_state = infoItem.getIN_MEMBER_STORE() == 1 ? 0 : 1;
                            int imgId = new_state == 1 ? R.drawable.point_check: R.drawable.point_uncheck;
                            GlideApp.with(context).load(imgId).into(imageView);
                            infoItem.setIN_MEMBER_STORE(new_state);
                        }

                    }

                    @Override
                    public void onReqFailed(String errorMsg) {
                        LoadingDialog.make(context).cancelDialog();
                        Log.e("MembershopProdAdd e=",errorMsg);

                        ToastUtils.showToast(context, errorMsg);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        /*分享至我的店铺end*/
    }

    /**
     * Set in recycleClickAction and cleared in jumpToProduct, so taps are ignored while a detail
     * lookup is pending.
     */
    private boolean isClick ;

    class MainPattenInfoHold extends RecyclerView.ViewHolder{

        View itemView;
        FrameLayout wrapLayout;
        ImageView imgView;
        TextView nameField;
        TextView preSaleField;
        TextView priceField;
        TextView describeView;
        LinearLayout tagWrap;
        ImageView imageAdd;
        TextView proBouns;

        private int clickRow;

        public void setClickRow(int clickRow) {
            this.clickRow = clickRow;
        }

        /**
         * Sizes the image wrap from the screen width, giving it a height of (widthPixels − 15) / 2
         * in integer division. A 1080 px wide screen gives 532 px. The click listener is attached
         * once here and reads the row from the tag set at bind time.
         */
        public MainPattenInfoHold(@NonNull View itemView) {
            super(itemView);
            this.itemView = itemView;

            MallUtil.screenWidth(MainPattenGridView.this.getContext());
            int interval = 15;
            int w = (getResources().getDisplayMetrics().widthPixels - interval ) / 2 ;

            FrameLayout wrapLayout = itemView.findViewById(R.id.classify_item_img_wrap);
            LinearLayout.LayoutParams wrapParam = (LinearLayout.LayoutParams) wrapLayout.getLayoutParams();
            wrapParam.height = w ;
            wrapLayout.setLayoutParams(wrapParam);

            ImageView img = itemView.findViewById(R.id.classify_list_item_img);
            ImageView imgAdd = itemView.findViewById(R.id.iv_add_to_shop);
            TextView name = itemView.findViewById(R.id.classify_list_item_name);
            TextView price = itemView.findViewById(R.id.classify_list_item_price);

            this.wrapLayout = wrapLayout;
            this.imgView = img;
            this.imageAdd = imgAdd;
            this.describeView = itemView.findViewById(R.id.classify_list_item_describe);
            this.nameField = name;
            this.priceField = price;
            this.tagWrap = itemView.findViewById(R.id.classify_item_tag_wrap);
            this.proBouns = itemView.findViewById(R.id.tv_pro_bouns);

            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag holds the Integer position written in onBindViewHolder.
                    int row = (int) v.getTag();
                    recycleClickAction(row);
                }
            });
        }

    }

    /**
     * Sends DATA_SOURCE_TYPE "5" with the current sourceCode and page. Both callbacks go to
     * dataResponse, with an empty string standing for the side that did not occur.
     */
    private void fetchData(final boolean refresh){
        try {
            JSONObject parm = new JSONObject();
            parm.put("DATA_SOURCE_TYPE", "5");
            parm.put("DATA_SOURCE_ID", sourceCode);

            HttpClient.getInstance(getContext()).requestAsynWithPageIndex("PattenFilter", page, parm, new HttpClient.ReqCallBack() {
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

    private void dataResponse(String result, String errorMsg){
        // Called first so the load-more indicator stops on every outcome, including the early
        // returns and the catch.
        refreshLayout.finishLoadMore();

        try {
            // A failed request arrives here as an empty result. It fails to parse and lands in the
            // catch below, which shows errorMsg; nothing is added and the page is not advanced.
            JSONObject jsonObject = new JSONObject(result);
            // A missing CODE defaults to 0, which takes the same busy-message path as any other
            // non-success code.
            int statusCode = jsonObject.optInt("CODE", 0);

            if (statusCode != ResponseCodeUtils.CODE_SUCCESS) {
                Toast.makeText(getContext(), "服务繁忙", Toast.LENGTH_SHORT).show();
                return;
            }
            // If DATA is absent, the next call throws into the catch, and the user sees errorMsg
            // only if one was passed in.
            JSONObject dataJson = jsonObject.optJSONObject("DATA");
            JSONArray componentList = dataJson.optJSONArray("COMPONENT_LIST");


            // An empty page is silent on the first load and shows the no-more-data message only
            // when items are already listed.
            if (componentList == null || componentList.length() == 0){
                if (arrayList.size() > 0) {
                    Toast.makeText(getContext(), "没有更多数据", Toast.LENGTH_SHORT).show();
                }
                return;
            }

            // Only the first component's MEDIA_LIST decides whether the page is empty. The loop
            // below reads every component.
            JSONArray mediaList = componentList.optJSONObject(0).optJSONArray("MEDIA_LIST");
            if (mediaList == null || mediaList.length() == 0){
                if (arrayList.size() > 0) {
                    Toast.makeText(getContext(), "没有更多数据", Toast.LENGTH_SHORT).show();
                }
                return;
            }

            // The counter is advanced before parsing, so a page that throws below is skipped on
            // the next request instead of retried.
            page = page + 1;

            // Items are collected separately so that a parse failure partway through leaves
            // arrayList unchanged.
            ArrayList<ShopItemInfo> pageItems = new ArrayList<>();
            for(int i = 0; i < componentList.length(); i++){
                JSONObject obj = componentList.optJSONObject(i);
                if (obj != null) {
                    JSONArray mediaArray = obj.optJSONArray("MEDIA_LIST");
                    for (int p = 0; p < mediaArray.length(); p++) {
                        JSONObject media = mediaArray.optJSONObject(p);

                        String mediaUrl = media.optString("MEDIA_URL","");
                        String pageParamStr = media.optString("PAGE_PARAM", "");

                        // PAGE_PARAM holds a JSON object as a string. An empty or malformed value
                        // throws and abandons this whole page.
                        JSONObject pageParam = new JSONObject(pageParamStr);
                        ShopItemInfo infoItem = new ShopItemInfo(pageParam);
                        infoItem.setCover(mediaUrl);

                        pageItems.add(infoItem);
                    }
                }
            }

            arrayList.addAll(pageItems);

            // The adapter is created on the first page that yields items, and later pages only
            // notify it.
            if (adapter == null) {
                adapter = new MainPattenAdapter(getContext());

                recyclerView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (!TextUtils.isEmpty(errorMsg)) {
                Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Opens AssembleProductActivity only when a success response has DATA whose TFProductInfo
     * carries assemble info. A failed request, a non-success CODE, missing DATA, a JSONException
     * or an exception while building the request all fall back to the simple product screen.
     */
    private void jumpDetialsAuth(final int id) {
        try {
            JSONObject p = new JSONObject();
            p.put("PROD_CLS_ID", id);
            HttpClient.getInstance(getContext()).requestAsynPost("ProductDetailFilter", p, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result)
                {
                    String codeStr = null;
                    try {
                        codeStr = JSON.parseObject(result).getString("CODE");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (String.valueOf(ResponseCodeUtils.CODE_SUCCESS).equals(codeStr) && JSON.parseObject(result).get("DATA") != null)
                    {
                        try {
                            JSONObject object = new JSONObject(result);
                            JSONObject data  = object.optJSONObject("DATA");
                            Log.e("tfProductInfo==", data.toString());
                            TFProductInfo tfProductInfo = new TFProductInfo(data);
                            boolean isSimple = tfProductInfo.getAssembleInfo() == null ;
                            jumpToProduct(id, isSimple);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            jumpToProduct(id, true);
                        }
                    } else {
                        jumpToProduct(id, true);
                    }
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    jumpToProduct(id, true);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            jumpToProduct(id, true);
        }
    }

    /**
     * Passes the id as a string extra named "id". The Activity cast for the slide transition
     * requires this view to live in an Activity context. Clearing isClick here re-enables taps.
     */
    private void jumpToProduct(int proId, boolean isSimple){
        Intent productIntent;
        if (isSimple){
            productIntent = new Intent(getContext(), TFProductActivity.class);
        }else {
            productIntent = new Intent(getContext(), AssembleProductActivity.class);
        }
        productIntent.putExtra("id", String.valueOf(proId));
        getContext().startActivity(productIntent);
        ((Activity)getContext()).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        this.isClick = false;
    }

    /**
     * The row comes from the view tag, so it indexes arrayList as it stood at the last bind.
     */
    private void recycleClickAction(int row){
        if (isClick){
            return;
        }
        isClick = true;
        ShopItemInfo itemInfo = arrayList.get(row);
        jumpDetialsAuth(itemInfo.getId());
    }
}
