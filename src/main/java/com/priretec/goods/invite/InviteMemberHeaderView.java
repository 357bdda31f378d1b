/*
 * Builds the header shown above the invite grid: a profile block sized from the screen width, a
 * level label and an invite image that report taps, and a wrap area filled with template views
 * from the server. The owner sets a listener and then calls fetchData; the request's outcome is
 * reported as type 2 with a title, and taps as type 0 for the level or 1 for the invite image.
 * Template clicks go to TemplateJumpParser with this view's context cast to Activity, so the view
 * needs an Activity context, as InviteMemberActivity gives it.
 */
package com.priretec.goods.invite;

import com.priretec.goods.AppUrl;
import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.priretec.goods.R;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.Utils.UserInfo;
import com.priretec.goods.extra.TemplateJumpParser;
import com.priretec.goods.main.tf.TFTemplateInfo;
import com.priretec.goods.views.TemplateView;

import org.json.JSONArray;
import org.json.JSONObject;

public class InviteMemberHeaderView extends LinearLayout {

    public interface OnInviteMemberHeaderListener{

        void inviteHeader(int type,String desc);
    }

    private LinearLayout wrapView;

    public InviteMemberHeaderView(Context context) {
        super(context);

        initView();
    }

    public InviteMemberHeaderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private OnInviteMemberHeaderListener listener;
    public void setOnInviteMemberHeaderListener(OnInviteMemberHeaderListener listener) {
        this.listener = listener;
    }

    /**
     * Shared by the level label and the invite image; any other view id would also report 0, since
     * that is the default, and taps always send an empty desc.
     */
    View.OnClickListener hander = new OnClickListener() {
        @Override
        public void onClick(View v) {

            int action = 0;

            if (v.getId() == R.id.invite_member_header_invite_view) {
                action = 1;
            } else if (v.getId() == R.id.invite_member_header_level) {
                action = 0;
            }

            if (listener != null) {
                listener.inviteHeader(action,"");
            }
        }
    };

    private void initView(){
        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.invite_member_header_view,this,true);
        wrapView = headerView.findViewById(R.id.invite_member_header_wrap_view);

        int margin = MallUtil.dp2px(getContext(),10);
        int screenWidth = MallUtil.screenWidth(getContext());

        // Height of a block kept at 360/990 of the width left after four margins: with a 1080px
        // screen and a 30px margin, (1080 - 120) / 990 * 360 = 349.
        int temHeight = (int) (((double)(screenWidth - 4 * margin) / 990) * 360);

        FrameLayout topWrapView = headerView.findViewById(R.id.invite_member_header_top_wrap);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topWrapView.getLayoutParams();
        // The top wrap is ten margins taller than that block, 300 + 349 = 649 in the example, and
        // the back view inside it gets three margins, 90 + 349 = 439.
        params.height = 10 * margin + temHeight;
        topWrapView.setLayoutParams(params);

        LinearLayout backView = headerView.findViewById(R.id.invite_member_header_back_view);
        FrameLayout.LayoutParams backParams = (FrameLayout.LayoutParams) backView.getLayoutParams();
        backParams.height = 3 * margin + temHeight;
        backView.setLayoutParams(backParams);

        ImageView imageView = headerView.findViewById(R.id.invite_member_header_portrait);
        String imageURL = UserInfo.instance().getPortrait();

        // With no portrait URL, Glide is never called and the image view keeps what the layout
        // gives it; the placeholder only shows while a real URL loads.
        if (!TextUtils.isEmpty(imageURL)) {

            imageURL = MallUtil.qnUrl(imageURL,100,100);

            GlideApp.with(this).load(imageURL)
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .placeholder(getResources().getDrawable(R.drawable.icon_myself))
                    .into(imageView);
        }
        String nickName = UserInfo.instance().getNickName();

        TextView nameView = headerView.findViewById(R.id.invite_member_header_nick_name);
        nameView.setText(nickName);

        TextView gradeView = headerView.findViewById(R.id.invite_member_header_level);
        gradeView.setText(UserInfo.instance().getGradeName());
        gradeView.setOnClickListener(hander);

        ImageView inviteView = headerView.findViewById(R.id.invite_member_header_invite_view);

        // The invite image is chosen by the next level: a level 1 user loads
        // "upgradeEquityShare2.jpg" under the file URL.
        String str = AppUrl.fileUrl() + "common/user/upgradeEquityShare"+(UserInfo.instance().getGradeLevel() + 1)+".jpg";

        GlideApp.with(this).load(str).into(inviteView);
        inviteView.setOnClickListener(hander);
    }

    public void fetchData(String code,int type){
        try {
            JSONObject obj = new JSONObject();
            // CODE carries the activity's template code and CATEGORY its source type.
            obj.put("CODE",code);
            obj.put("CATEGORY",type);

            HttpClient.getInstance(getContext()).requestAsynPost("PattenFilter", obj, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    dataResponse(result);
                }

                // Failures still report type 2 with the default title, so the activity goes on.
                @Override
                public void onReqFailed(String errorMsg) {
                    if (listener != null) {
                        listener.inviteHeader(2,"邀请会员");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void dataResponse(String result) {

        try {
            JSONObject resultObj = new JSONObject(result);
            int code = resultObj.optInt("CODE");
            if (code != ResponseCodeUtils.CODE_SUCCESS) return;

            JSONObject templet = resultObj.optJSONObject("DATA");
            // The title falls back to "邀请会员" when NAME is absent; this is the name later sent to
            // the activity with type 2.
            String name = templet.optString("NAME","邀请会员");
            JSONArray temArr = templet.optJSONArray("COMPONENT_LIST");

            if (temArr != null && temArr.length() > 0) {

                for (int i = 0; i < temArr.length(); i++) {
                    JSONObject temJson = temArr.optJSONObject(i);

                    TFTemplateInfo temInfo = new TFTemplateInfo(temJson);

                    // Each component gets its own TemplateView, added to wrapView in array order
                    // before its content is set, and each view's jumps go through templateJump.
                    TemplateView temView = new TemplateView(getContext());
                    LayoutParams params = new LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT);
                    wrapView.addView(temView,params);

                    temView.setOnTemplateViewListener(new TemplateView.OnTemplateViewListener() {
                        @Override
                        public void jumpActivity(int type,JSONObject object) {
                            templateJump(type,object);
                        }
                    });
                    temView.addTemplateView(temInfo);
                }
            }

            // Here the listener hears type 2 only when CODE is 200 and DATA parsed. A
            // non-200 code or a missing DATA object (its NullPointerException is caught) never
            // reaches this line, so the activity never builds its product grid. A failed request
            // reports type 2 from onReqFailed instead.
            if (InviteMemberHeaderView.this.listener != null) {
                listener.inviteHeader(2,name);
            }

        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    /**
     * The cast holds only while this view's context is an Activity.
     */
    private void templateJump(int type, JSONObject object) {
        TemplateJumpParser.parse((Activity) this.getContext(), type, object);
    }
}
