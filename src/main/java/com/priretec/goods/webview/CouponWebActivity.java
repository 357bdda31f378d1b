package com.priretec.goods.webview;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.priretec.goods.MainActivity;
import com.priretec.goods.R;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.Utils.Topbar;
import com.priretec.goods.Utils.UserInfo;
import com.priretec.goods.login.TFLoginActivity;
import com.priretec.goods.product.ClassifyListActivity;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;

import org.json.JSONArray;
import org.json.JSONObject;

public class CouponWebActivity extends AppCompatActivity {

    /**
     * Stays null until loadWebView runs. useCouponResponse and centerResponse test it to choose
     * between setting up the view and only loading a new URL.
     */
    private WebView webView;
    /**
     * True only when the activity was opened with the "center" extra. In that mode a "user" coupon
     * operation closes the activity instead of showing the user list.
     */
    private boolean centerBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_web);
        Topbar topbar = (Topbar) findViewById(R.id.coupon_web_top_bar);
        topbar.setTitle("优惠券");
        topbar.setOnTopbarClick(new Topbar.topbarClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {

            }
        });
        centerBack = false;
        Intent intent = getIntent();
        // The "coupon" extra takes priority over "center". choose.html loads at once with no
        // request, and index defaults to 0. For example, coupon "abc" with index 2 gives
        // choose.html?coupon=abc&index=2.
        if (intent.hasExtra("coupon")) {
            loadWebView("choose.html", "?coupon=" + intent.getStringExtra("coupon") + "&index=" + intent.getIntExtra("index", 0));
        } else {
            if (intent.hasExtra("center")) {
                centerBack = true;
                requestCouponCenter("");
            } else {
                // The default mode opens the first tab: status "1" with item "item1", matching the
                // mapping used for the page's couponOperate calls.
                requestUserCoupon("1", "item1");
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Blanks the page and its history, then detaches the view from its parent before
        // destroy(), so the destroyed view is no longer part of the layout.
        if (webView != null) {
            webView.loadData(null, "text/html", "UTF-8");
            webView.clearHistory();

            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }

        super.onDestroy();
    }

    /**
     * Binds the layout's WebView to the field, turns on JavaScript, zoom, DOM storage and caching,
     * and installs the protocol handler. page is a file under html/coupon in the assets, and get
     * is appended unchanged as the query string, with null meaning none.
     */
    private void loadWebView(String page, String get) {
        Topbar topbar = (Topbar) findViewById(R.id.coupon_web_top_bar);
        // Once any page is shown, the native top bar is hidden. The title set in onCreate is
        // therefore only visible while the first request is pending.
        topbar.setVisibility(View.GONE);
        webView = (WebView) findViewById(R.id.coupon_web_view);
        // 启用支持javascript
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // 设置可以支持缩放
        webView.getSettings().setSupportZoom(true);
        // 设置出现缩放工具
        webView.getSettings().setBuiltInZoomControls(true);
        // 扩大比例的缩放
        webView.getSettings().setUseWideViewPort(true);
        // 自适应屏幕
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();
                // 处理页面发起的 protocol:// 调用
                if (scheme.equals("protocol")) {
                    String host = uri.getAuthority();
                    if (host.equals("goBack")) {
                        goBack(uri);
                    } else {
                        // couponOperate is dispatched on its "code" query value. An unknown code
                        // does nothing but is still consumed.
                        if (host.equals("couponOperate")) {
                            String code = uri.getQueryParameter("code");
                            if (code.equals("user")) {
                                // In center mode the user-list request is skipped and the activity
                                // closes, returning to the caller.
                                if (centerBack) {
                                    finish();
                                    return true;
                                }
                                String param = uri.getQueryParameter("param");
                                // Maps the page's tab names to the server status. item2 becomes
                                // "2", item3 becomes "-1", and item1 or anything else stays "1".
                                // For example, param=item3 leads to requestUserCoupon("-1",
                                // "item3").
                                String status = "1";
                                if (param.equals("item2")) {
                                    status = "2";
                                } else if (param.equals("item3")) {
                                    status = "-1";
                                }
                                // With a delay parameter, the WebView first steps back in its
                                // history and the request follows about 500 ms later. Without it,
                                // the request is sent at once.
                                String delay = uri.getQueryParameter("delay");
                                if (delay != null) {
                                    webView.goBack();
                                    userCouponDelay(status, param);
                                } else {
                                    requestUserCoupon(status, param);
                                }
                            } else if (code.equals("category")) {
                                String clsIds = uri.getQueryParameter("clsIds");
                                // Category jump: tab 0 plus the class ids. jumpMainActivity opens
                                // the class list when the ids are non-empty.
                                jumpMainActivity(0, clsIds);
                            } else if (code.equals("main")) {
                                jumpMainActivity(2, "");
                            } else  if (code.equals("center")) {
                                String param = uri.getQueryParameter("param");
                                // Reloads the coupon center, and param is echoed back to the page
                                // as its item.
                                requestCouponCenter(param);
                            } else if (code.equals("fetch")) {
                                String param = uri.getQueryParameter("param");
                                // param carries the coupon id to claim.
                                fetchCoupon(param);
                            }

                        }
                    }
                    return  true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        String url = "file:///android_asset/html/coupon/" + page;
        if (get != null) {
            url += get;
        }

        webView.loadUrl(url);
    }

    /**
     * Shows the loading dialog and posts USER_ID and UserCpStatus to CouponUserFilter. Both
     * outcomes go to useCouponResponse together with item: success sends an empty error message,
     * and failure sends an empty result.
     */
    private void requestUserCoupon(String status, final String item) {
        LoadingDialog.make(this).show();
        try {
            JSONObject param = new JSONObject();
            param.put("USER_ID", UserInfo.instance().getUserId());
            param.put("UserCpStatus", status);
            HttpClient.getInstance(this).requestAsyn("CouponUserFilter", HttpClient.TYPE_POST_JOSN, param, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    useCouponResponse(result, "", item);
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    useCouponResponse("", errorMsg, item);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void userCouponDelay(final String type, final String item) {
        // The total time and the interval are both 500 ms, so onFinish fires once, about half a
        // second later, and onTick does no work.
        new CountDownTimer(500, 500) {
            @Override
            public void onFinish() {
                requestUserCoupon(type, item);
            }

            @Override
            public void onTick(long millisUntilFinished) {

            }
        }.start();
    }

    private void useCouponResponse(String result, String errorMsg, String item) {

        // The dialog is cancelled before any branch, so it is dismissed on error, on a bad code
        // and on success alike.
        LoadingDialog.cancel();
        if (!TextUtils.isEmpty(errorMsg)) {
            Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            JSONObject resJson = new JSONObject(result);
            // A missing CODE reads as 0 and is treated as a failure unless it equals CODE_SUCCESS.
            int code = resJson.optInt("CODE", 0);
            if (code != ResponseCodeUtils.CODE_SUCCESS) {
                Toast.makeText(this, "数据获取失败，请稍后重试", Toast.LENGTH_SHORT).show();
                return;
            }

            // If DATA is missing, the page still loads, with list=[].
            JSONArray array = resJson.optJSONArray("DATA");
            JSONArray params = new JSONArray();
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject json = array.optJSONObject(i);

                    JSONObject jo = new JSONObject();
                    // Each server entry is renamed into the keys the page reads. Numeric fields
                    // are forced to int (0 when absent), and dates are reformatted as yyyy.MM.dd.
                    jo.put("cpId", json.optInt("CP_ID"));
                    jo.put("status", json.optInt("STATUS"));
                    jo.put("ID", json.optInt("ID"));
                    jo.put("price", json.optInt("CP_MONEY"));
                    jo.put("name", json.optString("CP_NAME"));
                    String start = MallUtil.timeDateWithFormat(json.optString("START_DATE"), "yyyy.MM.dd");
                    jo.put("startTime", start);
                    String end = MallUtil.timeDateWithFormat(json.optString("END_DATE"), "yyyy.MM.dd");
                    jo.put("endTime", end);
                    jo.put("ruleType", json.optInt("RULE_TYPE"));
                    jo.put("rule", json.optString("RULE_TEXT"));

                    // clsArr is added only when prodLst exists. For example, prodLst
                    // [{PROD_CLS_ID:5},{PROD_CLS_ID:9}] gives clsArr [5,9].
                    if (json.has("prodLst")) {
                        JSONArray list = json.getJSONArray("prodLst");
                        JSONArray arr = new JSONArray();
                        for (int j = 0; j < list.length(); j++) {
                            Object id = list.getJSONObject(j).opt("PROD_CLS_ID");
                            arr.put(id);
                        }
                        jo.put("clsArr", arr);
                    }
                    params.put(jo);
                }
            }
            // On first load the view is configured. Later loads reuse the configured view and its
            // handler and only replace the page.
            if (webView == null) {
                loadWebView("user.html", "?list=" + params.toString() + "&item=" + item);
            } else {
                String pageUrl = "file:///android_asset/html/coupon/user.html?list=" + params.toString() + "&item=" + item;
                webView.loadUrl(pageUrl);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts an empty JSON body to CouponPlatFilter. item is passed through unchanged to
     * centerResponse.
     */
    private void requestCouponCenter(final String item) {
        LoadingDialog.make(this).show();
        try {
            JSONObject param = new JSONObject();
            HttpClient.getInstance(this).requestAsyn("CouponPlatFilter", HttpClient.TYPE_POST_JOSN, param, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    centerResponse(result, "", item);
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    centerResponse("", errorMsg, item);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the response like useCouponResponse but for center.html, with different mappings.
     * cpId comes from ID, status from USER_STATUS, and rule from FETCH_TEXT.
     */
    private void centerResponse(String result, String errorMsg, String item) {
        LoadingDialog.cancel();
        if (!TextUtils.isEmpty(errorMsg)) {
            Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            JSONObject resJson = new JSONObject(result);
            int code = resJson.optInt("CODE", 0);
            if (code != ResponseCodeUtils.CODE_SUCCESS) {
                Toast.makeText(this, "数据获取失败，请稍后重试", Toast.LENGTH_SHORT).show();
                return;
            }

            JSONArray params = new JSONArray();
            JSONArray array = resJson.optJSONArray("DATA");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject json = array.optJSONObject(i);
                    JSONObject jo = new JSONObject();
                    jo.put("cpId", json.optInt("ID"));
                    jo.put("status", json.optInt("USER_STATUS"));
                    // opt keeps the raw JSON value, whether number or string. A missing key yields
                    // null, and put with null removes the key, so absent fields are simply left
                    // out of the page data.
                    jo.put("price", json.opt("CP_MONEY"));
                    jo.put("name", json.optString("CP_NAME"));
                    String start = MallUtil.timeDateWithFormat(json.optString("START_DATE"), "yyyy.MM.dd");
                    jo.put("startTime", start);
                    String end = MallUtil.timeDateWithFormat(json.optString("END_DATE"), "yyyy.MM.dd");
                    jo.put("endTime", end);
                    jo.put("rule", json.optString("FETCH_TEXT"));
                    jo.put("type", json.opt("RULE_TYPE"));
                    jo.put("totalNum", json.opt("CP_NUM"));
                    jo.put("lockNum", json.opt("LOCK_NUM"));

                    if (json.has("prodLst")) {
                        JSONArray list = json.getJSONArray("prodLst");
                        JSONArray arr = new JSONArray();
                        for (int j = 0; j < list.length(); j++) {
                            Object id = list.getJSONObject(j).opt("PROD_CLS_ID");
                            arr.put(id);
                        }
                        jo.put("clsArr", arr);
                    }
                    // RULE_TYPE is sent twice, as "type" and as "ruleType".
                    jo.put("ruleType", json.opt("RULE_TYPE"));

                    params.put(jo);
                }
            }
            if (webView == null) {
                loadWebView("center.html", "?param=" + params.toString() + "&item=" + item);
            } else {
                String pageUrl = "file:///android_asset/html/coupon/center.html?param=" + params.toString() + "&item=" + item;
                webView.loadUrl(pageUrl);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fetchCoupon(String couponId) {

        // A logged-out user is sent to the login screen, and no request is made. After login the
        // page is not refreshed here.
        if (!UserInfo.instance().isLogin()) {
            Intent intent = new Intent(this, TFLoginActivity.class);
            startActivity(intent);
            return;
        }

        try {
            LoadingDialog.make(this).show();
            JSONObject param = new JSONObject();
            param.put("CP_ID", couponId);
            param.put("USER_ID", UserInfo.instance().getUserId());
            // Posts CP_ID and USER_ID to CouponPlatFetch, and both outcomes go to fetchResponse.
            HttpClient.getInstance(this).requestAsyn("CouponPlatFetch", HttpClient.TYPE_POST_JOSN, param, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    fetchResponse(result, "");
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    fetchResponse("", errorMsg);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fetchResponse(String result, String errMsg) {

        LoadingDialog.cancel();
        if (!TextUtils.isEmpty(errMsg)) {
            Toast.makeText(this, errMsg, Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            JSONObject resJson = new JSONObject(result);
            int code = resJson.optInt("CODE", 0);
            if (code != ResponseCodeUtils.CODE_SUCCESS) {
                Toast.makeText(this, "优惠券领取失败", Toast.LENGTH_SHORT).show();
                return;
            }

            Toast.makeText(this, "领取成功", Toast.LENGTH_SHORT).show();
            // On success, the page's own updateCell() function is run instead of reloading the
            // list. webView is set here because a fetch can only come from a loaded page.
            webView.loadUrl("javascript:updateCell()");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void jumpMainActivity(int tabIndex, String clsIds) {
        // The tab index is stored in UserInfo before the next screen starts.
        UserInfo.instance().setTabBarTag(tabIndex);
        // Empty clsIds brings back MainActivity with CLEAR_TOP, without finishing this activity
        // explicitly. Otherwise the class list opens with the ids as its "coupon" extra, using a
        // slide animation, and this activity finishes.
        if (TextUtils.isEmpty(clsIds)) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, ClassifyListActivity.class);
            intent.putExtra("title", "商品列表");
            intent.putExtra("coupon", clsIds);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            finish();
        }
    }

    /**
     * code "normal" just finishes. Any other code parses param as an int and returns it as "index"
     * with result code 300. For example, code=pick&param=3 returns index 3.
     */
    private void goBack(Uri uri) {
        String code = uri.getQueryParameter("code");
        if (code.equals("normal")) {
            finish();
            return;
        }
        String param = uri.getQueryParameter("param");
        int index = Integer.parseInt(param);

        Intent intent = new Intent();
        intent.putExtra("index", index);
        setResult(300, intent);
        finish();
    }
}
