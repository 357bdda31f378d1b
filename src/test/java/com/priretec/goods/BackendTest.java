/*
 * Runs the app's own request code (HttpClient through the base class's post and page helpers,
 * QNHandler, MallUtil, OrderInfo) against the test backend that ShopTestCase starts fresh for each
 * test. One test covers login answer codes and the saved-account auto-login. One follows a cart
 * line into an order, a payment request and the unpaid order list. One checks paging by index, and
 * one checks that an uploaded picture is served back. Replies arrive on the main looper, so every
 * check waits through waitFor, and login state lives in the UserInfo singleton that the base class
 * resets.
 */
package com.priretec.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.QNHandler;
import com.priretec.goods.Utils.UserInfo;
import com.priretec.goods.user.OrderInfo;
import com.qiniu.android.http.ResponseInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;


/**
 * The app's HttpClient and request code against the backend stand-in (stubs/server), started here
 * on a free loopback port with a fresh state, on the rules the app's jobs rest on.
 */
public class BackendTest extends ShopTestCase {
    @Test
    public void loginChecksThePhoneAndPassword() throws Exception {
        // A known phone with the wrong password must fail with some non-200 code and a non-empty
        // ERROR, while an unknown phone must get exactly 4001.
        JSONObject wrong = post("Login", json("TEL_PHONE", "13800000001", "PASSWORD", MallUtil.md5("654321")));
        assertNotEquals(200, wrong.getInt("CODE"));
        assertTrue(wrong.getString("ERROR").length() > 0);
        assertEquals(4001, post("Login", json("TEL_PHONE", "13911112222", "PASSWORD", MallUtil.md5("123456"))).getInt("CODE"));

        JSONObject ok = post("Login", json("TEL_PHONE", "13800000001", "PASSWORD", MallUtil.md5("123456")));
        assertEquals(200, ok.getInt("CODE"));
        assertEquals("10001", ok.getJSONObject("DATA").getString("USER_ID"));

        // at the next launch the app renews the stored login by the saved user id alone
        MallUtil.saveUserAccount(context, "13800000001", MallUtil.md5("123456"), "10001");
        // autoLoginAction answers asynchronously, so waitFor pumps the main looper for up to 10 s
        // until UserInfo reports a login.
        MallUtil.autoLoginAction(context);
        waitFor(() -> UserInfo.instance().isLogin());
        assertEquals("张小棉", UserInfo.instance().getNickName());
        assertTrue(UserInfo.instance().getShopId() > 0);
    }

