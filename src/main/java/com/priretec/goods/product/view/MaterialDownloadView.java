/*
 * Downloads a video from a URL into external storage, shows percentage progress, then adds the
 * file to the device's video collection. startDownload decodes the URL, starts an HttpClient
 * download and keeps the returned Call so the cancel control can abort it. The download callbacks
 * update progressView, insert the MediaStore record and report the outcome. The listener gets
 * materialDownloadOver(true) only after a successful download, and false after a cancel tap or a
 * failure; it is read when each outcome fires, so it must be set before then.
 */
package com.priretec.goods.product.view;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priretec.goods.R;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.MallUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import okhttp3.Call;

public class MaterialDownloadView extends LinearLayout {

    /**
     * Shows the latest percentage from onDownloading.
     */
    private TextView progressView;
    /**
     * Call returned by the most recent startDownload; it stays null until then, so a cancel tap
     * before any download only notifies the listener.
     */
    private Call downloadCall;
    private OnMaterialDownloadListener listener;

    public MaterialDownloadView(Context context) {
        super(context);
        initView();
    }

    public MaterialDownloadView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Both constructors call this; inflating with this as the root attaches the layout's views as
     * children, so findViewById on the returned view finds them.
     */
    private void initView() {
        View view = View.inflate(getContext(), R.layout.material_video_download_view,
                this);
        progressView = view.findViewById(R.id.material_download_progress_view);
        TextView cancelView = view.findViewById(R.id.material_download_cancel_view);
        cancelView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelDownload();
            }
        });
    }


    /**
     * The listener hears false even when no download was ever started.
     */
    private void cancelDownload() {
        if (downloadCall != null) {
            downloadCall.cancel();
        }
        if (listener != null) {
            listener.materialDownloadOver(false);
        }
    }


    // Builds the MediaStore video record for the downloaded file
    private ContentValues getVideoContentValues(Context context, File paramFile, long paramLong) {
        ContentValues localContentValues = new ContentValues();
        localContentValues.put("title", paramFile.getName());
        localContentValues.put("_display_name", paramFile.getName());
        localContentValues.put("mime_type", "video/mp4");
        // One timestamp in milliseconds, from System.currentTimeMillis, is stored as the taken
        // time, and in seconds as the modified and added time.
        localContentValues.put("datetaken", Long.valueOf(paramLong));
        // Example: a timestamp of 123456789 ms is stored as 123456 s, because integer division
        // drops the remaining 789 ms.
        localContentValues.put("date_modified", Long.valueOf(paramLong / 1000));
        localContentValues.put("date_added", Long.valueOf(paramLong / 1000));
        // The path and byte length are read here, after onDownloadSuccess has handed over the
        // finished file.
        localContentValues.put("_data", paramFile.getAbsolutePath());
        localContentValues.put("_size", Long.valueOf(paramFile.length()));
        return localContentValues;

    }

    /**
     * Runs from onDownloadSuccess: it inserts the record into the external video collection, then
     * broadcasts a scan request carrying the Uri that insert returned.
     */
    private void saveVideoToAlbum(File file) {
        ContentResolver localContentResolver = getContext().getContentResolver();
        ContentValues localContentValues = getVideoContentValues(
                getContext(), file, System.currentTimeMillis());
        Uri localUri = localContentResolver
                .insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, localContentValues);
        // Ask the media scanner to pick up the new video
        getContext().sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE",
                localUri));
    }

    /**
     * Each call builds a new target file and replaces downloadCall, so a cancel tap aborts only
     * the most recent download.
     */
    public void startDownload(String downloadURL) {
        // Starting from an empty string sends a failed decode into the empty check below, which
        // shows a toast and returns before any request or listener call.
        String url = "";
        try {
            url = URLDecoder.decode(downloadURL, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(getContext(), "\u94fe\u63a5\u9519\u8bef", Toast.LENGTH_SHORT).show();
            return;
        }
        // The file goes directly under the external storage root, named from
        // MallUtil.getCurrentTime plus ".mp4".
        String fileDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        String fileName = MallUtil.getCurrentTime() + ".mp4";
        downloadCall = HttpClient.getInstance(getContext()).download(url, fileDir,
                fileName, new HttpClient.OnDownloadListener() {
                    @Override
                    public void onDownloadSuccess(File file) {
                        saveVideoToAlbum(file);
                        if (listener != null) listener.materialDownloadOver(true);
                    }

                    @Override
                    public void onDownloading(int progress) {
                        // Example: progress 42 is shown as "42%".
                        String text = progress + "%";
                        progressView.setText(text);
                    }

                    @Override
                    public void onDownloadFailed(Exception e) {
                        // A failure shows a toast and reports false, the same outcome as a cancel
                        // tap.
                        Toast.makeText(getContext(), "\u4e0b\u8f7d\u5931\u8d25", Toast.LENGTH_SHORT).show();
                        if (listener != null) listener.materialDownloadOver(false);
                    }
                });
    }


    public void setOnMaterialDownloadListener(OnMaterialDownloadListener listener) {
        this.listener = listener;
    }

    public interface OnMaterialDownloadListener {
        void materialDownloadOver(boolean isSuccessful);
    }
}
