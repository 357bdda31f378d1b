/*
 * Shows one photo as a screen-width square under a TagImageView overlay where tags can be added
 * and removed. It is built by one of two factories. One takes a file path plus a camera flag, and
 * camera shots are rotated 90 degrees while loading. The other takes an ImageBean in edit mode,
 * whose saved tags are redrawn on top. Tapping the overlay opens FullScreenAddTagDialog, and the
 * chosen tag is stored in tagBeanList, drawn, and reported with the image path to the
 * OnTagChangeListener. Deleting a tag on the overlay removes its entry from tagBeanList by tag id.
 */
package com.priretec.goods.module.photoChoose;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.priretec.goods.R;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.base.BaseFragment;
import com.priretec.goods.module.imageTag.TagImageView;
import com.priretec.goods.module.imageTag.TagInfoBean;
import com.priretec.goods.module.photoChoose.bean.ImageBean;
import com.priretec.goods.module.photoChoose.bean.ImageTagBean;

import java.io.File;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

public class ImageTagFragment extends BaseFragment {
    @BindView(R.id.main_layout)
    FrameLayout mainLayout;
    @BindView(R.id.image)
    ImageView image;
    @BindView(R.id.tag_content)
    TagImageView tagContent;
    /**
     * Screen width in pixels, set in initView; it is the side of the square image area and the
     * reference width and height for tag positions.
     */
    private int screenW;

    /**
     * Tags currently on the image, in the order added; onTagAdd receives this list itself, not a
     * copy.
     */
    private List<TagInfoBean> tagBeanList = new ArrayList<>();
    /**
     * Height computed by createTag3 for the sample tag.
     */
    private int imageH;

    /**
     * True only when built by the ImageBean factory; it decides which path is reported to the
     * listener.
     */
    private boolean edit;

    private ImageBean imageBean;
    /**
     * Path from the path factory; null in edit mode, because that factory stores no "path"
     * argument.
     */
    String filePath;
    private OnTagChangeListener onTagChangeListener;

    public void setOnTagChangeListener(OnTagChangeListener onTagChangeListener) {
        this.onTagChangeListener = onTagChangeListener;
    }

    //  添加标签回调
    public interface OnTagChangeListener {
        /**
         * Called after each tag is confirmed in the dialog, with the image path and the whole
         * current tag list.
         */
        void onTagAdd(String path, List<TagInfoBean> tagBeanList);
    }

