/*
 * Shows the images being posted in a square ViewPager, one ImageTagFragment per image, and lets
 * the user place tags on them. The intent's extras choose one of three modes: a single taken
 * photo, a list of picked images, or a list being edited. Tag lists are kept per image path in
 * currentTagInfoBeans. That map is seeded from each image's existing tags and updated whenever a
 * fragment reports a change. The right-hand button copies the map back into each ImageBean and
 * passes the list to NoteReleaseActivity, using the call that matches the mode.
 */
package com.priretec.goods.module.photoChoose;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.priretec.goods.R;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.ScreenUtils;
import com.priretec.goods.base.BaseActivity;
import com.priretec.goods.base.BaseFragment;
import com.priretec.goods.module.imageTag.TagInfoBean;
import com.priretec.goods.module.photoChoose.adapter.FragmentsChooseAdapter;
import com.priretec.goods.module.photoChoose.bean.ImageBean;
import com.priretec.goods.module.photoChoose.bean.ImageTagBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class ImageTagActivity extends BaseActivity {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.viewPager)
    ViewPager viewPager;
    private FragmentsChooseAdapter mFragmentPagerAdapter;
    private  List<BaseFragment> fragments;
    @BindView(R.id.tv)
    TextView tv;
    /**
     * Pager order matches this list's order: fragment i shows image i, which is what the
     * per-fragment tag listeners compare against.
     */
    private List<ImageBean> mSelectImgs = new ArrayList<>();
    /**
     * Keyed by image path, so images sharing a path share one tag list; every value is replaced
     * wholesale, never merged.
     */
    private  HashMap <String,List<TagInfoBean>> currentTagInfoBeans = new HashMap<>();
    /**
     * Index of the page on screen, updated by onPageSelected and used to pick the fragment that
     * receives a new tag; starts at 0.
     */
    private  int currentPoisiton;
    private  boolean takePhoto;
    private  String  path;
    private  boolean  isAddMore;
    private  boolean  edit;
    private LinearLayout llTag;

    /**
     * The list must be an ArrayList at runtime, or the cast throws ClassCastException.
     */
    public static void start(Context context, List<ImageBean> list, boolean isAddMore, boolean edit) {
        Intent intent = new Intent(context, ImageTagActivity.class);
        intent.putExtra("isAddMore", isAddMore);
        intent.putExtra("edit", edit);
        intent.putParcelableArrayListExtra("selectImgs", (ArrayList<? extends Parcelable>) list);
        context.startActivity(intent);
    }

    /**
     * doBusiness checks only that the takePhoto extra is present, so this mode is chosen even when
     * false is passed.
     */
    public static void start(Context context, String path, boolean takePhoto) {
        Intent intent = new Intent(context, ImageTagActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("takePhoto", takePhoto);
        context.startActivity(intent);
    }


    /**
     * With edit false, doBusiness takes the non-edit branch, which looks only for selectImgs, so
     * the list sent here is not read.
     */
    public static void edit(Context context, List<ImageBean> list, boolean edit) {
        Intent intent = new Intent(context, ImageTagActivity.class);
        intent.putParcelableArrayListExtra("editImageList", (ArrayList<? extends Parcelable>) list);
        intent.putExtra("edit", edit);
        context.startActivity(intent);
    }



    @Override
    public void doBusiness(Context mContext) {
        if (getIntent() != null) {
            // takePhoto takes precedence over edit. In that mode the taken picture is the only
            // selected image.
            if (getIntent().hasExtra("takePhoto")) {
                // In this mode the title is not set and initCurrentImageTag is not called, so the
                // photo starts with no tags.
                path = getIntent().getStringExtra("path");
                ImageBean imageBean = new ImageBean();
                imageBean.setPath(path);
                mSelectImgs.add(imageBean);
                initFragmentAdapter(path);
            }else if (getIntent().hasExtra("edit")) {
                edit = getIntent().getBooleanExtra("edit", false);
                if (!edit){
                    if (getIntent().hasExtra("selectImgs")) {
                        // Replaces the field's empty list with the intent's list, which must
                        // happen before initFragments so that its listeners compare paths against
                        // this list.
                        mSelectImgs = getIntent().getParcelableArrayListExtra("selectImgs");
                        Log.e("mSelectImgs==", mSelectImgs.toString());
                        // For example, three images give "1/3".
                        tvTitle.setText("1/" + mSelectImgs.size() + "");
                        initFragmentAdapter(mSelectImgs);
                        initCurrentImageTag(mSelectImgs);
                    }
                    // isAddMore is only read by the right-hand button, so reading it after the
                    // pager is built has no effect on the pages.
                    if (getIntent().hasExtra("isAddMore")) {
                        isAddMore = getIntent().getBooleanExtra("isAddMore", false);
                    }
                } else if (getIntent().hasExtra("editImageList")){
                    mSelectImgs = getIntent().getParcelableArrayListExtra("editImageList");
                    tvTitle.setText("1/" + mSelectImgs.size() + "");
                    initFragmentAdapter(true,mSelectImgs);
                    initCurrentImageTag(mSelectImgs);
                }
            }
        }

    }

    /**
     * 初始化标签
     */
    private  void initCurrentImageTag(List<ImageBean>  list){
        // Every image gets an entry, even one with no tags (an empty list), so the right-hand
        // button later rewrites the tags of every image.
        if (mSelectImgs != null && mSelectImgs.size() > 0) {
            for (int i =0;i< mSelectImgs.size();i++){
                List<ImageTagBean> imageTagBeans = mSelectImgs.get(i).getImageTagBeans();
                List<TagInfoBean> infoBeanList = new ArrayList<>();
                if (imageTagBeans!=null&&imageTagBeans.size()>0){
                  for (int j=0;j<imageTagBeans.size();j++){
                       ImageTagBean imageTagBean = imageTagBeans.get(j);
                      TagInfoBean tagInfoBean = new TagInfoBean();
                      // Field mapping from ImageTagBean to TagInfoBean; the reverse mapping in
                      // onViewClicked has to stay in step with this one.
                      tagInfoBean.setNotesTagId(imageTagBean.getId());
                      tagInfoBean.setName(imageTagBean.getName());
                      tagInfoBean.setX(imageTagBean.getPositionX());
                      tagInfoBean.setY(imageTagBean.getPositionY());
                      tagInfoBean.setSourceType(imageTagBean.getSOURCE_TYPE());
                      infoBeanList.add(tagInfoBean);
                    }
                }
                this.currentTagInfoBeans.put(mSelectImgs.get(i).getPath(),infoBeanList);
            }
        }

    }

    @Override
    public void initView(View view) {
        super.initView(view);
        tvRight.setText("下一步");


        // This layout isn't bound by the view binding, so it is looked up here after
        // super.initView.
        llTag = (LinearLayout) findViewById(R.id.ll_tag);
        llTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // x falls in [0, screen width). y works out to a random value in [0, width) plus
                // 45dp minus 20dp, since -(0 - a) is +a. For example, with width 1080 and 45dp =
                // 135px, 20dp = 60px, y lies in [75, 1155).
                Random random = new Random();
                double x = random.nextInt(MallUtil.screenWidth(ImageTagActivity.this));
                double y = random.nextInt(MallUtil.screenWidth(ImageTagActivity.this)) -(0-MallUtil.dp2px(ImageTagActivity.this, 45)) -MallUtil.dp2px(ImageTagActivity.this, 20);
                ((ImageTagFragment)fragments.get(currentPoisiton)).showTagFragment("",x, y);

            }
        });
    }

    public List<BaseFragment> initFragment(String path) {
        fragments = new ArrayList<>();

            // The single fragment's listener stores whatever path it reports, with no index check,
            // because there is only one image.
            final ImageTagFragment imageTagFragment = ImageTagFragment.getInstance(path,true);
            imageTagFragment.setOnTagChangeListener(new  ImageTagFragment.OnTagChangeListener() {
                @Override
                public void onTagAdd(String path, List<TagInfoBean> tagInfoBeans) {
                    ImageTagActivity.this. currentTagInfoBeans.put(path,tagInfoBeans);
                }
            });
            fragments.add(imageTagFragment);

        return fragments;

    }

    public List<BaseFragment> initFragments(List<ImageBean> imageBeans) {
        fragments = new ArrayList<>();
        for (int i = 0; i < imageBeans.size(); i++) {
            // Each listener captures its own index so it can ignore reports whose path differs
            // from the image at that position in mSelectImgs.
            final int  index =i;
            final ImageTagFragment imageTagFragment = ImageTagFragment.getInstance(imageBeans.get(i).getPath(),false);
            imageTagFragment.setOnTagChangeListener(new  ImageTagFragment.OnTagChangeListener() {
                @Override
                public void onTagAdd(String path, List<TagInfoBean> tagInfoBeans) {
                    Log.e("taglog imageTagBeans=", tagInfoBeans.toString());
                    Log.e("taglog path=",path);
                    if (path.equals(mSelectImgs.get(index).getPath())){
                        ImageTagActivity.this. currentTagInfoBeans.put(path,tagInfoBeans);
                    }

                }
            });
            fragments.add(imageTagFragment);
        }
        return fragments;
    }

    public List<BaseFragment> initFragments(Boolean edit, List<ImageBean> imageBeans) {
        fragments = new ArrayList<>();
        for (int i = 0; i < imageBeans.size(); i++) {
            final int  index =i;
            // Edit mode passes the whole ImageBean rather than just its path, with the flag set to
            // true as in the single-photo mode.
            final ImageTagFragment imageTagFragment = ImageTagFragment.getInstance(imageBeans.get(i),true);
            imageTagFragment.setOnTagChangeListener(new  ImageTagFragment.OnTagChangeListener() {
                @Override
                public void onTagAdd(String path, List<TagInfoBean> tagInfoBeans) {
                    Log.e("taglog imageTagBeans=", tagInfoBeans.toString());
                    if (path.equals(mSelectImgs.get(index).getPath())){
                        ImageTagActivity.this. currentTagInfoBeans.put(path,tagInfoBeans);
                    }
                }
            });

            fragments.add(imageTagFragment);
        }
        return fragments;
    }

    /**
     * Sizes the pager as a square, screen width by screen width.
     */
    private void setViewPager(ViewPager viewPager) {
        ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
        layoutParams.width = ScreenUtils.getWidth(getActivity());
        layoutParams.height = ScreenUtils.getWidth(getActivity());
        viewPager.setLayoutParams(layoutParams);

    }



    public void initFragmentAdapter(List<ImageBean> imageBeans) {

        mFragmentPagerAdapter = new FragmentsChooseAdapter(getSupportFragmentManager(), initFragments(imageBeans), this);
        viewPager. setAdapter(mFragmentPagerAdapter);
        // Each initFragmentAdapter variant adds a new page listener, so each should run only once
        // per pager.
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                currentPoisiton = i;
                // Integer addition runs before the string joins: page index 1 of 3 gives 1 + 1 =
                // 2, then "2/3".
                tvTitle.setText(i + 1 + "/" + mSelectImgs.size() + "");
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                switch (i) {
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        break;

                    case ViewPager.SCROLL_STATE_SETTLING:
                        break;

                    case ViewPager.SCROLL_STATE_IDLE:
                        break;

                }
            }
        });
        // Keeps up to three pages on each side of the current one alive, so their fragments keep
        // their placed tags while the user swipes.
        viewPager.setOffscreenPageLimit(3);
    }

    public void initFragmentAdapter(String path) {

        mFragmentPagerAdapter = new FragmentsChooseAdapter(getSupportFragmentManager(), initFragment(path), this);
        viewPager.setAdapter(mFragmentPagerAdapter);
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // With one page the title is left as it is.
                currentPoisiton = i;
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                switch (i) {
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        break;

                    case ViewPager.SCROLL_STATE_SETTLING:
                        break;

                    case ViewPager.SCROLL_STATE_IDLE:
                        break;

                }
            }
        });
        viewPager.setOffscreenPageLimit(3);

    }

    public void initFragmentAdapter(boolean edit,List<ImageBean> imageBeans) {

        mFragmentPagerAdapter = new FragmentsChooseAdapter(getSupportFragmentManager(), initFragments(true,imageBeans), this);
        viewPager.setAdapter(mFragmentPagerAdapter);
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                currentPoisiton = i;
                tvTitle.setText(i + 1 + "/" + mSelectImgs.size() + "");
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                switch (i) {
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        break;

                    case ViewPager.SCROLL_STATE_SETTLING:
                        break;

                    case ViewPager.SCROLL_STATE_IDLE:
                        break;

                }
            }
        });
        viewPager.setOffscreenPageLimit(3);
    }


    @Override
    public int bindLayout() {
        return R.layout.activity_image_tag;
    }

    @OnClick({R.id.iv_back, R.id.tv_right})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_right:

                // Each image is sized to screen width by screen width, matching the square pager.
                // Each image with a tag list here gets it back as ImageTagBeans; an image whose tags
                // were all removed gets an empty list.
                for(int i =0;i<mSelectImgs.size();i++){

                           mSelectImgs.get(i).setWidth(MallUtil.screenWidth(getActivity()));
                            mSelectImgs.get(i).setHeight(MallUtil.screenWidth(getActivity()));
                            if(currentTagInfoBeans.containsKey(mSelectImgs.get(i).getPath())){
                                // A null value for the key falls through to an empty list, which
                                // clears that image's tags.
                                List<TagInfoBean> tagInfoBeans = currentTagInfoBeans.get(mSelectImgs.get(i).getPath());
                                List<ImageTagBean> imageTagBeans = new ArrayList<>();
                                if (tagInfoBeans!=null&&tagInfoBeans.size()>0){
                                   for (int j =0;j<tagInfoBeans.size();j++){
                                       ImageTagBean imageTagBean = new ImageTagBean();
                                       imageTagBean.setId(tagInfoBeans.get(j).getNotesTagId());
                                       imageTagBean.setName(tagInfoBeans.get(j).getName());
                                       imageTagBean.setPositionX(tagInfoBeans.get(j).getX());
                                       imageTagBean.setPositionY(tagInfoBeans.get(j).getY());
                                       imageTagBean.setSOURCE_TYPE(tagInfoBeans.get(j).getSourceType());
                                       imageTagBeans.add(imageTagBean);
                                   }
                                }
                                mSelectImgs.get(i).setImageTagBeans(imageTagBeans);
                            }

                }

                // Edit is checked first, so it wins over isAddMore; in the single-photo mode both
                // are false and the last branch runs. Only that branch finishes this screen.
                if (edit){
                    NoteReleaseActivity.editImage(getActivity(),mSelectImgs,true);

                }else  if (isAddMore){
                    NoteReleaseActivity.addMoreImage(getActivity(), mSelectImgs);
                } else {
                    NoteReleaseActivity.start(getActivity(), mSelectImgs);
                    finish();
                }
                break;
        }
    }
}
