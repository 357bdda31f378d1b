/*
 * Shows a modal overlay listing open group-buy orders. Each row has the starter's avatar and name,
 * how many people are still missing, a live countdown to the end time and a join button.
 * loadUserlist builds one inner row per ProductAssembleUser and starts a single four-hour
 * CountDownTimer, whose one-second ticks drive every row's updateTime. Rows report back through
 * itemTimeOver, which prunes list, and through applyAssemble. The close icon and the join buttons
 * both stop the timer before calling OnAssembleListUserListener. The timer is also cancelled on
 * detach and restarted on reattach while list still has entries.
 */
package com.priretec.goods.product.tf;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.priretec.goods.R;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.MallUtil;

import java.util.ArrayList;

/**
 * 正在拼团的用户列表显示窗口，这是一个覆盖窗口
 */

public class ProductAssembelUserListView extends LinearLayout {
    /**
     * 拼团用户列表的回调接口，参数assembleId为null，表明是只关闭本窗口，不为NULL表明要启动指定ID进行拼团
     */
    public interface OnAssembleListUserListener {
        /**
         * The id arrives as the decimal string of ProductAssembleUser.getId().
         */
        void assembleUserAction(String assembleId);
    }

    /**
     * The caller's own ArrayList, stored by reference. itemTimeOver removes expired entries from
     * it, and an empty list stops the timer.
     */
    private ArrayList<ProductAssembleUser> list;
    /**
     * One row per loaded entry, in the same order. Rows are never removed from it, so expired rows
     * keep receiving ticks while the timer runs.
     */
    private ArrayList<ProductListViewItem> views;
    private LinearLayout viewWrap;
    /**
     * Null whenever no countdown runs. Every stop path cancels the timer and nulls it, so
     * onAttachedToWindow can tell whether to restart.
     */
    private CountDownTimer downTimer;

    /**
     * Set in initView and read by the inner rows for all their sizes, so rows must be built after
     * initView.
     */
    private int padding;
    private OnAssembleListUserListener listener;

    public ProductAssembelUserListView(Context context) {
        super(context);
        initView();
    }

    public ProductAssembelUserListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        setBackgroundColor(getResources().getColor(R.color.result_view));
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        // Being clickable makes the overlay consume taps that would otherwise reach the views
        // beneath it.
        setClickable(true);

        WindowManager wm = (WindowManager) (ProductAssembelUserListView.this.getContext().getSystemService(Context.WINDOW_SERVICE));
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        int height = outMetrics.heightPixels;

        padding = MallUtil.dp2px(getContext(), 10);

