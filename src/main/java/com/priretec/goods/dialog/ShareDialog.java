/*
 * Builds a bottom-sheet share dialog and sends the chosen item to WeChat, either as a mini-program
 * card in a chat or as an image on the timeline. A show method stores the payload in fields and
 * opens the dialog, and each of the two share buttons calls shareActionClick. That method sends
 * the request through an optional server-side add (addMemberShare/addResponse), a QR-code fetch
 * (fetchQRCode/qrCodeResponse), a poster view that is captured as a bitmap
 * (loadDrawView/drawShare) and finally shareCycle or beginMiniShare. The network callbacks pass
 * nothing back; every step reads and overwrites the shared fields such as shareType, thumbUrl,
 * isCycle and drawView. Any failure cancels the loading dialog and closes the sheet.
 */
package com.priretec.goods.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.priretec.goods.AppUrl;
import com.priretec.goods.R;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.Utils.ShareHandler;
import com.priretec.goods.Utils.ShotScreenUtils;
import com.priretec.goods.Utils.UserInfo;
import com.priretec.goods.login.TFLoginActivity;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * One instance drives one share. The constructor builds the sheet, a show method fills the fields
 * and the button click reads them. After dismissShare the dialog reference is null, so the
 * instance is not shown again.
 */
public class ShareDialog {
    private Context context;
    private String title;
    /**
     * Id of the product, store or pattern page being shared; it goes into the add request, the QR
     * request and the mini-program path.
     */
    private String pathId;
    /**
     * Starts as the product image URL used for the poster or the mini-program thumbnail, and is
     * overwritten with the QR-code URL once qrCodeResponse succeeds.
     */
    private String thumbUrl;
    private String describe;
    private double price;
    /**
     * One of the type constants below. It selects the request fields, the poster headline and the
     * mini-program path, and fetchQRCode may rewrite it.
     */
    private int shareType;
    private boolean isCheck;
    private ImageView checkView;
    /**
     * When set, it is used directly as the poster image or the mini-program thumbnail instead of
     * downloading thumbUrl.
     */
    private Bitmap shareBitmap;
    private LinearLayout shareView;
    private Dialog dialog;
    /**
     * Remembered from the button click so that addResponse, which runs after an asynchronous
     * request, knows which target was chosen.
     */
    private boolean isCycle;
    private ScrollView scrollView;
    private TextView titleView;
    private TextView contentView;
    /**
     * Null until loadDrawView inflates the poster; qrCodeResponse uses null versus non-null to
     * choose between sharing the bare QR image and filling in and capturing the poster.
     */
    private View drawView;
    private String weburl;
    /**
     * Activity, funding, pattern or note id, used only by fetchQRCode and miniPath for those
     * types; set it through setShareId before the user taps a button.
     */
    private int shareId;

    /**
     * Image shares bypass login and all requests and go straight to ShareHandler; in fetchQRCode
     * this value and any other below 3 are sent as MemberProdShare.
     */
    public static final int ShareDialogImage = 0; //图片分享类型
    public static final int BrandStoreShare = 3; //集团店铺
    public static final int MemberProdShare = 4; //商品分享
    public static final int MemberStoreShare = 5; //会员店铺
    public static final int FundingShare = 6; //众筹分享
    public static final int AssembleShare = 7; //拼团分享
    public static final int ProductNomal = 8;//普通商品分享
    public static final int AssembleProduct = 9;//拼团商品
    public static final int NoteShare = 10;//笔记
    public static final int PattenPageShare = 12;//装修页面

    /**
     * The layout is chosen once here, from the shop id at construction time. A positive id gives
     * the member layout with title and description views; any other value gives the plain layout.
     */
    public ShareDialog(Context context) {
        this.context = context;
        if (UserInfo.instance().getShopId() > 0) {
            initMemberShare();
        } else {
            initNormalShareView();
        }
        shareView.setBackground(context.getResources().getDrawable(R.drawable.corner_bg_white));

        dialog = new Dialog(context, R.style.BottomDialog);
        dialog.setContentView(shareView);

        Window window = dialog.getWindow();
        // The sheet sits at the bottom and spans the full display width in pixels.
        window.setGravity(Gravity.BOTTOM);
        shareView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0; // 新位置X坐标
        lp.y = 0; // 新位置Y坐标
        lp.width = context.getResources().getDisplayMetrics().widthPixels;
        lp.alpha = 9f; // 透明度

        window.setAttributes(lp);
    }

