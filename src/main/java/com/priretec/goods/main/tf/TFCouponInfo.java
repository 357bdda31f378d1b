/*
 * Carries one coupon, parsed from a JSON object or rebuilt from a Parcel so it can be passed
 * between Android components. The JSON constructor copies the raw fields and reformats the start
 * and end dates through MallUtil. canUse is not read from JSON and stays 0 until setCanUse, while
 * userStatus can be changed after parsing. writeToParcel and the Parcel constructor must handle
 * the fields in the same order for a round trip to restore them.
 */
package com.priretec.goods.main.tf;

import android.os.Parcel;
import android.os.Parcelable;

import com.priretec.goods.Utils.MallUtil;

import org.json.JSONObject;

// CP_CODE 优惠券编码
// CP_NAME 优惠券名称
// CP_NUM 优惠券数量
// CP_MONEY 面值
// START_DATE 开始时间
// END_DATE 结束时间
// RULE_TYPE 使用规则类型0无门槛1消费满一定金额
// OVER_MONEY 满金额
// LOCK_NUM 锁定数量
// STATUS 状态0禁用1启用
// USER_STATUS 用户优惠券状态 0未领取1已领取2已经过期
// USER_STATUS_TEXT 状态描述
// RULE_TYPE_TEXT 使用规则描述
// FETCH_TEXT 领取中的文本描述
// RULE_TEXT 使用规则文本
public class TFCouponInfo implements Parcelable {

    public TFCouponInfo(JSONObject obj){
        id = obj.optInt("ID",0);
        cpCode = obj.optString("CP_CODE","");
        cpName = obj.optString("CP_NAME","");
        cpNum = obj.optInt("CP_NUM",0);
        cpMoney = obj.optDouble("CP_MONEY",0);
        // optString without a fallback gives an empty string for a missing date key, and that
        // empty string is what reaches the MallUtil formatter.
        startDate = MallUtil.timeDateWithFormat(obj.optString("START_DATE"),"yyyy.MM.dd");
        endDate = MallUtil.timeDateWithFormat(obj.optString("END_DATE"),"yyyy.MM.dd");
        ruleType = obj.optInt("RULE_TYPE",0);
        overMoney = obj.optDouble("OVER_MONEY",0);
        lockNum = obj.optInt("LOCK_NUM",0);
        status = obj.optInt("STATUS",0);
        userStatus = obj.optInt("USER_STATUS",0);
        ruleTypeText = obj.optString("RULE_TYPE_TEXT","");
        userStatusText = obj.optString("USER_STATUS_TEXT","");
        fetchText = obj.optString("FETCH_TEXT","");
        ruleText = obj.optString("RULE_TEXT","");
    }
    private int id;
    private String cpCode;
    private String cpName;
    private int cpNum;
    private double cpMoney;
    private String startDate;
    private String endDate;
    private int ruleType;
    private double overMoney;
    private int lockNum;
    private int status;
    private int userStatus;
    private String userStatusText;
    private String ruleTypeText;
    private String fetchText;
    private String ruleText;
    /**
     * Set only through setCanUse; it still travels in the Parcel, so a value set before passing
     * the coupon survives the trip.
     */
    private int canUse;

    /**
     * The only parsed field that can be changed later; the change is written to the Parcel like
     * the others.
     */
    public void setUserStatus(int userStatus) {
        this.userStatus = userStatus;
    }

    public String getFetchText() {
        return fetchText;
    }

    public int getId() {
        return id;
    }

    public String getCpCode() {
        return cpCode;
    }

    public String getCpName() {
        return cpName;
    }

    public int getCpNum() {
        return cpNum;
    }

    public double getCpMoney() {
        return cpMoney;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public int getRuleType() {
        return ruleType;
    }

    public double getOverMoney() {
        return overMoney;
    }

    public int getLockNum() {
        return lockNum;
    }

    public int getStatus() {
        return status;
    }

    public int getUserStatus() {
        return userStatus;
    }

    public String getUserStatusText() {
        return userStatusText;
    }

    public String getRuleTypeText() {
        return ruleTypeText;
    }

    public int getCanUse() {
        return canUse;
    }

    public String getRuleText() {
        return ruleText;
    }

    public void setCanUse(int canUse) {
        this.canUse = canUse;
    }

    /**
     * Lists every field, including canUse, for logging.
     */
    @Override
    public String toString() {
        return "TFCouponInfo{" +
                "id=" + id +
                ", cpCode='" + cpCode + '\'' +
                ", cpName='" + cpName + '\'' +
                ", cpNum=" + cpNum +
                ", cpMoney=" + cpMoney +
                ", startDate='" + startDate + '\'' +
                ", endDate='" + endDate + '\'' +
                ", ruleType=" + ruleType +
                ", overMoney=" + overMoney +
                ", lockNum=" + lockNum +
                ", status=" + status +
                ", userStatus=" + userStatus +
                ", userStatusText='" + userStatusText + '\'' +
                ", ruleTypeText='" + ruleTypeText + '\'' +
                ", fetchText='" + fetchText + '\'' +
                ", ruleText='" + ruleText + '\'' +
                ", canUse=" + canUse +
                '}';
    }

    /**
     * Reads values back in exactly the order writeToParcel wrote them; a Parcel holds no field
     * names, so changing one list without the other shifts every later value.
     */
    protected TFCouponInfo(Parcel in) {
        id = in.readInt();
        cpCode = in.readString();
        cpName = in.readString();
        cpNum = in.readInt();
        cpMoney = in.readDouble();
        startDate = in.readString();
        endDate = in.readString();
        ruleType = in.readInt();
        overMoney = in.readDouble();
        lockNum = in.readInt();
        status = in.readInt();
        userStatus = in.readInt();
        userStatusText = in.readString();
        ruleTypeText = in.readString();
        fetchText = in.readString();
        ruleText = in.readString();
        canUse = in.readInt();
    }

    /**
     * Writes all 17 fields. userStatusText comes before ruleTypeText here and in the reader, an
     * order that differs from the JSON constructor but matches on both Parcel sides.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(cpCode);
        dest.writeString(cpName);
        dest.writeInt(cpNum);
        dest.writeDouble(cpMoney);
        dest.writeString(startDate);
        dest.writeString(endDate);
        dest.writeInt(ruleType);
        dest.writeDouble(overMoney);
        dest.writeInt(lockNum);
        dest.writeInt(status);
        dest.writeInt(userStatus);
        dest.writeString(userStatusText);
        dest.writeString(ruleTypeText);
        dest.writeString(fetchText);
        dest.writeString(ruleText);
        dest.writeInt(canUse);
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this static field to rebuild instances, and arrays of them, from a Parcel.
     */
    public static final Creator<TFCouponInfo> CREATOR = new Creator<TFCouponInfo>() {
        @Override
        public TFCouponInfo createFromParcel(Parcel in) {
            return new TFCouponInfo(in);
        }

        @Override
        public TFCouponInfo[] newArray(int size) {
            return new TFCouponInfo[size];
        }
    };
}
