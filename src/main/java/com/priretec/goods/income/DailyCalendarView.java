/*
 * Provides a pop-up date picker. It inflates its own layout, draws month cells with
 * CalendarMonthView and allows dates from a fixed start up to yesterday. The header shows the year
 * and month of the selected calendar and is refreshed after each arrow scroll. Cancel and confirm
 * clicks are passed to the listener with a tag, and only confirm sends the selected day.
 */
package com.priretec.goods.income;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priretec.goods.R;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DailyCalendarView extends LinearLayout {

    private CalendarView    calendarView;
    private TextView        timeView;

    private OnDailyCalendarListener listener;

    public DailyCalendarView(Context context) {
        super(context);
        initView();
    }

    public DailyCalendarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }



    private void initView() {
        // Passing true attaches the inflated children to this LinearLayout, so the lookups below
        // find them inside this view.
        View  contentView = LayoutInflater.from(getContext()).inflate(R.layout.daily_calendar_view,this,true);


        TextView   cancelView = (TextView) contentView.findViewById(R.id.daily_calendar_cancel_view);
        TextView   ensureView = (TextView) contentView.findViewById(R.id.daily_calendar_ensure_view);


        ((ImageView) contentView.findViewById(R.id.daily_calendar_left_arrow)).setOnClickListener(handler);
        ((ImageView) contentView.findViewById(R.id.daily_calendar_right_arrow)).setOnClickListener(handler);

        cancelView.setOnClickListener(handler);
        ensureView.setOnClickListener(handler);


        timeView = (TextView) contentView.findViewById(R.id.daily_calendar_time_view);

        calendarView = (CalendarView) contentView.findViewById(R.id.daily_calendar_calendar_view);
        calendarView.setMonthView(CalendarMonthView.class);
        
        // selectable range ends yesterday
        String date = getRangeDate();
        
        // The string is always in "yyyy-MM-dd" form, so the three parts are year, month and day in
        // that order. Running on the first of a month yields the last day of the previous month.
        String[] dates  = date.split("-");
        int  year = Integer.parseInt(dates[0]);
        int  month = Integer.parseInt(dates[1]);
        int  day = Integer.parseInt(dates[2]);
        // The end of the range is yesterday, so today and later days cannot be picked.
        calendarView.setRange(2017,1,1,year,month,day);

        showTime();
    }
    
    private String getRangeDate() {
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        // Adding -1 to the day of month rolls the month and year back as needed, so on the first
        // of January it gives the last day of the previous year.
        calendar.add(java.util.Calendar.DAY_OF_MONTH, -1);
        Date date = calendar.getTime();


        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String str = format.format(date);
        
        return str;
    }


    private void scrollCalendar(boolean isPre){
        if (isPre){
            calendarView.scrollToPre(true);
        }else {
            calendarView.scrollToNext(true);
        }

        // The header is reread from the selected calendar after every scroll.
        showTime();
    }


    private void showTime() {
        // The month is an int, so it is not zero-padded: March shows as 3 followed by the month
        // character.
        String timeText = calendarView.getSelectedCalendar().getYear() + "年" + calendarView.getSelectedCalendar().getMonth() + "月";
        timeView.setText(timeText);
    }


    // tag: 1 previous month, 2 next month, 3 cancel, 4 confirm
    View.OnClickListener handler = new OnClickListener() {
        @Override
        public void onClick(View v) {

            // Any other view id leaves tag at 0, so the click is ignored below.
            int tag = 0;
            if (v.getId() == R.id.daily_calendar_left_arrow) {
                scrollCalendar(true);
                tag = 1;
            }else if (v.getId() == R.id.daily_calendar_right_arrow){
                scrollCalendar(false);
                tag = 2;
            }else if (v.getId() == R.id.daily_calendar_cancel_view){
                tag = 3;
            }else if (v.getId() == R.id.daily_calendar_ensure_view){
                tag = 4;
            }

            // Arrow clicks (1 and 2) are handled here and never reach the listener.
            if (tag > 2){
                // Cancel passes null, which is how a caller tells it apart from confirm.
                Calendar selectedCalendar = null;
                if (tag == 4) {
                    selectedCalendar = calendarView.getSelectedCalendar();
                }

                // With no listener set, cancel and confirm clicks do nothing.
                if (listener != null){
                    listener.dailyCalendarClick(tag,selectedCalendar);
                }
            }
        }
    };


    public void setOnDailyCalendarListener(OnDailyCalendarListener listener) {
        this.listener = listener;
    }

    public static interface OnDailyCalendarListener{
        void dailyCalendarClick(int tag,Calendar calendar);
    }
}
