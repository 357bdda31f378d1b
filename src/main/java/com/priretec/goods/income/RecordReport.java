/*
 * Carries one income report row parsed from JSON, plus allBouns, the sum of the order, activity
 * and team bonuses computed at construction. It implements Parcelable so a report can travel in an
 * Intent or Bundle. writeToParcel and the Parcel constructor handle the fields in one fixed
 * sequence, and CREATOR rebuilds instances on the receiving side. IncomeReportView.showReport
 * reads REPORT_CATEGORY to choose which values to show.
 */
package com.priretec.goods.income;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class RecordReport implements Parcelable {
    /**
     * Not read from JSON: derived in the constructor and carried through the parcel as stored.
     */
    private double allBouns; //全部收益
    private int NORMAL_FAN_NUMER_INCREASED;//普通粉丝新增
    private double TEAM_BONUS;  //团队奖励
    private int SHARE_ORDER_QTY; //订单数
    private int SHARE_ORDER_CANCEL_QTY;//订单失效数
    private int DAY; //天
    private int TOTAL_FAN_ORDER_CANCEL_QTY;//粉丝已失效订单数
    private int FIRST_FAN_NUMBER_INCREASED;//专属粉丝新增
    private int MONTH;//月
    private int TOTAL_FAN_ORDER_QTY;//粉丝订单数
    private int FIRST_FAN_WAKE_NUMBER;//专属粉丝唤醒数
    private int NORMAL_FAN_WAKE_NUMER;//普通粉丝唤醒数
    private double SHARE_BONUS;//订单佣金
    private double TASK_BONUS;//活动奖励
    private int YEAR;//年
    /**
     * 1 selects the three-row layout in IncomeReportView.showReport; any other value selects the
     * four-row layout.
     */
    private int REPORT_CATEGORY;//报表类别
    private int ID;

    /**
     * optInt yields 0 for a missing or non-numeric key whether or not a fallback is passed, so
     * every count defaults to 0.
     */
    public RecordReport(JSONObject jsonObject){
        NORMAL_FAN_NUMER_INCREASED = jsonObject.optInt("NORMAL_FAN_NUMER_INCREASED",0);
        TEAM_BONUS = jsonObject.optDouble("TEAM_BONUS",0);
        SHARE_ORDER_QTY = jsonObject.optInt("SHARE_ORDER_QTY",0);
        SHARE_ORDER_CANCEL_QTY = jsonObject.optInt("SHARE_ORDER_CANCEL_QTY");
        DAY = jsonObject.optInt("DAY");
        TOTAL_FAN_ORDER_CANCEL_QTY = jsonObject.optInt("TOTAL_FAN_ORDER_CANCEL_QTY");
        FIRST_FAN_NUMBER_INCREASED = jsonObject.optInt("FIRST_FAN_NUMBER_INCREASED");
        MONTH = jsonObject.optInt("MONTH");
        TOTAL_FAN_ORDER_QTY = jsonObject.optInt("TOTAL_FAN_ORDER_QTY");
        FIRST_FAN_WAKE_NUMBER = jsonObject.optInt("FIRST_FAN_WAKE_NUMBER");
        NORMAL_FAN_WAKE_NUMER = jsonObject.optInt("NORMAL_FAN_WAKE_NUMER");
        // optDouble without a fallback gives NaN when the key is missing, so 0 is passed here to
        // keep allBouns a number.
        SHARE_BONUS = jsonObject.optDouble("SHARE_BONUS",0);
        TASK_BONUS = jsonObject.optDouble("TASK_BONUS",0);
        YEAR = jsonObject.optInt("YEAR");
        REPORT_CATEGORY = jsonObject.optInt("REPORT_CATEGORY");
        ID = jsonObject.optInt("ID");

        // Sum of the three bonus amounts: SHARE_BONUS 12.5, TASK_BONUS 3 and TEAM_BONUS 0 give
        // 15.5. The counts and date fields play no part in it.
        allBouns = SHARE_BONUS + TASK_BONUS + TEAM_BONUS;
    }

    public double getAllBouns() {
        return allBouns;
    }

    public int getNORMAL_FAN_NUMER_INCREASED() {
        return NORMAL_FAN_NUMER_INCREASED;
    }

    public double getTEAM_BONUS() {
        return TEAM_BONUS;
    }

    public int getSHARE_ORDER_QTY() {
        return SHARE_ORDER_QTY;
    }

    public int getSHARE_ORDER_CANCEL_QTY() {
        return SHARE_ORDER_CANCEL_QTY;
    }

    public int getDAY() {
        return DAY;
    }

    public int getTOTAL_FAN_ORDER_CANCEL_QTY() {
        return TOTAL_FAN_ORDER_CANCEL_QTY;
    }

    public int getFIRST_FAN_NUMBER_INCREASED() {
        return FIRST_FAN_NUMBER_INCREASED;
    }

    public int getMONTH() {
        return MONTH;
    }

    public int getTOTAL_FAN_ORDER_QTY() {
        return TOTAL_FAN_ORDER_QTY;
    }

    public int getFIRST_FAN_WAKE_NUMBER() {
        return FIRST_FAN_WAKE_NUMBER;
    }

    public int getNORMAL_FAN_WAKE_NUMER() {
        return NORMAL_FAN_WAKE_NUMER;
    }

    public double getSHARE_BONUS() {
        return SHARE_BONUS;
    }

    public double getTASK_BONUS() {
        return TASK_BONUS;
    }

    public int getYEAR() {
        return YEAR;
    }

    public int getREPORT_CATEGORY() {
        return REPORT_CATEGORY;
    }

    public int getID() {
        return ID;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order and types here must match the Parcel constructor exactly. A Parcel carries no
        // field names, so a field added or moved in one place shifts every later read in the
        // other.
        dest.writeDouble(allBouns);
        dest.writeInt(NORMAL_FAN_NUMER_INCREASED);
        dest.writeDouble(TEAM_BONUS);
        dest.writeInt(SHARE_ORDER_QTY);
        dest.writeInt(SHARE_ORDER_CANCEL_QTY);
        dest.writeInt(DAY);
        dest.writeInt(TOTAL_FAN_ORDER_CANCEL_QTY);
        dest.writeInt(FIRST_FAN_NUMBER_INCREASED);
        dest.writeInt(MONTH);
        dest.writeInt(TOTAL_FAN_ORDER_QTY);
        dest.writeInt(FIRST_FAN_WAKE_NUMBER);
        dest.writeInt(NORMAL_FAN_WAKE_NUMER);
        dest.writeDouble(SHARE_BONUS);
        dest.writeDouble(TASK_BONUS);
        dest.writeInt(YEAR);
        dest.writeInt(REPORT_CATEGORY);
        dest.writeInt(ID);
    }


    protected RecordReport(Parcel In){
        // allBouns is read back as stored rather than summed again, mirroring the first write.
        allBouns = In.readDouble();
        NORMAL_FAN_NUMER_INCREASED = In.readInt();
        TEAM_BONUS = In.readDouble();
        SHARE_ORDER_QTY = In.readInt();
        SHARE_ORDER_CANCEL_QTY = In.readInt();
        DAY = In.readInt();
        TOTAL_FAN_ORDER_CANCEL_QTY = In.readInt();
        FIRST_FAN_NUMBER_INCREASED = In.readInt();
        MONTH = In.readInt();
        TOTAL_FAN_ORDER_QTY = In.readInt();
        FIRST_FAN_WAKE_NUMBER = In.readInt();
        NORMAL_FAN_WAKE_NUMER = In.readInt();
        SHARE_BONUS = In.readDouble();
        TASK_BONUS = In.readDouble();
        YEAR = In.readInt();
        REPORT_CATEGORY = In.readInt();
        ID = In.readInt();
    }
    /**
     * Android finds this public static field by the name CREATOR when unparceling, so renaming it
     * breaks reading reports from a Parcel.
     */
    public static final Creator<RecordReport> CREATOR = new Creator<RecordReport>() {
        @Override
        public RecordReport createFromParcel(Parcel source) {
            return new RecordReport(source);
        }

        @Override
        public RecordReport[] newArray(int size) {
            // Returns an array of the requested size with every slot null.
            return new RecordReport[size];
        }
    };
}
