/*
 * A compound LinearLayout that loads a product's reviews page by page into a pull-to-refresh list.
 * featchAppraise stores the product id and starts a first load only when nothing is loaded yet.
 * Pull-to-refresh restarts from page 0, and load-more asks for the next page. Each reply is parsed
 * into ProductAppraise objects appended to arrayList. The first non-empty reply also adds a header
 * with the overall satisfaction score, creates the adapter and hides the placeholder. page holds
 * the next page to request, or -1 once an empty page arrives after data, which blocks further
 * load-more requests.
 */
package com.priretec.goods.product;

import android.content.Context;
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

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.priretec.goods.R;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.Utils.StartCount;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;

import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @describe 商品详情界面商品评价表
 */
public class ProductAppraiseTable extends LinearLayout {
    /**
     * Placeholder shown until the first reviews arrive; it gets the "no data" text when the first
     * load returns an empty list.
     */
    private TextView holdView;
    private PullToRefreshLayout refreshLayout;
    private ListView listView;
    private AppraiseListAdapter adapter;

    private String productId; //商品ID
    private int page = 0; //当前评论页数
    /**
     * Created on the first refresh and shared live with the adapter, which reads its size and
     * items directly.
     */
    private ArrayList<ProductAppraise> arrayList; //评论数据源

    public ProductAppraiseTable(Context context) {
        super(context);
        // Inflating with attachToRoot true puts the layout's children inside this view, so
        // initView can find them with findViewById.
        LayoutInflater.from(getContext()).inflate(R.layout.product_appraise_table, this, true);
        initView();
    }

