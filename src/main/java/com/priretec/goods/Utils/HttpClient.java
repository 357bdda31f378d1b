/*
 * Wraps one shared OkHttp client that sends the app's API requests and file downloads
 * asynchronously. Each request builder wraps the caller's parameters in a JSON envelope. The
 * envelope holds a HEAD object with device fields (and user fields on the POST paths) and an
 * optional DATA part. It goes out as a query parameter (GET) or as a form field named body (POST),
 * and the call is enqueued. OkHttp delivers responses on a background thread, and successCallBack
 * or failedCallBack post the caller's ReqCallBack onto the main looper. Plain POST failures are
 * also logged to a file and reported back to the server through sendErrorMsgToServer, which reuses
 * requestAsynPost.
 */
package com.priretec.goods.Utils;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.priretec.goods.AppUrl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor is private, so getInstance is the only way to obtain an instance, and every
 * request shares one OkHttpClient and one main-thread Handler.
 */
public class HttpClient {
    /**
     * Values for requestAsyn's requestWay; a value matching none of these leaves the Call null.
     */
    public final static int TYPE_GET = 0;
    public final static int TYPE_POST_JOSN = 1;
    public final static int TYPE_POST_FORM = 2;

    /**
     * Static, but assigned in the private constructor, so it exists once getInstance has built the
     * singleton; connect, read and write timeouts are 10 seconds each for every call.
     */
    private static OkHttpClient okHttpClient;
    /**
     * Holds the application context that getInstance passes in, never the caller's own context,
     * since the singleton lives for the whole process.
     */
    private Context mainContext;
    /**
     * Bound to the main looper; successCallBack and failedCallBack post through it so ReqCallBack
     * methods run on the UI thread.
     */
    private Handler mHandler;
    /**
     * volatile so the double-checked lock in getInstance publishes a fully constructed instance to
     * other threads.
     */
    private static volatile HttpClient mClient;
    private final static MediaType MEDIA_TYPE_JSON = MediaType.parse("application/x-www-form-urlencoded;charset=utf-8;application/json");
    private HttpClient(Context cxt) {
        okHttpClient = new OkHttpClient().newBuilder().connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .build();
        mainContext = cxt;
        mHandler = new Handler(mainContext.getMainLooper());
    }
    /**
     * Double-checked locking: the first check skips the lock once the instance exists, and the
     * second check inside the lock stops two threads that both saw null from building two clients.
     * The context argument matters only on the first call; later calls ignore it.
     */
    public static HttpClient getInstance(Context context) {
        if (mClient == null) {
            synchronized (HttpClient.class) {
                if (mClient == null) {
                    mClient = new HttpClient(context.getApplicationContext());
                }
            }
        }
        return mClient;
    }
    /**
     * Unlike ReqCallBack, these methods are called directly on OkHttp's background thread, not
     * posted through mHandler.
     */
    public interface OnDownloadListener {
        void onDownloadSuccess(File file);
        /**
         * 下载进度
         */
        void onDownloading(int progress);
        /**
         * 下载失败
         */
        void onDownloadFailed(Exception e);
    }
    /**
     * Streams a plain GET of url into destFileDir/destFileName and returns the enqueued Call so
     * the caller can cancel it. Example: with total 10000 bytes and sum 2048 after the first read,
     * progress is (int)(0.2048 * 100) = 20.
     */
    public <T> Call download(final String url, final String destFileDir, final String destFileName, final OnDownloadListener listener) {
        Request request = new Request.Builder().url(url).build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            /**
             * 下载失败
             */
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onDownloadFailed(e);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                // 储存下载文件的目录
                File dir = new File(destFileDir);
                // If the directory still does not exist after this, new FileOutputStream throws
                // and the catch below reports it through onDownloadFailed.
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File file = new File(dir, destFileName);
                try {
                    // A non-2xx status closes the response and fails before the file is opened;
                    // the return still runs the finally block, where both streams are null.
                    if (!response.isSuccessful()) {
                        response.close();
                        listener.onDownloadFailed(new IOException("Unexpected code " + response.code()));
                        return;
                    }
                    is = response.body().byteStream();
                    // contentLength is -1 when the server sends no length, which turns off
                    // progress updates in the loop below.
                    long total = response.body().contentLength();
                    fos = new FileOutputStream(file);
                    long sum = 0;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        if (total > 0) {
                            // Float math avoids integer division truncating to 0; progress is
                            // reported after every read of up to 2048 bytes, so the same
                            // percentage may repeat many times.
                            int progress = (int) (sum * 1.0f / total * 100);
                            // 下载中
                            listener.onDownloading(progress);
                        }
                    }
                    // Flushed before onDownloadSuccess so the written bytes reach the file before
                    // the listener uses it; fos itself is closed only afterward in finally.
                    fos.flush();
                    // 下载完成
                    listener.onDownloadSuccess(file);
                } catch (Exception e) {
                    listener.onDownloadFailed(e);
                } finally {
                    // Close errors are ignored; by this point the listener has already been told
                    // of success or failure.
                    try {
                        if (is != null)
                            is.close();
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {
                    }
                }
            }
        });
        return call;
    }
    /**
     * Invoked on the main thread via mHandler; if the caller passes null, no callback runs.
     */
    public interface ReqCallBack {
        void onReqSuccess(String result);
        void onReqFailed(String errorMsg);
    }
    /**
     * 根据请求方式进行请求
     */
    public <T> Call requestAsyn(String actionName, int requestWay, JSONObject params, ReqCallBack reqCallBack) {
        Call call = null;
        switch (requestWay) {
            case TYPE_GET: {
                call = requestGetByAsyn(actionName, params, reqCallBack);
                break;
            }
            case TYPE_POST_JOSN: {
                call = requestPostByAsyn(actionName, params, reqCallBack);
                break;
            }
            case TYPE_POST_FORM: {
                call = requestPostByAsynWithForm(actionName, params, reqCallBack);
                break;
            }
        }
        return call;
    }

    /**
     * Same path as TYPE_POST_JOSN, including error reporting to the server; sendErrorMsgToServer
     * also goes through here.
     */
    public <T> Call requestAsynPost(String actionName, JSONObject params, ReqCallBack reqCallBack) {
        return requestPostByAsyn(actionName, params, reqCallBack);
    }

    public <T> Call requestAsynExtra(String actionName, JSONObject params, JSONObject ex, ReqCallBack reqCallBack) {
        return requestPostByAsynExtra(actionName, params, ex, reqCallBack);
    }

    /**
     * Uses a page size of 20 through requestPostByAsynWithPageIndex.
     */
    public <T> Call requestAsynWithPageIndex(final String actionName, final int pageIndex, final JSONObject params, final ReqCallBack reqCallBack) {
        return requestPostByAsynWithPageIndex(actionName, params, pageIndex, reqCallBack);
    }

    /**
     * A negative pageIndex leaves both PAGE_INDEX and PAGE_SIZE out of the envelope.
     */
    public <T> Call requestAsynWithPageIndex(final String actionName, final int pageIndex, final int pageSize, final JSONObject params, final ReqCallBack reqCallBack) {
        return postByAsynWithPageIndex(actionName, params, pageIndex, pageSize, reqCallBack);
    }

    /**
     * 异步的get请求
     */
    private <T> Call requestGetByAsyn(String actionName, JSONObject params, final ReqCallBack callBack) {
        try {
            JSONObject head = new JSONObject();
            head.put("IP", "android_device");
            head.put("OS", MallUtil.packageCode(mainContext));
            head.put("SRC", "android");

            JSONObject data = new JSONObject();
            data.put("HEAD", head);
            // With null params the envelope has no DATA key at all.
            if (params != null) {
                // A param_array entry lets a caller send a JSON array as DATA; all other keys in
                // params are then dropped.
                if (params.has("param_array")) {
                    data.put("DATA", params.getJSONArray("param_array"));
                } else {
                    data.put("DATA", params);
                }
            }

            StringBuffer tempParams = new StringBuffer();
            String strTem = String.format("body=%s", data.toString());
            tempParams.append(strTem);
            String requestUrl = String.format("%s/%s?format=json&%s", AppUrl.httpUrl(), actionName, tempParams.toString());
            final Request request = addHeaders().url(requestUrl).build();
            Call call = okHttpClient.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    failedCallBack("数据获取失败", callBack);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        // string() reads the whole body into memory and closes it.
                        String resultStr = response.body().string();
                        successCallBack(resultStr, callBack);
                    } else {
                        response.close();
                        failedCallBack("服务器错误", callBack);
                    }
                }
            });
            return call;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Shared by both page-index overloads. It builds the POST envelope with user fields, adds
     * paging fields, and on success passes RAW_RESPONSE to the caller. Unlike requestPostByAsyn,
     * failures are not reported to the server.
     */
    private <T> Call postByAsynWithPageIndex(String actionName, JSONObject params, int pageIndex, int pageSize, final ReqCallBack callBack) {
        try {
            JSONObject head = new JSONObject();
            head.put("IP", "android_device");
            head.put("OS", MallUtil.packageCode(mainContext));
            head.put("SRC", "android");
            // The id comes from UserInfo first, then from MallUtil; TK and USER_NAME are added
            // only when one of them is non-empty, and USER_NAME is always read from UserInfo even
            // when the id came from MallUtil.
            String userId = UserInfo.instance().getUserId();
            if (TextUtils.isEmpty(userId)) {
                userId = MallUtil.getUserId(mainContext);
            }
            if (!TextUtils.isEmpty(userId)) {
                head.put("TK", userId);
                head.put("USER_NAME", UserInfo.instance().getUserName());
            }
            JSONObject data = new JSONObject();
            data.put("HEAD", head);
            if (params != null) {
                if (params.has("param_array")) {
                    data.put("DATA", params.getJSONArray("param_array"));
                } else {
                    data.put("DATA", params);
                }
            }
            // Zero counts as a valid first page; any negative index sends no paging fields.
            if (pageIndex >= 0) {
                data.put("PAGE_INDEX", pageIndex);
                data.put("PAGE_SIZE", pageSize);
            }

            FormBody.Builder bodyBuilder = new FormBody.Builder();
            bodyBuilder.add("body", data.toString());
            final FormBody formBody = bodyBuilder.build();
            final String requestUrl = String.format("%s/%s?format=json", AppUrl.httpUrl(), actionName);
            final Request request = addHeaders().url(requestUrl).post(formBody).build();
            Call call = okHttpClient.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    failedCallBack("数据获取失败", callBack);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        try {
                            String resultStr = response.body().string();
                            JSONObject result = new JSONObject(resultStr);
                            // The response body must be a JSON object whose CODE equals
                            // ResponseCodeUtils.CODE_SUCCESS; only its RAW_RESPONSE value reaches
                            // the caller. A missing CODE or RAW_RESPONSE, or a body that is not a
                            // JSON object, throws JSONException and becomes a server-error
                            // failure.
                            if (result.getInt("CODE") == ResponseCodeUtils.CODE_SUCCESS) {
                                resultStr = result.getString("RAW_RESPONSE");
                                successCallBack(resultStr, callBack);
                            } else {
                                failedCallBack("服务器错误", callBack);
                            }
                        } catch (JSONException e) {
                            failedCallBack("服务器错误", callBack);
                        }
                    } else {
                        response.close();
                        failedCallBack("服务器错误", callBack);
                    }
                }
            });
            return call;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    private <T> Call requestPostByAsynWithPageIndex(String actionName, final JSONObject params, int pageIndex, ReqCallBack reqCallBack) {
        return postByAsynWithPageIndex(actionName, params, pageIndex, 20, reqCallBack);
    }

    /**
     * 异步的post请求
     */
    private <T> Call requestPostByAsyn(final String actionName, final JSONObject params, final ReqCallBack callBack) {
        try {
            JSONObject head = new JSONObject();
            head.put("IP", "android_device");
            head.put("OS", MallUtil.packageCode(mainContext));
            head.put("SRC", "android");
            String userId = UserInfo.instance().getUserId();
            if (TextUtils.isEmpty(userId)) {
                userId = MallUtil.getUserId(mainContext);
            }
            if (!TextUtils.isEmpty(userId)) {
                head.put("TK", userId);
                head.put("USER_NAME", UserInfo.instance().getUserName());
            }

            // final so the callbacks can hand the exact envelope that was sent to
            // sendErrorMsgToServer.
            final JSONObject data = new JSONObject();
            data.put("HEAD", head);
            if (params != null) {
                if (params.has("param_array")) {
                    data.put("DATA", params.getJSONArray("param_array"));
                } else {
                    data.put("DATA", params);
                }
            }
            FormBody.Builder bodyBuilder = new FormBody.Builder();
            bodyBuilder.add("body", data.toString());
            final FormBody formBody = bodyBuilder.build();
            final String requestUrl = String.format("%s/%s?format=json", AppUrl.httpUrl(), actionName);
            final Request request = addHeaders().url(requestUrl).post(formBody).build();
            Call call = okHttpClient.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    sendErrorMsgToServer(mainContext, e.toString(), actionName, data);
                    failedCallBack("数据获取失败", callBack);
                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        try {
                            String resultStr = response.body().string();
                            JSONObject result = new JSONObject(resultStr);
                            if (result.getInt("CODE") == ResponseCodeUtils.CODE_SUCCESS) {
                                resultStr = result.getString("RAW_RESPONSE");
                                successCallBack(resultStr, callBack);
                            } else {
                                // resultStr still holds the full response text here, since it is
                                // replaced by RAW_RESPONSE only on success.
                                sendErrorMsgToServer(mainContext, resultStr, actionName, data);
                                failedCallBack("服务器错误", callBack);
                            }
                        } catch (JSONException e) {
                            sendErrorMsgToServer(mainContext, e.toString(), actionName, data);
                            failedCallBack("服务器错误", callBack);
                        }
                    } else {
                        response.close();
                        failedCallBack("服务器错误", callBack);
                    }
                }
            });
            return call;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    private <T> Call requestPostByAsynWithForm(String actionName, final JSONObject params, final ReqCallBack callBack) {
        return null;
    }
    /**
     * 异步的post请求
     */
    private <T> Call requestPostByAsynExtra(String actionName, final JSONObject params, final JSONObject ex, final ReqCallBack callBack) {
        try {
            JSONObject head = new JSONObject();
            head.put("IP", "android_device");
            head.put("OS", MallUtil.packageCode(mainContext));
            head.put("SRC", "android");
            String userId = UserInfo.instance().getUserId();
            if (TextUtils.isEmpty(userId)) {
                userId = MallUtil.getUserId(mainContext);
            }
            if (!TextUtils.isEmpty(userId)) {
                head.put("TK", userId);
                head.put("USER_NAME", UserInfo.instance().getUserName());
            }
            JSONObject data = new JSONObject();
            data.put("HEAD", head);
            if (params != null) {
                if (params.has("param_array")) {
                    data.put("DATA", params.getJSONArray("param_array"));
                } else {
                    data.put("DATA", params);
                }
            }
            // Keys are copied after HEAD and DATA are set, so an ex key named HEAD, DATA or
            // PAGE_INDEX replaces whatever the envelope held under that name.
            if (ex != null) {
                Iterator<String> its = ex.keys();
                while (its.hasNext()) {
                    String key = its.next().toString();
                    data.put(key, ex.opt(key));
                }
            }
            FormBody.Builder bodyBuilder = new FormBody.Builder();
            bodyBuilder.add("body", data.toString());
            final FormBody formBody = bodyBuilder.build();
            final String requestUrl = String.format("%s/%s?format=json", AppUrl.httpUrl(), actionName);
            final Request request = addHeaders().url(requestUrl).post(formBody).build();
            Call call = okHttpClient.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    failedCallBack("数据获取失败", callBack);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        try {
                            String resultStr = response.body().string();
                            JSONObject result = new JSONObject(resultStr);
                            if (result.getInt("CODE") == ResponseCodeUtils.CODE_SUCCESS) {
                                resultStr = result.getString("RAW_RESPONSE");
                                successCallBack(resultStr, callBack);
                            } else {
                                failedCallBack("服务器错误", callBack);
                            }
                        } catch (JSONException e) {
                            failedCallBack("服务器错误", callBack);
                        }
                    } else {
                        response.close();
                        failedCallBack("服务器错误", callBack);
                    }
                }
            });
            return call;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Runs only while the device has a network connection. It skips AppRequestErrorLogAdd itself,
     * which keeps a failed report from reporting its own failure again and again through
     * requestAsynPost. It first appends a timestamped line to ErrorMsg.txt via FileSaveUtil, then
     * POSTs a report of the message, API name, device info and request envelope.
     */
    private void sendErrorMsgToServer(Context cxt, String result, final String actionName, JSONObject requestData) {
        if (NetWorkUtil.isNetworkConnected(cxt) && !actionName.equals("AppRequestErrorLogAdd")) {
            FileSaveUtil.checkFileSize(cxt, FileSaveUtil.SDPATH, "ErrorMsg.txt", "currentTime==" + MallUtil.getCurrentTime() + " apiName==" + actionName + " errorMsg==" + result + "\n");
            try {
                JSONObject report = new JSONObject();
                // USER_ID is sent only for a logged-in user, unlike TK in the request envelope,
                // which can fall back to the id from MallUtil.
                if (UserInfo.instance().isLogin()) {
                    report.put("USER_ID", UserInfo.instance().getUserId());
                }
                report.put("MESSAGE", result);
                report.put("API_NAME", actionName);
                report.put("PLANFORM", "android");
                report.put("OS_INFO", getSystemInfo());
                // The full request envelope, HEAD included, is sent as a string inside the report.
                report.put("REQUEST", requestData.toString());
                Log.e("AppRequest p=", report.toString());
                requestAsynPost("AppRequestErrorLogAdd", report, new ReqCallBack() {
                    @Override
                    public void onReqSuccess(String result) {
                        Log.e("AppRequestErrorLogAdd s", result);
                    }

                    @Override
                    public void onReqFailed(String errorMsg) {
                        Log.e("AppRequestErrorLogAdd e", errorMsg);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * 在访问HttpClient头部信息的时候,添加客户端信息
     */
    private Request.Builder addHeaders() {
        Request.Builder builder = new Request.Builder()
                .addHeader("Connection", "keep-alive")
                .addHeader("phoneModel", Build.MODEL)
                .addHeader("systemVersion", Build.VERSION.RELEASE)
                .addHeader("appVersion", "1.0");
        return builder;
    }
    /**
     * Posting to mHandler moves delivery off OkHttp's thread onto the main thread; the null check
     * lets callers pass no callback.
     */
    private <T> void successCallBack(final String result, final ReqCallBack callBack) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.onReqSuccess(result);
                }
            }
        });
    }
    private <T> void failedCallBack(final String errorMsg, final ReqCallBack callBack) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.onReqFailed(errorMsg);
                }
            }
        });
    }
    /**
     * Manufacturer, model and OS release joined into one line for the OS_INFO field of error
     * reports.
     */
    private String getSystemInfo() {
        StringBuffer sb = new StringBuffer();
        sb.append("生产厂商：").append(Build.MANUFACTURER);
        sb.append(" 手机型号：").append(Build.MODEL);
        sb.append(" 系统版本：").append(Build.VERSION.RELEASE);
        return sb.toString();
    }
}
