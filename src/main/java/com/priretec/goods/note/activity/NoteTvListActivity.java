/*
 * Shows a paged video list for a template code passed in the starting intent, with pull-to-refresh
 * and load-more. Both gestures call fetchContainer, which shows a loading dialog, resets the list
 * when reloading and posts a filter request for ten items of the current page. pattenResponse
 * takes the media of the first component in the reply, wraps each one as a TFTemplateItem,
 * advances the page and creates the adapter on the first batch. doBusiness must run before
 * onResume, because it reads the code and creates the list.
 */
package com.priretec.goods.note.activity;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.priretec.goods.main.tf.TFTemplateItem;
import com.priretec.goods.note.noteTV.NoteTvItemView;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoteTvListActivity extends BaseActivity {

    @BindView(R.id.note_tv_list_refresh)
    PullToRefreshLayout refreshLayout;
    @BindView(R.id.note_tv_list_recycle)
    RecyclerView recyclerView;
    /**
     * Stays empty when the intent has no "code" extra, and is sent as the request's CODE either
     * way.
     */
    private String templateCode = "";
    private ArrayList<TFTemplateItem> list;
    private NotTvListAdapter adapter;
    /**
     * One-based index of the next page. A reload sets it to 1, and it advances only after a page
     * with media.
     */
    private int page;
    /**
     * False until the first onResume, so the back-slide animation plays only when returning to
     * this screen.
     */
    private boolean isAnim;

    @Override
    public void doBusiness(Context mContext) {
        Topbar topbar = findViewById(R.id.note_tv_list_bar);
        topbar.setTitle("最新视频");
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
                fetchContainer(true);
            }

            @Override
            public void loadMore() {
                fetchContainer(false);
            }
        });

        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);

        Intent intent = getIntent();
        if (intent.hasExtra("code")){
            templateCode = intent.getStringExtra("code");
        }

        list = new ArrayList<>();

    }

    @Override
    protected void onResume() {
        if (!isAnim){
            isAnim = true;
        }else {
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        }
        super.onResume();

        if (list.size() == 0) {
            fetchContainer(true);
        }
    }

    private void fetchContainer(boolean reload) {
        LoadingDialog.make(this)
                .show();

        if (reload) {
            // Pages start at 1 here, unlike the zero-based topic list.
            page = 1;
            if (list.size() > 0) {
                // Rows are cleared before the request, so a failed reload leaves the list empty.
                list.clear();
                adapter.notifyDataSetChanged();
            }
        }

        try {
            // Request body: the template code plus fixed category, class and source-type values,
            // sent the same way for every page.
            JSONObject object = new JSONObject();
            object.put("CODE", templateCode);
            object.put("PRODUCT_CATEGORY_ID", 0);
            object.put("PRODUCT_CLS_ID", 0);
            object.put("DATA_SOURCE_TYPE", 9);

            HttpClient.getInstance(this)
                    .requestAsynWithPageIndex("PattenFilter", page, 10, object, new HttpClient.ReqCallBack() {
                        @Override
                        public void onReqSuccess(String json) {
                            pattenResponse(json);
                        }

                        @Override
                        public void onReqFailed(String errorMsg) {
                            // An empty string makes parsing throw. The catch only logs it, so the
                            // message is shown here.
                            pattenResponse("");
                            Toast.makeText(NoteTvListActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                        }
                    });
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    private void pattenResponse(String json){
        LoadingDialog.cancel();
        // The dialog and indicators close before parsing, so every outcome ends them.
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();

        try {
            JSONObject object = new JSONObject(json);
            // A non-success code returns without any message and leaves list and page as they
            // were.
            if (object.optInt("CODE") != ResponseCodeUtils.CODE_SUCCESS){
                return;
            }

            JSONObject dataObj = object.optJSONObject("DATA");
            JSONArray componentArr = dataObj.optJSONArray("COMPONENT_LIST");

            if (componentArr == null || componentArr.length() == 0){
                return;
            }

            // Only the first component is read, and any other components in the reply are ignored.
            JSONObject component = componentArr.getJSONObject(0);
            JSONArray mediaArr = component.optJSONArray("MEDIA_LIST");
            if (mediaArr == null || mediaArr.length() == 0){
                return;
            }

            // page advances only once the media array is known to be non-empty, so an empty reply
            // makes the next load-more retry the same page.
            page++;
            for (int i = 0; i < mediaArr.length(); i++){
                JSONObject media = mediaArr.optJSONObject(i);
                // Each media object becomes one row. The adapter reads list directly.
                TFTemplateItem templateItem = new TFTemplateItem(media);
                list.add(templateItem);
            }

            if (adapter == null){
                adapter = new NotTvListAdapter(this);
                recyclerView.setAdapter(adapter);
            }else {
                adapter.notifyDataSetChanged();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_note_tv_list;
    }

    class NotTvListAdapter extends RecyclerView.Adapter{
        private Context context;

        public NotTvListAdapter(Context context) {
            this.context = context;
        }

        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
            int space = MallUtil.dp2px(context, 10);
            int cellWidth = MallUtil.screenWidth(context) - space*2;
            // Example: with 10 dp as 30 px on a screen 1080 px wide, cellWidth is 1020 and
            // cellHeight is 510 + 150 = 660, two spaces taller than a topic cell.
            int cellHeight = cellWidth / 2 + space * 5;

            NoteTvItemView itemView = new NoteTvItemView(context);
            itemView.setPadding(0, space/2, 0, space/2);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(cellWidth, cellHeight);
            params.setMarginStart(space);
            itemView.setLayoutParams(params);

            return new NotTvListHold(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {
            TFTemplateItem item = list.get(i);

            // The cast holds since onCreateViewHolder only returns NotTvListHold.
            NotTvListHold hold = (NotTvListHold) holder;
            hold.showItem(item);
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        /**
         * This holder sets no click listener. It only passes the item to NoteTvItemView.loadView.
         */
        class NotTvListHold extends RecyclerView.ViewHolder{
            private NoteTvItemView itemView;

            public NotTvListHold(@NonNull View view) {
                super(view);
                itemView = (NoteTvItemView) view;
            }

            public void showItem(TFTemplateItem item ){
                itemView.loadView(item);
            }
        }
    }
}
