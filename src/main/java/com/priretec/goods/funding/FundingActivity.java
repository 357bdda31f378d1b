/*
 * Shows a paged, pull-to-refresh list of funding items fetched with the "FundingFilter" request,
 * under a list header that holds a template view and a title row. onCreate wires the top bar, the
 * refresh and load-more callbacks, item taps and the history footer, then calls fetchData(true).
 * fetchData shows a loading dialog and sends the current page index; both callback outcomes go to
 * dataResponse, which builds the header, appends items to the shared list and moves page forward,
 * or sets it to -1 once a later page comes back empty. The inner adapter reads that same list, and
 * taps subtract one for the header row before opening the product page.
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
import android.view.Gravity;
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

public class FundingActivity extends AppCompatActivity {
    /**
     * Container inside the list header that receives the template view; it stays null until the
     * first successful response, and that null check is what stops the header from being added
     * twice.
     */
    private LinearLayout templateWrap;
    private ListView listView;
    private ArrayList<FundingItem> list;
    private PullToRefreshLayout refreshLayout;
    private FundingAdapter adapter;
    /**
     * Index of the next page to request: reset to 0 on refresh, incremented after each non-empty
     * page, and -1 once a later page returned nothing, which makes load-more stop early.
     */
    private int page;
    /**
     * Set only when a template view has actually been placed, so a response without a component
     * leaves it false and a later response can still add one.
     */
    private boolean attachHeader;
    /**
     * False until the first onResume, so the first appearance keeps the default transition and
     * every later resume plays the slide-back animation.
     */
    private boolean isAnim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_funding);
        Topbar topbar = findViewById(R.id.funding_top_bar);
        topbar.setTitle(getResources().getString(R.string.funding_title));
        topbar.setOnTopbarClick(new Topbar.topbarClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {

            }
        });
        list = new ArrayList<>();
        page = 0;
        refreshLayout = findViewById(R.id.funding_refresh_layout);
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
        listView = findViewById(R.id.funding_list_view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                fundingSupport(i);
            }
        });
        attachHeader = false;
        LinearLayout bottomView = findViewById(R.id.funding_bottom_history);
        bottomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHistory();
            }
        });

        fetchData(true);
    }

    @Override
    protected void onResume() {
        // The first resume only flips the flag; returning from history or a product page reverses
        // the slide animation those screens started with.
        if (!isAnim) {
            isAnim = true;
        } else {
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        }

        super.onResume();
    }

    /**
     * A refresh clears the list and notifies the adapter at once, so the ListView never keeps rows
     * for items that are gone while the request is in flight.
     */
    private void fetchData(boolean isRefresh) {
        if (isRefresh) {
            list.clear();
            page = 0;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else {
            // With page at -1 no request is made, but finishLoadMore still has to be called or the
            // load-more indicator keeps spinning.
            if (page < 0) {
                Toast.makeText(this, getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
                refreshLayout.finishLoadMore();
                return;
            }
        }
        // The dialog is closed by LoadingDialog.cancel() in dataResponse, for both success and
        // failure.
        LoadingDialog loadingDialog = LoadingDialog.make(this);
        loadingDialog.show();
        try {
            JSONObject req = new JSONObject();
            req.put("IS_CURRENT", true);
            // An empty errorMsg is how dataResponse tells the success path apart from the failure
            // path.
            HttpClient.getInstance(this).requestAsynWithPageIndex("FundingFilter", page, req, new HttpClient.ReqCallBack() {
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

    /**
     * Both indicators are finished whichever one started the request; an error returns before the
     * list or page is touched.
     */
    private void dataResponse(String result, String errorMsg) {
        LoadingDialog.cancel();
        refreshLayout.finishLoadMore();
        refreshLayout.finishRefresh();
        if (!TextUtils.isEmpty(errorMsg)) {
            Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            JSONObject root = new JSONObject(result);
            int code = root.optInt("CODE", 0);
            // When CODE is not the success code, the server's ERROR text is shown, or the generic
            // network-error string if ERROR is empty.
            if (code != ResponseCodeUtils.CODE_SUCCESS) {
                String errMsg = root.optString("ERROR");
                if (TextUtils.isEmpty(errMsg)) {
                    errMsg = getResources().getString(R.string.net_error);
                }
                Toast.makeText(this, errMsg, Toast.LENGTH_SHORT).show();
                return;
            }

            //添加模板图
            if (templateWrap == null) {
                // The layout is inflated against listView without attaching, so it gets list
                // layout params; the template container and then the title row are appended below
                // its own content.
                LinearLayout imgWrap = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.main_design_img, listView, false);
                templateWrap = new LinearLayout(this);
                templateWrap.setBackgroundColor(0xffffffff);
                templateWrap.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams templateWrapParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                imgWrap.addView(templateWrap, templateWrapParam);
                addHeaderBanner(imgWrap);
                listView.addHeaderView(imgWrap);
            }
            if (!attachHeader) {
                // Only the first entry of COMPONENT_LIST becomes a template view, and its jump
                // requests go through templateTap.
                JSONObject pattenObj = root.optJSONObject("PATTEN");
                if (pattenObj != null) {
                    JSONArray compList = pattenObj.optJSONArray("COMPONENT_LIST");
                    if (compList != null && compList.length() > 0) {
                        JSONObject compItem = compList.optJSONObject(0);
                        TFTemplateInfo templateItem = new TFTemplateInfo(compItem);
                        TemplateView templateView = new TemplateView(this);
                        templateView.setOnTemplateViewListener(new TemplateView.OnTemplateViewListener() {
                            @Override
                            public void jumpActivity(int type, JSONObject params) {
                                templateTap(type, params);
                            }
                        });
                        templateView.addTemplateView(templateItem);
                        LinearLayout.LayoutParams templateParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        templateWrap.addView(templateView, templateParams);
                        attachHeader = true;
                    }
                }
            }
            //完成添加模板
            JSONArray data = root.optJSONArray("DATA");
            // An empty page after items are loaded sets page to -1; e.g. pages 0 and 1 return
            // items (page becomes 2), page 2 returns none, so page becomes -1. On an empty first
            // page page stays 0, so a later load-more asks for page 0 again.
            if (data == null || data.length() == 0) {
                if (list.size() > 0) {
                    Toast.makeText(this, getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
                    page = -1;
                } else {
                    Toast.makeText(this, getResources().getString(R.string.empty_data), Toast.LENGTH_SHORT).show();
                }
            } else {
                page++;
                JSONObject itemObj;
                FundingItem item;
                for (int i = 0; i < data.length(); i++) {
                    itemObj = data.optJSONObject(i);
                    item = new FundingItem(itemObj);
                    list.add(item);
                }
            }
            // The adapter is created only on the first successful response, after addHeaderView
            // has run, which keeps the header-before-setAdapter order that older ListView versions
            // require.
            if (adapter == null) {
                adapter = new FundingAdapter(this);
                listView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        } catch (Exception jsonEx) {
            jsonEx.printStackTrace();
            Toast.makeText(this, getResources().getString(R.string.net_error), Toast.LENGTH_SHORT).show();
        }
    }

    /*
        功能：
            添加标题
     */
    private void addHeaderBanner(LinearLayout wrapView) {
        // With u the value MallUtil.dp2px gives for 10, the row is 3u tall, the icon is 2u square,
        // and the title starts u after the icon.
        int separateWidth = MallUtil.dp2px(this, 10);
        int height = 3 * separateWidth;
        LinearLayout headerLayout = new LinearLayout(this);
        headerLayout.setBackground(getResources().getDrawable(R.drawable.view_bottom_line));
        headerLayout.setOrientation(LinearLayout.HORIZONTAL);
        headerLayout.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams headerLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                height);
        wrapView.addView(headerLayout, headerLayoutParams);
        ImageView iconView = new ImageView(this);
        iconView.setImageDrawable(getResources().getDrawable(R.drawable.icon_in_funding));
        int iconSize = separateWidth * 2;
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
        headerLayout.addView(iconView, iconParams);
        TextView titleView = new TextView(this);
        titleView.setTextSize(13);
        titleView.setTextColor(getResources().getColor(R.color.textNormal));
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        titleParams.setMarginStart(separateWidth);
        headerLayout.addView(titleView, titleParams);
        titleView.setText(getResources().getString(R.string.in_funding_title));
    }

    /*
        功能：
            点击模板图
     */
    private void templateTap(int type, JSONObject params) {
        // TemplateJumpParser decides the target screen from the template's type and params.
        TemplateJumpParser.parse(this, type, params);
    }

    /*
        功能：
            显示历史
     */
    private void showHistory() {
        // The slide-right-in animation here is undone by the reversed animation in onResume when
        // the user comes back.
        Intent intent = new Intent(this, FundingHistoryActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    /*
        功能：
            打开众筹商品详情（位置需减去列表头）
     */
    private void fundingSupport(int index) {
        // ListView positions count the header as 0, so the first item tapped at position 1 maps to
        // list index 0; a header tap gives -1 and is ignored.
        index--;
        if (index < 0) {
            return;
        }
        FundingItem item = list.get(index);
        Intent intent = new Intent(this, TFProductActivity.class);
        // The product page receives the item's clsId as a string extra named "id".
        intent.putExtra("id", String.valueOf(item.getClsId()));
        startActivity(intent);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    /**
     * Reads the activity's list directly, so every change to that list has to be followed by
     * notifyDataSetChanged, as fetchData and dataResponse do.
     */
    class FundingAdapter extends BaseAdapter {
        private Context context;

        public FundingAdapter(Context context) {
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows keep their holder in the view tag, so lookups by id happen only once
            // per inflated row.
            FundingItemHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(this.context, R.layout.funding_item_view, null);
                holder = new FundingItemHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (FundingItemHolder) convertView.getTag();
            }
            holder.updateItem(list.get(position), position);
            return convertView;
        }

        class FundingItemHolder {
            private int index;
            private ImageView imageView;
            private TextView nameView;
            private TextView priceView;
            private FundingProgressBar progressBar;
            private ImageView fireView;
            private TextView valueView;
            private ImageView persionView;
            private TextView countView;
            private TextView supportView;

            public FundingItemHolder(View view) {
                imageView = view.findViewById(R.id.funding_item_image);
                nameView = view.findViewById(R.id.funding_item_name);
                priceView = view.findViewById(R.id.funding_item_price);
                progressBar = view.findViewById(R.id.funding_item_progress);
                fireView = view.findViewById(R.id.funding_item_fire);
                valueView = view.findViewById(R.id.funding_item_value);
                persionView = view.findViewById(R.id.funding_item_person);
                countView = view.findViewById(R.id.funding_item_count);
                supportView = view.findViewById(R.id.funding_item_support);
            }

            public void updateItem(FundingItem item, final int index) {
                this.index = index;
                // The cover is requested through MallUtil.qnUrl at 150 by 150, with the
                // placeholder shown until it loads.
                String imgUrl = MallUtil.qnUrl(item.getProductCover(), 150, 150);
                GlideApp.with(context)
                        .load(imgUrl)
                        .placeholder(getResources().getDrawable(R.drawable.placehold_main))
                        .into(imageView);
                nameView.setText(item.getProductName());
                String priceStr = "¥" + MallUtil.doubleToString(item.getPrice());
                SpannableString priceString = new SpannableString(priceStr);
                // Every character after the "¥" is set to 18 dip while the symbol keeps the view's
                // own size; for "¥12.5" the span covers indexes 1 to 5.
                priceString.setSpan(new AbsoluteSizeSpan(18, true), 1, priceStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                priceView.setText(priceString);
                // Progress is totalQty over fundingNum, scaled and truncated; 45 of 30 gives 150,
                // which shows the fire icon and "150%" while the bar is capped at 100. A zero
                // fundingNum gives Integer.MAX_VALUE for positive quantities, or 0 when both are
                // zero.
                int percent = (int) (item.getTotalQty() * 1.0 / (item.getFundingNum() * 1.0) * 100);
                if (percent > 100) {
                    fireView.setImageDrawable(getResources().getDrawable(R.drawable.funding_fire));
                } else {
                    fireView.setImageDrawable(null);
                }
                valueView.setText(percent + "%");
                if (percent > 100) {
                    percent = 100;
                }
                progressBar.setProgress(percent);
                persionView.setImageDrawable(getResources().getDrawable(R.drawable.funding_person));
                String countStr = item.getTotalQty() + FundingActivity.this.getString(R.string.funding_item_qty);
                // Counts above 10000 are shown in units of 万; 25000 passes 2.5 to doubleToString,
                // while exactly 10000 is still shown as the raw number.
                if (item.getTotalQty() > 10000) {
                    countStr = MallUtil.doubleToString(item.getTotalQty() * 1.0 / 10000.0) + "万" + FundingActivity.this.getString(R.string.funding_item_qty);
                }
                countView.setText(countStr);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Releases every Jzvd video player when the activity leaves the foreground, so no video
        // keeps playing behind another screen.
        Jzvd.releaseAllVideos();
    }
}
