/*
 * Hosts a note list view that fills the fragment's layout and turns its add-comment events into
 * server requests. initView builds the view and registers a listener. A tap opens a bottom-sheet
 * comment dialog, and the submitted text either opens the login screen when no user is logged in
 * or is posted as a SocialChatAdd request. On a success reply carrying DATA, the returned comment
 * is parsed and passed back to the view for the same list position.
 */
package com.priretec.goods.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.priretec.goods.R;
import com.priretec.goods.Utils.BottomSheetDialogUtils;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.Utils.UserInfo;
import com.priretec.goods.base.BaseFragment;
import com.priretec.goods.login.TFLoginActivity;
import com.priretec.goods.views.NoteDetialsView;

import org.json.JSONObject;

public class NoteConcernFragment extends BaseFragment {

    BottomSheetDialog dialog;
    private NoteDetialsView noteDetialsView;
    @BindView(R.id.ll_main)
    LinearLayout llMain;
    public static NoteConcernFragment getInstance() {
        Bundle bundle = new Bundle();
        NoteConcernFragment fragment = new NoteConcernFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void initView(View view) {
        super.initView(view);


        // The view is created in code rather than inflated, so addView below relies on llMain
        // having already been bound when this runs.
        noteDetialsView = new NoteDetialsView(getActivity(), 0, (AppCompatActivity) getActivity());
        // The view fills ll_main in both width and height.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        noteDetialsView.setLayoutParams(params);
        llMain.addView(noteDetialsView);

        noteDetialsView.setOnCommentAddListener(new NoteDetialsView.OnCommentAddListener() {
            @Override
            public void addComment(NoteConcernBean bean, int postion) {
                showCommentDialog(bean, postion);
            }
        });

    }

    @Override
    public void fetchData() {

    }
    /**
     * The position travels unchanged through the dialog and its callback, so the server's reply
     * updates the row the tap came from.
     */
    private void showCommentDialog(NoteConcernBean bean, int position) {
        BottomSheetDialogUtils.showCommentDialog(getActivity(), bean, position, new BottomSheetDialogUtils.OnCommentReplayListener<NoteConcernBean>() {
            @Override
            public void onCommentReplayListener(NoteConcernBean bean, int position, String content) {
                // Login is checked at submit time, not when the dialog opens. When no user is
                // logged in, the typed text is neither sent nor kept.
                if (UserInfo.instance().isLogin()) {
                    addComment(getActivity(), bean, content, position);
                } else {
                    Intent intent = new Intent(getActivity(), TFLoginActivity.class);
                    startActivity(intent);
                }
            }
        });
    }
    /**
     * position is final because the anonymous request callback below reads it after this method
     * has returned.
     */
    private void addComment(Context context, NoteConcernBean bean, String text,
                            final int position) {
        try {
            // The sender fields come from UserInfo and the recipient fields from the note's
            // writer. SOURCE_ID ties the comment to the note's ID.
            JSONObject jo = new JSONObject();
            jo.put("FROM_USER_ID", UserInfo.instance().getUserId());
            jo.put("TO_USER_ID", bean.getUSER_ID());
            jo.put("SOURCE_ID", bean.getID());
            jo.put("SOURCE_TYPE", 2);
            jo.put("CHAT_TYPE", 1);
            jo.put("TEXT_CONTENT", text);
            jo.put("FROM_NICK_NAME", UserInfo.instance().getNickName());
            jo.put("FROM_PORTRAIT", UserInfo.instance().getPortrait());
            jo.put("TO_NICK_NAME", bean.getWRITTER_NICK_NAME());
            jo.put("TO_PORTRAIT", bean.getWRITTER_PORTRAIT());

            Log.e("addF param", jo.toString());
            // The request is asynchronous, so one of the two callbacks runs later and this method
            // returns at once.
            HttpClient.getInstance(context).requestAsyn("SocialChatAdd", HttpClient.TYPE_POST_JOSN, jo, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String s) {
                    Log.e("SocialChatAdd s", s);
                    // Both conditions must hold: CODE, read as a string, must equal the decimal
                    // string of CODE_SUCCESS, and DATA must be present. Otherwise the view is left
                    // unchanged, and a failed request is only logged.
                    if (JSON.parseObject(s).getString("CODE").equals(String.valueOf(ResponseCodeUtils.CODE_SUCCESS))
                            && JSON.parseObject(s).get("DATA") != null) {
                        // This local bean is the new comment returned by the server; it shadows
                        // the note bean passed in.
                        CommentBean bean = JSON.parseObject(String.valueOf(JSON.parseObject(s).get("DATA")),
                                CommentBean.class);

                        noteDetialsView.replaceLastComment(position, bean);

                    }
                }

                @Override
                public void onReqFailed(String s) {
                    Log.e("SocialChatAdd e", s);

                }
            });
        } catch (Exception e) {
        }
    }
    InputMethodManager inputMethodManager;
    private void showSoftInput() {
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
    }
    @Override
    public int bindLayout() {
        return R.layout.fragment_note_show;
    }

    @Override
    public void doBusiness(Context context) {

    }
}
