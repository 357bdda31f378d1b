/*
 * Shows a channel page assembled from server-defined components: on activity creation and on each
 * pull-down refresh it posts a ChannelFilter request, then templateResponse sets the top bar title
 * from NAME and rebuilds wrapView with one TemplateView per COMPONENT_LIST entry, whose taps go to
 * TemplateJumpParser. Pull-up loading is ended at once, so the component page is only ever
 * reloaded as a whole. A separate paged path requests ArticleFilter by pageIndex, flattens each
 * ARTICLE_LIST entry into a map in articleArray and shows the rows through ArticleAdapter.
 * pageIndex is shared by the request and the parser: 0 means first page and -1 means no more
 * pages. jumpActivityParse and jumpActivity map numeric category types to MainActivity tabs,
 * detail screens or a customer chat.
 */
package com.priretec.goods.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jzvd.Jzvd;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.priretec.goods.MainActivity;
import com.priretec.goods.R;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.Utils.Topbar;
import com.priretec.goods.WebViewActivity;
import com.priretec.goods.attach.SeckillActivity;
import com.priretec.goods.extra.PromotionActivity;
import com.priretec.goods.extra.TemplateJumpParser;
import com.priretec.goods.kefu.KeFuHelper;
import com.priretec.goods.main.tf.TFTemplateInfo;
import com.priretec.goods.product.ClassifyListActivity;
import com.priretec.goods.product.ShopActivity;
import com.priretec.goods.product.TFProductActivity;
import com.priretec.goods.views.TemplateView;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 说明:
 *  资讯块
 */

public class ArticleFragment extends Fragment {
    private Topbar topbar;
    /**
     * Container that templateResponse empties and refills with one TemplateView per component.
     */
    private LinearLayout wrapView;
    private PullToRefreshLayout refreshLayout;
    private ListView listView;

