/*
 * Checks the income screens against the seeded commissions, whose dates are relative to today, so
 * the expected day and month texts are built from Calendar while the test runs. One test reads the
 * Mine overview and the income record, opens the daily report and moves its calendar back a month.
 * The other checks the monthly report ranges, then picks a month on the income detail's year and
 * month wheels with synthetic touch drags from turn and reads the settled entries.
 */
package com.priretec.goods.earn;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.priretec.goods.MainActivity;
import com.priretec.goods.R;
import com.priretec.goods.income.DailyReportActivity;
import com.priretec.goods.income.HistoryReportActivity;
import com.priretec.goods.income.IncomeDetailActivity;
import com.priretec.goods.income.IncomeRecordActivity;

import org.junit.Test;

import java.util.Calendar;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Income of the seed's store owner: 200 cash, a settled share commission (15.80, 15 days ago), a task
 * reward (20) and a pending share commission (10.35, yesterday).
 */
public class IncomeTest extends EarnTestCase {

    private static String month(Calendar c) {
        // Calendar.MONTH counts from 0, so 1 is added; March gives "3月".
        return c.get(Calendar.YEAR) + "年" + (c.get(Calendar.MONTH) + 1) + "月";
    }

    @Test
    public void incomeOverviewThenADailyReportPickedOnTheCalendar() throws Exception {
        login("13800000001");
        MainActivity main = mainTab(4);
        // 235.80 withdrawable is 200 cash plus the 15.80 settled commission plus the 20 task
        // reward.
        assertTrue(texts(main).contains("可提现 | ¥235.80 | 提现"));
        tap(withText(main, "今日预估收益"));
        IncomeRecordActivity record = follow(shadowOf(main).getNextStartedActivity());
        String shown = texts(record);
        // 26.80 unsettled is the 10.35 pending commission plus the 16.45 team commission.
        assertTrue(shown, shown.contains("可提现金额(元) | 235.80 | 提现 | 累计到账(元) | 235.80 | 已提现(元) | 0.00 | 未结算(元) | 26.80"));
        // before 2 am the seed's 2-hour-old order, with its 16.45 team commission, is yesterday's too
        String yesterdayTotal = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 2 ? "26.80" : "10.35";
        assertTrue(shown, shown.contains("昨日日报 | 查看更多 | 总收益(元) | " + yesterdayTotal + " | 预估订单佣金 | 10.35 | 活动奖励 | 0.00 | 订单数 | 1"));

        tap(withText(record, "查看更多"));
        DailyReportActivity daily = follow(shadowOf(record).getNextStartedActivity());
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        // Calendar.add rolls the month as well, so on the 1st this expects the last day of the
        // previous month.
        assertTrue(texts(daily).contains((day.get(Calendar.MONTH) + 1) + "月" + day.get(Calendar.DAY_OF_MONTH) + "日 | 总收益(元) | " + yesterdayTotal));
        // the calendar: back a month (its first day is picked) and confirm
        daily.findViewById(R.id.daily_report_daily_icon).performClick();
        daily.findViewById(R.id.daily_calendar_left_arrow).performClick();
        daily.findViewById(R.id.daily_calendar_ensure_view).performClick();
        settle();
        // The calendar steps back a month from the shown day and picks its first day, so the
        // expectation is day 1 of the month before yesterday's month.
        day.add(Calendar.MONTH, -1);
        shown = texts(daily);
        assertTrue(shown, shown.contains((day.get(Calendar.MONTH) + 1) + "月1日 | 总收益(元) | 0.00"));
        // The confirm text is gone, so confirming closed the calendar.
        assertFalse(shown.contains("确定"));
    }

    /** Turns the wheel by this many items (40dp each) and lets it settle. */
    private static void turn(View wheel, int items) throws Exception {
        // 40dp is converted to pixels and truncated before multiplying; at density 1.5 that is 60
        // px per item, so 3 items give 180 px.
        int pixels = (int) (40 * wheel.getResources().getDisplayMetrics().density) * items;
        long t = SystemClock.uptimeMillis();
        // The drag starts at y 5000 and moves up by the computed distance, which scrolls the wheel
        // forward by that many items.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 5000, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 5000 - pixels, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 5000 - pixels, 0));
        // 300 ms lets the wheel finish scrolling and settle on an item.
        advance(300);
    }

    @Test
    public void monthlyReportsAndTheDetailsOfAMonthPickedOnTheWheel() throws Exception {
        login("13800000001");
        IncomeRecordActivity record = follow(tapTool("我的收益"));
        tap(withText(record, "历史月报"));
        HistoryReportActivity history = follow(shadowOf(record).getNextStartedActivity());
        Calendar last = Calendar.getInstance();
        last.add(Calendar.MONTH, -1);
        // The default 近六个月 range lists last month's report first.
        assertTrue(texts(history).contains("近六个月 | " + month(last) + "月报 | 总收益(元)"));
        tap(withText(history, "近三个月"));
        settle();
        // After switching to 近三个月, the report of the month three months back is expected; in June
        // that is March.
        last.add(Calendar.MONTH, -2);
        assertTrue(texts(history).contains(month(last) + "月报"));

        record.findViewById(R.id.income_record_detail_view).performClick();
        IncomeDetailActivity detail = follow(shadowOf(record).getNextStartedActivity());
        // the month of the settled commission, on the year and month wheels
        Calendar sold = Calendar.getInstance();
        sold.add(Calendar.DAY_OF_MONTH, -15);
        detail.findViewById(R.id.topbar_right).performClick();
        // The year wheel moves by the year difference: 0 unless 15 days ago fell in last year, as
        // in early January, when it is 1.
        turn(detail.findViewById(R.id.income_detail_date_left_picker), Calendar.getInstance().get(Calendar.YEAR) - sold.get(Calendar.YEAR));
        // The month wheel moves by the 0-based month, so for March it moves two items on from
        // January.
        turn(detail.findViewById(R.id.income_detail_date_right_picker), sold.get(Calendar.MONTH));
        detail.findViewById(R.id.income_detail_date_ensure).performClick();
        settle();
        tap(withText(detail, "已结算"));
        settle();
        String shown = texts(detail);
        assertTrue(shown, shown.contains(month(sold) + " | 【订单佣金】纯棉圆领T恤 | + ¥15.80 | "));
        // Another product's commission is not in this month's settled list.
        assertFalse(shown.contains("胡桃木砧板"));
    }
}
