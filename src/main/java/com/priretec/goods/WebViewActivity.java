package com.priretec.goods;

import android.Manifest;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.QNHandler;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.Utils.Topbar;
import com.priretec.goods.main.tf.SaleFilterData;
import com.priretec.goods.main.tf.TFExpressInfo;
import com.priretec.goods.user.OrderDetailInfo;
import com.priretec.goods.user.OrderInfo;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import com.qiniu.android.http.ResponseInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Single activity that owns the WebView, the image pick/upload flow and every server request the
 * after-sale pages trigger.
 */
public class WebViewActivity extends AppCompatActivity {
    /**
     * Null until loadWebView runs and again after onDestroy; every javascript: callback below goes
     * through this instance.
     */
    private WebView webView;
    /**
     * Set only in order mode from the "order" extra; in url mode it stays null.
     */
    private OrderInfo orderInfo;
    /**
     * Index into orderInfo's detail list picking the line being handled; defaults to 0 when the
     * extra is absent.
     */
    private int rowNum;
    /**
     * Target file the camera app writes into, set by useCamera and read back when the 11003 result
     * arrives.
     */
    private File imgFile;
    /**
     * Image slot id the page passed with uploadImage; updateImage echoes it back so the page knows
     * which slot the URL belongs to.
     */
    private String index;
    /**
     * Built from the first DATA element of the PostSaleFilter response; read by the statement step
     * and by later page actions.
     */
    private SaleFilterData saleData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The two modes are told apart only by whether "url" is a non-empty string.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        Topbar topbar = findViewById(R.id.web_view_topBar);
        LinearLayout rootLayout = findViewById(R.id.web_view_layout);
        Intent intent = getIntent();
        // A null or empty url value falls through to order mode, which then requires the "order"
        // parcelable.
        String webUrl = intent.getStringExtra("url");
        if (webUrl != null && webUrl.length() > 0) {
            String title = intent.getStringExtra("title");
            topbar.setTitle(title);
            // Left click closes the activity; the right button has no action.
            topbar.setOnTopbarClick(new Topbar.topbarClickListener() {
                @Override
                public void leftClick() {
                    WebViewActivity.this.finish();
                }

                @Override
                public void rightClick() {
                }
            });

        } else {
            // In order mode the top bar is taken out of the layout, and loadWebView later adds the
            // WebView to the same root layout.
            rootLayout.removeView(topbar);
            orderInfo = intent.getParcelableExtra("order");
            rowNum = intent.getIntExtra("row", 0);
            // The detail line chosen by rowNum drives both branches; a row outside the list throws
            // here.
            OrderDetailInfo detailInfo = orderInfo.getDetialList().get(rowNum);
            // Only state 1 has enough local data to show index.html at once; any other state needs
            // server data first, fetched by saleFilter.
            if (detailInfo.getState() == 1) {
                // Values are joined as a query string, e.g. name Shirt and count 2 give
                // "?name=Shirt&cover=...&count=2&...&status=1".
                String param = "?name=" + detailInfo.getName() + "&cover=" + detailInfo.getCover() + "&color=" + detailInfo.getColorName()
                        + "&size=" + detailInfo.getSpecName() + "&count=" + detailInfo.getQty() + "&fee=" + detailInfo.getSettleAmount()
                        + "&status=" + detailInfo.getState();
                loadWebView("index.html", param);
            } else {
                saleFilter();
            }

        }
    }

    /**
     * Delegates every key to the default handling, adding no WebView history navigation.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // The WebView exists only if loadWebView ran, so url mode or a failed fetch leaves nothing
        // to release.
        if (webView != null) {
            // Blanks the page and drops history before teardown so nothing keeps running in the
            // view being destroyed.
            webView.loadData(null, "text/html", "UTF-8");
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            // destroy is called only after the view is detached from its parent, as WebView
            // requires.
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    /**
     * Created lazily on the first upload from either the camera or album path, then reused.
     */
    private QNHandler qnHandler;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 11004 is the album picker result; only a missing intent stops the upload, resultCode is
        // not checked here.
        if (requestCode == 11004) {
            if (data == null) return;
            uploadImg(data.getData());
        } else if (requestCode == 11003) {
            // 11003 is the camera result: the photo is already in imgFile, so it is uploaded
            // directly without a Uri lookup.
            if (resultCode != RESULT_OK) return;
            if (imgFile == null) return;
            // Same lazy creation as in uploadImg, since either path may run first.
            if (qnHandler == null)
                qnHandler = new QNHandler();
            qnHandler.uploadPic(imgFile, new QNHandler.UploadCallBack() {
                @Override
                public void success(String key) {
                    // The upload key is joined to the file host to form the URL handed to
                    // the page.
                    String imagName = AppUrl.fileUrl() + key;
                    WebViewActivity.this.updateImage(imagName);
                }

                @Override
                public void fail(String key, ResponseInfo info) {

                }

            });

        } else if (requestCode == 11005) {
            // 11005 is the crop result from startPhotoZoom; the image is read back from
            // uritempFile, not from the returned intent.
            try {
                InputStream in = this.getContentResolver().openInputStream(uritempFile);
                Bitmap bit;
                try {
                    bit = BitmapFactory.decodeStream(in);
                } finally {
                    // Closing in finally releases the stream even when decoding throws.
                    in.close();
                }
                // decodeStream yields null for unreadable data, which ends the branch quietly.
                if (bit == null) return;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Re-encodes the cropped bitmap as JPEG at quality 100 into memory.
                bit.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                byte[] b = baos.toByteArray();
                int length = b.length;
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Turns the album picker's Uri into a filesystem path, uploads it, and on success sends the
     * resulting URL to the page.
     */
    private void uploadImg(Uri uri) {
        String filePath = null;

        try {
            // A Uri with no scheme is treated like a file Uri, using its path as is.
            String scheme = uri.getScheme();
            //如果是file类型的Uri,直接获取图片对应的文件的绝对路径
            if (scheme == null)
                filePath = uri.getPath();
            else if (scheme.equals("file")) {
                filePath = uri.getPath();
            } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                // For content Uris the path comes from the MediaStore DATA column of the first
                // result row.
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = this.getContentResolver().query(uri, filePathColumn, null, null, null);
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                if (cursor != null) {
                    //跳转到第一行
                    cursor.moveToFirst();
                    // moveToFirst positions the cursor on the first row so getString reads that
                    // row's value.
                    filePath = cursor.getString(columnIndex);
                }
                cursor.close();
            }

            // Any other scheme leaves filePath null and the upload is still attempted with it.
            if (qnHandler == null)
                qnHandler = new QNHandler();
            // The failure callback does nothing, so a failed upload leaves the page's image slot
            // unchanged.
            qnHandler.uploadPic(filePath, new QNHandler.UploadCallBack() {
                @Override
                public void success(String key) {
                    // Joins the upload key to the file host, the same way as the camera path.
                    String imagName = AppUrl.fileUrl() + key;
                    WebViewActivity.this.updateImage(imagName);
                }

                @Override
                public void fail(String key, ResponseInfo info) {

                }

            });
        } catch (Exception e) {
            // Any exception during lookup or upload start is only logged; the page receives no
            // update.
            e.printStackTrace();
        }
    }

    /**
     * Location where the crop result is expected; set by startPhotoZoom and read in the 11005
     * branch.
     */
    private Uri uritempFile;

    /**
     * Starts the system crop action on the given image with a square 60 by 60 output and waits for
     * result 11005.
     */
    public void startPhotoZoom(Uri uri) {
        Log.e("uri=====", "" + uri);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");

        // aspectX aspectY 是剪裁框的宽高比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // outputX outputY 是剪裁图片的宽高
        intent.putExtra("outputX", 60);
        intent.putExtra("outputY", 60);

        // 对于7.0设备
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On N and above the crop app gets read/write grants and clip data for the source Uri,
            // and the output is written back to that same Uri.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.setClipData(ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, uri));
            uritempFile = uri;
        } else {
            // Below N a fixed file small.jpg in the external storage root is used, so each crop
            // overwrites the last.
            uritempFile = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath() + "/small.jpg");
        }


        // return-data为false时不返回bitmap，剪裁结果保存到output指定的路径
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uritempFile);
        // With return-data false the crop app writes to EXTRA_OUTPUT instead of returning a bitmap
        // in the intent.
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);

        startActivityForResult(intent, 11005);
    }

    /**
     * Resumes the camera or album flow once the user answers the permission dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 11003:
                // Both grants are needed, in the order storage then camera, matching the array
                // openCamera requests; empty results from an interrupted request fail the length
                // check.
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    useCamera();
                } else {
                    Toast.makeText(this, "拍照需要相机访问权限和存储权限", Toast.LENGTH_LONG).show();
                }
                break;

            case 11004:
                // The album needs only the storage grant; a denial shows a toast asking the user
                // to enable it in settings.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openAlbum();
                } else {
                    Toast.makeText(this, "请至权限中心打开本应用的相册访问权限", Toast.LENGTH_LONG).show();
                }
                break;
            // Other request codes are ignored.
            default:
        }
    }

    /**
     * Builds the WebView in code, adds it to the root layout, enables JavaScript and loads an
     * asset page with the given query string.
     */
    private void loadWebView(String page, String param) {
        LinearLayout rootLayout = findViewById(R.id.web_view_layout);
        // Uses the application context, not the activity, so the view keeps no reference to this
        // activity.
        webView = new WebView(this.getApplicationContext());
        // Fills the whole root layout; in order mode the top bar has been removed, so the WebView
        // is the only visible content.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        webView.setBackgroundColor(Color.WHITE);
        webView.setLayoutParams(layoutParams);
        rootLayout.addView(webView);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // JavaScript is required because every native reply reaches the page through javascript:
        // URLs.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);       //设置此属性，可任意比例缩放
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setAppCacheEnabled(true);
        // DOM storage lets the asset pages keep state in localStorage between their own page
        // changes.
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Intercepts every navigation; only the protocol scheme is handled natively, with
                // the authority choosing the action.
                Uri uri = Uri.parse(url);
                // 页面通过 protocol:// 协议调用本地方法
                if (uri.getScheme().equals("protocol")) {
                    String host = uri.getAuthority();
                    // goBack carries an optional "param"; the value "result" makes goBack set a
                    // result code before closing.
                    if (host.equals("goBack")) {
                        String code = uri.getQueryParameter("param");
                        WebViewActivity.this.goBack(code);
                    } else if (host.equals("featchReason")) {
                        String code = uri.getQueryParameter("code");
                        if (code.equals("refund")) {
                            WebViewActivity.this.requestReason(true);
                        } else {
                            WebViewActivity.this.requestReason(false);
                        }
                    } else if (host.equals("saleOperate")) {
                        // saleOperate gets the whole Uri because it reads its own "code"
                        // parameter.
                        WebViewActivity.this.saleOperate(uri);
                    } else if (host.equals("uploadImage")) {
                        // The "param" value is the page's image slot id, stored in index until the
                        // upload finishes.
                        String code = uri.getQueryParameter("param");
                        WebViewActivity.this.uploadImage(code);
                    } else if (host.equals("goSubmit")) {
                        // goSubmit also gets the whole Uri and reads both "code" and "param".
                        WebViewActivity.this.goSubmit(uri);
                    }
                    // Returning true keeps the WebView from trying to load the protocol URL, even
                    // for an authority no branch matches.
                    return true;
                }
                // Ordinary links are left to the default handling.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        String htmlUrl = "file:///android_asset/return/" + page + param;
        webView.loadUrl(htmlUrl);
    }

    /**
     * Remembers which page slot asked for an image, then offers camera or album in a dialog.
     */
    private void uploadImage(String index) {
        this.index = index;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("选择图片来源");
        // Item order matters: chooseImageSource treats position 0 as camera and any other as
        // album.
        String[] items = {"相机", "相册"};
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                WebViewActivity.this.chooseImageSource(which);
            }

        });
        builder.show();

    }

    /**
     * Maps the dialog position to the source: 0 opens the camera, anything else the album.
     */
    private void chooseImageSource(int index) {
        if (index == 0) {
            this.openCamera();
        } else {
            this.openAlbum();
        }

    }

    /**
     * Checks both permissions at runtime from M onward; older versions get them at install time
     * and go straight to the camera.
     */
    private void openCamera() {
        // The order storage, camera is the order onRequestPermissionsResult checks by index.
        String[] permission = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, permission[0]) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this, permission[1]) == PackageManager.PERMISSION_GRANTED) {
                useCamera();
            } else {
                // Both storage and camera are requested together under 11003.
                // onRequestPermissionsResult then calls useCamera when both are granted.
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 11003);
            }
        } else {
            useCamera();
        }
    }

    private void useCamera() {
        // Camera capture writes the full-size photo to the Uri passed in EXTRA_OUTPUT rather than
        // returning it in the intent.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        //创建File对象用于存储拍照的图片
        imgFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/test/" + System.currentTimeMillis() + ".jpg");
        // This assignment replaces the previous one, so every capture goes to temp.jpg in the
        // external storage root and overwrites the last.
        imgFile = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
        // mkdir creates only one directory level, which is enough here since the parent is the
        // storage root.
        if (!imgFile.getParentFile().exists()) {
            imgFile.getParentFile().mkdir();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The read grant lets the camera app open the provider Uri.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri imgUri = FileProvider.getUriForFile(this, "com.priretec.goods.provider", imgFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imgFile));
        }
        // 11003 doubles as the permission request code, so both callbacks route to the camera
        // branch.
        startActivityForResult(intent, 11003);
    }

    private void openAlbum() {
        // Storage permission is checked on every API level through the compat helpers; 11004 is
        // shared with the picker result.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 11004);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            // The picker is limited to JPEG images from external media storage.
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/jpeg");
            startActivityForResult(intent, 11004);

        }
    }

    /**
     * Sends the uploaded URL to the page for the slot saved in index; e.g. index 2 and URL U call
     * updateImage("id=2,url=U").
     */
    private void updateImage(String url) {
        String param = "id=" + index + ",url=" + url;
        String scriptUrl = "javascript:updateImage(\"" + param + "\")";
        webView.loadUrl(scriptUrl);
    }

    /**
     * First of two chained requests for detail.html; the loading dialog stays open until
     * statementResponse or an earlier failure closes it.
     */
    private void saleFilter() {
        try {
            LoadingDialog.make(this).show();
            JSONObject params = new JSONObject();
            OrderDetailInfo detailInfo = orderInfo.getDetialList().get(rowNum);
            // The server is asked for after-sale data of this order line by its detail id.
            params.put("ORDER_DETAIL_ID", detailInfo.getId());
            HttpClient.getInstance(this).requestAsyn("PostSaleFilter", HttpClient.TYPE_POST_JOSN, params, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    WebViewActivity.this.saleFilterResponse(result, "");
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    WebViewActivity.this.saleFilterResponse("", errorMsg);
                }
            });
        } catch (Exception e) {

            // Only an exception while building or sending the request reaches here; request
            // failures arrive through onReqFailed.
            LoadingDialog.cancel();
            e.printStackTrace();
        }
    }

    /**
     * Callers pass an empty errorMsg on success, so a non-empty one marks a failed request.
     */
    private void saleFilterResponse(String response, String errorMsg) {
        if (errorMsg.length() > 0) {
            LoadingDialog.cancel();
            Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            JSONObject rootJson = new JSONObject(response);
            // A missing CODE reads as 0, which counts as failure unless the success constant is 0.
            int code = rootJson.optInt("CODE", 0);
            if (code != ResponseCodeUtils.CODE_SUCCESS) {
                LoadingDialog.cancel();
                Toast.makeText(this, "数据获取失败，请稍后重试", Toast.LENGTH_SHORT).show();
                return;
            }
            JSONArray detailArray = rootJson.optJSONArray("DATA");
            // Empty DATA closes the dialog with no message and no page is loaded.
            if (detailArray.length() == 0) {
                LoadingDialog.cancel();

                return;
            }
            JSONObject detailJson = detailArray.getJSONObject(0);
            // Only the first element is used; saleData must be set before saleStatement, since
            // statementResponse reads it.
            this.saleData = new SaleFilterData(detailJson);
            // The dialog is left open on purpose here; the second request's handler closes it.
            this.saleStatement();
        } catch (Exception e) {
            e.printStackTrace();
            LoadingDialog.cancel();
        }
    }

    /**
     * Second chained request, sent with no parameters; its DATA is merged with saleData into the
     * page query.
     */
    private void saleStatement() {
        HttpClient.getInstance(this).requestAsyn("PostSaleStatementFilter", HttpClient.TYPE_POST_JOSN, null, new HttpClient.ReqCallBack() {
            @Override
            public void onReqSuccess(String result) {
                WebViewActivity.this.statementResponse(result, "");
            }

            @Override
            public void onReqFailed(String errorMsg) {
                WebViewActivity.this.statementResponse("", errorMsg);
            }
        });

    }

    private void statementResponse(String response, String errorMsg) {
        // Closing the dialog first means every exit below, including failures, ends the loading
        // state.
        LoadingDialog.cancel();

        if (errorMsg.length() > 0) {
            Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            JSONObject rootJson = new JSONObject(response);
            int code = rootJson.optInt("CODE", 0);
            if (code != ResponseCodeUtils.CODE_SUCCESS) {
                Toast.makeText(this, "数据获取失败，请稍后重试", Toast.LENGTH_SHORT).show();
                return;
            }
            // Builds the query from saleData, e.g. status 2 gives
            // "...&status=2&code=...&id=...&statusStr=...".
            String param = "?name=" + saleData.getProductName() + "&cover=" + saleData.getCover() + "&color=" + saleData.getColorName()
                    + "&size=" + saleData.getSpecName() + "&count=" + saleData.getQty() + "&fee=" + saleData.getAmount()
                    + "&status=" + saleData.getStatus() + "&code=" + saleData.getCode() + "&id=" + saleData.getId()
                    + "&time="+ saleData.getOrderTime()+ "&reason="+ saleData.getReason() + "&statusStr=" + saleData.getStatusText();
            // The DATA object is appended as JSON text under the key agree.
            JSONObject agreeJson = rootJson.optJSONObject("DATA");
            param = param + "&agree=" + agreeJson.toString();
            // From status 3 upward the page also shows shipping data, so express fields are
            // appended; e.g. status 2 adds none, status 3 adds all four.
            if (saleData.getStatus() >= 3) {
                TFExpressInfo expressInfo = saleData.getExpressInfo();
                String info = "&expressName=" + expressInfo.getExpressName() + "&expressNum=" + expressInfo.getExpressNum()
                        + "&expressPhone=" + expressInfo.getPhone() + "&expressRemark=" + expressInfo.getDescribe();
                param = param + info;
            }
            this.loadWebView("detail.html", param);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * "result" sets result code 100 for the caller before closing; null or any other value just
     * closes.
     */
    private void goBack(String param) {
        if (param != null && param.equals("result")) {
            this.setResult(100);
        }
        this.finish();
    }

    /**
     * Loads the reason list for a refund or a return and passes it to the page's
     * updateRefoundReason function.
     */
    private void requestReason(boolean isRefund) {
        String reqAction = "RefundReasonFilter";
        if (!isRefund) {
            reqAction = "ReturnReasonFilter";
        }
        HttpClient.getInstance(this).requestAsyn(reqAction, HttpClient.TYPE_POST_JOSN, null, new HttpClient.ReqCallBack() {
            @Override
            public void onReqSuccess(String result) {
                WebViewActivity.this.reasonResponse(result, "");            }

            @Override
            public void onReqFailed(String errorMsg) {
                WebViewActivity.this.reasonResponse("", errorMsg);
            }
        });
    }

    /**
     * Same error pattern as the other handlers; there is no loading dialog to close because
     * requestReason never shows one.
     */
    private void reasonResponse(String response, String errorMsg) {
        if (errorMsg.length() > 0) {
            Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            JSONObject rootJson = new JSONObject(response);
            int code = rootJson.optInt("CODE", 0);
            if (code != ResponseCodeUtils.CODE_SUCCESS) {
                Toast.makeText(this, "数据获取失败，请稍后重试", Toast.LENGTH_SHORT).show();
                return;
            }
            JSONArray detailArray = rootJson.optJSONArray("DATA");
            // The DATA array is written into the script as a JavaScript array literal.
            String scriptUrl = "javascript:updateRefoundReason(" + detailArray.toString() + ")";
            webView.loadUrl(scriptUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches sale actions by the "code" parameter; a value matching no branch does nothing.
     */
    private void saleOperate(Uri uri) {
        String code = uri.getQueryParameter("code");
        if (code.equals("cancel")) {
            this.cancelReply();
        } else if (code.equals("history")) {
            this.obtainHistory();
        } else if (code.equals("modify")) {
            this.modifyReply();
        } else if (code.equals("express")) {
            this.expressInfo();
        } else if (code.equals("expressFilter")) {
            this.updateExpressInfo();
        }
    }

    /**
     * Answers from cached saleData without any request; fields are joined as comma-separated
     * key=value pairs.
     */
    private void updateExpressInfo() {
        TFExpressInfo expressInfo = saleData.getExpressInfo();
        String param = "id=" + expressInfo.getId() + ",expressId=" + expressInfo.getExpressId() + ",name="
                + expressInfo.getExpressName() + ",num=" + expressInfo.getExpressNum() + ",phone="
                + expressInfo.getPhone() + ",remark=" + expressInfo.getDescribe();
        // 转义为合法的 JS 字符串字面量，避免备注中的引号等字符破坏脚本
        String scriptUrl = "javascript:updateExpressInfo(" + JSONObject.quote(param) + ")";
        // JSONObject.quote yields a quoted, escaped string literal for the page function.
        webView.loadUrl(scriptUrl);
    }

    /**
     * Fetches the express company list with no parameters; expressResponse hands it to the page.
     */
    private void expressInfo() {
        LoadingDialog.make(this).show();
        HttpClient.getInstance(this).requestAsyn("ExpressFilter", HttpClient.TYPE_POST_JOSN, null, new HttpClient.ReqCallBack() {
            @Override
            public void onReqSuccess(String result) {
                WebViewActivity.this.expressResponse(result, "");
            }

            @Override
            public void onReqFailed(String errorMsg) {
                WebViewActivity.this.expressResponse("", errorMsg);
            }
        });
    }

    private void expressResponse(String response, String errorMsg) {
        // The dialog opened in expressInfo is closed before any branch.
        LoadingDialog.cancel();
        if (errorMsg.length() > 0) {
            Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            JSONObject rootJson = new JSONObject(response);
            int code = rootJson.optInt("CODE", 0);
            if (code != ResponseCodeUtils.CODE_SUCCESS) {
                Toast.makeText(this, "数据获取失败，请稍后重试", Toast.LENGTH_SHORT).show();
                return;
            }
            // The DATA array is passed as a JavaScript array literal, as in reasonResponse.
            JSONArray detailArray = rootJson.optJSONArray("DATA");
            String scriptUrl = "javascript:updateRefoundReason(" + detailArray.toString() + ")";
            webView.loadUrl(scriptUrl);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Hands the current reason, description and pictures to the page so its edit form can be
     * prefilled.
     */
    private void modifyReply() {
        try {
            JSONObject replyJson = new JSONObject();
            replyJson.put("reason", saleData.getReason());
            replyJson.put("describe", saleData.getRemark());
            // The image key is added only when there are pictures, e.g. an empty pic array gives
            // an object with just reason and describe.
            if (saleData.getPicArray() != null && saleData.getPicArray().length() > 0) {
                replyJson.put("image", saleData.getPicArray());
            }
            // replyJson's text is a valid JavaScript object literal, so it is passed unquoted.
            String scriptUrl = "javascript:jumpModify(" + replyJson.toString() + ")";
            webView.loadUrl(scriptUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Withdraws the current application; the action depends on the detail state, 2 for a refund
     * and 3 for a return.
     */
    private void cancelReply() {
        int state = orderInfo.getDetialList().get(rowNum).getState();
        // Any state other than 2 or 3 leaves the action as an empty string, which is sent as is.
        String reqAction = "";
        if (state == 2) {
            reqAction = "RefundCancel";
        } else if (state == 3) {
            reqAction = "ReturnCancel";
        }

        try {
            LoadingDialog.make(this).show();
            JSONObject params = new JSONObject();
            // ID comes from saleData, so this needs the filter chain to have finished.
            params.put("ID", saleData.getId());
            HttpClient.getInstance(this).requestAsyn(reqAction, HttpClient.TYPE_POST_JOSN, params, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    WebViewActivity.this.cancelResponse(result, "");
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    WebViewActivity.this.cancelResponse("", errorMsg);
                }
            });
        } catch (Exception e) {
            LoadingDialog.cancel();
            e.printStackTrace();
        }
    }

    /**
     * Requests the operation history for this application; IS_REFUND is "1" only when the detail
     * state is 2.
     */
    private void obtainHistory() {
        try {
            OrderDetailInfo detailInfo = orderInfo.getDetialList().get(rowNum);
            String isRefound = "0";
            if (detailInfo.getState() == 2) {
                isRefound = "1";
            }

            LoadingDialog.make(this).show();
            JSONObject params = new JSONObject();
            params.put("IS_REFUND", isRefound);
            // Like cancelReply, this reads the application id from saleData.
            params.put("ID", saleData.getId());
            HttpClient.getInstance(this).requestAsyn("OperationInfoFilter", HttpClient.TYPE_POST_JOSN, params, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    WebViewActivity.this.historyReponse(result, "");
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    WebViewActivity.this.historyReponse("", errorMsg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            LoadingDialog.make(this).show();
        }
    }

    /**
     * Turns the server history into a list of {user, time, remark} objects for the page's
     * updateHistory function.
     */
    private void historyReponse(String response, String errorMsg) {
        LoadingDialog.cancel();
        // A failed request ends without a toast, unlike the other handlers.
        if (errorMsg.length() > 0) {
            return;
        }
        try {
            JSONObject rootJson = new JSONObject(response);
            int code = rootJson.optInt("CODE", 0);
            if (code != ResponseCodeUtils.CODE_SUCCESS) {
                Toast.makeText(this, "数据获取失败，请稍后重试", Toast.LENGTH_SHORT).show();
                return;
            }
            JSONArray detailArray = rootJson.optJSONArray("DATA");
            JSONArray list = new JSONArray();
            // Each entry is remapped to the field names the page expects; a missing field becomes
            // an empty string.
            for (int i = 0; i < detailArray.length(); i++) {
                JSONObject detailJson = detailArray.getJSONObject(i);
                String operateUser = detailJson.optString("OPER_USER", "");
                String remark = detailJson.optString("REMARK", "");
                // MallUtil.timeDate formats the OPER_TIME text before it is stored as time.
                String time = MallUtil.timeDate(detailJson.optString("OPER_TIME", ""), true);
                JSONObject item = new JSONObject();
                item.put("user", operateUser);
                item.put("time", time);
                item.put("remark", remark);
                list.put(item);
            }
            String scriptUrl = "javascript:updateHistory(" + list.toString() + ")";
            webView.loadUrl(scriptUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On success the page's result view is shown with type "2".
     */
    private void cancelResponse(String response, String errorMsg) {
        LoadingDialog.cancel();
        if (errorMsg.length() > 0) {
            Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            JSONObject rootJson = new JSONObject(response);
            int code = rootJson.optInt("CODE", 0);
            if (code != ResponseCodeUtils.CODE_SUCCESS) {
                Toast.makeText(this, "数据提交失败，请稍后重试", Toast.LENGTH_SHORT).show();
                return;
            }
            this.jumpResult("2", "撤销成功");

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Handles page submissions: "error" shows the page's message, "submit" sends an application,
     * "express" sends shipping data; other codes do nothing.
     */
    private void goSubmit(Uri uri) {
        String code = uri.getQueryParameter("code");
        if (code.equals("error")) {
            String errorMsg = uri.getQueryParameter("param");
            Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
        } else if (code.equals("submit")) {
            String param = uri.getQueryParameter("param");
            try {
                // The param of a submit is a JSON object text the page builds.
                JSONObject rootJson = new JSONObject(param);
                // isRefund picks the flow: 0 is a goods return, 1 a refund only; a missing key
                // gives -1 and nothing is sent, e.g. {"isRefund":1} goes to feeReturnReply.
                int isRefound = rootJson.optInt("isRefund", -1);
                if (isRefound == 0) {
                    this.goodsReturnReply(rootJson);
                } else if (isRefound == 1) {
                    this.feeReturnReply(rootJson);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (code.equals("express")) {
            this.submitExpress(uri.getQueryParameter("param"));
        }

    }

    /**
     * Maps the page's express form keys to the server's field names and adds or updates the
     * shipping record.
     */
    private void submitExpress(String param) {
        try {
            JSONObject expressInfo = new JSONObject(param);
            JSONObject params = new JSONObject();
            params.put("RETURN_ID", saleData.getId());
            params.put("EXPRESS_ID", expressInfo.optInt("expressId", 0));
            params.put("EXPRESS_NO", expressInfo.optString("expressNum", ""));
            // optString without a default still returns an empty string for a missing key.
            params.put("EXPRESSNAME", expressInfo.optString("expressName"));
            params.put("MOBILE_NO", expressInfo.optString("phone", ""));
            params.put("RETURN_DESC", expressInfo.optString("describe", ""));
            String reqAction = "ReturnRetailAdd";
            // A positive id marks an existing record to modify; missing or non-positive ids add a
            // new one, e.g. id 7 calls ReturnRetailModify.
            if (expressInfo.optInt("id", -1) > 0) {
                reqAction = "ReturnRetailModify";
            }
            LoadingDialog.make(this).show();
            HttpClient.getInstance(this).requestAsyn(reqAction, HttpClient.TYPE_POST_JOSN, params, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    WebViewActivity.this.submitExpressResponse(result, "");
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    WebViewActivity.this.submitExpressResponse("", errorMsg);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            LoadingDialog.cancel();
        }

    }

    /**
     * On success the result view gets type "3".
     */
    private void submitExpressResponse(String response, String errorMsg) {
        LoadingDialog.cancel();
        if (errorMsg.length() > 0) {
            Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            JSONObject rootJson = new JSONObject(response);
            int code = rootJson.optInt("CODE", 0);
            if (code != ResponseCodeUtils.CODE_SUCCESS) {
                Toast.makeText(this, "数据提交失败，请稍后重试", Toast.LENGTH_SHORT).show();
                return;
            }
            String tipsInfo = "快递单提交成功";
            this.jumpResult("3", tipsInfo);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a refund-only application built from order-level fields plus a single detail object
     * for the selected row.
     */
    private void feeReturnReply(JSONObject params) {
        OrderDetailInfo detailInfo = orderInfo.getDetialList().get(rowNum);
        try {
            JSONObject reqInfo = new JSONObject();
            reqInfo.put("ORDER_ID", orderInfo.getId());
            reqInfo.put("REFUND_AMOUNT", detailInfo.getSettleAmount());
            reqInfo.put("STATUS", orderInfo.getStatus());
            reqInfo.put("COVER", orderInfo.getCover());
            reqInfo.put("STATUS_TEXT", orderInfo.getDisplayText());
            reqInfo.put("ORDER_NO", orderInfo.getOrderNo());
            reqInfo.put("STORE_ID", orderInfo.getStoreId());
            reqInfo.put("STORE_NAME", orderInfo.getStoreName());
            reqInfo.put("RECEIVER", orderInfo.getReceiver());
            reqInfo.put("TEL_PHONE", orderInfo.getPhone());
            // PROVINCE is sent only when non-empty; the other address fields are always included.
            if( orderInfo.getProvince().length()>0){
                reqInfo.put("PROVINCE",orderInfo.getProvince());
            }
            reqInfo.put("CITY", orderInfo.getCity());
            reqInfo.put("COUNTY", orderInfo.getCounty());
            reqInfo.put("ADDRESS", orderInfo.getAddress());

            JSONObject refundDetail = new JSONObject();
            refundDetail.put("PROD_ID", detailInfo.getClsId());
            refundDetail.put("REFUND_QTY", detailInfo.getQty());
            refundDetail.put("PRICE", detailInfo.getPrice());
            refundDetail.put("UNIT_PRICE", detailInfo.getUnitPrice());
            refundDetail.put("PRODUCT_NAME",detailInfo.getName());
            refundDetail.put("PRODUCT_COVER",detailInfo.getCover());
            refundDetail.put("ORDER_DETAIL_ID", detailInfo.getId());
            refundDetail.put("COLOR_NAME",detailInfo.getColorName());
            refundDetail.put("SPEC_NAME",detailInfo.getSpecName());
            // REFUND_DETAILS is one object for this row, not an array.
            reqInfo.put("REFUND_DETAILS", refundDetail);
            reqInfo.put("REASON", params.optString("reason", ""));
            reqInfo.put("DESCRIPTION", params.optString("describe", ""));
            // Declared final so the anonymous callbacks can pass it on to feeReturnResponse.
            final int isModify = params.optInt("isModify", 0);
            String reqAction = "RefundAdd";
            // isModify 1 switches to RefundModify; any other value submits a new refund.
            if (isModify == 1) {

                reqAction = "RefundModify";
            }
            LoadingDialog.make(this).show();

            HttpClient.getInstance(this).requestAsyn(reqAction, HttpClient.TYPE_POST_JOSN, reqInfo, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    WebViewActivity.this.feeReturnResponse(result, "", isModify);
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    WebViewActivity.this.feeReturnResponse("", errorMsg, isModify);
                }
            });

        } catch (Exception e) {
            LoadingDialog.cancel();
            e.printStackTrace();
        }
    }

    /**
     * Type "1" marks a refund result; the tip text differs between a new and a modified
     * application.
     */
    private void feeReturnResponse(String response, String errorMsg, int isModify) {
        LoadingDialog.cancel();
        if (errorMsg.length() > 0) {
            Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            JSONObject rootJson = new JSONObject(response);
            int code = rootJson.optInt("CODE", 0);
            if (code != ResponseCodeUtils.CODE_SUCCESS) {
                Toast.makeText(this, "退款提交失败，请稍后重试", Toast.LENGTH_SHORT).show();
                return;
            }
            String tipsInfo = "提交成功";
            if (isModify == 1) {
                tipsInfo = "更改成功";
            }
            this.jumpResult("1", tipsInfo);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a goods-return application: order-level fields, one detail object for the row, and the
     * page's uploaded images.
     */
    private void goodsReturnReply(JSONObject params) {
        try {
            OrderDetailInfo detailInfo = orderInfo.getDetialList().get(rowNum);
            JSONObject reqInfo = new JSONObject();
            reqInfo.put("ORDER_ID", orderInfo.getId());
            // The order-level amount is the order's total price, while the detail carries this
            // row's settle amount.
            reqInfo.put("RETURN_AMOUNT", orderInfo.getTotalPrice());
            reqInfo.put("COVER", orderInfo.getCover());
            JSONObject refundDetail = new JSONObject();
            refundDetail.put("PROD_ID", detailInfo.getClsId());
            refundDetail.put("ORDER_DETAIL_ID", detailInfo.getId());
            refundDetail.put("RETURN_QTY", detailInfo.getQty());
            refundDetail.put("RETURN_AMOUNT", detailInfo.getSettleAmount());
            refundDetail.put("PRICE", detailInfo.getPrice());
            refundDetail.put("PRODUCT_NAME", detailInfo.getName());
            refundDetail.put("PRODUCT_COVER", detailInfo.getCover());
            reqInfo.put("RETURN_DETAILS", refundDetail);
            reqInfo.put("REASON", params.optString("reason", ""));
            reqInfo.put("DESCRIPTION", params.optString("describe"));

            // The page sends images as an object keyed by slot; its values are collected into an
            // array in the keys' iteration order.
            JSONObject images = params.optJSONObject("image");
            Iterator<String> its = images.keys();
            JSONArray imageArray = new JSONArray();
            while (its.hasNext()) {
                String key = its.next();
                JSONObject tempObj = images.optJSONObject(key);

                imageArray.put(tempObj);
            }
            reqInfo.put("APPLICATION_PICS", imageArray);
            final int modify = params.optInt("isModify", 0);
            String reqAction = "ReturnAdd";
            // A modification also sends ID from saleData so the server updates the existing
            // return.
            if (modify == 1) {
                reqAction = "ReturnModify";
                reqInfo.put("ID", saleData.getId());
            }

            // The dialog opens only after the request body is fully built, so the catch below
            // closes one that may never have opened.
            LoadingDialog.make(this).show();
            HttpClient.getInstance(this).requestAsyn(reqAction, HttpClient.TYPE_POST_JOSN, reqInfo, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    WebViewActivity.this.goodsResponse(result, "", modify);
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    WebViewActivity.this.goodsResponse("", errorMsg, modify);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            LoadingDialog.cancel();
        }
    }

    /**
     * Type "0" marks a goods-return result; the tip depends on modify.
     */
    private void goodsResponse(String response, String errorMsg, int modify) {
        LoadingDialog.cancel();
        if (errorMsg.length() > 0) {
            Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            JSONObject rootJson = new JSONObject(response);

            int code = rootJson.optInt("CODE", 0);
            if (code != ResponseCodeUtils.CODE_SUCCESS) {
                Toast.makeText(this, "退款提交失败，请稍后重试", Toast.LENGTH_SHORT).show();
                return;
            }
            String tipsInfo = "提交成功";
            if (modify == 1) {
                tipsInfo = "更改成功";
            }
            this.jumpResult("0", tipsInfo);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the page's result view; type is "0" goods return, "1" refund, "2" cancellation, "3"
     * express submission.
     */
    private void jumpResult(String type, String tipsInfo) {
        // The timestamp uses the pattern yyyy年MM月dd日 HH:mm:ss with the Chinese locale.
        SimpleDateFormat f = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss", Locale.CHINA);
        String time = f.format(new Date(System.currentTimeMillis()));

        // Fields are joined like updateImage's, e.g. type 1 and tip T give
        // "type=1,time=...,result=T".
        String param = "type=" + type + ",time=" + time + ",result=" + tipsInfo;
        String scriptUrl = "javascript:goResult(\"" + param + "\")";
        Log.i("jumpResult------", scriptUrl);
        webView.loadUrl(scriptUrl);
    }
}
