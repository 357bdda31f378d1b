/*
 * Shows one note image from a URL in a square as wide as the screen, and Glide decodes the image
 * at that same square size. The URL comes from the "url" argument that getInstance puts.
 */
package com.priretec.goods.module.photoChoose;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.Unbinder;

import com.priretec.goods.R;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.ScreenUtils;
import com.priretec.goods.base.BaseFragment;

public class NoteDetialsImageFragment extends BaseFragment {
    @BindView(R.id.iv_iamge)
    ImageView ivIamge;
    Unbinder unbinder;
    String url;
    public static NoteDetialsImageFragment getInstance(String url){
        NoteDetialsImageFragment fragment = new NoteDetialsImageFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url",url);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void fetchData() {

    }

    @Override
    public int bindLayout() {
        return R.layout.fragment_note_show_image;
    }

    @Override
    public void doBusiness(Context context) {

    }
    /**
     * Sizes the given view to a square with the screen's width on each side, using RelativeLayout
     * params.
     */
    public void  setImageSize(ImageView ivIamge){
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(ScreenUtils.getWidth(getActivity()), ScreenUtils.getWidth(getActivity()));
        ivIamge.setLayoutParams(imageParams);
    }
    @Override
    public void initView(View view) {
        super.initView(view);
        // The size is set before loading, so the view and the override below use the same square.
        setImageSize(ivIamge);
        url = getArguments().getString("url");
        GlideApp.with(getActivity()).load(url).override(ScreenUtils.getWidth(getActivity()), ScreenUtils.getWidth(getActivity())).into(ivIamge);
    }
}
