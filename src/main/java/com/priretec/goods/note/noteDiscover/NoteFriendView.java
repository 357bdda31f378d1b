/*
 * Lists notes from followed users in a RecyclerView with pull-to-refresh and load-more, and shows
 * a login prompt to users who are not logged in. fetchData pages through FriendNoteFilter using
 * page. fetchNote loads one note by ID, then fetches ten more that exclude the ones already
 * listed. Every request reports to dataResponse, which ends the refresh and loading UI, sizes each
 * returned note to the screen width and appends it to arrayList. The adapter is created from that
 * list on the first data and only notified after that.
 */
package com.priretec.goods.note.noteDiscover;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.priretec.goods.R;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.Utils.UserInfo;
import com.priretec.goods.login.TFLoginActivity;
import com.priretec.goods.main.NoteConcernBean;
import com.priretec.goods.module.photoChoose.bean.ReleaseImageBean;
import com.priretec.goods.module.photoChoose.bean.ReleaseTagBean;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoteFriendView extends RelativeLayout {

    private PullToRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    /**
     * The same list instance is given to the adapter, so it is always changed in place and
     * followed by notifyDataSetChanged; replacing it would leave the adapter showing an old list.
     */
    private ArrayList<NoteConcernBean> arrayList;
    private NoteFriendViewAdapter adapter;
    private LinearLayout loginWrap;

    /**
     * Next FriendNoteFilter page to request. It is reset to 1 on refresh and advanced in
     * dataResponse only when a page returned items.
     */
    private int page;

    public NoteFriendView(Context context) {
        super(context);
        initView();
    }

    public NoteFriendView(Context context, @Nullable AttributeSet attrs){
        super(context, attrs);
        initView();
    }

    private void initView(){

        View view = View.inflate(getContext(),R.layout.note_friend_view,this);

        refreshLayout = view.findViewById(R.id.note_friend_view_refresh_layout);
        // Pulling down clears the list and reloads from page 1, and pulling up requests the next
        // page while keeping the current items.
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

        recyclerView = view.findViewById(R.id.note_friend_view_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        loginWrap = view.findViewById(R.id.note_friend_view_login_hold);
        TextView loginText = view.findViewById(R.id.note_friend_view_login);
        loginText.setOnClickListener((View loginView)->{
            Intent intent = new Intent(getContext(), TFLoginActivity.class);
            getContext().startActivity(intent);
        });

        arrayList = new ArrayList<>();
    }

    /**
     * Changes visibility only when the current state differs; a wrap that is INVISIBLE is left as
     * it is in both branches.
     */
    private void showLoginView(boolean showLogin){
        if(showLogin){
            if(loginWrap.getVisibility() == View.GONE){
                loginWrap.setVisibility(View.VISIBLE);
            }
        }else{
            if(loginWrap.getVisibility() == View.VISIBLE){
                loginWrap.setVisibility(View.GONE);
            }
        }
    }

    public void refreshView(){
        if(!UserInfo.instance().isLogin()){
            showLoginView(true);
            // Items are only ever added in dataResponse, which creates the adapter at the same
            // time, so a non-empty list means adapter is not null here.
            if(arrayList.size()>0){
                arrayList.clear();
                adapter.notifyDataSetChanged();
            }
            return;
        }
        showLoginView(false);
        // Loads only when the list is empty, so coming back to a filled list does not refetch it.
        if(arrayList.size() == 0)
            fetchData(true);
    }

    /**
     * No loading dialog is shown here. The follow-up fetch runs only when dataResponse returns
     * true, which covers success with or without data and parse failures, but not an error code. A
     * failure while building the parameters sends no request.
     */
    public void fetchNote(int noteID){

        JSONObject paramObj;

        try {
            paramObj = new JSONObject();
            paramObj.put("NOTE_ID", noteID);
            paramObj.put("NEED_DETAIL", 1);

            HttpClient.getInstance(getContext()).requestAsynWithPageIndex("NoteFilter", 1, 10, paramObj, new HttpClient.ReqCallBack() {

                @Override
                public void onReqSuccess(String result) {
                    if(dataResponse(result))
                        fetchMoreNote(false);
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    dataResponse("");
                }
            });
        } catch (Exception e) {
        }

    }

    /**
     * The IDs of every note already in arrayList go into EXCLUDE_ID_LIST so the server leaves them
     * out. It always asks for page 1 with ten items and does not touch page.
     */
    private void fetchMoreNote(boolean needLoading){
        if(needLoading){
            LoadingDialog loadingDialog = LoadingDialog.make(getContext());
            loadingDialog.show();
        }

        try {
            JSONObject paramObj = new JSONObject();
            paramObj.put("NEED_DETAIL", 1);
            paramObj.put("CONTENT_TYPE", 2);

            JSONArray idArr = new JSONArray();
            for(NoteConcernBean concernBean : arrayList){
                idArr.put(concernBean.getID());
            }
            paramObj.put("EXCLUDE_ID_LIST", idArr);

            HttpClient.getInstance(getContext()).requestAsynWithPageIndex("NoteFilter", 1, 10, paramObj, new HttpClient.ReqCallBack() {

                @Override
                public void onReqSuccess(String result) {
                    dataResponse(result);
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    dataResponse("");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * needLoading true means a refresh: page goes back to 1 and the list is cleared before the
     * request. The loading dialog is shown in both cases.
     */
    private void fetchData(boolean needLoading){

        if(needLoading){
            page = 1;
            if(arrayList.size()>0){
                arrayList.clear();
                adapter.notifyDataSetChanged();
            }
        }

        JSONObject paramObj;
        try {
            LoadingDialog loadingDialog = LoadingDialog.make(getContext());
            loadingDialog.show();
            paramObj = new JSONObject();

            // USER_ID is sent only for a logged-in user.
            if(UserInfo.instance().isLogin())
                paramObj.put("USER_ID",UserInfo.instance().getUserId());

            paramObj.put("NEED_DETAIL", 1);
            paramObj.put("INCLUDE_SELF",1);

            HttpClient.getInstance(getContext()).requestAsynWithPageIndex("FriendNoteFilter", page, 10, paramObj, new HttpClient.ReqCallBack() {

                @Override
                public void onReqSuccess(String result) {
                    dataResponse(result);
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    dataResponse("");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both the refresh and load-more indicators are finished whichever one started the request. It
     * returns false only for a non-success code and true otherwise, including empty data and
     * exceptions.
     */
    private boolean dataResponse(String result){

        refreshLayout.finishLoadMore();
        refreshLayout.finishRefresh();

        LoadingDialog.cancel();

        try {
            // The empty string from failure callbacks throws here, and the catch only logs it,
            // with no toast.
            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.optInt("CODE");
            if(code == ResponseCodeUtils.CODE_SUCCESS){

            }else{
                String errorMsg = jsonObject.optString("ERROR");
                if(TextUtils.isEmpty(errorMsg))
                    errorMsg = "服务繁忙";
                Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
                return false;
            }

            JSONArray jsonArray = jsonObject.optJSONArray("DATA");
            // The "no data" toast appears only when the list is empty, so reaching the end during
            // load-more stays silent and page is not advanced.
            if(jsonArray == null || jsonArray.length() == 0){

                if(arrayList.size() == 0)
                    Toast.makeText(getContext(), "暂无数据", Toast.LENGTH_SHORT).show();

                return true;
            }

            page ++;

            for(int i = 0;i < jsonArray.length();i++){
                NoteConcernBean noteConcernBean = JSON.parseObject(jsonArray.optJSONObject(i).toString(), NoteConcernBean.class);

                int screenWidth = MallUtil.screenWidth(getContext());
                // Scales the cover to screen width. Example: a 720×960 cover on a 1080px screen
                // gives scale 1.5 and height 1440. A result of 0, such as a missing cover height
                // or width, falls back to a square of screen width.
                double scale = noteConcernBean.getCOVER_WIDTH() == 0 ? 0 : 1.0 * screenWidth/noteConcernBean.getCOVER_WIDTH();
                int imageHeight = (int) (noteConcernBean.getCOVER_HEIGHT() * scale);
                if(imageHeight == 0)
                    imageHeight = screenWidth;

                // From here on, the bean's cover width and height hold the displayed size, not the
                // source size.
                noteConcernBean.setCOVER_WIDTH(screenWidth);
                noteConcernBean.setCOVER_HEIGHT(imageHeight);

                // Each image gets the tags whose MEDIA_ID equals its own ID; for example, tags
                // with MEDIA_ID 7 go to the image with ID 7. With no tag list, the image's added
                // tag list is not set. Every image takes the cover's scale and height, not its
                // own.
                for(int j = 0;j<noteConcernBean.getSOCIAL_MEDIA_LIST().size();j++){
                    ReleaseImageBean imageBean = noteConcernBean.getSOCIAL_MEDIA_LIST().get(j);

                    if(noteConcernBean.getSOCIAL_MEDIA_TAG_LIST() != null && noteConcernBean.getSOCIAL_MEDIA_TAG_LIST().size() > 0){
                        List<ReleaseTagBean> tagArr = new ArrayList<>();
                        for(ReleaseTagBean tagBean : noteConcernBean.getSOCIAL_MEDIA_TAG_LIST()){
                            if(tagBean.getMEDIA_ID() == imageBean.getID()){
                                tagArr.add(tagBean);
                            }
                        }

                        imageBean.setADDED_SOCIAL_MEDIA_TAG_LIST(tagArr);
                    }

                    imageBean.setScale(scale);
                    imageBean.setWidth(screenWidth);
                    imageBean.setHeight(imageHeight);
                }

                arrayList.add(noteConcernBean);
            }

            // The first data creates the adapter bound to arrayList, and later responses only
            // notify it, since the list was already changed in place.
            if(adapter == null){
                adapter = new NoteFriendViewAdapter(getContext(), arrayList);
                recyclerView.setAdapter(adapter);
            }else {
                adapter.notifyDataSetChanged();
            }

            return true;

        }catch (Exception e){
            e.printStackTrace();
            return true;
        }
    }
}
