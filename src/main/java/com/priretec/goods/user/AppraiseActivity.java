/*
 * Shows one review card per item of an order passed in the intent, lets the user rate and comment
 * on items not yet reviewed, and posts each review separately. onCreate builds the cards from the
 * order's detail list and locks those whose item already has a star rating. A card's submit button
 * checks the text and calls the activity's submitApprise with the card's index. That index is kept
 * in currentView so the asynchronous reply can lock the same card on success. Layout sizes are
 * integer multiples of a density value computed once in onCreate and shared by every card.
 */
package com.priretec.goods.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priretec.goods.R;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.Utils.Topbar;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

public class AppraiseActivity extends AppCompatActivity {

    /**
     * Stays null when the intent has no "order" extra; onCreate then returns before building any
     * card, leaving arrayList null as well.
     */
    private OrderInfo orderInfo;
    private LinearLayout wrapView;
    /**
     * The cast truncates the value from MallUtil.screenDensity, so a density of 2.75 becomes 2 and
     * a 10 * density margin is 20 px.
     */
    private int density;
    /**
     * Cards are added in the same order as the order's detail list, so index i names the same item
     * in both; appraiseResponse and submitApprise rely on that.
     */
    private ArrayList<AppraiseView> arrayList;
    /**
     * Index of the card whose review is waiting for a reply, or -1 before the first submit. There
     * is only one slot, so a second submit before the first reply replaces it.
     */
    private int currentView = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appraise);

        Topbar topbar = (Topbar)findViewById(R.id.apprise_top_view);
        topbar.setTitle("评价");
        topbar.setOnTopbarClick(new Topbar.topbarClickListener() {
            @Override
            public void leftClick() {
                finish();
            }
            @Override
            public void rightClick() { }
        });

        Intent intent = getIntent();
        if(intent.hasExtra("order")) {
            orderInfo = (OrderInfo) intent.getParcelableExtra("order");
        }

        wrapView = (LinearLayout)findViewById(R.id.apprise_content_view);
        if(orderInfo == null) { return; }
        // Must be set before any AppraiseView is built, because the card's initView reads this
        // field for all its sizes.
        density = (int)MallUtil.screenDensity(this);

        arrayList = new ArrayList<>();
        for (int i = 0; i < orderInfo.getDetialList().size(); i++) {
            final OrderDetailInfo detailInfo = orderInfo.getDetialList().get(i);
            // A star count above zero marks an item as already reviewed, so its card is built with
            // the stored text and stars and then locked.
            if(detailInfo.getCommentStar() > 0) {
                loadProductView(detailInfo.getCover(), detailInfo.getCommentValue(), detailInfo.getCommentStar(), i);
            } else {
                loadProductView(detailInfo.getCover(), i);
            }
        }
    }

    private void loadProductView(String url, String appraise, int star, int index) {
        AppraiseView appraiseView = new AppraiseView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(10 * density, 10 * density, 10 * density, 0);
        wrapView.addView(appraiseView, params);
        appraiseView.setImageUrl(url, index);
        arrayList.add(appraiseView);
        // Runs after the card is added and set up, because locking removes the submit button from
        // the card's children.
        appraiseView.lockAppraiseStatus(appraise, star);
    }

    private void loadProductView(String url, int index) {
        AppraiseView appraiseView = new AppraiseView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(10 * density, 10 * density, 10 * density, 0);
        wrapView.addView(appraiseView, params);
        appraiseView.setImageUrl(url, index);
        appraiseView.setTag(index);
        arrayList.add(appraiseView);
    }

    /**
     * An inner class, so each card reads the activity's density and calls the activity's
     * submitApprise directly.
     */
    class AppraiseView extends LinearLayout {

        private ImageView imgView;
        private EditText editText;
        private TextView appraiseView;
        private TextView submitView;
        private AppraiseStarView starView;
        /**
         * Last star count picked on this card; it stays 0 until a star is tapped, so submitting
         * without tapping sends SATISFACTION_INDEX 0 although the label reads the top rating.
         */
        private int count;
        private int index;

        public AppraiseView(Context context) {
            super(context);
            initView(context);
        }

        public AppraiseView(Context context, @Nullable AttributeSet attrs) {
            super(context, attrs);
            initView(context);
        }

        /**
         * Besides loading the image, stores the card's position in the order's detail list for use
         * on submit. An empty url shows the placeholder directly; otherwise the url is resized to
         * 100 by 100 through MallUtil.qnUrl and loaded by Glide with the same placeholder.
         */
        public void setImageUrl(String url, int index) {
            if(TextUtils.isEmpty(url)) {
                imgView.setImageDrawable(getResources().getDrawable(R.drawable.placehold_main));
            } else {
                String showUrl = MallUtil.qnUrl(url, 100, 100);
                GlideApp.with(this).load(showUrl).placeholder(getResources().getDrawable(R.drawable.placehold_main)).into(imgView);
            }
            this.index = index;
        }

        /**
         * Makes the card read-only: removes the submit button and drops its reference, disables
         * and greys the text box, and disables the stars. Text replaces the box only when
         * non-empty, so a call with "" keeps what the user typed. A star count of 0 or below
         * leaves the star colours unchanged.
         */
        public void lockAppraiseStatus(String appraise, int star) {
            removeView(submitView);
            submitView = null;

            editText.setBackground(getResources().getDrawable(R.drawable.corner_gray_bg));
            editText.setEnabled(false);
            if(!TextUtils.isEmpty(appraise)) {
                editText.setText(appraise);
            }
            starView.setStarCount(star);
        }

        private void initView(Context context) {
            setBackgroundColor(Color.WHITE);
            setOrientation(LinearLayout.VERTICAL);

            LinearLayout wrapLayout = new LinearLayout(context);
            wrapLayout.setOrientation(LinearLayout.HORIZONTAL);
            wrapLayout.setBackgroundColor(Color.WHITE);
            // The top row is 40 * density high; with density 2 that is 80 px, the same size as the
            // square image.
            LayoutParams wrapParams = new LayoutParams(LayoutParams.MATCH_PARENT, 40 * density);
            addView(wrapLayout, wrapParams);

            imgView = new ImageView(context);
            imgView.setBackgroundColor(Color.WHITE);
            imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            LinearLayout.LayoutParams imgViewParams = new LayoutParams(40 * density, 40 * density);
            wrapLayout.addView(imgView, imgViewParams);

            TextView textView = new TextView(context);
            textView.setText("描述相符");
            textView.setTextSize(12);
            textView.setPadding(10 * density, 0, 5 * density, 0);
            textView.setTextColor(getResources().getColor(R.color.textNormal));
            textView.setGravity(Gravity.CENTER_VERTICAL);
            LayoutParams labelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            wrapLayout.addView(textView, labelParams);

            starView = new AppraiseStarView(context);
            starView.setOnStarViewListener(new AppraiseStarView.OnStarViewClickListener() {
                @Override
                public void showStarCount(int showCount) {
                    showAppraiseContent(showCount);
                }
            });
            // Width 0 with weight 1 gives the stars whatever width remains after the image, the
            // label and the 60 * density rating text.
            LayoutParams starParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
            starParams.weight = 1;
            wrapLayout.addView(starView, starParams);

            appraiseView = new TextView(context);
            appraiseView.setTextColor(getResources().getColor(R.color.textNormal));
            appraiseView.setTextSize(12);
            appraiseView.setGravity(Gravity.CENTER);
            appraiseView.setText("非常好");
            LayoutParams appraiseParams = new LayoutParams(60 * density, LayoutParams.MATCH_PARENT);
            wrapLayout.addView(appraiseView, appraiseParams);

            editText = new EditText(context);
            editText.setTextColor(getResources().getColor(R.color.textNormal));
            editText.setTextSize(12);
            editText.setMaxLines(4);
            editText.setGravity(Gravity.TOP);
            editText.setBackground(getResources().getDrawable(R.drawable.corner_gray));
            editText.setHint("宝贝符合你的期待吗？说说你的想法，分享给想买的他们吧");
            editText.setHintTextColor(getResources().getColor(R.color.colorLightGray));
            editText.setPadding(10 * density, 0, 10 * density, 0);
            LayoutParams inputParams = new LayoutParams(LayoutParams.MATCH_PARENT, 60 * density);
            inputParams.setMargins(5 * density, 10 * density, 5 * density, 10 * density);
            addView(editText, inputParams);

            submitView = new TextView(context);
            submitView.setTextColor(Color.WHITE);
            submitView.setTextSize(13);
            submitView.setGravity(Gravity.CENTER);
            submitView.setBackground(getResources().getDrawable(R.drawable.corner_red_bg));
            submitView.setText("提交");
            int width = MallUtil.screenWidth(context);
            LayoutParams submitParams = new LayoutParams(LayoutParams.MATCH_PARENT, 30 * density);
            // The margins are worked out from the full screen width, while the card itself is
            // narrowed by its own 10 * density side margins. With width 1080 and density 3, each
            // margin is 315 px, and the button gets 1020 - 630 = 390 px.
            submitParams.setMargins((width - 150 * density)/2, 10 * density, (width - 150 * density)/2, 10 * density);
            addView(submitView, submitParams);
            submitView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String content = editText.getText().toString();
                    // An empty text blocks submission with a toast; the star count is not checked.
                    if(TextUtils.isEmpty(content)) { Toast.makeText(context, "请输入评价内容", Toast.LENGTH_SHORT).show(); return; }
                    submitApprise(content, count, index);
                }
            });
        }

        /**
         * Maps 1 to 4 to the four lower labels, and any other value, including 5, to the top
         * label. It also stores the count that the submit button sends.
         */
        private void showAppraiseContent(int count) {
            String text = "非常好";
            switch (count) {
                case 1: text = "非常差"; break;
                case 2: text = "差"; break;
                case 3: text = "一般"; break;
                case 4: text = "好"; break;
                default: text = "非常好"; break;
            }
            this.count = count;
            appraiseView.setText(text);
        }
    }

    /**
     * Uses index both for currentView and to find the order detail id. The comment text is
     * URL-encoded as UTF-8 before being placed in the JSON, so the server receives percent-encoded
     * text with spaces as '+'.
     */
    protected void submitApprise(String content, int count, int index) {
        currentView = index;
        try {
            LoadingDialog.make(this).show();
            JSONObject json = new JSONObject();
            json.put("ORDER_ID", orderInfo.getId());
            json.put("SATISFACTION_INDEX", count);
            json.put("ORDER_DETAIL_ID", orderInfo.getDetialList().get(index).getId());
            json.put("CONTENT", URLEncoder.encode(content, "UTF-8"));

            final HttpClient httpClient = HttpClient.getInstance(this);
            httpClient.requestAsyn("ProductCommentAdd", HttpClient.TYPE_POST_JOSN, json, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) { appraiseResponse(result, ""); }
                @Override
                public void onReqFailed(String errorMsg) { appraiseResponse("", errorMsg); }
            });
        } catch (Exception e) {
            e.printStackTrace();
            LoadingDialog.cancel();
            Toast.makeText(AppraiseActivity.this, "评价失败", Toast.LENGTH_SHORT).show();
        }
    }

    private void appraiseResponse(String result, String errorMsg) {
        LoadingDialog.cancel();

        if(!TextUtils.isEmpty(errorMsg)) {
            Toast.makeText(AppraiseActivity.this, errorMsg ,Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(result);
            // optInt returns 0 when "CODE" is missing or not numeric, which is then compared with
            // CODE_SUCCESS like any returned code.
            int code = jsonObject.optInt("CODE");
            if(code != ResponseCodeUtils.CODE_SUCCESS) {
                Toast.makeText(AppraiseActivity.this, "评价上传失败", Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(AppraiseActivity.this, "评价成功", Toast.LENGTH_SHORT).show();

            // Locks the card that submitted. Passing "" keeps the typed text, and passing 0 keeps
            // the star colours the user chose, so the only changes are the removed button and the
            // disabled input.
            arrayList.get(currentView).lockAppraiseStatus("", 0);
        } catch (Exception e) { e.printStackTrace(); }
    }
}
