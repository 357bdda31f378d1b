/*
 * Uploads image files to cloud storage through the Qiniu Android SDK, building the upload token on
 * the device for every call. Each upload method writes a put policy with a deadline and a bucket
 * scope as JSON, URL-safe Base64 encodes it, signs that text with HmacSHA1Encrypt using
 * Constant.SK, and joins Constant.AK, the signature and the policy with colons. The constructor
 * must run first, because it builds the static Configuration that each UploadManager here uses.
 * Results come back asynchronously through UploadCallBack.
 */
package com.priretec.goods.Utils;

import com.priretec.goods.AppUrl;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.utils.UrlSafeBase64;

import java.io.File;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class QNHandler {

    private final String TAG = QNHandler.class.getSimpleName();
    /**
     * Static, so all instances share it and each constructor call rebuilds it; the last QNHandler
     * created sets the host for every later upload.
     */
    private static Configuration configuration;
    /**
     * Sent as the policy's scope, which limits uploads with this token to this bucket.
     */
    private String BucketName = "c2m-img";
    /**
     * A fixed value for the policy's deadline field that is not derived from the current time, so
     * every token carries the same deadline.
     */
    private static long delayTimes = 3029414400L;

    private final String MAC_NAME = "HmacSHA1";
    private final String ENCODING = "UTF-8";


    public QNHandler() {
        // Uploads go to the backend's host (AppUrl), in one form post whatever the file size.
        configuration = new Configuration.Builder().zone(new FixedZone(new String[]{AppUrl.httpUrl().replaceFirst("^https?://", "")}))
                .putThreshhold(Integer.MAX_VALUE).build();
    }

    /**
     * Uploads the file at filePath. No key is passed, so the stored name is read from the server's
     * JSON reply. If building the token or starting the upload throws, the exception is only
     * printed and neither callback runs.
     */
    public void uploadPic(String filePath, UploadCallBack callBack) {
        try {
            JSONObject _json = new JSONObject();
            _json.put("deadline", delayTimes);
            _json.put("scope", BucketName);
            // The policy is encoded first because the signature covers its Base64 text, not the
            // raw JSON.
            String _encodedPutPolicy = UrlSafeBase64.encodeToString(_json.toString().getBytes());
            byte[] _sign = HmacSHA1Encrypt(_encodedPutPolicy, Constant.SK);
            String _encodedSign = UrlSafeBase64.encodeToString(_sign);
            // The token is access key, signature and policy, separated by ':'. The signature is 20
            // HMAC-SHA1 bytes, so its URL-safe Base64 form is 28 characters.
            String _upToken = Constant.AK + ':' + _encodedSign + ':' + _encodedPutPolicy;
            // Each call gets a new manager, and all of them share the static configuration.
            UploadManager uploadManager = new UploadManager(configuration);
            uploadManager.put(filePath, null, _upToken, new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo info, JSONObject response) {
                    if (info.isOK()) {
                        String fileKey = response.optString("key", "");
                        // If an OK reply has no non-empty "key" field, neither success nor fail is
                        // called.
                        if(fileKey.length() > 0){
                            callBack.success(fileKey);
                        }
                    } else {
                        // fail receives the SDK's key argument and the ResponseInfo that carries
                        // the status and error.
                        callBack.fail(key,info);
                    }
                }
            }, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the token and handles the reply the same way as the path overload, but the SDK reads
     * the data from a File object.
     */
    public void uploadPic(File file, UploadCallBack callBack) {
        try {
            JSONObject _json = new JSONObject();
            _json.put("deadline", delayTimes);
            _json.put("scope", BucketName);
            String _encodedPutPolicy = UrlSafeBase64.encodeToString(_json.toString().getBytes());
            byte[] _sign = HmacSHA1Encrypt(_encodedPutPolicy, Constant.SK);
            String _encodedSign = UrlSafeBase64.encodeToString(_sign);
            String _upToken = Constant.AK + ':' + _encodedSign + ':' + _encodedPutPolicy;
            UploadManager uploadManager = new UploadManager(configuration);
            uploadManager.put(file, null, _upToken, new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo info, JSONObject response) {
                    if (info.isOK()) {
                        String fileKey = response.optString("key", "");
                        if(fileKey.length() > 0){
                            callBack.success(fileKey);
                        }
                    } else {
                        callBack.fail(key,info);
                    }
                }
            }, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Works like uploadPic(String, ...) and also notifies a listener once the whole file has been
     * sent.
     */
    public void uploadPicWithProgress(String filePath, UploadCallBack callBack, UpLoadProgressCallBack upLoadProgressCallBack) {
        try {
            JSONObject _json = new JSONObject();
            _json.put("deadline", delayTimes);
            _json.put("scope", BucketName);
            String _encodedPutPolicy = UrlSafeBase64.encodeToString(_json.toString().getBytes());
            byte[] _sign = HmacSHA1Encrypt(_encodedPutPolicy, Constant.SK);
            String _encodedSign = UrlSafeBase64.encodeToString(_sign);
            String _upToken = Constant.AK + ':' + _encodedSign + ':' + _encodedPutPolicy;
            UploadManager uploadManager = new UploadManager(configuration);
            uploadManager.put(filePath, null, _upToken, new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo info, JSONObject resp) {
                    if (info.isOK()) {
                        String fileKey = resp.optString("key", "");
                        if(fileKey.length() > 0){
                            callBack.success(fileKey);
                        }
                    } else {
                        callBack.fail(key,info);
                    }
                }

            }, new UploadOptions(null, null, false, new UpProgressHandler() {
                @Override
                public void progress(String key, double percent) {
                    // The SDK reports progress as a fraction from 0 to 1. Because the value is
                    // compared to exactly 1, onProgress fires only at the end and never for
                    // partial progress.
                    if(percent == 1){
                        upLoadProgressCallBack.onProgress();
                    }
                }
            }, null));

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the raw 20-byte HMAC-SHA1 of encryptText keyed by encryptKey, with both strings
     * encoded as UTF-8. Throws if the algorithm is unavailable or the key is rejected.
     */
    public byte[] HmacSHA1Encrypt(String encryptText, String encryptKey) throws Exception {
        byte[] data = encryptKey.getBytes(ENCODING);
        SecretKey key = new SecretKeySpec(data, MAC_NAME);
        Mac mac = Mac.getInstance(MAC_NAME);
        mac.init(key);

        byte[] text = encryptText.getBytes(ENCODING);


        return mac.doFinal(text);
    }

    /**
     * Reports the result of one upload: success gets the key the server stored the file under, and
     * fail gets the SDK's key argument and response info.
     */
    public interface UploadCallBack{
        void success(String fileKey);
        void fail(String key,ResponseInfo info);
    }

    /**
     * Signals only that progress reached 100% and carries no percentage.
     */
    public interface UpLoadProgressCallBack{
        void onProgress();
    }




}