    /**
     * Arguments for the new-photo case; "edit" is not put, so doBusiness reads it as false.
     */
    public static ImageTagFragment getInstance(String path, boolean fromTakePhoto) {
        Bundle args = new Bundle();
        args.putString("path", path);
        args.putBoolean("fromTakePhoto", fromTakePhoto);
        ImageTagFragment fragment = new ImageTagFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Arguments for editing an existing image; "path" and "fromTakePhoto" are absent and read back
     * as null and false.
     */
    public static ImageTagFragment getInstance(ImageBean imageBean, boolean edit) {
        Bundle args = new Bundle();
        args.putParcelable("imageBean", imageBean);
        args.putBoolean("edit", edit);
        ImageTagFragment fragment = new ImageTagFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void fetchData() {

    }

    @Override
    public int bindLayout() {
        // Switches the hosting activity to fullscreen and locks it to portrait before the layout
        // id is returned.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        return R.layout.fragment_image_tag;
    }

    @Override
    public void doBusiness(Context context) {
        // Skips all loading when the fragment is not attached, because the Glide calls below need
        // getActivity().
        if (!isAdded()) {
            return;
        }
        filePath = getArguments().getString("path");
        Boolean fromTakePhoto = getArguments().getBoolean("fromTakePhoto");
        edit = getArguments().getBoolean("edit");
        if (edit) {
            imageBean = getArguments().getParcelable("imageBean");
            if (!TextUtils.isEmpty(imageBean.getPath())) {
                GlideApp.with(getActivity()).load(imageBean.getPath()).into(image);
                // Saved tags are taken as already being ratios: their positions are copied as they
                // are, and every size field is set to screenW to match the square view.
                if (imageBean.getImageTagBeans() != null && imageBean.getImageTagBeans().size() > 0) {
                    for (int i = 0; i < imageBean.getImageTagBeans().size(); i++) {
                        ImageTagBean imageTagBean = imageBean.getImageTagBeans().get(i);
                        TagInfoBean tagInfoBean = new TagInfoBean();
                        tagInfoBean.setName(imageTagBean.getName());
                        tagInfoBean.setPicHeight(screenW);
                        tagInfoBean.setPicWidth(screenW);
                        tagInfoBean.setWidth(screenW);
                        tagInfoBean.setHeight(screenW);
                        tagInfoBean.setX(imageTagBean.getPositionX());
                        tagInfoBean.setY(imageTagBean.getPositionY());
                        tagInfoBean.setNotesTagId(imageTagBean.getId());
                        // Tags on the right half get left false; for example, x 0.7 gives false
                        // and x 0.5 gives true.
                        tagInfoBean.setLeft(imageTagBean.getPositionX() > 0.5 ? false : true);
                        tagBeanList.add(tagInfoBean);
                        tagContent.addTag(tagInfoBean);
                    }
                }
            }
        } else {
            if (!TextUtils.isEmpty(filePath)) {
                // Gallery images load unchanged; camera shots pass through transformation, which
                // rotates them 90 degrees clockwise.
                if (!fromTakePhoto) {
                    Log.e("fromPhoto", "0");
                    GlideApp.with(getActivity()).load(new File(filePath)).into(image);
                } else {
                    Log.e("fromPhoto", "1");
                    GlideApp.with(getActivity()).load(new File(filePath)).transform(transformation).into(image);
                }
            }
        }
    }

    /**
     * Returns a new bitmap that is the decoded one rotated 90 degrees with filtering; outWidth,
     * outHeight and the pool are not used, and nothing is added to the disk cache key.
     */
    BitmapTransformation transformation = new BitmapTransformation() {

        @Override
        protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
            Matrix matrix = new Matrix();
            matrix.postRotate(90);
            return Bitmap.createBitmap(toTransform, 0, 0, toTransform.getWidth(), toTransform.getHeight(), matrix, true);
        }

        @Override
        public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {

        }

    };

    @Override
    public void initView(View view) {
        super.initView(view);
        // All later sizes derive from this value: the layout params below and every tag built in
        // this fragment.
        screenW = MallUtil.screenWidth(getActivity());
        //标签被点击回调
        tagContent.setClickTagListener(new TagImageView.ClickTagListener() {
            @Override
            public void click(TagInfoBean info) {
                Toast.makeText(getActivity(), "标签被点击 == " + info.getName(), Toast.LENGTH_SHORT).show();
            }
        });
        //添加标签回调
        tagContent.setAddTagListener(new TagImageView.AddTagListener() {
            @Override
            public void addTag(String picUrl, double addX, double addY) {
                showTagFragment(picUrl, addX, addY);
            }
        });
        //删除标签回调
        tagContent.setDeleteTagListener(new TagImageView.DeleteTagListener() {
            @Override
            public void remove(String isUp, TagInfoBean deleteInfo) {
                //增加删除标签功能
                for (int i = 0; i < tagBeanList.size(); i++) {
                    if (deleteInfo.getNotesTagId().equals(tagBeanList.get(i).getNotesTagId())) {
                        tagBeanList.remove(i);
                        break;
                    }
                }
            }
        });
        tagContent.setPath("一般是本地图片地址,这里用的是资源图片");
        List<TagInfoBean> tagInfoBeanList = new ArrayList<>();
        TagInfoBean tagInfoBean = createTag3();
        tagInfoBeanList.add(tagInfoBean);
        // Makes the image and the tag overlay the same screenW-by-screenW square, so a tag ratio
        // points at the same spot on both.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(screenW, screenW);
        image.setLayoutParams(params);
        tagContent.setLayoutParams(params);
    }
    /**
     * Builds a pending movable tag at the tapped point and opens the tag picker; nothing is stored
     * or drawn until the dialog returns a non-null choice. For example, with screenW 1080 and a
     * tap at (700, 540), x is past half the width, so left is false, and the stored ratios are
     * about 0.648 and 0.5.
     */
    public void showTagFragment(String picUrl, double addX, double addY) {
        final TagInfoBean tagInfoBean = new TagInfoBean();
        tagInfoBean.setCanMove(true);                                             //false不能移动，true可以移动
        // Provisional id, replaced by the chosen tag's id once the dialog confirms.
        tagInfoBean.setNotesTagId(tagInfoBean.getName()+System.currentTimeMillis());    //tag的id
        tagInfoBean.setNotesTagType(0);                                           //笔记上标签的类型
        tagInfoBean.setPicWidth(screenW);                                      //这张图片的宽度
        tagInfoBean.setPicHeight(screenW);                                    //这张图片的高度
        tagInfoBean.setUrl("tag点的链接url");                                    //此处点击跳转的地址
        //这里的width与height是手机屏幕需要适配的数据
        tagInfoBean.setWidth(screenW);
        tagInfoBean.setHeight(screenW);
        if (addX > tagInfoBean.getWidth() / 2) {
            tagInfoBean.setLeft(false);
        } else {
            tagInfoBean.setLeft(true);
        }
        tagInfoBean.setX(addX / tagInfoBean.getWidth());                //这个tag在这张图片上的x坐标比例
        tagInfoBean.setY(addY / tagInfoBean.getHeight());         //这个tag在这张图片上的y坐标比例
        FullScreenAddTagDialog fullScreenAddTagDialog = new FullScreenAddTagDialog();
        fullScreenAddTagDialog.setOnCheckedListener(new FullScreenAddTagDialog.OnCheckedListener() {
            @Override
            public void onChecked(ImageTagBean imageTagBean) {
                // A null choice leaves the tag list and the overlay unchanged.
                if (imageTagBean != null) {
                    tagInfoBean.setName(imageTagBean.getName());
                    tagInfoBean.setSourceType(imageTagBean.getSOURCE_TYPE() );
                    tagInfoBean.setNotesTagId(imageTagBean.getId());
                    tagBeanList.add(tagInfoBean);
                    if (onTagChangeListener != null) {
                        // Reports filePath for a new photo and the ImageBean's path in edit mode.
                        if (!edit) {
                            onTagChangeListener.onTagAdd(filePath, tagBeanList);
                        } else {
                            onTagChangeListener.onTagAdd(imageBean.getPath(), tagBeanList);
                        }
                    }
                    // The tag is drawn only after it is added to the list and the listener has
                    // run.
                    tagContent.addTag(tagInfoBean);
                }
            }
        });
        fullScreenAddTagDialog.show(getActivity().getSupportFragmentManager());
    }

    /**
     * Builds a fixed sample tag for an original image of 1010 by 1324. Its height is the screen
     * width when the width-to-height test exceeds 0.85, and otherwise four thirds of the width;
     * for example, a width of 1080 gives 1440.
     */
    @NonNull
    private TagInfoBean createTag3() {
        final TagInfoBean tagInfoBean = new TagInfoBean();
        tagInfoBean.setCanMove(true);                                             //false不能移动，true可以移动
        tagInfoBean.setLeft(true);
        tagInfoBean.setName("大眼睛");                                                //tag显示的内容
        tagInfoBean.setNotesTagType(2);                                           //笔记上标签的类型
        tagInfoBean.setPicWidth(1010);                                      //这张图片的宽度（原始尺寸）
        tagInfoBean.setPicHeight(1324);                                    //这张图片的高度（原始尺寸）
        tagInfoBean.setUrl("tag点的链接url");                                    //此处点击跳转的地址
        //这里的width与height是手机屏幕需要适配的数据
        tagInfoBean.setWidth(MallUtil.screenWidth(getActivity()));
        imageH = 0;
        if (tagInfoBean.getPicWidth() / tagInfoBean.getPicHeight() > 0.85F) {
            imageH = tagInfoBean.getWidth();
        } else {
            imageH = tagInfoBean.getWidth() * 4 / 3;
        }
        tagInfoBean.setX(0.358333320);                 //这个tag在这张原始图片上的x坐标比例
        tagInfoBean.setY(0.29583332);                 //这个tag在这张原始图片上的y坐标比例
        tagInfoBean.setHeight(imageH);
        return tagInfoBean;
    }
}
