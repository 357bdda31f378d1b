/*
 * Builds an income report panel: a header with the total income and, below it, rows of two columns
 * where each cell is a gray title over a black value. setReportyType must run first. It appends
 * three rows for type 1 and four rows for any other type, and tags each value TextView with
 * rowBase + 1 on the left or rowBase + 2 on the right. showReport later finds those value views by
 * tag and fills them from a RecordReport, so the tags it looks up must match the rows that were
 * added.
 */
package com.priretec.goods.income;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priretec.goods.R;
import com.priretec.goods.Utils.MallUtil;

public class IncomeReportView extends LinearLayout {
    private LinearLayout wrapView;
    private TextView incomeView;
    /**
     * Row layout picked by setReportyType: 1 gives three rows, any other value gives four.
     */
    private int reportyType;
    public IncomeReportView(Context context) {
        super(context);
        initView();
    }

    public IncomeReportView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView(){
        View view = LayoutInflater.from(getContext()).inflate(R.layout.income_report_view,this,true);
        wrapView = view.findViewById(R.id.income_record_view_wrap);
        incomeView = view.findViewById(R.id.income_report_shouyi);
    }
    /**
     * Each call appends rows to wrapView and removes none, so calling it again stacks more rows.
     * Row bases 10, 20, 30 (and 40) yield value tags 11/12, 21/22, 31/32 (and 41/42).
     */
    public void setReportyType(int type){
        reportyType = type;
        if(reportyType == 1) {
            addHorWrapView("预估订单佣金", "活动奖励", 10);
            addHorWrapView("订单数", "订单失效数", 20);
            addHorWrapView("专属粉丝新增", "普通粉丝新增", 30);
        }else{
            addHorWrapView("预估订单佣金", "活动奖励", 10);
            addHorWrapView("团队佣金", "粉丝订单数", 20);
            addHorWrapView("订单数", "订单失效数", 30);
            addHorWrapView("专属粉丝新增", "普通粉丝新增", 40);
        }
    }

    /**
     * Adds one horizontal row whose height is eight times dp2px(context, 10). Both columns reuse
     * params2, with width 0 and weight 1, so they split the row width equally.
     */
    private void addHorWrapView(String leftTitle,String rightTitle , int tagBase){
        LinearLayout horLayout = new LinearLayout(getContext());
        horLayout.setOrientation(LinearLayout.HORIZONTAL);
        int colHeight = MallUtil.dp2px(getContext(),10);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, colHeight*8);
        wrapView.addView(horLayout,params);

        LinearLayout leftLayout = new LinearLayout(getContext());
        leftLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        params2.weight = 1;
        horLayout.addView(leftLayout,params2);

        // With tagBase 20 the left value gets tag 21 and the right one 22.
        addItemView(leftLayout,leftTitle, tagBase + 1);
        LinearLayout rightLayout = new LinearLayout(getContext());
        rightLayout.setOrientation(LinearLayout.VERTICAL);
        horLayout.addView(rightLayout,params2);
        addItemView(rightLayout,rightTitle, tagBase + 2);
    }
    /**
     * Title and value share one LayoutParams with height 0 and weight 1, so each takes half of the
     * column height. Only the value view is tagged here, so a tag lookup in showReport lands on
     * the value, not the title.
     */
    private void addItemView(LinearLayout parentLayout , String title, int tag){
        TextView titleView = new TextView(getContext());
        titleView.setTextColor(getResources().getColor(R.color.colorLightGray));
        titleView.setTextSize(14);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        params.weight = 1;
        parentLayout.addView(titleView, params);
        titleView.setText(title);

        TextView valueView = new TextView(getContext());
        valueView.setTextColor(Color.BLACK);
        valueView.setTextSize(18);
        valueView.setGravity(Gravity.CENTER_VERTICAL);
        parentLayout.addView(valueView,  params);
        // setTag boxes the int as an Integer, and findViewWithTag(11) boxes the same way, so the
        // lookup matches by Integer equality.
        valueView.setTag(tag);
    }


    /**
     * The REPORT_CATEGORY branch must match the type given to setReportyType. A tag that was never
     * added, such as 41 in the three-row layout, makes findViewWithTag return null, and the
     * setText call then throws a NullPointerException. Money values go through
     * MallUtil.doubleToString and counts through String.valueOf.
     */
    public void showReport(RecordReport report){
        //总收益
        incomeView.setText(MallUtil.doubleToString(report.getAllBouns()));
        if(report.getREPORT_CATEGORY() == 1){
            ((TextView) findViewWithTag(11)).setText(MallUtil.doubleToString(report.getSHARE_BONUS()));
            ((TextView) findViewWithTag(12)).setText(MallUtil.doubleToString(report.getTASK_BONUS()));
            ((TextView) findViewWithTag(21)).setText(String.valueOf(report.getSHARE_ORDER_QTY()));
            ((TextView) findViewWithTag(22)).setText(String.valueOf(report.getSHARE_ORDER_CANCEL_QTY()));
            ((TextView) findViewWithTag(31)).setText(String.valueOf(report.getFIRST_FAN_NUMBER_INCREASED()));
            ((TextView) findViewWithTag(32)).setText(String.valueOf(report.getNORMAL_FAN_NUMER_INCREASED()));
        }else{
            ((TextView) findViewWithTag(11)).setText(MallUtil.doubleToString(report.getSHARE_BONUS()));
            ((TextView) findViewWithTag(12)).setText(MallUtil.doubleToString(report.getTASK_BONUS()));
            ((TextView) findViewWithTag(21)).setText(MallUtil.doubleToString(report.getTEAM_BONUS()));
            ((TextView) findViewWithTag(22)).setText(String.valueOf(report.getTOTAL_FAN_ORDER_QTY()));
            ((TextView) findViewWithTag(31)).setText(String.valueOf(report.getSHARE_ORDER_QTY()));
            ((TextView) findViewWithTag(32)).setText(String.valueOf(report.getSHARE_ORDER_CANCEL_QTY()));
            ((TextView) findViewWithTag(41)).setText(String.valueOf(report.getFIRST_FAN_NUMBER_INCREASED()));
            ((TextView) findViewWithTag(42)).setText(String.valueOf(report.getNORMAL_FAN_NUMER_INCREASED()));
        }
    }
}