    public ProductAppraiseTable(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.product_appraise_table, this, true);
        initView();
    }

    private void initView() {
        holdView = findViewById(R.id.product_appraise_hold);

        refreshLayout = findViewById(R.id.product_appraise_refresh);
        refreshLayout.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
                refreshApprase(true);
            }

            @Override
            public void loadMore() {
                refreshApprase(false);
            }
        });

        listView = findViewById(R.id.product_appraise_listview);
    }

    /**
     * @describe 获取对应商品评论列表
     */
    public void featchAppraise(String productId) {
        this.productId = productId;
        // productId is updated even when this returns early, so a later pull-to-refresh requests
        // the new id while the old reviews stay on screen.
        if (arrayList != null && arrayList.size() > 0) return;

        refreshApprase(true);
    }

    /**
     * @describe 刷新评论列表
     */
    private void refreshApprase(boolean isRefresh) {
        // A refresh empties the list, redraws the now-empty adapter and rewinds to page 0 before
        // the request is sent.
        if (isRefresh) {
            if (arrayList == null) arrayList = new ArrayList<ProductAppraise>();
            arrayList.clear();
            if (adapter != null) adapter.notifyDataSetChanged();
            page = 0;
        } else {
            // page below 0 marks the end of the data; the load-more spinner is stopped and no
            // request is made.
            if (page < 0) {
                Toast.makeText(getContext(), getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
                refreshLayout.finishLoadMore();
                return;
            }
        }

        try {
            LoadingDialog.make(getContext()).show();
            JSONObject params = new JSONObject();
            params.put("PROD_ID", productId);
            // The page index travels separately from the JSON parameters; both callbacks go to
            // parserAppraise, and failure passes an empty result.
            HttpClient.getInstance(getContext()).requestAsynWithPageIndex("ProductCommentFilter", page, params, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    parserAppraise(result, "");
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    parserAppraise("", errorMsg);
                }
            });
        } catch (Exception exception) {
            LoadingDialog.cancel();
        }
    }

    /**
     * @describe 解析评论列表
     */
    private void parserAppraise(String result, String error) {
        // All spinners stop first, so every outcome, including errors and empty pages, ends the
        // refresh or load-more animation.
        LoadingDialog.cancel();
        refreshLayout.finishLoadMore();
        refreshLayout.finishRefresh();
        if (!TextUtils.isEmpty(error)) {
            Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            JSONObject response = new JSONObject(result);
            // getInt throws when CODE is missing, which lands in the catch below and shows the
            // network error text.
            int code = response.getInt("CODE");
            if (code != ResponseCodeUtils.CODE_SUCCESS) {
                // The server's ERROR text is preferred, and the network error string is used when
                // ERROR is absent or empty.
                String errMsg = response.optString("ERROR");
                if (TextUtils.isEmpty(errMsg)) errMsg = getResources().getString(R.string.net_error);
                Toast.makeText(getContext(), errMsg, Toast.LENGTH_SHORT).show();
                return;
            }

            // DATA and its COMMENTS array are required; a missing one throws and ends in the
            // catch.
            JSONObject data = response.getJSONObject("DATA");
            JSONArray comments = data.getJSONArray("COMMENTS");
            if (comments.length() > 0) {
                //评价列表
                for (int i = 0; i < comments.length(); i++) {
                    JSONObject object = comments.getJSONObject(i);
                    ProductAppraise appraise = new ProductAppraise(object);
                    arrayList.add(appraise);
                }
                // page advances only after a page that had rows, so failed or empty replies leave
                // it pointing at the same page.
                page++;
                // A null adapter means this is the first page with rows since the view was
                // created. The header is added before setAdapter, and the score is read only on
                // this first pass, not on later refreshes.
                if (adapter == null) {
                    View header = View.inflate(getContext(), R.layout.product_appraise_table_header, null);
                    TextView countView = header.findViewById(R.id.product_appraise_header_count);
                    double index = data.getDouble("OVERALL_STATISFICATION_INDEX");
                    // The ".0" pattern keeps one decimal and no forced integer digit; for example,
                    // 4.56 becomes "4.6" and 0.5 becomes ".5".
                    DecimalFormat decimalFormat=new DecimalFormat(".0");
                    String countStr = decimalFormat.format(index);
                    countView.setText(countStr);
                    listView.addHeaderView(header);
                    adapter = new AppraiseListAdapter();
                    listView.setAdapter(adapter);
                    holdView.setVisibility(View.GONE);
                } else {
                    adapter.notifyDataSetChanged();
                }
            } else {
                // An empty page after earlier rows marks the end with page -1; an empty first page
                // shows the placeholder text instead.
                if (arrayList.size() > 0) {
                    page = -1;
                } else {
                    holdView.setText("暂无数据");
                }
            }
        } catch (Exception exception) {
            // Any parse error, such as a missing key or malformed JSON, ends here with the network
            // error toast.
            Toast.makeText(getContext(), getResources().getString(R.string.net_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * @describe 评论ListView适配器
     */
    class AppraiseListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return arrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return arrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ProductAppraiseHold appraiseHold;
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.product_appraise_item, null);
                appraiseHold = new ProductAppraiseHold();
                appraiseHold.headerView = convertView.findViewById(R.id.product_appraise_item_header);
                appraiseHold.nameView = convertView.findViewById(R.id.product_appraise_name);
                appraiseHold.startCount = convertView.findViewById(R.id.product_appraise_starCount);
                appraiseHold.contentView = convertView.findViewById(R.id.product_appraise_content);
                appraiseHold.timeView = convertView.findViewById(R.id.product_appraise_time);
                convertView.setTag(appraiseHold);
            } else {
                appraiseHold = (ProductAppraiseHold) convertView.getTag();
            }

            ProductAppraise appraise = arrayList.get(position);
            // Glide crops the portrait into a circle and loads it into the recycled ImageView,
            // replacing whatever image that cell showed before.
            GlideApp.with(getContext()).load(appraise.getPotrait()).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(appraiseHold.headerView);
            appraiseHold.nameView.setText(appraise.getName());
            appraiseHold.startCount.setStarCount(appraise.getStartCount());
            appraiseHold.contentView.setText(appraise.getContent());
            appraiseHold.timeView.setText(appraise.getTime());
            return convertView;
        }
    }

    /**
     * @describe 评价Holder
     */
    class ProductAppraiseHold {
        public ImageView headerView;
        public TextView nameView;
        public StartCount startCount;
        public TextView contentView;
        public TextView timeView;
    }

    /**
     * @describe 商品评价
     */
    class ProductAppraise {
        private String name; //评论人姓名
        private String content; //评论内容
        private String time; //评论时间
        private int startCount; //星数
        private String potrait; //品论人头像

        /**
         * @describe JSONObject数据初始化
         */
        public ProductAppraise(JSONObject object) {
            // Missing keys fall back to "" or 0. Non-empty content is URL-decoded as UTF-8, so
            // "a%20b" becomes "a b". If a step throws, the exception is swallowed, and the fields
            // assigned after it keep their defaults: null for strings and 0 for the star count.
            try {
                String contentStr = object.optString("CONTENT", "");
                content = contentStr.length() > 0 ? URLDecoder.decode(contentStr, "UTF-8") : contentStr;
                startCount = object.optInt("STATISFICATION_INDEX", 0);
                name = object.optString("USER_NAME", "");
                // The raw COMMENT_TIME string, or "" when absent, is passed through
                // MallUtil.timeDate with true, and its return value is what the list shows.
                time = MallUtil.timeDate(object.optString("COMMENT_TIME", ""), true);

                potrait = object.optString("POTRAIT", "");
            } catch (Exception e) { }
        }

        public String getContent() {
            return content;
        }

        public int getStartCount() {
            return startCount;
        }

        public String getName() {
            return name;
        }

        public String getTime() {
            return time;
        }

        public String getPotrait() {
            return potrait;
        }
    }
}
