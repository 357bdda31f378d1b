/*
 * Shows a paged list of hot topics with pull-to-refresh and load-more. Both gestures call
 * fetchData, which shows a loading dialog, resets the list when reloading and requests ten topics
 * for the current page index. dataResponse appends the topics, advances the page and creates the
 * adapter on the first batch. Tapping a topic opens NoteTopicActivity for its ID. doBusiness must
 * run before onResume, since onResume reads the list that doBusiness creates.
 */
package com.priretec.goods.note.activity;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;

import com.priretec.goods.R;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.Utils.Topbar;
import com.priretec.goods.base.BaseActivity;
import com.priretec.goods.note.noteDiscover.NoteTopicItemView;
import com.priretec.goods.note.noteTopic.NoteTopicActivity;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoreTopicActivity extends BaseActivity {

    @BindView(R.id.more_topic_refresh)
    PullToRefreshLayout refreshLayout;
    @BindView(R.id.more_topic_recycle)
    RecyclerView recyclerView;
    /**
     * Raw topic objects in display order. The adapter reads this list directly.
     */
    private ArrayList<JSONObject> list;
    private MoreTopicAdapter adapter;
    /**
     * Zero-based index of the next page to request. It advances only after a page with data
     * arrives.
     */
    private int page;
    /**
     * False until the first onResume, so the back-slide animation runs only when returning to this
     * screen.
     */
    private boolean isAnim;

    @Override
    public void doBusiness(Context mContext) {
        Topbar topbar = findViewById(R.id.more_topic_bar);
        topbar.setTitle("热门话题");
        topbar.setOnTopbarClick(new Topbar.topbarClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {

            }
        });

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

        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);

        list = new ArrayList<>();

    }

    @Override
    protected void onResume() {
        if (!isAnim){
            isAnim = true;
        }else {
            // Plays the reverse of the slide used when a topic was opened.
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        }
        super.onResume();

        // Loads the first page on first display, and again on later resumes while the list is
        // still empty.
        if (list.size() == 0) {
            fetchData(true);
        }
    }

    private void fetchData(boolean reload) {
        LoadingDialog.make(this)
                .show();

        if (reload) {
            // The list is emptied and the adapter notified before the request, so the old rows
            // disappear even if the reload then fails.
            if (list.size() > 0) {
                list.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            page = 0;
        }

        HttpClient.getInstance(this)
                .requestAsynWithPageIndex("HotSocialTopicFilter", page, 10, null, new HttpClient.ReqCallBack() {
                    @Override
                    public void onReqSuccess(String json) {
                        dataResponse(json);
                    }

                    @Override
                    public void onReqFailed(String errorMsg) {
                        // An empty string makes the JSONObject constructor throw. That lands in
                        // dataResponse's catch, which shows the busy toast.
                        dataResponse("");
                    }
                });
    }

    private void dataResponse(String json) {
        // The dialog and both refresh indicators are closed first, so every outcome ends them,
        // parse errors included.
        LoadingDialog.cancel();
        refreshLayout.finishLoadMore();
        refreshLayout.finishRefresh();

        try {
            JSONObject object = new JSONObject(json);
            // A non-success code shows the server's ERROR text, or a busy message if that text is
            // empty. The list and page stay unchanged.
            if (object.optInt("CODE") != ResponseCodeUtils.CODE_SUCCESS) {
                String message = object.optString("ERROR");
                Toast.makeText(this, TextUtils.isEmpty(message) ? "服务繁忙" : message, Toast.LENGTH_SHORT).show();
                return;
            }

            JSONArray array = object.optJSONArray("DATA");
            // An empty page does not advance page, so the next load-more asks for the same index
            // again.
            if (array == null || array.length() == 0) {
                return;
            }

            for (int i = 0; i < array.length(); i++) {
                JSONObject topic = array.getJSONObject(i);
                list.add(topic);
            }
            page++;

            // The adapter is made on the first batch with data. Until then the RecyclerView has no
            // adapter.
            if (adapter == null) {
                adapter = new MoreTopicAdapter(this);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        } catch (Exception ex) {
            Toast.makeText(this, "服务繁忙", Toast.LENGTH_SHORT).show();
            ex.printStackTrace();
        }
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_more_topic;
    }

    class MoreTopicAdapter extends RecyclerView.Adapter {
        private Context context;

        public MoreTopicAdapter(Context context) {
            this.context = context;
        }

        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
            // Example: if 10 dp is 30 px on a screen 1080 px wide, cellWidth is 1080 - 60 = 1020
            // and cellHeight is 510 + 90 = 600, with 15 px of padding above and below.
            int space = MallUtil.dp2px(context, 10);
            int cellWidth = MallUtil.screenWidth(context) - space * 2;
            int cellHeight = cellWidth / 2 + space * 3;

            NoteTopicItemView itemView = new NoteTopicItemView(context);
            itemView.setPadding(0, space / 2, 0, space / 2);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(cellWidth, cellHeight);
            // Only a start margin is set, because the width already subtracts space for both
            // sides.
            params.setMarginStart(space);
            itemView.setLayoutParams(params);

            return new MoreTopicHold(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {
            JSONObject object = list.get(i);
            // The cast holds because onCreateViewHolder only ever returns MoreTopicHold.
            MoreTopicHold hold = (MoreTopicHold) holder;
            hold.showView(object);
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        class MoreTopicHold extends RecyclerView.ViewHolder {
            private NoteTopicItemView itemView;

            public MoreTopicHold(@NonNull View view) {
                super(view);
                this.itemView = (NoteTopicItemView) view;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickTopicItem((NoteTopicItemView) v);
                    }
                });
            }

            public void showView(JSONObject model) {
                itemView.showItem(model);
            }

            private void clickTopicItem(NoteTopicItemView itemView) {
                Intent intent = new Intent(context, NoteTopicActivity.class);
                // The topic ID is read back from the tapped item view, not from list.
                intent.putExtra("topic", itemView.getTopicID());
                startActivity(intent);
                // This forward slide is paired with the reverse slide that onResume applies when
                // this screen comes back.
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }
        }
    }
}
