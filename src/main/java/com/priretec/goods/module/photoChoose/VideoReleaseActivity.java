/*
 * Form for publishing a video note. It shows the cover, lets the user change the cover or preview
 * the video, pick a product, a nearby place and a topic, and on publish uploads the cover and the
 * video on two threads through QNHandler. When both URLs are known, it posts a NoteAdd request
 * built from the URLs and the form fields. uploadPath holds the cover at index 0 and the video at
 * index 1, and the upload at index 0 fills coverUrl while the other fills videoUrl. In material
 * mode the product label comes from the "mall" preferences, product picking is blocked and the
 * note is sent with type 3 and a product class id.
 */
package com.priretec.goods.module.photoChoose;

import com.priretec.goods.AppUrl;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.priretec.goods.MainActivity;
import com.priretec.goods.R;
import com.priretec.goods.Utils.BottomSheetDialogUtils;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.LocationUtils;
import com.priretec.goods.Utils.QNHandler;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.Utils.ScreenUtils;
import com.priretec.goods.Utils.ToastUtils;
import com.priretec.goods.Utils.UserInfo;
import com.priretec.goods.attach.SearchActivity;
import com.priretec.goods.base.BaseActivity;
import com.priretec.goods.base.MessageEvent;
import com.priretec.goods.module.photoChoose.bean.TagBean;
import com.priretec.goods.module.photoChoose.bean.TagLocationBean;
import com.priretec.goods.module.photoChoose.fragment.UpdateVideoCoverActivity;
import com.priretec.goods.product.ShopItemInfo;
import com.priretec.goods.views.XCRoundRectImageView;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import com.qiniu.android.http.ResponseInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public class VideoReleaseActivity extends BaseActivity {
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.roundImagview)
    XCRoundRectImageView xcRoundRectImageView;
    @BindView(R.id.et)
    EditText et;
    @BindView(R.id.iv_tag)
    ImageView ivTag;
    @BindView(R.id.tv_topic)
    TextView tvTopic;
    @BindView(R.id.tv_tip)
    TextView tvTip;
    @BindView(R.id.rl_tab)
    RelativeLayout rlTab;
    @BindView(R.id.iv_loc)
    ImageView ivLoc;
    @BindView(R.id.tv_location)
    TextView tvLocation;
    @BindView(R.id.rl_location)
    RelativeLayout rlLocation;
    @BindView(R.id.iv_good)
    ImageView ivGood;
    @BindView(R.id.tv_good)
    TextView tvGood;
    @BindView(R.id.rl_good)
    RelativeLayout rlGood;

    private Intent intent;
    private String imagePath;
    private String videoPath;
    private String videoUrl;
    private String coverUrl;
    /**
     * Order matters: index 0 is the cover and index 1 the video; onActivityResult replaces only
     * index 0, and the upload callbacks map the index to coverUrl or videoUrl.
     */
    private List<String> uploadPath;
    private QNHandler qnHandler;
    /**
     * Topic id sent as SOCIAL_TOPIC_ID; stays 0 unless a preset topic or a picked tag sets it.
     */
    private int tagId;
    /**
     * Null until a product is chosen in SearchActivity; when null, no product tag is sent.
     */
    private ShopItemInfo shopItemInfo;
    private boolean isMatetial;

    public static void start(Context context, String imagePath, String videoPath) {
        Intent starter = new Intent(context, VideoReleaseActivity.class);
        starter.putExtra("imagePath", imagePath);
        starter.putExtra("videoPath", videoPath);
        context.startActivity(starter);
    }

    /**
     * Same as start but also sets "material", which switches the screen into material mode.
     */
    public static void materialStart(Context context, String imagePath, String videoPath) {
        Intent starter = new Intent(context, VideoReleaseActivity.class);
        starter.putExtra("imagePath", imagePath);
        starter.putExtra("videoPath", videoPath);
        starter.putExtra("material", true);
        context.startActivity(starter);
    }
    @Override
    public int bindLayout() {
        return R.layout.activity_video_release;
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        tvTitle.setText("");
        tvRight.setText("发布");

        uploadPath = new ArrayList<>();
        // In material mode the product label shows the class name saved under "clsName", or an
        // empty string if none is saved.
        isMatetial = getIntent().getBooleanExtra("material", false);
        if (isMatetial) {
            String clsName = getSharedPreferences("mall", MODE_PRIVATE).getString("clsName", "");
            tvGood.setText(clsName);
        }
        // A preset topic fills and locks the topic row; the map must hold a String under "title"
        // and an Integer under "id", or the casts fail.
        if(UserInfo.instance().getIssueTopicMap() != null) {
            String title = (String) UserInfo.instance().getIssueTopicMap().get("title");
            tvTopic.setText(title);
            tvTip.setVisibility(View.GONE);
            tagId = (int) UserInfo.instance().getIssueTopicMap().get("id");
        }

    }

    @Override
    public void doBusiness(Context mContext) {
        intent = getIntent();
        imagePath = intent.getStringExtra("imagePath");
        videoPath = intent.getStringExtra("videoPath");
        // uploadPath is created in initView, so initView must run before this method.
        uploadPath.add(imagePath);
        uploadPath.add(videoPath);

        GlideApp.with(this).load(imagePath).into(xcRoundRectImageView);
        xcRoundRectImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUpdateCoverDialog();
            }
        });
    }

    private void showUpdateCoverDialog() {
        BottomSheetDialogUtils.showUpdateVedioCoverDialog(this, new BottomSheetDialogUtils.OnUpdateVideoCoverClickListener() {
            @Override
            public void onUpdateCoverListener() {
                Intent intent = new Intent(VideoReleaseActivity.this, UpdateVideoCoverActivity.class);
                intent.putExtra("videoPath", videoPath);
                // Request code 0 is the cover update and 1 is the product search; onActivityResult
                // tells the two results apart by this code.
                startActivityForResult(intent, 0);
            }

            @Override
            public void onPreviewVideoListener() {
                PreviewVideoActivity.start(videoPath, VideoReleaseActivity.this);
            }
        });
    }

    @OnClick({R.id.iv_back, R.id.rl_good, R.id.rl_location, R.id.rl_tab,R.id.tv_right})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_good: //选择商品
                // In material mode the product is fixed, so this row ignores taps.
                if (isMatetial) {
                    return;
                }
                Intent intent = new Intent(this, SearchActivity.class);
                intent.putExtra("FROM", 1);
                startActivityForResult(intent, 1);
                getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                break;
            case R.id.rl_location: //获取地址
                getAddressByLocation();
                break;
            case R.id.rl_tab:
                FullScreenTagDialogFragment dialogFragment = new FullScreenTagDialogFragment();
                dialogFragment.setOnCheckedListener(new FullScreenTagDialogFragment.OnCheckedListener() {
                    @Override
                    public void onChecked(TagBean chechItem) {
                        // A null pick resets the topic row to its placeholder.
                        if (null != chechItem) {
                            tagChange(chechItem.getNAME());
                            tagId = chechItem.getID();
                        } else {
                            tagChange("");
                        }
                    }
                });
                dialogFragment.show(getActivity().getSupportFragmentManager());
                break;
            case R.id.tv_right:
                commitPhotoAndVideo();
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On RESULT_OK the returned intent is expected to carry the extras; the new cover replaces
        // index 0 so the video stays at index 1.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            String coverPath = data.getStringExtra("coverPath");
            this.imagePath = coverPath;
            uploadPath.set(0, imagePath);
            GlideApp.with(this).load(coverPath).into(xcRoundRectImageView);
        } else if (requestCode == 1 && resultCode == RESULT_OK) {
            shopItemInfo = data.getParcelableExtra("data");
            goodChange(shopItemInfo);
        }
    }


    /**
     * Shows a loading dialog, asks for the device location and posts its longitude and latitude
     * with coord_type wgs84ll to LocationFilter; the dialog is cancelled on success, on request
     * failure and on any exception while building the request.
     */
    public void getAddressByLocation() {
        LoadingDialog.make(this).show();
        LocationUtils.getInstance(this).getLngAndLat(new LocationUtils.OnLocationResultListener() {
            @Override
            public void onLocationResult(Location location) {
                // A null location throws here and lands in the catch, which cancels the dialog.
                try {
                    JSONObject object = new JSONObject();
                    object.put("LONGITUDE", location.getLongitude());
                    object.put("LATITUDE", location.getLatitude());
                    object.put("coord_type", "wgs84ll");


                    HttpClient.getInstance(VideoReleaseActivity.this).requestAsyn("LocationFilter", HttpClient.TYPE_POST_JOSN, object, new HttpClient.ReqCallBack() {

                        @Override
                        public void onReqSuccess(String result) {
                            LoadingDialog.cancel();
                            onResponse(result, "");

                        }

                        @Override
                        public void onReqFailed(String errorMsg) {
                            LoadingDialog.cancel();
                            ToastUtils.showToast(VideoReleaseActivity.this, TextUtils.isEmpty(errorMsg) ? "获取默认地址失败，请稍后重试" : errorMsg);
                        }
                    });
                } catch (Exception e) {
                    LoadingDialog.cancel();
                    e.printStackTrace();
                }
            }

            @Override
            public void OnLocationChange(Location location) {

            }
        });
    }

    /**
     * On success with a non-empty DATA array, the entries are parsed into TagLocationBean and
     * offered in a bottom sheet. On any other CODE the toast text is ERROR if present, else
     * errorMsg, else a default; for example, an empty ERROR with errorMsg "" shows the default. A
     * missing ERROR key throws and is only logged.
     */
    private void onResponse(String result, String errorMsg) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.getInt("CODE") == ResponseCodeUtils.CODE_SUCCESS) {
                if (JSON.parseObject(result).getJSONArray("DATA") != null && JSON.parseObject(result).getJSONArray("DATA").size() > 0) {
                    List<TagLocationBean> list = JSON.parseArray(String.valueOf(JSON.parseObject(result).getJSONArray("DATA")), TagLocationBean.class);
                    if (list != null && list.size() > 0) {
                        BottomSheetDialogUtils.showLocationBottomSheetDialog(this, this, list, new BottomSheetDialogUtils.OnAddressItemSelected() {
                            @Override
                            public void onAddressItemSelected(TagLocationBean address) {
                                locationChange(address.getNAME());
                            }
                        });
                    } else {
                        ToastUtils.showToast(this, "暂无地址信息");
                    }
                }

            } else {
                String responseMsg = jsonObject.getString("ERROR");
                if (TextUtils.isEmpty(responseMsg)) {
                    if (TextUtils.isEmpty(errorMsg)) {
                        errorMsg = "获取默认地址失败，请稍后重试";
                    }
                } else {
                    errorMsg = responseMsg;
                }
                ToastUtils.showToast(this, errorMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty name falls back to the default location label.
     */
    private void locationChange(String locationText) {
        if (!TextUtils.isEmpty(locationText)) {
            tvLocation.setText(locationText);
        } else {
            tvLocation.setText("你的位置");
        }
    }

    /**
     * A preset topic from UserInfo locks the row, so picks from the tag dialog are ignored here.
     */
    private void tagChange(String tagText) {
        if (UserInfo.instance().getIssueTopicMap() != null) {
            return;
        }
        if (!TextUtils.isEmpty(tagText)) {
            tvTopic.setText(tagText);
            tvTip.setVisibility(View.GONE);
        } else {
            tvTopic.setText(" # 参与话题");
            tvTip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null product falls back to the default product label.
     */
    private void goodChange(ShopItemInfo shopItemInfo) {
        if (shopItemInfo != null) {
            tvGood.setText(shopItemInfo.getName());
        } else {
            tvGood.setText("关联商品");
        }
    }

    private void commitPhotoAndVideo() {
        // An empty note text stops here with a prompt, before any upload starts.
        if (TextUtils.isEmpty(et.getText().toString())) {
            LoadingDialog.cancel();
            ToastUtils.showToast(getActivity(), "说点什么吧...");
            return;
        }
        LoadingDialog.make(this).show();
        if (qnHandler == null) {
            qnHandler = new QNHandler();
        }
        // Clearing both URLs means doCommit waits for this attempt's two uploads and does not
        // reuse URLs from an earlier try.
        coverUrl = null;
        videoUrl = null;
        // Each path gets its own thread; finalI carries the index into the callback to tell cover
        // from video.
        for (int i = 0; i < uploadPath.size(); i++) {
            int finalI = i;
            new Thread() {
                @Override
                public void run() {
                    qnHandler.uploadPicWithProgress(uploadPath.get(finalI), new QNHandler.UploadCallBack() {
                        @Override
                        public void success(String imgUrl) {
                            // The upload result is a key, and it is appended to the file host to
                            // form the stored URL.
                            imgUrl = AppUrl.fileUrl() + imgUrl;
                            // The lock on the activity orders the two success callbacks, so the
                            // second one to finish sees both URLs. For example, if the cover
                            // finishes first, videoUrl is still null and nothing is sent until the
                            // video callback runs.
                            synchronized (VideoReleaseActivity.this) {
                                if (finalI == 0) {
                                    coverUrl = imgUrl;
                                } else {
                                    videoUrl = imgUrl;
                                }
                                // Only the upload that completes both the cover and the video triggers doCommit.
                                if (coverUrl != null && videoUrl != null) {
                                    doCommit();
                                }
                            }
                        }

                        @Override
                        public void fail(String error, ResponseInfo info) {
                            LoadingDialog.cancel();
                            Toast.makeText(VideoReleaseActivity.this, "图片上传失败", Toast.LENGTH_SHORT).show();
                        }
                    }, new QNHandler.UpLoadProgressCallBack() {
                        @Override
                        public void onProgress() {

                        }
                    });
                }
            }.start();
        }
    }

    /**
     * Called from an upload thread while holding the activity lock; it builds the NoteAdd body and
     * sends it asynchronously.
     */
    private void doCommit() {
        JSONObject object = new JSONObject();
        JSONArray mediaArray = new JSONArray();
        JSONArray tagArray = new JSONArray();
        JSONObject goodsObject = new JSONObject();
        try {
            // The media list holds one entry, the uploaded video, with MEDIA_TYPE 2.
            goodsObject.put("MEDIA_URL",videoUrl); // 视频地址
            goodsObject.put("USER_ID", UserInfo.instance().getUserId()); // 用户
            goodsObject.put("MEDIA_TYPE", 2); // 1图片 2 视频
            goodsObject.put("SOURCE_TYPE", 2);
            goodsObject.put("SORT_NO", 0);
            goodsObject.put("ID", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mediaArray.put(goodsObject);


        try {
            // Without a chosen product the tag list is sent empty.
            if(shopItemInfo != null) {
                JSONObject tag = new JSONObject();
                tag.put("SOURCE_TYPE", 2);// 1 帖子2 商品
                tag.put("SOURCE_ID", shopItemInfo.getId());// 商品
                tag.put("MESSAGE", shopItemInfo.getName());
                tag.put("MEDIA_ID", 0);
                tag.put("PIC_URL",shopItemInfo.getCover());
                tagArray.put(tag);
            }

            object.put("ADDED_SOCIAL_MEDIA_TAG_LIST", tagArray);
            object.put("NOTE_TYPE", 1);
            object.put("USER_ID", UserInfo.instance().getUserId());
            object.put("CONTENT_TYPE", 3); // 1文字2图片3视频
            // Height and width are both the screen width, describing a square cover.
            object.put("COVER_HEIGHT", ScreenUtils.getWidth(this));// 视频封面 - 高
            object.put("COVER_WIDTH", ScreenUtils.getWidth(this));// 视频封面 - 宽
            object.put("COVER_URL", coverUrl);// 视频封面 - URL
            object.put("TEXT_CONTENT", et.getText().toString()); // 帖子内容
            object.put("SOCIAL_TOPIC_ID", tagId);
            object.put("ADDED_SOCIAL_MEDIA_LIST", mediaArray);
            // Material mode overwrites NOTE_TYPE 1 with 3 and adds the class id from preferences,
            // 0 when none is saved.
            if (isMatetial) {
                int clsId = getSharedPreferences("mall", MODE_PRIVATE).getInt("clsId", 0);
                object.put("PRODUCT_CLS_ID", clsId);
                object.put("NOTE_TYPE", 3);
            }
            Log.e("paramssss==", object.toString());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        HttpClient.getInstance(this).requestAsyn("NoteAdd", HttpClient.TYPE_POST_JOSN, object, new HttpClient.ReqCallBack() {
            @Override
            public void onReqSuccess(String result) {
                LoadingDialog.cancel();
                // CODE is compared as a string with the success code; on success the app returns
                // to MainActivity, posts a refresh event for note lists and closes this screen,
                // and otherwise the server's ERROR text is shown.
                if (JSON.parseObject(result).getString("CODE").equals(String.valueOf(ResponseCodeUtils.CODE_SUCCESS))) {
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    startActivity(intent);
                    // 通知刷新笔记列表
                    EventBus.getDefault().post(new MessageEvent("refreshNoteList"));
                    VideoReleaseActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                    finish();
                } else {
                    ToastUtils.showToast(getActivity(), JSON.parseObject(result).getString("ERROR"));
                }
                Log.e("noteadd s", result);
            }

            @Override
            public void onReqFailed(String errorMsg) {
                LoadingDialog.cancel();
                ToastUtils.showToast(getActivity(), errorMsg);
                Log.e("noteadd e", errorMsg);
            }
        });
    }
}
