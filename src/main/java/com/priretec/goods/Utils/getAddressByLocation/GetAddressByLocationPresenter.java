/*
 * Fetches the device location, posts it to the LocationFilter endpoint and hands the returned
 * address list to an IGetAddressByLocationView. getAddressByLocation starts the chain. The
 * location callback builds the request body, shows the loading dialog and fires an asynchronous
 * POST. Both outcomes of that request meet in onResponse, which hides the dialog and then either
 * renders addresses or shows a toast. The view and context given to the constructor are the only
 * state, and every step uses them.
 */
package com.priretec.goods.Utils.getAddressByLocation;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.LocationUtils;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.module.photoChoose.bean.TagLocationBean;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;

import java.util.List;

import org.json.JSONObject;

/**
 * 根据地理位置加载地址
 *
 */
public class GetAddressByLocationPresenter {
    private IGetAddressByLocationView iGetAddressByLocationView;
    private Context context;

    public GetAddressByLocationPresenter(IGetAddressByLocationView iGetAddressByLocationView, Context context) {
        this.iGetAddressByLocationView = iGetAddressByLocationView;
        this.context = context;
    }

    public void getAddressByLocation() {
        LocationUtils.getInstance(context).getLngAndLat(new LocationUtils.OnLocationResultListener() {
            @Override
            public void onLocationResult(Location location) {
                try{
                    // If location is null or building the request throws, the catch cancels the
                    // loading dialog and reports nothing else to the view.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("LONGITUDE",location.getLongitude());
                    jsonObject.put("LATITUDE",location.getLatitude());
                    jsonObject.put("coord_type","wgs84ll");
                    iGetAddressByLocationView.showLoading(context);
                    HttpClient.getInstance(context).requestAsyn("LocationFilter", HttpClient.TYPE_POST_JOSN, jsonObject, new HttpClient.ReqCallBack() {
                        @Override
                        public void onReqSuccess(String result) {
                            // Success passes an empty error and failure passes an empty body, so
                            // onResponse tells them apart by whether result is empty.
                            onResponse(result,"");
                        }

                        @Override
                        public void onReqFailed(String errorMsg) {
                            onResponse("",errorMsg);
                        }
                    });
                }catch (Exception e){
                    LoadingDialog.cancel();
                    e.printStackTrace();
                }
            }

            @Override
            public void OnLocationChange(Location location) {

            }
        });
    }

    private void onResponse(String result, String errorMsg) {
        // Hiding first means the dialog closes on every path below, including parse errors.
        iGetAddressByLocationView.hideLoading(context);
        // A failed request has no body to parse; show its error directly
        if(TextUtils.isEmpty(result)){
            iGetAddressByLocationView.showToast(TextUtils.isEmpty(errorMsg)?"获取默认地址失败，请稍后重试":errorMsg);
            return;
        }
        try{
            JSONObject json = new JSONObject(result);
            // A missing CODE or ERROR key throws a JSONException, which the catch only prints, so
            // the user sees no message.
            if(json.getInt("CODE")!=ResponseCodeUtils.CODE_SUCCESS){
                String errMessage = json.getString("ERROR");
                if(TextUtils.isEmpty(errMessage)){
                    errMessage =  TextUtils.isEmpty(errorMsg)?"获取默认地址失败，请稍后重试":errorMsg;
                }
                iGetAddressByLocationView.showToast(errMessage);
                return;
            }
            // When DATA is absent or empty, nothing is rendered and no toast is shown.
            if(JSON.parseObject(result).getJSONArray("DATA")!=null&&JSON.parseObject(result).getJSONArray("DATA").size()>0){
                List<TagLocationBean> tagLocationBeanList = JSON.parseArray(String.valueOf(JSON.parseObject(result).getJSONArray("DATA")),TagLocationBean.class);
                if(tagLocationBeanList!=null&&tagLocationBeanList.size()>0){
                    iGetAddressByLocationView.rendAddressData(tagLocationBeanList);
                }else{
                    iGetAddressByLocationView.showToast("暂无地址信息");
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
