/*
 * Shows one note under a top bar whose left button closes the screen. It reads the note id from
 * the launching intent and hands it to a NoteFriendView, which fills the main layout and fetches
 * the note itself. Launch it through start(), which puts the int extra that initView reads. It
 * also holds helpers that post a comment to the SocialChatAdd endpoint and toggle the soft
 * keyboard.
 */
package com.priretec.goods.module.photoChoose;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.BottomSheetDialog;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.priretec.goods.R;
import com.priretec.goods.Utils.BottomSheetDialogUtils;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.Utils.Topbar;
import com.priretec.goods.Utils.UserInfo;
import com.priretec.goods.base.BaseActivity;
import com.priretec.goods.login.TFLoginActivity;
import com.priretec.goods.main.CommentBean;
import com.priretec.goods.main.NoteConcernBean;
import com.priretec.goods.note.noteDiscover.NoteFriendView;
import com.priretec.goods.views.NoteDetialsView;

import org.json.JSONObject;

public class NoteDetialsActivity extends BaseActivity{
    /**
     * Note id from the intent; it stays 0 when the intent has no "id" extra.
     */
    private int id;
    @BindView(R.id.topbar)
    Topbar topbar;
    @BindView(R.id.ll_main)
    LinearLayout llMain;
    /**
     * Bottom sheet that onDestroy dismisses if it is still showing.
     */
    BottomSheetDialog dialog;
    /**
     * Set only by showSoftInput, so hideSoftInput does nothing before that has run.
     */
    InputMethodManager inputMethodManager;
    NoteDetialsView noteDetialsView = null;


    public static void start(Context context,int id){
        Intent intent = new Intent (context,NoteDetialsActivity.class);
        intent.putExtra("id",id);
        context.startActivity(intent);
    }
    @Override
    public void initView(View view) {
        super.initView(view);
        topbar.setTitle("发现");

        topbar.setOnTopbarClick(new Topbar.topbarClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {
            }
        });
        if(getIntent()!=null){
            id = getIntent().getIntExtra("id",0);
        }
        // The note view fills llMain in both directions and loads the note by id on its own.
        NoteFriendView noteFriendView =new NoteFriendView(this);
        LinearLayout.LayoutParams layoutParams =new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        llMain.addView(noteFriendView,layoutParams);
        noteFriendView.fetchNote(id);
    }

    /**
     * Opens the comment sheet for a note; sending posts the comment when a user is logged in and
     * otherwise opens the login screen.
     */
    private void showCommentDialog(final NoteConcernBean noteBean,final int position) {
        BottomSheetDialogUtils.showCommentDialog(getActivity(),noteBean,position,new BottomSheetDialogUtils.OnCommentReplayListener<NoteConcernBean>() {
            @Override
            public void onCommentReplayListener(NoteConcernBean concernBean,int position,String text) {
                if (UserInfo.instance().isLogin()) {
                    addComment(getActivity(),concernBean,text,position);
                }else {
                    //未登录跳转
                    Intent intent=new Intent(getActivity(),TFLoginActivity.class);
                    startActivity(intent);
                }
            }
        });

    }

    private void showSoftInput() {
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard state, so a call while the keyboard is already open
        // hides it.
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void hideSoftInput() {
        if (inputMethodManager != null) {
            // Toggles again to close the keyboard opened by showSoftInput.
            inputMethodManager.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
        }
    }

    /**
     * Posts a comment from the current user to the note's author as JSON, with source type 2 and
     * chat type 1 fixed, and sends both sides' nicknames and portraits with it.
     */
    private void addComment(Context context,NoteConcernBean noteBean,String text,int position){
        try {
            JSONObject param = new JSONObject();
            param.put("FROM_USER_ID", UserInfo.instance().getUserId());
            param.put("TO_USER_ID", noteBean.getUSER_ID());//作者用户id
            param.put("SOURCE_ID",noteBean.getID()); //所评论的内容ID
            param.put("SOURCE_TYPE", 2);  //固定写2
            param.put("CHAT_TYPE",1);//固定写1
            param.put("TEXT_CONTENT",text);//内容
            param.put("FROM_NICK_NAME",UserInfo.instance().getNickName());//评论者nickName
            param.put("FROM_PORTRAIT",UserInfo.instance().getPortrait());//评论者头像
            param.put("TO_NICK_NAME",noteBean.getWRITTER_NICK_NAME());//作者nickName
            param.put("TO_PORTRAIT",noteBean.getWRITTER_PORTRAIT());
            Log.e("addF param", param.toString());
            HttpClient.getInstance(context).requestAsyn("SocialChatAdd", HttpClient.TYPE_POST_JOSN, param, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    Log.e("SocialChatAdd s", result);
                    // Success means only a CODE equal to CODE_SUCCESS as a string; a success
                    // response with no DATA is ignored.
                    if (JSON.parseObject(result).getString("CODE").equals(String.valueOf(ResponseCodeUtils.CODE_SUCCESS))) {
                        if(JSON.parseObject(result).get("DATA")==null){
                            return;
                        }
                        CommentBean comment = JSON.parseObject(String.valueOf(JSON.parseObject(result).get("DATA")),CommentBean.class);
                        noteDetialsView.replaceLastComment(position,comment);
                    }
                }
                @Override
                public void onReqFailed(String errorMsg) {
                    // A failed request is only logged.
                    Log.e("SocialChatAdd e", errorMsg);
                }
            });
        }catch (Exception e){

        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the sheet if it is still showing, so its window does not outlive the activity.
        if (dialog!=null&&dialog.isShowing()){
            dialog.dismiss();
        }
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_note_detials;
    }

    @Override
    public void doBusiness(Context context) {

    }
}
