/*
 * Starts an in-app payment for one or more orders through either WeChat Pay or Alipay. pay picks
 * the channel. Each channel sums the orders' totalPrice values, collects their orderNo values and
 * asks the app's server for payment data through HttpClient, with a loading dialog shown before
 * the request and cancelled in the response handler. For WeChat the server returns a prepay id,
 * and the client builds and MD5-signs the PayReq itself. For Alipay the server's message string
 * goes to AlipayUtil, whose result decides which screen opens next.
 */
package com.priretec.goods.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.priretec.goods.R;
import com.priretec.goods.groupbuy.MineAssembleActivity;
import com.priretec.goods.order.MyOrderActivity;
import com.priretec.goods.pay.AlipayUtil;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayUtils {
    private static final String WX_AppId = "YOUR_WX_APP_ID";
    private static final String WX_PartnerId = "YOUR_WX_PARTNER_ID";
    private static final String WX_SignKey = "YOUR_WX_SIGN_KEY";

    private IWXAPI wxApi;

    /**
     * Type "1" means WeChat; any other value goes to Alipay. saleType defaults to -1, must be
     * stored as an Integer when present, and is used only on the Alipay path. params must hold an
     * "order" list of maps.
     */
    public static void pay(HashMap params, String type, final Context context, final Activity activity) {
        int saleType = -1;
        if (params.containsKey("saleType")){
            saleType = (int)params.get("saleType");
        }
        final ArrayList orderList = (ArrayList) params.get("order");
        if (type.equals("1")){
           featchWXPrepayId(context, orderList);
        }else{//alipay
           featchAliPayInfo(saleType, context, activity, orderList);
        }
    }

    public static void featchAliPayInfo(final int saleType, final Context context, final Activity activity, final ArrayList orderList) {
        LoadingDialog.make(context).show();
        double totalPriceAll = 0.0;
        try {
            JSONArray array = new JSONArray();
            for (int i = 0; i < orderList.size(); i++) {
                HashMap hashMap = (HashMap) orderList.get(i);
                // Each totalPrice must be a boxed Double, or the cast throws into the catch below,
                // which cancels the dialog and shows a toast. Orders of 12.5 and 7.5 give 20.0
                // before MallUtil formats it.
                totalPriceAll += (double)hashMap.get("totalPrice");
                array.put(hashMap.get("orderNo"));
            }

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("orders", array);
            jsonObject.put("totalFee", MallUtil.doubleToString(totalPriceAll));
            String appName = MallUtil.getAppName(context);
            jsonObject.put("subject",TextUtils.isEmpty(appName)?"个性定制":appName);
            jsonObject.put("productCode", "QUICK_MSECURITY_PAY");
            // Both callbacks go through alipayResponse. On failure the result is an empty string,
            // whose JSON parse throws and shows the generic failure toast.
            HttpClient.getInstance(context).requestAsyn("AliTradeAppPay", HttpClient.TYPE_POST_JOSN, jsonObject, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    alipayResponse(result,"", saleType, context, activity, orderList);
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    alipayResponse("",errorMsg, saleType, context, activity, orderList);
                }
            });



        }catch (Exception e){
            LoadingDialog.cancel();
            e.printStackTrace();
            Toast.makeText(context,"支付信息获取失败，请稍后重试",Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Cancels the dialog first on every path. A reply whose isSuccess is true passes its message
     * on to AlipayUtil; false shows the message, or a fallback text when it is empty.
     */
    private static void alipayResponse(String result, String errorMsg, int saleType, Context context, Activity activity, ArrayList orderList){
        LoadingDialog.cancel();
        try{
            JSONObject object = new JSONObject(result);
            boolean isSuccess = object.optBoolean("isSuccess");
            String message = object.optString("message");
            if (isSuccess){
                alipay(message, saleType, context, activity, orderList);
            }else {
                Toast.makeText(context,TextUtils.isEmpty(message)?"服务繁忙":message,Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e){
            Toast.makeText(context,"支付信息获取失败，请稍后重试",Toast.LENGTH_SHORT).show();
        }
    }

    private static void alipay(String result, final int saleType, final Context context, final Activity activity,final ArrayList orderList){
        AlipayUtil alipayUtil = new AlipayUtil();
        alipayUtil.toAlipay(activity,result);
        alipayUtil.setOnAliPayListener(new AlipayUtil.OnAliPayListener() {
            @Override
            public void aliPaySunccess() {
                // Only saleType 4 opens MineAssembleActivity; every other type, and every failed
                // payment, opens MyOrderActivity.
                if(saleType==4){
                    jumpMineAssemble(orderList, activity, context);
                }else{
                    jumpOrderList(activity, context);
                }

            }

            @Override
            public void aliPayFailed(String errorMsg) {
               jumpOrderList(activity, context);
            }
        });

    }


    /**
     * Opens the order list with extra type 1 and finishes the current activity, so Back does not
     * return to it.
     */
    private static void jumpOrderList(Activity activity, Context context) {
        Intent intent = new Intent(activity, MyOrderActivity.class);
        intent.putExtra("type", 1);
        context.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        activity.finish();
    }

    private static void jumpMineAssemble(ArrayList orderList, Activity activity, Context context) {
        // Only the first order's id is passed on, so orderList must not be empty here.
        HashMap hashMap = (HashMap) orderList.get(0);
        Intent intent = new Intent(activity,MineAssembleActivity.class);
        intent.putExtra("id", String.valueOf(hashMap.get("id")));
        intent.putExtra("type", "open");
        context.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
        activity.finish();
    }

    public static void featchWXPrepayId(final Context context, final ArrayList orderList){
        // The check comes before any dialog or request, so without WeChat only a toast is shown.
        IWXAPI wxapi = WXAPIFactory.createWXAPI(context, null);
        boolean isInstalled = wxapi.isWXAppInstalled();
        if (!isInstalled){
            Toast.makeText(context,"没有安装微信，请安装微信后再支付~~",Toast.LENGTH_SHORT).show();
            return;
        }
        LoadingDialog.make(context).show();
        double totalPriceAll = 0.0;
        try {
            JSONArray array = new JSONArray();
            for (int i = 0; i < orderList.size(); i++) {
                HashMap hashMap = (HashMap) orderList.get(i);
                totalPriceAll += (double)hashMap.get("totalPrice");
                array.put(hashMap.get("orderNo"));
            }

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("appid", WX_AppId);
            jsonObject.put("orders", array);
            // The fee is sent in hundredths of the summed price, rounded: 19.99 + 5.01 gives
            // "2500". Rounding also absorbs floating-point error, since 0.1 + 0.2 =
            // 0.30000000000000004 still gives 30.
            jsonObject.put("total_fee", String.valueOf(Math.round(100*totalPriceAll)));
            jsonObject.put("trade_type", "APP");
            jsonObject.put("spbill_ip", "192.168.1.1");
            String appName = MallUtil.getAppName(context);
            jsonObject.put("body",TextUtils.isEmpty(appName)?"个性定制":appName);
            HttpClient.getInstance(context).requestAsyn("WXPay", HttpClient.TYPE_POST_JOSN, jsonObject, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    prepayIdResponse(result,"", context);
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    prepayIdResponse("",errorMsg, context);
                }
            });



        }catch (Exception e){
            LoadingDialog.cancel();
            e.printStackTrace();
            Toast.makeText(context,"支付信息获取失败，请稍后重试",Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * The reply must carry the key prepay_Id with exactly that casing; when it is empty or
     * missing, the reply's message or a fallback text is shown. A failed request arrives as an
     * empty string, which fails to parse and shows the generation-failed toast.
     */
    private static void prepayIdResponse(String response, String errorMsg, Context context){
        LoadingDialog.cancel();
        try{
            JSONObject object = new JSONObject(response);
            String prepayId = object.optString("prepay_Id");
            if (TextUtils.isEmpty(prepayId)){
                String message = object.optString("message");
                Toast.makeText(context,TextUtils.isEmpty(message)?"服务繁忙":message,Toast.LENGTH_SHORT).show();
            }else {
                sendRequest(prepayId, context);
            }
        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(context,"支付信息生成失败，请稍后重试",Toast.LENGTH_SHORT).show();
        }
    }

    private static void sendRequest(String prepayId, Context context){
        IWXAPI msgApi = WXAPIFactory.createWXAPI(context, null);
        // The app id is registered with the SDK before sendReq.
        msgApi.registerApp(WX_AppId);
        //2.微信支付所需要的参数
        PayReq request = new PayReq();
        request.appId = WX_AppId;
        request.partnerId = WX_PartnerId;
        request.prepayId= prepayId;
        request.packageValue = "Sign=WXPay";
        request.nonceStr= getNonceStr();
        request.timeStamp= String.valueOf(genTimeStamp());
        //3.将请求的参数放到Map集合当中
        SortedMap<Object,Object> parameters = new TreeMap<>();
        parameters.put("appid",request.appId);
        parameters.put("noncestr",request.nonceStr);
        parameters.put("package",request.packageValue);
        parameters.put("partnerid",request.partnerId);
        parameters.put("prepayid",request.prepayId);
        parameters.put("timestamp",request.timeStamp);

        //4.根据第三步的Map集合生成sign
        request.sign = createSign("UTF-8",parameters);
        msgApi.sendReq(request);

    }

    /**
     * 生成签名
     */
    public static String createSign(String characterEncoding, SortedMap<Object,Object> params) {
        // Entries with null or empty values and the keys sign and key are skipped, then key=<sign
        // key> is appended last. {a=1, b="", c=3} gives a=1&c=3&key=… before hashing. The MD5
        // result is upper-cased, and keys must be Strings or the cast throws.
        StringBuffer sb = new StringBuffer();
        Set<Map.Entry<Object,Object>> entrys = params.entrySet();
        for (Map.Entry<Object,Object> entry : entrys) {
            String k = (String) entry.getKey();
            Object v = entry.getValue();
            if(null != v && !"".equals(v)
                    && !"sign".equals(k) && !"key".equals(k)){
                sb.append(k+"="+v+"&");
            }
        }
        sb.append("key=" + WX_SignKey);
        String sign = MD5Util.MD5Encode(sb.toString(), characterEncoding).toUpperCase();
        return sign;
    }


    private static String getNonceStr(){
        Random random = new Random();
        // The nonce is the MD5 result of a random number from 0 to 9999, upper-cased.
        String nonceStr = MD5Util.MD5Encode(String.valueOf(random.nextInt(10000)), "UTF-8").toUpperCase();
        return nonceStr;
    }

    private static long genTimeStamp() {
        // Seconds since the Unix epoch, used as the PayReq timestamp.
        return System.currentTimeMillis() / 1000;
    }
}
