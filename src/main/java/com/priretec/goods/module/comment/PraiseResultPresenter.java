/*
 * Requests a shareable QR code URL for a brand shop and reports the outcome to a view interface.
 * fetchQRCode shows a loading indicator and posts the request. Both the success and failure
 * callbacks funnel into qrCodeResponse, which hides the indicator and then either shows an error
 * toast or passes the URL to the view.
 */
package com.priretec.goods.module.comment;

import android.content.Context;
import android.text.TextUtils;

import com.priretec.goods.R;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.Utils.UserInfo;

import org.json.JSONObject;

public class PraiseResultPresenter {
    private Context context;
    private IPraiseResultView iPraiseResultView;

    public PraiseResultPresenter(Context context, IPraiseResultView iPraiseResultView) {
        this.context = context;
        this.iPraiseResultView = iPraiseResultView;
    }

    //获取二维码
    public void fetchQRCode(String brandShopId) {
        iPraiseResultView.showLoading(context);
        try {
            JSONObject json = new JSONObject();
            json.put("USER_ID", UserInfo.instance().getUserId());
            json.put("CODE_TYPE", 4);
            // The seller id is sent only when the stored shop id is positive.
            if (UserInfo.instance().getShopId() > 0) {
                json.put("MEMBER_SELLER_ID", UserInfo.instance().getShopId());
            }
            json.put("BRAND_SHOP_ID", brandShopId);

            // Success and failure share one handler, which tells them apart by which argument is
            // empty.
            HttpClient.getInstance(context).requestAsyn("XappQrFilter", HttpClient.TYPE_POST_JOSN, json,
                    new HttpClient.ReqCallBack() {
                        @Override
                        public void onReqSuccess(String result) {
                            qrCodeResponse(result, "");
                        }

                        @Override
                        public void onReqFailed(String errorMsg) {
                            qrCodeResponse("", errorMsg);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void qrCodeResponse(String result, String errorMsg) {
        // 关闭Dialog
        iPraiseResultView.hideLoading(context);

        // 请求出错
        if (!TextUtils.isEmpty(errorMsg)) {
            iPraiseResultView.showToast(errorMsg);
            return;
        }

        // 响应对象处理
        try {
            JSONObject response = new JSONObject(result);
            // A missing or non-numeric CODE is read as 0.
            boolean isSuccess = (response.optInt("CODE", 0) == ResponseCodeUtils.CODE_SUCCESS);
            if (!isSuccess) {
                String msg = response.optString("ERROR");
                // Falls back to the generic network error text when the server sends no ERROR
                // message.
                if (TextUtils.isEmpty(msg)) {
                    msg = context.getResources().getString(R.string.net_error);
                }
                iPraiseResultView.showToast(msg);
            } else {
                // If DATA is absent, the null access on the next line throws, and the catch below
                // turns it into a network error toast.
                JSONObject jsonBody = response.optJSONObject("DATA");
                String shareCodeUrl = jsonBody.optString("SHARE_CODE_URL");

                iPraiseResultView.rendData(shareCodeUrl);
            }
        } catch (Exception e) {
            // Also reached when the failure callback passed an empty message, because the empty
            // result then cannot be parsed as JSON.
            e.printStackTrace();
            iPraiseResultView.showToast(context.getResources().getString(R.string.net_error));
        }
    }
}
