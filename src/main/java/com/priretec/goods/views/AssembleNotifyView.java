/*
 * Polls a paged request for the newest AssembleActivityNews item and briefly shows it as a banner
 * with a round image and a nickname line. beginFetchData starts the chain: task posts a message to
 * handler, handler calls fetchData, and the request callbacks call scheduleNext so the next poll
 * follows ten seconds later. isFetch, window attachment and the single pending task together
 * decide whether polling continues. A newly seen ID adds a banner that slides up after two seconds
 * and is then removed, and a tap on it reports that ID to the listener. stopNotify ends polling
 * and drops any banner.
 */
package com.priretec.goods.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.priretec.goods.R;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.Utils.UserInfo;

import org.json.JSONArray;
import org.json.JSONObject;

public class AssembleNotifyView extends LinearLayout {
    /**
     * Delay in milliseconds between a response and the next request: 10 * 1000 = 10000 ms.
     */
    private static final int FetchNotifyInterval = 10 * 1000;
    /**
     * True between beginFetchData and stopNotify. dataResponse and scheduleNext check it, so no
     * poll is scheduled once it is false.
     */
    private boolean isFetch;
    private String clsId;

    private LinearLayout assembleView;
    private OnAssembleNotifyViewListener listener;

    /**
     * ID of the last item shown. It starts at 0, so a response whose ID is missing or 0 matches it
     * and shows no banner.
     */
    private int assembleId;
    
    public interface OnAssembleNotifyViewListener {
        void tapAssembleNotity(int assembleId);
    }

    public AssembleNotifyView(Context context) {
        super(context);
        initView();
    }

    public AssembleNotifyView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView () {
        setOrientation(LinearLayout.VERTICAL);

        int padding = MallUtil.dp2px(getContext(), 10f);
        setPadding(padding, 0, padding, 0);
    }

    /**
     * Runs on the thread that built the view. Each message, whatever its what value, runs one
     * fetchData.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            fetchData();
        }
    };

    /**
     * Posted and removed by reference, so removeCallbacks(task) cancels exactly the pending poll.
     */
    private Runnable task = new Runnable() {
        public void run() {
            handler.sendEmptyMessage(1);
        }
    };

    private void fetchData () {
        try {
            JSONObject param = new JSONObject();
            if (!TextUtils.isEmpty(clsId)) {
                param.put("PROD_CLS_ID", clsId);
            }

            // Page index 0 with page size 1 asks for only the newest entry. The category filter is
            // sent only when clsId is non-empty.
            HttpClient.getInstance(getContext()).requestAsynWithPageIndex("AssembleActivityNews",
                    0, 1, param,new HttpClient.ReqCallBack() {

                        @Override
                        public void onReqSuccess(String result) {
                            dataResponse(result, "");
                        }

                        @Override
                        public void onReqFailed(String errorMsg) {
                            scheduleNext();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dataResponse (String result, String errorMsg) {
        // After stopNotify, a late response is dropped and does not restart polling.
        if (!isFetch) return;

        // Scheduled before parsing, so a malformed body that throws below still keeps the polling
        // going.
        scheduleNext();

        try {
            JSONObject object = new JSONObject(result);
            int code = object.optInt("CODE", 0);
            // Every response schedules the next poll while the view is attached. A non-200 code,
            // an empty DATA list or the same ID returns early without showing a banner. A failed
            // request schedules the next poll from onReqFailed.
            if (code != ResponseCodeUtils.CODE_SUCCESS) return;

            JSONArray datas = object.optJSONArray("DATA");
            if (datas == null || datas.length() == 0) return;

            JSONObject data = datas.optJSONObject(0);
            if (data == null) return;

            int assembleId = data.optInt("ID", 0);
            // Example: if the last banner came from ID 42 and the response again holds 42, nothing
            // is shown. A 43 updates assembleId and shows a banner.
            if (this.assembleId == assembleId) return;

            this.assembleId = assembleId;
            String imgUrl = data.optString("PRODUCT_COVER", "");
            String nickName = data.optString("START_USER_NICK_NAME", "");
            toastView(imgUrl, nickName);

            UserInfo.instance().getNewInterval();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the pending poll, so one chain runs, and polls on only while fetching and attached.
     */
    private void scheduleNext () {
        handler.removeCallbacks(task);
        if (isFetch && isAttachedToWindow()) handler.postDelayed(task, FetchNotifyInterval);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Polling that a detach ended starts again.
        if (isFetch) {
            handler.removeCallbacks(task);
            // Uses the same one-second first delay as beginFetchData.
            handler.postDelayed(task, 1000);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only the pending poll is cancelled. isFetch stays true, so onAttachedToWindow can resume
        // polling.
        handler.removeCallbacks(task);
    }

    private void toastView (String imgUrl, String nickName) {
        // The banner is 30 dp high. The image is a square of the same size, and the text padding
        // is a third of it.
        int height = MallUtil.dp2px(getContext(), 30f);

        assembleView = new LinearLayout(getContext());
        // Each new ID builds a fresh banner and appends it below any children already present.
        // assembleView then refers only to this newest banner.
        assembleView.setBackground(getResources().getDrawable(R.drawable.notify_view_bg));
        assembleView.setOrientation(LinearLayout.HORIZONTAL);
        assembleView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                assembleClick();
            }
        });

        LayoutParams bannerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
        addView(assembleView, bannerParams);

        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LayoutParams imageParams = new LayoutParams(height, height);
        assembleView.addView(imageView, imageParams);

        // Requests an image sized to the banner height in both dimensions, which Glide then crops
        // to a circle.
        String url = MallUtil.qnUrl(imgUrl, height, height);
        GlideApp.with(getContext()).load(url).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(imageView);

        TextView textView = new TextView(getContext());
        textView.setTextSize(12f);
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        int padding = height / 3;
        textView.setPadding(padding, 0, padding, 0);

        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        assembleView.addView(textView, textParams);

        textView.setText(nickName + getResources().getString(R.string.user_start_assemble));

        Handler mHandler = new Handler();
        // The banner stays still for 2000 ms and then slides away.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadAnimation();
            }
        }, 2000);
    }

    private void loadAnimation () {
        if (assembleView == null) return;

        // Moves the banner 100 px up from its own position over 500 ms. The end state is not kept,
        // so the view is removed when the animation ends.
        Animation translateAnimation = new TranslateAnimation(0, 0, 0, -100);
        translateAnimation.setDuration(500);
        assembleView.startAnimation(translateAnimation);

        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // stopNotify may already have removed the banner and cleared the field.
                if (assembleView == null) return;

                assembleView.clearAnimation();
                removeView(assembleView);
                assembleView = null;
            }

            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
    }

    private void assembleClick () {
        // Taps count only while a banner is showing, and the ID reported is the latest one
        // received.
        if (assembleView == null) return;

        if (listener != null) {
            listener.tapAssembleNotity(assembleId);
        }
    }

    public void beginFetchData (String clsId) {
        // A second call while polling is ignored, so clsId cannot change until stopNotify is
        // called first.
        if (isFetch) return;

        this.clsId = clsId;
        handler.postDelayed(task, 1000);
        isFetch = true;
    }

    public void stopNotify () {
        handler.removeCallbacks(task);
        // assembleId is kept, so after a restart the same latest item is not shown again.
        isFetch = false;

        if (assembleView != null) {
            assembleView.clearAnimation();
            removeView(assembleView);
            assembleView = null;
        }
    }

    public void setOnAssembleNotifyViewListener (OnAssembleNotifyViewListener listener) {
        this.listener = listener;
    }

}
