/*
 * Sends content to WeChat through its open SDK. shareMini shares a mini-program card with the
 * bitmap as its thumbnail, and shareWX shares the bitmap as an image. Each call creates and
 * registers its own API object, then sends one request tagged with a time-based transaction id.
 */
package com.priretec.goods.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.Toast;

import com.priretec.goods.AppUrl;
import com.priretec.goods.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

public class ShareHandler {

    public static void shareMini(Context context, Bitmap bmp, String relativePath, String title) {
        // A null bitmap ends the call silently, before the WeChat installation check.
        if (bmp == null) {
            return;
        }

        String appId = "YOUR_WX_APP_ID"; // 填应用AppId
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(context, appId, true);
        iwxapi.registerApp(appId);


        //判断微信是否安装
        if (!iwxapi.isWXAppInstalled()) {
            Toast.makeText(context, "您还未安装微信，请安装微信后再试", Toast.LENGTH_SHORT).show();
            return;
        }

        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        // Compressed as PNG at quality 100. The resulting bytes become the card thumbnail as they
        // are, with no resizing in this method.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);

        byte[] data = stream.toByteArray();


        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        miniProgramObj.webpageUrl = "http://www.shop.example/wechatoauth/au.ashx?t=3&wid=YOUR_WX_ORIGINAL_ID&redirect=http://www.shop.example?1=1";
        miniProgramObj.miniprogramType = AppUrl.shareType();;
        miniProgramObj.userName = "YOUR_MINI_PROGRAM_ID";
        // relativePath is the page path opened inside the mini program.
        miniProgramObj.path = relativePath;


        WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
        // An empty or null title falls back to the app name for the card title. The description
        // below still receives the title unchanged.
        if (TextUtils.isEmpty(title)) {
            msg.title = context.getResources().getString(R.string.app_name);
        } else {
            msg.title = title;
        }

        msg.description = title;
        msg.thumbData = data;

        // The millisecond timestamp keeps transaction ids distinct between calls, and the prefix
        // separates these requests from image shares.
        String transaction = "miniProgram" + System.currentTimeMillis();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = transaction;
        req.message = msg;

        req.scene = SendMessageToWX.Req.WXSceneSession;

        iwxapi.sendReq(req);
    }

    public static void shareWX(Bitmap bitmap, boolean isTimeline, String sdPath, Context context) {
        // Scales to the bitmap's own width and height with filtering. A null bitmap throws here.
        Bitmap b = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
        WXImageObject imgObj = new WXImageObject(b);
        imgObj.imagePath = sdPath;


        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        String transaction = "img" + System.currentTimeMillis();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = transaction;
        req.message = msg;

        // isTimeline true posts the image to the timeline scene; false sends it to a chat session.
        if (isTimeline) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }

        String appId = "YOUR_WX_APP_ID"; // 填应用AppId
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(context, appId, true);
        iwxapi.registerApp(appId);

        iwxapi.sendReq(req);

    }

}
