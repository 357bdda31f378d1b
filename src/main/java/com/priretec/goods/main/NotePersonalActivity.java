/*
 * Shows the profile of the user described by a NoteConcernBean. start() passes the bean under the
 * "data" extra, and initView reads it back into currentNoteConcernBean. doBusiness builds a
 * one-page pager whose NoteShowFragment is filtered by that user id, loads the portrait into the
 * round icon, and posts to "SocialProfileFilter" to fill in the follow, fan and liked counts and
 * the description. getPersonalCount and showTag share personNoteCountBean: the first stores the
 * "FavoriteCount" result there and the second turns it into tag bar text.
 */
package com.priretec.goods.main;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.priretec.goods.R;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.Utils.ToastUtils;
import com.priretec.goods.Utils.Topbar;
import com.priretec.goods.Utils.UserInfo;
import com.priretec.goods.base.BaseActivity;
import com.priretec.goods.base.BaseFragment;
import com.priretec.goods.login.bean.PersonNoteBean;
import com.priretec.goods.module.photoChoose.bean.PersonNoteCountBean;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NotePersonalActivity extends BaseActivity {
    private List<BaseFragment> mFragment;
    NoteFragmentsAdapter mFragmentPagerAdapter;
    @BindView(R.id.topbar)
    Topbar topbar;
    @BindView(R.id.iv_icon)
    ImageView ivIcon;
    @BindView(R.id.tv_gz)
    TextView tvGz;
    @BindView(R.id.ll_gz)
    LinearLayout llGz;
    @BindView(R.id.tv_fs)
    TextView tvFs;
    @BindView(R.id.ll_fs)
    LinearLayout llFs;
    @BindView(R.id.tv_hz)
    TextView tvHz;
    @BindView(R.id.ll_hz)
    LinearLayout llHz;
    @BindView(R.id.tv_person_info)
    TextView tvPersonInfo;
    @BindView(R.id.rl_setting)
    RelativeLayout rlSetting;
    @BindView(R.id.iv_sex)
    ImageView ivSex;
    @BindView(R.id.tv_location)
    TextView tvLocation;
    @BindView(R.id.tv_info)
    TextView tvInfo;
    @BindView(R.id.tabLayout)
    TabLayout tabLayout;
    @BindView(R.id.viewPager)
    ViewPager viewPager;
    /**
     * Looked up by findViewById in initView instead of being bound, and used only by showTag.
     */
    private TextView tvTag1;
    private TextView tvTag2;
    private LinearLayout llTopTag;
    /**
     * Index of the selected page. It starts at 0, is used once for setCurrentItem, and is updated
     * by the page listener.
     */
    private int currentPosition;
    private Intent intent;
    /**
     * Stays null until a "FavoriteCount" request succeeds with non-null DATA; showTag hides the
     * tag bar while it is null.
     */
    PersonNoteCountBean personNoteCountBean;
    private NoteConcernBean currentNoteConcernBean;

    public static void start(Context context, NoteConcernBean noteConcernBean) {
        Intent starter = new Intent(context, NotePersonalActivity.class);
        // The cast requires NoteConcernBean to implement Parcelable, or a ClassCastException is
        // thrown here. The "data" key must match the one read in initView.
        starter.putExtra("data", (Parcelable) noteConcernBean);
        context.startActivity(starter);
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_note_mine;
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        // The title comes from UserInfo's nickname, not from the bean passed in.
        topbar.setTitle(UserInfo.instance().getNickName());
        topbar.setOnTopbarClick(new Topbar.topbarClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {

            }
        });
        llTopTag = findViewById(R.id.ll_view_top_tab);
        tvTag1 = findViewById(R.id.tv_tag1);
        tvTag2 = findViewById(R.id.tv_tag2);
        intent = getIntent();
        // Read in initView so that doBusiness can use it. If the extra is missing, this is null
        // and every later use of the bean throws.
        currentNoteConcernBean = intent.getParcelableExtra("data");
    }

    @Override
    public void doBusiness(Context context) {
        // The pager is built first, with its page filter taking the user id from the bean. The
        // profile request then runs asynchronously and fills the count views when it answers.
        initFragmentAdapter();
        setUserInfo();
        getPersonalData(currentNoteConcernBean.getUSER_ID());
    }

    private void setUserInfo() {
        // Glide shows the icon_myself drawable until the portrait loads, and CircleCrop clips the
        // image to a circle.
        GlideApp.with(this).load(currentNoteConcernBean.getWRITTER_PORTRAIT()).apply(RequestOptions.bitmapTransform(new CircleCrop())).placeholder(getResources().getDrawable(R.drawable.icon_myself)).into(ivIcon);
    }

    @OnClick({R.id.iv_icon, R.id.ll_gz, R.id.ll_fs, R.id.ll_hz, R.id.tv_person_info, R.id.rl_setting, R.id.tv_location, R.id.tv_info})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_icon:
                break;
            case R.id.ll_gz:
                break;
            case R.id.ll_fs:
                break;
            case R.id.ll_hz:
                break;
            case R.id.tv_person_info:
                break;
            case R.id.rl_setting:
                break;
            case R.id.tv_location:
                break;
            case R.id.tv_info:
                break;
        }
    }

    public List<BaseFragment> initFragments() {
        mFragment = new ArrayList<>();
        JSONObject jsonObject = new JSONObject();
        try {
            // The page filter is a JSON object such as {"USER_ID":"42"}, whereas NoteFragment's
            // discover page passes an empty object. If put throws, the filter stays empty.
            jsonObject.put("USER_ID", currentNoteConcernBean.getUSER_ID());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NoteShowFragment noteShowFragment = NoteShowFragment.getInstance(0, jsonObject.toString());
        mFragment.add(noteShowFragment);	//笔记
        return mFragment;
    }

    public void initFragmentAdapter() {
        // One title for the single page, matched by index.
        String[] titles = {"笔记"};
        mFragmentPagerAdapter = new NoteFragmentsAdapter(getSupportFragmentManager(), initFragments(), getActivity(), titles);
        viewPager.setAdapter(mFragmentPagerAdapter);
        viewPager.setCurrentItem(currentPosition);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Records the selection so that currentPosition tracks the visible page.
                currentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE: {

                    }
                    break;
                }
            }
        });
        viewPager.setOffscreenPageLimit(3);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Fills the tag bar for a page index: 0 shows the own-note count, 1 shows the favorite-note
     * count, and 2 hides the bar. Any other index leaves the bar as it was. With SELF_NOTE_COUNT 5
     * and position 0, the label reads " 笔记 5 ", padded with a space on each side.
     */
    private void showTag(int position, PersonNoteCountBean personNoteCountBean) {
        // With no counts yet there is nothing to show, so the whole bar is hidden whatever the
        // position.
        if (personNoteCountBean == null) {
            llTopTag.setVisibility(View.GONE);
            return;
        }
        switch (position) {
            case 0:
                llTopTag.setVisibility(View.VISIBLE);
                tvTag1.setVisibility(View.VISIBLE);
                tvTag1.setText(" 笔记 " + personNoteCountBean.getSELF_NOTE_COUNT() + " ");
                tvTag2.setVisibility(View.GONE);
                break;
            case 1:
                llTopTag.setVisibility(View.VISIBLE);
                tvTag1.setVisibility(View.VISIBLE);
                tvTag1.setText(" 笔记 " + personNoteCountBean.getFAVORITE_NOTE_COUNT() + " ");
                tvTag2.setVisibility(View.GONE);
                break;
            case 2:
                llTopTag.setVisibility(View.GONE);
                break;
        }
    }
    /**
     * Posts {"USER_ID": userId} as JSON to "SocialProfileFilter". When CODE equals CODE_SUCCESS
     * written as a string, it copies the first DATA entry into the count and description views.
     */
    private void getPersonalData(String userId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("USER_ID", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient.getInstance(this).requestAsyn("SocialProfileFilter", HttpClient.TYPE_POST_JOSN, jsonObject, new HttpClient.ReqCallBack() {
            @Override
            public void onReqSuccess(String s) {
                // The loading dialog is dismissed on success and on failure alike, before the
                // reply is inspected.
                LoadingDialog.cancel();
                if (JSON.parseObject(s).getString("CODE").equals(String.valueOf(ResponseCodeUtils.CODE_SUCCESS))) {
                    JSONArray jsonArray = JSON.parseObject(s).getJSONArray("DATA");
                    // A null or empty DATA array leaves the views as they were, and only the first
                    // element is used even if more arrive.
                    if (jsonArray != null && jsonArray.size() > 0) {
                        PersonNoteBean personNoteBean = JSON.parseArray(String.valueOf(jsonArray), PersonNoteBean.class).get(0);
                        // Appending "" turns each count into text. If a getter returns an int,
                        // passing it directly would make setText treat it as a string resource id.
                        tvGz.setText(personNoteBean.getUSER_FOLLOW_NUMBER()+"");
                        tvFs.setText(personNoteBean.getSOCIAL_FAN_NUMBER()+"");
                        tvHz.setText(personNoteBean.getNOTE_LIKED_NUMBER()+"");
                        tvInfo.setText(personNoteBean.getDESCRIPTION());
                    }
                } else {
                    // On a non-success code, the server's ERROR message is shown as a toast.
                    ToastUtils.showToast(getActivity(), JSON.parseObject(s).getString("ERROR"));
                }
                Log.e("SocialProfileFilter s", s);
            }

            @Override
            public void onReqFailed(String errorMsg) {
                LoadingDialog.cancel();
                ToastUtils.showToast(getActivity(), errorMsg);
                Log.e("SocialProfileFilter e", errorMsg);
            }
        });
    }
    /**
     * Posts the same user-id body to "FavoriteCount". On success with non-null DATA, it parses the
     * data into personNoteCountBean; a missing DATA keeps the earlier value.
     */
    private void getPersonalCount(String userId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("USER_ID", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient.getInstance(this).requestAsyn("FavoriteCount", HttpClient.TYPE_POST_JOSN, jsonObject, new HttpClient.ReqCallBack() {
            @Override
            public void onReqSuccess(String s) {
                LoadingDialog.cancel();
                if (JSON.parseObject(s).getString("CODE").equals(String.valueOf(ResponseCodeUtils.CODE_SUCCESS))) {
                    if (JSON.parseObject(s).get("DATA") != null) {
                        personNoteCountBean = JSON.parseObject(s).getObject("DATA", PersonNoteCountBean.class);
                    }
                } else {
                    ToastUtils.showToast(getActivity(), JSON.parseObject(s).getString("ERROR"));
                }
                Log.e("FavoriteCount s", s);
            }

            @Override
            public void onReqFailed(String errorMsg) {
                // A failure shows the client's error message and leaves personNoteCountBean
                // unchanged.
                LoadingDialog.cancel();
                ToastUtils.showToast(getActivity(), errorMsg);
                Log.e("FavoriteCount e", errorMsg);
            }
        });
    }
}
