/*
 * Walks the product-finding screens: template pages and their channel tabs, search with sorting,
 * filtering and history, the categories tab, category grids, brand and store shops, promotions,
 * special sales and flash sales. Each test starts a screen or the home screen, taps views found by
 * text or id, and then checks either the names the adapters bind or the intent the screen started.
 * names reads straight from an adapter rather than from laid-out children, so rows off screen
 * count too. sift drives the filter dialog, which has to be measured and laid out before its
 * labels can be found by text.
 */
package com.priretec.goods.find;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.priretec.goods.MainActivity;
import com.priretec.goods.R;
import com.priretec.goods.attach.SearchActivity;
import com.priretec.goods.attach.SeckillActivity;
import com.priretec.goods.extra.PromotionActivity;
import com.priretec.goods.home.Screens;
import com.priretec.goods.login.TFLoginActivity;
import com.priretec.goods.main.tf.TemplateActivity;
import com.priretec.goods.product.ClassifyListActivity;
import com.priretec.goods.product.NewShopActivity;
import com.priretec.goods.product.ShopActivity;
import com.priretec.goods.product.ShopItemInfo;
import com.priretec.goods.product.TFProductActivity;
import com.priretec.goods.store.BrandShopActivity;
import com.priretec.goods.store.TFSpecialSaleActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Finding products: template pages, search, categories, shops, promotions and flash sales. */
public class FindTest extends Screens {

