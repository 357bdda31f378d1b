/*
 * Shows a paged, pull-to-refresh list of past funding campaigns, loaded through the
 * "FundingFilter" request with IS_CURRENT set to false. Pulling down calls fetchData(true), which
 * clears the list and resets page to 0; pulling up calls fetchData(false), which requests the
 * current page unless page is -1. Success and failure both go through dataResponse, which closes
 * the loading dialog and refresh indicators, may attach a one-time template header, appends
 * FundingItem rows and creates the adapter on first use. The inner adapter reads the activity's
 * list directly, and jumpDetail removes the header offset before opening TFProductActivity.
 */
package com.priretec.goods.funding;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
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

import cn.jzvd.Jzvd;

import com.priretec.goods.R;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.Utils.Topbar;
import com.priretec.goods.extra.TemplateJumpParser;
import com.priretec.goods.main.tf.TFTemplateInfo;
import com.priretec.goods.product.TFProductActivity;
import com.priretec.goods.views.FundingProgressBar;
import com.priretec.goods.views.TemplateView;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FundingHistoryActivity extends AppCompatActivity {

    private ListView listView;
    private PullToRefreshLayout refreshLayout;
    /**
     * Next page index to request: 0 after a refresh, raised by one per non-empty page, and -1 once
     * an empty page follows loaded rows, which stops further load-more requests.
     */
    private int page;

    /**
     * Backing data shared with the inner adapter, which reads this list directly instead of
     * keeping a copy.
     */
    private ArrayList<FundingItem> list;
    private FundingHistoryAdapter adapter;
    /**
     * False until the first onResume, so the back-slide transition is skipped when the screen
     * first opens.
     */
    private boolean isAnim;
    /**
     * Set once the template header is added, so later responses do not add a second header.
     */
    private boolean attachHeader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_funding_history);
        Topbar topbar = (Topbar) findViewById(R.id.funding_history_bar);
        topbar.setTitle(getResources().getString(R.string.funding_history));
        topbar.setOnTopbarClick(new Topbar.topbarClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {

            }
        });

        refreshLayout = (PullToRefreshLayout) findViewById(R.id.funding_history_refresh);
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

        listView = (ListView) findViewById(R.id.funding_history_list_view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                jumpDetail(position);
            }
        });

        list = new ArrayList<>();
        fetchData(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume is the screen opening; later resumes, such as returning from the
        // product screen, play the slide-back animation that mirrors jumpDetail's forward slide.
        if (!isAnim) {
            isAnim = true;
        }
        else {
            overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);
        }
    }

    private void fetchData(boolean isRefresh) {
        // The list is cleared and the adapter notified before the request is sent, so the ListView
        // drops the old rows instead of holding positions that no longer exist.
        if (isRefresh) {
            list.clear();
            page = 0;
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
        else {
            // page is -1 only after an empty page followed loaded rows; finishLoadMore stops the
            // pull-up spinner, because no response will arrive to stop it.
            if (page < 0) {
                Toast.makeText(FundingHistoryActivity.this, getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
                refreshLayout.finishLoadMore();
                return;
            }
        }
        // The dialog is closed in dataResponse, which both request callbacks call.
        LoadingDialog.make(this).show();
        try {
            JSONObject params = new JSONObject();
            params.put("IS_CURRENT", false);
            HttpClient.getInstance(this).requestAsynWithPageIndex("FundingFilter", page, params, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    // An empty status marks success, so dataResponse can use one path for both
                    // outcomes.
                    dataResponse(result, "");
                }

                @Override
                public void onReqFailed(String status) {
                    dataResponse("", status);
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dataResponse(String result, String status) {
        // The indicators are closed before any early return, so an error response does not leave
        // them spinning.
        LoadingDialog.cancel();
        refreshLayout.finishLoadMore();
        refreshLayout.finishRefresh();
        if (!TextUtils.isEmpty(status)) {
            Toast.makeText(FundingHistoryActivity.this, status, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(result);
            // A missing CODE reads as 0 and is treated as an error unless 0 equals CODE_SUCCESS.
            int code = jsonObject.optInt("CODE", 0);
            if (code != ResponseCodeUtils.CODE_SUCCESS) {
                String error = jsonObject.optString("ERROR");
                if (TextUtils.isEmpty(error))
                    error = getResources().getString(R.string.net_error);
                Toast.makeText(FundingHistoryActivity.this, error, Toast.LENGTH_SHORT).show();
                return;
            }
            // Only the first entry of PATTEN.COMPONENT_LIST becomes the header; if a response has
            // no component, attachHeader stays false and the next response tries again.
            if (!attachHeader) {
                JSONObject patten = jsonObject.optJSONObject("PATTEN");
                JSONArray componentArray = patten != null ? patten.optJSONArray("COMPONENT_LIST") : null;
                if (componentArray != null && componentArray.length() > 0) {
                    JSONObject object = componentArray.optJSONObject(0);
                    LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.main_design_img, listView, false);
                    TFTemplateInfo templateInfo = new TFTemplateInfo(object);
                    TemplateView templateView = new TemplateView(this);
                    templateView.setOnTemplateViewListener(new TemplateView.OnTemplateViewListener() {
                        @Override
                        public void jumpActivity(int position, JSONObject extra) {
                            templateTap(position, extra);
                        }
                    });
                    templateView.addTemplateView(templateInfo);
                    linearLayout.addView(templateView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    // On the first successful response this runs before the adapter is created
                    // below, so the header is in place when setAdapter is called.
                    listView.addHeaderView(linearLayout);
                    attachHeader = true;
                }
            }
            JSONArray array = jsonObject.optJSONArray("DATA");
            // An empty DATA after rows were loaded means the end of the data, so page becomes -1;
            // with no rows at all, for example after a refresh, only the empty-data toast is shown
            // and page stays 0.
            if (array == null || array.length() == 0) {
                if (list.size() > 0) {
                    Toast.makeText(FundingHistoryActivity.this, getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
                    page = -1;
                }
                else {
                    Toast.makeText(FundingHistoryActivity.this, getResources().getString(R.string.empty_data), Toast.LENGTH_SHORT).show();
                }
            }
            else {
                // Example: after a refresh page is 0, so a non-empty first page sets it to 1, and
                // the next pull-up asks for page 1.
                page++;
                for(int i = 0; i < array.length(); i++) {
                    JSONObject object = array.optJSONObject(i);
                    FundingItem item = new FundingItem(object);
                    list.add(item);
                }
            }
            // The adapter is created lazily on the first response, so fetchData's earlier notify
            // is skipped while it is still null.
            if (adapter == null) {
                adapter = new FundingHistoryAdapter(this);
                listView.setAdapter(adapter);
            }
            else
                adapter.notifyDataSetChanged();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void templateTap(int position, JSONObject jsonObject) {
        TemplateJumpParser.parse(FundingHistoryActivity.this, position, jsonObject);
    }

    private void jumpDetail(int position) {
        // positions include the optional header view
        int index = position - listView.getHeaderViewsCount();
        // Example: with a header present, position 0 is the header and gives index -1, so the tap
        // is ignored, while position 1 maps to list index 0.
        if (index < 0 || index >= list.size())
            return;
        FundingItem item = list.get(index);
        Intent intent = new Intent(this, TFProductActivity.class);
        // The product class id is sent as a String under "id", and the funding id as an int under
        // "fundingId".
        intent.putExtra("id", String.valueOf(item.getClsId()));
        intent.putExtra("fundingId", item.getId());
        startActivity(intent);
        overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops every Jzvd video player when the screen leaves the foreground, such as one shown
        // in the template header.
        Jzvd.releaseAllVideos();
    }

    class FundingHistoryAdapter extends BaseAdapter {

        private Context context;

        public FundingHistoryAdapter(Context context) {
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
            // The row position serves as the id, so ids shift when the list is refreshed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FundingHistoryHolder historyHolder;
            // Rows are recycled: a new view stores its holder as its tag, and a reused view gets
            // the holder back from the tag, so findViewById runs once per inflated row.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.funding_item_view, null);
                historyHolder = new FundingHistoryHolder(convertView);
                convertView.setTag(historyHolder);
            }
            else {
                historyHolder = (FundingHistoryHolder) convertView.getTag();
            }
            historyHolder.updateItem(list.get(position));
            return convertView;
        }

        class FundingHistoryHolder {

            private ImageView imageView;
            private TextView nameView;
            private TextView priceView;
            private FundingProgressBar progressBar;
            private TextView valueView;
            private TextView countView;

            /**
             * Restyles the shared funding row for this screen: the support label is gray with
             * normal text colour, and the person icon is hidden.
             */
            public FundingHistoryHolder(View view) {
                imageView = (ImageView) view.findViewById(R.id.funding_item_image);
                nameView = (TextView) view.findViewById(R.id.funding_item_name);
                priceView = (TextView) view.findViewById(R.id.funding_item_price);
                progressBar = (FundingProgressBar) view.findViewById(R.id.funding_item_progress);
                valueView = (TextView) view.findViewById(R.id.funding_item_value);
                countView = (TextView) view.findViewById(R.id.funding_item_count);
                TextView supportView = (TextView) view.findViewById(R.id.funding_item_support);
                supportView.setBackground(getResources().getDrawable(R.drawable.corner_gray));
                supportView.setTextColor(getResources().getColor(R.color.textNormal));
                ImageView person = (ImageView) view.findViewById(R.id.funding_item_person);
                person.setVisibility(View.GONE);
            }

            public void updateItem(FundingItem fundingItem) {
                // The cover path is turned into a 150 by 150 image URL by MallUtil.qnUrl, with a
                // placeholder shown while Glide loads it.
                String url = MallUtil.qnUrl(fundingItem.getProductCover(), 150, 150);
                GlideApp.with(FundingHistoryAdapter.this.context).load(url).placeholder(FundingHistoryActivity.this.getResources().getDrawable(R.drawable.placehold_main)).into(imageView);
                nameView.setText(fundingItem.getProductName());

                String string = "¥" + MallUtil.doubleToString(fundingItem.getPrice());
                SpannableString spannableString = new SpannableString(string);
                // The span starts at index 1, so only the digits after "¥" are drawn at 18
                // density-independent pixels and the currency sign keeps the default size.
                spannableString.setSpan(new AbsoluteSizeSpan(18, true), 1, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                priceView.setText(spannableString);

                //已经集赞数量/目标仙仙数
                double v = fundingItem.getTotalQty() / (fundingItem.getFundingNum() * 1.0) * 100;
                // The percentage shows the uncapped value, while the bar is capped at 100.
                // Example: 30 of 20 gives "150%" with a full bar. With fundingNum 0, dividing by
                // 0.0 gives Infinity, which casts to Integer.MAX_VALUE, or NaN when totalQty is
                // also 0, which casts to 0.
                int progress = (int) v;
                valueView.setText(progress + "%");
                if (progress > 100)
                    progress = 100;
                progressBar.setProgress(progress);
                // Status 2 is shown as a success in red; any other status is shown as failed in
                // light gray.
                if (fundingItem.getStatus() == 2) {
                    countView.setTextColor(FundingHistoryActivity.this.getResources().getColor(R.color.banner_red));
                    countView.setText(getResources().getString(R.string.funding_success));
                }
                else {
                    countView.setTextColor(FundingHistoryActivity.this.getResources().getColor(R.color.colorLightGray));
                    countView.setText(getResources().getString(R.string.funding_failed));
                }
            }
        }
    }
}
