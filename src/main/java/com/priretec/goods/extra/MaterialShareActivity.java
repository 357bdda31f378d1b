/*
 * Shows a grid of the images passed in the launching intent and lets the user toggle which ones to
 * share by tapping cells. The share icon first checks that something is selected. If the first
 * image has no local path, it downloads each selected image in turn through Glide, saves each to
 * the album with its local path stored, and then opens the system chooser with media-store URIs.
 * Otherwise it sends the selected files straight to a fixed external component. The selected flags
 * and local paths live on the MaterialItemMedia objects in imgArr, which the grid, the download
 * chain and both share builders all read.
 */
package com.priretec.goods.extra;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.priretec.goods.R;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.Topbar;
import com.priretec.goods.Utils.file.ImgFileUtils;
import com.priretec.goods.product.beans.MaterialItemMedia;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

public class MaterialShareActivity extends AppCompatActivity {
    private GridView gridView;
    /**
     * Images from the intent's "image" extra; the selection flag and local path of each are
     * written here as the user taps and downloads finish.
     */
    private ArrayList<MaterialItemMedia> imgArr;
    /**
     * Cell size in pixels from the intent, 0 when the extra is absent; used for each cell's layout
     * and for the thumbnail URL.
     */
    private int width, height;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_share);
        Topbar topbar = (Topbar)this.findViewById(R.id.material_share_bar);
        topbar.setTitle("分享图片");
        topbar.setOnTopbarClick(new Topbar.topbarClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {

            }
        });
        gridView = (GridView)this.findViewById(R.id.material_share_grid_view);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long idItem) {
                // The cell is redrawn directly through the holder in its tag instead of notifying
                // the adapter, so only the tapped cell reloads.
                MaterialItemMedia media = imgArr.get(position);
                boolean bChecked = media.getSelected();
                bChecked = !bChecked;
                media.setSelected(bChecked);
                MaterialShareAdapter.MaterialShareCellHold hold = (MaterialShareAdapter.MaterialShareCellHold)view.getTag();
                hold.showCell(media);
            }
        });
        Intent intent = this.getIntent();
        imgArr = intent.getParcelableArrayListExtra("image");
        width = intent.getIntExtra("width",0);
        height = intent.getIntExtra("height",0);
        MaterialShareAdapter adapter = new MaterialShareAdapter(this);
        gridView.setAdapter(adapter);
        ImageView shareView = (ImageView)this.findViewById(R.id.material_share_icon);
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareClick();
            }
        });
    }

    /**
     * Index of the next image for downloadImage. It goes back to 0 when a pass ends, so the next
     * tap starts from the first image again.
     */
    private int indexImg;
    private void shareClick() {
        // Any selected image allows sharing; with none, or with an empty list, a toast is shown
        // and nothing else happens, which also keeps get(0) below from running on an empty list.
        boolean hasChecked = false;
        for (MaterialItemMedia media : imgArr) {
            if (media.getSelected()) {
                hasChecked = true;
            }
        }
        if (!hasChecked) {
            Toast.makeText(this,"请选择分享的图片",Toast.LENGTH_SHORT).show();
            return;
        }
        // Whether a download pass is needed is judged only from the first image's local path: an
        // empty path starts the pass, otherwise the stored paths are shared directly.
        if (TextUtils.isEmpty(imgArr.get(0).getLocalPath())) {
            LoadingDialog.make(this).show();
            this.downloadImage();
        } else {
            this.shareCycle();
        }
    }

    private void downloadImage() {
        // End of a pass: the index goes back to 0, the loading dialog is closed and the saved
        // files are offered through the chooser.
        if (indexImg >= imgArr.size()) {
            indexImg = 0;
            LoadingDialog.cancel();
            originalShareImage();
            return;
        }
        if (indexImg == 0) {
            LoadingDialog.make(this).show();
        }
        MaterialItemMedia media = imgArr.get(indexImg);
        // Unselected images are skipped by advancing and recursing at once; selected ones advance
        // only from a Glide callback, so images load strictly one after another.
        if (media.getSelected()) {
            String mediaUrl = "";
            try {
                // Decoding errors are only printed and the load still goes ahead.
                mediaUrl = URLDecoder.decode(media.getMEDIA_URL(), "UTF-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                e.printStackTrace();
            }
            SimpleTarget<Bitmap> target = new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    Bitmap bitmap = resource;
                    if (bitmap != null) {
                        int size = bitmap.getByteCount();
                        int quality = 90;
                        // Quality scales down once the bitmap's byte count passes 1,200,000: a
                        // 2,400,000-byte bitmap gives 1200000.0 / 2400000 * 100 = 50, while
                        // 1,000,000 bytes keeps 90.
                        if (size > 1200000) {
                            quality = (int)(1200000.0 / size * 100.0);
                        }
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG,quality,stream);
                        // The saved path goes to the image at indexImg, which is still the one
                        // being loaded because the index only moves after this.
                        String filePath = ImgFileUtils.saveImageToAlbum(MaterialShareActivity.this,bitmap);
                        imgArr.get(indexImg).setLocalPath(filePath);
                    }
                    indexImg ++;
                    downloadImage();
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    // A failed load still advances; the image keeps whatever local path it had,
                    // and one with none is left out of the share list.
                    indexImg ++;
                    downloadImage();
                }
            };
            GlideApp.with(this).asBitmap().load(mediaUrl).into(target);
        } else {
            indexImg ++;
            downloadImage();
        }

    }

    private void saveImageToAlbum(Bitmap bitmap) {
        String filePath = ImgFileUtils.saveImageToAlbum(this,bitmap);
        imgArr.get(indexImg).setLocalPath(filePath);
    }

    /*分享到微信朋友圈*/
    private void shareCycle() {
        // Builds a multi-image send intent aimed at one fixed component and starts it from a new
        // thread; any exception, such as that component not being installed, is only printed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent intent = new Intent();
                    ComponentName comp = new ComponentName("com.tencent.mm","com.tencent.mm.ui.tools.ShareToTimeLineUI");
                    intent.putExtra("Kdescription", "分享朋友圈的图片说明");
                    intent.setComponent(comp);
                    intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                    intent.setType("image/*");

                    ArrayList<Uri> imageUris = new ArrayList<Uri>();
                    for(int i = 0; i < imgArr.size(); i++) {
                        MaterialItemMedia item = imgArr.get(i);
                        // Only selected images with a stored local path are attached.
                        if (item.getSelected() && !TextUtils.isEmpty(item.getLocalPath())) {
                            File file = new File(item.getLocalPath());
                            // From Android N on, files go through FileProvider with this
                            // authority, which must match a provider the app declares; older
                            // versions use plain file URIs.
                            Uri uri = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ? FileProvider.getUriForFile(MaterialShareActivity.this,
                                    "com.priretec.goods.provider", file):Uri.fromFile(file);
                            imageUris.add(uri);
                        }
                    }
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }


    /**
     * 调用系统，分享图片
     */
    private void originalShareImage() {
        try {
            Intent intent = new Intent();

            ArrayList<Uri> imageUris = new ArrayList<Uri>();
            for(int i = 0; i < imgArr.size(); i++) {
                MaterialItemMedia item = imgArr.get(i);
                // Images left without a local path, for example after a failed download, are
                // skipped.
                if (!item.getSelected() || TextUtils.isEmpty(item.getLocalPath())) {
                    continue;
                }
                File file = new File(item.getLocalPath());
                // From Android N on, each file is mapped to a media-store content URI instead of a
                // file URI.
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                    Uri uri = getImageContentUri(file);
                    imageUris.add(uri);
                }else {
                    Uri uri = Uri.fromFile(file);
                    imageUris.add(uri);
                }


            }


            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("image/*");
            // Read and write grants let the receiving app open the content URIs.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
            startActivity(Intent.createChooser(intent, "分享图片"));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }




    /*查询图片在媒体库中的地址，查不到时插入一条记录*/
    private Uri getImageContentUri(File file){
        String filePath = file.getAbsolutePath();
        // Looks the image up by its absolute path in the external images table; a matching row
        // gives a content URI built from its id.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ", new String[] { filePath }, null);
        Uri result = null;
        if (cursor != null) {
            if (cursor.moveToFirst()){
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                Uri baseUri = Uri.parse("content://media/external/images/media");
                result = Uri.withAppendedPath(baseUri, "" + id);
            }
            cursor.close();
        }
        // With no matching row or no cursor, a new media-store record with this path is inserted
        // and its URI returned.
        if (result == null) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, filePath);
            result = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        return result;
    }




    /**
     * Adapts imgArr to grid cells; it reads the activity's fields directly, so changes to imgArr,
     * width and height show on the next bind.
     */
    class MaterialShareAdapter extends BaseAdapter {
        private Context context;

        public MaterialShareAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return imgArr.size();
        }

        @Override
        public Object getItem(int position) {
            return imgArr.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MaterialShareCellHold hold;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.material_share_grid_cell,null);
                hold = new MaterialShareCellHold(convertView);
                convertView.setTag(hold);
            } else {
                hold = (MaterialShareCellHold)convertView.getTag();
            }
            hold.showCell(imgArr.get(position));
            return convertView;
        }

        class MaterialShareCellHold {
            private ImageView imageView, checkView;
            public MaterialShareCellHold(View convertView) {
                imageView = (ImageView)convertView.findViewById(R.id.material_share_cell_image);
                // Each cell's image is sized to the width and height taken from the intent.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width,height);
                imageView.setLayoutParams(params);
                checkView = (ImageView)convertView.findViewById(R.id.material_share_cell_check);
            }

            public void showCell(MaterialItemMedia media) {
                // The thumbnail URL is built from the image URL and the cell size; the check icon
                // follows the selected flag, so recycled cells match the image they now show.
                String url = MallUtil.qnUrl(media.getMEDIA_URL(), width, height);
                GlideApp.with(context).load(url).placeholder(getResources().getDrawable(R.drawable.placehold_main)).into(imageView);
                if (media.getSelected()) {
                    checkView.setImageDrawable(getResources().getDrawable(R.drawable.nm_checked));
                } else {
                    checkView.setImageDrawable(getResources().getDrawable(R.drawable.nm_unchecked));
                }
            }
        }
    }
}
