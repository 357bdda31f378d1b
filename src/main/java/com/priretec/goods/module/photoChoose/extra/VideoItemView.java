/*
 * Shows one local video as a grid cell with a cover image and a selection marker. setInfo paints
 * at once from whatever the bean already has. It also starts a background thread that asks
 * MediaUtils for a frame image; when the file arrives, it is stored on the bean and drawn into the
 * cover only if this view still shows that bean. boundBean is the state shared by the UI thread
 * and the callback.
 */
package com.priretec.goods.module.photoChoose.extra;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.priretec.goods.GmallApplication;
import com.priretec.goods.R;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.MediaUtils;
import com.priretec.goods.adapter.BaseRecyclerAdapter;
import com.priretec.goods.module.photoChoose.bean.LocalVideoBean;

import java.io.File;

public class VideoItemView extends LinearLayout implements BaseRecyclerAdapter.BaseRecyclerItem<LocalVideoBean> {
    private Context context;

    @BindView(R.id.img_video_cover)
    ImageView img_cover;

    @BindView(R.id.img_cover_selected)
    ImageView imgSelected;

    /**
     * Volatile so the callback thread sees the latest bean set by setInfo. When the view is
     * rebound to another item, the callback's identity check fails and the stale image is not
     * drawn.
     */
    private volatile LocalVideoBean boundBean;



    public VideoItemView(Context context) {
        super(context);
        this.context = context;
        initView();
    }
    @Override
    public void setInfo(final LocalVideoBean dataBean, int position, int selectedPosition) {
        boundBean = dataBean;

        new Thread(new Runnable() {
            @Override
            public void run() {
                MediaUtils.getImageForVideo(dataBean.getUrl(),
                        new MediaUtils.OnLoadVideoImageListener() {

                            @Override
                            public void onLoadImage(File file) {
                                // The path is cached on the bean, so a later setInfo for the same
                                // bean takes the thumbnail branch below directly.
                                dataBean.setThump(file.getAbsolutePath());
                                if (boundBean == dataBean) {
                                    GlideApp.with(GmallApplication.mContext).load(file.getAbsolutePath()).centerCrop().into(img_cover);
                                }
                            }
                        });
            }
        }).start();

        // Until a thumbnail path has been stored, Glide is given the video URL itself. Once a path
        // is stored, the saved image is shown center-cropped.
        if (dataBean.getThump()!=null){
            GlideApp.with(context).load(dataBean.getThump()).centerCrop().into(img_cover);
        } else {
            GlideApp.with(context).load(dataBean.getUrl()).into(img_cover);
        }
        if (dataBean.isSelected()){
            imgSelected.setVisibility(VISIBLE);
        }else {
            imgSelected.setVisibility(View.GONE);

        }
    }

    private void initView() {
        // Row height is a quarter of the screen width; for example, a screen 1080 px wide gives
        // rows 270 px tall.
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MallUtil.screenWidth(context) / 4));
        inflate(getContext(), R.layout.item_video_layout, this);
        ButterKnife.bind(this);
    }

}