    /**
     * Closes the sheet and drops the Dialog; a second call does nothing because of the null check.
     */
    public void dismissShare() {
        // 从外部调用关闭界面
        if (dialog != null) {
            dialog.dismiss();
            // Nulling here is what makes every later failure path's dismissShare call harmless
            // when the sheet is already gone.
            dialog = null;
        }
    }

    //普通分享
    public void showShare(String title, String productId, int type, Bitmap bitmap) {
        // Plain share: stores the payload without touching the member title text, so the member
        // layout keeps its default heading.
        this.title = title;
        this.pathId = productId;
        this.shareType = type;
        this.shareBitmap = bitmap;

        dialog.show();

        // For members, the decor view gets a 10 dp inset on the left, right and bottom. This runs
        // after show() so it applies to the window that is now displayed.
        if (UserInfo.instance().getShopId() > 0) {
            int padding = MallUtil.dp2px(context, 10.0f);
            Window dialogWindow = dialog.getWindow();
            View view = dialogWindow.getDecorView();
            view.setPadding(padding, 0, padding, padding);
        }
    }

    //分享图片
    public void shareImage(Bitmap bitmap) {
        // Only the type and bitmap are set; shareActionClick returns on ShareDialogImage before
        // any other field is read.
        this.shareType = ShareDialogImage;
        this.shareBitmap = bitmap;
        dialog.show();
    }

    //商品分享
    public void showShare(String title, String pathId, int shareType, String imageUrl, double price, boolean isCheck) {
        // Product/store share: the thumbnail comes from imageUrl, so unless shareBitmap is already
        // set from an earlier call, the poster and mini-program paths download or load it.
        this.title = title;
        this.pathId = pathId;
        this.thumbUrl = imageUrl;
        this.shareType = shareType;
        this.price = price;

        // titleView and contentView exist only in the member layout, so updateShareContent is
        // called only under the same shopId > 0 test that chose initMemberShare.
        if (UserInfo.instance().getShopId() > 0) {
            if (shareType == AssembleShare) {
                updateShareContent(UserInfo.instance().getNickName() + "邀请您参团", "");
            } else if (shareType == FundingShare) {
                updateShareContent(UserInfo.instance().getNickName() + "邀请您参加众筹", "");
            } else if (shareType == MemberStoreShare) {
                updateShareContent("分享店铺", "您可以通过分享店铺到好友或者朋友圈，当有用户通过您分享的链接或者二维码来购买商品时，您可以获取更多收益");
            } else if (isCheck) {
                updateShareContent("分享商品", "您可以通过分享商品到好友或者朋友圈，当有用户通过您分享的链接或者二维码来购买商品时，您可以获取更多收益");
            } else {
                updateShareContent("分享", "");
            }
        }

        dialog.show();

        if (UserInfo.instance().getShopId() > 0) {
            int padding = MallUtil.dp2px(context, 10.0f);
            Window dialogWindow = dialog.getWindow();
            View view = dialogWindow.getDecorView();
            view.setPadding(padding, 0, padding, padding);
        }
    }

    /**
     * Needed before the share for AssembleShare, FundingShare, PattenPageShare and NoteShare,
     * whose QR request reads shareId rather than pathId.
     */
    public void setShareId(int shareId) {
        this.shareId = shareId;
    }

