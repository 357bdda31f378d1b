/*
 * A profile header that shows the user's portrait and gender from UserInfo and fetches the social
 * profile as soon as it is constructed. The profile fills three counters, the region label and the
 * description. Tapping the info area opens an area picker, and tapping the description opens a
 * text dialog. Both edits end in modifyProfile, which reads the region from the label and the
 * description from inputMsg, so each path must update those first. A tap on the header button
 * opens the user info screen.
 */
package com.priretec.goods.note.mineNote.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.priretec.goods.R;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.Utils.UserInfo;
import com.priretec.goods.dialog.CenterDialog;
import com.priretec.goods.note.mineNote.model.MineProfile;
import com.priretec.goods.user.AreaView;
import com.priretec.goods.user.UserInfoActivity;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MineNoteHeader extends LinearLayout {
    private MineProfile profile;
    /**
     * Both the displayed region and the source of the REGION value sent by modifyProfile.
     */
    private TextView ereaView;
    /**
     * The current description. It is seeded from the fetched profile, replaced by dialog input,
     * and read by modifyProfile and modifyResponse.
     */
    private String inputMsg;

    public MineNoteHeader(Context context) {
        super(context);
        initView();
    }

    public MineNoteHeader(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.mine_note_header, MineNoteHeader.this);
        ImageView headerImage = findViewById(R.id.mine_note_header_image);
        String userPortrait = MallUtil.qnUrl(UserInfo.instance().getPortrait(), 150, 150);
        GlideApp.with(getContext())
                .load(userPortrait)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .placeholder(getResources().getDrawable(R.drawable.icon_myself))
                .into(headerImage);
        ImageView genderImage = findViewById(R.id.mine_note_gender);
        // A gender value of 1 shows the female icon. Every other value, including 0, shows the
        // male icon.
        if (UserInfo.instance().getGender() == 1) {
            genderImage.setImageDrawable(getResources().getDrawable(R.drawable.tf_female));
        } else {
            genderImage.setImageDrawable(getResources().getDrawable(R.drawable.tf_male));
        }

        ereaView = findViewById(R.id.mine_note_address);

        TextView headerButton = findViewById(R.id.mine_note_header_button);
        headerButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showUserInfo();
            }
        });

        TextView upDescribe = findViewById(R.id.mine_note_describe);
        upDescribe.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                modifyDescribe();
            }
        });

        LinearLayout infoWrap = findViewById(R.id.mine_note_info_wrap);
        infoWrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseArea();
            }
        });

        // The profile request starts during construction, so the counters fill in without the
        // owner calling anything.
        fetchProfile();
    }

    private void fetchProfile() {
        try {
            JSONObject param = new JSONObject();
            param.put("USER_ID", UserInfo.instance().getUserId());
            HttpClient.getInstance(getContext()).requestAsynPost("SocialProfileFilter", param, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    profileResponse(result);
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    profileResponse("");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The arguments fill the first, second and third counters in this order.
     */
    private void showCount(int followNumber, int socialFanNumber, int likedAndCollectedNumber) {
        VerticalItemView attentionView = findViewById(R.id.mine_note_attention);
        attentionView.showView(followNumber, "关注");
        VerticalItemView fansView = findViewById(R.id.mine_note_fans);
        fansView.showView(socialFanNumber, "粉丝");
        VerticalItemView collectionView = findViewById(R.id.mine_note_collection);
        collectionView.showView(likedAndCollectedNumber, "获赞与收藏");
    }

    /**
     * Every failure path shows 0, 0, 0 so the counters never stay blank. Only the first element of
     * DATA is used.
     */
    private void profileResponse(String response) {
        try {
            JSONObject responseObject = new JSONObject(response);
            if (responseObject.optInt("CODE") != ResponseCodeUtils.CODE_SUCCESS) {
                showCount(0, 0, 0);
                return;
            }
            JSONArray dataArray = responseObject.optJSONArray("DATA");
            if (dataArray == null || dataArray.length() == 0) {
                showCount(0, 0, 0);
                return;
            }
            JSONObject dataObject = dataArray.optJSONObject(0);

            profile = new MineProfile(dataObject);
            // The third counter combines likes and follows on notes, so 4 and 6 show as 10.
            showCount(profile.getUSER_FOLLOW_NUMBER(), profile.getSOCIAL_FAN_NUMBER(), profile.getNOTE_LIKED_NUMBER() + profile.getNOTE_FOLLOWED_NUMER());
            // Empty region or description values leave the layout's default text in place instead
            // of blanking it.
            if (!TextUtils.isEmpty(profile.getREGION())) {
                ereaView.setText(profile.getREGION());
            }

            if (!TextUtils.isEmpty(profile.getDESCRIPTION())) {
                TextView describeView = findViewById(R.id.mine_note_describe);
                describeView.setText(profile.getDESCRIPTION());
                // Seeding inputMsg lets the description dialog open with the current text and
                // stops modifyProfile from sending an empty description after a region change.
                inputMsg = profile.getDESCRIPTION();
            }
        } catch (Exception e) {
            e.printStackTrace();
            showCount(0, 0, 0);
        }
    }

    /**
     * The context must be an Activity because of the cast used for the transition. Any other
     * context throws ClassCastException.
     */
    private void showUserInfo() {
        Intent callIntent = new Intent(getContext(), UserInfoActivity.class);
        getContext().startActivity(callIntent);
        ((Activity) getContext()).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    private void chooseArea() {
        final Dialog areaDialog = new Dialog(getContext(), R.style.BottomDialog);
        AreaView areaView = new AreaView(getContext());
        areaView.setOnAreaViewListener(new AreaView.OnAreaViewListener() {
            @Override
            public void confirmArea(HashMap addressDict) {
                String provinceName = (String) addressDict.get("province");
                String cityName = (String) addressDict.get("city");
                String districtName = (String) addressDict.get("county");

                // A missing key joins as the text "null" through string concatenation.
                String areaName = provinceName + " " + cityName + " " + districtName;
                // The label is updated before modifyProfile because that method reads REGION from
                // this label.
                ereaView.setText(areaName);
                areaDialog.dismiss();
                modifyProfile();
            }
        });
        areaDialog.setContentView(areaView);
        Window dialogWindow = areaDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);    //设置dialog显示在底部
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;   //设置x坐标
        lp.y = 0;   //设置y坐标
        lp.width = getResources().getDisplayMetrics().widthPixels;    //设置宽度
        areaView.measure(0, 0);
        // The dialog takes 70% of the screen height, so a 1920-pixel-tall display gives 1344
        // pixels.
        lp.height = (int) ((double) getResources().getDisplayMetrics().heightPixels * 0.7);
        lp.alpha = 9.0f;    //设置透明度
        dialogWindow.setAttributes(lp);
        areaDialog.show();
        areaView.featchAreaList("1");
    }

    private void modifyDescribe() {
        CenterDialog centerDialog = new CenterDialog(getContext(), R.layout.input_text_view);
        centerDialog.showView("个性签名", "", inputMsg);
        centerDialog.setOnCenterDialogListener(new CenterDialog.OnCenterDialogListener() {
            @Override
            public void dialogResponse(HashMap msgMap) {
                // inputMsg is replaced before modifyProfile runs, because that method sends this
                // value as DESCRIPTION.
                inputMsg = (String) msgMap.get("msg");
                modifyProfile();
            }
        });
    }

    /**
     * Sends gender, portrait and nickname unchanged from UserInfo together with the edited region
     * and description. A null or empty description is sent as an empty string.
     */
    private void modifyProfile() {
        LoadingDialog.make(getContext()).show();
        try {
            JSONObject param = new JSONObject();
            param.put("Gender", UserInfo.instance().getGender());
            param.put("PORTRAIT", UserInfo.instance().getPortrait());
            param.put("REGION", ereaView.getText());
            String tempDescribe = inputMsg;
            if (TextUtils.isEmpty(tempDescribe)) tempDescribe = "";
            param.put("DESCRIPTION", tempDescribe);
            param.put("NICK_NAME", UserInfo.instance().getNickName());

            HttpClient.getInstance(getContext()).requestAsynPost("ProfileModify", param, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    modifyResponse(result);
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    // A failed request only closes the loading dialog and shows no message.
                    LoadingDialog.cancel();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On success the description view and UserInfo take inputMsg. The region label was already
     * changed before the request and is not reverted on a server error. An unparseable response is
     * caught without any message.
     */
    private void modifyResponse(String response) {
        LoadingDialog.cancel();
        try {
            JSONObject responseObject = new JSONObject(response);
            if (responseObject.optInt("CODE") != ResponseCodeUtils.CODE_SUCCESS) {
                Toast.makeText(getContext(), "服务繁忙", Toast.LENGTH_SHORT).show();
                return;
            }
            TextView msgView = findViewById(R.id.mine_note_describe);
            msgView.setText(inputMsg);
            UserInfo.instance().setDescribe(inputMsg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
