/*
 * A two-tab picker that hosts the album image grid as page 0 and the local video list as page 1 in
 * a ViewPager, kept in step with a radio group. Listeners on both child fragments record the
 * current image selection and the last tapped video. They also refresh a right-hand label that
 * shows the selection count. Tapping that label opens the next screen, chosen from the checked tab
 * and the "material" and "isAdd" arguments. The factories set those arguments, and doBusiness
 * reads them back.
 */
package com.priretec.goods.module.photoChoose.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.priretec.goods.R;
import com.priretec.goods.base.BaseFragment;
import com.priretec.goods.module.photoChoose.AlbumFragment;
import com.priretec.goods.module.photoChoose.ImageTagActivity;
import com.priretec.goods.module.photoChoose.NoteReleaseActivity;
import com.priretec.goods.module.photoChoose.VideoReleaseActivity;
import com.priretec.goods.module.photoChoose.bean.ImageBean;
import com.priretec.goods.module.photoChoose.bean.LocalVideoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册图片一级菜单
 */
public class VideoImageUploadFragment extends BaseFragment {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_right)
    TextView tvSelectNumber;
    @BindView(R.id.viewPager)
    ViewPager viewPager;
    @BindView(R.id.radio_group)
    RadioGroup radioGroup;
    @BindView(R.id.radiobutton_img)
    RadioButton imgRadio;
    @BindView(R.id.radiobutton_video)
    RadioButton videoRadio;

    private TabFragmentAdapter tabFragmentAdapter;

    /**
     * The fragment's own copy of the album's latest selection, replaced in full on every album
     * callback.
     */
    private List<ImageBean> currentImageBeans;
    /**
     * The last video tapped in the video tab; it stays null until one is tapped.
     */
    private LocalVideoBean currentLocalVideoBean;

    private boolean isMaterial;
    boolean isAdd;
    private int maxCount;

    /**
     * Omits the "material" key, so doBusiness reads isMaterial as false.
     */
    public static VideoImageUploadFragment newInstance(boolean isAdd, int maxCount) {
        Bundle args = new Bundle();
        args.putBoolean("isAdd", isAdd);
        args.putInt("max", maxCount);

        VideoImageUploadFragment fragment = new VideoImageUploadFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static VideoImageUploadFragment materialInstance(boolean isAdd, int maxCount) {
        Bundle args = new Bundle();
        args.putBoolean("material", true);
        args.putBoolean("isAdd", isAdd);
        args.putInt("max", maxCount);

        VideoImageUploadFragment fragment = new VideoImageUploadFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void doBusiness(Context mContext) {
        isAdd = getArguments().getBoolean("isAdd", false);
        isMaterial = getArguments().getBoolean("material", false);
        // newInstance and materialInstance both always store "max", so the default of 9 applies
        // only to a missing key. A stored 0 is mapped to 9 below; for example, newInstance(false,
        // 0) gives an album limit of 9.
        maxCount = getArguments().getInt("max", 9);
        if (maxCount == 0) {
            maxCount = 9;
        }
        currentImageBeans = new ArrayList<>();
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        List<Fragment> list = new ArrayList<>();

        AlbumFragment albumFragment = AlbumFragment.getInstance(maxCount);
        albumFragment.setOnImageSelectListener(new AlbumFragment.OnImageSelectListener() {
            @Override
            public void onImageSelect(List<ImageBean> list) {
                // Clearing and then adding keeps this list distinct from the album's list while it
                // holds the same beans.
                currentImageBeans.clear();
                currentImageBeans.addAll(list);
                updateTextRight(0);
            }
        });
        VideoSelectFragment videoSelectFragment = VideoSelectFragment.newInstance();
        videoSelectFragment.setOnVideoSelectListener(new VideoSelectFragment.OnVideoSelectListener() {
            @Override
            public void onVideoSelect(LocalVideoBean localVideoBean) {
                currentLocalVideoBean = localVideoBean;
                updateTextRight(1);
            }
        });
        // The add order fixes the page indices: 0 is images and 1 is video. The page listener, the
        // radio listener and updateTextRight all rely on that.
        list.add(albumFragment);
        list.add(videoSelectFragment);

        // The child fragment manager is used because both pages are nested inside this fragment.
        tabFragmentAdapter = new TabFragmentAdapter(getChildFragmentManager(), list, getActivity());
        viewPager.setAdapter(tabFragmentAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Checking a radio also fires the radio group listener, so a swipe and a radio tap
                // both end with the pager, the radio and the label showing the same tab.
                if (position == 0) {
                    imgRadio.setChecked(true);
                    updateTextRight(0);
                } else {
                    videoRadio.setChecked(true);
                    updateTextRight(1);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked ID other than the image radio is treated as the video tab.
                if (checkedId == R.id.radiobutton_img) {
                    viewPager.setCurrentItem(0);
                    updateTextRight(0);
                } else {
                    viewPager.setCurrentItem(1);
                    updateTextRight(1);
                }
            }
        });

        tvSelectNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The branch is chosen by the checked radio, not by the pager's page. In the image
                // branch nothing happens when no image is selected, and only the non-material path
                // finishes this activity.
                if (imgRadio.isChecked()) {//图片
                    if (currentImageBeans.size() > 0) {
                        if (isMaterial) {
                            if (isAdd) {
                                NoteReleaseActivity.materialAddMore(getActivity(), currentImageBeans);
                            } else {
                                NoteReleaseActivity.materialStart(getActivity(), currentImageBeans);
                            }
                        } else {
                            ImageTagActivity.start(getActivity(), currentImageBeans, isAdd, false);
                            getActivity().finish();
                        }
                    }
                } else {//视频
                    // Material mode opens the material variant of the video release screen; both
                    // paths pass the thumbnail and URL and then finish.
                    if (isMaterial) {
                        VideoReleaseActivity.materialStart(getActivity(), currentLocalVideoBean.getThump(), currentLocalVideoBean.getUrl());
                    } else {
                        VideoReleaseActivity.start(getActivity(), currentLocalVideoBean.getThump(), currentLocalVideoBean.getUrl());
                    }
                    getActivity().finish();
                }
            }
        });
    }

    /**
     * Type 0 shows the image count and any other type shows the video state; the label is hidden
     * when nothing is selected. For example, 3 images give "已选择3个", and a chosen video always
     * shows a count of 1.
     */
    private void updateTextRight(int type) {
        if (type == 0) {
            if (currentImageBeans != null && currentImageBeans.size() > 0) {
                tvSelectNumber.setVisibility(View.VISIBLE);
                tvSelectNumber.setText("已选择" + currentImageBeans.size() + "个");
            } else {
                tvSelectNumber.setVisibility(View.GONE);
            }
        } else {
            if (currentLocalVideoBean != null) {
                tvSelectNumber.setVisibility(View.VISIBLE);
                tvSelectNumber.setText("已选择" + "1" + "个");
            } else {
                tvSelectNumber.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Serves the fragment instances passed in, in list order, rather than creating new ones per
     * position.
     */
    public class TabFragmentAdapter extends FragmentPagerAdapter {
        private List<Fragment> list;
        private Context context;

        public TabFragmentAdapter(FragmentManager fm, List<Fragment> list, Context context) {
            super(fm);
            this.list = list;
            this.context = context;
        }

        @Override
        public Fragment getItem(int position) {
            return list.get(position);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        /**
         * The empty override skips FragmentPagerAdapter's detach, so a page that leaves the
         * offscreen window keeps its view and state.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    }

    @Override
    public void fetchData() {

    }

    @Override
    public int bindLayout() {
        return R.layout.fragment_video_image_upload;
    }
}
