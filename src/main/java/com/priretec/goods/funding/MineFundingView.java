/*
 * Shows the signed-in user's funding orders as a pull-to-refresh list that loads one page at a
 * time from the "OrderFilter" request with IS_FUNDING set. A refresh resets page to 0 and empties
 * itemArr, and a load-more asks for the current page. dataResponse receives both outcomes: it
 * closes the loading dialog and the refresh indicators, checks CODE, turns each order into an
 * OrderInfo with a status label, and appends it. The inner adapter reads itemArr straight from
 * this view, so every change to that list must be followed by notifyDataSetChanged. The adapter is
 * created only after the first page that has data. Tapping a row passes its order id to the
 * registered listener.
 */
package com.priretec.goods.funding;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.priretec.goods.R;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.user.OrderDetailInfo;
import com.priretec.goods.user.OrderInfo;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MineFundingView extends LinearLayout {

    /**
     * Has no list of its own: getCount, getItem and getView all read the outer itemArr, so the
     * rows always reflect what fetchData and dataResponse last put there.
     */
    class MineFundingAdapter extends BaseAdapter {

        private Context context;

        public MineFundingAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return itemArr.size();
        }

        @Override
        public Object getItem(int i) {
            return itemArr.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position serves as the id, since the list has no header rows that would
            // shift it.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            MineFundingCellHolder holder;
            // A new row is inflated and its holder built only when ListView offers no recycled
            // view. The holder is kept in the tag so recycled rows skip findViewById.
            if (view == null) {

                view = View.inflate(this.context, R.layout.mine_funding_cell, null);

                holder = new MineFundingCellHolder(view);

                view.setTag(holder);
            } else {
                holder = (MineFundingCellHolder) view.getTag();
            }

            OrderInfo info = itemArr.get(i);
            holder.updateCell(info);

            return view;
        }

        class MineFundingCellHolder {

            private ImageView imageView;
            private TextView codeView;
            private TextView nameView;
            private TextView statusView;

            public MineFundingCellHolder(View view) {
                codeView = view.findViewById(R.id.mine_funding_cell_code);
                imageView = view.findViewById(R.id.mine_funding_cell_image);
                nameView = view.findViewById(R.id.mine_funding_cell_name);
                statusView = view.findViewById(R.id.mine_funding_cell_status);
            }

            public void updateCell(OrderInfo info) {

                // getFundingItem() is dereferenced without a check; dataResponse only adds orders
                // whose funding item is non-null, which this line relies on.
                String code = getResources().getString(R.string.funding_code) + "：" + info.getFundingItem().getCode();
                codeView.setText(code);

                String cover = info.getCover();

                // The cover is passed to MallUtil.qnUrl with 300 and 300. Glide shows
                // placehold_main until the image arrives.
                String url = MallUtil.qnUrl(cover, 300, 300);

                GlideApp.with(context).load(url).placeholder(getResources().getDrawable(R.drawable.placehold_main)).into(imageView);

                // Only the first order detail supplies the name, and the status is shown only when
                // a detail exists. Otherwise both are cleared so a recycled row does not keep the
                // previous order's text.
                if (info.getDetialList() != null && info.getDetialList().size() > 0) {
                    OrderDetailInfo detailInfo = info.getDetialList().get(0);

                    nameView.setText(detailInfo.getName());

                    statusView.setText(info.getFundingItem().getStatusStr());
                } else {
                    nameView.setText("");
                    statusView.setText("");
                }
            }
        }
    }

    private PullToRefreshLayout refreshLayout;
    private ListView listView;

    private MineFundingAdapter adapter;

    private ArrayList<OrderInfo> itemArr;
    private OnMineFundingListener listener;

    /**
     * The next page index to request. It is 0 after a refresh and goes up by one after each
     * non-empty page. It becomes -1 once an empty page arrives while rows are already shown, which
     * blocks load-more until the next refresh.
     */
    private int page;

    public MineFundingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public MineFundingView(Context context) {
        super(context);

        initView();
    }

    private void initView() {

        // attachToRoot is true, so the inflated children belong to this view before the
        // findViewById calls below.
        LayoutInflater.from(getContext()).inflate(R.layout.refresh_list_view, this, true);

        refreshLayout = findViewById(R.id.refresh_list_view_layout);
        refreshLayout.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
                fetchData(true);
            }

            @Override
            public void loadMore() {
                fetchData(false);
            }
        });

        listView = findViewById(R.id.refresh_list_view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                if (listener != null) {

                    // The position indexes itemArr directly, which holds because each adapter row
                    // maps to the same index in itemArr.
                    OrderInfo info = itemArr.get(i);
                    listener.tapFundingItem(info.getId());
                }
            }
        });

        // itemArr must exist before the first fetchData, because a refresh clears it.
        itemArr = new ArrayList<>();

        fetchData(true);
    }

    private void fetchData(boolean isRefresh) {

        if (isRefresh) {
            page = 0;
            itemArr.clear();
            // adapter is still null until a response has delivered data, so there is nothing to
            // notify before then.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else {

            // -1 is the end-of-data marker set in dataResponse. The load-more spinner is stopped
            // here because no request will finish it.
            if (page < 0) {
                Toast.makeText(getContext(), getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();

                refreshLayout.finishLoadMore();
                return;
            }
        }

        // Each request shows a dialog, and dataResponse cancels it on success or failure.
        LoadingDialog.make(getContext()).show();

        try {
            JSONObject json = new JSONObject();

            json.put("IS_FUNDING", true);

            // Both callbacks go to dataResponse, with an empty string for the argument that does
            // not apply, so a non-empty error means the request failed.
            HttpClient.getInstance(getContext()).requestAsynWithPageIndex("OrderFilter", page, json, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {

                    dataResponse(result, "");
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    dataResponse("", errorMsg);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dataResponse(String result, String error) {

        LoadingDialog.cancel();

        // Both indicators are finished whichever gesture started the request.
        refreshLayout.finishLoadMore();
        refreshLayout.finishRefresh();

        if (!TextUtils.isEmpty(error)) {

            Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            JSONObject json = new JSONObject(result);

            // A missing CODE reads as 0 and counts as failure unless CODE_SUCCESS is 0. The
            // server's ERROR text is preferred, and net_error is used when it is empty.
            int code = json.optInt("CODE", 0);
            if (code != ResponseCodeUtils.CODE_SUCCESS) {
                String msg = json.optString("ERROR");

                if (TextUtils.isEmpty(msg)) {
                    msg = getResources().getString(R.string.net_error);
                }

                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();

                return;
            }

            JSONObject dataObj = json.optJSONObject("DATA");

            JSONArray pageArr = dataObj.optJSONArray("ORDER_LIST");

            // An empty page with no rows shown gives "empty data" and leaves page at 0, so
            // load-more asks for page 0 again. Example: a refresh loads 10 orders and page becomes
            // 1; load-more gets an empty page 1, page becomes -1, and the next load-more only
            // shows a toast.
            if (pageArr == null || pageArr.length() == 0) {

                if (itemArr.size() == 0) {
                    Toast.makeText(getContext(), getResources().getString(R.string.empty_data), Toast.LENGTH_SHORT).show();
                } else {
                    page = -1;
                    Toast.makeText(getContext(), getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
                }

                return;
            }

            // page advances for any non-empty page, even if the filter below keeps none of its
            // orders.
            page++;

            for (int i = 0; i < pageArr.length(); i++) {
                JSONObject obj = pageArr.optJSONObject(i);

                OrderInfo item = new OrderInfo(obj);

                // Orders without a funding item are dropped, which the adapter's updateCell relies
                // on.
                if (item.getFundingItem() != null) {

                    // Status 1 means in funding and 2 means success; any other value, 0 included,
                    // is labelled failed.
                    if (item.getFundingItem().getStatus() == 1) {

                        item.getFundingItem().setStatusStr(getResources().getString(R.string.in_funding));
                    } else if (item.getFundingItem().getStatus() == 2) {

                        item.getFundingItem().setStatusStr(getResources().getString(R.string.funding_success));
                    } else {
                        item.getFundingItem().setStatusStr(getResources().getString(R.string.funding_failed));
                    }

                    itemArr.add(item);
                }
            }

            // The first page with data attaches a new adapter, which draws the rows. Later pages
            // only notify it.
            if (adapter == null) {
                adapter = new MineFundingAdapter(getContext());
                listView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called with the id of the tapped row's order.
     */
    public interface OnMineFundingListener {

        void tapFundingItem(int orderId);
    }

    public void setOnMineFundingListener(OnMineFundingListener listener) {
        this.listener = listener;
    }
}
