// Stand-in for huanghaibin_dev's CalendarView (com.haibin:calendarview), not served by any
// registry: one day of the calendar.
package com.haibin.calendarview;

public class Calendar {

    private final int year;
    private final int month;
    private final int day;
    private final boolean currentMonth;
    private final boolean currentDay;

    Calendar(int year, int month, int day, boolean currentMonth, boolean currentDay) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.currentMonth = currentMonth;
        this.currentDay = currentDay;
    }

    public int getYear() {
        return year;
    }

    // 1 to 12
    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    // the day is today
    public boolean isCurrentDay() {
        return currentDay;
    }

    // the day belongs to the month on show
    public boolean isCurrentMonth() {
        return currentMonth;
    }

    // yyyymmdd, ordered as the days are
    int key() {
        return key(year, month, day);
    }

    static int key(int year, int month, int day) {
        return year * 10000 + month * 100 + day;
    }
}
