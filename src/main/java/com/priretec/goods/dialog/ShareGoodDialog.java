/*
 * Builds a full-screen product share poster and lets the user save it or send it to a WeChat chat
 * or the timeline. For a signed-out user, showDialog opens the login screen instead. Otherwise it
 * stores the product data and starts a QR code fetch and a background setting fetch; the
 * background reply lays out and fills the poster. For types other than 4 it also calls
 * addMemberShare to add the product to the member's shop. The poster height follows an 810 by 1425
 * background ratio scaled to viewWidth. Sharing stays disabled until the QR bitmap arrives and
 * sets canShare; after that, a button captures the poster frame as a bitmap.
 */
package com.priretec.goods.dialog;

import com.priretec.goods.AppUrl;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.priretec.goods.R;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.Utils.ShotScreenUtils;
import com.priretec.goods.Utils.UserInfo;
import com.priretec.goods.Utils.file.ImgFileUtils;
import com.priretec.goods.login.TFLoginActivity;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShareGoodDialog extends Dialog {

    /**
     * Share-type codes passed as type to showDialog and sent as CODE_TYPE; 6 and 7 switch the id
     * field in the QR request, and 4 skips addMemberShare.
     */
    public static final int MemberProdShare = 4;
    public static final int FundingShare = 6;
    public static final int AssembleProduct = 9;
    public static final int ProductNomal = 8;
    public static final int AssembleShare = 7;

    /**
     * Poster width, the screen width minus 100dp, set in the constructor and used for all poster
     * sizing.
     */
    private int viewWidth;
    private Context context;
    private ImageView qrCodeView;
    /**
     * Stays false until the QR bitmap is set; tapBottomView ignores taps while it is false.
     */
    private boolean canShare = false;

    private int shareType;
    private String productName;
    private String content;
    private String productCover;
    private double eventPrice;
    private double price;
    private int clsId;
    /**
     * Optional id that overrides clsId in the QR request when nonzero; it must be set before
     * showDialog, because the request reads it then.
     */
    private int shareId;

    public ShareGoodDialog(@NonNull Context context) {
        super(context, R.style.BottomDialog);

        this.context = context;
        View view = View.inflate(context, R.layout.dialog_share_good, null);
        this.setContentView(view);

        this.setCanceledOnTouchOutside(true); //外部点击取消
        // 设置宽高为屏幕宽高
        Window window = this.getWindow();
        int width = MallUtil.screenWidth(context);
        int height = MallUtil.screenHeight(context);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = width;
        lp.height = height;
        // The window covers the whole screen, and a tap on the root view dismisses the dialog.
        window.setAttributes(lp);

        int padding = MallUtil.dp2px(context,10f);
        // e.g. a 1080px screen at 3px per dp: 1080 - 10 * 30 = 780px.
        this.viewWidth = width - padding * 10;

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        LinearLayout friendButton = (LinearLayout) view.findViewById(R.id.dialog_good_friend);
        // handler is a field initializer, so it is already assigned when the constructor body runs
        // after super().
        friendButton.setOnClickListener(handler);
        LinearLayout cycleButton = (LinearLayout)view.findViewById(R.id.dialog_share_cycle);
        cycleButton.setOnClickListener(handler);
        LinearLayout saveButton = (LinearLayout)view.findViewById(R.id.dialog_share_save);
        saveButton.setOnClickListener(handler);

    }

    public void showDialog(String productName, String content, String productCover,int clsId,int type,double current,double origin){
        if(!UserInfo.instance().isLogin()){
            Intent intent = new Intent(context,TFLoginActivity.class);
            context.startActivity(intent);
            return;
        }
        show();
        this.productName = productName;
        this.content = content;
        this.productCover = productCover;
        this.eventPrice = current;
        this.price = origin;
        this.clsId = clsId;
        this.shareType = type;
        // qrCodeView is assigned after these calls start; the QR bitmap callback writes to it, so
        // it must be set before a reply is handled.
        fetchQRCode();
        fetchBgView();
        qrCodeView = (ImageView)findViewById(R.id.dialog_share_qr_code);

        // Tested against the argument, not shareType, which fetchQRCode may have rewritten; e.g.
        // type 1 is sent as CODE_TYPE 4 but still triggers addMemberShare.
        if(type != MemberProdShare) {
            addMemberShare();
        }

    }

    public void setShareId(int shareId){
        this.shareId = shareId;
    }

    private void fetchBgView(){

        try{

            JSONObject rootObj = new JSONObject();
            // Asks for the configured poster background; success and failure both end in
            // bgResponse.
            rootObj.put("CODE","PRODSHARE_BACKGROUND");
            HttpClient.getInstance(context).requestAsynPost("ParamDtlFilter", rootObj, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    bgResponse(result);
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    // An empty response makes new JSONObject throw in bgResponse, so the default
                    // background is used.
                    bgResponse("");
                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private void bgResponse(String response){

        String bgUrl = "";
        try{

            JSONObject obj = new JSONObject(response);
            JSONArray array = obj.optJSONArray("DATA");
            if(array != null && array.length() > 0) {
                JSONObject item = array.optJSONObject(0);
                bgUrl = item.optString("PD_VALUE","");
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        // Fallback when the request failed, DATA was empty or PD_VALUE was missing.
        if(TextUtils.isEmpty(bgUrl)){
            bgUrl = AppUrl.fileUrl() + "common/product/productShareBg.jpg";
        }

        // The background is designed 810 wide by 1425 high; e.g. viewWidth 405 gives ratio 0.5,
        // height 712 (712.5 truncated) and margin 65.
        double ratio = (double)viewWidth / 810.0;
        int height = (int) (ratio * 1425);

        FrameLayout frameLinear = (FrameLayout)findViewById(R.id.dialog_frame_layout);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)frameLinear.getLayoutParams();
        params.height = height;
        frameLinear.setLayoutParams(params);

        LinearLayout linearLayout = (LinearLayout)findViewById(R.id.dialog_share_wrap_layout);
        int margin = (int) (ratio * 130);
        Log.i("bgResponse: ",height + "-" + margin);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)linearLayout.getLayoutParams();
        // The content layout is the frame height less the scaled 130-unit margin.
        layoutParams.height = height - margin;
        linearLayout.setLayoutParams(layoutParams);

        ImageView bgView = (ImageView)findViewById(R.id.dialog_share_image);
        FrameLayout.LayoutParams bgParams = (FrameLayout.LayoutParams)bgView.getLayoutParams();
        bgParams.width = viewWidth;
        bgParams.height = height;
        bgView.setLayoutParams(bgParams);

        // The background image is requested at the exact poster size.
        String qnUrl = MallUtil.qnUrl(bgUrl,viewWidth,height);

        GlideApp.with(context).load(qnUrl).into(bgView);

        int padding = MallUtil.dp2px(context,10f);
        ImageView portraitView = (ImageView)findViewById(R.id.dialog_share_portrait);
        String portraitUrl = UserInfo.instance().getPortrait();
        // The portrait is requested at 50dp square and cropped to a circle.
        String portraitImageUrl = MallUtil.qnUrl(portraitUrl,padding * 5,padding * 5);
        GlideApp.with(context)
                .load(portraitImageUrl)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .placeholder(R.drawable.placehold_main)
                .into(portraitView);

        String nickName = UserInfo.instance().getNickName();
        // Names over 15 characters are cut to 15 plus "...", so the colored span then covers 18
        // characters.
        if(nickName.length() > 15){
            nickName = nickName.substring(0,15) + "...";
        }

        String name = nickName + " 的精品推荐";
        SpannableString contentString = new SpannableString(name);
        contentString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.textNormal))
                ,0,nickName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView nameLabel = (TextView)findViewById(R.id.dialog_share_name);
        nameLabel.setText(contentString);

        TextView label = (TextView)findViewById(R.id.dialog_share_content);
        label.setText(content);

        ImageView coverView = (ImageView)findViewById(R.id.dialog_share_product_cover);
        LinearLayout.LayoutParams coverParams = (LinearLayout.LayoutParams)coverView.getLayoutParams();
        // The cover is square and as wide as the poster.
        coverParams.height = viewWidth;
        coverView.setLayoutParams(coverParams);

        String coverImageUrl = MallUtil.qnUrl(productCover,viewWidth,viewWidth);
        GlideApp.with(context).load(coverImageUrl).placeholder(R.drawable.placehold_main).into(coverView);

        TextView productNameLabel = (TextView)findViewById(R.id.dialog_show_product_name);
        productNameLabel.setText(productName);

        String eventPriceStr = "¥" + MallUtil.doubleToString(eventPrice);
        SpannableString contentStr = new SpannableString(eventPriceStr);
        // Only the leading ¥ shrinks to 12dp; e.g. in "¥99" the digits keep the view's text size.
        contentStr.setSpan(new AbsoluteSizeSpan(12,true),0,1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView eventPriceLabel = (TextView)findViewById(R.id.dialog_share_price);
        eventPriceLabel.setText(contentStr);
        TextView priceLabel = (TextView)findViewById(R.id.dialog_share_origin);
        String priceStr = "¥" + MallUtil.doubleToString(price);
        // The original price is struck through by adding the flag to the existing paint flags.
        priceLabel.getPaint().setFlags(priceLabel.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); //中划线
        priceLabel.setText(priceStr);

    }

    private void addMemberShare(){
        try{

            JSONObject rootObj = new JSONObject();
            // Adds the product class to the member's shop; a failed request is dropped, and a
            // non-success code only cancels the loading dialog.
            rootObj.put("MEMBER_SELLER_ID", UserInfo.instance().getShopId());
            rootObj.put("PRODUCT_CLS_ID",clsId);
            HttpClient.getInstance(context).requestAsynPost("MembershopProdAdd", rootObj, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    addResponse(result,"");
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    addResponse("",errorMsg);
                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void addResponse(String response,String errorMsg){

        if(!TextUtils.isEmpty(errorMsg)){
            return;
        }
        try{

            JSONObject rootObj = new JSONObject(response);
            int status = rootObj.optInt("CODE",0);
            if(status != ResponseCodeUtils.CODE_SUCCESS){
                LoadingDialog.cancel();
                String msg = rootObj.optString("ERROR");
                if (TextUtils.isEmpty(msg)) {
                    msg = context.getResources().getString(R.string.net_error);
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void fetchQRCode(){

        // The loading dialog stays until qrCodeResponse cancels it, on success and on failure
        // alike.
        LoadingDialog.make(context).show();
        try{

            JSONObject rootObj = new JSONObject();
            rootObj.put("USER_ID", UserInfo.instance().getUserId());
            // Types below 3 are rewritten to MemberProdShare in the field itself, and so in
            // the CODE_TYPE sent.
            if(shareType < 3){
                shareType = MemberProdShare;
            }

            rootObj.put("CODE_TYPE",shareType);
            // A nonzero shareId wins over clsId.
            int qrTargetId = shareId != 0 ? shareId : this.clsId;

            // e.g. type 1 with shareId 0 and clsId 42 sends CODE_TYPE 4 and PROD_CLS_ID 42; type 7
            // with shareId 9 sends ASSEMBLE_ACTIVITY_ID 9.
            if(shareType == ShareGoodDialog.AssembleShare) {
                rootObj.put("ASSEMBLE_ACTIVITY_ID", qrTargetId);
            }else if(shareType == ShareGoodDialog.FundingShare){
                rootObj.put("FUNDING_ID",qrTargetId);
            } else{
                rootObj.put("PROD_CLS_ID",qrTargetId);
            }

            // The shop id is sent only when it is positive.
            if(UserInfo.instance().getShopId() > 0){
                rootObj.put("MEMBER_SELLER_ID",UserInfo.instance().getShopId());
            }

            HttpClient.getInstance(context).requestAsyn("XappQrFilter",HttpClient.TYPE_POST_JOSN, rootObj, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    qrCodeResponse(result,"");
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    qrCodeResponse("",errorMsg);
                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private void qrCodeResponse(String response,String errorMsg){

        LoadingDialog.cancel();
        if(!TextUtils.isEmpty(errorMsg)){
            Toast.makeText(context,errorMsg,Toast.LENGTH_SHORT).show();
            return;
        }

        try{

            JSONObject rootObj = new JSONObject(response);
            int status = rootObj.optInt("CODE",0);
            // On a non-success code, shows the server ERROR text, or the generic network error
            // string when that is empty, and leaves sharing disabled.
            if(status != ResponseCodeUtils.CODE_SUCCESS){
                String msg = rootObj.optString("ERROR");
                if( TextUtils.isEmpty(msg) ){
                    msg = context.getResources().getString(R.string.net_error);
                }

                Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
                return;
            }

            JSONObject obj = rootObj.optJSONObject("DATA");
            String urlStr = obj.optString("SHARE_CODE_URL");

            // The QR image is requested at 100dp square.
            int wh = MallUtil.dp2px(context,10f) * 10;
            String url = MallUtil.qnUrl(urlStr,wh,wh);
            GlideApp.with(context).asBitmap().load(url).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    qrCodeView.setImageBitmap(resource);
                    // This is the only place sharing is enabled, once the bitmap is on screen.
                    canShare = true;
                }
            });


        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Maps the three buttons to tapBottomView tags: 1 for a chat, 2 for the timeline, 0 for saving
     * to the album.
     */
    View.OnClickListener handler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.dialog_good_friend){
                tapBottomView(1);
            }else if(v.getId() == R.id.dialog_share_cycle){
                tapBottomView(2);
            }else if(v.getId() == R.id.dialog_share_save){
                tapBottomView(0);
            }
        }
    };

    private void tapBottomView(int tag){
        if(!canShare){
            return;
        }
        FrameLayout layout = (FrameLayout)findViewById(R.id.dialog_frame_layout);
        // Captures the poster frame as drawn; if the capture is null, the tap does nothing.
        Bitmap bitmap = ShotScreenUtils.getViewBp(layout);
        if(bitmap == null){
            return;
        }

        // Tag 0 saves to the album, closes and shows a toast without any WeChat call.
        if (tag == 0){
            ImgFileUtils.saveImageToAlbum(context, bitmap);
            dismiss();
            Toast.makeText(context,"图片保存成功",Toast.LENGTH_SHORT).show();
            return;
        }

        // Scaling to the same width and height gives a bitmap of equal size, which is then wrapped
        // as the WeChat image.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);

        WXImageObject imgObj = new WXImageObject(thumbBmp);
        imgObj.imagePath = "";
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        // Tag 1 sends to a chat session; the only other tag that reaches here, 2, posts to the
        // timeline.
        if (tag == 1) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }else {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }

        String mAppID = "YOUR_WECHAT_APP_ID";
        // A WeChat API instance is created and registered on every share.
        IWXAPI api = WXAPIFactory.createWXAPI(context, mAppID,true);
        api.registerApp(mAppID);
        api.sendReq(req);

        dismiss();

    }

    private String buildTransaction(final String type) {
        // An empty type gives just the millisecond count; otherwise the type is prefixed, e.g.
        // "img" followed by that count.
        return TextUtils.isEmpty(type) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

}
