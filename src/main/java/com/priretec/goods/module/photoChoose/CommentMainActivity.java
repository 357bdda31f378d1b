/*
 * Lists comments for a note, or the replies under one comment, with pull-to-refresh paging, and
 * posts new comments and replies. isChild, set by either start overload, picks the mode: false
 * gives the note's top-level list keyed by id, with an input bar that posts to noteConcernBean's
 * writer; true gives the reply thread of commentBean, pinned at row 0, with the input bar hidden.
 * getListData requests a page of SocialChatFilter, parseData appends it to mData, the list shared
 * with CommentMainAdapter, and creates the adapter on the first data. Replies go through the
 * bottom-sheet dialog to addComment, which patches mData in place, while addParentComment posts
 * and then reloads from page 1.
 */
package com.priretec.goods.module.photoChoose;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.priretec.goods.R;
import com.priretec.goods.Utils.BottomSheetDialogUtils;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.Utils.ToastUtils;
import com.priretec.goods.Utils.Topbar;
import com.priretec.goods.Utils.UserInfo;
import com.priretec.goods.base.BaseActivity;
import com.priretec.goods.login.TFLoginActivity;
import com.priretec.goods.main.CommentBean;
import com.priretec.goods.main.NoteConcernBean;
import com.priretec.goods.main.TopicChatBean;
import com.priretec.goods.module.photoChoose.adapter.CommentMainAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论主页
 *
 */

public class CommentMainActivity extends BaseActivity {

    private Topbar topbar;

    private SmartRefreshLayout listRefresh;
    private RecyclerView recyclerView;
    private LinearLayout commentLayout;
    private ImageView imgUserIcon;
    private TextView textCommit;
    private EditText etComment;

    private CommentMainAdapter commentMainAdapter;
    /**
     * 1-based number of the last requested page; refresh resets it to 1, load-more advances it
     * first and steps it back if that request fails.
     */
    private int page = 1;
    /**
     * id is the note sent as SOURCE_ID when isChild is false; the second start overload does not
     * set it.
     */
    private int id,PARENT_ID, SOURCE_TYPE, INCLUDE_CHILDREN;
    /**
     * Mode flag: true shows the reply thread of commentBean, false the note's top-level comments.
     * Both start overloads put this extra.
     */
    private Boolean isChild;
    /**
     * Parent comment of a reply thread; its SOURCE_ID and ID key the request, and it is put back
     * at row 0 on each refresh.
     */
    private CommentBean commentBean;
    private NoteConcernBean noteConcernBean;
    LinearLayoutManager linearLayoutManager;

    InputMethodManager inputMethodManager;
    BottomSheetDialog dialog;

    /**
     * Owned here and handed by reference to CommentMainAdapter, so every change to it must be
     * followed by a notify call for the list to redraw.
     */
    private List<CommentBean> mData = new ArrayList<>();

