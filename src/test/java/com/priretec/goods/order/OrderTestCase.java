package com.priretec.goods.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.priretec.goods.MainActivity;
import com.priretec.goods.Gallery;
import com.priretec.goods.R;
import com.priretec.goods.ShopTestCase;
import com.priretec.goods.user.OrderDetailActivity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers of the order, after-sale, review and address tests: screens reached by clicks from the
 * Mine tab, views found by their text, the confirm dialogs, and orders placed and read back on the
 * backend stand-in.
 */
public abstract class OrderTestCase extends ShopTestCase {

    /** The order list as the Mine tab's 我的订单 row opens it. */
    protected MyOrderActivity orderList() throws Exception {
        MainActivity main = mainTab(4);
        main.findViewById(R.id.personal_order_all_view).performClick();
        return next(main, MyOrderActivity.class);
    }

    /** Taps the list's row of the product with this name and opens the order detail it starts. */
    protected OrderDetailActivity detail(MyOrderActivity list, String product) throws Exception {
        ((View) shown(layout(list), product).getParent().getParent()).performClick();
        return next(list, OrderDetailActivity.class);
    }

    /** Starts the activity the given one started last (the intent as the app built it). */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T next(Activity from, Class<T> expected) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return start(expected, intent);
    }

    /** Lays the window out at phone size, so lists bind their rows. */
    protected static View layout(Activity a) {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return root;
    }

    /** Clicks the first shown view with this text in the activity's window (or its clickable row). */
    protected static void click(Activity a, String text) throws InterruptedException {
        View v = shown(layout(a), text);
        assertNotNull("no \"" + text + "\" on " + a.getClass().getSimpleName(), v);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        settle();
    }

    /** Answers the confirm dialog shown last with its positive button. */
    protected static void confirm() throws InterruptedException {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d instanceof android.app.AlertDialog) {
            ((android.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((android.support.v7.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        settle();
    }

    /** Places an unpaid order of one sku for the logged-in user, as checkout does; its ORDER_NO. */
    protected String placeOrder(int sku, int qty) throws Exception {
        return placeOrder(sku, qty, json("SALE_TYPE", 0));
    }

    /** The same with the sale's own fields (SALE_TYPE 4 with ASSEMBLE_ID, 5 with FUNDING_ID). */
    protected String placeOrder(int sku, int qty, JSONObject sale) throws Exception {
        JSONObject line = json("ID", sku, "QTY", qty, "NUMBER", 1, "WEIGHT", 0.3);
        JSONObject order = json("DELIVERY_TYPE", 1, "RECEIVER", "张小棉", "TEL_PHONE", "13800000001", "PROVINCE", "北京市", "CITY", "北京市",
                "COUNTY", "朝阳区", "ADDRESS", "建国路88号", "SALE_TYPE", sale.getInt("SALE_TYPE"), "ASSEMBLE_ID", sale.opt("ASSEMBLE_ID"),
                "FUNDING_ID", sale.opt("FUNDING_ID"), "CART_GROUPS",
                new JSONArray().put(json("STORE_ID", sale.optInt("STORE_ID", 501), "PRODUCTS", new JSONArray().put(line))));
        JSONObject added = post("OrderAdd", order);
        assertEquals(200, added.getInt("CODE"));
        return added.getJSONArray("DATA").getJSONObject(0).getString("ORDER_NO");
    }

    /** The user's orders as the backend lists them under a filter ("-1" all), newest first. */
    protected JSONArray orders(String status) throws Exception {
        return page("OrderFilter", 0, 50, json("STATUS", status)).getJSONObject("DATA").getJSONArray("ORDER_LIST");
    }

    /** One of the user's orders by its number, or null when the lists no longer show it. */
    protected JSONObject order(String orderNo) throws Exception {
        JSONArray all = orders("-1");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("ORDER_NO").equals(orderNo)) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }

    /** The device's photos: pictures of the given colours saved as PNG files and listed in MediaStore. */
    protected List<Uri> photos(int... colours) throws Exception {
        Gallery.install();
        List<Uri> uris = new ArrayList<>();
        for (int c : colours) {
            File f = File.createTempFile("photo", ".png");
            f.deleteOnExit();
            Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
            b.eraseColor(c);
            try (FileOutputStream out = new FileOutputStream(f)) {
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            uris.add(Gallery.addImage(f));
        }
        return uris;
    }
}