        FrameLayout layout = new FrameLayout(getContext());
        // The frame is half the screen height plus padding*2. The card's top margin takes that
        // extra padding*2, so the card itself is half the screen tall.
        addView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, height / 2 + padding * 2));

        LinearLayout contWrap = new LinearLayout(getContext());
        contWrap.setOrientation(LinearLayout.VERTICAL);
        contWrap.setBackground(getResources().getDrawable(R.drawable.corner_bg_white));
        FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        fp.setMargins(padding * 2, padding * 2, padding * 2, 0);
        layout.addView(contWrap, fp);

        TextView title = new TextView(getContext());
        title.setTextSize(15);
        title.setTextColor(getResources().getColor(R.color.textNormal));
        title.setGravity(Gravity.CENTER);
        title.setText("正在拼单");
        contWrap.addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, padding * 4));

        ScrollView scrollView = new ScrollView(getContext());
        scrollView.setBackground(getResources().getDrawable(R.drawable.view_top_line));
        // padding / 10 is integer division, so a padding of 30 px gives 3 px inside the top border
        // line.
        scrollView.setPadding(padding / 10, padding / 10, padding / 10, padding / 10);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.setMargins(padding, 0, padding, 0);
        contWrap.addView(scrollView, lp);

        viewWrap = new LinearLayout(getContext());
        viewWrap.setOrientation(LinearLayout.VERTICAL);
        viewWrap.setBackgroundColor(Color.WHITE);
        fp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        scrollView.addView(viewWrap, fp);

        ImageView cancel = new ImageView(getContext());
        cancel.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cancel.setPadding(padding / 2, padding / 2, padding / 2, padding / 2);
        cancel.setImageDrawable(getResources().getDrawable(R.drawable.icon_delete));
        fp = new FrameLayout.LayoutParams(padding * 4, padding * 4);
        // Added after contWrap, so the close icon draws over the card's top-right corner.
        fp.gravity = Gravity.END;
        layout.addView(cancel, fp);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeView();
            }
        });
    }

    /**
     * 加载拼单用户列表
     */
    public void loadUserlist(ArrayList<ProductAssembleUser> data) {
        this.list = data;
        views = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            ProductListViewItem item = new ProductListViewItem(getContext());
            item.setBackground(getResources().getDrawable(R.drawable.view_bottom_line));
            // Each row is padding*7 tall, and the ScrollView scrolls once the rows exceed the card
            // height.
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, padding * 7);
            viewWrap.addView(item, params);

            ProductAssembleUser user = data.get(i);
            // People still needed is assembleNum minus paticipantQty; for 5 and 3 the row shows
            // 还差2人.
            item.updateUserInfo(user.getStartUserPortrait(), user.getStartUserName(), user.getAssembleNum() - user.getPaticipantQty(), user.getEndTime());
            item.setAssembleId(user.getId());
            // This decrements interval once before any timer tick. An entry with exactly one
            // second left reaches 0 here and calls itemTimeOver at once.
            item.updateTime();
            // Renders the time text even for an entry already past its end, where updateTime
            // returned before drawing it.
            item.countDownView();
            views.add(item);
        }
        // 启动倒计时
        beginCountDown();
    }

    /** 启动总计时器，每秒触发一次 */
    private void beginCountDown() {
        // 14400000 ms is four hours, ticking each 1000 ms. After that the rows stop updating, and
        // onFinish only calls the empty countDownEnd.
        downTimer = new CountDownTimer(14400000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                countDownTick();
            }

            @Override
            public void onFinish() {
                countDownEnd();
            }
        };
        downTimer.start();
    }

    private void countDownEnd() {}

    /** 定时器触发事件 */
    private void countDownTick() {
        // list, not views, decides when to stop. Once every entry has expired, the timer is
        // cancelled and no row is updated again.
        if (list.size() == 0) {
            if (downTimer != null) {
                downTimer.cancel();
                downTimer = null;
            }
        } else {
            // Iterates views, which still holds expired rows, so those rows keep showing 已结束 while
            // other entries are counting.
            for (ProductListViewItem item : views) {
                item.updateTime();
            }
        }
    }

    /** 当项目的时间到了指定时间时调用此事件 */
    private void itemTimeOver(int assembleId) {
        // 移除列表的单项内容
        for (int i = 0; i < list.size(); i++) {
            // Matches on ProductAssembleUser.getId(), the same id each row stored through
            // setAssembleId. Only the first match is removed.
            if (list.get(i).getId() == assembleId) {
                list.remove(i);
                break;
            }
        }
        if (list.size() == 0) {
            if (downTimer != null) {
                downTimer.cancel();
                downTimer = null;
            }
        }
    }

    /** 开始拼团操作，参数为指定的拼团ID */
    private void applyAssemble(int assembleId) {
        // Stopped before the callback so no ticks run while the host handles the join.
        if (downTimer != null) {
            downTimer.cancel();
            downTimer = null;
        }
        if (listener != null) {
            // A non-null string means join this order; closeView sends null instead.
            listener.assembleUserAction(String.valueOf(assembleId));
        }
    }

    /** 关闭本拼单界面 */
    private void closeView() {
        if (downTimer != null) {
            downTimer.cancel();
            downTimer = null;
        }
        if (listener != null) {
            listener.assembleUserAction(null);
        }
    }

    /**
     * 侦听拼团用户列表窗口动作
     *
     * @param listener 接口函数
     */
    public void setOnAssembleUserListener(OnAssembleListUserListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts a fresh four-hour timer only when no timer is active and entries remain. Rows
        // keep the interval values they had before detach.
        if (downTimer == null && list != null && list.size() > 0) {
            beginCountDown();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling here stops the timer from ticking rows that are off screen.
        if (downTimer != null) {
            downTimer.cancel();
            downTimer = null;
        }
    }

    /** 项目显示布局LINEARLAYOUT，这里不需要实现onClick()，因为需要增加监听按钮内容 */
    class ProductListViewItem extends LinearLayout {
        private TextView countView;
        private ImageView headerView;
        private TextView nameView;
        private TextView timeView;
        private TextView btnView;
        /**
         * Seconds left until the entry's end time. updateTime decrements it once per call, and
         * countDownView reads it.
         */
        private long interval;
        /**
         * Id of the ProductAssembleUser behind this row, passed to itemTimeOver and applyAssemble.
         */
        private int assembleId;

        public ProductListViewItem(Context context) {
            super(context);
            initView();
        }

        public ProductListViewItem(Context context, @Nullable AttributeSet attrs) {
            super(context, attrs);
            initView();
        }

        private void initView() {
            setBackgroundColor(Color.WHITE);
            setOrientation(LinearLayout.HORIZONTAL);
            // padding is the enclosing view's field, read through the outer instance.
            setPadding(padding, padding, padding, padding);

            headerView = new ImageView(getContext());
            headerView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LayoutParams params = new LayoutParams(padding * 5, padding * 5);
            // The avatar is padding*5 square, the same size passed to qnUrl in updateUserInfo.
            addView(headerView, params);

            LinearLayout userWrap = new LinearLayout(getContext());
            userWrap.setBackgroundColor(Color.WHITE);
            userWrap.setOrientation(LinearLayout.VERTICAL);
            // The weighted middle column takes all the width left between the avatar and the
            // button.
            params = new LayoutParams(0, LayoutParams.MATCH_PARENT);
            params.weight = 1;
            params.setMargins(padding, 0, padding, 0);
            addView(userWrap, params);
            loadUserView(userWrap);

            btnView = new TextView(getContext());
            btnView.setBackground(getResources().getDrawable(R.drawable.corner_red_bg));
            btnView.setTextSize(13);
            btnView.setTextColor(Color.WHITE);
            btnView.setGravity(Gravity.CENTER);
            btnView.setPadding(padding, 0, padding, 0);
            btnView.setText("去拼单");
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, padding * 3);
            params.setMargins(0, padding, 0, 0);
            addView(btnView, params);
            // Only the button, not the whole row, starts a join.
            btnView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    assembleAction();
                }
            });
        }

        /** 加载用户显示内容窗口 */
        private void loadUserView(LinearLayout wrap) {
            RelativeLayout uWrap = new RelativeLayout(getContext());
            uWrap.setBackgroundColor(Color.WHITE);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
            params.weight = 1;
            wrap.addView(uWrap, params);

            countView = new TextView(getContext());
            countView.setTextColor(getResources().getColor(R.color.colorLightGray));
            countView.setTextSize(12);
            countView.setSingleLine(true);
            // A generated id is needed so nameView can be placed START_OF this view.
            countView.setId(View.generateViewId());
            RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            rp.addRule(RelativeLayout.ALIGN_PARENT_END);
            rp.setMarginStart(padding / 2);
            uWrap.addView(countView, rp);

            nameView = new TextView(getContext());
            nameView.setTextColor(getResources().getColor(R.color.textNormal));
            nameView.setTextSize(14);
            nameView.setSingleLine(true);
            // The name is cut with an ellipsis where it would run into the count text.
            nameView.setEllipsize(TextUtils.TruncateAt.END);
            rp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            rp.addRule(RelativeLayout.ALIGN_PARENT_START);
            rp.addRule(RelativeLayout.START_OF, countView.getId());
            uWrap.addView(nameView, rp);

            timeView = new TextView(getContext());
            timeView.setTextSize(12);
            timeView.setTextColor(getResources().getColor(R.color.colorLightGray));
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            wrap.addView(timeView, lp);
        }

        /** 更新用户内容，不需要返回参数 */
        public void updateUserInfo(String userUrl, String userName, int peopleCount, String summonTime) {
            String url = MallUtil.qnUrl(userUrl, padding * 5, padding * 5);
            // CircleCrop renders the avatar as a circle.
            GlideApp.with(getContext()).load(url).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(headerView);

            nameView.setText(userName);
            String val = "还差" + peopleCount + "人";
            countView.setText(val);

            // Kept in seconds, the unit countDownView divides by. Dividing the intervalBeginNow
            // result by 1000 gives that unit, and integer division drops any partial second.
            interval = MallUtil.intervalBeginNow(summonTime) / 1000;
        }

        public void setAssembleId(int assembleId) {
            this.assembleId = assembleId;
        }

        public void updateTime() {
            // Decrement first. The tick that lands exactly on 0 calls itemTimeOver once, grays and
            // disables the button. On each later tick the row shows 已结束 with its button disabled, and the
            // time text stays at its last value.
            interval = interval - 1;
            if (interval < 0) {
                btnView.setBackground(getResources().getDrawable(R.drawable.corner_line_bg));
                btnView.setTextColor(getResources().getColor(R.color.colorLightGray));
                btnView.setText("已结束");
                btnView.setEnabled(false);
                return;
            } else if (interval == 0) {
                // If this was the last entry in list, itemTimeOver cancels the timer, so this row
                // never reaches the 已结束 state.
                itemTimeOver(assembleId);
                btnView.setBackground(getResources().getDrawable(R.drawable.corner_gray_bg));
                btnView.setTextColor(getResources().getColor(R.color.colorLightGray));
                btnView.setEnabled(false);
            }
            countDownView();
        }

        /** 更新用户紧凑时间 */
        private void countDownView() {
            // Worked example: interval 90061 gives day 1, hour 25 % 24 = 1, minute 1501 % 60 = 1
            // and second 1, so the text is 1天01:01:01结束.
            long day = interval / (24 * 60 * 60);     // 天
            long hour = interval / (60 * 60) % 24;    // 小时
            long minute = interval / 60 % 60;         // 分钟
            long second = interval % 60;              // 秒
            // Only a negative interval makes second negative, and that is reached through the
            // direct call in loadUserlist; such a second is shown as 00.
            if (second < 0)
                second = 0;

            String val = "";
            // Days appear only when at least one full day is left, while hours always take two
            // digits.
            if (day > 0) {
                val = val + day + "天";
            }
            if (hour < 10) {
                val = val + "0" + hour + ":";
            } else {
                val = val + hour + ":";
            }
            if (minute < 10) {
                val = val + "0" + minute + ":";
            } else {
                val = val + minute + ":";
            }
            if (second < 10) {
                val = val + "0" + second;
            } else {
                val = val + "" + second;
            }
            val = val + "结束";
            timeView.setText(val);
        }

        /** 加入拼单时处理 */
        private void assembleAction() {
            // Delegates to the outer view, which stops the timer and forwards the id.
            applyAssemble(assembleId);
        }
    }
}
