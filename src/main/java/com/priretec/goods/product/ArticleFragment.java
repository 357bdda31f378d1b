/*
 * Builds a page from server-sent templates and opens other screens when a template is tapped. When
 * the activity is created, and on each pull-to-refresh, it posts a "ChannelFilter" request.
 * templateResponse then clears wrapView and adds one TemplateView per COMPONENT_LIST entry.
 * Template taps go to jumpActivityParse, which switches a MainActivity tab, opens a fixed screen
 * or chat, or hands an ID and name to jumpActivity. A separate paged article path (featchArticle,
 * parserArticle, ArticleAdapter) shares articleArray and pageIndex. Videos are released whenever
 * the fragment pauses or is shown or hidden.
 */
package com.priretec.goods.product;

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
import com.priretec.goods.kefu.KeFuHelper;
import com.priretec.goods.main.tf.TFTemplateInfo;
import com.priretec.goods.views.TemplateView;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArticleFragment extends Fragment {

    private Topbar topbar;
    private LinearLayout wrapView;
    /**
     * Article rows as maps with the keys id, cover, code, title, content, username, userCover and
     * url. articleClick and ArticleAdapter both read them by list position.
     */
    private ArrayList<Map> articleArray;

    private PullToRefreshLayout refreshLayout;

    private ListView listView;
    private ArticleAdapter adapter;
    /**
     * Next article page to request. featchArticle sets it to 0 on refresh, and parserArticle adds
     * 1 after each non-empty page. It becomes -1 once a page comes back empty, which blocks
     * further load-more requests.
     */
    private int pageIndex = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.article_fragment, container, false);

        topbar = view.findViewById(R.id.article_topbar);
        topbar.setLeftIsvisabel(false);

        wrapView = view.findViewById(R.id.article_scroll_wrap);

        refreshLayout = view.findViewById(R.id.article_refresh_layout);
        // Pull-to-refresh reloads the whole template page. Load-more only closes its spinner
        // because the template response is not paged.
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
     * Opens the article at pos in WebViewActivity, passing its title and url values as extras of
     * the same names. pos must be a valid index into articleArray.
     */
    private void articleClick(int pos) {

        Map<String, Object> map = articleArray.get(pos);
        String title = (String)map.get("title");
        String url = (String)map.get("url");
        Intent intent = new Intent(getContext(), WebViewActivity.class);
        intent.putExtra("title",title);
        intent.putExtra("url",url);
        startActivity(intent);

        // 设置切换动画，从右边进入，左边退出
        getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first template load runs here, after the host activity exists, so getContext() and
        // getActivity() are available to the request and to later navigation.
        fetchTemplateArticle();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Releases every Jzvd player whenever the fragment is shown or hidden.
        Jzvd.releaseAllVideos();
    }

    private void fetchTemplateArticle()
    {
        // The dialog shown here is cancelled in templateResponse on both the success and the
        // failure path.
        LoadingDialog.make(this.getContext()).show();
        // Success passes an empty error and failure passes an empty result, so templateResponse
        // tells the two cases apart only by whether errorMsg is empty.
        HttpClient.getInstance(getContext()).requestAsyn("ChannelFilter", HttpClient.TYPE_POST_JOSN, null, new HttpClient.ReqCallBack() {
            @Override
            public void onReqSuccess(String result) {
                templateResponse(result,"");
            }

            @Override
            public void onReqFailed(String errorMsg) {
                templateResponse("",errorMsg);
            }
        });
    }

    private void templateResponse(String result, String errorMsg){

        // The dialog and the refresh spinner are closed first, so they end on every path: the
        // early returns, the failed-code branch and a parse exception.
        LoadingDialog.cancel();

        refreshLayout.finishRefresh();

        if (!TextUtils.isEmpty(errorMsg)){
            Toast.makeText(getContext(),errorMsg, Toast.LENGTH_SHORT).show();
            return;
        }

        try{

            JSONObject rootJson = new JSONObject(result);
            // A missing CODE defaults to 0 and is handled like any other non-success code.
            int CODE = rootJson.optInt("CODE",0);
            if (CODE != ResponseCodeUtils.CODE_SUCCESS){
                Toast.makeText(getContext(),"数据获取失败", Toast.LENGTH_SHORT).show();
                return;
            }

            JSONObject jsonObject = rootJson.getJSONObject("DATA");
            String NAME = jsonObject.optString("NAME");
            // The title is left as it was when NAME is missing or empty.
            if (!TextUtils.isEmpty(NAME)){
                topbar.setTitle(NAME);
            }

            // Old templates are removed only after the error and code checks pass, so a failed
            // request keeps the previous page on screen.
            wrapView.removeAllViews();

            JSONArray COMPONENT_LIST = jsonObject.optJSONArray("COMPONENT_LIST");
            loadTemplateView(COMPONENT_LIST);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Adds one full-width, wrap-height TemplateView per array entry, in array order. Each view's
     * jump callback is routed to jumpActivityParse.
     */
    private void loadTemplateView(JSONArray tempArray)
    {
        for (int i = 0; i < tempArray.length(); i++){
            JSONObject json = tempArray.optJSONObject(i);
            TFTemplateInfo itemInfo = new TFTemplateInfo(json);

            TemplateView itemView = new TemplateView(getContext());
            itemView.addTemplateView(itemInfo);
            itemView.setOnTemplateViewListener(new TemplateView.OnTemplateViewListener() {
                @Override
                public void jumpActivity(int JUMP_TYPE, JSONObject jumpParam) {

                    jumpActivityParse(JUMP_TYPE, jumpParam);
                }
            });

            ViewGroup.LayoutParams vParams =new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            wrapView.addView(itemView,vParams);
        }
    }

    /**
     * Maps a jump type to a screen, always sending the ID as a string. Type 3 opens
     * ClassifyListActivity with classifyId and title; 4 opens TFProductActivity with id; 12 opens
     * PromotionActivity with id and title; 13 opens ShopActivity with id.
     */
    private void jumpActivity(int JUMP_TYPE, int JUMP_ID, String JUMP_NAME)
    {
        Intent intent = null;

        // 产品分类
        if (JUMP_TYPE == 3){

            intent = new Intent(getContext(), ClassifyListActivity.class);
            intent.putExtra("classifyId",String.valueOf(JUMP_ID));
            intent.putExtra("title",JUMP_NAME);

            //商品id
        }else if (JUMP_TYPE == 4){

            intent = new Intent(getContext(), TFProductActivity.class);
            intent.putExtra("id",String.valueOf(JUMP_ID));

            //专题
        }else if (JUMP_TYPE == 12){
            intent = new Intent(getContext(), PromotionActivity.class);
            intent.putExtra("id",String.valueOf(JUMP_ID));
            intent.putExtra("title",JUMP_NAME);

            //商铺
        }else if (JUMP_TYPE == 13){
            intent = new Intent(getContext(), ShopActivity.class);
            intent.putExtra("id",String.valueOf(JUMP_ID));
        }

        // Any other type leaves intent null, so nothing starts and no transition runs.
        if (intent != null){
            startActivity(intent);
            // 设置切换动画，从右边进入，左边退出
            getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }
    }

    /**
     * Types 2, 6, 8 and 14 need no parameters and return early. Every other type needs a positive
     * ID in jumpParam. For example, type 4 with {"ID":57,"NAME":"Shoes"} opens product "57", while
     * a missing or zero ID does nothing. Tab switching casts getActivity() to MainActivity, so the
     * fragment must be hosted there.
     */
    private void jumpActivityParse(int JUMP_TYPE, JSONObject jumpParam)
    {
        // 切换到第一个标签页
        if (JUMP_TYPE == 2){
            ((MainActivity)getActivity()).changeTabItem(0);
            return;

            // 切换到第二个标签页
        }else if (JUMP_TYPE == 6){
            ((MainActivity)getActivity()).changeTabItem(1);
            return;
            //秒杀专区
        }else if (JUMP_TYPE == 8){

            startActivity(new Intent(getContext(),SeckillActivity.class));
            // 设置切换动画，从右边进入，左边退出
            getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            return;
            //客服
        }else if (JUMP_TYPE == 14){
            KeFuHelper.getInstance().startChat();
            return;
        }

        // The default of 0 sends a missing ID into the <= 0 return below.
        int jumpId = jumpParam.optInt("ID",0);
        if (jumpId <= 0){
            return;
        }

        jumpActivity(JUMP_TYPE, jumpId, jumpParam.optString("NAME",""));
    }

    /**
     * Requests one page of "ArticleFilter". A refresh restarts at page 0. A load-more uses the
     * current pageIndex, unless that is -1, in which case it only closes the spinner and shows the
     * no-more-data toast.
     */
    private void featchArticle(boolean isRefresh){

        if (isRefresh) {
            pageIndex = 0;

        }else{
            if (pageIndex == -1) {
                refreshLayout.finishLoadMore();
                Toast.makeText(getContext(),"没有更多数据",Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // On failure pageIndex is left unchanged, so the next attempt asks for the same page.
        HttpClient.getInstance(getContext()).requestAsynWithPageIndex("ArticleFilter", pageIndex, null,new HttpClient.ReqCallBack() {
            @Override
            public void onReqSuccess(String result) {
                parserArticle(result);
            }

            @Override
            public void onReqFailed(String errorMsg) {
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
                Toast.makeText(getContext(),"数据获取失败，请稍后重试",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Parses one article page, stores its rows and updates the adapter and pageIndex. A wrong code
     * or a parse error only shows a toast.
     */
    private void parserArticle(String result){
        try {

            JSONObject rootJson = new JSONObject(result);
            if (rootJson.getInt("CODE") == ResponseCodeUtils.CODE_SUCCESS){

                // Page 0 means a refresh, so rows from earlier loads are dropped first.
                if (pageIndex == 0 && articleArray != null){
                    articleArray.clear();
                }

                JSONObject jsonObject = rootJson.getJSONObject("DATA");
                JSONArray dataArray = jsonObject.getJSONArray("ARTICLE_LIST");

                if (dataArray != null && dataArray.length() > 0){

                    // This page's rows go into a new list that replaces the articleArray field,
                    // which the adapter reads directly.
                    articleArray = new ArrayList<>();
                    for (int i = 0; i < dataArray.length(); i++){
                        JSONObject json = dataArray.getJSONObject(i);

                        // Server keys become the lower-case keys that articleClick and the adapter
                        // read. Missing fields become empty strings, so the adapter's toString
                        // calls receive "".
                        Map map = new HashMap();
                        map.put("id",json.optString("ID",""));
                        map.put("cover",json.optString("COVER",""));
                        map.put("code",json.optString("CODE",""));
                        map.put("title",json.optString("NAME",""));
                        map.put("content",json.optString("DESCRIPTION",""));
                        map.put("username",json.optString("CHANNEL_NAME",""));
                        map.put("userCover",json.optString("CHANNEL_COVER",""));
                        map.put("url",json.optString("URL",""));

                        articleArray.add(map);
                    }

                    // The adapter is created with the first data. Later pages only need
                    // notifyDataSetChanged because the adapter reads articleArray on every call.
                    if (adapter == null){
                        adapter = new ArticleAdapter();
                        listView.setAdapter(adapter);
                    }else{
                        adapter.notifyDataSetChanged();
                    }

                    // For example, a refresh that returns 10 rows moves pageIndex from 0 to 1, so
                    // the next load-more asks for page 1.
                    pageIndex += 1;

                }else{
                    pageIndex = -1;
                    Toast.makeText(getContext(),"没有更多数据",Toast.LENGTH_SHORT).show();
                }

            }else{
                Toast.makeText(getContext(),"数据获取失败，请稍后重试",Toast.LENGTH_SHORT).show();
            }

            Log.i("parserArticle: ",result);

        }catch (Exception e){
            Toast.makeText(getContext(),"数据获取失败，请稍后重试",Toast.LENGTH_SHORT).show();
        }

        // Both spinners are finished here, whichever gesture started the request, because either
        // one may be waiting on this response.
        refreshLayout.finishLoadMore();
        refreshLayout.finishRefresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        Jzvd.releaseAllVideos();
    }

    /**
     * Serves rows straight from the articleArray field, so it reflects whichever list the field
     * holds at call time. Each item ID is its position.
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
            // The cover height is set once, when a row is inflated, to half the screen width: a
            // 1080 px wide screen gives 540 px. Recycled rows keep that height.
            if (convertView == null){
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.article_list_item,parent,false);

                ImageView coverView = convertView.findViewById(R.id.article_item_img);
                DisplayMetrics resMetrics = getResources().getDisplayMetrics();
                coverView.getLayoutParams().height = resMetrics.widthPixels / 2;
            }

            ImageView headerView = convertView.findViewById(R.id.article_item_header);
            TextView nameView = convertView.findViewById(R.id.article_item_name);
            ImageView coverView = convertView.findViewById(R.id.article_item_img);
            TextView titleView = convertView.findViewById(R.id.article_item_title);
            TextView detailView = convertView.findViewById(R.id.article_item_content);

            Map map = articleArray.get(position);
            // The channel avatar is circle-cropped. The cover below is loaded without a transform.
            Glide.with(getContext()).load(map.get("userCover")).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(headerView);
            nameView.setText(map.get("username").toString());

            Glide.with(getContext()).load(map.get("cover")).into(coverView);
            titleView.setText(map.get("title").toString());
            detailView.setText(map.get("content").toString());

            return convertView;
        }
    }
}
