/*
 * Shows a paged list of order records fetched from the "OrderAgencyHistory" endpoint and, for
 * users whose getIS_CUSTOMER_AGENCY value is 1, lets them scan an order QR code and confirm a
 * pickup. initView binds the views and the scan button, and doBusiness loads page 1 and wires
 * pull-to-refresh and load-more to getListData. getListData hands successful responses to
 * parseData. The page counter and the mData list are the list's shared state: refresh resets both,
 * and load-more advances the page and rolls it back on failure. A scan goes through scanQRCode,
 * onActivityResult, showCheckDialog and scanCode, and a successful "OrderSelfDelivery" call
 * reloads the list from page 1.
 */
package com.priretec.goods.module.selfmention;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.priretec.goods.R;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.Utils.ToastUtils;
import com.priretec.goods.Utils.Topbar;
import com.priretec.goods.Utils.UserInfo;
import com.priretec.goods.base.BaseActivity;
import com.google.zxing.activity.CaptureActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SelfMentionActivity extends BaseActivity {
    private Topbar topbar;
    private LinearLayout llScan;
    private RecyclerView recycleView;
    private TextView tvNodata;
    /**
     * The adapter holds this same list object, so changes made here appear after
     * notifyDataSetChanged. It is cleared on refresh and appended to for each page.
     */
    private List<SelfMentionBean> mData = new ArrayList<>();
    private SelfMentionAdapter mAdapter;
    private SmartRefreshLayout listRefresh;
    /**
     * One-based page index sent with each list request. It is set to 1 on refresh and incremented
     * before a load-more. If that request fails or returns a non-success CODE it is decremented
     * again, so the next load-more asks for the same page.
     */
    private int page;

    public static void start(Context context) {
        context.startActivity(new Intent(context, SelfMentionActivity.class));
    }


    @Override
    public int bindLayout() {
        return R.layout.activity_self_mention;
    }

    @Override
    public void initView(View view) {
        super.initView(view);

        topbar = findViewById(R.id.top_bar);
        topbar.setTitle(getResources().getString(R.string.user_qrcode));
        topbar.setOnTopbarClick(new Topbar.topbarClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {

            }
        });
        listRefresh = findViewById(R.id.list_refresh);
        recycleView = findViewById(R.id.recycleView);
        tvNodata = findViewById(R.id.tv_nodata);

        llScan = findViewById(R.id.ll_scan);

        initRecycleView();

        // The scan entry is shown only when the stored value equals exactly 1, and any other value
        // hides it. The click listener is attached in both cases.
        int is_customer_agency = UserInfo.instance().getIS_CUSTOMER_AGENCY();
        if (is_customer_agency == 1) {
            llScan.setVisibility(View.VISIBLE);
        } else {
            llScan.setVisibility(View.GONE);
        }
        llScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanQRCode(SelfMentionActivity.this);
            }
        });

    }

    @Override
    public void doBusiness(Context context) {
        // The first load runs before the listeners are set and goes through the refresh path, so
        // page starts at 1.
        getListData(true);
        listRefresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                getListData(false);
            }
        });
        listRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                getListData(true);
            }
        });
    }

    private void getTestData() {
        for (int i = 0; i < 5; i++) {
            SelfMentionBean selfMentionBean = new SelfMentionBean();
            mData.add(selfMentionBean);
        }
        mAdapter = new SelfMentionAdapter(getActivity(), mData);
        recycleView.setAdapter(mAdapter);
    }

    /**
     * Adjusts page and mData for the gesture, then requests that page asynchronously. The callback
     * stops both loading indicators and either passes the body to parseData or reports the error.
     * isRefresh is final so the callbacks can use it to decide whether to roll page back.
     */
    private void getListData(final boolean isRefresh) {
        if (isRefresh) {
            page = 1;
            // Clearing and notifying before the request keeps old rows off screen while page 1
            // loads, because the adapter reads this same list.
            if (mData != null && mData.size() > 0) {
                mData.clear();
                if (mAdapter != null) mAdapter.notifyDataSetChanged();
            }
        } else {
            page++;
        }
        JSONObject params = new JSONObject();
        try {
            params.put("USER_ID", UserInfo.instance().getUserId());
            params.put("AGENCY_CODE", UserInfo.instance().getCUSTOMER_AGENCY_CODE());
            Log.e("jsonPpp==", params.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The page number is passed to requestAsynWithPageIndex as its own argument. The JSON
        // params only carry the user and agency identifiers.
        HttpClient.getInstance(getActivity()).requestAsynWithPageIndex("OrderAgencyHistory", page, params, new HttpClient.ReqCallBack() {
            @Override
            public void onReqSuccess(String result) {
                Log.e("OrderSelfDelivery s", result);
                // Both finish calls run whichever gesture started the request, so the refresh and
                // load-more indicators stop on success as well as on error.
                if (listRefresh != null) {
                    listRefresh.finishLoadMore();
                    listRefresh.finishRefresh();
                }
                // Success means CODE matches the string form of ResponseCodeUtils.CODE_SUCCESS.
                // Any other code shows the server's ERROR text as a toast.
                if (JSON.parseObject(result).getString("CODE").equals(String.valueOf(ResponseCodeUtils.CODE_SUCCESS))) {//验证正常
                    parseData(result, isRefresh);

                } else {
                    // This undoes the load-more increment. For example, page 3 requested and
                    // rejected returns to 2, so the next load-more asks for 3 again.
                    if (!isRefresh) page--;
                    ToastUtils.showToast(getActivity(), JSON.parseObject(result).getString("ERROR"));
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                Log.e("OrderSelfDelivery e", errorMsg);
                if (!isRefresh) page--;
                ToastUtils.showToast(getActivity(), errorMsg);
                if (listRefresh != null) {
                    listRefresh.finishLoadMore();
                    listRefresh.finishRefresh();
                }
            }
        });

    }

    //解析网络请求数据
    private void parseData(String result, Boolean isRefresh) {

        // An absent or empty ORDER_LIST has two meanings. If rows already exist it means the end
        // of the data, and the "no more data" toast is shown. On an empty list the placeholder
        // text replaces the refresh layout.
        if (JSON.parseObject(result).getJSONObject("DATA").getJSONArray("ORDER_LIST") == null || JSON.parseObject(result).getJSONObject("DATA").getJSONArray("ORDER_LIST").size() <= 0) {
            if (mData.size() > 0) {
                ToastUtils.showToast(SelfMentionActivity.this, "暂无更多数据");
            } else {
                tvNodata.setVisibility(View.VISIBLE);
                listRefresh.setVisibility(View.GONE);
            }
        } else {
            listRefresh.setVisibility(View.VISIBLE);
            tvNodata.setVisibility(View.GONE);

            // ORDER_LIST is serialized back to a string and mapped onto SelfMentionBean instances.
            // The new rows are appended after any rows from earlier pages.
            List<SelfMentionBean> list = JSON.parseArray(JSON.parseObject(result).getJSONObject("DATA").getJSONArray("ORDER_LIST").toJSONString(), SelfMentionBean.class);
            mData.addAll(list);

            if (isRefresh || mAdapter == null) {
                // The adapter is created on the first non-empty page. After that it is only
                // notified, because it already wraps mData.
                if (mAdapter == null) {
                    mAdapter = new SelfMentionAdapter(getActivity(), mData);
                    recycleView.setAdapter(mAdapter);
                } else {
                    mAdapter.notifyDataSetChanged();
                }
            } else {
                // On load-more the adapter already exists and already wraps mData, so a notify is
                // enough to show the appended rows.
                mAdapter.notifyDataSetChanged();
            }
            // The listener is set again after each non-empty page. The adapter only attaches row
            // click handlers while a listener is set.
            mAdapter.setOnItemClickListener(new SelfMentionAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position, SelfMentionBean data) {
                }
            });

        }

    }

    /**
     * Sets up a vertical linear list with a divider between rows. It is called once from initView,
     * because each addItemDecoration call adds another divider.
     */
    private void initRecycleView() {
        recycleView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        recycleView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
    }

    /**
     * Posts the scanned order number with the user's agency code to "OrderSelfDelivery" as a JSON
     * POST. On a success CODE it reloads the list from page 1. Otherwise it toasts the server's
     * ERROR text or the failure message.
     */
    private void scanCode(final Context context, final String ORDER_NO) {
        try {
            JSONObject params = new JSONObject();
            params.put("ORDER_NO", ORDER_NO);
            params.put("AGENCY_CODE", UserInfo.instance().getCUSTOMER_AGENCY_CODE());
            Log.e("jsonPpp2==", params.toString());
            HttpClient.getInstance(context).requestAsyn("OrderSelfDelivery", HttpClient.TYPE_POST_JOSN, params, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    Log.e("OrderSelfDelivery s", result);
                    if (JSON.parseObject(result).getString("CODE").equals(String.valueOf(ResponseCodeUtils.CODE_SUCCESS))) {//验证正常
                        getListData(true);
                    } else {
                        ToastUtils.showToast(SelfMentionActivity.this, JSON.parseObject(result).getString("ERROR"));
                    }
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    Log.e("OrderSelfDelivery e", errorMsg);
                    ToastUtils.showToast(SelfMentionActivity.this, errorMsg);
                }
            });
        } catch (Exception e) {

        }

    }

    /**
     * Opens the scanner only when camera and storage-read permissions are both already granted.
     * Otherwise it requests both and returns without starting a scan, so a later tap on the scan
     * button checks again. The scanner is started with request code 11002, which onActivityResult
     * matches.
     */
    private void scanQRCode(final Context context) {

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            //扫描二维码
            startActivityForResult(new Intent(context, CaptureActivity.class), 11002);

        } else {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, 11003);
        }
    }

    /**
     * Only results for request code 11002 are handled. A null Intent or an empty qr_scan_result
     * ends handling with no message.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
//判断是否是从扫描二维码返回的
        if (requestCode == 11002) {
            if (data == null) {
                return;
            }
            String result = data.getExtras().getString("qr_scan_result");
            if (TextUtils.isEmpty(result)) return;

            //只处理 "order:" 开头的订单二维码
            if (result.startsWith("order:")) {
                // substring(6) drops the six-character "order:" prefix, so "order:A1024" yields
                // order number "A1024". Codes without the prefix are ignored without any message.
                showCheckDialog(this, result.substring(6));
            }
        }
    }

    /**
     * Asks the user to confirm pickup for the given order number. Only the positive button calls
     * scanCode. The negative button, and back or an outside tap (the dialog is cancelable), close
     * it with no request.
     */
    public void showCheckDialog(final Context context, final String ORDER_NO) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("是否对订单号" + ORDER_NO + "进行自提？");
        builder.setCancelable(true);
        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        scanCode(context, ORDER_NO);
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }
}
