/*
 * Shows one group-buy record for an order or an activity. It loads the record from the
 * "AssembleActivityFilter" endpoint, builds a list header whose layout depends on the record's
 * status, and fills the list below with the product's detail images. doBusiness reads the intent
 * extras and calls fetchAssembleDetail. When the type extra is "open", replies go on to
 * parseResponse, which re-requests through fetchData every 500 ms until DATA holds an entry. The
 * parsed assembleInfo is the shared state read by the header builders, the countdown, the action
 * button and the adapter. Depending on status and on whether the current user is already a member,
 * the action button opens a share dialog, a spec picker leading to OrderConfirmActivity, or
 * GroupBuyActivity.
 */
package com.priretec.goods.groupbuy;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.priretec.goods.Utils.Topbar;
import com.priretec.goods.Utils.UserInfo;
import com.priretec.goods.base.BaseActivity;
import com.priretec.goods.base.MessageEvent;
import com.priretec.goods.dialog.ShareDialog;
import com.priretec.goods.login.TFLoginActivity;
import com.priretec.goods.main.ProductInfo;
import com.priretec.goods.main.ShopInfo;
import com.priretec.goods.pay.OrderConfirmActivity;
import com.priretec.goods.product.ProductSizeItem;
import com.priretec.goods.product.tf.ProductArticleItem;
import com.priretec.goods.product.tf.ProductItemDialog;
import com.priretec.goods.product.tf.TFProductInfo;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class MineAssembleActivity extends BaseActivity {
    /**
     * Holds the status header built by loadHeaderView and, below it, one row per product detail
     * image from MineAssembleAdapter.
     */
    private ListView listView;
    /**
     * orderId and assembleId come from the "id" and "assemble" extras and stay null when absent.
     * doBusiness replaces a null or empty jumpType with "", so detailResponse can call equals on
     * it without a null check.
     */
    private String orderId, assembleId, jumpType;

    /**
     * Created by the first loadHeaderView call and set on the list then; any later call only
     * notifies it.
     */
    private MineAssembleAdapter adapter;
    /**
     * Built from the first element of a reply's DATA array and null until such a reply arrives.
     * The header, the adapter and the click handlers all read it, so none of them may run before a
     * successful parse.
     */
    private MineAssembleInfo assembleInfo;

    //倒计时
    private CountDownTimer downTimer;
    /**
     * Assigned by addCountDownView and rewritten on every tick by countDownView. Headers for
     * statuses 2 and 3 never assign them.
     */
    private TextView hourView, minuteView, secondView;

    /**
     * Spec chosen in the last confirmed joinAssemble dialog. It is passed back to the dialog as
     * the preselection the next time the dialog opens.
     */
    private ProductSizeItem confirmItem; //缓存列表选择item
    /**
     * Group price label on the product card, which updateInfo rewrites when a spec is confirmed.
     * Headers that skip addProductView leave it null, and updateInfo checks for that.
     */
    private TextView tvPrice;

    //动画效果
    private boolean isAnim;

    @Override
    public int bindLayout() {
        return R.layout.activity_mine_assemble;
    }

    @Override
    public void doBusiness(Context mContext) {
        Topbar topbar = findViewById(R.id.mine_assemble_bar);
        topbar.setTitle(getResources().getString(R.string.assemble_title));
        // The right button does nothing. The left button goes through backAction so the "open"
        // marker is written before the screen finishes.
        topbar.setOnTopbarClick(new Topbar.topbarClickListener() {
            @Override
            public void rightClick() {

            }

            @Override
            public void leftClick() {
                backAction();
            }
        });

        Intent intent = getIntent();
        if (intent.hasExtra("id")){
            orderId = intent.getStringExtra("id");
        }

        if (intent.hasExtra("assemble")){
            assembleId = intent.getStringExtra("assemble");
        }

        // getStringExtra returns null when the extra is missing, and the empty check below turns
        // that into "".
        jumpType = intent.getStringExtra("type");
        if (TextUtils.isEmpty(jumpType)){
            jumpType = "";
        }

        listView = findViewById(R.id.mine_assemble_list_view);

        //加载页面
        fetchAssembleDetail();
    }

    //其他 动画效果
    @Override
    protected void onResume() {
        // The first resume only sets the flag, so the slide-back transition applies only when the
        // screen returns from another activity.
        if (!isAnim){
            isAnim = true;
        } else {
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        }

        super.onResume();

        // A wx code of "1" is the marker backAction stores when an "open" instance is left. A
        // resumed instance clears it and finishes, so the marker causes one close rather than
        // repeated ones.
        String wxCode = UserInfo.instance().getWxCode();
        if (wxCode != null && wxCode.equals("1")){
            UserInfo.instance().setWxCode("");
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer here stops onTick from writing to the views of a destroyed screen.
        countDownEnd();
        super.onDestroy();
    }

    private void backAction() {
        // The marker is stored before finishing, so the next instance of this screen to resume
        // also closes (see onResume).
        if (!TextUtils.isEmpty(jumpType) && jumpType.equals("open")){
            UserInfo.instance().setWxCode("1");
        }

        finish();
    }

    //查找拼团详情
    private void fetchAssembleDetail(){
        // The dialog stays up until detailResponse cancels it. For "open" screens it stays up
        // until parseResponse receives a reply that ends polling.
        LoadingDialog.make(this).show();
        try {
            JSONObject params = new JSONObject();
            // USER_ID and ORDER_ID are sent together and only when an order id exists; an assemble
            // id adds ASSEMBLE_ACTIVITY_ID. Both can be present, and with neither the request body
            // is an empty object.
            if (!TextUtils.isEmpty(orderId)){
                params.put("USER_ID", UserInfo.instance().getUserId());
                params.put("ORDER_ID", orderId);
            }

            if (!TextUtils.isEmpty(assembleId)){
                params.put("ASSEMBLE_ACTIVITY_ID", assembleId);
            }

            // Success passes an empty error and failure passes an empty result, so detailResponse
            // tells the two apart by whether errorMsg is empty.
            HttpClient.getInstance(this).requestAsynPost("AssembleActivityFilter", params, new  HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    detailResponse(result, "");
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    detailResponse("", errorMsg);
                }
            });

        } catch (Exception e) {
            // JSONObject.put throws a checked JSONException. If it does, no request is sent and
            // the loading dialog stays up.
            e.printStackTrace();
        }
    }

    private void detailResponse(String result, String errorMsg){
        // For "open" screens the first reply goes to the polling handler, which keeps the dialog
        // up while DATA is empty.
        if (jumpType.equals("open")){
            parseResponse(result, errorMsg);
            return;
        }

        LoadingDialog.cancel();
        // A transport error is shown as a toast, and no header or list is built.
        if (!TextUtils.isEmpty(errorMsg)){
            Toast.makeText(MineAssembleActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            // If the result is not valid JSON, the exception is printed and the screen stays empty
            // with no message.
            JSONObject json = new JSONObject(result);
            int status = json.optInt("CODE", 0);
            if (status == ResponseCodeUtils.CODE_SUCCESS){
                JSONArray assembleArray = json.optJSONArray("DATA");
                // An empty or missing DATA array on a non-"open" screen cancels the dialog and
                // shows nothing: no header and no toast.
                if (assembleArray != null && assembleArray.length() > 0){
                    JSONObject assembleJson = assembleArray.optJSONObject(0);
                    assembleInfo = new MineAssembleInfo(assembleJson, true);
                    loadHeaderView();
                }
            }
            else {
                // Any CODE other than success shows the server's ERROR text, or the generic
                // network error string when ERROR is missing or empty.
                String msg = json.optString("ERROR");
                if (TextUtils.isEmpty(msg)){
                    msg = getResources().getString(R.string.net_error);
                }
                Toast.makeText(MineAssembleActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Used only for polling. Unlike fetchAssembleDetail it always sends the user id and order id
     * and never the activity id, and it opens no new loading dialog because the earlier one is
     * still showing.
     */
    private void fetchData() {
        try {
            JSONObject params = new JSONObject();
            params.put("USER_ID", UserInfo.instance().getUserId());
            params.put("ORDER_ID", orderId);

            // Both outcomes return to parseResponse, which decides whether to schedule the next
            // round.
            HttpClient.getInstance(this).requestAsynPost("AssembleActivityFilter", params, new  HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    parseResponse(result, "");
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    parseResponse("", errorMsg);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called on the result of every poll. A CODE 200 reply with an empty DATA array schedules
     * another fetchData 500 ms later and keeps the loading dialog up. Polling stops only when DATA
     * has an entry, a request fails, or CODE is not 200; each of those cancels the dialog. It also
     * stops once the screen is destroyed.
     */
    private void parseResponse(String result, String errorMsg) {
        if (!TextUtils.isEmpty(errorMsg)){
            LoadingDialog.cancel();
            Toast.makeText(MineAssembleActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            JSONObject json = new JSONObject(result);
            int status = json.optInt("CODE", 0);
            if (status == ResponseCodeUtils.CODE_SUCCESS){
                JSONArray assembleArray = json.optJSONArray("DATA");
                if (assembleArray != null && assembleArray.length() > 0){
                    LoadingDialog.cancel();
                    JSONObject assembleJson = assembleArray.optJSONObject(0);
                    assembleInfo = new MineAssembleInfo(assembleJson, true);
                    loadHeaderView();
                }
                else {
                    // new Handler() binds to the Looper of the thread running this callback. The
                    // delayed fetch therefore runs on that same thread.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // a reply that lands after the screen closed polls no more
                            if (!isDestroyed()) {
                                fetchData();
                            }
                        }
                    }, 500);
                }
            }
            else {
                // A non-success CODE ends polling. The message falls back to the generic network
                // error string when ERROR is empty.
                LoadingDialog.cancel();
                String msg = json.optString("ERROR");
                if (TextUtils.isEmpty(msg)){
                    msg = getResources().getString(R.string.net_error);
                }
                Toast.makeText(MineAssembleActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Picks one of four header layouts by status. Status 1 puts the countdown, action button and
     * steps under the product card. Statuses 2 and 3 put a fixed two-line message under the card,
     * then members, action and steps. Any other status, including 0, has no product card and
     * starts with a success title, countdown and action button.
     */
    private void loadHeaderView(){
        int assembleStatus = assembleInfo.getStatus();
        // Inflated with the list as parent but not attached, so the header gets ListView layout
        // params and is added later by addHeaderView.
        LinearLayout topView = (LinearLayout)LayoutInflater.from(MineAssembleActivity.this).inflate(R.layout.mine_assemble_header, listView, false);
        if (assembleStatus == 1){
            addProductView(topView, 1);

            LinearLayout layout = topView.findViewById(R.id.mine_assemble_header_bottom);
            addCountDownView(layout);
            addActionView(layout, assembleStatus);

            addStepView(layout, assembleStatus);
            LinearLayout userLayout = topView.findViewById(R.id.mine_assemble_header_user_wrap);
            addUserHeader(userLayout);

            // addCountDownView has already started a timer, and this call replaces it with one
            // computed from the same end time.
            countDownTimer();
        }
        else if (assembleStatus == 2){
            addProductView(topView, assembleStatus);

            LinearLayout layout = topView.findViewById(R.id.mine_assemble_header_top);
            // 10dp in pixels. It is used as vertical padding on the message block and halved to
            // 5dp for the gap between its two lines.
            int padding = MallUtil.dp2px(this, 10);
            LinearLayout msgView = new LinearLayout(this);
            msgView.setBackgroundColor(Color.WHITE);
            msgView.setOrientation(LinearLayout.VERTICAL);
            msgView.setPadding(0, padding, 0, padding);
            layout.addView(msgView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            TextView msgOne = new TextView(this);
            msgOne.setTextColor(getResources().getColor(R.color.textNormal));
            msgOne.setTextSize(15);
            msgOne.setGravity(Gravity.CENTER);
            msgOne.setText("拼团成功");
            msgView.addView(msgOne, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            TextView msgTwo = new TextView(this);
            msgTwo.setTextColor(getResources().getColor(R.color.colorLightGray));
            msgTwo.setTextSize(13);
            msgTwo.setGravity(Gravity.CENTER);
            msgTwo.setText("成团后，预计1-3个工作日发货");
            LinearLayout.LayoutParams msgParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            msgParams.setMargins(0, padding / 2, 0, 0);
            msgView.addView(msgTwo, msgParams);

            LinearLayout userLayout = topView.findViewById(R.id.mine_assemble_header_user_wrap);
            addUserHeader(userLayout);

            layout = topView.findViewById(R.id.mine_assemble_header_bottom);
            addActionView(layout, assembleStatus);
            addStepView(layout, assembleStatus);
        }
        else if (assembleStatus == 3){
            addProductView(topView, assembleStatus);

            LinearLayout layout = topView.findViewById(R.id.mine_assemble_header_top);
            int padding = MallUtil.dp2px(this, 10);
            LinearLayout msgView = new LinearLayout(this);
            msgView.setBackgroundColor(Color.WHITE);
            msgView.setOrientation(LinearLayout.VERTICAL);
            msgView.setPadding(0, padding, 0, padding);
            layout.addView(msgView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            //添加标题
            TextView msgOne = new TextView(this);
            msgOne.setTextColor(getResources().getColor(R.color.textNormal));
            msgOne.setTextSize(15);
            msgOne.setGravity(Gravity.CENTER);
            msgOne.setText("拼团失败，已成功退款");
            msgView.addView(msgOne, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            //添加详细说明
            TextView msgTwo = new TextView(this);
            msgTwo.setTextColor(getResources().getColor(R.color.colorLightGray));
            msgTwo.setTextSize(13);
            msgTwo.setGravity(Gravity.CENTER);
            msgTwo.setText("拼团时间已结束");
            LinearLayout.LayoutParams msgParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            msgParams.setMargins(0, padding / 2, 0, 0);
            msgView.addView(msgTwo, msgParams);

            LinearLayout userLayout = topView.findViewById(R.id.mine_assemble_header_user_wrap);
            addUserHeader(userLayout);

            layout = topView.findViewById(R.id.mine_assemble_header_bottom);
            addActionView(layout, assembleStatus);
            addStepView(layout, assembleStatus);
        }
        else {
            // Every status not matched above, including 0, takes this branch. addActionView and
            // assembleAction both map 0 to the invite action.
            LinearLayout layout = topView.findViewById(R.id.mine_assemble_header_top);

            TextView successView = new TextView(this);
            successView.setTextColor(getResources().getColor(R.color.assemble_success));
            successView.setTextSize(16);
            successView.setText(getResources().getString(R.string.assemble_success));
            successView.setGravity(Gravity.CENTER);
            // The success title gets a fixed 60dp height, centred.
            int heightTran = MallUtil.dp2px(this, 60);
            layout.addView(successView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightTran));

            addCountDownView(layout);
            addActionView(layout, assembleStatus);

            LinearLayout userLayout = topView.findViewById(R.id.mine_assemble_header_user_wrap);
            addUserHeader(userLayout);

            layout = topView.findViewById(R.id.mine_assemble_header_bottom);
            TextView msgView = new TextView(this);
            msgView.setTextColor(getResources().getColor(R.color.colorLightGray));
            msgView.setTextSize(13);
            msgView.setGravity(Gravity.CENTER);
            msgView.setText("成团后，预计1-3个工作日发货");
            layout.addView(msgView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            addStepView(layout, assembleStatus);
        }
        // The header is added before setAdapter on the first call, which ListView on older Android
        // versions requires.
        listView.addHeaderView(topView);

        if (adapter == null){
            adapter = new MineAssembleAdapter(this);
            listView.setAdapter(adapter);
        }
        else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Inflates the product card into the header's top area and fills in the cover, the name, the
     * member count, the group price and the struck-through original price.
     */
    private void addProductView(LinearLayout topView, int status){
        LinearLayout layout = topView.findViewById(R.id.mine_assemble_header_top);
        FrameLayout pdtView = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.mine_assemble_header_product, topView, false);
        layout.addView(pdtView);

        ImageView pdtImage = pdtView.findViewById(R.id.mine_assemble_header_image);
        String imageUrl = MallUtil.qnUrl(assembleInfo.getProductInfo().getCover(), 300, 300);
        GlideApp.with(this).load(imageUrl).placeholder(getResources().getDrawable(R.drawable.placehold_main)).into(pdtImage);

        TextView pdtName = pdtView.findViewById(R.id.mine_assemble_header_name);
        pdtName.setText(assembleInfo.getProductInfo().getName());

        TextView pdtCountView = pdtView.findViewById(R.id.mine_assemble_header_count);
        // With an assemble number of 3 this builds "3" followed by the fixed suffix.
        String numStr = String.valueOf(assembleInfo.getAssembleNum()) + "人团";
        pdtCountView.setText(numStr);

        String priceStr = "¥" + MallUtil.doubleToString(assembleInfo.getAssemblePrice());
        tvPrice = pdtView.findViewById(R.id.mine_assemble_header_price);
        tvPrice.setText(priceStr);

        // The struck-through price comes from the product's own price when product info exists,
        // otherwise from the record's sale price.
        if (assembleInfo.getProductInfo() != null){
            priceStr = "¥" + MallUtil.doubleToString(assembleInfo.getProductInfo().getPrice());
        }
        else {
            priceStr = "¥" + MallUtil.doubleToString(assembleInfo.getSalePrice());
        }

        TextView originalPriceView = pdtView.findViewById(R.id.mine_assemble_header_origin);
        originalPriceView.setText(priceStr);
        // The strike-through bit is ORed into the existing paint flags, so other flags such as
        // anti-aliasing are kept.
        originalPriceView.getPaint().setFlags(originalPriceView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        // Finished groups get an 80dp white badge pinned to the end of the card. Status 2 loads
        // the success image and status 3 the failure image.
        if (status > 1){
            ImageView statusView = new ImageView(this);
            statusView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            statusView.setBackgroundColor(Color.WHITE);
            int widthTran = MallUtil.dp2px(this, 80);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(widthTran, widthTran);
            layoutParams.gravity = Gravity.END;
            pdtView.addView(statusView, layoutParams);

            if (status == 2){
                GlideApp.with(this).load(getResources().getDrawable(R.drawable.assemble_success)).into(statusView);
            }
            else if (status == 3){
                GlideApp.with(this).load(getResources().getDrawable(R.drawable.assemble_failed)).into(statusView);
            }
        }
    }

    /**
     * Adds the "places left" line and the hour/minute/second boxes to the given container, records
     * those boxes for countDownView and starts the timer.
     */
    private void addCountDownView(LinearLayout topView){
        LinearLayout timeView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.mine_assemble_header_time, topView, false);
        topView.addView(timeView);

        // Places left is the required member count minus the joined members. For example, 5
        // required and 2 joined gives "3".
        String numStr = String.valueOf(assembleInfo.getAssembleNum() - assembleInfo.getAssembleArr().size());
        String msgStr = "仅剩" + numStr + "个名额  剩余";
        SpannableString msgSpan = new SpannableString(msgStr);
        ForegroundColorSpan redSpan = new ForegroundColorSpan(getResources().getColor(R.color.banner_red));
        // The number starts after a two-character prefix, so the span covers indexes 2 to 2 +
        // length. For "3" that is [2, 3), which colours only the digits.
        msgSpan.setSpan(redSpan, 2, numStr.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView msgView = timeView.findViewById(R.id.mine_assemble_header_describe);
        msgView.setText(msgSpan);

        hourView = timeView.findViewById(R.id.mine_assemble_header_hour);
        minuteView = timeView.findViewById(R.id.mine_assemble_header_minus);
        secondView = timeView.findViewById(R.id.mine_assemble_header_second);

        countDownTimer();
    }

    /**
     * Highlights one of three step labels in red: the second for status 2, the third for status 3
     * and the first for any other status.
     */
    private void addStepView(LinearLayout topView, int status){
        LinearLayout stepView = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.mine_assemble_header_step, topView, false);
        topView.addView(stepView);

        if (status == 2){
            TextView successView = stepView.findViewById(R.id.mine_assemble_header_step_two);
            successView.setTextColor(getResources().getColor(R.color.banner_red));
        }
        else if (status == 3){
            TextView failedView = stepView.findViewById(R.id.mine_assemble_header_step_three);
            failedView.setTextColor(getResources().getColor(R.color.banner_red));
        }
        else {
            TextView payView = stepView.findViewById(R.id.mine_assemble_header_step_one);
            payView.setTextColor(getResources().getColor(R.color.banner_red));
        }
    }

    /**
     * Adds one 50dp square per required member, spaced by 10dp (a fifth of the width). Joined
     * members get a round-cropped portrait, and the remaining slots get a placeholder image.
     */
    private void addUserHeader(LinearLayout topView){
        int itemWidth = MallUtil.dp2px(this, 50);
        for (int i = 0; i < assembleInfo.getAssembleNum(); i++){
            FrameLayout userWrap = new FrameLayout(this);
            userWrap.setBackgroundColor(Color.WHITE);
            LinearLayout.LayoutParams wrapParams = new LinearLayout.LayoutParams(itemWidth, itemWidth);
            wrapParams.setMarginEnd(itemWidth / 5);
            topView.addView(userWrap, wrapParams);

            ImageView userImage = new ImageView(this);
            userImage.setBackgroundColor(Color.WHITE);
            userImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            userWrap.addView(userImage, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // Members fill the slots in list order. A record with more members than required shows
            // only the first assembleNum of them.
            if (assembleInfo.getAssembleArr().size() > i){
                UserAssemble assemble = assembleInfo.getAssembleArr().get(i);
                String headerStr = MallUtil.qnUrl(assemble.getUserPortrait(), itemWidth, itemWidth);
                GlideApp.with(this).load(headerStr).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(userImage);

                // The first member gets the owner label. Later members get the "self" label when
                // their user id matches the logged-in user, so an owner viewing their own group
                // sees only the owner tag.
                if (i == 0){
                    //拼团发起者标签
                    TextView label = new TextView(this);
                    label.setBackgroundColor(getResources().getColor(R.color.banner_red));
                    label.setTextSize(12);
                    label.setTextColor(Color.WHITE);
                    label.setGravity(Gravity.CENTER);
                    label.setText(getResources().getString(R.string.assemble_owner));
                    // Horizontal padding is a tenth of the slot, 5dp on each side.
                    int padding = itemWidth / 10;
                    label.setPadding(padding, 0, padding, 0);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                    userWrap.addView(label, params);
                }
                else {
                    if (assemble.getUserId().equals(UserInfo.instance().getUserId())){
                        TextView label = new TextView(this);
                        label.setBackgroundColor(getResources().getColor(R.color.banner_red));
                        label.setTextSize(12);
                        label.setTextColor(Color.WHITE);
                        label.setGravity(Gravity.CENTER);
                        label.setText(getResources().getString(R.string.assemble_self));
                        int padding = itemWidth / 10;
                        label.setPadding(padding, 0, padding, 0);
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                        userWrap.addView(label, params);
                    }
                }
            }
            else {
                GlideApp.with(this).load(getResources().getDrawable(R.drawable.assemble_header_hold)).into(userImage);
            }
        }
    }

    /**
     * Adds a full-width 40dp red button with 10dp side margins. Its label follows the same status
     * and membership rules that assembleAction uses, so the text matches what a tap does.
     */
    private void addActionView(LinearLayout topView, int status){
        TextView actionView = new TextView(this);
        actionView.setTextColor(Color.WHITE);
        actionView.setTextSize(16);
        actionView.setGravity(Gravity.CENTER);
        actionView.setBackground(getResources().getDrawable(R.drawable.corner_red_bg));
        int heightTran = MallUtil.dp2px(this, 40);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightTran);
        int margin = heightTran / 4;
        layoutParams.setMarginStart(margin);
        layoutParams.setMarginEnd(margin);
        topView.addView(actionView, layoutParams);

        if (status == 0){
            actionView.setText(getResources().getString(R.string.invite_assemble_friend));
        }
        else if (status == 1){
            // Scans the joined members for the logged-in user's id. A member sees the invite label
            // and anyone else sees the apply label.
            boolean exist = false;
            if (assembleInfo.getAssembleArr().size() > 0){
                for (int i = 0; i < assembleInfo.getAssembleArr().size(); i++){
                    UserAssemble assemble = assembleInfo.getAssembleArr().get(i);
                    if (assemble.getUserId().equals(UserInfo.instance().getUserId())){
                        exist = true;
                        break;
                    }
                }
            }

            if (exist){
                actionView.setText(getResources().getString(R.string.invite_assemble_friend));
            }
            else {
                actionView.setText(getResources().getString(R.string.apply_assemble));
            }

        }
        else {
            // Statuses 2, 3 and any others show the label that leads to the group-buy list.
            actionView.setText(getResources().getString(R.string.more_assemble));
        }

        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                assembleAction();
            }
        });
    }

    private void countDownTimer(){
        // an open group's header starts the countdown twice; the earlier timer is stopped first
        countDownEnd();
        // A non-positive interval (the end time already past) creates no timer, and the digit
        // boxes keep their layout defaults.
        long millis = MallUtil.intervalBeginNow(assembleInfo.getEndTime());
        if (millis > 0){
            // Ticks every 1000 ms. Each tick passes the remaining milliseconds to countDownView.
            downTimer = new CountDownTimer(millis, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    countDownView(millisUntilFinished);
                }

                @Override
                public void onFinish() {
                    // Finishing only drops the timer reference, so the boxes keep the last values
                    // shown.
                    countDownEnd();
                }
            };
            downTimer.start();
        }
    }

    /**
     * Splits the remaining milliseconds into hours, minutes and seconds, each zero-padded to two
     * digits. For example, 3,725,400 ms gives hour 1, minutes (3,725,400 − 3,600,000) / 60,000 =
     * 2, and seconds 5,400 / 1000 = 5, shown as 01 02 05. Hours of 100 or more print all their
     * digits.
     */
    private void countDownView(long millis){
        long hour = millis / (1000 * 60 * 60);
        long minus = (millis - hour * 60 * 60 * 1000) / (1000 * 60);
        // The division is on longs, so seconds are truncated before Math.round sees them.
        long second = Math.round((millis % (1000 * 60)) / 1000);

        if (hour >= 10){
            hourView.setText(hour + "");
        }
        else {
            hourView.setText("0" + hour);
        }

        if (minus >= 10){
            minuteView.setText(minus + "");
        }
        else {
            minuteView.setText("0" + minus);
        }

        if (second >= 10){
            secondView.setText(second + "");
        }
        else {
            secondView.setText("0" + second);
        }
    }

    /**
     * Safe to call repeatedly: onDestroy, onFinish and every restart of the timer call it, and the
     * null check turns the later calls into no-ops.
     */
    private void countDownEnd(){
        if (downTimer != null){
            downTimer.cancel();
            downTimer = null;
        }
    }

    private void assembleAction(){
        // Routes a button tap: status 0 shares, status 1 shares for a member and opens the spec
        // picker otherwise, and any other status opens the group-buy list.
        int status = assembleInfo.getStatus();
        if (status == 0){
            inviteJoinAssemble();
        }
        else if (status == 1){
            boolean exist = false;
            if (assembleInfo.getAssembleArr().size() > 0){
                for (int i = 0; i < assembleInfo.getAssembleArr().size(); i++){
                    UserAssemble assemble = assembleInfo.getAssembleArr().get(i);
                    if (assemble.getUserId().equals(UserInfo.instance().getUserId())){
                        exist = true;
                        break;
                    }
                }
            }

            if (exist){
                inviteJoinAssemble();
            }
            else {
                joinAssemble();
            }
        }
        else {
            startActivity(new Intent(this, GroupBuyActivity.class));
        }
    }

    /**
     * Opens the share dialog with the product name, class id, a 300×300 cover URL and the group
     * price. The record's id is set as the share id.
     */
    private void inviteJoinAssemble(){
        ShareDialog dialog = new ShareDialog(MineAssembleActivity.this);
        String shareImage = MallUtil.qnUrl(assembleInfo.getProductInfo().getCover(), 300, 300);
        dialog.setShareId(assembleInfo.getId());
        dialog.showShare(assembleInfo.getProductInfo().getName(), String.valueOf(assembleInfo.getClsId()), 7, shareImage, assembleInfo.getAssemblePrice(), true);
    }

    //申请加入拼团
    private void joinAssemble(){
        // The dialog is built from the product's colours, sizes and event type and preselects the
        // last confirmed spec.
        final ProductItemDialog dialog = new ProductItemDialog(MineAssembleActivity.this);
        dialog.itemShow(this, assembleInfo.getProductInfo().getColorArr(), assembleInfo.getProductInfo().getSizeArr(), assembleInfo.getProductInfo().getEVENT_TYPE(), confirmItem);
        dialog.setOnProductItemDialogListener(new ProductItemDialog.OnProductItemDialogListener() {
            @Override
            public void addProductItem(ProductSizeItem item) {

            }

            // The chosen spec is submitted first and then cached. If submitProduct sends the user
            // to login, the choice and the displayed price are still updated.
            @Override
            public void comfirmProductItem(ProductSizeItem size) {
                // 提交参团数据
                submitProduct(size);
                //修改缓存数据
                updateInfo(size);
            }
        });
    }

    private void updateInfo(ProductSizeItem item) {
        // Cached so the next joinAssemble dialog opens on the same spec.
        confirmItem = item;
        if (tvPrice != null){
            String priceStr = "";
            // An event type of 1 shows the spec's sale price, and any other type shows its event
            // price.
            if (assembleInfo.getProductInfo().getEVENT_TYPE() == 1){
                priceStr = "¥" + MallUtil.doubleToString(item.getSalePrice());
            }
            else {
                priceStr = "¥" + MallUtil.doubleToString(item.getEventPrice());
            }

            tvPrice.setText(priceStr);
        }
    }

    //保存店铺信息
    private HashMap saveShopTotalInfo(int storeId, ArrayList arrayList){
        // The loop skips non-ProductInfo entries and overwrites count and total with each
        // ProductInfo it meets, so the result reflects the last one. For example, a quantity of 2
        // at an assemble price of 39.5 gives count 2 and a total of 79.0 before formatting.
        HashMap shopMap = new HashMap();
        int orderNum = 0;
        double orderPrice = 0;
        for (int i = 0; i < arrayList.size(); i++){
            Object object = arrayList.get(i);
            if (object instanceof ProductInfo){
                ProductInfo productInfo = (ProductInfo)object;
                orderNum = productInfo.getQTY();
                orderPrice = productInfo.getAssemblePrice() * productInfo.getQTY();
            }
        }

        shopMap.put("id", storeId);
        shopMap.put("count", orderNum);
        shopMap.put("price", MallUtil.doubleToString(orderPrice));
        return shopMap;
    }

    //提交拼团接口
    private void submitProduct(ProductSizeItem item) {
        // A logged-out user is sent to the login screen, and nothing is built or submitted.
        if (!UserInfo.instance().isLogin()){
            startActivity(new Intent(MineAssembleActivity.this, TFLoginActivity.class));
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            return;
        }

        // The settle list is built in a fixed order: the shop entry, then the product line, then
        // the shop totals map computed from the first two.
        ArrayList<Object> arrayList = new ArrayList<Object>();
        //每个店铺的商品信息
        final TFProductInfo productInfo = assembleInfo.getProductInfo();

        // Missing product info stops the submission with a toast, and no order screen opens.
        if (productInfo == null){
            Toast.makeText(MineAssembleActivity.this, "数据错误", Toast.LENGTH_SHORT).show();
            return;
        }

        // The store id is parsed as an int. A non-numeric value throws NumberFormatException,
        // which nothing here catches.
        int storeId = Integer.parseInt(productInfo.getStoreInfo().getStoreId());
        ShopInfo shopInfo = new ShopInfo(productInfo.getStoreInfo().getStoreName(), productInfo.getStoreInfo().getCover(), storeId);
        shopInfo.setDeliveryId(productInfo.getDeliveryId());
        arrayList.add(shopInfo);

        ProductInfo settleProduct = new ProductInfo();
        settleProduct.setID(item.getId());
        settleProduct.setCODE(productInfo.getCode());
        settleProduct.setDeliveryId(productInfo.getDeliveryId());
        settleProduct.setWeight(item.getWeight());
        settleProduct.setNumber(item.getNumber());
        settleProduct.setLM_PROD_CLS_ID(productInfo.getId());
        settleProduct.setNAME(productInfo.getName());
        settleProduct.setCOLOR_ID(item.getColorId());
        settleProduct.setCOLOR_NAME(item.getColorName());
        settleProduct.setSPEC_ID(item.getSpecId());
        settleProduct.setSPEC_NAME(item.getSpecName());

        // The flash-sale detail id and price are set only when the product carries a positive id.
        // The price is chosen by event type, in the same way as updateInfo.
        if (productInfo.getMiaoshaId() > 0){
            settleProduct.setMIAOSHA_DETAIL_ID(productInfo.getMiaoshaId());
            if (productInfo.getEVENT_TYPE() == 1){
                settleProduct.setMIAOSHA_PRICE(item.getSalePrice());
            }
            else {
                settleProduct.setMIAOSHA_PRICE(item.getEventPrice());
            }
        }

        // PRICE carries the record's group price, while the assemble price set below comes from
        // the chosen spec's event price. saveShopTotalInfo multiplies that spec price by the
        // quantity.
        settleProduct.setPRICE(String.valueOf(assembleInfo.getAssemblePrice()));

        int qty = item.getCount();
        // A spec count of 0 is sent as a quantity of 1.
        if (qty == 0){
            qty = 1;
        }

        settleProduct.setQTY(qty);

        String cover = item.getCover();
        if (TextUtils.isEmpty(cover)){
            // When the spec has no cover, the first slide image is used. An empty slide list makes
            // get(0) throw.
            cover = productInfo.getSlideArr().get(0);
        }
        settleProduct.setCOVER(cover);
        settleProduct.setAssmebleActivityId(assembleInfo.getId()); //添加拼团id
        settleProduct.setAssembleId(assembleInfo.getAssembleId());
        settleProduct.setAssemblePrice(item.getEventPrice());
        arrayList.add(settleProduct);

        arrayList.add(saveShopTotalInfo(storeId, arrayList));

        Intent intent = new Intent(MineAssembleActivity.this, OrderConfirmActivity.class);
        // The mixed list goes through a raw ArrayList cast so it can be passed under the "settle"
        // key.
        intent.putParcelableArrayListExtra("settle", (ArrayList)arrayList);
        // The "assemble" extra marks the order as a group-buy order.
        intent.putExtra("assemble", "assemble");
        startActivity(intent);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    /**
     * Runs on the main thread for every MessageEvent posted on the bus. Only the "closeAss"
     * message finishes this screen.
     */
    @Subscriber(mode = ThreadMode.MAIN)
    public void Event(MessageEvent messageEvent) {
        Log.e("eventbus==closeAss", "2");

        if (messageEvent.getMessage().equals("closeAss")) {
            Log.e("eventbus==closeAss", "3");
            this.finish();
        }
    }

    /**
     * Lists the product's detail images under the header. Its counts read assembleInfo, so it is
     * created only after a record has been parsed.
     */
    class MineAssembleAdapter extends BaseAdapter {
        private int screenWidth;
        private Context context;

        public MineAssembleAdapter(Context context) {
            this.context = context;
            // The screen width is read once and used to scale each image's height to full width.
            screenWidth = MallUtil.screenWidth(this.context);
        }

        @Override
        public int getCount() {
            // The count excludes the header; ListView adds the header row itself.
            return assembleInfo.getProductInfo().getDetailArr().size();
        }

        @Override
        public Object getItem(int i) {
            return assembleInfo.getProductInfo().getDetailArr().get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Reuses rows through a holder. Rows whose image height is already known set that height
         * and load directly. Other rows first load the image to measure it, cache the scaled
         * height on the item and apply it only if the row still shows that item.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            MineAssembleHolder viewHolder;
            if (view == null) {
                view = View.inflate(context, R.layout.product_image_list_item, null);
                ImageView imageView = view.findViewById(R.id.product_detail_item_image);
                viewHolder = new MineAssembleHolder();
                viewHolder.imageView = imageView;
                view.setTag(viewHolder);
            } else {
                viewHolder = (MineAssembleHolder) view.getTag();
            }

            final MineAssembleHolder holder = viewHolder;

            final ProductArticleItem item = assembleInfo.getProductInfo().getDetailArr().get(i);
            // Recording the bound item lets an image that finishes loading late detect that its
            // row was recycled for a different item.
            holder.item = item;

            if (item.getHeight() > 0){
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.imageView.getLayoutParams();
                layoutParams.height = item.getHeight();
                holder.imageView.setLayoutParams(layoutParams);

                GlideApp.with(context).load(item.getCover()).into(holder.imageView);

            } else {
                //设置详情图片
                GlideApp.with(context).load(item.getCover()).into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        int height = resource.getIntrinsicHeight();
                        int width = resource.getIntrinsicWidth();
                        // The height is scaled so the image fills the screen width. For example, a
                        // 750×1500 image on a 1080-pixel-wide screen gives 1080 / 750 × 1500 =
                        // 2160.
                        int imageHeight = (int)(screenWidth * 1.0/(width * 1.0) * height);
                        // The height is cached before the recycle check, so even a discarded load
                        // spares the next bind of this item a measuring pass.
                        item.setHeight(imageHeight);
                        // The row now shows another item, so this drawable is not applied to it.
                        if (holder.item != item) {
                            return;
                        }

                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.imageView.getLayoutParams();
                        layoutParams.height = imageHeight;
                        layoutParams.weight = screenWidth;
                        holder.imageView.setLayoutParams(layoutParams);

                        holder.imageView.setImageDrawable(resource);
                    }
                });
            }

            return view;
        }

        /**
         * Holds the row's image view and the item it currently shows. getView and its async
         * callbacks use the pair to match loads to rows.
         */
        class MineAssembleHolder {
            private ImageView imageView;
            private ProductArticleItem item;
        }
    }

}
