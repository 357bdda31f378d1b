/*
 * Tests the withdrawal screen reached from the personal tab. A valid amount is submitted,
 * confirmed and then listed in the history. Invalid input is stopped by toasts in a fixed order of
 * checks. A changed payout account must be confirmed in a dialog and is bound before the
 * withdrawal. After the UI steps, the account, card and application records are read back with
 * post and page requests, so both the screen and the stored amounts are checked.
 */
package com.priretec.goods.earn;

import android.content.DialogInterface;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.priretec.goods.MainActivity;
import com.priretec.goods.R;
import com.priretec.goods.income.FetchIncomeActivity;
import com.priretec.goods.income.FetchRecordActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Withdrawals to Alipay (the stand-in only records them) and their history. */
public class WithdrawTest extends EarnTestCase {

    /**
     * Every test starts here as the same account, whose form opens with 235.80 available and the
     * bound account and real name prefilled.
     */
    private FetchIncomeActivity openFetch() throws Exception {
        login("13800000001");
        MainActivity main = mainTab(4);
        main.findViewById(R.id.personal_cash_fetch_view).performClick();
        return follow(shadowOf(main).getNextStartedActivity());
    }

    /**
     * Replaces the field's whole text, so an empty string clears a prefilled value.
     */
    private static void type(FetchIncomeActivity fetch, int id, String text) {
        ((EditText) fetch.findViewById(id)).setText(text);
    }

    private JSONObject account() throws Exception {
        // Uses the first DATA entry. After a 50 withdrawal, TOTAL_CASH_AMOUNT drops from 235.80 to
        // 185.80 and BALANCE_AMOUNT reads 50.
        return post("CustomerAccountFilter", null).getJSONArray("DATA").getJSONObject(0);
    }

    @Test
    public void withdrawToTheBoundAlipayAccountThenSeeItInTheHistory() throws Exception {
        FetchIncomeActivity fetch = openFetch();
        assertTrue(texts(fetch).contains("可提现金额:¥235.80 | 全部提现 | 真实姓名 | 张小棉 | 支付宝账号 | 13800000001 | 最小提现金额为10.00元"));
        type(fetch, R.id.fetch_income_amount_view, "50");
        fetch.findViewById(R.id.fetch_income_submit_view).performClick();
        settle();
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("提现提交成功", ((TextView) done.findViewById(android.R.id.message)).getText().toString());
        // Confirming the success dialog finishes the form and starts the history screen, which the
        // test follows next.
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(fetch.isFinishing());

        FetchRecordActivity history = follow(shadowOf(fetch).getNextStartedActivity());
        assertTrue(texts(history).contains("支付宝提现 | 申请时间:"));
        assertTrue(texts(history).contains("¥50.00"));
        // 235.80 minus 50 leaves 185.80; the double comparisons allow 0.001 of rounding.
        assertEquals(185.8, account().getDouble("TOTAL_CASH_AMOUNT"), 0.001);
        assertEquals(50, account().getDouble("BALANCE_AMOUNT"), 0.001);
    }

    @Test
    public void theAmountIsCheckedAgainstBalanceAndMinimum() throws Exception {
        FetchIncomeActivity fetch = openFetch();
        // The checks fire in this order: empty amount or a lone point, then more than the
        // available 235.80, then less than the 10.00 minimum, then an empty real name. Each input
        // passes the checks before its own, so each toast names the first rule that fails.
        fetch.findViewById(R.id.fetch_income_submit_view).performClick();
        assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
        // a lone decimal point is no amount yet
        type(fetch, R.id.fetch_income_amount_view, ".");
        fetch.findViewById(R.id.fetch_income_submit_view).performClick();
        assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
        type(fetch, R.id.fetch_income_amount_view, "300");
        fetch.findViewById(R.id.fetch_income_submit_view).performClick();
        assertEquals("提现金额超出可提现范围", ShadowToast.getTextOfLatestToast());
        type(fetch, R.id.fetch_income_amount_view, "5");
        fetch.findViewById(R.id.fetch_income_submit_view).performClick();
        assertEquals("最小提现额为:¥10.00", ShadowToast.getTextOfLatestToast());
        type(fetch, R.id.fetch_income_amount_view, "20");
        // 20 lies between 10.00 and 235.80, so only the cleared name can fail.
        type(fetch, R.id.fetch_income_real_name, "");
        fetch.findViewById(R.id.fetch_income_submit_view).performClick();
        assertEquals("请输入真实名称", ShadowToast.getTextOfLatestToast());
        settle();
        // The unchanged 235.80 after settle() shows that none of the rejected inputs reached the
        // backend.
        assertEquals(235.8, account().getDouble("TOTAL_CASH_AMOUNT"), 0.001);
    }

    @Test
    public void aChangedAccountIsBoundBeforeTheWithdrawal() throws Exception {
        FetchIncomeActivity fetch = openFetch();
        type(fetch, R.id.fetch_income_amount_view, "30");
        // An account text that differs from the bound one brings up a confirmation before anything
        // is submitted.
        type(fetch, R.id.fetch_income_alipay_account, "zhang@example.com");
        fetch.findViewById(R.id.fetch_income_submit_view).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("支付宝账号已经变更，是否提现到该账号？", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        // Accepting binds the new card and then submits. The success dialog follows only after
        // settle().
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("提现提交成功", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        JSONObject card = post("CustomerCardFilter", null).getJSONArray("DATA").getJSONObject(0);
        assertEquals("zhang@example.com", card.getString("CARD_NO"));
        // Reads page 1 with 20 rows. The first row is this test's only application; it must point
        // at the new card's ID and hold 30.
        JSONObject record = page("CustomerAccountApplyFilter", 1, 20, null).getJSONArray("DATA").getJSONObject(0);
        assertEquals(card.getInt("ID"), record.getInt("CARD_ID"));
        assertEquals(30, record.getDouble("AMOUNT"), 0.001);
    }
}