    /**
     * Rows built by parserArticle, each a HashMap keyed id, cover, code, title, content, username,
     * userCover and url; created on the first non-empty page, so it is null until then.
     */
    private ArrayList<Map> articleArray;
    /**
     * Next article page to request: featchArticle resets it to 0 on refresh, parserArticle
     * increments it after each non-empty page and sets it to -1 when a page comes back empty.
     */
    private int pageIndex = 1;
    /**
     * Created and attached to listView with the first filled page; later pages only notify it.
     */
    private ArticleAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.article_fragment, container, false);

        topbar = (Topbar) view.findViewById(R.id.article_topbar);
        topbar.setLeftIsvisabel(false);
        wrapView = (LinearLayout) view.findViewById(R.id.article_scroll_wrap);
        refreshLayout = (PullToRefreshLayout) view.findViewById(R.id.article_refresh_layout);

        // Pull-down reloads the whole component page; pull-up has nothing to append, so loadMore
        // only ends its spinner to keep the layout from staying in the loading state.
        refreshLayout.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
                fetchTemplateArticle();
            }
            @Override
            public void loadMore() {
                refreshLayout.finishLoadMore();
            }
        });

        return view;
    }

    /**
     * Opens the row at position in WebViewActivity with its title and url; articleArray must be
     * non-null and hold that index. The HashMap cast holds because parserArticle stores HashMap
     * instances.
     */
    private void articleClick(int position) {
        HashMap itemData = (HashMap)this.articleArray.get(position);
        String title = (String) itemData.get("title");
        String url = (String) itemData.get("url");
        Intent intent = new Intent(getContext(), WebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        startActivity(intent);

        // Called right after startActivity so the slide animation applies to the transition just
        // started.
        getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // First load of the component page; later loads come only from pull-down refresh.
        fetchTemplateArticle();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Stops every Jzvd video whenever the fragment is hidden or shown, so playback inside
        // template components does not go on off screen.
        Jzvd.releaseAllVideos();
    }

    /**
     * Shows the loading dialog and posts ChannelFilter with no parameters; both outcomes go
     * through templateResponse, with the body or the error text in exactly one of its two
     * arguments.
     */
    private void fetchTemplateArticle() {
        LoadingDialog.make(getContext()).show();
        HttpClient.getInstance(this.getContext()).requestAsyn("ChannelFilter", HttpClient.TYPE_POST_JOSN, null, new HttpClient.ReqCallBack() {
            @Override
            public void onReqSuccess(String s) {
                templateResponse(s, "");
            }
            @Override
            public void onReqFailed(String s) {
                templateResponse("", s);
            }
        });
    }

    /**
     * Closes the dialog and the refresh spinner before any return, so no exit path leaves an
     * indicator running. A non-empty errorMsg wins; otherwise s must parse as JSON with CODE equal
     * to CODE_SUCCESS (a missing CODE reads as 0) and an object under DATA, or a toast is shown
     * and the current views stay.
     */
    private void templateResponse(String s, String errorMsg) {
        LoadingDialog.cancel();
        refreshLayout.finishRefresh();

        if (!TextUtils.isEmpty(errorMsg)){
            Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            JSONObject response = new JSONObject(s);
            if (response.optInt("CODE", 0) != ResponseCodeUtils.CODE_SUCCESS){
                Toast.makeText(getContext(), "服务繁忙", Toast.LENGTH_SHORT).show();
                return;
            }
            JSONObject dataInfo = response.getJSONObject("DATA");

            // 获取块名称
            String channelName = dataInfo.optString("NAME");
            // An empty or missing NAME keeps the previous title.
            if (!TextUtils.isEmpty(channelName)){
                this.topbar.setTitle(channelName);
            }

            // 获取块组件
            this.wrapView.removeAllViews();
            // Old components are removed first so a refresh replaces rather than appends; if
            // COMPONENT_LIST is absent, optJSONArray gives null, the length call throws into the
            // catch below, and the failure toast shows over an emptied container.
            loadTemplateView(dataInfo.optJSONArray("COMPONENT_LIST"));
        } catch (Exception e){
            e.printStackTrace();
            Toast.makeText(getContext(), "数据获取失败，请稍后重试", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds one full-width, wrap-height TemplateView per entry, in array order, and hands its
     * jump requests to TemplateJumpParser together with the host activity.
     */
    private void loadTemplateView(JSONArray jsonArray){
        for (int i=0; i<jsonArray.length(); i++){
            TFTemplateInfo info = new TFTemplateInfo(jsonArray.optJSONObject(i));
            TemplateView templateView = new TemplateView(getContext());
            templateView.addTemplateView(info);
            templateView.setOnTemplateViewListener(new TemplateView.OnTemplateViewListener() {
                @Override
                public void jumpActivity(int jumpType, JSONObject jsonObject) {
                    TemplateJumpParser.parse(getActivity(), jumpType, jsonObject);
                }
            });
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            this.wrapView.addView(templateView, params);
        }
    }


    /**
     * Maps a category to a screen: 3 opens ClassifyListActivity with classifyId and title, 4
     * TFProductActivity with id, 12 PromotionActivity with id and title, 13 ShopActivity with id;
     * ids go out as strings, so 42 becomes "42". Any other type leaves intent null and nothing
     * starts.
     */
    private void jumpActivity(int categroyType, int itemId, String itemName){
        Intent intent = null;
        if (categroyType == 3) {
            intent = new Intent(getContext(), ClassifyListActivity.class);
            intent.putExtra("classifyId", String.valueOf(itemId));
            intent.putExtra("title", itemName);
        } else if (categroyType == 4){
            intent = new Intent(getContext(), TFProductActivity.class);
            intent.putExtra("id", String.valueOf(itemId));
        } else if (categroyType == 12) {
            intent = new Intent(getContext(), PromotionActivity.class);
            intent.putExtra("id", String.valueOf(itemId));
            intent.putExtra("title", itemName);
        } else if (categroyType == 13) {
            intent = new Intent(getContext(), ShopActivity.class);
            intent.putExtra("id", String.valueOf(itemId));
        }

        if (intent != null) {
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }
    }

    /**
     * Types 2 and 6 switch MainActivity to tabs 0 and 1, which needs the host to be MainActivity;
     * 8 opens the seckill screen and 14 starts a chat through KeFuHelper. Any other type needs a
     * positive ID in itemData and goes on with its NAME to jumpActivity.
     */
    private void jumpActivityParse(int categroyType, JSONObject itemData) {
        if (categroyType == 2) {
            ((MainActivity) getActivity()).changeTabItem(0);
        } else if (categroyType == 6) {
            ((MainActivity) getActivity()).changeTabItem(1);
        } else if (categroyType == 8) { // 秒杀活动
            startActivity(new Intent(getContext(), SeckillActivity.class));
            getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }else if (categroyType == 14) {
            KeFuHelper.getInstance().startChat();
        } else {
            int itemId = itemData.optInt("ID", 0);
            // A missing ID reads as 0 and, like any non-positive value, stops here without opening
            // a screen.
            if (itemId <= 0) {
                return;
            }
            String itemName = itemData.optString("NAME", "");
            this.jumpActivity(categroyType, itemId, itemName);
        }
    }

    /**
     * Requests one ArticleFilter page at pageIndex. A refresh restarts from page 0; a load-more
     * after the -1 end marker sends nothing and only ends the spinner with a notice. Example:
     * after pages 0 and 1 load, pageIndex is 2; if page 2 is empty it becomes -1 and the next
     * load-more stops here.
     */
    private void featchArticle(boolean isRefresh){
        if (isRefresh) {
            this.pageIndex = 0;
        } else if (this.pageIndex == -1) {
            this.refreshLayout.finishLoadMore();
            Toast.makeText(this.getContext(), "没有更多数据", Toast.LENGTH_SHORT).show();
            return;
        }
        HttpClient.getInstance(this.getContext()).requestAsynWithPageIndex("ArticleFilter", this.pageIndex, null, new HttpClient.ReqCallBack() {
            @Override
            public void onReqSuccess(String s) {
                parserArticle(s);
            }

            @Override
            public void onReqFailed(String s) {
                // Both spinners are ended because this callback serves refresh and load-more
                // alike.
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
                Toast.makeText(getContext(), "数据获取失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * A missing CODE, DATA or ARTICLE_LIST throws into the catch, which only shows a toast; the
     * spinners are ended after every outcome. Each entry's fields default to empty strings, so no
     * map value is null.
     */
    private void parserArticle(String s){
        try {
            JSONObject response = new JSONObject(s);
            int code = response.getInt("CODE");
            if (code == ResponseCodeUtils.CODE_SUCCESS){
                // Clears only on page 0, which featchArticle sets for a refresh, so a refresh
                // replaces the rows while later pages append.
                if (this.pageIndex == 0 && this.articleArray != null){
                    this.articleArray.clear();
                }
                JSONObject dataObject = response.getJSONObject("DATA");
                JSONArray itemArray = dataObject.getJSONArray("ARTICLE_LIST");
                if (itemArray != null && itemArray.length() > 0){
                    if (articleArray == null) {
                        articleArray = new ArrayList<>();
                    }
                    for (int i=0; i < itemArray.length(); i++) {
                        JSONObject itemData = itemArray.getJSONObject(i);
                        Map map = new HashMap();
                        map.put("id", itemData.optString("ID", ""));
                        map.put("cover", itemData.optString("COVER", ""));
                        map.put("code", itemData.optString("CODE", ""));
                        map.put("title", itemData.optString("NAME", ""));
                        map.put("content", itemData.optString("DESCRIPTION", ""));
                        map.put("username", itemData.optString("CHANNEL_NAME", ""));
                        map.put("userCover", itemData.optString("CHANNEL_COVER", ""));
                        map.put("url", itemData.optString("URL", ""));
                        articleArray.add(map);
                    }
                    if (adapter == null) {
                        adapter = new ArticleAdapter();
                        listView.setAdapter(adapter);
                    } else  {
                        adapter.notifyDataSetChanged();
                    }
                    // Advances only after a filled page; an empty page instead sets the end marker
                    // below.
                    this.pageIndex++;
                } else {
                    pageIndex = -1;
                    Toast.makeText(getContext(), "没有更多数据", Toast.LENGTH_SHORT).show();
                }
            } else  {
                Toast.makeText(getContext(), "数据获取失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }
            Log.i("parserArticle: ", s);
        } catch (Exception e){
            Toast.makeText(getContext(), "数据获取失败，请稍后重试", Toast.LENGTH_SHORT).show();
        }
        refreshLayout.finishLoadMore();
        refreshLayout.finishRefresh();
    }

    /**
     * Reads articleArray directly, so the array must be non-null whenever the list asks for rows;
     * the adapter is attached only after the array exists. getItemId returns the position itself.
     */
    private class ArticleAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return articleArray.size();
        }

        @Override
        public Object getItem(int position) {
            return articleArray.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Only a newly inflated row sets the banner height, to half the screen width (1080 px
            // wide gives 540 px); recycled rows keep that height.
            if (convertView == null){
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.article_list_item, parent, false);
                ImageView bannerImg = (ImageView) convertView.findViewById(R.id.article_item_img);
                DisplayMetrics dm = getResources().getDisplayMetrics();
                bannerImg.getLayoutParams().height = dm.widthPixels / 2;
            }

            // Child views are looked up on every call, for new and recycled rows alike.
            ImageView headerImg = (ImageView) convertView.findViewById(R.id.article_item_header);
            TextView username = (TextView) convertView.findViewById(R.id.article_item_name);
            ImageView bannerImg = (ImageView) convertView.findViewById(R.id.article_item_img);
            TextView title = (TextView) convertView.findViewById(R.id.article_item_title);
            TextView content = (TextView) convertView.findViewById(R.id.article_item_content);

            Map itemData = articleArray.get(position);

            // The channel avatar is cropped to a circle; the banner below loads uncropped into its
            // fixed-height view.
            RequestOptions requestOptions = RequestOptions.bitmapTransform(new CircleCrop())
                    ;
            Glide.with(getContext()).load(itemData.get("userCover"))
                    .apply(requestOptions)
                    .into(headerImg);
            // parserArticle stores an empty string for each missing field, so toString always has
            // a value to call on.
            username.setText(itemData.get("username").toString());
            Glide.with(getContext()).load(itemData.get("cover")).into(bannerImg);
            title.setText(itemData.get("title").toString());
            content.setText(itemData.get("content").toString());

            return convertView;
        }
    }
}
