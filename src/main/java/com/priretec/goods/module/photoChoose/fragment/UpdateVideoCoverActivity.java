/*
 * Lets the user pick a cover frame for a video and returns the chosen frame's path to the caller.
 * doBusiness reads the "videoPath" extra, shows a loading dialog and asks MediaUtils for several
 * frame images. Each returned path becomes a PreviewCoverBean in a horizontal gallery, and the
 * first frame is preselected and shown in the large image. Tapping a frame shows it and moves the
 * single selection to it. Confirm writes "coverPath" into the launching intent and finishes with
 * RESULT_OK, while back finishes without setting a result.
 */
package com.priretec.goods.module.photoChoose.fragment;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.priretec.goods.R;
import com.priretec.goods.Utils.GalleryLayoutManager;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.MediaUtils;
import com.priretec.goods.Utils.PreviewCoverTransformer;
import com.priretec.goods.adapter.BaseRecyclerAdapter;
import com.priretec.goods.base.BaseActivity;
import com.priretec.goods.module.photoChoose.bean.PreviewCoverBean;
import com.priretec.goods.module.photoChoose.extra.PreviewCoverItemView;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class UpdateVideoCoverActivity extends BaseActivity {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.img_cover)
    ImageView imgCover;
    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;

    /**
     * Frames for the gallery, created in initView and refilled by the load callback.
     * updateRecycler flips the selected flags on these beans and then refreshes the adapter, so
     * list index and adapter position must match.
     */
    private List<PreviewCoverBean> pathList;
    private BaseRecyclerAdapter<PreviewCoverBean> adapter;
    private String videoPath;
    /**
     * The launching intent is kept so confirm can return it as the result, carrying its original
     * extras plus "coverPath".
     */
    private Intent intent;
    /**
     * Null until a frame is shown or tapped, so confirming before any frame loads returns a null
     * "coverPath".
     */
    private String currentCover;//当前选中的视频封面

    @Override
    public void initView(View view) {
        super.initView(view);
        tvTitle.setText("更换封面");
        tvRight.setText("确定");

        pathList = new ArrayList<>();

        initRecyclerview();
    }

    private void initRecyclerview() {
        // Every row uses type 0 and a PreviewCoverItemView. A tap both displays the frame and
        // moves the selection, and a long press does nothing.
        adapter = new BaseRecyclerAdapter<>(new BaseRecyclerAdapter.BaseRecyclerListener<PreviewCoverBean>() {
                    @Override
                    public int initiateType(PreviewCoverBean item, int position) {
                        return 0;
                    }

                    @Override
                    public BaseRecyclerAdapter.BaseRecyclerItem<PreviewCoverBean> initiateView(Context context, int type) {
                        return new PreviewCoverItemView(context);
                    }

                    @Override
                    public void onItemClick(final PreviewCoverBean dataBean, int position) {
                        setImageCover(dataBean.getPath());
                        updateRecycler(position);
                    }

                    @Override
                    public void onItemLongClick(PreviewCoverBean dataBean, int position) {

                    }
                }
        );

        // The gallery manager is attached to the RecyclerView before the adapter is set, with a
        // horizontal orientation and a per-item transformer.
        GalleryLayoutManager galleryLayoutManager = new GalleryLayoutManager(GalleryLayoutManager.HORIZONTAL);
        galleryLayoutManager.attach(recyclerview);
        galleryLayoutManager.setItemTransformer(new PreviewCoverTransformer());

        recyclerview.setAdapter(adapter);
    }

    @Override
    public void doBusiness(Context mContext) {
        intent = getIntent();
        // No check is done here; whatever the extra holds, including null, goes straight to
        // MediaUtils.
        videoPath = intent.getStringExtra("videoPath");
        loadPreviewCover();
    }

    /**
     * 加载视频预览图
     */
    private void loadPreviewCover() {
        LoadingDialog.make(this)
                .setMessage("正在解析")
                .show();

        // The callback uses adapter, so initRecyclerview must already have run.
        MediaUtils.getMultiImageForVideo(videoPath, new MediaUtils.OnLoadMultiVideoImageListener() {
            @Override
            public void onLoadImage(List<String> paths) {
                LoadingDialog.cancel();
                // Clearing first makes a repeated callback replace the frames rather than append
                // to them.
                pathList.clear();
                for (int i = 0; i < paths.size(); i++) {
                    PreviewCoverBean previewCoverBean = new PreviewCoverBean();
                    previewCoverBean.setPath(paths.get(i));
                    // Only the first frame starts selected, matching the image shown below; with 5
                    // paths, bean 0 is selected and beans 1 to 4 are not.
                    if (i == 0) {
                        previewCoverBean.setSelected(true);
                    }
                    pathList.add(previewCoverBean);
                }
                adapter.setContentList(pathList);

                // pathList is never null here; the size check keeps get(0) from throwing when no
                // frames came back.
                if (pathList != null && pathList.size() > 0) {
                    setImageCover(pathList.get(0).getPath());
                }
            }
        });
    }

    /**
     * Keeps exactly one bean selected by walking the whole list and then refreshing every row. For
     * example, position 2 in a list of 4 sets index 2 to true and indices 0, 1 and 3 to false.
     */
    private void updateRecycler(int position) {
        for (int i = 0; i < pathList.size(); i++) {
            if (i == position) {
                pathList.get(i).setSelected(true);
            } else {
                pathList.get(i).setSelected(false);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void setImageCover(String path) {
        // The path is recorded before Glide starts loading, so confirm returns the last tapped
        // frame even while its image is still loading.
        currentCover = path;
        GlideApp.with(this)
                .load(path)
                .into(imgCover);
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_update_video_cover;
    }

    @OnClick({R.id.iv_back, R.id.tv_right})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                // No setResult call, so the caller receives Android's default RESULT_CANCELED.
                finish();
                break;
            case R.id.tv_right:
                // The result reuses the launching intent, so its extras, including "videoPath", go
                // back to the caller together with the chosen cover.
                intent.putExtra("coverPath", currentCover);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }
}
