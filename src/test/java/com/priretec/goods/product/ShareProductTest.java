/*
 * Checks the product share poster. poster() taps a share icon, finds the showing dialog that holds
 * a code image and waits for the image to load. The tests then read the poster's texts, decode the
 * code with qrText and compare its URL with the share page expected for the user and the product.
 * Saving writes the poster frame to MediaUtils.file, and sending hands WeChat a request bundle
 * that WeChatApp records; both images are decoded and checked to be exactly the frame's size.
 */
package com.priretec.goods.product;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.priretec.goods.R;
import com.priretec.goods.ShopTestCase;
import com.priretec.goods.Utils.MediaUtils;
import com.priretec.goods.Utils.UserInfo;
import com.priretec.goods.WeChatApp;
import com.priretec.goods.login.TFLoginActivity;
import com.priretec.goods.product.tf.AssembleProductActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The share poster of a product (ShareGoodDialog): its mini-program code, saved to the album or sent to WeChat. */
public class ShareProductTest extends ShopTestCase {

    /** Taps the share icon and returns the poster dialog once its code has loaded. */
    static Dialog poster(View share) throws Exception {
        share.performClick();
        settle();
        Dialog poster = null;
        // Every shown dialog is scanned and the last one still showing with a code view wins, so a
        // closed earlier poster is passed over.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.dialog_share_qr_code) != null) poster = d;
        }
        ImageView code = poster.findViewById(R.id.dialog_share_qr_code);
        // The code image loads after the dialog shows, so the poster is returned only once a
        // drawable is set.
        waitFor(() -> code.getDrawable() != null);
        settle();
        return poster;
    }

    /** The text of the poster's code. */
    static String code(Dialog poster) throws Exception {
        // Relies on the code's drawable being a BitmapDrawable; its pixels are read back as text.
        return qrText(((BitmapDrawable) ((ImageView) poster.findViewById(R.id.dialog_share_qr_code)).getDrawable()).getBitmap());
    }

    /** The image is the poster's frame, which its content spans. */
    private static void assertPoster(Bitmap image, Dialog poster) {
        View frame = poster.findViewById(R.id.dialog_frame_layout);
        // Sizes are compared as WxH strings, so a mismatch reports both dimensions.
        assertEquals(frame.getWidth() + "x" + frame.getHeight(), image.getWidth() + "x" + image.getHeight());
        // The content wrap must span the frame's full width, so the saved image holds no empty
        // margin.
        assertEquals(frame.getWidth(), poster.findViewById(R.id.dialog_share_wrap_layout).getWidth());
    }

    @Test
    public void thePosterWithItsCodeIsSavedOrSentToWeChatMoments() throws Exception {
        login("13800000002");
        // Installed before the share so the Moments button has a WeChat to hand the request to.
        WeChatApp.install();
        TFProductActivity a = start(TFProductActivity.class, new Intent().putExtra("id", "102"));
        Dialog poster = poster(a.findViewById(R.id.tf_product_share));
        int[] ids = {R.id.dialog_share_name, R.id.dialog_share_content, R.id.dialog_show_product_name, R.id.dialog_share_price, R.id.dialog_share_origin};
        String[] shown = {"李木木 的精品推荐", "天然亚麻，清爽有型", "亚麻短袖衬衫", "¥159.00", "¥199.00"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(shown[i], ((TextView) poster.findViewById(ids[i])).getText().toString());
        }
        // the code opens the product's share page with the sharer
        assertEquals(server.url() + "/page/share?type=8&userId=10002&PROD_CLS_ID=102", code(poster));

        // Saving closes the dialog and writes the image file that is decoded below.
        poster.findViewById(R.id.dialog_share_save).performClick();
        assertEquals("图片保存成功", ShadowToast.getTextOfLatestToast());
        assertFalse(poster.isShowing());
        assertPoster(BitmapFactory.decodeFile(MediaUtils.file.getPath()), poster);

        // A second poster is opened because saving closed the first one.
        poster = poster(a.findViewById(R.id.tf_product_share));
        poster.findViewById(R.id.dialog_share_cycle).performClick();
        Bundle req = WeChatApp.lastRequest();
        // The request bundle uses the WeChat SDK's keys; the timeline scene is Moments.
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.getInt("_wxapi_sendmessagetowx_req_scene"));
        byte[] image = req.getByteArray("_wximageobject_imageData");
        assertPoster(BitmapFactory.decodeByteArray(image, 0, image.length), poster);
        assertFalse(poster.isShowing());
    }

    @Test
    public void theCodeNamesTheShopFundingOrGroupBuyAndSharingNeedsLoginAndWeChat() throws Exception {
        // a shop owner shares for the shop
        login("13800000001");
        // A shop owner's code uses type 4 and adds MEMBER_SELLER_ID.
        Dialog poster = poster(start(TFProductActivity.class, new Intent().putExtra("id", "101")).findViewById(R.id.tf_product_share));
        assertEquals(server.url() + "/page/share?type=4&userId=10001&PROD_CLS_ID=101&MEMBER_SELLER_ID=2001", code(poster));
        // WeChat absent: nothing is handed on
        poster.findViewById(R.id.dialog_good_friend).performClick();
        // WeChatApp is not installed in this test, so the friend button records no request.
        assertNull(WeChatApp.lastRequest());

        // a running funding shares the funding
        login("13800000002");
        poster = poster(start(TFProductActivity.class, new Intent().putExtra("id", "108")).findViewById(R.id.tf_product_share));
        // A running funding uses type 6 with FUNDING_ID in place of PROD_CLS_ID.
        assertEquals(server.url() + "/page/share?type=6&userId=10002&FUNDING_ID=1", code(poster));
        // and a group-buy product's page, from its top bar, the group buy
        ViewGroup bar = start(AssembleProductActivity.class, new Intent().putExtra("id", "107")).findViewById(R.id.normal_bar_extra_wrap);
        // On the group-buy page the share icon is the top bar's second child, and the code uses
        // type 9.
        assertEquals(server.url() + "/page/share?type=9&userId=10002&PROD_CLS_ID=107", code(poster(bar.getChildAt(1))));

        // Once logged out, the share icon starts login instead of opening a poster.
        UserInfo.instance().logout();
        Activity a = start(TFProductActivity.class, new Intent().putExtra("id", "102"));
        a.findViewById(R.id.tf_product_share).performClick();
        assertEquals(TFLoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