    /**
     * Plain layout: a fixed heading, the row of two share buttons and a cancel button stacked
     * vertically in shareView.
     */
    private void initNormalShareView() {
        shareView = new LinearLayout(context);
        shareView.setBackgroundColor(Color.WHITE);
        shareView.setOrientation(LinearLayout.VERTICAL);
        int padding = MallUtil.dp2px(context, 10.0f);
        shareView.setPadding(0, padding, 0, 0);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        shareView.setLayoutParams(params);

        int height = MallUtil.dp2px(context, 30f);
        TextView headView = new TextView(context);
        headView.setBackgroundColor(Color.WHITE);
        headView.setTextSize(15f);
        headView.setTextColor(context.getResources().getColor(R.color.textNormal));
        headView.setGravity(Gravity.CENTER);
        headView.setText("分享");
        LinearLayout.LayoutParams pr = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        shareView.addView(headView, pr);

        height = MallUtil.dp2px(context, 50f);
        addShareWrap(height);

        TextView cancelBtn = new TextView(context);
        cancelBtn.setBackground(context.getResources().getDrawable(R.drawable.view_top_line));
        cancelBtn.setTextSize(15f);
        cancelBtn.setTextColor(context.getResources().getColor(R.color.textNormal));
        cancelBtn.setGravity(Gravity.CENTER);
        cancelBtn.setText(context.getResources().getString(R.string.normal_cancel));
        pr = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        shareView.addView(cancelBtn, pr);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelAction();
            }
        });

    }

    /**
     * Member layout: a red title and a grey description whose text updateShareContent replaces,
     * then the same share row and cancel button.
     */
    private void initMemberShare() {
        scrollView = new ScrollView(context);
        scrollView.setBackgroundColor(Color.WHITE);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        scrollView.setLayoutParams(params);

        shareView = new LinearLayout(context);
        shareView.setBackgroundColor(Color.WHITE);
        shareView.setOrientation(LinearLayout.VERTICAL);
        int padding = MallUtil.dp2px(context, 10.0f);
        shareView.setPadding(0, padding / 2, 0, padding / 2);
        params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        scrollView.setLayoutParams(params);

        titleView = new TextView(context);
        titleView.setTextSize(16f);
        titleView.setTextColor(context.getResources().getColor(R.color.banner_red));
        titleView.setGravity(Gravity.CENTER);
        int height = MallUtil.dp2px(context, 30f);
        LinearLayout.LayoutParams pr = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        shareView.addView(titleView, pr);
        titleView.setText("分享");

        contentView = new TextView(context);
        contentView.setTextColor(context.getResources().getColor(R.color.colorLightGray));
        contentView.setTextSize(14f);
        contentView.setGravity(Gravity.CENTER_VERTICAL);
        contentView.setPadding(padding, 0, padding, 0);
        pr = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        shareView.addView(contentView, pr);

        height = MallUtil.dp2px(context, 50f);
        addShareWrap(height);

        TextView cancelBtn = new TextView(context);
        cancelBtn.setBackground(context.getResources().getDrawable(R.drawable.view_top_line));
        cancelBtn.setTextSize(15f);
        cancelBtn.setTextColor(context.getResources().getColor(R.color.textNormal));
        cancelBtn.setGravity(Gravity.CENTER);
        cancelBtn.setText(context.getResources().getString(R.string.normal_cancel));
        pr = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        shareView.addView(cancelBtn, pr);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelAction();
            }
        });
    }

    /**
     * Called from showShare only; with an empty content string the description view stays in the
     * layout but shows nothing.
     */
    private void updateShareContent(String title, String content) {
        titleView.setText(title);
        contentView.setText(content);
    }

    /**
     * Adds the horizontal row that holds both share buttons below a top divider, with 10 dp
     * padding and top margin.
     */
    private void addShareWrap(int height) {
        MallUtil.screenWidth(context);

        LinearLayout wrap = new LinearLayout(context);
        wrap.setBackground(context.getResources().getDrawable(R.drawable.view_top_line));
        wrap.setOrientation(LinearLayout.HORIZONTAL);
        int padding = MallUtil.dp2px(context, 10.0f);
        wrap.setPadding(0, padding, 0, padding);
        LinearLayout.LayoutParams pr = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pr.setMargins(0, padding, 0, 0);
        shareView.addView(wrap, pr);

        // The tag identifies the target: 1 is a friend chat (mini-program card) and 2 is the
        // timeline (image).
        addShareBtn(wrap, height, R.drawable.icon_link, R.string.friend_share, 1);
        addShareBtn(wrap, height, R.drawable.icon_qr_code, R.string.cycle_share, 2);
    }

    /**
     * Each button gets zero width and weight 1, so the two buttons split the row evenly; the icon
     * is pinned to the top and the label to the bottom of a cell of the given height.
     */
    private void addShareBtn(LinearLayout wrap, int height, int iconId, int textId, int tag) {
        RelativeLayout btnLayout = new RelativeLayout(context);
        btnLayout.setBackgroundColor(Color.WHITE);
        btnLayout.setTag(tag);
        LinearLayout.LayoutParams pr = new LinearLayout.LayoutParams(0, height);
        pr.weight = 1;
        wrap.addView(btnLayout, pr);
        btnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only tag 2 means the timeline; any other tag is treated as a chat share.
                int tag = (int) view.getTag();
                shareActionClick(tag == 2);
            }
        });

        ImageView iconImage = new ImageView(context);
        iconImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // The integer division runs first, so for a 52 px row the icon is 52 / 5 = 10, times 3 =
        // 30 px square.
        int size = height / 5 * 3;
        RelativeLayout.LayoutParams pra = new RelativeLayout.LayoutParams(size, size);
        pra.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        pra.addRule(RelativeLayout.CENTER_HORIZONTAL);
        btnLayout.addView(iconImage, pra);
        GlideApp.with(context).load(context.getResources().getDrawable(iconId)).into(iconImage);

        TextView textView = new TextView(context);
        textView.setTextSize(13f);
        textView.setTextColor(context.getResources().getColor(R.color.textNormal));
        textView.setGravity(Gravity.CENTER);
        pra = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pra.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        btnLayout.addView(textView, pra);
        textView.setText(context.getResources().getString(textId));
    }

    private void addCheckView() {
        LinearLayout wrap = new LinearLayout(context);
        wrap.setBackgroundColor(Color.WHITE);
        wrap.setOrientation(LinearLayout.HORIZONTAL);
        wrap.setGravity(Gravity.CENTER);
        int height = MallUtil.dp2px(context, 40f);
        LinearLayout.LayoutParams pr = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        shareView.addView(wrap, pr);

        wrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkAction();
            }
        });

        checkView = new ImageView(context);
        checkView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        checkView.setBackgroundColor(Color.WHITE);
        checkView.setImageDrawable(context.getResources().getDrawable(R.drawable.select));
        int size = height / 2;
        pr = new LinearLayout.LayoutParams(size, size);
        wrap.addView(checkView, pr);

        TextView contentView = new TextView(context);
        contentView.setTextColor(context.getResources().getColor(R.color.textNormal));
        contentView.setTextSize(12f);
        contentView.setGravity(Gravity.CENTER);
        contentView.setText("分享此商品后添加到店铺精选");
        size = MallUtil.dp2px(context, 10.0f);
        pr = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        pr.setMarginStart(size);
        wrap.addView(contentView, pr);
    }

    private void checkAction() {
        isCheck = !isCheck;
        if (isCheck) {
            checkView.setImageDrawable(context.getResources().getDrawable(R.drawable.select));
        } else {
            checkView.setImageDrawable(context.getResources().getDrawable(R.drawable.unselect));
        }
    }

    private void cancelAction() {
        dismissShare();
    }

    /**
     * Entry point from both buttons. It decides whether a login, a server-side add, a poster or a
     * direct mini-program send comes next.
     */
    private void shareActionClick(boolean isCycle) {
        // Image shares skip the login check, the loading dialog and every request below.
        if (shareType == ShareDialogImage) {
            ShareHandler.shareWX(shareBitmap, isCycle, "", context);
            return;
        }

        // Without a login the user is sent to the login screen and the sheet closes; nothing is
        // shared.
        if (!UserInfo.instance().isLogin()) {
            Intent intent = new Intent(context, TFLoginActivity.class);
            context.startActivity(intent);
            dismissShare();
            return;
        }
        // The loading dialog stays up until one of the later response or send methods calls
        // LoadingDialog.cancel.
        LoadingDialog.make(context).show();

        this.isCycle = isCycle;
        // Notes, member stores and pattern pages never go through the member add request, whether
        // or not the user has a shop.
        boolean isReq = !(shareType == NoteShare || shareType == MemberStoreShare || shareType == PattenPageShare); //笔记、店铺、装修页面不需要调用请求

        if (!isReq) {
            if (isCycle) {
                loadDrawView();
            } else {
                miniProgramShare();
            }
            return;
        }

        // Members with a shop first add the item to their shop; addResponse then continues with
        // the poster or the mini-program step, using the stored isCycle.
        if (UserInfo.instance().getShopId() > 0) {
            addMemberShare();
        } else if (isCycle) {
            loadDrawView();
        } else {
            miniProgramShare();
        }
    }

    /**
     * Posts the shop id and pathId to MembershopProdAdd; both callbacks funnel into addResponse,
     * with exactly one of its two arguments non-empty.
     */
    private void addMemberShare() {
        try {
            JSONObject object = new JSONObject();
            object.put("MEMBER_SELLER_ID", UserInfo.instance().getShopId());
            object.put("PRODUCT_CLS_ID", pathId);
            // If building the JSON throws, only the stack trace is printed, so the loading dialog
            // stays open.
            HttpClient.getInstance(context).requestAsynPost("MembershopProdAdd", object, new HttpClient.ReqCallBack() {

                @Override
                public void onReqSuccess(String result) {
                    addResponse(result, "");
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    addResponse("", errorMsg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An error message or a non-success CODE cancels the loading dialog, shows a toast and closes
     * the sheet. A success continues the share chosen at click time.
     */
    private void addResponse(String result, String errorMsg) {
        if (!TextUtils.isEmpty(errorMsg)) {
            LoadingDialog.cancel();
            Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
            dismissShare();
            return;
        }
        try {
            JSONObject object = new JSONObject(result);
            // A missing CODE defaults to 0 and is then judged against CODE_SUCCESS like any other
            // value.
            int code = object.optInt("CODE", 0);
            if (code != ResponseCodeUtils.CODE_SUCCESS) {
                LoadingDialog.cancel();
                String errorContent = object.optString("ERROR");
                if (TextUtils.isEmpty(errorContent)) {
                    errorContent = context.getResources().getString(R.string.net_error);
                }
                Toast.makeText(context, errorContent, Toast.LENGTH_SHORT).show();
                dismissShare();
                return;
            }

            // For a store share on the timeline, no poster is inflated, so drawView stays null and
            // qrCodeResponse shares the QR image on its own.
            if (isCycle) {
                if (shareType == MemberStoreShare) {
                    fetchQRCode(false);
                } else {
                    loadDrawView();
                }
            } else {
                LoadingDialog.cancel();
                miniProgramShare();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LoadingDialog.cancel();
            dismissShare();
        }
    }

    /**
     * Builds the poster view inside the open sheet, sizes its image to the sheet width, then asks
     * for the QR code. qrCodeResponse later fills in the QR image and captures the whole view.
     */
    private void loadDrawView() {
        drawView = View.inflate(context, R.layout.owner_share_layout, null);
        LinearLayout drawLayout = drawView.findViewById(R.id.layout_share_draw);
        // The drawing area is a square, screen width on both sides.
        ViewGroup.LayoutParams drawParams = new ViewGroup.LayoutParams(MallUtil.screenWidth(context), MallUtil.screenWidth(context));
        drawLayout.setLayoutParams(drawParams);
        // The poster is added to the visible shareView, so it is laid out and drawn like the rest
        // of the sheet before drawShare captures it.
        shareView.addView(drawView);

        // With a ready bitmap, the poster shows only that image and the title; the headline, name
        // and price fields below are used only on the Glide path.
        if (shareBitmap != null) {
            int width = shareView.getWidth();
            int height = shareBitmap.getHeight();
            int imageWidth = shareBitmap.getWidth();

            // The height scales by the width ratio. For a 1080 px wide sheet and a 540 × 800
            // bitmap, percent is 2.0 and the image view becomes 1600 px tall.
            double percent = width * 1.0 / imageWidth;
            height = (int) (height * percent);
            ImageView imageView = drawView.findViewById(R.id.owner_share_image);
            LinearLayout.LayoutParams imageParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            imageParams.height = height;
            imageView.setLayoutParams(imageParams);
            imageView.setImageBitmap(shareBitmap);
            TextView textView = drawView.findViewById(R.id.owner_share_title);
            textView.setText(title);

            fetchQRCode(false);
            return;
        }

        // Loads thumbUrl asynchronously; until the load finishes, the poster has no image and the
        // QR request has not started.
        GlideApp.with(context).load(thumbUrl).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                ImageView imageView = drawView.findViewById(R.id.owner_share_image);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();

                int width = shareView.getWidth();
                int height = resource.getIntrinsicHeight();
                int imageWidth = resource.getIntrinsicWidth();

                double percent = width * 1.0 / imageWidth;
                height = (int) (height * percent);
                params.height = height;
                imageView.setLayoutParams(params);
                imageView.setImageDrawable(resource);

                // The QR request starts before the text fields below are filled, but they are set
                // in this same main-thread callback, before any response can be handled.
                fetchQRCode(false);

                TextView headlineView = drawView.findViewById(R.id.owner_share_title);

                // Funding and group-buy shares get an invitation headline with the user's
                // nickname; every other type shows the nickname with a shop suffix.
                String title = shareType == ShareDialog.FundingShare ? UserInfo.instance().getNickName() + "邀请你参加众筹" :
                        shareType == ShareDialog.AssembleShare ? UserInfo.instance().getNickName() + "邀请你参加拼团" :
                                UserInfo.instance().getNickName() + "的小店";
                headlineView.setText(title);

                TextView productNameView = drawView.findViewById(R.id.owner_share_product_name);
                productNameView.setText(ShareDialog.this.title);

                // A price of zero or less leaves the price view as the layout defines it.
                if (price > 0) {
                    TextView priceView = drawView.findViewById(R.id.owner_share_product_price);
                    priceView.setText("¥" + MallUtil.doubleToString(price));
                }
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                // If the thumbnail cannot be loaded, the share ends: the loading dialog is
                // cancelled and the sheet closes.
                LoadingDialog.cancel();
                dismissShare();
            }
        });
    }

    /**
     * Requests a QR code from XappQrFilter. CODE_TYPE is the (possibly remapped) shareType, and
     * one id field is chosen by type; both callbacks go to qrCodeResponse.
     */
    private void fetchQRCode(boolean refresh) {
        try {
            JSONObject object = new JSONObject();
            object.put("USER_ID", UserInfo.instance().getUserId());
            // Any type below 3, including ShareDialogImage, is sent as MemberProdShare. This
            // overwrites the field itself, so miniPath() and later checks also see MemberProdShare after this
            // call.
            if (shareType < 3) shareType = MemberProdShare;
            object.put("CODE_TYPE", shareType);
            // Store shares send pathId, while group-buy, funding, pattern and note shares send
            // shareId; all other types send pathId as a product class id.
            if (shareType == MemberStoreShare) {
                object.put("BRAND_SHOP_ID", pathId);
            } else if (shareType == AssembleShare) {
                object.put("ASSEMBLE_ACTIVITY_ID", shareId);
            } else if (shareType == FundingShare) {
                object.put("FUNDING_ID", shareId);
            } else if (shareType == PattenPageShare) {
                object.put("PATTEN_CODE", shareId);
            } else if (shareType == NoteShare) {
                object.put("NOTE_ID", shareId);
            } else {
                object.put("PROD_CLS_ID", pathId);
            }
            // A positive shop id is added so the QR code is tied to the member's shop.
            if (UserInfo.instance().getShopId() > 0) {
                object.put("MEMBER_SELLER_ID", UserInfo.instance().getShopId());
            }
            HttpClient.getInstance(context).requestAsyn("XappQrFilter", HttpClient.TYPE_POST_JOSN, object, new HttpClient.ReqCallBack() {

                @Override
                public void onReqSuccess(String result) {
                    qrCodeResponse(result, "");
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    qrCodeResponse("", errorMsg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels the loading dialog first, then either reports an error and closes, or takes
     * SHARE_CODE_URL from DATA and continues along the path chosen by drawView.
     */
    private void qrCodeResponse(String result, String errorMsg) {
        LoadingDialog.cancel();
        if (!TextUtils.isEmpty(errorMsg)) {
            Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
            dismissShare();
            return;
        }
        try {
            JSONObject object = new JSONObject(result);
            int code = object.optInt("CODE", 0);
            if (code != ResponseCodeUtils.CODE_SUCCESS) {
                String errorContent = object.optString("ERROR");
                if (TextUtils.isEmpty(errorContent)) {
                    errorContent = context.getResources().getString(R.string.net_error);
                }
                Toast.makeText(context, errorContent, Toast.LENGTH_SHORT).show();
                dismissShare();
                return;
            }

            // If DATA is absent, optJSONObject returns null and the next line throws; the catch
            // only prints the trace, so the sheet stays open.
            object = object.optJSONObject("DATA");
            String qrUrl = object.optString("SHARE_CODE_URL");
            // From here on, thumbUrl holds the QR URL rather than the product image URL.
            thumbUrl = qrUrl;

            // No poster exists, as happens on the store-timeline path from addResponse, so the QR
            // image itself is downloaded and shared.
            if (drawView == null) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        URL url = null;
                        try {
                            // The download runs on a new thread because it uses blocking
                            // HttpURLConnection I/O, with a 5-second connect timeout.
                            url = new URL(thumbUrl);
                            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                            conn.setConnectTimeout(5000);//设置超时
                            conn.setDoInput(true);
                            InputStream is = conn.getInputStream();

                            Bitmap bitmap = BitmapFactory.decodeStream(is);
                            is.close();
                            // shareCycle touches the dialog and the WeChat API, so it is posted
                            // back to the main looper.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    shareCycle(bitmap);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    dismissShare();
                                }
                            });
                        }
                    }
                }).start();
            } else {
                // With a poster present, the QR drawable is placed into it and the poster is
                // captured instead of being sent alone.
                GlideApp.with(context).load(qrUrl).into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        ImageView imageView = drawView.findViewById(R.id.owner_share_qr_code);
                        imageView.setImageDrawable(resource);

                        // The capture is posted 500 ms later, leaving time for the layout and draw
                        // passes queued by setImageDrawable before drawShare reads the view.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                drawShare();
                            }
                        }, 500);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the poster view into a bitmap through ShotScreenUtils.getViewBp and sends it to the
     * timeline. An exception from the capture or the send closes the sheet.
     */
    private void drawShare() {
        View view = drawView;
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        try {
            Bitmap bitmap = ShotScreenUtils.getViewBp(view);
            shareCycle(bitmap);
        } catch (Exception e) {
            dismissShare();
            e.printStackTrace();
        }
    }

    /**
     * Sends a bitmap as an image message to the WeChat timeline. The loading dialog and the sheet
     * are closed before the request is sent.
     */
    private void shareCycle(Bitmap bitmap) {
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
        // 初始化 一个 WXImageObject 对象，填充图片路径
        WXImageObject imgObj = new WXImageObject(thumb);
        imgObj.imagePath = weburl;
        // 用 WXImageObject 对象初始化一个 WXMediaMessage 对象、填充图片
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        // 构造一个Req
        // 调用api接口，发送数据到微信
        LoadingDialog.cancel();
        // The sheet closes before sendReq; after this the instance cannot be shown again.
        dismissShare();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        // WXSceneTimeline posts to the timeline; beginMiniShare uses WXSceneSession for chats
        // instead.
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
        api.sendReq(req);
    }

    /**
     * Gets a thumbnail for the mini-program card, using shareBitmap when it is set and otherwise
     * downloading thumbUrl on a background thread.
     */
    private void miniProgramShare() {
        Bitmap bitmap = shareBitmap;
        // A bitmap that is already set skips the network, so image and plain shares with a bitmap
        // send at once.
        if (bitmap != null) {
            beginMiniShare(bitmap);
            return;
        }
        // If thumbUrl has already been replaced by a QR URL, that QR image is what gets downloaded
        // here.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(thumbUrl);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(5000);//设置超时
                    conn.setDoInput(true);
                    InputStream is = conn.getInputStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(is);
                    is.close();

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            beginMiniShare(bitmap);
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            LoadingDialog.cancel();
                            dismissShare();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Compresses the thumbnail, builds the mini-program object with its page path, closes the
     * sheet and sends the card to a chat.
     */
    private void beginMiniShare(Bitmap bitmap) {

        // A missing thumbnail ends the share with a log line, clears the loading dialog and closes
        // the sheet; nothing is sent.
        if (bitmap == null) {
            Log.i("beginMiniShare: ", "");
            LoadingDialog.cancel();
            dismissShare();
            return;
        }

        // 缩略图过大时按比例降低压缩质量
        int quality = 90;
        int bitSize = bitmap.getByteCount();
        // Quality drops in proportion to the bitmap's in-memory byte count. For example, 4,000,000
        // bytes gives 1,200,000 / 4,000,000 = 0.3 and quality 30, while anything up to 1,200,000
        // bytes keeps 90.
        if (bitSize > 1200 * 1000) {
            double percent = 1200 * 1000 * 1.0 / bitSize;
            quality = (int) (percent * 100);
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        byte[] data = baos.toByteArray();

        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
        WXMiniProgramObject wxMiniProgramObject = new WXMiniProgramObject();
        // When weburl is empty, the fixed fallback page is set as webpageUrl.
        if (TextUtils.isEmpty(weburl)) {
            wxMiniProgramObject.webpageUrl = "http://www.shop.example/wechatoauth/au.ashx?t=3&wid=YOUR_OFFICIAL_ACCOUNT_ID&redirect=http://www.shop.example?1=1";
        } else {
            wxMiniProgramObject.webpageUrl = weburl;
        }
        // The mini-program type comes from AppUrl.shareType().
        wxMiniProgramObject.miniprogramType = AppUrl.shareType();
        wxMiniProgramObject.userName = "YOUR_MINI_PROGRAM_ID";     // 小程序原始id
        wxMiniProgramObject.path = miniPath();   //小程序页面路径

        // The sheet closes before the message is built and sent, so a later exception does not
        // leave it open.
        LoadingDialog.cancel();
        dismissShare();

        WXMediaMessage msg = new WXMediaMessage(wxMiniProgramObject);
        // An empty title falls back to the app name string.
        if (TextUtils.isEmpty(title)) {
            msg.title = context.getResources().getString(R.string.app_name);
        } else {
            msg.title = title;
        }
        if (!TextUtils.isEmpty(describe)) {
            msg.description = describe;
        }
        msg.thumbData = data;

        Log.e("shareMsg==", "msg.title=" + msg.title + " msg.desc=" + msg.description + " msg.thum" + msg.thumbData);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("miniProgram");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;//目前支持会话

        Log.e("shareMsg==2", "123");
        api.sendReq(req);
    }

    /**
     * Maps shareType to the mini-program page path. It runs after any fetchQRCode remapping, so a
     * type below 3 that went through the QR request yields the product page with a shareUser
     * parameter.
     */
    private String miniPath() {
        String url;
        if (shareType == ShareDialog.MemberStoreShare) {
            if (UserInfo.instance().getShopId() > 0) {
                // Members sharing a store get the member shop page with their user id as
                // shareUser; everyone else gets the plain shop page by store id.
                url = "/pages/memberShopView/memberShopView?shareUser=" + UserInfo.instance().getUserId() + "&shopid=" + pathId;

            } else {
                url = "/pages/shop/shop?storeid=" + pathId;
            }

        } else if (shareType == ShareDialog.MemberProdShare) {
            url = "/pages/product/product?shareUser=" + UserInfo.instance().getUserId() + "&pid=" + pathId;
        } else if (shareType == AssembleShare) {
            // Group-buy activities are addressed by shareId, not pathId, which matches the id sent
            // in the QR request.
            url = "/pages/assembleActivity/assembleActivity?activityid=" + shareId + "&type=2";
        } else if (shareType == FundingShare) {
            url = "/pages/fundingProduct/fundingProduct?pid=" + pathId + "&shareUser=" + UserInfo.instance().getUserId();
        } else if (shareType == ShareDialog.AssembleProduct) {
            url = "/pages/assembleProduct/assembleProduct?pid=" + pathId + "&shareUser=" + UserInfo.instance().getUserId();
        } else if (shareType == ShareDialog.PattenPageShare) {
            url = "pages/pattenView/pattenView?code=" + pathId;
        } else if (shareType == ShareDialog.NoteShare) {
            url = "/pages/noteInvention/noteInvention?topicId=" + pathId;
        } else {
            // ProductNomal, AssembleProduct's neighbours not listed above and any unlisted type
            // fall back to the plain product page by pathId.
            url = "/pages/product/product?pid=" + pathId;
        }

        return url;
    }

    /**
     * Returns the type prefix followed by the current time in milliseconds, or just the
     * milliseconds when the prefix is empty, giving each request its own transaction string.
     */
    private String buildTransaction(final String type) {
        return TextUtils.isEmpty(type) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
