/*
 * Shows one note as a video screen: a player at the top, and below it a list whose header is a
 * NoteDetailHeaderView and whose rows are recommended videos loaded page by page. onResume
 * requests the note detail while none has loaded yet. A successful reply starts the player, builds
 * and attaches a new header, and then requests the first recommendation page; pull-up load-more
 * requests the pages after it. Choosing a video, from a list row or a header card, removes the
 * header, empties the list, stops playback and repeats the whole load with the new id, while
 * choosing a product opens its detail page.
 */
package com.priretec.goods.note.activity.detail;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import cn.jzvd.JzvdStd;

import com.priretec.goods.R;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.base.BaseActivity;
import com.priretec.goods.extra.TemplateJumpParser;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;

import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoteTVDetailActivity extends BaseActivity {
    @BindView(R.id.tv_detail_video)
    JzvdStd stdVideo;
    @BindView(R.id.tv_detail_refresh_layout)
    PullToRefreshLayout refreshLayout;
    @BindView(R.id.tv_detail_list_view)
    ListView listView;

    /**
     * Note id sent with both requests; it starts as the intent's "id" extra (0 when missing) and
     * is replaced when another video is chosen.
     */
    private int id;
    /**
     * Null until the first successful detail reply; onResume uses this to decide whether to fetch.
     */
    private TVDetail detail;
    private NoteDetailHeaderView headerView;
    /**
     * Rows shown by the adapter; filled only in listResponse and emptied when the list restarts or
     * the screen switches to another video.
     */
    private ArrayList<TVMedia> mediaArr;
    private TVDetailAdapter adapter;
    /**
     * Next recommendation page to request; reset to 1 for a fresh list and advanced only after a
     * page that returned rows.
     */
    private int page;

    @Override
    public int bindLayout() {
        return R.layout.activity_note_tv_detail;
    }

    @Override
    public void doBusiness(Context mContext) {
        double width = (MallUtil.screenWidth(this)) * 1.0;
        FrameLayout frameLayout = (FrameLayout)findViewById(R.id.tv_detail_frame_layout);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)frameLayout.getLayoutParams();
        // The player frame height is the screen width scaled by 606/1035; a 1080 px wide screen
        // gives 632 px.
        layoutParams.height = (int)(width / 1035 * 606);
        frameLayout.setLayoutParams(layoutParams);

        id = getIntent().getIntExtra("id", 0);

        ImageView backView = (ImageView)findViewById(R.id.tv_detail_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Pull-down refresh is turned off, so the only trigger left is load-more, which appends
        // the next page.
        refreshLayout.setCanRefresh(false);
        refreshLayout.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {

            }

            @Override
            public void loadMore() {
                fetchVideoList(false);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // List positions count header views first, so they are shifted out; with one
                // header, position 3 maps to mediaArr index 2, and a tap on the header itself
                // (index -1) is ignored here.
                int index = i - listView.getHeaderViewsCount();
                if (index < 0){
                    return;
                }
                TVMedia media = mediaArr.get(index);
                // A row tap is handled like a header video tap, with the row's SOURCE_ID as the
                // new id.
                tapHeaderItemView(0, media.getSOURCE_ID());
            }
        });

        // The list must exist before any response callback arrives, since fetchVideoList and
        // listResponse both read it.
        mediaArr = new ArrayList<>();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetches only while no detail has loaded, so returning to the screen after a success does
        // not reload, while a failed load is retried on the next resume.
        if (detail == null){
            fetchData();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releases every player whenever the screen stops.
        JzvdStd.releaseAllVideos();
    }

    private void fetchData(){
        // The dialog is closed in dataResponse, which runs on both the success path and the
        // failure path.
        LoadingDialog.make(this).show();
        try {
            JSONObject param = new JSONObject();
            param.put("NOTE_ID", id);
            HttpClient.getInstance(this).requestAsynPost("BrandNoteDetailFilter", param, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    dataResponse(result);
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    // An empty body makes the JSONObject parse throw in dataResponse. That path
                    // only closes the dialog, so the message is shown here.
                    dataResponse("");
                    Toast.makeText(NoteTVDetailActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void dataResponse(String responseBody){
        // The dialog is closed before parsing, so a parse failure cannot leave it open.
        LoadingDialog.cancel();
        try {
            JSONObject dataObj = new JSONObject(responseBody);
            // Any code other than success shows the server's ERROR text, or a fixed fallback when
            // that is empty, and leaves detail null.
            if (dataObj.optInt("CODE") == ResponseCodeUtils.CODE_SUCCESS){
                JSONObject jsonObject = dataObj.optJSONObject("DATA");
                detail = new TVDetail(jsonObject);
                String source = "";
                // Decoding has its own try, so a missing SOCIAL_MEDIA_MODEL (null media) or a
                // decoding error does not stop the player setup, the header or the list load that
                // follow.
                try{
                    source = URLDecoder.decode(detail.getMedia().getMEDIA_URL(), "UTF-8");
                }catch (Exception e){
                    e.printStackTrace();
                }
                stdVideo.setUp(source, "", 0);
                stdVideo.startVideo();

                // A new header is created on every load; tapHeaderItemView removes the previous
                // one before reloading, so only one is attached at a time.
                headerView = new NoteDetailHeaderView(this);
                headerView.showView(detail);
                headerView.setOnNoteDetailHeaderListener(new NoteDetailHeaderView.OnNoteDetailHeaderListener() {
                    @Override
                    public void tapHeaderItem(int type, int id) {
                        tapHeaderItemView(type, id);
                    }
                });
                // listResponse gives the list an adapter even when no rows come back, which the
                // list needs in order to display this header.
                listView.addHeaderView(headerView);
                // Passing true restarts paging at page 1.
                fetchVideoList(true);
            }else {
                String error = dataObj.optString("ERROR");
                Toast.makeText(this, TextUtils.isEmpty(error)?"服务繁忙":error, Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void fetchVideoList(boolean clear){
        if (clear){
            page = 1;
            // A non-empty mediaArr means listResponse has already created the adapter, so
            // notifying it here never finds it null.
            if (mediaArr.size() > 0){
                mediaArr.clear();
                adapter.notifyDataSetChanged();
            }
        }
        try {
            JSONObject param = new JSONObject();
            param.put("NOTE_ID", id);
            // Asks for ten items of the current page for this note.
            HttpClient.getInstance(this).requestAsynWithPageIndex("BrandNoteRecommendFilter", page, 10, param, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    listResponse(result);
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    // Routing the failure through listResponse ends the load-more state.
                    listResponse("");
                    Toast.makeText(NoteTVDetailActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void listResponse(String responseBody){
        // Load-more is finished first, on every path, including errors and empty pages.
        refreshLayout.finishLoadMore();
        try {
            JSONObject dataObj = new JSONObject(responseBody);
            if (dataObj.optInt("CODE") != ResponseCodeUtils.CODE_SUCCESS){
                return;
            }
            JSONArray jsonArray = dataObj.optJSONArray("DATA");
            if (jsonArray == null || jsonArray.length() == 0){
                // An empty or missing page still creates the adapter once, so the header shows
                // even with no recommendations; page stays unchanged, so the next load-more asks
                // for the same page again.
                if (adapter == null){
                    adapter = new TVDetailAdapter(this);
                    listView.setAdapter(adapter);
                }
                return;
            }
            // Page advances once per reply that has rows: after page 1 returns rows, the next
            // load-more asks for page 2.
            page += 1;
            for (int i = 0; i < jsonArray.length(); i++){
                JSONObject object = jsonArray.optJSONObject(i);
                TVMedia media = new TVMedia(object);
                mediaArr.add(media);
            }
            // The adapter is created on the first page that has data, and is only notified after
            // that.
            if (adapter == null){
                adapter = new TVDetailAdapter(this);
                listView.setAdapter(adapter);
            }else {
                adapter.notifyDataSetChanged();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void tapHeaderItemView(int type, int id){
        // Type 0, a video from the header or the list, switches the whole screen to that id; type
        // 1, a product, opens its detail page through TemplateJumpParser.
        if (type == 0){
            // The old header has to come off before fetchData, because dataResponse adds a fresh
            // one on success.
            listView.removeHeaderView(headerView);
            if (mediaArr.size() > 0){
                mediaArr.clear();
                adapter.notifyDataSetChanged();
            }
            // Playback of the current video is released before the new source is set up.
            JzvdStd.releaseAllVideos();
            this.id = id;
            fetchData();
        }else if (type == 1){
            TemplateJumpParser.jumpDetail(this, id);
        }
    }


    /**
     * Reads the activity's mediaArr directly, so it shows whatever that list holds at each
     * notifyDataSetChanged.
     */
    class TVDetailAdapter extends BaseAdapter{
        private Context context;
        public TVDetailAdapter(Context context){
            this.context = context;
        }

        @Override
        public int getCount() {
            return mediaArr.size();
        }

        @Override
        public Object getItem(int i) {
            return mediaArr.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            TVListItemHold hold;
            // A recycled row keeps its holder in the tag, so sizing and the view lookups run only
            // when a row is first inflated.
            if (view == null){
                view = LayoutInflater.from(context).inflate(R.layout.note_tv_list_item_view, viewGroup, false);
                hold = new TVListItemHold(view);
                view.setTag(hold);
            }else {
                hold = (TVListItemHold)view.getTag();
            }
            hold.showCell(mediaArr.get(i));
            return view;
        }

        class TVListItemHold{
            private ImageView imageView;
            private TextView titleView;
            private TextView countView;
            private TextView contentView;
            private int id;
            public TVListItemHold(View view){
                int margin = MallUtil.dp2px(context, 10);
                int totalWidth = MallUtil.screenWidth(context);
                // The cover frame is half of the screen width minus two margins wide and half of
                // that high; a 1080 px screen with 30 px margins gives 510 by 255 px, and the text
                // column beside it gets the same height.
                int width = (totalWidth - 2 * margin) / 2;

                FrameLayout imgWrap = (FrameLayout)view.findViewById(R.id.note_tv_item_image_wrap);
                LinearLayout.LayoutParams imgLayoutParams = (LinearLayout.LayoutParams)imgWrap.getLayoutParams();
                imgLayoutParams.width = width;
                int height = width / 2;
                imgLayoutParams.height = height;
                imgWrap.setLayoutParams(imgLayoutParams);

                LinearLayout itemWrap = (LinearLayout)view.findViewById(R.id.note_tv_item_layout_wrap);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)itemWrap.getLayoutParams();
                layoutParams.height = height;
                itemWrap.setLayoutParams(layoutParams);

                imageView = (ImageView)view.findViewById(R.id.note_tv_item_image);
                titleView = (TextView)view.findViewById(R.id.note_tv_item_title);
                countView = (TextView)view.findViewById(R.id.note_tv_item_count);
                contentView = (TextView)view.findViewById(R.id.note_tv_item_content);
            }

            public void showCell(TVMedia media){
                id = media.getID();
                // The cover URL is sized from the image view's width and height at the moment the
                // row is bound.
                String cover = MallUtil.qnUrl(media.getCOVER_URL(), imageView.getWidth(), imageView.getHeight());
                GlideApp.with(context).load(cover).placeholder(getResources().getDrawable(R.drawable.placehold_main)).into(imageView);
                titleView.setText(media.getTITLE());
                // random display count between 1001 and 2000
                int count = (int)(1000 + 1 + Math.floor( Math.random() * 1000 ));
                String value = "" + count;
                countView.setText(value);
                contentView.setText(media.getSUB_TITLE());
            }
        }
    }
}
