/*
 * Shows the profile stored in the UserInfo singleton each time the screen resumes and lets the
 * user replace the portrait. A picked image's uri is turned into a file path and uploaded through
 * QNHandler. The returned key, prefixed with AppUrl.fileUrl(), is posted as PORTRAIT to
 * "ProfileModify". The loading dialog shown before the upload is closed on every outcome: upload
 * failure, an exception while building the request, or modifyResponse. A successful reply replaces
 * the stored profile and redraws the screen from it.
 */
package com.priretec.goods.user;

import com.priretec.goods.AppUrl;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import com.priretec.goods.R;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.QNHandler;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.Utils.Topbar;
import com.priretec.goods.Utils.UserInfo;
import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

/**
 * The user's profile: portrait and nickname. A new portrait is picked from the album, uploaded to
 * the image store and saved through "ProfileModify"; the nickname is edited in NickNameActivity.
 */
public class UserInfoActivity extends AppCompatActivity {

    /**
     * Matches the album pick in onActivityResult; results carrying any other request code are
     * ignored.
     */
    private static final int REQUEST_ALBUM = 11004;

    private ImageView portraitView;
    private TextView nickView;
    /**
     * Created by the first upload and reused for later uploads from this screen.
     */
    private QNHandler qnHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info_edit);
        Topbar topbar = findViewById(R.id.user_info_topbar);
        topbar.setTitle("个人资料");
        topbar.setShowTopActivity(this);
        portraitView = findViewById(R.id.user_info_portrait);
        nickView = findViewById(R.id.user_info_nick);
        findViewById(R.id.user_info_portrait_row).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_ALBUM);
            }
        });
        findViewById(R.id.user_info_nick_row).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(UserInfoActivity.this, NickNameActivity.class));
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }
        });
    }

    /**
     * Shows the stored profile again, so a nickname changed in NickNameActivity appears on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        showProfile();
    }

    /**
     * Reads both values from UserInfo; with an empty portrait the image view keeps whatever it
     * showed before.
     */
    private void showProfile() {
        nickView.setText(UserInfo.instance().getNickName());
        String portrait = UserInfo.instance().getPortrait();
        if (!TextUtils.isEmpty(portrait)) {
            // Loads the address that MallUtil.qnUrl builds from the stored portrait with 150 and
            // 150, cropped to a circle.
            GlideApp.with(this).load(MallUtil.qnUrl(portrait, 150, 150)).circleCrop().into(portraitView);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returns early for another request, a cancelled pick, or a result without a uri, before
        // any dialog is shown.
        if (requestCode != REQUEST_ALBUM || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        String path = filePath(data.getData());
        // An empty path, from an unsupported scheme or a MediaStore query with no row, ends with a
        // toast and no upload.
        if (TextUtils.isEmpty(path)) {
            Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
            return;
        }
        LoadingDialog.make(this).show();
        if (qnHandler == null) {
            qnHandler = new QNHandler();
        }
        qnHandler.uploadPic(path, new QNHandler.UploadCallBack() {
            @Override
            public void success(String key) {
                // The upload's key is appended to AppUrl.fileUrl() directly, so the stored
                // portrait is that prefix followed by the key.
                modifyPortrait(AppUrl.fileUrl() + key);
            }

            @Override
            public void fail(String key, ResponseInfo info) {
                LoadingDialog.cancel();
                Toast.makeText(UserInfoActivity.this, "头像上传失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * A file: or scheme-less uri is its own path; a content: uri is looked up in MediaStore.
     */
    private String filePath(Uri uri) {
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Any scheme other than none, file or content, http for example, gives null.
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        String path = null;
        // Only the DATA column is asked for and only the first row is read; a null cursor or an
        // empty one leaves path null.
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }

    /**
     * Sends the same fields as NickNameActivity, with the new portrait. The reply's DATA is the
     * updated user, which is stored.
     */
    private void modifyPortrait(String portrait) {
        try {
            JSONObject jsonObject = new JSONObject();
            // Gender and nickname are resent from the stored profile so that only the portrait
            // changes.
            jsonObject.put("Gender", UserInfo.instance().getGender());
            jsonObject.put("NICK_NAME", UserInfo.instance().getNickName());
            jsonObject.put("PORTRAIT", portrait);
            // Both callbacks go through modifyResponse: success passes an empty error, failure an
            // empty result, and the error is checked first.
            HttpClient.getInstance(this).requestAsyn("ProfileModify", HttpClient.TYPE_POST_JOSN, jsonObject, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    modifyResponse(result, "");
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    modifyResponse("", errorMsg);
                }
            });
        } catch (Exception e) {
            // An exception while building or sending the request only closes the dialog; no toast
            // is shown.
            LoadingDialog.cancel();
            e.printStackTrace();
        }
    }

    private void modifyResponse(String result, String error) {
        LoadingDialog.cancel();
        if (!TextUtils.isEmpty(error)) {
            Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            JSONObject object = new JSONObject(result);
            // A reply without CODE reads as 0 and is compared to CODE_SUCCESS like any other code;
            // an empty ERROR falls back to the generic failure toast.
            if (object.optInt("CODE", 0) != ResponseCodeUtils.CODE_SUCCESS) {
                String errorStr = object.optString("ERROR");
                Toast.makeText(this, TextUtils.isEmpty(errorStr) ? "提交失败" : errorStr, Toast.LENGTH_SHORT).show();
                return;
            }
            // getJSONObject throws when DATA is missing, so such a reply lands in the catch with
            // the failure toast and the stored profile unchanged.
            UserInfo.instance().setInfo(object.getJSONObject("DATA"));
            Toast.makeText(this, "提交成功", Toast.LENGTH_SHORT).show();
            showProfile();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "提交失败", Toast.LENGTH_SHORT).show();
        }
    }
}
