/*
 * Exercises the member store end to end: a store owner adds a product from a category grid, opens
 * the store page, removes a product on the edit screen and shares the store. A second account has
 * no store; the tool refuses it, but the store screen itself creates a store for it. storeProducts
 * queries the backend directly with MemberShopFilter, so each UI action is checked against stored
 * data as well as against the screen text.
 */
package com.priretec.goods.earn;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.GridView;

import com.priretec.goods.MainActivity;
import com.priretec.goods.R;
import com.priretec.goods.WeChatApp;
import com.priretec.goods.Utils.UserInfo;
import com.priretec.goods.product.ClassifyListActivity;
import com.priretec.goods.store.TFStoreActivity;
import com.priretec.goods.store.TFStoreEditActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The member store: adding a product from a product list, the store page, removing one, sharing the store. */
public class StoreTest extends EarnTestCase {

    /** The names of the products in the caller's store, as the backend holds them. */
    private String storeProducts() throws Exception {
        // Product names are joined with single spaces and the trailing space is trimmed, so an
        // empty store gives an empty string.
        JSONArray list = post("MemberShopFilter", null).getJSONObject("DATA").getJSONArray("PRODUCT_LIST");
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.length(); i++) {
            names.append(list.getJSONObject(i).getString("NAME")).append(' ');
        }
        return names.toString().trim();
    }

    @Test
    public void addAProductFromAListThenRemoveOneInMyStore() throws Exception {
        login("13800000001");
        // the category tab opens a category's products with its id; a store owner's cells have the add button
        ClassifyListActivity list = start(ClassifyListActivity.class, new Intent().putExtra("classifyId", "21"));
        // The result is discarded. The call comes before getChildAt, which returns only cells the
        // grid has already built.
        texts(list);
        ((GridView) list.findViewById(R.id.classify_list_grid)).getChildAt(1).findViewById(R.id.iv_add_to_shop).performClick();
        settle();
        // After the add, the backend lists three products in this order.
        assertEquals("纯棉圆领T恤 珐琅铸铁汤锅 胡桃木砧板", storeProducts());

        TFStoreActivity store = follow(tapTool("我的店铺"));
        String shown = texts(store);
        assertTrue(shown, shown.contains("张小棉的小店 | ★ 金牌店主 | 纯棉圆领T恤"));
        // Each store row shows the price, the owner's earning per sale and the stock.
        assertTrue(shown, shown.contains("胡桃木砧板 | ¥69.00 / | 赚 2.85 | 库存：119 | 分享"));
        store.findViewById(R.id.tf_order_edit).performClick();
        TFStoreEditActivity edit = follow(shadowOf(store).getNextStartedActivity());
        // Clicking the view with id tf_store_cell_share opens a confirmation. Its positive button
        // removes the first listed product, as the two checks after settle() show.
        edit.findViewById(R.id.tf_store_cell_share).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // The edit list now starts with what was the second product, and the backend's list
        // agrees.
        assertTrue(texts(edit).startsWith("‹ 返回 | 商品管理 | 珐琅铸铁汤锅"));
        assertEquals("珐琅铸铁汤锅 胡桃木砧板", storeProducts());
    }

    @Test
    public void shareMyStoreToWeChat() throws Exception {
        login("13800000001");
        WeChatApp.install();
        TFStoreActivity store = follow(tapTool("我的店铺"));
        store.findViewById(R.id.tf_store_share_view).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        tap(shown(share.getWindow().getDecorView(), "微信好友"));
        Application app = (Application) context;
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent wx = shadowOf(app).getNextStartedActivity();
        // The store is shared as a mini-program page whose path carries the sharing user's id and
        // the store id; its title is the store name.
        assertEquals("/pages/memberShopView/memberShopView?shareUser=10001&shopid=2001", wx.getStringExtra("_wxminiprogram_path"));
        assertEquals("张小棉的小店", wx.getStringExtra("_wxobject_title"));
    }

    @Test
    public void editAndShareDoNothingWhileTheStoreHasNotLoaded() throws Exception {
        login("13800000001");
        // With the server stopped the store never loads. Both buttons must then start nothing,
        // which the null next-activity check confirms.
        server.stop();
        TFStoreActivity store = start(TFStoreActivity.class, null);
        store.findViewById(R.id.tf_order_edit).performClick();
        store.findViewById(R.id.tf_store_share_view).performClick();
        assertNull(shadowOf(store).getNextStartedActivity());
    }

    @Test
    public void onlyAStoreOwnerOpensTheStoreAndAnEmptyStoreSendsToTheCategories() throws Exception {
        login("13800000002");
        // tapTool gives null when the tap starts nothing; this account has no store permission, so
        // only a toast appears.
        assertNull(tapTool("我的店铺"));
        assertEquals("您还没有店铺权限~~", ShadowToast.getTextOfLatestToast());

        // the store screen itself opens a store for a user who has none
        TFStoreActivity store = start(TFStoreActivity.class, null);
        // Opening the store screen directly leaves the user with a positive shop id, so a store
        // exists even though the tool refused access.
        assertTrue(UserInfo.instance().getShopId() > 0);
        assertTrue(texts(store).contains("李木木的店铺"));
        assertEquals("", storeProducts());
        // An empty store shows a browse button that starts MainActivity and sets tab-bar tag 2 in
        // UserInfo.
        tap(withText(store, "去逛逛"));
        assertEquals(MainActivity.class.getName(), shadowOf(store).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, UserInfo.instance().getTabBarTag());
    }
}
