/*
 * Read-only view of a published image. It loads the media URL into a square as wide as the screen
 * and draws the saved tags, which cannot be moved. Each tag's pixel position from the
 * ReleaseImageBean is divided by the media's own width and height to get a ratio. Tapping a tag
 * opens a product detail page or a shop page, depending on its source type.
 */
package com.priretec.goods.module.photoChoose;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;

import com.priretec.goods.R;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.base.BaseFragment;
import com.priretec.goods.module.imageTag.TagImageView;
import com.priretec.goods.module.imageTag.TagInfoBean;
import com.priretec.goods.module.photoChoose.bean.ReleaseImageBean;
import com.priretec.goods.module.photoChoose.bean.ReleaseTagBean;
import com.priretec.goods.product.ShopActivity;
import com.priretec.goods.product.TFProductActivity;

public class NoEditImageTagFragment extends BaseFragment {
    @BindView(R.id.main_layout)
    FrameLayout mainLayout;
    @BindView(R.id.image)
    ImageView image;
    @BindView(R.id.tag_content)
    TagImageView tagContent;
    /**
     * Screen width, set in initView and used as the side of the square.
     */
    private int screenW;

    private int imageH;


    private ReleaseImageBean currentReleaseImageBean;

    /**
     * The bean is the only argument; if it is null, doBusiness loads no image and adds no tags.
     */
    public static NoEditImageTagFragment getInstance(ReleaseImageBean releaseImageBean) {
        Bundle args = new Bundle();
        args.putParcelable("data",releaseImageBean);
        NoEditImageTagFragment fragment = new NoEditImageTagFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void fetchData() {

    }

    @Override
    public int bindLayout() {
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        return R.layout.fragment_no_edit_imgtag;
    }

    @Override
    public void doBusiness(Context context) {
        // The image is loaded whenever the bean exists, even when it has no tag list.
        currentReleaseImageBean = getArguments().getParcelable("data");
        if(currentReleaseImageBean !=null)
        GlideApp.with(getActivity()).load(currentReleaseImageBean.getMEDIA_URL()).into(image);
        if(currentReleaseImageBean==null||currentReleaseImageBean.getADDED_SOCIAL_MEDIA_TAG_LIST()==null){
            return;
        }
            // MEDIA_WIDTH and MEDIA_HEIGHT are strings parsed as ints, so a non-numeric value
            // throws NumberFormatException here.
            int w = Integer.parseInt(currentReleaseImageBean.getMEDIA_WIDTH());
            int h = Integer.parseInt(currentReleaseImageBean.getMEDIA_HEIGHT());
            for(int i=0;i<currentReleaseImageBean.getADDED_SOCIAL_MEDIA_TAG_LIST().size();i++){
                ReleaseTagBean releaseTagBean = currentReleaseImageBean.getADDED_SOCIAL_MEDIA_TAG_LIST().get(i);
                TagInfoBean tagInfoBean = new TagInfoBean();
                tagInfoBean.setCanMove(false);
                tagInfoBean.setPicWidth(w);
                tagInfoBean.setPicHeight(h);
                tagInfoBean.setName(releaseTagBean.getMESSAGE());
                tagInfoBean.setX(releaseTagBean.getPOSITION_X()/w);
                tagInfoBean.setY(releaseTagBean.getPOSITION_Y()/h);
                // Display width and height are both the screen width, matching the square set in
                // initView.
                tagInfoBean.setWidth(MallUtil.screenWidth(context));
                tagInfoBean.setHeight(MallUtil.screenWidth(context));
                tagInfoBean.setSourceType(releaseTagBean.getSOURCE_TYPE());
                // SOURCE_ID is stored as text in the tag id and parsed back to an int when a
                // product tag is tapped.
                tagInfoBean.setNotesTagId(releaseTagBean.getSOURCE_ID()+"");
                // A tag whose x is past half the media width gets left false; for example, 600 of
                // 1000 gives false and 500 gives true.
                tagInfoBean.setLeft(releaseTagBean.getPOSITION_X()>w/2?false:true);
                tagContent.addTag(tagInfoBean);
            }
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        screenW = MallUtil.screenWidth(getActivity());
        //标签被点击回调
        tagContent.setClickTagListener(new TagImageView.ClickTagListener() {
            @Override
            public void click(TagInfoBean info) {
                // Source types 2 and 5 both open the product detail page, and type 3 opens the
                // shop with the id as a string; any other type does nothing.
                if(info.getSourceType()==2){
                    jumpToDetials(Integer.parseInt(info.getNotesTagId()));
                }else if(info.getSourceType()==5){
                    jumpToDetials(Integer.parseInt(info.getNotesTagId()));
                }else if(info.getSourceType()==3){
                    Intent intent = new Intent(getActivity(), ShopActivity.class);
                    intent.putExtra("id",info.getNotesTagId());
                    startActivity(intent);
                    // The slide animation is applied only to the shop transition.
                    getActivity().overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
                }
            }
        });

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(screenW, screenW);
        image.setLayoutParams(params);
        tagContent.setLayoutParams(params);
    }

    /**
     * Passes the id as a string extra under "id", so the detail screen receives the decimal form
     * of the parsed number.
     */
    private void jumpToDetials(int id){
        Intent intent = new Intent (getActivity(),TFProductActivity.class);//跳转到查看详情
        intent.putExtra("id",String.valueOf(id));
        getActivity().startActivity(intent);
    }

}
