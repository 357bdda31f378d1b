/*
 * Hosts the note section's two-tab pager and its controls: initView wires the floating button and
 * the search box, and doBusiness builds the pager through initFragmentAdapter, which calls
 * initFragments. The second page, a NoteShowFragment kept in noteShowFragment, is the one the
 * search box drives. Every text change passes the current text to it, and the keyboard's search
 * action asks it to reload filtered data. The floating button opens the photo chooser for a
 * logged-in user who has granted both storage-read and camera permissions, and otherwise opens the
 * login screen.
 */
package com.priretec.goods.main;

import android.Manifest;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;

import com.priretec.goods.R;
import com.priretec.goods.Utils.ToastUtils;
import com.priretec.goods.Utils.UserInfo;
import com.priretec.goods.base.BaseFragment;
import com.priretec.goods.login.TFLoginActivity;
import com.priretec.goods.module.photoChoose.PhotoChooseActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NoteFragment extends BaseFragment {
    private List<BaseFragment> mFragment;
    /**
     * Created in initFragmentAdapter; it holds the pages in the order initFragments returns them.
     */
    NoteFragmentsAdapter mFragmentPagerAdapter;
    @BindView(R.id.fab)
    FloatingActionButton fab;
    @BindView(R.id.tabLayout)
    TabLayout tabLayout;
    @BindView(R.id.viewPager)
    ViewPager viewPager;
    @BindView(R.id.et_search)
    EditText etSearch;
    /**
     * Assigned only in initFragments. The search listeners dereference it, so they rely on
     * initFragments having run before the user types or searches.
     */
    private NoteShowFragment noteShowFragment;

    /**
     * Returns a new instance with an empty argument bundle attached.
     */
    public static NoteFragment getInstance() {
        Bundle bundle = new Bundle();
        NoteFragment fragment = new NoteFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int bindLayout() {
        return R.layout.fragment_note;
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        initEvent();

    }


    @Override
    public void fetchData() {
    }

    private void initEvent() {
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserInfo.instance().isLogin()) {
                    // Both permissions are required. If either one is not granted, a toast asks
                    // the user to enable camera and album access, and the chooser is not opened.
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                            ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ToastUtils.showToast(getActivity(), "请打开相机相册权限");
                        return;
                    }
                    PhotoChooseActivity.start(getActivity(), v);
                } else {
                    Intent intent = new Intent(getContext(), TFLoginActivity.class);
                    // The clip-reveal animation needs API 23, so older devices start the login
                    // screen without options. The reveal grows from the button's own bounds, from
                    // 0,0 to its width and height.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        ActivityOptions activityOptions = ActivityOptions.makeClipRevealAnimation(v, 0, 0, v.getWidth(), v.getHeight());
                        startActivity(intent, activityOptions.toBundle());
                    } else {
                        startActivity(intent);
                    }
                }
            }
        });
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //搜索点击按钮要做的事
                    String keyWord = etSearch.getText().toString().trim();
                    // The keyword has been trimmed, so typing "  shoes " reaches fetchFilterData
                    // as "shoes".
                    noteShowFragment.fetchFilterData(keyWord);
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // of the search key still runs.
                return false;
            }
        });
        etSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Sends the untrimmed text on every keystroke, unlike the search action, which
                // trims it first.
                noteShowFragment.setKeyWord(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) { //输入后

            }
        });
    }

    @Override
    public void doBusiness(Context context) {
        initFragmentAdapter();
    }

    public List<BaseFragment> initFragments() {
        mFragment = new ArrayList<>();
        NoteConcernFragment noteConcernFragment = NoteConcernFragment.getInstance();
        mFragment.add(noteConcernFragment);
        noteShowFragment = NoteShowFragment.getInstance(0,new JSONObject().toString());
        mFragment.add(noteShowFragment);
        return mFragment;
    }

    public void initFragmentAdapter() {
        // Titles are matched to pages by index: "关注" (follow) labels the NoteConcernFragment and
        // "发现" (discover) labels the NoteShowFragment.
        String[] titles = {"关注", "发现"};
        mFragmentPagerAdapter = new NoteFragmentsAdapter(getChildFragmentManager(), initFragments(), getActivity(), titles);
        viewPager.setAdapter(mFragmentPagerAdapter);
        // Opens on index 1, the discover page, rather than on the first tab.
        viewPager.setCurrentItem(1);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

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
        // With only two pages, a limit of 3 keeps both pages alive while the user switches between
        // them.
        viewPager.setOffscreenPageLimit(3);
        // Runs after setAdapter so the tabs are built from the adapter's pages and titles.
        tabLayout.setupWithViewPager(viewPager);
    }
}
