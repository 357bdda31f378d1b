/*
 * Builds the header of the income record screen: a background image scaled to the screen width, an
 * overlay layout of the same size, a large total and three equal columns of labelled amounts. The
 * back, detail and fetch views report codes 1, 2 and 3 through OnTopViewListener. showIncome fills
 * the four amount fields that initView stores.
 */
package com.priretec.goods.income;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priretec.goods.R;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.MallUtil;

public class IncomeRecordTopView extends FrameLayout {

    private TextView totalFeeView, receivedView, fetchedView, remainView;
    private OnTopViewListener handler;

    public IncomeRecordTopView(@NonNull Context context) {
        super(context);
        initView();
    }

    public IncomeRecordTopView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.income_record_top_view, this, true);
        // The height keeps the background's 1080:622 ratio; for example, a 720px-wide screen gives
        // 720 / 1080 * 622 = 414.67, which is cast down to 414.
        double width = (double) MallUtil.screenWidth(getContext());
        double height = width * 1.0 / 1080.0 * 622.0;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) height);
        ImageView imageView = rootView.findViewById(R.id.income_record_top_image);
        imageView.setLayoutParams(params);
        GlideApp.with(getContext()).load(getResources().getDrawable(R.drawable.income_bg)).into(imageView);
        LinearLayout topWrap = rootView.findViewById(R.id.income_record_top_wrap);
        // The same params give the overlay the image's exact height, so its content sits over the
        // image.
        topWrap.setLayoutParams(params);
        ((ImageView) rootView.findViewById(R.id.income_record_back_image)).setOnClickListener(listener);
        ((TextView) rootView.findViewById(R.id.income_record_detail_view)).setOnClickListener(listener);
        ((TextView) rootView.findViewById(R.id.income_record_fetch_view)).setOnClickListener(listener);

        totalFeeView = rootView.findViewById(R.id.income_record_total_fee);
        // Each call appends a column with weight 1, so the three columns split the row width
        // evenly.
        LinearLayout itemWrap = rootView.findViewById(R.id.income_record_item_wrap);
        receivedView = addItemView("累计到账(元)", itemWrap);
        fetchedView = addItemView("已提现(元)", itemWrap);
        remainView = addItemView("未结算(元)", itemWrap);
    }

    /**
     * Returns only the value TextView; the title stays fixed, while the caller keeps the value
     * view to update in showIncome.
     */
    private TextView addItemView(String title, LinearLayout wrapView) {
        int padding = MallUtil.dp2px(getContext(), 5);
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        params1.weight = 1;
        params1.setMargins(0, padding, 0, padding);
        wrapView.addView(linearLayout, params1);

        TextView titleText = new TextView(getContext());
        titleText.setTextSize(14);
        titleText.setTextColor(getResources().getColor(R.color.income_title_color));
        titleText.setGravity(Gravity.CENTER);
        // Height 0 with weight 1 for both title and value splits the column height in half; the
        // same params object is reused for the value text.
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        params2.weight = 1;
        linearLayout.addView(titleText, params2);
        titleText.setText(title);

        TextView valueText = new TextView(getContext());
        valueText.setTextSize(16);
        valueText.setTextColor(Color.WHITE);
        valueText.setGravity(Gravity.CENTER);
        linearLayout.addView(valueText, params2);

        return valueText;
    }

    /**
     * The first argument goes to the large total, then received, fetched and remain fill the
     * columns from left to right.
     */
    public void showIncome(double total, double received, double fetched, double remain) {
        totalFeeView.setText(MallUtil.doubleToString(total));
        receivedView.setText(MallUtil.doubleToString(received));
        fetchedView.setText(MallUtil.doubleToString(fetched));
        remainView.setText(MallUtil.doubleToString(remain));
    }

    public void setOnTopViewListener(OnTopViewListener listener) {
        this.handler = listener;
    }

    OnClickListener listener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int index;
            // Maps view ids to the codes IncomeRecordActivity.clickTop expects; an unknown id
            // gives 0.
            if (v.getId() == R.id.income_record_back_image) {
                index = 1;
            } else if (v.getId() == R.id.income_record_detail_view) {
                index = 2;
            } else if (v.getId() == R.id.income_record_fetch_view) {
                index = 3;
            } else {
                index = 0;
            }
            // With no listener set, clicks are ignored.
            if (handler != null) {
                handler.incomeTopViewAction(index);
            }
        }
    };

    public interface OnTopViewListener {
        public void incomeTopViewAction(int index);
    }
}
