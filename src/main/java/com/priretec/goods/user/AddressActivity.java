/*
 * Shows the user's shipping addresses in a pull-to-refresh list and lets them pick one, mark one
 * as default, edit, delete or add an address. featchAddress asks the server for the list whenever
 * the screen resumes or is pulled down. addressResponse parses the JSON into one HashMap per
 * address in arrayList, and the AddressAdapter holds that same list by reference, so changing it
 * and calling notifyDataSetChanged redraws the rows. Row buttons come back through clickWithType,
 * which stores the row in indexAddress before a set-default or delete request; modifyResponse and
 * deleteResponse later read that index to update the local list. Each request shows a loading
 * dialog, and its response handler cancels it.
 */
package com.priretec.goods.user;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.priretec.goods.R;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.LoadAddAddressViewUtils;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.Utils.Topbar;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddressActivity extends AppCompatActivity {
    /**
     * False until the first onResume; every later resume plays the slide-back animation.
     */
    private boolean isAnim;
    private AddressAdapter adapter;
    private PullToRefreshLayout refreshLayout;
    private FrameLayout addressFrameLayout;
    private ListView listView;
    /**
     * One map per address with keys id, name, province, city, county, address, phone and
     * isDefault. The adapter keeps this same list object, so it must be changed in place and never
     * replaced.
     */
    private ArrayList<HashMap> arrayList;
    /**
     * Position of the row last acted on through clickWithType, -1 before any action;
     * deleteAddress, modifyResponse and deleteResponse all read it instead of taking a parameter.
     */
    private int indexAddress;
    /**
     * Counts non-empty replies since the last refresh; 0 after a refresh or an empty first reply,
     * and -1 once a reply came back empty while rows were already shown, which makes a non-refresh
     * featchAddress stop early.
     */
    private int page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);
        this.page = 0;
        this.arrayList = new ArrayList();
        this.indexAddress = -1;
        Topbar topbar = findViewById(R.id.address_top_bar);
        topbar.setShowTopActivity(this);
        topbar.setTitle("收货地址");
        topbar.setOnTopbarClick(new Topbar.topbarClickListener() {
            @Override
            public void leftClick() {
                AddressActivity.this.finish();
            }

            @Override
            public void rightClick() {
            }
        });
        refreshLayout = findViewById(R.id.address_refresh_layout);
        addressFrameLayout = findViewById(R.id.address_frame_layout);
        // Pull-down reloads from scratch; load-more only ends its spinner and sends no request.
        refreshLayout.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
                AddressActivity.this.featchAddress(true);
            }

            @Override
            public void loadMore() {
                AddressActivity.this.refreshLayout.finishLoadMore();
            }
        });
        listView = findViewById(R.id.address_list_view);
        // Tapping the row itself, rather than one of its action areas, picks that address and
        // returns it to the caller.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AddressActivity.this.chooseAddress(position);
            }
        });
        ((Button) findViewById(R.id.address_add_new)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing null selects the add path, which shows the inline form instead of
                // opening the edit screen.
                AddressActivity.this.addOrModifyAddress(null);
            }
        });
    }

    @Override
    protected void onResume() {
        // The first resume comes straight after onCreate, so the return animation is skipped then;
        // later resumes follow a return from another screen such as the edit screen opened with
        // slide_right_in.
        if (!(this.isAnim)) {
            this.isAnim = true;
        } else {
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);//入场动画
        }
        super.onResume();
        // Reloads on every resume so changes saved on the edit screen show up.
        this.featchAddress(true);
    }

    /**
     * With isRefresh the list and page reset and the adapter is notified at once, so the ListView
     * never draws rows the list no longer holds. Without it, a page of -1 ends load-more with a
     * "no more data" toast and sends no request. Both callbacks lead into addressResponse: success
     * with an empty error, failure with an empty result.
     */
    private void featchAddress(boolean isRefresh) {
        if (isRefresh) {
            this.arrayList.clear();
            this.page = 0;
            if (this.adapter != null) {
                this.adapter.notifyDataSetChanged();
            }
        } else if (this.page < 0) {
            this.refreshLayout.finishLoadMore();
            Toast.makeText(this, "没有更多数据", Toast.LENGTH_SHORT).show();
            return;
        }
        LoadingDialog.make(this).show();
        // The page arguments sent are always 0 and 50, whatever the page field holds.
        HttpClient.getInstance(this).requestAsynWithPageIndex("ReceiverFilter", 0, 50, null, new HttpClient.ReqCallBack() {
            @Override
            public void onReqSuccess(String result) {
                AddressActivity.this.addressResponse(result, "");
            }

            @Override
            public void onReqFailed(String errorMsg) {
                AddressActivity.this.addressResponse("", errorMsg);
            }
        });
    }

    /**
     * Both spinners stop first, whatever the outcome. A non-empty errorMsg is a request failure
     * and is only toasted. Otherwise the body must parse and carry CODE. A non-success code shows
     * the ERROR text, or a generic retry message if that text is empty. Any parse or type
     * exception only closes the loading dialog.
     */
    private void addressResponse(String result, String errorMsg) {
        this.refreshLayout.finishLoadMore();
        this.refreshLayout.finishRefresh();
        if (!(TextUtils.isEmpty(errorMsg))) {
            LoadingDialog.cancel();
            Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.getInt("CODE") != ResponseCodeUtils.CODE_SUCCESS) {
                String str;
                if ((str = jsonObject.getString("ERROR")) == null || str.length() == 0) {
                    if (errorMsg.length() == 0) {
                        str = "数据获取失败，请稍后重试";
                    } else {
                        str = errorMsg;
                    }
                }
                Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
            } else {
                JSONArray jsonArray = jsonObject.optJSONArray("DATA");
                if (jsonArray != null && jsonArray.length() != 0) {
                    // page counts replies that brought rows; for example two refreshes each
                    // resetting to 0, then one reply with 4 rows, leaves page at 1.
                    this.page++;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        HashMap map = new HashMap<>();
                        // Missing fields fall back to 0 or an empty string, so the adapter can
                        // cast id and isDefault to Integer and the rest to String.
                        map.put("id", object.optInt("ID", 0));
                        map.put("name", object.optString("NAME", ""));
                        map.put("province", object.optString("PROVINCE", ""));
                        map.put("city", object.optString("CITY", ""));
                        map.put("county", object.optString("COUNTY", ""));
                        map.put("address", object.optString("ADDRESS", ""));
                        map.put("phone", object.optString("PHONENO", ""));
                        map.put("isDefault", object.optInt("ISDEFAULT", 0));
                        this.arrayList.add(map);
                    }
                    // The adapter is built only on the first non-empty reply and wired to
                    // clickWithType; later replies just notify it, because it already holds this
                    // arrayList.
                    if (this.adapter == null) {
                        this.adapter = new AddressAdapter(this, this.arrayList);
                        this.adapter.setOnAddressActionListener(new AddressAdapter.OnAddressActionListener() {
                            @Override
                            public void addressClick(int type, int position) {
                                AddressActivity.this.clickWithType(type, position);
                            }
                        });
                        this.listView.setAdapter(this.adapter);
                    } else {
                        this.adapter.notifyDataSetChanged();
                    }
                } else if (this.arrayList.size() == 0) {
                    this.page = 0;
                } else {
                    this.page = -1;
                }
            }
            LoadingDialog.cancel();
        } catch (Exception e) {
            LoadingDialog.cancel();
        }
    }

    /**
     * Hands the tapped map back to the calling activity as extra "address" with result code 100
     * and closes; HashMap is Serializable, so putExtra accepts it.
     */
    private void chooseAddress(int index) {
        HashMap map = this.arrayList.get(index);
        Intent intent = new Intent();
        intent.putExtra("address", map);
        setResult(100, intent);
        finish();
    }

    /**
     * Sends the whole address again with ISDEFAULT forced to 1 to ReceiverModify, using the same
     * field names addressResponse reads. clickWithType has already stored index in indexAddress,
     * and modifyResponse relies on that.
     */
    private void setDefaultAddress(int index) {
        try {
            LoadingDialog.make(this).show();
            HashMap map = this.arrayList.get(index);
            JSONObject object = new JSONObject();
            object.put("NAME", map.get("name"));
            object.put("ADDRESS", map.get("address"));
            object.put("PHONENO", map.get("phone"));
            object.put("ISDEFAULT", 1);
            object.put("PROVINCE", map.get("province"));
            object.put("CITY", map.get("city"));
            object.put("COUNTY", map.get("county"));
            object.put("ID", map.get("id"));
            HttpClient.getInstance(this).requestAsyn("ReceiverModify", HttpClient.TYPE_POST_JOSN, object, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    AddressActivity.this.modifyResponse(result, "");
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    AddressActivity.this.modifyResponse("", errorMsg);
                }
            });
        } catch (Exception e) {
            LoadingDialog.cancel();
            e.printStackTrace();
        }
    }

    /**
     * On success every row's isDefault is cleared and then the row at indexAddress is set to 1, so
     * exactly one row shows as default without a refetch.
     */
    private void modifyResponse(String result, String errorMsg) {
        LoadingDialog.cancel();
        if (!(TextUtils.isEmpty(errorMsg))) {
            Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(result);
            String str;
            if (jsonObject.getInt("CODE") != ResponseCodeUtils.CODE_SUCCESS) {
                String error;
                if (TextUtils.isEmpty(error = jsonObject.getString("ERROR"))) {
                    if (TextUtils.isEmpty(errorMsg)) {
                        str = "地址修改失败，请稍后重试";
                    } else {
                        str = errorMsg;
                    }
                } else {
                    str = error;
                }
                Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();
                for (int i = 0; i < this.arrayList.size(); i++) {
                    HashMap map = this.arrayList.get(i);
                    if ((Integer) map.get("isDefault") == 1) {
                        map.put("isDefault", 0);
                    }
                }
                (this.arrayList.get(indexAddress)).put("isDefault", 1);
                this.adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the id of the row at indexAddress, wrapped in a one-element list under IDS, to
     * ReceiverRemove; it is reached only from the delete confirmation dialog.
     */
    private void deleteAddress() {
        HashMap map = this.arrayList.get(indexAddress);
        ArrayList array = new ArrayList();
        array.add(map.get("id"));
        LoadingDialog.make(this).show();
        try {
            JSONObject object = new JSONObject();
            object.put("IDS", array);
            HttpClient.getInstance(this).requestAsyn("ReceiverRemove", HttpClient.TYPE_POST_JOSN, object, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    AddressActivity.this.deleteResponse(result, "");
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    AddressActivity.this.deleteResponse("", errorMsg);
                }
            });
        } catch (Exception e) {
            LoadingDialog.cancel();
            e.printStackTrace();
        }
    }

    /**
     * On success the row at indexAddress is removed locally and the list redrawn; in both outcomes
     * one toast shows either the success text or the server's error.
     */
    private void deleteResponse(String result, String errorMsg) {
        LoadingDialog.cancel();
        if (!(TextUtils.isEmpty(errorMsg))) {
            Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(result);
            String str;
            if (jsonObject.getInt("CODE") != ResponseCodeUtils.CODE_SUCCESS) {
                String error;
                if (TextUtils.isEmpty(error = jsonObject.getString("ERROR"))) {
                    if (TextUtils.isEmpty(errorMsg)) {
                        str = "删除失败，请稍后重试";
                    } else {
                        str = errorMsg;
                    }
                } else {
                    str = error;
                }
            } else {
                this.arrayList.remove(indexAddress);
                this.adapter.notifyDataSetChanged();
                str = "删除成功";
            }
            Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A non-null map opens NewAddressActivity with that map as extra "info" for editing; null
     * shows the inline add form instead.
     */
    private void addOrModifyAddress(HashMap info) {
        if (info != null) {
            Intent intent = new Intent(this, NewAddressActivity.class);
            if (info != null) {
                intent.putExtra("info", info);
            }
            startActivity(intent);
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        } else {
            loadAddAddressView();
        }
    }

    //动态加载添加地址视图
    public void loadAddAddressView() {
        LoadAddAddressViewUtils.getInstance(this, addressFrameLayout, new LoadAddAddressViewUtils.AddressCallback() {
            @Override
            public void onAddressAddSuccessCallback() {
                hideKeyboard();
                featchAddress(true);//刷新列表
            }
        }).loadAddAddressView();
    }

    /**
     * toggleSoftInput flips the keyboard's visibility instead of forcing it hidden; the isActive
     * check skips the call when no input method is active.
     */
    public void hideKeyboard() {
        final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager.isActive()) {
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Type codes come from AddressAdapter: 0 sets the default, 1 edits, and any other value
     * deletes after confirmation. index is stored first because the async response handlers read
     * indexAddress. A row that is already the default ignores type 0, so no request is sent.
     */
    private void clickWithType(int type, int index) {
        this.indexAddress = index;
        HashMap map = this.arrayList.get(index);
        if (type == 0) {     //设为默认
            if ((Integer) map.get("isDefault") == 1) {
                return;
            } else {
                setDefaultAddress(index);
            }
        } else if (type == 1) {      //编辑
            addOrModifyAddress(this.arrayList.get(index));
        } else {        //删除
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("确定要删除该收货地址吗？");
            builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    deleteAddress();
                }
            });
            // The negative button does nothing itself; the dialog dismisses on its own.
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.create().show();
        }
    }
}
