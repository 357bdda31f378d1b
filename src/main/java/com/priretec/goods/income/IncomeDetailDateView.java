/*
 * Full-screen overlay with two wheel pickers for choosing a year and a month no later than today,
 * reporting the choice through OnDetailDateListener. The year wheel lists the current year and the
 * four before it, and the month wheel is rebuilt whenever the year wheel stops, so the current
 * year offers only months up to now. Both buttons share one click handler, which reports (0, 0)
 * for cancel and the picked values for confirm.
 */
package com.priretec.goods.income;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.priretec.goods.R;

import java.util.ArrayList;
import java.util.Calendar;

public class IncomeDetailDateView extends RelativeLayout {

    private WheelPicker leftPicker, rightPicker;
    /**
     * Today's year and 1-based month, captured once when the view is built and not refreshed
     * afterwards.
     */
    private int inYear, inMonth;
    private ArrayList<Integer> yearArr, monthArr;
    private OnDetailDateListener listener;

    public IncomeDetailDateView(Context context) {
        super(context);
        initView();
    }

    public IncomeDetailDateView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.income_detail_date_view, this, true);

        ((TextView) rootView.findViewById(R.id.income_detail_date_cancel)).setOnClickListener(handler);
        ((TextView) rootView.findViewById(R.id.income_detail_date_ensure)).setOnClickListener(handler);

        Calendar calendar = Calendar.getInstance();
        inYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so adding 1 gives the range 1 to 12.
        inMonth = calendar.get(Calendar.MONTH) + 1;

        yearArr = new ArrayList<>();
        // Years descend from today: year Y gives Y, Y-1, Y-2, Y-3, Y-4, with Y at position 0.
        for (int i = 0; i < 5; i++) {
            yearArr.add(inYear - i);
        }
        leftPicker = rootView.findViewById(R.id.income_detail_date_left_picker);
        leftPicker.setSelectedItemTextColor(getResources().getColor(R.color.banner_red));
        leftPicker.setIndicator(true);
        leftPicker.setIndicatorColor(getResources().getColor(R.color.colorLine));
        leftPicker.setData(yearArr);
        leftPicker.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {
            @Override
            public void onWheelScrolled(int offset) {

            }

            @Override
            public void onWheelSelected(int position) {

            }

            @Override
            public void onWheelScrollStateChanged(int scrollState) {
                // State 0 means idle; rebuilding only after the wheel stops avoids swapping month
                // data mid-scroll.
                if (scrollState == 0) {
                    wheelSelect();
                }
            }
        });

        monthArr = new ArrayList<>();
        for (int j = 0; j < inMonth; j++) {
            monthArr.add(j + 1);
        }
        rightPicker = rootView.findViewById(R.id.income_detail_date_right_picker);
        rightPicker.setSelectedItemTextColor(getResources().getColor(R.color.banner_red));
        rightPicker.setIndicator(true);
        rightPicker.setIndicatorColor(getResources().getColor(R.color.colorLine));
        rightPicker.setData(monthArr);
    }

    private void wheelSelect() {
        // In December the current year already has all twelve months, so both branches would build
        // the same list.
        if (inMonth == 12) return;
        int pos = leftPicker.getCurrentItemPosition();
        int select = yearArr.get(pos);
        // Example: with inMonth 6, moving to an earlier year grows the list to 1..12, and moving
        // back shrinks it to 1..6. The size checks skip setData when the list is already right.
        if (select == inYear) {
            if (monthArr.size() != inMonth) {
                monthArr.clear();
                for (int k = 0; k < inMonth; k++) {
                    monthArr.add(k + 1);
                }
                rightPicker.setData(monthArr);
            }
        } else {
            if (monthArr.size() != 12) {
                monthArr.clear();
                for (int k = 0; k < 12; k++) {
                    monthArr.add(k + 1);
                }
                rightPicker.setData(monthArr);
            }
        }
    }

    View.OnClickListener handler = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int select = v.getId();
            int year = 0, month = 0;
            // Cancel leaves year and month at 0, which IncomeDetailActivity treats as no
            // selection.
            if (select == R.id.income_detail_date_ensure) {
                int leftPo = leftPicker.getCurrentItemPosition();
                year = yearArr.get(leftPo);
                int rightPo = rightPicker.getCurrentItemPosition();
                month = monthArr.get(rightPo);
            }
            if (listener != null) {
                listener.incomeDate(year, month);
            }
        }
    };

    public void setOnDetailDateListener(OnDetailDateListener listener) {
        this.listener = listener;
    }

    public interface OnDetailDateListener {
        void incomeDate(int year, int month);
    }
}
