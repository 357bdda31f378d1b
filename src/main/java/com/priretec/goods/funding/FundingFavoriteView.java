/*
 * A LinearLayout that inflates a pull-to-refresh list and pages through the current user's
 * favorite funding items, using the "FavoriteFilter" request with USER_ID and SOURCE_TYPE 3.
 * Loading starts from initView during construction; refresh and load-more both go through
 * fetchData, whose asynchronous result reaches dataResponse. That method appends FUNDING_LIST
 * entries to itemArr and advances page, or sets page to -1 when a later page is empty. Taps are
 * passed to an optional listener with the item's clsId, and the view opens nothing itself. The
 * list has no header, so positions index itemArr directly.
 */
package com.priretec.goods.funding;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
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
import com.priretec.goods.Utils.UserInfo;
import com.priretec.goods.views.FundingProgressBar;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FundingFavoriteView extends LinearLayout {
    private PullToRefreshLayout refreshLayout;
    private ListView listView;
    private FundingFavoriteAdapter adapter;
    /**
     * Same meaning as in the activity: the next page index, 0 after refresh and -1 once a later
     * page came back empty.
     */
    private int page;
    private ArrayList<FundingItem> itemArr;
    /**
     * Stays null until setOnFundingFavoriteListener is called, and taps made before then are
     * dropped.
     */
    private OnFundingFavoriteListener listener;

    public FundingFavoriteView(Context context) {
        super(context);
        initView();
    }

    public FundingFavoriteView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * The layout is inflated straight into this view, and the first fetch starts inside the
     * constructor, before a caller can attach a listener.
     */
    private void initView() {
        LayoutInflater.from(this.getContext()).inflate(R.layout.refresh_list_view, this, true);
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
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                tapFavoriteItem(position);
            }
        });
        itemArr = new ArrayList<>();
        fetchData(true);
    }

    private void fetchData(boolean isRefresh) {
        if (isRefresh) {
            page = 0;
            itemArr.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else {
            // The early return still ends the load-more indicator, because no response will arrive
            // to do it.
            if (page < 0) {
                Toast.makeText(getContext(), getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
                refreshLayout.finishLoadMore();
                return;
            }
        }
        try {
            JSONObject reqObj = new JSONObject();
            reqObj.put("USER_ID", UserInfo.instance().getUserId());
            reqObj.put("SOURCE_TYPE", 3);
            HttpClient.getInstance(this.getContext()).requestAsynWithPageIndex("FavoriteFilter", page, reqObj, new HttpClient.ReqCallBack() {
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

    private void dataResponse(String result, String errorMsg) {
        LoadingDialog.cancel();
        refreshLayout.finishLoadMore();
        refreshLayout.finishRefresh();
        if (!TextUtils.isEmpty(errorMsg)) {
            Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            JSONObject root = new JSONObject(result);
            int code = root.optInt("CODE", 0);
            // A non-success CODE falls back to the no-more-data string when the server gives no
            // ERROR text.
            if (code != ResponseCodeUtils.CODE_SUCCESS) {
                String errMsg = root.optString("ERROR");
                if (TextUtils.isEmpty(errMsg)) {
                    errMsg = getResources().getString(R.string.no_more_data);
                }
                Toast.makeText(getContext(), errMsg, Toast.LENGTH_SHORT).show();
                return;
            }
            // Here DATA is an object that wraps the FUNDING_LIST array; if DATA is missing the
            // method returns before any adapter exists.
            JSONObject data = root.optJSONObject("DATA");
            if (data == null) {
                return;
            }
            JSONArray listArr = data.optJSONArray("FUNDING_LIST");
            // An empty first page only shows the empty message, leaving page at 0; an empty later
            // page sets page to -1 so load-more stops.
            if (listArr == null || listArr.length() == 0) {
                if (itemArr.size() == 0) {
                    Toast.makeText(getContext(), getResources().getString(R.string.empty_data), Toast.LENGTH_SHORT).show();
                } else {
                    page = -1;
                    Toast.makeText(getContext(), getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
                }
                return;
            }
            page++;
            for (int i = 0; i < listArr.length(); i++) {
                JSONObject favoriteItem = listArr.optJSONObject(i);
                FundingItem item = new FundingItem(favoriteItem);
                itemArr.add(item);
            }
            if (adapter == null) {
                adapter = new FundingFavoriteAdapter(getContext());
                listView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        } catch (Exception jsonEx) {
            jsonEx.printStackTrace();
        }
    }

    /**
     * With no header row, the tapped position is used directly as the index into itemArr.
     */
    private void tapFavoriteItem(int index) {
        if (listener != null) {
            FundingItem item = itemArr.get(index);
            listener.tapFavorite(item.getClsId());
        }
    }

    public void setOnFundingFavoriteListener(OnFundingFavoriteListener listener) {
        this.listener = listener;
    }

    /**
     * Backed by the outer itemArr, which fetchData and dataResponse keep in step by calling
     * notifyDataSetChanged.
     */
    class FundingFavoriteAdapter extends BaseAdapter {
        private Context context;

        public FundingFavoriteAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return itemArr.size();
        }

        @Override
        public Object getItem(int position) {
            return itemArr.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FavoriteHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(this.context, R.layout.funding_favorite_cell, null);
                holder = new FavoriteHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (FavoriteHolder) convertView.getTag();
            }
            holder.updateItem(itemArr.get(position));
            return convertView;
        }

        class FavoriteHolder {
            ImageView imageView;
            TextView nameView;
            TextView priceView;
            FundingProgressBar progressBar;
            TextView percentView;
            TextView personView;
            ImageView firView;

            public FavoriteHolder(View view) {
                imageView = view.findViewById(R.id.funding_favorite_cell_image);
                nameView = view.findViewById(R.id.funding_favorite_cell_name);
                priceView = view.findViewById(R.id.funding_favorite_cell_price);
                progressBar = view.findViewById(R.id.funding_favorite_progress_bar);
                percentView = view.findViewById(R.id.funding_favorite_progress);
                personView = view.findViewById(R.id.funding_favorite_cell_person);
                firView = view.findViewById(R.id.funding_favorite_hot_icon);
            }

            /**
             * Same row rules as the activity's list: a 200 by 200 cover, the price digits at 18
             * dip, and a percent label that is not capped, while the bar is clamped to 100.
             */
            private void updateItem(FundingItem item) {
                String productUrl = MallUtil.qnUrl(item.getProductCover(), 200, 200);
                GlideApp.with(context)
                        .load(productUrl)
                        .placeholder(getResources().getDrawable(R.drawable.placehold_main))
                        .into(imageView);
                nameView.setText(item.getProductName());
                String priceStr = "¥" + MallUtil.doubleToString(item.getPrice());
                SpannableString priceString = new SpannableString(priceStr);
                priceString.setSpan(new AbsoluteSizeSpan(18, true), 1, priceStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                priceView.setText(priceString);

                int percent = (int) (item.getTotalQty() * 1.0 / (item.getFundingNum() * 1.0) * 100);
                percentView.setText(percent + "%");
                // Above 100 percent the hot icon is shown and the bar is capped; e.g. 120% shows
                // the icon and a full bar.
                if (percent > 100) {
                    firView.setVisibility(VISIBLE);
                    percent = 100;
                } else {
                    firView.setVisibility(GONE);
                }
                progressBar.setProgress(percent);
                String countStr = item.getTotalQty() + getResources().getString(R.string.funding_item_qty);
                // Counts above 10000 are shown in units of 万; 15000 becomes doubleToString(1.5)
                // followed by 万.
                if (item.getTotalQty() > 10000) {
                    countStr = MallUtil.doubleToString(item.getTotalQty() * 1.0 / 10000.0) + "万" + getResources().getString(R.string.funding_item_qty);
                }
                personView.setText(countStr);
            }
        }
    }

    /**
     * Receives the clsId of the tapped favorite; what happens next is left to the implementer.
     */
    public interface OnFundingFavoriteListener {
        void tapFavorite(int productItemId);
    }
}