    /**
     * Opens a note's top-level list; the note bean goes in as a Parcelable so addParentComment can
     * address its writer.
     */
    public static void start(Context mContext,int id, int PARENT_ID, int SOURCE_TYPE, int INCLUDE_CHILDREN, boolean isChild, NoteConcernBean noteConcernBean) {
        Intent intent = new Intent(mContext, CommentMainActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("PARENT_ID", PARENT_ID);
        intent.putExtra("SOURCE_TYPE", SOURCE_TYPE);
        intent.putExtra("INCLUDE_CHILDREN", INCLUDE_CHILDREN);
        intent.putExtra("isChild", isChild);
        intent.putExtra("data", (Parcelable) noteConcernBean);
        mContext.startActivity(intent);
    }

    /**
     * Opens a thread for commentBean; no "id" or "data" extra is set, so id stays 0 and
     * noteConcernBean stays null.
     */
    public static void start(Context mContext,CommentBean commentBean, boolean isChild, int INCLUDE_CHILDREN) {
        Intent intent = new Intent(mContext, CommentMainActivity.class);
        intent.putExtra("INCLUDE_CHILDREN", INCLUDE_CHILDREN);
        intent.putExtra("isChild", isChild);
        intent.putExtra("commentBean", commentBean);
        mContext.startActivity(intent);
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_comment_main;
    }

    @Override
    public void initView(View view) {
        super.initView(view);

        // Fields are filled only when the checked key is present; otherwise they keep their
        // defaults, 0 or null.
        if (getIntent()!= null) {
            if (getIntent().hasExtra("id")) {
                id = getIntent().getIntExtra("id", 0);
            }
            if (getIntent().hasExtra("INCLUDE_CHILDREN")) {
                PARENT_ID = getIntent().getIntExtra("PARENT_ID", 0);
            }
            if (getIntent().hasExtra("INCLUDE_CHILDREN")) {
                SOURCE_TYPE = getIntent().getIntExtra("SOURCE_TYPE", 0);
            }
            if (getIntent().hasExtra("INCLUDE_CHILDREN")) {
                INCLUDE_CHILDREN = getIntent().getIntExtra("INCLUDE_CHILDREN", 0);
            }
            if (getIntent().hasExtra("isChild")) {
                isChild = getIntent().getBooleanExtra("isChild", false);
            }
            if (getIntent().hasExtra("commentBean")) {
                commentBean = getIntent().getParcelableExtra("commentBean");
            }
            if (getIntent().hasExtra("data")) {
                noteConcernBean = getIntent().getParcelableExtra("data");
            }
        }

        topbar = (Topbar) findViewById(R.id.top_bar);
        topbar.setTitle("评论列表");
        topbar.setOnTopbarClick(new Topbar.topbarClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {

            }
        });

        commentLayout = (LinearLayout) findViewById(R.id.layout_comment);
        listRefresh = (SmartRefreshLayout) findViewById(R.id.list_refresh);
        recyclerView = (RecyclerView) findViewById(R.id.recycleView);
        imgUserIcon = (ImageView) findViewById(R.id.iv_user_icon);
        textCommit = (TextView) findViewById(R.id.tv_commit);
        etComment = (EditText) findViewById(R.id.et_comment);

        initRecycleView();
        // Pull-down reloads from page 1 and pull-up asks for the next page; both spinners are
        // ended in getListData's callbacks.
        listRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                getListData(CommentMainActivity.this,true);

            }
        });
        listRefresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                getListData(CommentMainActivity.this,false);
            }
        });

        // In a reply thread the bottom input bar is hidden; replies there go through the per-row
        // dialog instead.
        if (isChild) {
            commentLayout.setVisibility(View.GONE);
        } else {
            commentLayout.setVisibility(View.VISIBLE);

            // The avatar is loaded only for a logged-in user; otherwise nothing is loaded into
            // imgUserIcon.
            if (UserInfo.instance().isLogin()) {

                String avatarUrlStr = MallUtil.qnUrl(UserInfo.instance().getPortrait(), 40, 40);

                GlideApp.with(this)
                        .load(avatarUrlStr)
                        .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                        .placeholder(getResources().getDrawable(R.drawable.icon_myself))
                        .into(imgUserIcon);
            }

            textCommit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Trimmed first, so input made only of spaces is rejected with a toast rather
                    // than posted.
                    String content = etComment.getText().toString().trim();
                    if (content == null || content.equals("")) {
                        ToastUtils.showToast(CommentMainActivity.this, "请输入评论内容");
                        return;
                    }
                    addParentComment(CommentMainActivity.this,noteConcernBean,content);
                }
            });
        }
    }

    private void initRecycleView() {
        // Vertical list with one divider decoration; called once from initView, since each call
        // would add another decoration.
        linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL,false);

        recyclerView.setLayoutManager(linearLayoutManager);

        // 添加分割线
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(dividerItemDecoration);
    }

    @Override
    public void doBusiness(Context mContext) {
        // The first load runs as a refresh, so page starts at 1.
        getListData(CommentMainActivity.this,true);
    }


    /**
     * Handles both refresh and load-more. Refresh resets page and empties mData before the request
     * is sent, so a failed refresh leaves the list empty. Example: after pages 1 and 2, load-more
     * sends page 3; a non-success CODE or a failed request sets page back to 2, so the next pull
     * asks for 3 again.
     */
    private void getListData(Context mContext, boolean isRefresh) {
        if (isRefresh) {
            page = 1;
            if (mData != null && mData.size() > 0) {
                mData.clear();
                if (commentMainAdapter != null) {
                    commentMainAdapter.notifyDataSetChanged();
                }
            }
        } else {
            page++;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            // Reply threads filter by the parent's source and ID with children included; top-level
            // lists send only the note id. SOURCE_TYPE is 2 in both.
            if (isChild) {
                jsonObject.put("SOURCE_ID",commentBean.getSOURCE_ID());
                jsonObject.put("SOURCE_TYPE",2);
                jsonObject.put("PARENT_ID",commentBean.getID());
                jsonObject.put("INCLUDE_CHILDREN", 1);
            } else {
                jsonObject.put("SOURCE_ID",id);
                jsonObject.put("SOURCE_TYPE",2);
            }

            Log.e("hhhhh==",jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpClient.getInstance(mContext).requestAsynWithPageIndex("SocialChatFilter", page, jsonObject
                , new HttpClient.ReqCallBack() {
                    @Override
                    public void onReqSuccess(String result) {
                        // Both finish calls run on every response, since either spinner may be the
                        // active one.
                        listRefresh.finishLoadMore();
                        listRefresh.finishRefresh();
                        Log.e("SocialChatFilter ss",result);
                        String code = JSON.parseObject(result).getString("CODE");
                        if (code.equals(String.valueOf(ResponseCodeUtils.CODE_SUCCESS))) {
                            parseData(result, isRefresh);

                        } else {
                            // Only load-more undoes its increment; refresh has already set page to
                            // 1.
                            if (!isRefresh) {
                                page--;
                            }
                            ToastUtils.showToast(mContext, JSON.parseObject(result).getString("ERROR"));
                        }
                    }

                    @Override
                    public void onReqFailed(String errorMsg) {
                        Log.e("SocialChatFilter ee",errorMsg);
                        if (!isRefresh) {
                            page--;
                        }
                        ToastUtils.showToast(mContext,errorMsg);
                        listRefresh.finishLoadMore();
                        listRefresh.finishRefresh();
                    }
                });
    }

    /**
     * Missing or empty DATA changes nothing, so a refresh returning no rows leaves the list that
     * getListData cleared, and on the first load no adapter is created.
     */
    private void parseData(String response, Boolean isRefresh) {
        if (JSON.parseObject(response).getJSONArray("DATA") != null && JSON.parseObject(response).getJSONArray("DATA").size() > 0) {

            List<CommentBean> list = JSON.parseArray(String.valueOf(JSON.parseObject(response).getJSONArray("DATA")), CommentBean.class);
            // On a refresh of a reply thread the parent comment is pinned at index 0 ahead of the
            // page, which is why addComment inserts new replies at index 1; load-more pages append
            // after it without adding it again.
            if (isChild && isRefresh) {
                if (commentBean != null) {
                    commentBean.setListTop(true);
                    commentBean.setTOP_CHILD_CHAT(null);
                    list.add(0, commentBean);
                }
            }
            mData.addAll(list);

            // The adapter is created lazily on the first non-empty page and reused afterwards; the
            // other branches only notify, since mData is shared.
            if (isRefresh || commentMainAdapter == null) {
                if (commentMainAdapter == null) {
                    commentMainAdapter = new CommentMainAdapter(CommentMainActivity.this,mData);
                    recyclerView.setAdapter(commentMainAdapter);
                } else {
                    commentMainAdapter.notifyDataSetChanged();
                }
            } else {
                commentMainAdapter.notifyDataSetChanged();
            }

            // Registered again on each non-empty page; toWh is handed on to addComment, which uses
            // it as an index into mData.
            commentMainAdapter.setAddCommentListener(new CommentMainAdapter.AddCommentListener() {
                @Override
                public void addComment(int toWh, CommentBean replyTo) {
                    showCommentDialog(CommentMainActivity.this,replyTo,toWh);
                }
            });

        }
    }

    /**
     *
     * 底部弹出Dialog
     */
    private void showCommentDialog(Context context, CommentBean replyTo, int toWh) {
        // Sending while logged out opens the login screen instead, and no comment is posted.
        BottomSheetDialogUtils.showCommentDialog(getActivity(), replyTo,toWh,new BottomSheetDialogUtils.OnCommentReplayListener<CommentBean>() {
            @Override
            public void onCommentReplayListener(CommentBean replyTo, int toWh,String content) {
                if (UserInfo.instance().isLogin()) {
                    addComment(getActivity(),replyTo,content,toWh);
                } else {
                    Intent intent = new Intent(getActivity(), TFLoginActivity.class);
                    startActivity(intent);
                }

            }
        });

    }

    /**
     *
     * 显示软键盘
     */
    private void showSoftInput() {
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
    }

    /**
     *
     * 隐藏软键盘
     */
    private void hideSoftInput() {
        // Uses the manager cached by showSoftInput; before that has run it does nothing.
        if (inputMethodManager != null)
            inputMethodManager.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
    }

    /**
     * The reply addresses the author of commentBean (its FROM_* fields) at every row index, the
     * first row's too.
     */
    private void addComment(Context mContext, CommentBean commentBean, String content,int toWhere) {
        // Posts a reply as the logged-in user and patches mData in place instead of reloading. A
        // negative index takes the target's TO_* fields instead.
        try {
            JSONObject jsonObject = new JSONObject();

            if (toWhere >= 0) {
                jsonObject.put("TO_USER_ID",commentBean.getFROM_USER_ID());
                jsonObject.put("TO_NICK_NAME",commentBean.getFROM_NICK_NAME());
                jsonObject.put("TO_PORTRAIT",commentBean.getFROM_PORTRAIT());

            } else {
                jsonObject.put("TO_USER_ID",commentBean.getTO_USER_ID());
                jsonObject.put("TO_NICK_NAME",commentBean.getTO_NICK_NAME());
                jsonObject.put("TO_PORTRAIT",commentBean.getTO_PORTRAIT());
            }

            jsonObject.put("FROM_USER_ID",UserInfo.instance().getUserId());
            jsonObject.put("FROM_NICK_NAME",UserInfo.instance().getNickName());
            jsonObject.put("FROM_PORTRAIT",UserInfo.instance().getPortrait());

            jsonObject.put("SOURCE_ID",commentBean.getSOURCE_ID());
            jsonObject.put("SOURCE_TYPE",2);
            jsonObject.put("CHAT_TYPE", 1);
            jsonObject.put("TEXT_CONTENT",content);
            // The parameter shadows the field: in a reply thread PREV_CHAT_ID is always the pinned
            // parent's ID, whichever row was answered; at top level it is the answered comment's
            // ID.
            if (isChild) {
                jsonObject.put("PREV_CHAT_ID",this.commentBean.getID());
            } else {
                jsonObject.put("PREV_CHAT_ID",commentBean.getID());
            }

            Log.e("addF param",jsonObject.toString());
            HttpClient.getInstance(mContext).requestAsyn("SocialChatAdd", HttpClient.TYPE_POST_JOSN,
                    jsonObject, new HttpClient.ReqCallBack() {
                        @Override
                        public void onReqSuccess(String result) {
                            Log.e("SocialChatAdd s", result);
                            String code = JSON.parseObject(result).getString("CODE");
                            if (code.equals(String.valueOf(ResponseCodeUtils.CODE_SUCCESS)) && JSON.parseObject(result).get("DATA") != null) {
                                CommentBean cmBean = JSON.parseObject(String.valueOf(JSON.parseObject(result).get("DATA")), CommentBean.class);
                                TopicChatBean topicChatBean = new TopicChatBean();
                                // In a thread the new reply goes at index 1, just below the pinned
                                // parent; the adapter exists here because the reply dialog is
                                // reachable only through its listener.
                                if (isChild) {
                                    mData.add(1,cmBean);
                                    commentMainAdapter.notifyDataSetChanged();
                                } else {
                                    // At top level the answered row's child preview becomes the
                                    // new reply and its count grows by one, for example
                                    // CHILDREN_CHAT_TOTAL 2 becomes 3; only that row is notified,
                                    // with the "REFRESH_CHILD" payload passed to the adapter's
                                    // bind.
                                    topicChatBean.setCREATE_USER(cmBean.getCREATE_USER());
                                    topicChatBean.setTEXT_CONTENT(cmBean.getTEXT_CONTENT());

                                    if (commentMainAdapter != null) {
                                        mData.get(toWhere).setTOP_CHILD_CHAT(topicChatBean);
                                        mData.get(toWhere).setCHILDREN_CHAT_TOTAL(mData.get(toWhere).getCHILDREN_CHAT_TOTAL() + 1);
                                        commentMainAdapter.notifyItemChanged(toWhere, "REFRESH_CHILD");
                                    }
                                }
                            }

                        }

                        @Override
                        public void onReqFailed(String errorMsg) {
                            // Failures are only logged; the user gets no feedback.
                            Log.e("SocialChatAdd e",errorMsg);
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a top-level comment on the note, addressed to its writer; on success the input is
     * cleared and the whole list reloads from page 1 rather than being patched, so the new comment
     * appears wherever the server places it.
     */
    private void addParentComment(Context mContext, NoteConcernBean noteConcernBean, String content) {
        // Any exception while building the body or starting the request ends in the empty catch,
        // with no log or toast.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("FROM_USER_ID",UserInfo.instance().getUserId());
            jsonObject.put("TO_USER_ID",noteConcernBean.getUSER_ID());
            jsonObject.put("SOURCE_ID",noteConcernBean.getID());
            jsonObject.put("SOURCE_TYPE",2);
            jsonObject.put("CHAT_TYPE", 1);
            jsonObject.put("TEXT_CONTENT",content);

            jsonObject.put("FROM_NICK_NAME",UserInfo.instance().getNickName());
            jsonObject.put("FROM_PORTRAIT",UserInfo.instance().getPortrait());
            jsonObject.put("TO_NICK_NAME",noteConcernBean.getWRITTER_NICK_NAME());
            jsonObject.put("TO_PORTRAIT",noteConcernBean.getWRITTER_PORTRAIT());

            Log.e("addF param",jsonObject.toString());
            HttpClient.getInstance(mContext).requestAsyn("SocialChatAdd", HttpClient.TYPE_POST_JOSN,
                    jsonObject, new HttpClient.ReqCallBack() {
                        @Override
                        public void onReqSuccess(String result) {
                            Log.e("SocialChatAdd s", result);
                            String code = JSON.parseObject(result).getString("CODE");
                            if (code.equals(String.valueOf(ResponseCodeUtils.CODE_SUCCESS)) && JSON.parseObject(result).get("DATA") != null) {
                                etComment.setText("");
                                getListData(CommentMainActivity.this,true);
                            }

                        }

                        @Override
                        public void onReqFailed(String errorMsg) {
                            Log.e("SocialChatAdd e",errorMsg);
                        }
                    });

        } catch (Exception e) {

        }
    }

}
