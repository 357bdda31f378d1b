/*
 * Sends WeChat share requests through the OpenSDK: a mini-program card for a product, or a plain
 * image to a chat or the timeline. minProgramShare downloads the cover image on a background
 * thread. It then hands the decoded bitmap to beginMiniShare on the main thread. beginMiniShare
 * compresses the bitmap into the card's thumbnail and fills in the fallback link, page path and
 * title before sending. Each request creates and registers its own API handle and takes a
 * transaction id from buildTransaction, which appends the current millisecond time to a type tag.
 */
package com.priretec.goods.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.priretec.goods.AppUrl;
import com.priretec.goods.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class WxShareUtils {

    /**
     * Parameter order differs from beginMiniShare: pathId comes fourth here but is passed last
     * there. A bad URL, a failed connection or a failed read ends the thread with a printed stack
     * trace and no share.
     */
    public static void minProgramShare(final Context context, final String cover, final String weburl, final String pathId, final String title, final String content) {
        // The download runs on a new thread because Android forbids network I/O on the main
        // thread; the send is then posted back to the main looper.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL imgUrl = new URL(cover);
                    HttpURLConnection conn = (HttpURLConnection) imgUrl.openConnection();
                    // Only the connect phase is bounded, to 5000 ms; reading the body uses the
                    // connection's default read timeout.
                    conn.setConnectTimeout(5000);
                    conn.setDoInput(true);
                    InputStream in = conn.getInputStream();
                    // decodeStream returns null for data it cannot decode; beginMiniShare checks
                    // for that and skips the share.
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();   //关闭输入流

                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            beginMiniShare(context, bitmap, weburl, title, content, pathId);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * 分享图片到朋友圈，好友
     *
     * @param bm
     */
    public static void shareProfilePic(Context context, Bitmap bm, String path, int type) {
        int w = bm.getWidth();
        int h = bm.getHeight();
        // Scales to the bitmap's own width and height, so the image size is unchanged.
        Bitmap b1 = Bitmap.createScaledBitmap(bm, w, h, true);
        WXImageObject wxImageObject = new WXImageObject(b1);
        wxImageObject.imagePath = path;
        WXMediaMessage wxMediaMessage = new WXMediaMessage();
        wxMediaMessage.mediaObject = wxImageObject;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = wxMediaMessage;
        // Type 0 shares to a chat session; every other value, such as 1, posts to the timeline.
        if (type == 0) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", true);
        api.registerApp("YOUR_WX_APP_ID");
        api.sendReq(req);

    }


    /**
     * 启动微信小程序
     */
    public static void beginMiniShare(Context context, Bitmap bm, String weburl, String title, String content, String pathId) {
        //检测是否获取到bitmap，未获取到直接返回不分享
        if (bm == null) {
            Log.i("beginMiniShare: ", "");
            return;
        }

        // Compresses at JPEG quality 90 to produce the bytes used as the card thumbnail.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 90, output);
        byte[] thumbData = output.toByteArray();

        //微信分享
        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", true);
        api.registerApp("YOUR_WX_APP_ID");

        WXMiniProgramObject miniProgram = new WXMiniProgramObject();
        // An empty or null weburl falls back to a fixed web page link.
        if(TextUtils.isEmpty(weburl)){
            //面对旧版本
            miniProgram.webpageUrl = "http://www.shop.example/wechatoauth/au.ashx?t=3&wid=YOUR_WX_ACCOUNT_ID&redirect=http://www.shop.example?1=1";
        }else {
            miniProgram.webpageUrl = weburl; // 兼容低版本的网页链接
        }
        miniProgram.miniprogramType = AppUrl.shareType();//正式版:0，测试版:1，体验版:2

        miniProgram.userName = "YOUR_MINIPROGRAM_ID"; // 小程序原始id
        // The page path carries the product id as a query value, e.g. pathId "42" gives
        // "/pages/product/product?pid=42".
        miniProgram.path = "/pages/product/product?pid=" + pathId; //小程序页面路径
        WXMediaMessage msg = new WXMediaMessage(miniProgram);

        // An empty or null title falls back to the app_name string resource.
        if(TextUtils.isEmpty(title)){
            msg.title = context.getResources().getString(R.string.app_name);  // 小程序名称
        }else {
            msg.title = title;
        }
        // description stays unset when content is empty or null.
        if(!TextUtils.isEmpty(content)){
            //内容有值去
            msg.description = content;
        }

        msg.thumbData = thumbData;

        Log.e("shareMsg==", "msg.title=" + msg.title + " msg.desc=" + msg.description + " msg.thum" + msg.thumbData);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("miniProgram");
        req.message = msg;

        /** SendMessageToWX.Req.WXSceneSession是分享到微信好友
         * SendMessageToWX.Req.WXSceneTimeline是分享到微信朋友圈
         * SendMessageToWX.Req.WXSceneFavorite是分享到微信收藏
         */
        req.scene = SendMessageToWX.Req.WXSceneSession;
        Log.e("shareMsg==2", "123");
        // Dispatches to the scene chosen above, which is fixed to a chat session for mini-program
        // cards.
        api.sendReq(req);
    }

    public static String buildTransaction(final String type) {
        // For example, type "img" at time 12345 ms gives "img12345", and a null or empty type
        // gives just "12345".
        return TextUtils.isEmpty(type) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

}
