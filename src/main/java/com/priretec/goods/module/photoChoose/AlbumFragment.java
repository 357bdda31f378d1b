/*
 * Shows the device's images from the first folder ImageModel returns as a four-column grid with a
 * square preview above it, and reports the current selection to a listener. getInstance stores the
 * selection cap in the arguments, doBusiness reads it into mMaxCount and starts the load, and the
 * load callback hands the images to initImageList, which builds the grid and adapter on the UI
 * thread. Each tap updates the adapter's selection, swaps the preview and pushes the adapter's
 * selected list to OnImageSelectListener.
 */
package com.priretec.goods.module.photoChoose;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.priretec.goods.R;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.SaveBitmapUtils;
import com.priretec.goods.Utils.ScreenUtils;
import com.priretec.goods.base.BaseFragment;
import com.priretec.goods.module.photoChoose.adapter.ImageAdapter;
import com.priretec.goods.module.photoChoose.bean.FolderBean;
import com.priretec.goods.module.photoChoose.bean.ImageBean;
import com.hyphenate.helpdesk.easeui.photoview.PhotoView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AlbumFragment extends BaseFragment{

    @BindView(R.id.recycleView)
    RecyclerView recycleView;
    @BindView(R.id.iv_last)
    PhotoView ivLast;
    GridLayoutManager mLayoutManager;
    ImageAdapter mAdapter;
    private OnImageSelectListener onImageSelectListener;
    /**
     * Selection cap handed to ImageAdapter.
     */
    private int mMaxCount;

    public void setOnImageSelectListener(OnImageSelectListener onImageSelectListener) {
        this.onImageSelectListener = onImageSelectListener;
    }

    /**
     * Receives the adapter's whole selected list after every tap, not just the tapped image.
     */
    public interface OnImageSelectListener {
        void onImageSelect(List<ImageBean> bean);
    }

    /**
     * The cap goes into the arguments bundle rather than a field, so it survives the fragment
     * being recreated by the system.
     */
    public static AlbumFragment getInstance(int max) {
        Bundle bundle = new Bundle();
        bundle.putInt("max", max);

        AlbumFragment albumFragment = new AlbumFragment();
        albumFragment.setArguments(bundle);
        return albumFragment;
    }


    @Override
    public int bindLayout() {
        return R.layout.fragment_album;
    }

    @Override
    public void initView(View view) {
        super.initView(view);

        // Sets both width and height to the screen width, so the preview is a square as wide as
        // the screen.
        ViewGroup.LayoutParams layoutParams = ivLast.getLayoutParams();
        layoutParams.width = ScreenUtils.getWidth(getActivity());
        layoutParams.height = ScreenUtils.getWidth(getActivity());
        ivLast.setLayoutParams(layoutParams);

        ivLast.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Hands the preview view to SaveBitmapUtils; returning true consumes the long
                // press so no click follows it.
                SaveBitmapUtils.getBitmap(ivLast);
                return true;
            }
        });
    }

    @Override
    public void fetchData() {
        loadImageForSDCard();
    }

    @Override
    public void doBusiness(Context mContext) {
        // Read before loadImageForSDCard so the adapter built in the load callback gets the cap; 9
        // is used when the bundle has no "max" key.
        mMaxCount = getArguments().getInt("max",9);

        loadImageForSDCard();
    }

    private void loadImageForSDCard() {
        ImageModel.loadImageForSDCard(getActivity(), new ImageModel.DataCallback() {
            @Override
            public void onSuccess(ArrayList<FolderBean> folders) {
                Log.e("folders=1=", folders.toString());
                ArrayList<ImageBean> list = new ArrayList<ImageBean>();
                // Only the first folder's images are used; with no folders or an empty first
                // folder nothing is drawn, which also keeps images.get(0) below from failing.
                if (folders.size() > 0) {
                    for (ImageBean imageDataBean : folders.get(0).getImages()) {
                        list.add(imageDataBean);
                    }

                    if (list.size() > 0) {
                        initImageList(list);
                    }
                }
            }
        });
    }

    private void initImageList(final ArrayList<ImageBean> images) {
        // View and adapter work is posted to the UI thread so views are touched there whatever
        // thread the callback ran on.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //默认显示第一张
                GlideApp.with(getActivity())
                        .load(new File(images.get(0).getPath()))
                        .into(ivLast);

                // A new layout manager and adapter are built on every load, replacing any earlier
                // adapter along with the selection it held.
                mLayoutManager = new GridLayoutManager(getActivity(),4);
                // Change animations are switched off next so item change updates redraw in place
                // without a crossfade; the cast expects the default animator.
                recycleView.setLayoutManager(mLayoutManager);
                ((DefaultItemAnimator) recycleView.getItemAnimator()).setSupportsChangeAnimations(false);

                mAdapter = new ImageAdapter(getActivity(),mMaxCount, images);
                mAdapter.setOnItemClickListener(
                        new ImageAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position, ImageBean imageBean) {
                                // 设置选中状态
                                mAdapter.setSelect(position);

                                // 加载需要预览的图片
                                GlideApp.with(getActivity())
                                        .load(new File(imageBean.getPath()))
                                        .into(ivLast);
                            // The listener is optional; when set it gets getSelectList after the
                            // setSelect call above, so the list already includes this tap.
                            if (onImageSelectListener != null) {
                                onImageSelectListener.onImageSelect(mAdapter.getSelectList());
                            }
                        }
                    });

                // 初始化recycleview
                recycleView.setAdapter(mAdapter);

            }
        });
    }

}
