/*
 * Shows a live camera preview on a SurfaceView and, when the shutter image is tapped, autofocuses,
 * takes a picture, writes its bytes to a timestamped file under the images folder of external
 * storage and passes a one-item ImageBean list to the next screen. The camera is opened in
 * onResume and released in onPause and in surfaceDestroyed. The preview is started from onResume
 * when a holder exists, and from surfaceCreated and surfaceChanged. mCamera is shared by these
 * lifecycle callbacks and by the click handlers, and each of them checks it for null first. The
 * "isAdd" and "material" arguments decide which screen receives the photo.
 */
package com.priretec.goods.module.photoChoose;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.priretec.goods.R;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.base.BaseFragment;
import com.priretec.goods.module.photoChoose.bean.ImageBean;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TakePhotoFragment extends BaseFragment implements SurfaceHolder.Callback {

        /**
         * Static, so every instance shares them; they are computed once from the external storage
         * root when the class loads, and each picture is written into this folder.
         */
        public static String SDPATH = Environment.getExternalStorageDirectory() + "/images/";
        public static File file = new File(SDPATH);
        /**
         * The three annotated views are assigned by the generated binding class, while ivTakePhoto
         * below is looked up by hand in initView.
         */
        @BindView(R.id.iv_back)
        ImageView imgBack;
        @BindView(R.id.tv_title)
        TextView tvTitle;
        @BindView(R.id.surfaceView)
        SurfaceView surfaceView;
        ImageView ivTakePhoto;

        /**
         * Null whenever no camera is held: before onResume, after releaseCamera, or when opening
         * failed, which is why every use checks it first.
         */
        private Camera mCamera;
        private SurfaceHolder mHolder;
        /**
         * Both flags are read from the arguments in initView and are used together in
         * pictureCallback to pick the destination screen.
         */
        private boolean isAdd;
        private boolean isMaterial;

        /**
         * Only "isAdd" is stored, so "material" reads back as false and the photo goes to
         * ImageTagActivity.
         */
        public static TakePhotoFragment getInstance(boolean isAdd) {
            Bundle bundle = new Bundle();
            TakePhotoFragment fragment = new TakePhotoFragment();
            bundle.putBoolean("isAdd", isAdd);
            fragment.setArguments(bundle);
            return fragment;
        }
        /**
         * Same as getInstance but also stores "material" as true, which routes the photo to
         * NoteReleaseActivity.
         */
        public static TakePhotoFragment materialInstance(boolean isAdd) {
            Bundle bundle = new Bundle();
            TakePhotoFragment fragment = new TakePhotoFragment();
            bundle.putBoolean("material", true);
            bundle.putBoolean("isAdd", isAdd);
            fragment.setArguments(bundle);
            return fragment;
        }
        @Override
        public int bindLayout() {
            return R.layout.fragment_photo;
        }

        @Override
        public void doBusiness(Context mContext) {
            imgBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().finish();
                }
            });
            tvTitle.setText("拍照");
            initFile();
        }

        /**
         * 创建图片缓存路径
         */
        private void initFile(){
            // The result of mkdirs is not checked; if the folder is still missing, opening the
            // output file in onPictureTaken throws FileNotFoundException, which shows the failure
            // toast.
            if(!file.exists()){
                //创建文件夹
                file.mkdirs();
            }
        }

        @Override
        public void initView(View view) {
            super.initView(view);
            ivTakePhoto = view.findViewById(R.id.iv_take_pic);
            mHolder = surfaceView.getHolder();
            // Registering this fragment as the callback lets surface creation, change and
            // destruction start, restart and release the camera.
            mHolder.addCallback(this);
            surfaceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the preview only refocuses; the null callback means nothing follows
                    // the focus.
                    if (mCamera != null) mCamera.autoFocus(null);
                }
            });
            ivTakePhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                     capture();
                }
            });
            // Requires the fragment to be made through one of the two factory methods, since both
            // always set the arguments that are read here.
            isAdd = getArguments().getBoolean("isAdd",false);
            isMaterial = getArguments().getBoolean("material",false);
        }

        @Override
        public void fetchData() {

        }
        /**
         * Any exception from Camera.open, such as the camera being busy, becomes null, so callers
         * only need a null check.
         */
        private Camera getCamera(){
            Camera camera;
            try{
                camera=Camera.open();
            }catch(Exception e){
                camera=null;
            }
            return camera;
        }

        /**
         * The order is stop, then release, then null; clearing the field lets onResume's null
         * check open a fresh camera next time.
         */
        private void releaseCamera(){
            if(mCamera!=null){
                mCamera.setPreviewCallback(null);
                mCamera.stopPreview();
                mCamera.release();
                mCamera=null;
            }
        }

        /**
         * A null camera returns silently; the preview is rotated 90 degrees for portrait, and an
         * IOException from setPreviewDisplay is only logged, leaving the preview stopped.
         */
        private void startPreview(Camera camera, SurfaceHolder holder){
            if (camera == null) return;
            try {
                camera.setPreviewDisplay(holder);
                camera.setDisplayOrientation(90);
                camera.startPreview();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            startPreview(mCamera,mHolder);
        }

        /**
         * A change in surface size or format needs the preview stopped and started again on the
         * same holder.
         */
        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
            if (mCamera == null) return;
            mCamera.stopPreview();
            startPreview(mCamera,mHolder);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            // Also released in onPause; the null check inside releaseCamera makes a second call do
            // nothing.
            releaseCamera();
        }
        /**
         * Receives the picture passed as the JPEG callback of takePicture, saves it, and either
         * leaves for the next screen or shows a toast and restarts the preview.
         */
        private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                // The name is the current time in milliseconds plus a suffix, for example
                // 12345temp.png.
                String name = System.currentTimeMillis() + "temp.png";
                File file = new File(SDPATH, name);
                try {
                    FileOutputStream output = new FileOutputStream(file);
                    // The finally block closes the stream even if write throws, and that
                    // IOException then reaches the outer catch.
                    try {
                        output.write(data);
                    } finally {
                        output.close();
                    }
                    List<ImageBean> list = new ArrayList<>();
                    ImageBean bean = new ImageBean();
                    bean.setSelected(true);
                    bean.setPath(file.getAbsolutePath());
                    bean.setName(name);
                    // Height and width are both the screen width, so the bean describes a square
                    // image.
                    bean.setHeight(MallUtil.screenWidth(getActivity()));
                    bean.setWidth(MallUtil.screenWidth(getActivity()));
                    list.add(bean);
                    // material with isAdd goes to materialAddMore, material without it goes to
                    // materialStart, and any other case goes to ImageTagActivity with the isAdd
                    // flag.
                    if (isMaterial) {
                        if (isAdd) {
                            NoteReleaseActivity.materialAddMore(getActivity(),list);
                            return;
                        } else {
                            NoteReleaseActivity.materialStart(getActivity(),list);
                        }
                    } else {
                        ImageTagActivity.start(getActivity(), list, isAdd,false);
                    }
                    getActivity().finish();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "保存失败", Toast.LENGTH_SHORT).show();
                    if (mCamera != null) mCamera.startPreview();
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "保存失败", Toast.LENGTH_SHORT).show();
                    if (mCamera != null) mCamera.startPreview();
                }

            }
        };

        private void capture() {

            // Does nothing when no camera is open.
            if (mCamera == null) return;
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setPictureFormat(ImageFormat.JPEG);
            parameters.setPreviewSize(400,800);
            parameters.setPictureSize(MallUtil.screenWidth(getActivity()),MallUtil.screenWidth(getActivity()));
                                                                                //设置闪光灯
            parameters.setFlashMode("auto");
            // Focus and shutter are posted to run later on the current thread's looper; the
            // picture is taken only if autofocus reports success, so a failed focus takes no photo
            // and shows no message.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    mCamera.autoFocus(new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                            if (success) {
                                mCamera.takePicture( null, null, pictureCallback);
                            }
                        }
                    });

                }
            });

        }

        @Override
        public void onResume() {
            super.onResume();
            // Opens a camera only when none is held and starts the preview if the surface holder
            // already exists; otherwise surfaceCreated starts it later.
            if(mCamera==null){
                mCamera=getCamera();
                if(mHolder!=null) startPreview(mCamera, mHolder);
            }
        }

        @Override
        public void onPause() {
            super.onPause();
            // Releasing on pause frees the camera for other apps, and onResume reopens it.
            releaseCamera();
        }
}