    @Test
    public void cartThenOrderThenOrderList() throws Exception {
        login("13800000001");
        assertEquals(200, post("CartAdd", json("STORE_ID", 501, "PRODUCT_ID", 10101, "PRODUCT_CLS_ID", 101, "QTY", 2)).getInt("CODE"));
        JSONObject group = post("CartFilter", null).getJSONObject("DATA").getJSONArray("CART_GROUPS").getJSONObject(0);
        JSONObject item = group.getJSONArray("PRODUCTS").getJSONObject(0);
        assertEquals(10101, item.getInt("ID"));
        assertEquals(2, item.getInt("QTY"));

        // The order line reuses the cart item's own ID, CART_ID, class id, price and weight, so
        // the order refers to that cart line rather than to a new product.
        JSONObject line = json("ID", item.getInt("ID"), "CART_ID", item.getInt("CART_ID"), "LM_PROD_CLS_ID", item.getInt("LM_PROD_CLS_ID"),
                "PRICE", item.getDouble("PRICE"), "QTY", item.getInt("QTY"), "NUMBER", 1, "WEIGHT", item.getDouble("WEIGHT"));
        JSONObject order = json("DELIVERY_TYPE", 1, "RECEIVER", "张小棉", "TEL_PHONE", "13800000001", "PROVINCE", "北京市", "CITY", "北京市",
                "COUNTY", "朝阳区", "ADDRESS", "建国路88号", "SALE_TYPE", 0, "CART_GROUPS", new JSONArray().put(json("STORE_ID", group.getInt("STORE_ID"),
                        "STORE_NAME", group.getString("STORE_NAME"), "IS_DELIVERY_FREE", 0, "PRODUCTS", new JSONArray().put(line))));
        JSONObject added = post("OrderAdd", order);
        assertEquals(200, added.getInt("CODE"));
        String orderNo = added.getJSONArray("DATA").getJSONObject(0).getString("ORDER_NO");
        // 2 x 79 plus freight 8 for the first piece and 2 for the next
        assertEquals(168.0, added.getJSONArray("DATA").getJSONObject(0).getDouble("ORDER_TOTAL_PRICE"), 0.001);
        // Placing the order must leave the cart with no groups at all.
        assertEquals(0, post("CartFilter", null).getJSONObject("DATA").getJSONArray("CART_GROUPS").length());

        // The total is sent as a two-decimal string matching ORDER_TOTAL_PRICE; only isSuccess is
        // checked here.
        JSONObject pay = post("AliTradeAppPay", json("orders", new JSONArray().put(orderNo), "totalFee", "168.00", "subject", "goods",
                "productCode", "QUICK_MSECURITY_PAY"));
        assertTrue(pay.getBoolean("isSuccess"));

        // A STATUS "1" filter must list the new order first, and OrderInfo must read its status as
        // 0 and its fee as the freight part alone: 8 + 2 = 10 of the 168.
        JSONArray unpaid = page("OrderFilter", 0, 20, json("STATUS", "1")).getJSONObject("DATA").getJSONArray("ORDER_LIST");
        OrderInfo info = new OrderInfo(unpaid.getJSONObject(0));
        assertEquals(orderNo, info.getOrderNo());
        assertEquals(0, info.getStatus());
        assertEquals(10.0, info.getFee(), 0.001);
    }

    @Test
    public void listsPageByIndex() throws Exception {
        Set<Integer> seen = new HashSet<>();
        int pages = 0;
        // Pages from index 0 until an empty page. With size 3 and 8 products, indexes 0, 1 and 2
        // give 3, 3 and 2 products and index 3 gives none, so pages ends at 3. A false from
        // seen.add would mean one product showed up on two pages.
        for (int index = 0; ; index++) {
            JSONArray products = page("ProductSearch", index, 3, json("KEY_WORDS", "")).getJSONObject("DATA").getJSONArray("PRODUCTS");
            if (products.length() == 0) {
                break;
            }
            pages++;
            for (int i = 0; i < products.length(); i++) {
                assertTrue(seen.add(products.getJSONObject(i).getInt("ID")));
            }
        }
        assertEquals(3, pages);
        assertEquals(8, seen.size());
        // the note screens count from 1
        JSONArray first = page("SocialTopicFilter", 1, 2, json("CATEGORY_ID", 1)).getJSONArray("DATA");
        assertEquals(2, first.length());
        // A full page 1 and an empty page 2 at size 2 mean category 1 holds exactly two topics.
        assertEquals(0, page("SocialTopicFilter", 2, 2, json("CATEGORY_ID", 1)).getJSONArray("DATA").length());
    }

    @Test
    public void uploadedPictureIsServedBack() throws Exception {
        File picture = File.createTempFile("note", ".png");
        Files.write(picture.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        // A one-element array lets the anonymous callback hand the key to the test thread. fail
        // also stores a non-null text, so waitFor ends and the download below then fails instead
        // of waiting out the timeout.
        String[] key = new String[1];
        new QNHandler().uploadPic(picture, new QNHandler.UploadCallBack() {
            @Override
            public void success(String fileKey) {
                key[0] = fileKey;
            }

            @Override
            public void fail(String k, ResponseInfo info) {
                key[0] = "failed: " + info;
            }
        });
        waitFor(() -> key[0] != null);
        try (InputStream in = new URL(server.url() + "/files/" + key[0]).openStream()) {
            // The seven bytes written above must come back unchanged in length from the server's
            // /files/ path under the returned key.
            assertEquals(7, in.readAllBytes().length);
        }
    }
}
