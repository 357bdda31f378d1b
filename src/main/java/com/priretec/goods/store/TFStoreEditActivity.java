/*
 * Lists the products of the current user's shop one page at a time, with pull-up paging only
 * (pull-down refresh is turned off). onCreate wires the views and makes the first fetchStoreInfo
 * call, and each later loadMore calls it again; the HTTP callback sends either the body or the
 * error into fetchResponse. The first successful response builds storeInfo and the adapter, and
 * later ones append products to that adapter. The page field is shared by both methods: it counts
 * the next page to ask for, and -1 means the end was reached. Tapping a row goes through
 * storeCellAction, which either follows a tag or opens the product screen.
 */
package com.priretec.goods.store;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.Toast;

import com.priretec.goods.R;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.Utils.Topbar;
import com.priretec.goods.Utils.UserInfo;
import com.priretec.goods.extra.TagJumpParser;
import com.priretec.goods.product.TFProductActivity;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TFStoreEditActivity extends AppCompatActivity {

    /**
     * Only load-more is used; its finishLoadMore must be called after every attempt or the footer
     * keeps spinning.
     */
    private PullToRefreshLayout refreshLayout;
    private ListView listView;
    /**
     * Null until the first successful response, and this null check is what tells fetchResponse
     * whether it is handling the first page or a later one.
     */
    private TFStoreInfo storeInfo;
    private TFStoreAdapter adapter;
    /**
     * False only before the first onResume, so the entry resume plays no return animation.
     */
    private boolean isAnim;
    /**
     * Starts at 0 from the int default. It goes up by one after each page that adds rows and is
     * set to -1 once a later page comes back empty, which stops any further requests.
     */
    private int page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tfstore_edit);

        Topbar tb = (Topbar) findViewById(R.id.tf_store_edit_bar);
        tb.setTitle("商品管理");
        tb.setOnTopbarClick(new Topbar.topbarClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {

            }
        });

        refreshLayout = (PullToRefreshLayout) findViewById(R.id.tf_store_edit_refresh);
        refreshLayout.setCanRefresh(false);
        // refresh() is left empty because setCanRefresh(false) turns pull-down off, and loadMore
        // simply fetches the next page.
        refreshLayout.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {

            }

            @Override
            public void loadMore() {
                fetchStoreInfo();
            }
        });

        listView = (ListView) findViewById(R.id.tf_store_edit_list_view);

        fetchStoreInfo();
    }

    @Override
    protected void onResume() {
        // Each resume after the first, such as coming back from a product page, plays the reverse
        // of the slide_right_in/slide_left_out pair used in storeCellAction.
        if (!isAnim) {
            isAnim = true;
        }else {
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        }
        super.onResume();
    }

    private void fetchStoreInfo() {
        // Once page is -1, a pull-up only shows a toast and closes the footer, and no request is
        // sent.
        if (page < 0) {
            Toast.makeText(this, "没有更多数据", Toast.LENGTH_SHORT).show();
            refreshLayout.finishLoadMore();
            return;
        }

        try {
            LoadingDialog.make(this).show();
            JSONObject object = new JSONObject();
            object.put("SHOP_ID", UserInfo.instance().getShopId());
            // The shop id goes in the JSON body and the current page index is passed separately.
            // Both callbacks end in fetchResponse, the success one with an empty error string.
            HttpClient.getInstance(this).requestAsynWithPageIndex("MemberShopFilter", page, object, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    fetchResponse(result, "");
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    fetchResponse("", errorMsg);
                }
            });
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void fetchResponse(String response, String error) {
        // The dialog and the load-more footer are closed before any branch, so the error path and
        // the exception path also leave the screen idle.
        LoadingDialog.cancel();
        refreshLayout.finishLoadMore();

        if (!TextUtils.isEmpty(error)) {
            Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            JSONObject jo = new JSONObject(response);
            // A missing CODE reads as 0, so that response counts as a failure unless CODE_SUCCESS
            // is itself 0.
            if (jo.optInt("CODE", 0) == ResponseCodeUtils.CODE_SUCCESS) {
                JSONObject dataInfo = jo.optJSONObject("DATA");

                if (storeInfo == null) {
                    //没有缓存数据，第一次加载会进入这里
                    storeInfo = new TFStoreInfo(dataInfo);
                    // An empty first page returns before any adapter is set and before page++.
                    // Because storeInfo is already non-null, the next load-more goes to the append
                    // branch with page still 0.
                    if (storeInfo.getProductArr() == null || storeInfo.getProductArr().size() == 0) {
                        Toast.makeText(this, "暂无数据", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    adapter = new TFStoreAdapter(this, storeInfo.getProductArr(), true);
                    adapter.setShopId(storeInfo.getStoreId());
                    adapter.setTFStoreAdapterListener(new TFStoreAdapter.OnTFStoreAdapterListener() {
                        @Override
                        public void storeCellClick(int position, TFTagInfo tagInfo) {
                            storeCellAction(position, tagInfo);
                        }

                    });
                    listView.setAdapter(adapter);
                    // Example: the first load requests page 0 and then sets page to 1. If the next
                    // pull then returns an empty PRODUCT_LIST, page becomes -1.
                    page++;
                }else {
                    //没有更多数据
                    JSONArray dataArr = dataInfo.optJSONArray("PRODUCT_LIST");
                    if (dataArr == null || dataArr.length() ==0) {
                        Toast.makeText(this, "没有更多数据", Toast.LENGTH_SHORT).show();
                        page = -1;
                    }else {
                        ArrayList<TFStoreProduct> spArr = new ArrayList<TFStoreProduct>();
                        for (int i=0; i<dataArr.length(); i++) {
                            JSONObject spJo = dataArr.optJSONObject(i);
                            TFStoreProduct sp = new TFStoreProduct(spJo);
                            spArr.add(sp);
                        }

                        adapter.loadMore(spArr);
                        page++;
                    }
                }
            }else {
                String errorString = jo.optString("ERROR", "");
                Toast.makeText(this, TextUtils.isEmpty(errorString) ? getResources().getString(R.string.net_error) : errorString, Toast.LENGTH_SHORT).show();
            }

        }catch(Exception e) {
            e.printStackTrace();
        }

    }

    private void storeCellAction(int position, TFTagInfo tagInfo) {
        // A tapped tag takes priority and is handed to TagJumpParser; only a tap without a tag
        // opens the product.
        if (tagInfo != null) {
            TagJumpParser.parse(this, tagInfo);
            return;
        }

        TFStoreProduct sp = adapter.getProduct(position);
        if (sp != null) {
            Intent intent = new Intent(this, TFProductActivity.class);
            // The id is sent as a string, and owner "1" is sent along with it.
            intent.putExtra("id", String.valueOf(sp.getId()));
            intent.putExtra("owner", "1");
            startActivity(intent);
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }
    }

}
