/*
 * Lists the products of one tag in a two-column grid, with pull-to-refresh and load-more paging.
 * The tag comes from the "tagInfo" intent extra. fetchData posts its id and code to the
 * "TagSaleFilter" service with the current page index. saleResponse parses each reply into a
 * SpecialSaleInfo. A page-0 reply replaces saleInfo and installs a new SpecialSaleAdapter. A later
 * reply is appended to the list, and page then moves forward or becomes -1 at the end. The adapter
 * reads saleInfo's product list directly, and tapping a cell opens TFProductActivity for that
 * product.
 */
package com.priretec.goods.store;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priretec.goods.R;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.Utils.Topbar;
import com.priretec.goods.extra.TagJumpParser;
import com.priretec.goods.product.TFProductActivity;
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;

import org.json.JSONObject;

public class TFSpecialSaleActivity extends AppCompatActivity {

    private TFTagInfo tagInfo;
    private SpecialSaleInfo saleInfo;
    private PullToRefreshLayout refreshLayout;
    private int page;
    private GridView gridView;
    private SpecialSaleAdapter adapter;
    private ArrayList list;
    private boolean isAnim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tfspecial_sale);

        Topbar topbar = findViewById(R.id.special_sale_bar);
        topbar.setOnTopbarClick(new Topbar.topbarClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {

            }
        });

        // The first load starts only when a tag was passed in, because fetchData reads the tag's
        // id and code for every request.
        tagInfo = getIntent().getParcelableExtra("tagInfo");
        list = new ArrayList();
        if (null != tagInfo) {
            fetchData(true);
        }

        refreshLayout = findViewById(R.id.special_sale_refresh);
        // A pull down reloads from page 0, and a pull up asks for the page held in page.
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

        gridView = findViewById(R.id.special_sale_grid_view);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A null tag makes cellAction open the product at this grid position.
                cellAction(position, null);
            }
        });
    }

    @Override
    protected void onResume() {
        // The first resume only sets the flag. Each later resume, such as coming back from a
        // product page, plays the slide-back animation that mirrors the one in cellAction.
        if (!isAnim) {
            isAnim = true;
        } else {
            overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);
        }
        super.onResume();
    }

    /**
     * Refreshing restarts from page 0 and clears the shown data. Otherwise it loads more, and a
     * negative page means there is no more data.
     */
    private void fetchData(boolean isRefresh) {
        if (isRefresh) {
            page = 0;
            list.clear();
            if (null != adapter) adapter.notifyDataSetChanged();
        } else {
            if (page < 0) {
                refreshLayout.finishLoadMore();
                Toast.makeText(this, getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
                return;
            }
        }

        try {
            JSONObject object = new JSONObject();
            object.put("TAG_ID", tagInfo.getTagId());
            object.put("TAG_CODE", tagInfo.getCode());

            // page is sent as the page index, so the first request asks for page 0 and each later
            // one asks for the next page counted by saleResponse.
            HttpClient.getInstance(this).requestAsynWithPageIndex("TagSaleFilter", page, object, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    saleResponse(result, "");
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    saleResponse("", errorMsg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saleResponse(String result, String errorMsg) {
        // Both spinners are stopped because the reply does not record whether it came from a
        // refresh or a load-more.
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        if (!TextUtils.isEmpty(errorMsg)) {
            Toast.makeText(this,errorMsg,Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.optInt("CODE", 0);
            if (code != ResponseCodeUtils.CODE_SUCCESS) {
                String error = jsonObject.optString("ERROR");
                if (TextUtils.isEmpty(error))
                    error = getResources().getString(R.string.net_error);
                Toast.makeText(this,error,Toast.LENGTH_SHORT).show();
                return;
            }

            JSONObject jsonData = jsonObject.optJSONObject("DATA");
            // A page-0 reply (the first load or a refresh) replaces saleInfo and sets up the title
            // and adapter; a later page is added to the shown list. An empty page ends the list.
            SpecialSaleInfo info = new SpecialSaleInfo(jsonData);
            if (null == saleInfo || page == 0) {
                saleInfo = info;
                updateView();
            } else {
                saleInfo.getList().addAll(info.getList());
                adapter.notifyDataSetChanged();
            }
            // For example, if page 0 returns 20 items, page becomes 1. If page 1 then returns
            // none, page becomes -1, and the next load-more stops at the check in fetchData with
            // the no_more_data toast.
            page = info.getList().isEmpty() ? -1 : page + 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs only once saleInfo is set. It is needed there because the new adapter's getCount and
     * getView read saleInfo's list on every call.
     */
    private void updateView() {
        Topbar topbar = findViewById(R.id.special_sale_bar);
        topbar.setTitle(saleInfo.getName());

        adapter = new SpecialSaleAdapter(this);
        gridView.setAdapter(adapter);
    }

    /**
     * A non-null tag is handed to TagJumpParser. Otherwise position indexes saleInfo's list, and
     * the product id is passed as a string under "id".
     */
    private void cellAction(int position, TFTagInfo tag) {
        if (null != tag) {
            TagJumpParser.parse(this, tag);
            return;
        }

        TFStoreProduct product = saleInfo.getList().get(position);
        Intent intent = new Intent(this, TFProductActivity.class);
        intent.putExtra("id", String.valueOf(product.getId()));
        startActivity(intent);

        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    class SpecialSaleAdapter extends BaseAdapter {

        private Context context;
        private int width;

        public SpecialSaleAdapter(Context c) {
            context = c;

            int offset = MallUtil.dp2px(context, 10);
            // Splits the screen into two square columns with three 10dp gaps: the left edge, the
            // middle and the right edge. For example, on a 1080px-wide screen where 10dp is 30px,
            // width is (1080 - 90) / 2 = 495.
            width = (MallUtil.screenWidth(context) - offset * 3) / 2;
        }

        @Override
        public int getCount() {
            return saleInfo.getList().size();
        }

        @Override
        public Object getItem(int position) {
            return saleInfo.getList().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SpecialCellHolder holder;
            // Only a newly inflated cell gets a holder and the square image size. A recycled cell
            // keeps both from its first use.
            if (null == convertView) {
                convertView = View.inflate(context, R.layout.tag_bottom_cell, null);
                holder = new SpecialCellHolder(convertView);
                convertView.setTag(holder);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
                holder.imageView.setLayoutParams(params);
            } else {
                holder = (SpecialCellHolder) convertView.getTag();
            }

            TFStoreProduct product = saleInfo.getList().get(position);

            // Requests the cover at the cell's pixel size, so the image matches the square set on
            // the view.
            String qn = MallUtil.qnUrl(product.getCover(), width, width);
            GlideApp.with(context).load(qn).into(holder.imageView);

            holder.nameView.setText(product.getName());

            // price0 shows the sale price. price1 shows the regular price, which the holder draws
            // struck through.
            String priceText = "¥" + MallUtil.doubleToString(product.getSalePrice());
            holder.price0View.setText(priceText);

            priceText = "¥" + MallUtil.doubleToString(product.getPrice());
            holder.price1View.setText(priceText);

            // A recycled cell still holds the previous product's tag views, so they are removed
            // before this product's tags are added.
            holder.tagWrap.removeAllViews();
            loadTagView(holder.tagWrap, product);

            return convertView;
        }

        /**
         * Adds one TextView per entry in the product's tag list. Each has red 12sp centred text on
         * a red outlined background, fills the wrap's height, and uses 5dp both as side padding
         * and as end margin.
         */
        private void loadTagView(LinearLayout tagWrap, TFStoreProduct product) {
            int margin = 5;
            tagWrap.removeAllViews();
            margin = MallUtil.dp2px(context, margin);
            for (int i = 0; i < product.getTagArr().size(); i++) {
                TextView tagView = new TextView(context);
                tagView.setTextColor(context.getResources().getColor(R.color.banner_red));
                tagView.setTextSize(12);
                tagView.setGravity(Gravity.CENTER);
                tagView.setBackground(context.getResources().getDrawable(R.drawable.corner_red_line_2));
                tagView.setPadding(margin, 0, margin, 0);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.MATCH_PARENT
                );
                params.setMarginEnd(margin);
                tagWrap.addView(tagView, params);

                String tag = product.getTagArr().get(i).getName();
                tagView.setText(tag);
            }
        }

        class SpecialCellHolder {

            ImageView imageView;
            TextView nameView;
            TextView price0View;
            TextView price1View;
            LinearLayout tagWrap;
            TextView describeView;

            public SpecialCellHolder(View view) {
                imageView = view.findViewById(R.id.tag_bottom_describe_image);
                nameView = view.findViewById(R.id.tag_bottom_describe_name);
                price0View = view.findViewById(R.id.tag_bottom_describe_price0);
                price1View = view.findViewById(R.id.tag_bottom_describe_price1);

                // ORs the strike-through flag into the existing paint flags, so the TextView's
                // other paint settings are kept. This runs once per inflated cell.
                price1View.getPaint().setFlags(price1View.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                tagWrap = view.findViewById(R.id.tag_bottom_describe_tag_wrap);
            }
        }
    }
}
