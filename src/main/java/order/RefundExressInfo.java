/*
 * Holds one shipment record for a return. The record is read once from a server JSON object and
 * can be sent through a Parcel. The JSON reads use optXxx, so a missing key leaves "" in a string
 * field and 0 in refundId. The Parcel constructor has to read the fields in exactly the order
 * writeToParcel writes them.
 */
package order;

import android.os.Parcel;
import android.os.Parcelable;

import com.priretec.goods.Utils.MallUtil;

import org.json.JSONObject;

/**
 * 退货物流信息
 */
public class RefundExressInfo implements Parcelable {


    //快递号
    private String expressNum;
    //快递名称
    private String exrepssName;

    //快递时间
    private String extressTime;

    //退货id
    private int refundId;
    private double fee;
    private String phone;


    public RefundExressInfo(JSONObject json){
        expressNum = json.optString("EXPRESS_NO");
        exrepssName = json.optString("EXPRESSNAME");
        // The time is stored already formatted by MallUtil.timeDate, not as the raw RETURN_TIME
        // value.
        extressTime = MallUtil.timeDate(json.optString("RETURN_TIME"),true);

        refundId = json.optInt("RETURN_ID");
        // optDouble with no fallback yields NaN, not 0, when FEE is absent or not numeric.
        fee = json.optDouble("FEE");
        phone = json.optString("MOBILE_NO");
    }

    /**
     * The sequence must mirror writeToParcel, because a Parcel has no field names.
     */
    protected RefundExressInfo(Parcel in) {
        expressNum = in.readString();
        exrepssName = in.readString();
        extressTime = in.readString();
        refundId = in.readInt();
        fee = in.readDouble();
        phone = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(expressNum);
        dest.writeString(exrepssName);
        dest.writeString(extressTime);
        dest.writeInt(refundId);
        dest.writeDouble(fee);
        dest.writeString(phone);
    }

    /**
     * Android finds this static field by its name when it rebuilds instances, including the nested
     * one inside RefundOrderInfo.
     */
    public static final Creator<RefundExressInfo> CREATOR = new Creator<RefundExressInfo>() {
        @Override
        public RefundExressInfo createFromParcel(Parcel in) {
            return new RefundExressInfo(in);
        }

        @Override
        public RefundExressInfo[] newArray(int size) {
            return new RefundExressInfo[size];
        }
    };





}