    /** The names shown in a product grid or list, in order. */
    private static List<String> names(AbsListView grid, int nameId) {
        // Asks the adapter for a new view at every position, with no view to recycle, so the
        // result covers every row whether or not the list has laid it out. The name view id
        // differs from list to list.
        List<String> l = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            l.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(nameId)).getText().toString());
        }
        return l;
    }

    private static List<String> gridNames(AbsListView grid) {
        return names(grid, R.id.classify_list_item_name);
    }

    /** Opens what the activity started last. */
    private <T extends Activity> T follow(Class<T> cls) throws Exception {
        // The intent is checked to target cls before it is used to start that class, so a wrong
        // target fails here rather than later.
        Intent i = next();
        assertOpens(cls, i);
        return start(cls, i);
    }

    private static void search(SearchActivity a, String text) throws InterruptedException {
        EditText edit = a.findViewById(R.id.search_edit_text);
        edit.setText(text);
        // Firing the IME search action on the field submits the query as the keyboard's search key
        // would; settle() then lets the results arrive.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
    }

    /** Ticks the named items in the open filter dialog and confirms it. */
    private static void sift(String... items) throws InterruptedException {
        Dialog d = ShadowDialog.getLatestDialog();
        View root = d.getWindow().getDecorView();
        // The decor view is measured and laid out at exactly 320 by 470, so the option views have
        // sizes and positions before shown() looks them up by text.
        root.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 320, 470);
        for (String s : items) {
            tap(shown(root, s));
        }
        // The confirm button applies all the ticked items at once.
        tap(d.findViewById(R.id.dialog_ensure));
    }

    @Test
    public void templatePageShowsItsCodeWithChannels() throws Exception {
        MainActivity home = home();
        // The home frame's 家居 entry opens a template page. advance(100) runs before its content is
        // checked.
        tap(shown(home.findViewById(R.id.tf_main_frame_layout), "家居"));
        TemplateActivity page = follow(TemplateActivity.class);
        advance(100);
        View root = page.findViewById(android.R.id.content);
        assertEquals("家居", ((TextView) page.findViewById(R.id.topbar_title)).getText());
        assertNotNull(shown(root, "珐琅铸铁汤锅"));
        assertNotNull(shown(root, "胡桃木砧板"));
        // Tapping a channel tab inside the page brings in that channel's products.
        tap(shown(root, "床品"));
        advance(100);
        assertNotNull(shown(root, "天丝四件套（拼团）"));
        // the banner opens the shop it names
        tap(all(root, com.priretec.goods.views.TemplateView.class).get(0).getChildAt(0));
        assertEquals("502", next().getStringExtra("id"));
    }

    @Test
    public void searchSortsFiltersKeepsHistoryAndOpensTheProduct() throws Exception {
        MainActivity home = home();
        tap(home.findViewById(R.id.main_top_search));
        SearchActivity a = follow(SearchActivity.class);
        GridView grid = a.findViewById(R.id.search_grid_view);
        search(a, "棉");
        // The query matches three products, which the grid lists in the backend's order before any
        // sort.
        assertEquals(List.of("纯棉圆领T恤", "亚麻短袖衬衫", "休闲直筒长裤"), gridNames(grid));
        // price, then price again: dearest first
        tap(a.findViewById(R.id.product_sort_price_wrap));
        tap(a.findViewById(R.id.product_sort_price_wrap));
        assertEquals(List.of("休闲直筒长裤", "亚麻短袖衬衫", "纯棉圆领T恤"), gridNames(grid));
        tap(a.findViewById(R.id.product_search_sift_wrap));
        // Ticking the 麻 option leaves a single product.
        sift("麻");
        assertEquals(List.of("亚麻短袖衬衫"), gridNames(grid));

        // Clicking row 0 of the filtered grid opens product 102, so the click maps to the filtered
        // list rather than to the earlier one.
        shadowOf(grid).performItemClick(0);
        settle();
        Intent product = next();
        assertOpens(TFProductActivity.class, product);
        assertEquals("102", product.getStringExtra("id"));

        // the next search screen lists the saved search
        a = start(SearchActivity.class, null);
        ListView history = a.findViewById(R.id.search_history_listview);
        // There is one history entry, because this test submitted one search. Clicking it reruns
        // that search and gives the three unfiltered results.
        assertEquals(1, history.getAdapter().getCount());
        shadowOf(history).performItemClick(0);
        settle();
        assertEquals(3, ((GridView) a.findViewById(R.id.search_grid_view)).getAdapter().getCount());
    }

    @Test
    public void searchRules() throws Exception {
        SearchActivity a = start(SearchActivity.class, null);
        // An empty query is refused with a toast. A query without matches shows a no-data toast
        // and leaves the grid without any adapter.
        search(a, "");
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        search(a, "不存在的东西");
        assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
        assertNull(((GridView) a.findViewById(R.id.search_grid_view)).getAdapter());

        // picked for a video note (FROM 1): the product goes back to the caller
        a = start(SearchActivity.class, new Intent().putExtra("FROM", 1));
        search(a, "汤锅");
        shadowOf((GridView) a.findViewById(R.id.search_grid_view)).performItemClick(0);
        settle();
        // With FROM 1, a click finishes the screen with RESULT_OK and puts the chosen ShopItemInfo
        // under data, and no other screen is started.
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        ShopItemInfo picked = shadowOf(a).getResultIntent().getParcelableExtra("data");
        assertEquals(105, picked.getId());
        assertNull(next());
    }

    @Test
    public void categoriesTabOpensCategoriesAndShops() throws Exception {
        MainActivity home = home();
        tap(shown(home.getTabBar(), "分类"));
        // The root view of the left list holds the whole tab, which is later searched for a label
        // outside the right-hand list.
        View tab = home.findViewById(R.id.classify_fragment_list).getRootView();
        ListView left = home.findViewById(R.id.classify_fragment_list);
        // Five top categories, read from each menu cell's text view.
        assertEquals(List.of("服装", "家居", "品牌馆", "百货商场", "匠人馆"), names(left, R.id.all_channel_menu_cell_text));
        RecyclerView right = home.findViewById(R.id.classify_fragment_recycle);
        advance(100);
        // the first category: its banner, then its sub-categories
        assertEquals(3, right.getAdapter().getItemCount());
        tap(shown(right, "上衣"));
        Intent i = next();
        assertOpens(ClassifyListActivity.class, i);
        // A sub-category opens the category list with its id as a string extra.
        assertEquals("11", i.getStringExtra("classifyId"));

        // Position 2 shows shops rather than sub-categories; a shop opens NewShopActivity with the
        // shop id.
        shadowOf(left).performItemClick(2);
        settle();
        advance(100);
        assertNotNull(shown(right, "服饰"));
        tap(shown(right, "棉语旗舰店"));
        i = next();
        assertOpens(NewShopActivity.class, i);
        assertEquals("501", i.getStringExtra("id"));
        // Position 4's content is looked for in the whole tab, not only in the right-hand list.
        shadowOf(left).performItemClick(4);
        settle();
        advance(100);
        assertNotNull(shown(tab, "织梦匠人"));
    }

    @Test
    public void categoryGridSortsFiltersSwitchesAndAddsToMyShop() throws Exception {
        login("13800000001");
        ClassifyListActivity a = start(ClassifyListActivity.class, new Intent().putExtra("classifyId", "11"));
        GridView grid = a.findViewById(R.id.classify_list_grid);
        // Opened with classifyId 11, the screen is titled with the top category 服装.
        assertEquals("服装", ((TextView) a.findViewById(R.id.topbar_title)).getText());
        assertEquals(List.of("纯棉圆领T恤", "亚麻短袖衬衫", "手工羊毛围巾（众筹）"), gridNames(grid));
        // Two taps on the count sort reverse the order, as two taps on price do in search.
        tap(a.findViewById(R.id.product_sort_count_wrap));
        tap(a.findViewById(R.id.product_sort_count_wrap));
        assertEquals(List.of("手工羊毛围巾（众筹）", "亚麻短袖衬衫", "纯棉圆领T恤"), gridNames(grid));
        tap(a.findViewById(R.id.product_search_sift_wrap));
        sift("冬");
        assertEquals(List.of("手工羊毛围巾（众筹）"), gridNames(grid));
        // Switching the channel tab to 裤装 fills the grid with that channel's two products.
        tap(shown(a.findViewById(R.id.classify_channel_view), "裤装"));
        assertEquals(List.of("复古牛仔短裤（预售）", "休闲直筒长裤"), gridNames(grid));

        // the shop owner puts the trousers into the member shop
        View cell = grid.getAdapter().getView(1, null, grid);
        View add = cell.findViewById(R.id.iv_add_to_shop);
        // The logged-in owner sees the add button. Tapping it on a cell built outside the grid
        // still updates the backend: in category 12 the first product then reports IN_MEMBER_STORE
        // 1.
        assertEquals(View.VISIBLE, add.getVisibility());
        tap(add);
        JSONArray mine = post("CategoryProductFilter", json("CATEGORY_ID", 12)).getJSONObject("DATA").getJSONArray("CATEGORY_TOPIC")
                .getJSONObject(0).getJSONArray("PRODUCTS");
        assertEquals(1, mine.getJSONObject(0).getInt("IN_MEMBER_STORE"));

        shadowOf(grid).performItemClick(1);
        settle();
        assertEquals("103", next().getStringExtra("id"));
    }

    @Test
    public void categoryGridRules() throws Exception {
        // a guest sees no add button; an empty category shows the placeholder
        ClassifyListActivity a = start(ClassifyListActivity.class, new Intent().putExtra("classifyId", "3").putExtra("title", "品牌馆"));
        assertNotNull(shown(a.findViewById(R.id.classify_activity_wrap), "暂无数据"));
        a = start(ClassifyListActivity.class, new Intent().putExtra("classifyId", "21"));
        GridView grid = a.findViewById(R.id.classify_list_grid);
        assertEquals(View.GONE, grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_add_to_shop).getVisibility());
        // a coupon's products come in one list without category tabs
        a = start(ClassifyListActivity.class, new Intent().putExtra("coupon", "105,106,107").putExtra("title", "家居满200减30"));
        assertEquals(List.of("珐琅铸铁汤锅", "胡桃木砧板", "天丝四件套（拼团）"), gridNames((GridView) a.findViewById(R.id.classify_list_grid)));
        assertEquals(View.GONE, a.findViewById(R.id.classify_channel_view).getVisibility());
        // Started without extras, the screen has no id and reports this with a toast.
        start(ClassifyListActivity.class, null);
        assertEquals("商品id异常", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void brandShopFollowsAndUnfollows() throws Exception {
        login("13800000002");
        NewShopActivity a = start(NewShopActivity.class, new Intent().putExtra("id", "501"));
        View root = a.findViewById(android.R.id.content);
        assertEquals("棉语旗舰店", ((TextView) a.findViewById(R.id.text_shop_name)).getText());
        // The count label shows the shop's three products on sale.
        assertEquals("在售商品 3", ((TextView) a.findViewById(R.id.text_count)).getText().toString());
        assertNotNull(shown(root, "一件T恤的诞生"));
        // the grid shows one sub-category at a time
        assertNotNull(shown(root, "亚麻短袖衬衫"));
        // Choosing the 裤装 sub-category replaces the grid's contents, so the shirt disappears.
        tap(shown(a.findViewById(R.id.shop_horizontal_subType), "裤装"));
        advance(100);
        assertNotNull(shown(root, "休闲直筒长裤"));
        assertNull(shown(root, "亚麻短袖衬衫"));
        TextView follow = a.findViewById(R.id.shop_attention_view);
        assertEquals("+关注", follow.getText());
        // Following flips the label and shows popularity 1, and ShopFilter with STORE_INFO_ONLY
        // then reports IS_ATTENTION true. Unfollowing brings popularity back to 0.
        tap(follow);
        assertEquals("已关注", follow.getText());
        assertEquals("人气 1", ((TextView) a.findViewById(R.id.personal_count)).getText().toString());
        JSONObject shop = post("ShopFilter", json("SHOP_ID", 501, "STORE_INFO_ONLY", 1)).getJSONObject("DATA");
        assertTrue(shop.getBoolean("IS_ATTENTION"));
        tap(follow);
        assertEquals("+关注", follow.getText());
        assertEquals(0, post("ShopFilter", json("SHOP_ID", 501, "STORE_INFO_ONLY", 1)).getJSONObject("DATA").getInt("POPULARRITY"));

        // a guest is sent to log in
        com.priretec.goods.Utils.UserInfo.instance().logout();
        a = start(NewShopActivity.class, new Intent().putExtra("id", "501"));
        // After logout the follow button starts the login screen instead of toggling.
        tap(a.findViewById(R.id.shop_attention_view));
        assertOpens(TFLoginActivity.class, next());
    }

    @Test
    public void shopGridByCategory() throws Exception {
        // A guest opens shop 502. Choosing the 床品 tab hides the pot, and tapping the bedding set
        // opens product 107.
        ShopActivity a = start(ShopActivity.class, new Intent().putExtra("id", "502"));
        assertEquals("木作家居馆", ((TextView) a.findViewById(R.id.topbar_title)).getText());
        RecyclerView grid = a.findViewById(R.id.shop_recycle_list);
        View root = a.findViewById(android.R.id.content);
        assertNotNull(shown(root, "珐琅铸铁汤锅"));
        tap(shown(a.findViewById(R.id.shop_horizontal_subType), "床品"));
        advance(100);
        assertNull(shown(root, "珐琅铸铁汤锅"));
        tap(shown(root, "天丝四件套（拼团）"));
        assertEquals("107", next().getStringExtra("id"));
    }

    @Test
    public void theProductPagesStoreRowListsTheStoresCategoriesAndProducts() throws Exception {
        TFProductActivity product = start(TFProductActivity.class, new Intent().putExtra("id", "107"));
        // The store row on the product page opens BrandShopActivity. The bedding set is absent
        // until the 床品 channel is chosen.
        tap(shown(product.findViewById(android.R.id.content), "木作家居馆"));
        BrandShopActivity a = follow(BrandShopActivity.class);
        View root = a.findViewById(android.R.id.content);
        assertNotNull(shown(root, "珐琅铸铁汤锅"));
        assertNotNull(shown(root, "胡桃木砧板"));
        assertNull(shown(root, "天丝四件套（拼团）"));
        tap(shown(a.findViewById(R.id.brand_shop_channel), "床品"));
        assertNull(shown(root, "珐琅铸铁汤锅"));
        tap(shown(root, "天丝四件套（拼团）"));
        assertEquals("107", next().getStringExtra("id"));
    }

    @Test
    public void promotionTagSaleAndFlashSale() throws Exception {
        // Promotion 1 lists five products, and clicking position 1 opens product 102.
        PromotionActivity promo = start(PromotionActivity.class, new Intent().putExtra("id", "1").putExtra("title", "服装满199减20"));
        GridView grid = promo.findViewById(R.id.promotion_grid_view);
        assertEquals(5, grid.getAdapter().getCount());
        shadowOf(grid).performItemClick(1);
        assertEquals("102", next().getStringExtra("id"));

        // the summer tag on the product page opens its special sale
        TFProductActivity product = start(TFProductActivity.class, new Intent().putExtra("id", "101"));
        tap(shown(product.findViewById(android.R.id.content), "夏日特卖 >"));
        TFSpecialSaleActivity sale = follow(TFSpecialSaleActivity.class);
        GridView saleGrid = sale.findViewById(R.id.special_sale_grid_view);
        // The special sale holds three products, and its third cell opens product 108.
        assertEquals(3, saleGrid.getAdapter().getCount());
        shadowOf(saleGrid).performItemClick(2);
        assertEquals("108", next().getStringExtra("id"));

        SeckillActivity seckill = start(SeckillActivity.class, null);
        ListView rows = seckill.findViewById(R.id.seckill_list_view);
        assertEquals(List.of("纯棉圆领T恤", "珐琅铸铁汤锅"), names(rows, R.id.seckill_cell_name));
        TextView second = seckill.findViewById(R.id.count_down_second);
        String before = second.getText().toString();
        // advance(1000) moves the clock one second, so the countdown's seconds field must show a
        // new value.
        advance(1000);
        assertTrue(!before.equals(second.getText().toString()));
        shadowOf(rows).performItemClick(1);
        assertEquals("105", next().getStringExtra("id"));
        // tomorrow's session
        tap(((android.view.ViewGroup) seckill.findViewById(R.id.count_down_time_period)).getChildAt(1));
        assertEquals(List.of("胡桃木砧板"), names(rows, R.id.seckill_cell_name));
    }

    @Test
    public void theSpecialSaleRefreshesAndPagesToItsEnd() throws Exception {
        TFProductActivity product = start(TFProductActivity.class, new Intent().putExtra("id", "101"));
        tap(shown(product.findViewById(android.R.id.content), "夏日特卖 >"));
        TFSpecialSaleActivity sale = follow(TFSpecialSaleActivity.class);
        GridView grid = sale.findViewById(R.id.special_sale_grid_view);
        View pull = sale.findViewById(R.id.special_sale_refresh);
        // Adding 105 to the stored sale's PRODUCT_IDS changes the backend data. The pull-down
        // refresh must then show four products instead of three.
        table("tagSales").get(0).getJSONArray("PRODUCT_IDS").add(105);
        pullDown(pull);
        assertEquals(4, grid.getAdapter().getCount());
        // at the list's end the next page is empty: the one after it is not asked for
        grid.setSelection(3);
        // Selecting position 3 and requesting layout puts the grid at its end before the pull-up.
        sale.getWindow().getDecorView().requestLayout();
        settle();
        pullUp(pull);
        assertEquals(4, grid.getAdapter().getCount());
        // The toast is reset so the next check sees only what the second pull-up shows; the first
        // pull-up left the count at 4.
        ShadowToast.reset();
        pullUp(pull);
        assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
    }
}
