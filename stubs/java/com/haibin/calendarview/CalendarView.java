// Stand-in for huanghaibin_dev's CalendarView (com.haibin:calendarview), not served by any
// registry: a week bar over the month view; shows one month at a time, keeps the selected day
// within the range.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.GregorianCalendar;

public class CalendarView extends LinearLayout {

    private final int today;
    private int minKey = 19710101;
    private int maxKey = 20551231;
    private int shownYear;
    private int shownMonth;
    private Calendar selected;
    private MonthView monthView;

    public CalendarView(Context context) {
        this(context, null);
    }

    /**
     * XML attributes such as the month view class are not read here, unlike the library, so no
     * month shows until setMonthView is called, and the week bar always starts on Sunday.
     */
    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout weekBar = new LinearLayout(context);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        for (String name : new String[]{"日", "一", "二", "三", "四", "五", "六"}) {
            TextView label = new TextView(context);
            label.setText(name);
            label.setTextSize(12);
            label.setTextColor(Color.GRAY);
            label.setGravity(Gravity.CENTER);
            label.setPadding(0, padding, 0, padding);
            weekBar.addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(weekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        GregorianCalendar now = new GregorianCalendar();
        int year = now.get(GregorianCalendar.YEAR), month = now.get(GregorianCalendar.MONTH) + 1, day = now.get(GregorianCalendar.DAY_OF_MONTH);
        today = Calendar.key(year, month, day);
        select(day(year, month, day));
    }

    // the class needs a (Context) constructor
    public void setMonthView(Class<?> cls) {
        try {
            MonthView view = (MonthView) cls.getConstructor(Context.class).newInstance(getContext());
            if (monthView != null) {
                removeView(monthView);
            }
            monthView = view;
            monthView.host = this;
            addView(monthView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            show();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void setRange(int minYear, int minYearMonth, int minYearDay, int maxYear, int maxYearMonth, int maxYearDay) {
        minKey = Calendar.key(minYear, minYearMonth, minYearDay);
        maxKey = Calendar.key(maxYear, maxYearMonth, maxYearDay);
        select(selected);
    }

    public Calendar getSelectedCalendar() {
        return selected;
    }

    // pages at once (no animation); the first day of the new month in range becomes the selection
    public void scrollToNext(boolean smoothScroll) {
        page(shownMonth == 12 ? shownYear + 1 : shownYear, shownMonth % 12 + 1);
    }

    public void scrollToPre(boolean smoothScroll) {
        page(shownMonth == 1 ? shownYear - 1 : shownYear, shownMonth == 1 ? 12 : shownMonth - 1);
    }

    private void page(int year, int month) {
        int first = Calendar.key(year, month, 1);
        int last = first + daysIn(year, month) - 1;
        if (last >= minKey && first <= maxKey) {
            select(day(year, month, 1));
        }
    }

    boolean isInRange(Calendar calendar) {
        return calendar.key() >= minKey && calendar.key() <= maxKey;
    }

    // a day out of range selects the range's nearest end
    void select(Calendar calendar) {
        int key = Math.min(Math.max(calendar.key(), minKey), maxKey);
        shownYear = key / 10000;
        shownMonth = key / 100 % 100;
        selected = day(shownYear, shownMonth, key % 100);
        show();
    }

    private Calendar day(int year, int month, int day) {
        return new Calendar(year, month, day, year == shownYear && month == shownMonth, Calendar.key(year, month, day) == today);
    }

    private static int daysIn(int year, int month) {
        return new GregorianCalendar(year, month - 1, 1).getActualMaximum(GregorianCalendar.DAY_OF_MONTH);
    }

    // six weeks from the Sunday on or before the first of the shown month
    private void show() {
        if (monthView == null) {
            return;
        }
        monthView.items.clear();
        GregorianCalendar cursor = new GregorianCalendar(shownYear, shownMonth - 1, 1);
        cursor.add(GregorianCalendar.DAY_OF_MONTH, GregorianCalendar.SUNDAY - cursor.get(GregorianCalendar.DAY_OF_WEEK));
        for (int i = 0; i < 42; i++) {
            monthView.items.add(day(cursor.get(GregorianCalendar.YEAR), cursor.get(GregorianCalendar.MONTH) + 1,
                    cursor.get(GregorianCalendar.DAY_OF_MONTH)));
            cursor.add(GregorianCalendar.DAY_OF_MONTH, 1);
        }
        monthView.invalidate();
    }
}
