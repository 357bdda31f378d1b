/*
 * Builds a horizontal bottom action bar for a product page from views created in code, reports
 * taps to one listener, and keeps a favorite toggle in step with the server. loadView picks one of
 * three cell sets: the funding and presale layouts, a shop-owner layout when the user has a
 * positive shop id, or the normal buyer layout. Each icon cell and text button carries its action
 * constant as a view tag, and each click handler reads that tag back. Favorite taps are handled
 * here and the rest go to the listener. The favorite state lives in isFavorite, favoriteId and
 * sourceType, which setFundingInfo or setFavoriteInfo fill before the server query and later
 * toggles. loadView must run before setFundingInfo, showEarn or getBuyView, because those read the
 * views it creates.
 */
package com.priretec.goods.product;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priretec.goods.R;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.Utils.UserInfo;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductBottomView extends LinearLayout {
    //底部事件
    public interface ProductBottomViewListener{
        void bottomViewClick(int viewType);
    }

    //服务
    public static final int BottomViewServer = 1;
    //购物袋
    public static final int BottomViewShopBag = 2;
    //立即购买
    public static final int BottomViewBuyNow = 4;
    //加入购物车
    public static final int BottomViewAddShopbag = 5;
    public static final int BottomViewFavorite = 6;
    public static final int BottomViewShare = 7;

    /**
     * Layout types passed to loadView and kept in viewType; showEarn relies on the funding and
     * presale values all being 11 or more.
     */
    public static final int BottomViewTypeNormal = 10;
    public static final int BottomViewTypeFunding = 11;
    public static final int BottomViewTypePresale = 12;
    public static final int BottomViewTypePresaleAll = 13;

    /**
     * Layout type from the last loadView call; it stays 0 until loadView runs.
     */
    private int viewType;
    /**
     * 10dp converted to pixels in initView; every cell size and margin in addItemView is a
     * multiple or fraction of it.
     */
    private int padding;

    /**
     * The main purchase button, set by loadTextView for the BuyNow tag or by addOwnerBottom; null
     * before loadView.
     */
    private TextView buyView;
    /**
     * Icon and label of the favorite cell, kept so the server state can restyle them; only
     * addItemView sets them, when it builds a favorite cell.
     */
    private ImageView favoriteView;
    private TextView favoriteText;
    /**
     * Created only in the owner layout, which is why showEarn checks it for null.
     */
    private TextView shareView;

    /**
     * Receives forwarded taps; while it is null, every tap except a logged-in favorite toggle does
     * nothing.
     */
    private ProductBottomViewListener listener;

    public ProductBottomView(Context context){
        super(context);
        initView();
    }
    public ProductBottomView(Context context, @Nullable AttributeSet attrs){
        super(context,attrs);
        initView();
    }

    private  void initView(){
        // Example: where dp2px gives 30px for 10dp, the bar's own padding below is 30/10 = 3px,
        // about 1dp.
        padding= MallUtil.dp2px(getContext(),10);
        setBackground(getResources().getDrawable(R.drawable.view_top_line));
        setPadding(padding/10,padding/10,padding/10,padding/10);
        setOrientation(LinearLayout.HORIZONTAL);
        isFavorite =false;
    }

    /**
     * Appends cells without removing existing children, so a second call adds a second set.
     * Funding, presale and presale-all build the same three icon cells and differ only in the
     * button text. Any other value, including BottomViewTypeNormal, falls to the else branch.
     */
    public void loadView(int viewType){
        this.viewType=viewType;
        if(viewType==BottomViewTypeFunding){
            addItemView(R.drawable.tf_server,R.string.server_title,BottomViewServer);
            addItemView(R.drawable.tf_favorite,R.string.attention_title,BottomViewFavorite);
            addItemView(R.drawable.tf_shopcard,R.string.shop_bag_title,BottomViewShopBag);
            loadTextView(R.string.support_funding,BottomViewBuyNow, R.color.banner_red,R.color.colorWhite);
        }
        else if(viewType==BottomViewTypePresale) {
            addItemView(R.drawable.tf_server,R.string.server_title,BottomViewServer);
            addItemView(R.drawable.tf_favorite,R.string.attention_title,BottomViewFavorite);
            addItemView(R.drawable.tf_shopcard,R.string.shop_bag_title,BottomViewShopBag);
            loadTextView(R.string.presale_advance,BottomViewBuyNow, R.color.banner_red,R.color.colorWhite);
        }else if(viewType==BottomViewTypePresaleAll){
            addItemView(R.drawable.tf_server,R.string.server_title,BottomViewServer);
            addItemView(R.drawable.tf_favorite,R.string.attention_title,BottomViewFavorite);
            addItemView(R.drawable.tf_shopcard,R.string.shop_bag_title,BottomViewShopBag);
            loadTextView(R.string.presale_all,BottomViewBuyNow, R.color.banner_red,R.color.colorWhite);
        } else {
            // A positive shop id selects the owner layout, which has no favorite cell and no
            // add-to-bag button.
            if(UserInfo.instance().getShopId()>0){
                addOwnerBottom();
            }else {
                addNormalBottom();
            }
        }
    }

    //非商家模式
    private void addNormalBottom(){
        addItemView(R.drawable.tf_server,R.string.server_title,BottomViewServer);
        addItemView(R.drawable.tf_shopcard,R.string.shop_bag_title, BottomViewShopBag);
        addItemView(R.drawable.tf_favorite,R.string.favorite_title,BottomViewFavorite);
        // The two text buttons split the width left after the three fixed icon cells equally,
        // through weight 1 each.
        loadTextView(R.string.buy_now, BottomViewBuyNow, R.color.colorWhite,R.color.textNormal);
        loadTextView(R.string.add_shop_bg, BottomViewAddShopbag, R.color.banner_red,R.color.colorWhite);
    }

    //商家模式
    private void addOwnerBottom(){
        // Fixed 60dp column for the shop-bag cell; the share and buy views added after it take the
        // rest in equal halves by weight.
        int width=MallUtil.dp2px(getContext(),60);
        LinearLayout shopBagView=new LinearLayout(getContext());
        shopBagView.setBackgroundColor(Color.WHITE);
        shopBagView.setOrientation(LinearLayout.VERTICAL);
        shopBagView.setGravity(Gravity.CENTER);
        shopBagView.setTag(BottomViewShopBag);
        // Goes through layoutAction like the other icon cells; tag 2 is not the favorite tag, so
        // it always ends in clickAction.
        shopBagView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int type=(int)v.getTag();
                layoutAction(type);
            }
        });
        LinearLayout.LayoutParams cellParams=new LayoutParams(width,LayoutParams.MATCH_PARENT);
        addView(shopBagView,cellParams);

        ImageView icon=new ImageView(getContext());
        icon.setImageDrawable(getResources().getDrawable(R.drawable.shopbag_item));
        // With width 60dp the icon is 20dp square with a 5dp top margin (60/12), and the label
        // below gets the same 20dp height.
        int iconWidth=width/3;
        LinearLayout.LayoutParams lp=new LayoutParams(iconWidth,iconWidth);
        lp.setMargins(0,width/12,0,0);
        shopBagView.addView(icon,lp);

        TextView title=new TextView(getContext());
        title.setText(getResources().getString(R.string.shop_bag_title));
        title.setTextColor(getResources().getColor(R.color.colorLightGray));
        title.setTextSize(12);
        title.setGravity(Gravity.CENTER);
        lp=new LayoutParams(LayoutParams.MATCH_PARENT,iconWidth);
        shopBagView.addView(title,lp);

        // The share and buy views start without text here; in this class only showEarn gives them
        // labels.
        shareView = new TextView(getContext());
        shareView.setGravity(Gravity.CENTER);
        shareView.setTextSize(12);
        shareView.setTextColor(getResources().getColor(R.color.colorLightGray));
        shareView.setBackgroundColor(getResources().getColor(R.color.viewBg));
        shareView.setTag(BottomViewShare);
        shareView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int type=(int)v.getTag();
                layoutAction(type);
            }
        });
        cellParams=new LayoutParams(0,LayoutParams.MATCH_PARENT);
        cellParams.weight=1;
        addView(shareView,cellParams);

        buyView= new TextView(getContext());
        buyView.setGravity(Gravity.CENTER);
        buyView.setTextSize(12);
        buyView.setTextColor(Color.WHITE);
        buyView.setBackgroundColor(getResources().getColor(R.color.banner_red));
        // Tagged BuyNow so setFundingInfo can find it by tag and getBuyView returns it.
        buyView.setTag(BottomViewBuyNow);
        buyView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int type=(int)v.getTag();
                layoutAction(type);
            }
        });
        cellParams=new LayoutParams(0,LayoutParams.MATCH_PARENT);
        cellParams.weight=1;
        addView(buyView,cellParams);
    }

    /**
     * Adds one square icon-over-label cell, padding*5 on each side. Example with padding 30px: a
     * 150px cell holding a 60px icon with 45px side margins (45+60+45 = 150, so it is centred) and
     * a 15px top margin, then a full-width label 15px below it.
     */
    private void addItemView(int icon_id,int title_id,int type){
        LinearLayout itemView=new LinearLayout(getContext());
        itemView.setBackground(getResources().getDrawable(R.drawable.view_right_line));
        itemView.setOrientation(LinearLayout.VERTICAL);
        LayoutParams lp=new LayoutParams(padding*5,padding*5);
        addView(itemView,lp);

        ImageView icon=new ImageView(getContext());
        icon.setBackgroundColor(Color.WHITE);
        icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        lp=new LayoutParams(padding*2,padding*2);
        lp.setMargins(padding+padding/2,padding/2,padding+padding/2,0);
        itemView.addView(icon,lp);
        icon.setImageDrawable(getResources().getDrawable(icon_id));

        TextView title=new TextView(getContext());
        title.setTextSize(12);
        title.setTextColor(getResources().getColor(R.color.colorLightGray));
        title.setGravity(Gravity.CENTER);
        lp=new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        lp.setMargins(0,padding/2,0,0);
        itemView.addView(title,lp);
        title.setText(getResources().getString(title_id));

        // The tag must be an Integer action constant, because the click handler casts it back with
        // (int).
        itemView.setTag(type);
        itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int type=(int)v.getTag();
                layoutAction(type);
            }
        });

        // Only the favorite cell is remembered; cells of other types leave these fields untouched.
        if(type==BottomViewFavorite){
            favoriteView=icon;
            favoriteText=title;
        }
    }

    /**
     * Adds a text button that shares the leftover width with other weighted buttons (width 0,
     * weight 1). Unlike icon cells, its clicks go straight to clickAction and skip the favorite
     * check.
     */
    private void loadTextView(int title_id,int tag,int bg_color,int text_color){
        TextView button = new TextView(getContext());
        button.setTextSize(15);
        button.setGravity(Gravity.CENTER);
        button.setBackgroundColor(getResources().getColor(bg_color));
        button.setTextColor(getResources().getColor(text_color));
        LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        lp.weight = 1;
        addView(button, lp);
        button.setText(getResources().getString(title_id));
        button.setTag(tag);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int type = (int) v.getTag();
                clickAction(type);
            }
        });
        // Keeps the BuyNow button so showEarn, setFundingInfo and getBuyView can reach it.
        if (tag == BottomViewBuyNow) buyView = button;
    }

    /**
     * Handles a favorite tap here with a server call and forwards every other action to the
     * listener.
     */
    private void layoutAction(int type){
        if(type==BottomViewFavorite) {
            favoriteTap();
        } else {
            clickAction(type);
        }
    }

    /**
     * Source id and type sent with both favorite requests; until setFundingInfo or setFavoriteInfo
     * runs, both are 0.
     */
    private int sourceType, favoriteId;
    /**
     * Decides which way modifyResponse flips the display; it starts false and becomes true only
     * through stateResponse or a successful toggle.
     */
    private boolean isFavorite;
    //查询收藏状态
    private void fetchFavoriteState(){
        try {
            // Posts the user id with the current source id and type to FavoriteFilter; a failed
            // request is ignored, leaving the display as built.
            JSONObject oReq=new JSONObject();
            oReq.put("USER_ID", UserInfo.instance().getUserId());
            oReq.put("SOURCE_ID", favoriteId);
            oReq.put("SOURCE_TYPE", sourceType);
            HttpClient.getInstance(getContext()).requestAsynPost("FavoriteFilter", oReq, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    stateResponse(result);
                }
                @Override
                public void onReqFailed(String errorMsg) {
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Marks the source as a favorite when CODE is success and DATA.FUNDING_LIST has at least one
     * entry. An empty or missing list leaves isFavorite as it was rather than clearing it, and a
     * missing DATA object throws inside the try and is swallowed.
     */
    private void stateResponse(String result){
        try {
            JSONObject res=new JSONObject(result);
            int code=res.optInt("CODE",0);
            if(code!=ResponseCodeUtils.CODE_SUCCESS){
                return;
            }
            JSONArray array =res.optJSONObject("DATA").optJSONArray("FUNDING_LIST");
            if(array!=null && array.length()>0){
                isFavorite=true;
                favoriteView.setImageDrawable(getResources().getDrawable(R.drawable.tf_favorited));
                favoriteText.setTextColor(getResources().getColor(R.color.banner_red));
                favoriteText.setText(getResources().getString(R.string.funding_favorited));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    //添加或删除
    private void favoriteTap(){
        // Without a login no request is made; the favorite action constant goes to the listener
        // instead.
        if(!UserInfo.instance().isLogin()){
            if(listener!=null) {
                listener.bottomViewClick(BottomViewFavorite);
            }
        }else {
            // The dialog opened here is closed in modifyResponse, which both the success and the
            // failure callback call.
            LoadingDialog.make(getContext()).show();
            try {
                JSONObject oReq=new JSONObject();
                oReq.put("USER_ID", UserInfo.instance().getUserId());
                oReq.put("SOURCE_ID", favoriteId);
                oReq.put("SOURCE_TYPE", sourceType);
                // FavoriteModify gets the same three fields as the query and no add or remove
                // flag; on success this view simply flips its own display.
                HttpClient.getInstance(getContext()).requestAsynPost("FavoriteModify", oReq, new HttpClient.ReqCallBack() {
                    @Override
                    public void onReqSuccess(String result) {
                        modifyResponse(result, "");
                    }
                    @Override
                    public void onReqFailed(String errorMsg) {
                        modifyResponse("", errorMsg);
                    }
                });
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    /**
     * A non-empty errorMsg means the request failed, and it is shown as a toast. Otherwise the
     * result is parsed: a CODE other than success shows the server's ERROR text, or net_error when
     * ERROR is empty, and leaves the state unchanged.
     */
    private void modifyResponse(String result,String errorMsg){
        LoadingDialog.cancel();
        if(!TextUtils.isEmpty(errorMsg)) {
            Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            JSONObject res=new JSONObject(result);
            int code=res.optInt("CODE",0);
            if(code!=ResponseCodeUtils.CODE_SUCCESS){
                String error=res.optString("ERROR");
                if(TextUtils.isEmpty(error)){
                    error=getResources().getString(R.string.net_error);
                }
                Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
            } else {
                //成功的交换显示
                if(isFavorite) {
                    favoriteView.setImageDrawable(getResources().getDrawable(R.drawable.tf_favorite));
                    favoriteText.setTextColor(getResources().getColor(R.color.colorLightGray));
                    // Restores the label loadView used for this layout: the funding and presale
                    // layouts built the cell with attention_title, the normal layout with
                    // favorite_title.
                    boolean attentionLayout = viewType == BottomViewTypeFunding || viewType == BottomViewTypePresale || viewType == BottomViewTypePresaleAll;
                    favoriteText.setText(getResources().getString(attentionLayout ? R.string.attention_title : R.string.favorite_title));
                } else {
                    favoriteView.setImageDrawable(getResources().getDrawable(R.drawable.tf_favorited));
                    favoriteText.setTextColor(getResources().getColor(R.color.banner_red));
                    favoriteText.setText(getResources().getString(R.string.funding_favorited));
                }
                isFavorite = !isFavorite;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Forwards an action constant; nothing happens without a listener.
     */
    private void clickAction(int type){
        if(listener!=null) {
            listener.bottomViewClick(type);
        }
    }

    /**
     * Funding pages always use source type 3, and unlike setFavoriteInfo the state is queried
     * without a login check. A state of 1 leaves the buy button active. Any other state greys and
     * disables it: 2 shows funding_success, and every other value, such as 0 or 3, shows
     * funding_failed.
     */
    public void setFundingInfo(int id,int state){
        this.favoriteId =id;
        sourceType=3;
        // The favorite state is queried only for a positive id.
        if(id>0){
            fetchFavoriteState();
        }
        // findViewWithTag compares tags with equals, so the boxed tag 4 from loadTextView or
        // addOwnerBottom matches; loadView must already have built that button.
        TextView view=findViewWithTag(BottomViewBuyNow);
        if(state!=1) {
            view.setBackgroundColor(getResources().getColor(R.color.colorLine));
            view.setTextColor(getResources().getColor(R.color.colorLightGray));
            view.setEnabled(false);
            if(state==2) {
                view.setText(getResources().getString(R.string.funding_success));
            } else {
                view.setText(getResources().getString(R.string.funding_failed));
            }
        }
    }
    /**
     * Like setFundingInfo but with a caller-chosen source type. The state is queried only when a
     * user is logged in and the id is positive, and the buy button is left alone.
     */
    public void setFavoriteInfo(int id, int type) {
        favoriteId = id;
        sourceType = type;
        if (UserInfo.instance().isLogin() && id > 0) {
            fetchFavoriteState();
        }
    }

    /**
     * Null until loadView has built a buy button.
     */
    public TextView getBuyView() {
        return buyView;
    }

    /**
     * Replaces the buy text, and the share text in the owner layout, with two-line savings labels.
     * It returns early for layout types 11 and above and when nobody is logged in, so in those
     * cases the buttons keep their previous text.
     */
    public void showEarn(double earn) {
        if(viewType>=BottomViewTypeFunding){
            return;
        }
        //未登陆不显示
        if(!UserInfo.instance().isLogin()) {
            return;
        }
        String earnStr = MallUtil.doubleToString(earn);
        SpannableString lineText = new SpannableString("省钱购\n立省" + earnStr);
        // The span from 0 to 3 covers exactly the three characters before the newline, enlarging
        // that first line to 16dp while the amount line keeps the view's own 12sp or 15sp size.
        lineText.setSpan(new AbsoluteSizeSpan(16, true), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        buyView.setText(lineText);

        lineText = new SpannableString("分享赚\n立赚" + earnStr);
        // The share label's first line also gets the textNormal colour; the amount line keeps the
        // view's light grey.
        lineText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.textNormal)), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        lineText.setSpan(new AbsoluteSizeSpan(16, true), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (shareView != null) {
            shareView.setText(lineText);
        }
    }

    /**
     * Can be set before or after loadView, because the click handlers read this field only at
     * click time.
     */
    public void setOnProductBottomViewListener(ProductBottomViewListener listener){
        this.listener=listener;
    }

}
