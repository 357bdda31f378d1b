/*
 * Self-contained pull-to-refresh list of the user's group-buy orders, paged through "OrderFilter"
 * requests flagged with IS_ASSEMBLE. The constructor starts a quiet first load through fetchData
 * and dataResponse. Later pull-to-refresh and load-more gestures go through fetchMineAssemble and
 * mineResponse, which add a loading dialog, error toasts and an end-of-data marker. Both paths
 * share the list and page fields. They map each order's assemble status to a label, append to the
 * list and advance the page. The inner adapter reads that list directly, and its row buttons
 * report the tapped order to an optional OnMineAssembleListener.
 */
package com.priretec.goods.product.tf;

import android.content.Context;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class MineAssmbleView extends LinearLayout {

    private PullToRefreshLayout refreshLayout;
    private ListView listView;
    private MineAssembleAdapter adapter;
    /**
     * Single backing store for the adapter: both response handlers append to it, a refresh clears
     * it, and click handlers index into it.
     */
    private ArrayList<OrderInfo> list;
    /**
     * Index of the next page to request. It starts at 0, goes up by one after each non-empty page,
     * and is set to -1 once a later page comes back empty, which blocks further load-more requests
     * until a refresh resets it.
     */
    private int page;

    private OnMineAssembleListener listener;

    /**
     * Both constructors run initView, so the view works whether it is created in code or inflated
     * from XML.
     */
    public MineAssmbleView(Context context) {
        super(context);
        initView();
    }

    public MineAssmbleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {

        // With attachToRoot true, inflate returns the root passed in, which is this view, so the
        // LinearLayout cast holds and the children become children of this view.
        LinearLayout layout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.refresh_list_view, this, true);
        refreshLayout = (PullToRefreshLayout) layout.findViewById(R.id.refresh_list_view_layout);
        // Refresh restarts from page 0 with a cleared list, while loadMore keeps the current page
        // and list.
        refreshLayout.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
                fetchMineAssemble(true);
            }
            @Override
            public void loadMore() {
                fetchMineAssemble(false);
            }
        });

        // The list must exist before fetchData runs, because the response handler and any later
        // refresh both touch it.
        list = new ArrayList<>();

        listView = (ListView) layout.findViewById(R.id.refresh_list_view);
        // The first load starts during construction, using the field's default page of 0.
        fetchData();
    }

    /**
     * Initial load: no loading dialog and no refresh-layout callbacks. Network errors are dropped
     * silently in dataResponse.
     */
    private void fetchData(){

        try {
            JSONObject param = new JSONObject();
            param.put("IS_ASSEMBLE", true) ;
            HttpClient.getInstance(getContext()).requestAsynWithPageIndex("OrderFilter", page, param, new HttpClient.ReqCallBack() {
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

        if (!TextUtils.isEmpty(error)) {
            return;
        }

        try {
            JSONObject jop = new JSONObject(result);
            // optInt falls back to 0 when CODE is missing or not numeric, and anything other than
            // CODE_SUCCESS takes the toast path.
            int code = jop.optInt("CODE", 0);
            if (code != ResponseCodeUtils.CODE_SUCCESS) {
                String errorMsg = jop.optString("ERROR");
                errorMsg = TextUtils.isEmpty(errorMsg) ? getResources().getString(R.string.net_error) : errorMsg;
                Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
                return;
            }
            JSONObject dataJson = jop.optJSONObject("DATA");
            if (dataJson == null) {
                return;
            }
            JSONArray list = dataJson.optJSONArray("ORDER_LIST");
            // An empty first page just returns here, leaving page at 0 and setting no end-of-data
            // marker, unlike mineResponse.
            if (list == null || list.length() == 0) {
                return;
            }
            for (int i = 0; i < list.length(); i++) {
                JSONObject json = list.optJSONObject(i);
                OrderInfo info = new OrderInfo(json);
                // Statuses 1, 2 and 3 each get their own label; any other value leaves the order's
                // status string as parsed.
                int assStatus = info.getUserAssemble().getStatus();
                if (assStatus == 1) {
                    info.setStatusStr("拼团中");
                } else if (assStatus == 2) {
                    info.setStatusStr("拼团成功");
                } else if (assStatus == 3) {
                    info.setStatusStr("拼团失败");
                }
                this.list.add(info);
            }
            // Advanced only after a non-empty page is appended. For example, the first load of
            // page 0 moves page to 1, so the next loadMore asks for page 1.
            page++;

            // The adapter is created on the first non-empty page and reads this.list directly, so
            // later pages only need a change notification.
            if (adapter == null) {
                adapter = new MineAssembleAdapter(getContext());
                listView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * On refresh, the list is emptied and the adapter notified at once so old rows disappear
     * before the new page 0 arrives. On load-more with page at -1, it only shows a toast and stops
     * the load-more spinner, without sending a request.
     */
    private void fetchMineAssemble(boolean isRefresh) {

        if (isRefresh) {
            list.clear();
            if (null != adapter) {
                adapter.notifyDataSetChanged();
            }
            page = 0;
        } else if (page < 0) {
            Toast.makeText(getContext(), getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
            refreshLayout.finishLoadMore();
            return;
        }

        // The dialog shown here is cancelled first thing in mineResponse, on every outcome.
        LoadingDialog.make(getContext()).show();

        try {
            JSONObject param = new JSONObject();
            param.put("IS_ASSEMBLE", true) ;
            HttpClient.getInstance(getContext()).requestAsynWithPageIndex("OrderFilter", page, param, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    mineResponse(result, "");
                }
                @Override
                public void onReqFailed(String errorMsg) {
                    mineResponse("", errorMsg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The dialog and both refresh-layout spinners are stopped before any checks, so error and
     * empty responses also leave the UI idle.
     */
    private void mineResponse(String result, String error) {

        LoadingDialog.cancel();
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();

        if (!TextUtils.isEmpty(error)) {
            Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            JSONObject jop = new JSONObject(result);
            int code = jop.optInt("CODE", 0);
            if (code != ResponseCodeUtils.CODE_SUCCESS) {
                String errorMsg = jop.optString("ERROR");
                errorMsg = TextUtils.isEmpty(errorMsg) ? getResources().getString(R.string.net_error) : errorMsg;
                Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
                return;
            }
            JSONObject dataJson = jop.optJSONObject("DATA");
            if (dataJson == null) {
                return;
            }
            JSONArray list = dataJson.optJSONArray("ORDER_LIST");
            // Empty page: if nothing is loaded yet, it shows a no-data toast and page stays
            // unchanged. Otherwise page becomes -1. Example: page 0 returns 10 orders, so page
            // becomes 1; page 1 returns none, so page becomes -1; the next loadMore stops early; a
            // refresh sets page back to 0.
            if (list == null || list.length() == 0) {
                String warn;
                if (this.list.size() == 0) {
                    warn = "暂无数据";
                } else {
                    warn = "没有更多数据";
                    page = -1;
                }
                Toast.makeText(getContext(), warn, Toast.LENGTH_SHORT).show();
                return;
            }
            for (int i = 0; i < list.length(); i++) {
                JSONObject json = list.optJSONObject(i);
                OrderInfo info = new OrderInfo(json);
                int assStatus = info.getUserAssemble().getStatus();
                if (assStatus == 1) {
                    info.setStatusStr("拼团中");
                } else if (assStatus == 2) {
                    info.setStatusStr("拼团成功");
                } else if (assStatus == 3) {
                    info.setStatusStr("拼团失败");
                }
                this.list.add(info);
            }
            page++;

            if (adapter == null) {
                adapter = new MineAssembleAdapter(getContext());
                listView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    // listener
    public void setOnMineAssembleListener(OnMineAssembleListener listener) {
        this.listener = listener;
    }

    /**
     * action is true for the row's assemble_mine_cell_order button and false for its
     * assemble_mine_cell_detail button.
     */
    public interface OnMineAssembleListener {
        void mineAssembleClick(OrderInfo info, boolean action);
    }

    /**
     * Holds no copy of the data; every call reads the outer list, so it must be notified after
     * that list changes.
     */
    class MineAssembleAdapter extends BaseAdapter {

        private Context context;

        public MineAssembleAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id, so ids are not stable across refreshes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            MineAssembleHolder holder;
            // Row views are recycled. A holder is built and tagged only on first inflation and is
            // then fetched from the tag, so every field below must be set on each bind.
            if (convertView == null) {
                convertView = View.inflate(context,R.layout.assemble_mine_cell, null);
                holder = new MineAssembleHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (MineAssembleHolder) convertView.getTag();
            }

            OrderInfo info = list.get(position);
            // The cover URL is built by MallUtil.qnUrl with 200 and 200 as its size arguments.
            String imgURL = MallUtil.qnUrl(info.getCover(), 200, 200);
            GlideApp.with(context).load(imgURL).into(holder.imageView);
            // The title comes from the first order detail. The else branch clears the text so a
            // recycled row does not keep the previous order's name.
            if (info.getDetialList() != null  && info.getDetialList().size() > 0) {
                OrderDetailInfo detail = info.getDetialList().get(0);
                holder.nameView.setText(detail.getName());
            } else {
                holder.nameView.setText("");
            }
            // The total price appears as the current price, and the amount appears in the
            // struck-through original-price view.
            String priceStr = "¥" + MallUtil.doubleToString(info.getTotalPrice());
            holder.priceView.setText(priceStr);
            String originStr = "¥" + MallUtil.doubleToString(info.getAmount());
            holder.originView.setText(originStr);
            holder.statusView.setText(info.getStatusStr());
            // Updated on every bind because a recycled holder may now show a different position.
            // The click handlers read it at tap time.
            holder.setRowIndex(position);

            return convertView;
        }

        class MineAssembleHolder {

            ImageView imageView;
            TextView nameView, priceView, originView, statusView, action1View, action2View;

            int rowNum;

            public MineAssembleHolder(View view) {
                imageView = (ImageView)view.findViewById(R.id.assemble_mine_cell_image);
                nameView = (TextView)view.findViewById(R.id.assemble_mine_cell_title);
                priceView = (TextView)view.findViewById(R.id.assemble_mine_cell_price);
                originView = (TextView)view.findViewById(R.id.assemble_mine_cell_origin_price);
                // Adds the strike-through flag while keeping the paint's other flags. It is set
                // once per inflated view and stays through reuse.
                originView.getPaint().setFlags(originView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                statusView = (TextView)view.findViewById(R.id.assemble_mine_cell_status);
                action1View = (TextView)view.findViewById(R.id.assemble_mine_cell_order);
                action1View.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actionOne();
                    }
                });
                action2View = (TextView)view.findViewById(R.id.assemble_mine_cell_detail);
                action2View.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actionTwo();
                    }
                });
            }

            /**
             * Looks up the order by the holder's current row at tap time, then reports it with
             * action true.
             */
            private void actionOne() {
                OrderInfo info = list.get(rowNum);
                if (null != listener) {
                    listener.mineAssembleClick(info, true);
                }
            }

            /**
             * Same as actionOne, but reports the order with action false.
             */
            private void actionTwo() {
                OrderInfo info = list.get(rowNum);
                if (null != listener) {
                    listener.mineAssembleClick(info, false);
                }
            }

            public void setRowIndex(int row) {
                rowNum = row;
            }

        }

    }

}
