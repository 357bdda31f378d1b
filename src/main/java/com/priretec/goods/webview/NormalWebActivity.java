package com.priretec.goods.webview;

import com.priretec.goods.AppUrl;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.priretec.goods.MainActivity;
import com.priretec.goods.R;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.ShareHandler;
import com.priretec.goods.Utils.Topbar;
import com.priretec.goods.Utils.UserInfo;
import com.priretec.goods.product.TFProductActivity;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;

import org.json.JSONObject;

public class NormalWebActivity extends AppCompatActivity {

    /**
     * Created in onCreate rather than inflated, which is why onDestroy removes it from its parent
     * itself.
     */
    private WebView webView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_normal_web);

        Topbar topbar = (Topbar) findViewById(R.id.normal_web_top);
        topbar.setOnTopbarClick(new Topbar.topbarClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {

            }
        });
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.normal_web_wrap_view);
        // Built with the activity as its context and added to fill the wrap layout in both
        // directions.
        webView = new WebView(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        linearLayout.addView(webView, lp);

        Intent intent = this.getIntent();
        // Without a "url" extra nothing is loaded and the view stays blank. The title is applied
        // on its own, whether or not a URL is given.
        if (intent.hasExtra("url")) {
            loadWebView(intent.getStringExtra("url"));
        }
        if (intent.hasExtra("title")) {
            topbar.setTitle(intent.getStringExtra("title"));
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Replaces the page with empty HTML and clears history before detaching and destroying
            // the view.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();

            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }

        super.onDestroy();
    }

    private  void loadWebView(String url) {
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
        // Network images are allowed to load.
        webView.getSettings().setBlockNetworkImage(false);
        // setMixedContentMode exists only from API 21, hence the version check. There, HTTP
        // resources may load inside HTTPS pages.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webView.setWebChromeClient(new WebChromeClient());

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();
                // 处理页面发起的 protocol:// 调用
                if (scheme.equals("protocol")) {
                    String host = uri.getAuthority();
                    // With an alert message, the dialog's OK button finishes the activity. Without
                    // one, it finishes at once.
                    if (host.equals("goBack")) {
                        String alert = uri.getQueryParameter("alert");
                        if (!TextUtils.isEmpty(alert)) {
                            showAlert(alert);
                        } else {
                            finish();
                        }
                    } else if (host.equals("bindResult")) {
                        // 展示提示框
                        String alert  = uri.getQueryParameter("alert");
                        // With alert empty, error_msg is used instead and shown through
                        // showBindAlert, whose OK logs the user out. With alert present, an empty
                        // success value gives a toast only, and any success value gives the logout
                        // dialog.
                        if (TextUtils.isEmpty(alert)) {
                            alert  = uri.getQueryParameter("error_msg");
                            if (!TextUtils.isEmpty(alert)) {
                                // 显示提示框，点击之后退出登录并回到主页面
                                showBindAlert(alert);
                            }
                        } else {
                            if (!TextUtils.isEmpty(alert)) {
                                String success = uri.getQueryParameter("success");
                                if (TextUtils.isEmpty(success)) {
                                    // 不需要点击事件的提示
                                    showToast(alert);
                                } else {
                                    showBindAlert(alert);
                                }
                            }
                        }
                        // 绑定是否成功之后,执行的动作
                        String back = uri.getQueryParameter("back");
                        // back is checked after the message handling and separately from it. Any
                        // non-empty value closes this WebView.
                        if (!TextUtils.isEmpty(back)) {
                            // 关闭当前的Webview
                            finish();
                        }
                    } else if (host.equals("inviteUser")) {
                        // invite expects param JSON such as {"type":1,"data":"a.png"}. data is
                        // appended to the file URL, and type is passed to the share. An empty
                        // param is ignored, and malformed JSON is only printed.
                        String method = uri.getQueryParameter("method");
                        if ("invite".equals(method)) {
                            String param = uri.getQueryParameter("param");
                            if (TextUtils.isEmpty(param)) {
                                return true;
                            }
                            try {
                                JSONObject json = new JSONObject(param);
                                int type = json.optInt("type");
                                String data = json.optString("data");
                                inviteUser(data, type);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if ("paste".equals(method)) {
                            String param = uri.getQueryParameter("param");
                            // paste copies param to the clipboard and confirms with a toast. An
                            // empty param does nothing.
                            if (!TextUtils.isEmpty(param)) {
                                MallUtil.copyToClipboard(NormalWebActivity.this, param);
                                Toast.makeText(NormalWebActivity.this, "复制成功", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else if (host.equals("router") && url.contains("product")) {
                        String param = uri.getQueryParameter("param");
                        if (param != null) {
                            try {
                                JSONObject json = new JSONObject(param);
                                int id = json.optInt("id");
                                jumpProduct(id);
                            } catch (Exception e) {
                            }
                        }
                    }
                    // Every protocol URL is consumed here, including unknown hosts, so none of
                    // them reaches the WebView as navigation.
                    return true;
                }

                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.i("Webview", "页面加载中" + url);
                // A new dialog is shown per page start and cancelled in onPageFinished, so
                // redirects show and cancel it in pairs.
                LoadingDialog.make(NormalWebActivity.this).show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.i("Webview", "页面加载完成" + url);
                LoadingDialog.cancel();
            }
        });

        webView.loadUrl(url);
    }

    private void inviteUser(String code, final int shareType) {
        LoadingDialog.make(this).show();
        // code is appended directly to the base from AppUrl.fileUrl() to form the image URL.
        final String url = AppUrl.fileUrl() + code;

        GlideApp.with(this)
                .asBitmap()
                .load(url)
                .into(new SimpleTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                        // The share starts only once the bitmap is ready. On failure the dialog is
                        // cancelled and nothing is shared.
                        shareWechat(bitmap, shareType, url);

                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        LoadingDialog.cancel();
                    }
                });
    }

    private void shareWechat(Bitmap bitmap, int shareType, String url) {
        LoadingDialog.cancel();
        // shareType 1 passes true to shareWX, and any other value passes false, along with the
        // image URL.
        ShareHandler.shareWX(bitmap, shareType == 1, url, this);
    }

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Modal prompt whose OK button closes the activity.
     */
    private void showAlert(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage(msg);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.show();
    }

    /**
     * Same prompt, but OK logs the user out through jumpLogin.
     */
    private void showBindAlert(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage(msg);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                jumpLogin();
            }
        });
        builder.show();
    }

    private void jumpLogin() {
        // Sets tab 10 in UserInfo, logs out and clears the stored account before returning to
        // MainActivity with CLEAR_TOP.
        UserInfo.instance().setTabBarTag(10);
        UserInfo.instance().logout();
        MallUtil.clearUserAccount(this);
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void jumpProduct(int id) {
        Intent intent = new Intent(this, TFProductActivity.class);
        // The id is passed as a String extra, for example 42 becomes "42".
        intent.putExtra("id", String.valueOf(id));
        this.startActivity(intent);
        this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }
}
