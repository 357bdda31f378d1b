/*
 * Submits a new receiving address from the add-address form and reports the outcome through the
 * IAddNewAddressView it is given. addNewAddess shows the loading dialog, packs the fields into a
 * JSON body and posts it asynchronously. Both the success and the failure callback funnel into
 * onResponse. onResponse hides the dialog and picks the toast text from the server reply, the
 * transport error or a fixed fallback. Only a CODE equal to ResponseCodeUtils.CODE_SUCCESS
 * triggers addAddressSuccess.
 */
package com.priretec.goods.Utils.addnewaddress;

import android.content.Context;
import android.text.TextUtils;

import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.ResponseCodeUtils;

import org.json.JSONObject;

public class AddNewAddressPresenter {

    private Context context;
    private IAddNewAddressView iAddNewAddressView;

    public AddNewAddressPresenter(Context context,IAddNewAddressView iAddNewAddressView){
        this.context = context;
        this.iAddNewAddressView = iAddNewAddressView;

    }

    /**
     * areaText is only the display text and is not sent.
     */
    public void addNewAddess(String name,String phoneNo,String areaText,String address,boolean isDefault,
                             String province,String city,String county){
        // Loading is shown before the request; onResponse or the catch below hides it.
        iAddNewAddressView.showLoading(context);

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("NAME",name);
            jsonObject.put("ADDRESS",address);
            jsonObject.put("PHONENO",phoneNo);
            // Sent as the integer 1 or 0 rather than a JSON boolean.
            jsonObject.put("ISDEFAULT",isDefault?1:0);
            jsonObject.put("PROVINCE",province);
            jsonObject.put("CITY",city);
            jsonObject.put("COUNTY",county);


            HttpClient.getInstance(context).requestAsyn("ReceiverAdd", HttpClient.TYPE_POST_JOSN, jsonObject, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {

                    onResponse(result,"");
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    // Passing an empty result makes the JSON parse in onResponse throw, so a
                    // failure lands in its catch and toasts errorMsg.
                    onResponse("",errorMsg);
                }
            });
        } catch (Exception e) {
            iAddNewAddressView.hideLoading(context);
            e.printStackTrace();
        }
    }

    private void onResponse(String result,String msg){
        iAddNewAddressView.hideLoading(context);

        try {
            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.getInt("CODE");
            if(code == ResponseCodeUtils.CODE_SUCCESS){
                iAddNewAddressView.showToast("地址上传成功");
                iAddNewAddressView.addAddressSuccess();

            }else {
                // getString throws if ERROR is absent, which sends control to the catch. An empty
                // ERROR falls back to msg, then to the fixed text.
                String error = jsonObject.getString("ERROR");
                if(TextUtils.isEmpty(error)){
                    if(TextUtils.isEmpty(msg)){
                        error = "收货地址上传失败，请稍后重试";
                    }else {
                        error = msg;
                    }
                }
                iAddNewAddressView.showToast(error);
            }
        } catch (Exception e) {
            iAddNewAddressView.showToast(TextUtils.isEmpty(msg) ? "收货地址上传失败，请稍后重试" : msg);
            e.printStackTrace();
        }
    }
}
