/*
 * Drives the product page in Robolectric against the backend the base class talks to. Each test
 * logs in (or stays logged out), opens TFProductActivity with a text product id, and checks what
 * the views show, what the spec dialog allows, which activity the bottom bar starts next, and what
 * the backend holds afterwards. The static helpers lay out the whole window at 480 by 2000 before
 * reading anything, so visibility and sizes are settled first. withText, tap, bottom and
 * specDialog build on that layout step. specDialog depends on the bottom bar's cells being tagged
 * by their action.
 */
package com.priretec.goods.product;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.priretec.goods.MainActivity;
import com.priretec.goods.R;
import com.priretec.goods.ShopTestCase;
import com.priretec.goods.Utils.UserInfo;
import com.priretec.goods.login.TFLoginActivity;
import com.priretec.goods.main.ProductInfo;
import com.priretec.goods.module.comment.NewAppraiseActivity;
import com.priretec.goods.pay.OrderConfirmActivity;
import com.priretec.goods.product.tf.ProductAttributeView;
import com.priretec.goods.product.tf.ProductPromotionItem;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The product page (TFProductActivity): what it shows, the spec dialog, cart, buy now and favourite. */
public class ProductTest extends ShopTestCase {

    /** Opens a product the way the lists do: extra "id" holds the product class id as text. */
    private TFProductActivity open(String id) throws Exception {
        // The id goes in as a String extra, so callers pass "101" rather than the number 101.
        return start(TFProductActivity.class, new Intent().putExtra("id", id));
    }

