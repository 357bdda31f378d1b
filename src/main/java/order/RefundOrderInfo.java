/*
 * Describes one refund or return line item for display. The JSONObject constructor maps the
 * server's uppercase keys onto the fields. It chooses the status text from IS_REFUND and keeps
 * only the first shipment record. writeToParcel and the Parcel constructor carry the same fields
 * in the same order, and the shipment travels as a nested Parcelable. The fields are set only by
 * the two constructors and exposed through getters.
 */
package order;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.priretec.goods.Utils.MallUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class RefundOrderInfo implements Parcelable{

    /**
     * The reads follow the write order in writeToParcel one for one, so a new field must be added
     * at the same position in both methods.
     */
    protected RefundOrderInfo(Parcel in) {
        code = in.readString();
        prodId = in.readInt();
        storeName = in.readString();
        orderTime = in.readString();
        cover = in.readString();
        orderNo = in.readString();
        productName = in.readString();
        colorName = in.readString();
        specName = in.readString();
        amount = in.readDouble();
        qty = in.readInt();
        status = in.readInt();
        statusStr = in.readString();
        isRefund = in.readInt();

        id = in.readInt();
        orderId = in.readInt();
        orderDetailId = in.readInt();

        reason = in.readString();
        remark = in.readString();
        // The RefundExressInfo class loader is passed so the nested object can be rebuilt. This
        // yields null if null was written, which happens when the JSON had no shipment.
        exressInfo = in.readParcelable(RefundExressInfo.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeInt(prodId);
        dest.writeString(storeName);
        dest.writeString(orderTime);
        dest.writeString(cover);
        dest.writeString(orderNo);
        dest.writeString(productName);
        dest.writeString(colorName);
        dest.writeString(specName);

        dest.writeDouble(amount);
        dest.writeInt(qty);
        dest.writeInt(status);
        dest.writeString(statusStr);
        dest.writeInt(isRefund);

        dest.writeInt(id);
        dest.writeInt(orderId);
        dest.writeInt(orderDetailId);

        dest.writeString(reason);
        dest.writeString(remark);
        // exressInfo may be null, and writeParcelable records that so readParcelable restores
        // null.
        dest.writeParcelable(exressInfo, flags);
    }

    public static final Creator<RefundOrderInfo> CREATOR = new Creator<RefundOrderInfo>() {
        @Override
        public RefundOrderInfo createFromParcel(Parcel in) {
            return new RefundOrderInfo(in);
        }

        @Override
        public RefundOrderInfo[] newArray(int size) {
            return new RefundOrderInfo[size];
        }
    };

    public String getCode() {
        return code;
    }

    public int getProdId() {
        return prodId;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public String getCover() {
        return cover;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getProductName() {
        return productName;
    }

    public String getColorName() {
        return colorName;
    }

    public String getSpecName() {
        return specName;
    }

    public double getAmount() {
        return amount;
    }

    public int getQty() {
        return qty;
    }

    public int getStatus() {
        return status;
    }

    public String getStatusStr() {
        return statusStr;
    }

    public int getIsRefund() {
        return isRefund;
    }


    public int getId() {
        return id;
    }

    public int getOrderId() {
        return orderId;
    }

    public int getOrderDetailId() {
        return orderDetailId;
    }

    public String getReason() {
        return reason;
    }

    public String getRemark() {
        return remark;
    }

    /**
     * Returns null when the source JSON had no EXPRESS_INFO_LIST or an empty one.
     */
    public RefundExressInfo getExressInfo() {
        return exressInfo;
    }

    //代码
    private String code;
    //产品id
    private int prodId;
    //名称
    private String storeName;
    //订单时间
    private String orderTime;
    //图片
    private String cover;
    //订单号
    private String orderNo;
    //产品名称
    private String productName;
    //产品颜色
    private String colorName;
    //产品规格
    private String specName;
    //金额
    private double amount;
    //商品购买数量
    private int qty;
    //状态
    private int status;
    //退款状态
    private String statusStr;
    //0：退货状态
    //1：退款状态
    private int isRefund;

    //退款退货id
    private int id;
    //订单id
    private int orderId;
    //订单详情id
    private int orderDetailId;

    //原因
    private String reason;
    //备注
    private String remark;

    //物流信息
    private RefundExressInfo exressInfo;

    /**
     * Every read uses opt methods, so missing keys never throw. Strings fall back to "" and
     * numbers fall back to 0, except for the values noted below.
     */
    public RefundOrderInfo(JSONObject json){
        code = json.optString("CODE","");
        prodId = json.optInt("PROD_ID",0);
        storeName = json.optString("STORE_NAME","");
        // ORDER_TIME is stored already converted by MallUtil.timeDate, so getOrderTime returns the
        // formatted form.
        orderTime = MallUtil.timeDate(json.optString("ORDER_TIME"),true);
        cover = json.optString("COVER","");
        orderNo = json.optString("ORDER_NO","");
        productName = json.optString("PRODUCT_NAME","");
        colorName = json.optString("COLOR_NAME","");
        specName = json.optString("SPEC_NAME","");
        // The explicit 0 default avoids the NaN that optDouble otherwise returns for a missing
        // AMOUNT.
        amount = json.optDouble("AMOUNT",0);
        qty = json.optInt("QTY");
        status = json.optInt("STATUS");
        String str = "";
        str = json.optString("RETURN_STATUS_TEXT");
        if (TextUtils.isEmpty(str)){
        }
        statusStr = str;
        isRefund = json.optInt("IS_REFUND");
        // statusStr always ends up set here. For example, IS_REFUND 1 selects REFUND_STATUS_TEXT,
        // while 0, a missing key or any other number selects RETURN_STATUS_TEXT.
        if (isRefund == 1){
            //退款状态
            statusStr = json.optString("REFUND_STATUS_TEXT");
        }else {
            //退货状态
            statusStr = json.optString("RETURN_STATUS_TEXT");
        }
        //订单退货id
        id = json.optInt("ID");
        //订单id
        orderId = json.optInt("ORDER_ID");
        // All three ids default to 0 when absent, so 0 cannot be told apart from a missing value.
        orderDetailId = json.optInt("ORDER_DETAIL_ID");

        //原因、备注
        reason = json.optString("REASON");
        remark = json.optString("REMARK");

        //快递
        JSONArray array = json.optJSONArray("EXPRESS_INFO_LIST");
        // Only the first shipment is kept: a list of three entries yields the record at index 0,
        // and a null or empty list leaves exressInfo null.
        if (array != null && array.length()>0){
            JSONObject obj = array.optJSONObject(0);
            exressInfo = new RefundExressInfo(obj);
        }



    }



}
