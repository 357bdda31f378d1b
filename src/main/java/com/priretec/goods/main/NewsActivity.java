/*
 * Shows a paged list of server messages with pull-to-refresh and load-more. featchNewsData either
 * resets to the first page or continues from the current one, then sends an async "MessageFilter"
 * request. newsResponse parses the reply into MessageInfo objects and appends them to the shared
 * list, which NewsAdapter renders. The page field also marks the end of the data: -1 means an
 * empty page came back after items were already shown, so later load-more gestures stop before any
 * request is made. Tapping a message opens a product or shop screen depending on its type, and
 * every onResume reloads from page 0.
 */
package com.priretec.goods.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.priretec.goods.R;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.Utils.Topbar;
import com.priretec.goods.product.ShopActivity;
import com.priretec.goods.product.TFProductActivity;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsActivity extends AppCompatActivity {

    private PullToRefreshLayout refreshLayout;
    private ListView listView;

    /**
     * Zero-based index of the next page to request. It is reset to 0 on refresh, incremented after
     * each non-empty reply, and set to -1 once the data is exhausted.
     */
    private int page;
    /**
     * Stays false until the first onResume, so only later resumes, such as coming back from a
     * detail screen, play the reverse slide.
     */
    private boolean isAnim = false;

    /**
     * The adapter is built on this same ArrayList, so clearing or appending here followed by
     * notifyDataSetChanged updates the rows in place.
     */
    private ArrayList<MessageInfo> list;
    private NewsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_activity);

        Topbar topbar = findViewById(R.id.news_topBar);
        topbar.setTitle("消息");
        topbar.setOnTopbarClick(new Topbar.topbarClickListener() {
            @Override
            public void leftClick() {
                finish();
            }
            @Override
            public void rightClick() {
            }
        });

        refreshLayout = findViewById(R.id.news_refresh_layout);
        refreshLayout.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
                featchNewsData(true);
            }

            @Override
            public void loadMore() {
                featchNewsData(false);
            }
        });

        listView = findViewById(R.id.news_list_view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position can index list directly because the adapter wraps that exact list.
                MessageInfo msg = list.get(position);

                // Type 1 opens the product screen and type 2 the shop screen, each receiving the
                // source id as a string extra; other types start nothing.
                if (msg.type == 1) {
                    Intent intent = new Intent(NewsActivity.this, TFProductActivity.class);
                    intent.putExtra("id", String.valueOf(msg.getSourceId()));
                    startActivity(intent);
                } else if (msg.type == 2) {
                    Intent intent = new Intent(NewsActivity.this, ShopActivity.class);
                    intent.putExtra("id", String.valueOf(msg.getSourceId()));
                    startActivity(intent);
                }

                // This runs for every type, even when no activity was started.
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }
        });

    }

    @Override
    protected void onResume() {
        // The first onResume follows onCreate, so the entry transition is left as it is.
        if (!isAnim) {
            isAnim = true;
        }
        else {
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        }

        super.onResume();

        // Reloading on every resume rebuilds the list from page 0 after returning from a detail
        // screen.
        featchNewsData(true);
    }

    private void featchNewsData(boolean refresh) {

        if (list == null) {
            list = new ArrayList<>();
        }

        if (refresh) {
            page = 0;
            // Clearing and notifying before the request empties the visible list while the new
            // first page loads.
            list.clear();

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        else if (page == -1) {
            refreshLayout.finishLoadMore();
            Toast.makeText(this, "没有更多数据", Toast.LENGTH_SHORT).show();
            return;
        }

        LoadingDialog.make(NewsActivity.this).show();
        HttpClient.getInstance(this).requestAsynWithPageIndex("MessageFilter", page, null, new HttpClient.ReqCallBack() {
            @Override
            public void onReqSuccess(String result) {
                // Success passes an empty error and failure passes an empty response, so
                // newsResponse branches only on errorMsg.
                newsResponse(result, "");
            }

            @Override
            public void onReqFailed(String errorMsg) {
                newsResponse("", errorMsg);
            }
        });
    }

    private void newsResponse(String response, String errorMsg) {

        // Both refresh indicators are closed on every path because this method does not know which
        // gesture started the request.
        LoadingDialog.cancel();

        refreshLayout.finishLoadMore();
        refreshLayout.finishRefresh();

        if (!TextUtils.isEmpty(errorMsg)) {
            Toast.makeText(this, "数据获取失败", Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            JSONObject jsObj = new JSONObject(response);
            // A missing CODE reads as 0 and is then compared against the success code.
            int code = jsObj.optInt("CODE", 0);
            if (code != ResponseCodeUtils.CODE_SUCCESS) {
                Toast.makeText(this, "数据获取失败", Toast.LENGTH_SHORT).show();
                return;
            }

            JSONObject dataObj = jsObj.optJSONObject("DATA");
            if (dataObj == null) {
                return;
            }

            JSONArray arr = dataObj.optJSONArray("MESSAGE_LIST");
            // An empty page sets the end marker only if items are already listed. For example, a
            // refresh that returns nothing leaves the list empty and page at 0, so no toast is
            // shown and a later load-more tries page 0 again.
            if (arr == null || arr.length() == 0) {
                if (list.size() > 0) {
                    page = -1;
                    Toast.makeText(this, "没有更多数据", Toast.LENGTH_SHORT).show();
                }
                return;
            }

            // The page only advances when items arrived. For example, a refresh fetches page 0
            // with 10 items, page becomes 1, and the next loadMore requests page 1.
            page++;

            for (int i = 0; i < arr.length(); i++) {
                JSONObject subObj = arr.getJSONObject(i);

                MessageInfo msg = new MessageInfo(subObj);
                list.add(msg);
                Log.i( "newsResponse: ", subObj.optString("MessageInfo", ""));
            }

            // The adapter is created on the first non-empty reply; after that the shared list is
            // already attached, so notifying is enough.
            if (adapter == null) {
                adapter = new NewsAdapter(NewsActivity.this, R.layout.news_list_item, list);
                listView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public class MessageInfo{
        private int id;
        private int sourceId;
        private String messageInfo;
        private int type;
        private String time;

        /**
         * Missing fields default to 0 or an empty string, and the raw MessageTime string is passed
         * to MallUtil.timeDate with the flag true.
         */
        public MessageInfo(JSONObject subObj) {
            try {
                id = subObj.optInt("ID", 0);
                sourceId = subObj.optInt("SourceId", 0);
                messageInfo = subObj.optString("MessageInfo", "");
                type = subObj.optInt("MessageType", 0);

                String timeStr = subObj.optString("MessageTime", "");
                String formattedTime = MallUtil.timeDate(timeStr, true);

                time =  formattedTime;


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        public int getId() {
            return id;
        }

        public int getSourceId() {
            return sourceId;
        }

        public String getMessageInfo() {
            return messageInfo;
        }

        public int getType() {
            return type;
        }

        public String getTime() {
            return time;
        }
    }

    /**
     * This is a raw ArrayAdapter over the MessageInfo list, so getItem returns Object and must be
     * cast.
     */
    public class NewsAdapter  extends ArrayAdapter{
        private final int resourceId;
        public NewsAdapter(@NonNull Context context, int textViewResourceId, @NonNull ArrayList<MessageInfo> list) {
            super(context, textViewResourceId, list);
            resourceId = textViewResourceId;
        }

        @Override
        public @NonNull View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            MessageInfo msg = (MessageInfo) getItem(position); // 获取当前项的消息实例
            // A fresh row is inflated on every call and convertView is not reused.
            convertView = LayoutInflater.from(NewsActivity.this).inflate(resourceId, null);
            TextView title = convertView.findViewById(R.id.news_item_title);
            title.setText(msg.getMessageInfo());
            TextView time = convertView.findViewById(R.id.news_item_time);
            time.setText(msg.getTime());
            return convertView;
        }
    }
}