    /** All visible texts under a view, in layout order, after a layout pass of its window. */
    public static List<String> texts(View v) {
        View root = v.getRootView();
        // The root is measured rather than v, so the whole window gets one exact 480 by 2000 pass
        // and adapter-backed lists are laid out before collect reads them.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 2000);
        List<String> out = new ArrayList<>();
        // Depth-first, children in index order, so the list follows layout order.
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // A view that is not VISIBLE ends the walk for its whole subtree, so texts inside a hidden
        // container never count, even if they are VISIBLE themselves.
        if (v.getVisibility() != View.VISIBLE) return;
        // Buttons and EditTexts extend TextView, so their texts are collected too.
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** The first visible text view under root showing exactly this text. */
    public static View withText(View root, String text) {
        // The returned list is dropped: the call is made only for its layout pass, so shown
        // searches a laid-out tree.
        texts(root);
        return shown(root, text);
    }

    static <T extends View> T first(View v, Class<T> cls) {
        // Pre-order search: v itself wins over its children, and the first child subtree in index
        // order that holds a match wins; null when nothing matches.
        if (cls.isInstance(v)) return cls.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = first(((ViewGroup) v).getChildAt(i), cls);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** Taps a view the way a finger does: the nearest view (it or a parent) that listens for clicks. */
    static void tap(View v) throws Exception {
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        // Climbing to the ancestor matters for a text inside a clickable row, because performClick
        // on a view with no listener runs nothing.
        v.performClick();
        settle();
    }

    /** A cell of the bottom bar by its action (ProductBottomView's tags). */
    static View bottom(Activity a, int action) {
        // The search is limited to the bottom wrap, so an equal tag elsewhere on the page is not
        // picked up; findViewWithTag compares with equals, so the boxed int action matches by
        // value.
        return a.findViewById(R.id.tf_product_bottom_wrap).findViewWithTag(action);
    }

    /** Opens the spec dialog from the bottom bar and returns its content. */
    static View specDialog(Activity a, int action) throws Exception {
        bottom(a, action).performClick();
        settle();
        // getLatestDialog is the most recently created dialog, so this relies on the click having
        // opened the spec dialog after any earlier one.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // The confirm button's root view is the dialog window's content, where callers look up the
        // count, price and stock views.
        return d.findViewById(R.id.tf_product_item_ensure).getRootView();
    }

    @Test
    public void productPageShowsTheProductAndPicksTheFirstSpecInStock() throws Exception {
        login("13800000002");
        TFProductActivity a = open("101");
        // contains needs exact strings, so the yen sign, the two decimals and the spacing of each
        // expected text must match the page.
        List<String> shown = texts(a.findViewById(R.id.tf_product_wrap));
        // seckill running: its price, the product, coupon row, default address, a review, recommendations, shop
        for (String s : new String[]{"秒杀中", "¥49.00", "¥99.00", "纯棉圆领T恤", "全场满100减10", "上海市 上海市 徐汇区 漕溪北路18号",
                "面料很软，尺码正", "亚麻短袖衬衫", "棉语旗舰店", "已选：白色 S x1"}) {
            // The message carries the whole text list, so a failure shows what the page did show.
            assertTrue(s + " in " + shown, shown.contains(s));
        }
        // Buy now opens the dialog with the stock line followed by two spaces and the limit; only
        // the format is pinned, not the stock figure.
        View spec = specDialog(a, ProductBottomView.BottomViewBuyNow);
        // its purchase limit shows as the dialog opens
        assertTrue(((TextView) spec.findViewById(R.id.tf_product_item_stock)).getText().toString().matches("库存\\d+件  本产品限购5件"));
        // The dialog price is the running seckill price, not the 99.00 list price.
        assertEquals("¥49.00", ((TextView) spec.findViewById(R.id.tf_product_item_price)).getText().toString());
    }

    @Test
    public void addToCartThenTheCartTabShowsIt() throws Exception {
        login("13800000002");
        TFProductActivity a = open("102");
        View spec = specDialog(a, ProductBottomView.BottomViewAddShopbag);
        // One plus tap raises the count from 1 to 2, which is the quantity the cart must hold.
        spec.findViewById(R.id.tf_product_add).performClick();
        spec.findViewById(R.id.tf_product_item_add).performClick();
        // Adding goes through the backend, so the test waits for the toast instead of asserting at
        // once.
        waitFor(() -> "已加入购物车".equals(ShadowToast.getTextOfLatestToast()));
        // The cart reads back as spec id 10200 with quantity 2.
        assertEquals(List.of("10200 x2"), cart());

        // The shop bag cell starts MainActivity instead of showing the cart in place; the recorded
        // intent is then started by hand.
        bottom(a, ProductBottomView.BottomViewShopBag).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = startMain(next);
        // Runs the pending fragment transaction that selects the cart tab before the tab container
        // is searched.
        main.getSupportFragmentManager().executePendingTransactions();
        // The first ListView under the tab container must be on screen, i.e. the cart tab is the
        // one showing.
        assertTrue(first(main.findViewById(R.id.main_tab_container), android.widget.ListView.class).isShown());
        List<String> bag = texts(main.findViewById(R.id.shopbag_list));
        assertTrue(bag.toString(), bag.contains("亚麻短袖衬衫"));
    }

    @Test
    public void buyNowOpensCheckoutWithTheChosenSpec() throws Exception {
        login("13800000002");
        TFProductActivity a = open("103");
        View spec = specDialog(a, ProductBottomView.BottomViewBuyNow);
        // One plus tap from 1 gives the quantity 2 asserted on the settle line.
        spec.findViewById(R.id.tf_product_add).performClick();
        spec.findViewById(R.id.tf_product_item_ensure).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(OrderConfirmActivity.class.getName(), next.getComponent().getClassName());
        // The product line is read from position 1 of the settle list, so it is expected second in
        // that list.
        ProductInfo line = (ProductInfo) next.getParcelableArrayListExtra("settle").get(1);
        assertEquals(10300, line.getID());
        assertEquals(2, line.getQTY());
        // The price travels as text with one decimal, unlike the page's two-decimal display.
        assertEquals("199.0", line.getPRICE());

        // Starting checkout with the same intent checks that the parcelled list reads back and
        // that the default address fills in, here shown without spaces between its parts.
        Activity confirm = start(OrderConfirmActivity.class, next);
        List<String> shown = texts(confirm.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("休闲直筒长裤"));
        assertTrue(shown.toString(), shown.contains("上海市上海市徐汇区漕溪北路18号"));
    }

    @Test
    public void favouriteAndUnfavourite() throws Exception {
        login("13800000002");
        TFProductActivity a = open("102");
        View fav = bottom(a, ProductBottomView.BottomViewFavorite);
        fav.performClick();
        // The same cell toggles: the first click favourites, the second unfavourites; each poll of
        // texts lays out again, so the label is read fresh.
        waitFor(() -> texts(fav).contains("已关注"));
        // Source type 2 with the product class id; the FUNDING_LIST length counts matching
        // favourites, 1 after adding and 0 after removing.
        JSONObject q = json("SOURCE_TYPE", 2, "SOURCE_ID", 102);
        assertEquals(1, post("FavoriteFilter", q).getJSONObject("DATA").getJSONArray("FUNDING_LIST").length());
        fav.performClick();
        waitFor(() -> texts(fav).contains("收藏"));
        assertEquals(0, post("FavoriteFilter", q).getJSONObject("DATA").getJSONArray("FUNDING_LIST").length());
    }

    @Test
    public void aFavouriteProductOpensAsFavourited() throws Exception {
        login("13800000002");
        // Favouriting through the backend before the page opens checks that the page reads the
        // state when it loads, not only after a click.
        assertEquals(200, post("FavoriteModify", json("SOURCE_TYPE", 2, "SOURCE_ID", 102)).getInt("CODE"));
        View fav = bottom(open("102"), ProductBottomView.BottomViewFavorite);
        assertTrue(texts(fav).toString(), texts(fav).contains("已关注"));
        fav.performClick();
        waitFor(() -> texts(fav).contains("收藏"));
        assertEquals(0, post("FavoriteFilter", json("SOURCE_TYPE", 2, "SOURCE_ID", 102)).getJSONObject("DATA").getJSONArray("FUNDING_LIST").length());
    }

    @Test
    public void aProductWithoutAPurchaseLimitShowsNoLimitLine() throws Exception {
        login("13800000002");
        View spec = specDialog(open("103"), ProductBottomView.BottomViewBuyNow);
        // tap climbs from the size text to the view that listens, the way a finger would.
        tap(withText(spec.findViewById(R.id.tag_flow_size), "30"));
        String stock = ((TextView) spec.findViewById(R.id.tf_product_item_stock)).getText().toString();
        // matches covers the whole string, so any limit text after the stock figure would fail it.
        assertTrue(stock, stock.matches("库存\\d+件"));
    }

    @Test
    public void specDialogKeepsToStockAndPurchaseLimit() throws Exception {
        login("13800000002");
        // 13 of 樱桃红 20cm sold elsewhere leave 2
        JSONObject line = json("ID", 10500, "QTY", 13);
        JSONObject order = json("DELIVERY_TYPE", 1, "RECEIVER", "李木木", "TEL_PHONE", "13800000002", "ADDRESS", "漕溪北路18号",
                "CART_GROUPS", new JSONArray().put(json("STORE_ID", 502, "PRODUCTS", new JSONArray().put(line))));
        assertEquals(200, post("OrderAdd", order).getInt("CODE"));
        View spec = specDialog(open("105"), ProductBottomView.BottomViewBuyNow);
        TextView count = spec.findViewById(R.id.tf_product_count);
        // Three taps from 1 would reach 4; the count stops at 2, and the latest toast comes from
        // the refused taps.
        for (int i = 0; i < 3; i++) spec.findViewById(R.id.tf_product_add).performClick();
        assertEquals("2", count.getText().toString());
        assertEquals("超出库存", ShadowToast.getTextOfLatestToast());

        // the rest sold: the page starts on the next size in stock
        line.put("QTY", 2);
        assertEquals(200, post("OrderAdd", order).getInt("CODE"));
        // A fresh activity is opened, because the earlier one read stock when it loaded.
        TFProductActivity a = open("105");
        assertTrue(texts(a.findViewById(R.id.tf_product_wrap)).contains("已选：樱桃红 24cm x1"));

        // T-shirt: at most 5 a purchase
        spec = specDialog(open("101"), ProductBottomView.BottomViewBuyNow);
        // Six taps from 1 would make 7; the limit of 5 caps the count, and the toast comes from
        // the refused taps.
        for (int i = 0; i < 6; i++) spec.findViewById(R.id.tf_product_add).performClick();
        assertEquals("5", ((TextView) spec.findViewById(R.id.tf_product_count)).getText().toString());
        assertEquals("已超过限购数量", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loggedOutTheBottomBarAsksForLogin() throws Exception {
        TFProductActivity a = open("102");
        bottom(a, ProductBottomView.BottomViewAddShopbag).performClick();
        assertEquals(TFLoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Nothing was added: the click went to login instead of the cart.
        assertEquals(List.of(), cart());
    }

    @Test
    public void claimACouponFromThePromotionRow() throws Exception {
        login("13800000002");
        TFProductActivity a = open("105");
        // The first promotion row on the page; tapping its coupon name climbs to the listening
        // view and opens the coupon dialog.
        tap(first(a.findViewById(R.id.tf_product_wrap), ProductPromotionItem.class).findViewById(R.id.text_coupoun_name));
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.coupon_list_view);
        List<String> shown = texts(list);
        assertTrue(shown.toString(), shown.contains("家居满200减30"));
        // The claim button's row depends on the order of the two coupons: if the site-wide coupon
        // comes first, the other one is row 1, else row 0; getChildAt indexes laid-out children,
        // so both rows must be in view.
        int row = shown.indexOf("全场满100减10") < shown.indexOf("家居满200减30") ? 1 : 0;
        View claim = list.getChildAt(row).findViewById(R.id.coupon_cell_request);
        assertTrue(claim.isShown());
        claim.performClick();
        waitFor(() -> "领取成功".equals(ShadowToast.getTextOfLatestToast()));
        // Lays the list out again so the row reflects the claimed state before its button is
        // checked.
        texts(list);
        assertFalse(list.getChildAt(row).findViewById(R.id.coupon_cell_request).isShown());
        // UserCpStatus 1 filters the user's coupons; the claimed coupon's name must now be among
        // them.
        JSONArray mine = post("CouponUserFilter", json("UserCpStatus", 1)).getJSONArray("DATA");
        assertTrue(mine.toString(), mine.toString().contains("家居满200减30"));
    }

    @Test
    public void allReviewsArePaged() throws Exception {
        // table gives the backend's reviews list, so rows added here are served to the page; each
        // copy goes through a JSON round trip, so the copies are independent objects.
        List<com.alibaba.fastjson.JSONObject> reviews = table("reviews");
        for (int i = 0; i < 21; i++) {
            com.alibaba.fastjson.JSONObject r = com.alibaba.fastjson.JSONObject.parseObject(reviews.get(0).toJSONString());
            r.put("ID", 7000 + i);
            r.put("PROD_ID", 103);
            r.put("CONTENT", "review" + i);
            // Each copy is one minute older than the one before it, with i = 0 the newest, written
            // in the /Date(ms-0000)/ form.
            r.put("COMMENT_TIME", "/Date(" + (System.currentTimeMillis() - i * 60000L) + "-0000)/");
            reviews.add(r);
        }
        TFProductActivity a = open("103");
        a.findViewById(R.id.rl_more).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        // The all-reviews screen gets the same text id extra the product page was opened with.
        assertEquals("103", next.getStringExtra("id"));
        Activity all = start(NewAppraiseActivity.class, next);
        RecyclerView list = all.findViewById(R.id.recycleView);
        texts(list);
        // 21 added reviews fill a first page of 20 and leave one for the next page.
        assertEquals(20, list.getAdapter().getItemCount());
        assertTrue(texts(all.findViewById(R.id.rl_more)).contains("商品评分：5.0"));
        // scrolled to the end, a pull up loads the next page
        list.scrollToPosition(19);
        texts(list);
        pullUp(all.findViewById(R.id.refresh_layout));
        waitFor(() -> list.getAdapter().getItemCount() == 21);
    }

    /** MainActivity as the start chain leaves it (past the first-run guide). */
    MainActivity startMain(Intent intent) throws Exception {
        // Saving the guide's launch state first lets MainActivity start as it does after the first
        // run, without turning to the guide.
        com.priretec.goods.Utils.MallUtil.saveLaunchState(context, "launch_guide");
        return start(MainActivity.class, intent);
    }
}
