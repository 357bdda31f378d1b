/*
 * Lets the user compose and publish a note from a grid of picked images, a text, an optional topic
 * and an optional location. The static starters pack the images into intent extras; commitList
 * holds the working image set, and imageAddBeans mirrors it as grid tiles plus an add tile while
 * there are fewer than nine. Publishing uploads each image on its own thread and stores each
 * resulting URL in qnList at the same index as its image. When the number of successful uploads
 * reaches commitList's size, doCommit posts the note to "NoteAdd". Later intents arrive through
 * onNewIntent and either replace commitList with an edited list or append new images, and the
 * tiles are rebuilt after each change.
 */
package com.priretec.goods.module.photoChoose;

import com.priretec.goods.AppUrl;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.QNHandler;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.Utils.ScreenUtils;
import com.priretec.goods.Utils.ToastUtils;
import com.priretec.goods.Utils.UserInfo;
import com.priretec.goods.base.BaseActivity;
import com.priretec.goods.base.MessageEvent;
import com.priretec.goods.module.photoChoose.adapter.ImageAddAdapter;
import com.priretec.goods.module.photoChoose.bean.ImageAddBean;
import com.priretec.goods.module.photoChoose.bean.ImageBean;
import com.priretec.goods.module.photoChoose.bean.ImageTagBean;
import com.priretec.goods.module.photoChoose.bean.TagBean;
import com.priretec.goods.module.photoChoose.bean.TagLocationBean;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import com.qiniu.android.http.ResponseInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public class NoteReleaseActivity  extends BaseActivity {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.rl_tab)
    RelativeLayout rlTab;
    @BindView(R.id.recycleView)
    RecyclerView recycleView;
    @BindView(R.id.tv_tip)
    TextView tvTip;
    @BindView(R.id.et)
    EditText et;

    private ImageAddAdapter imageAddAdapter;
    private GridLayoutManager mLayoutManager;
    /**
     * Uploaded image URLs, kept parallel to commitList: entry i is the URL for commitList entry i
     * once its upload succeeds.
     */
    private List<String> qnList = new ArrayList<>();
    /**
     * Images from the "pathList" extra; doBusiness makes commitList point at this same list
     * object.
     */
    private List<ImageBean> mPathList = new ArrayList<>();
    private List<ImageBean> mNewPathList = new ArrayList<>();
    /**
     * Working image list that the grid, the tag editor and the request body are built from.
     */
    private List<ImageBean> commitList = new ArrayList<>();
    /**
     * Grid tiles: type 0 is an image tile carrying its path, and type 1 is the empty-path add
     * tile. Rebuilds clear and refill this same list object, which is the one handed to the
     * adapter, and then notify the adapter.
     */
    List<ImageAddBean> imageAddBeans = new ArrayList<>();
    private QNHandler qnHandler;
    /**
     * Number of uploads that have succeeded in the current publish attempt; commitPhotos resets it
     * to zero.
     */
    private int uploadTaskCount;
    private final int UPLOAD_SUCCESS = 1;
    /**
     * Counts UPLOAD_SUCCESS messages in the same way as the upload success callback, and calls
     * doCommit once the count equals commitList's size.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == UPLOAD_SUCCESS) {
                uploadTaskCount++;
                if(uploadTaskCount==commitList.size()){
                    Log.e("qnList==",qnList.toString());
                    doCommit();
                }

            }
        }
    };
    private List<ImageBean> mSelectList = new ArrayList<>();
    private boolean isMaterial;
    /**
     * Topic id sent as SOCIAL_TOPIC_ID; it keeps the int default 0 unless a preset topic or a tag
     * selection sets it.
     */
    private int tagId;

    @BindView(R.id.iv_tag)
    ImageView ivTag;
    @BindView(R.id.tv_topic)
    TextView tvTopic;
    @BindView(R.id.iv_loc)
    ImageView ivLoc;
    @BindView(R.id.tv_location)
    TextView tvLocation;
    @BindView(R.id.rl_location)
    RelativeLayout rlLocation;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    private String coverUrl;



    /**
     * The cast needs the caller to pass an ArrayList; any other List type fails with
     * ClassCastException before the intent is built.
     */
    public static void start(Context context, List<ImageBean> mSelectList) {
        Intent intent = new Intent(context, NoteReleaseActivity.class);
        intent.putParcelableArrayListExtra("pathList", (ArrayList<? extends Parcelable>) mSelectList);
        context.startActivity(intent);
    }

    /**
     * Same as start, plus the "material" flag that initView reads to switch on the product-class
     * row, the simpler image sheet and NOTE_TYPE 3.
     */
    public static void materialStart(Context context, List<ImageBean> mSelectList) {
        Intent intent = new Intent(context, NoteReleaseActivity.class);
        intent.putParcelableArrayListExtra("pathList", (ArrayList<? extends Parcelable>) mSelectList);
        intent.putExtra("material", true);
        context.startActivity(intent);
    }

    /**
     * Puts images under "newPathList", so onNewIntent appends them to commitList instead of
     * replacing it.
     */
    public static void materialAddMore(Context context, List<ImageBean> mSelectList) {
        Intent intent = new Intent(context, NoteReleaseActivity.class);
        intent.putParcelableArrayListExtra("newPathList", (ArrayList<? extends Parcelable>) mSelectList);
        context.startActivity(intent);
    }

    public static void addMoreImage(Context context, List<ImageBean> mSelectList) {
        Intent intent = new Intent(context, NoteReleaseActivity.class);
        intent.putParcelableArrayListExtra("newPathList", (ArrayList<? extends Parcelable>) mSelectList);
        context.startActivity(intent);
    }

    /**
     * onNewIntent takes its edit branch whenever the "isEdit" key is present, whatever its value,
     * and then replaces commitList with "editList".
     */
    public static void editImage(Context context, List<ImageBean> mSelectList, boolean isEdit) {
        Intent intent = new Intent(context, NoteReleaseActivity.class);
        intent.putExtra("isEdit", isEdit);
        intent.putParcelableArrayListExtra("editList", (ArrayList<? extends Parcelable>) mSelectList);
        context.startActivity(intent);
    }
    @Override
    public int bindLayout() {
        return R.layout.activity_note_release;
    }

    @Override
    public void initView(View viewById) {
        super.initView(viewById);

        tvTitle.setText("");
        tvRight.setText("发布");

        // Defaults to false, so only intents built by materialStart turn on material mode.
        isMaterial = getIntent().getBooleanExtra("material", false);

        if (isMaterial) {
            // Builds the row from one 5dp unit: a 20dp square icon with 15dp margins on every
            // side, followed by a text view that fills the row's height.
            int margin = MallUtil.dp2px(this, 5);
            LinearLayout layout = findViewById(R.id.note_issue_wrap_layout);
            ImageView imageview = new ImageView(this);
            imageview.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            LinearLayout.LayoutParams image_param = new LinearLayout.LayoutParams(
                    4 * margin, 4 * margin);
            image_param.setMargins(3 * margin, 3 * margin, 3 * margin, 3 * margin);
            layout.addView(imageview, image_param);
            imageview.setImageDrawable(getResources().getDrawable(R.drawable.note_product));

            TextView textView = new TextView(this);
            textView.setTextSize(14);
            textView.setTextColor(getResources().getColor(R.color.textNormal));
            textView.setGravity(Gravity.CENTER_VERTICAL);
            LinearLayout.LayoutParams textViewParmas = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            layout.addView(textView, textViewParmas);

            SharedPreferences preferences = getSharedPreferences("mall", Context.MODE_PRIVATE);
            // Shows the product class name saved under "clsName" in the "mall" preferences, or an
            // empty label if none is stored.
            textView.setText(preferences.getString("clsName", ""));
        }

        // A topic already stored in UserInfo is shown directly, its hint is hidden and its id
        // becomes tagId. tagChange later returns early whenever this map exists, so the label
        // keeps this preset text.
        if (UserInfo.instance().getIssueTopicMap() != null) {
            String title = (String) UserInfo.instance().getIssueTopicMap().get("title");
            tvTopic.setText(title);
            tvTip.setVisibility(View.GONE);
            tagId = (Integer) UserInfo.instance().getIssueTopicMap().get("id");
        }
    }

    /**
     * Publishing needs non-empty text. The loading dialog is cancelled before returning so it does
     * not stay on screen after the toast.
     */
    private void commitPhotos() {
        if(TextUtils.isEmpty(et.getText().toString())){
            LoadingDialog.cancel();
            ToastUtils.showToast(getActivity(),"说点什么吧...");
            return;
        }
        final List<String> pathList = new ArrayList<>();
        uploadTaskCount = 0;
        // qnList is first filled with one empty placeholder per image, so that set(finalI, …) can
        // write each URL at its image's index in whatever order the uploads finish. With no
        // images, no upload starts and doCommit is never reached.
        qnList.clear();
        for (int i = 0; i < commitList.size(); i++) {
            pathList.add(commitList.get(i).getPath());
            qnList.add("");
        }

        for (int i = 0; i <pathList.size() ; i++) {
            if (qnHandler == null) {
                qnHandler = new QNHandler();
            }
            LoadingDialog.make(this).show();
            final int finalI = i;
            // Each image gets its own thread. finalI pins the index so a callback writes to its
            // own qnList slot and not to the loop's later value.
            new Thread(){
                @Override
                public void run() {
                    qnHandler.uploadPicWithProgress(pathList.get(finalI), new QNHandler.UploadCallBack() {
                        @Override
                        public void success(String url) {
                                // The returned key is prefixed with AppUrl.fileUrl() to form the
                                // stored URL. Once the success count equals commitList's size,
                                // every slot has been filled and the note is posted.
                                String fullUrl = AppUrl.fileUrl() + url;
                                qnList.set(finalI,fullUrl);
                                Log.e("url==",fullUrl);
                                uploadTaskCount++;
                                if (uploadTaskCount==commitList.size()) {
                                    Log.e("qnList==",qnList.toString());
                                    doCommit();
                                }

                        }

                        @Override
                        public void fail(String key, ResponseInfo info) {
                            LoadingDialog.cancel();
                            Toast.makeText(NoteReleaseActivity.this, "图片上传失败", Toast.LENGTH_SHORT).show();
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
     * Walks backwards so that removing an element does not shift entries that are still to be
     * checked. Every image with a matching path is removed, duplicates included.
     */
    private void deleteData(String path) {
        for (int i = commitList.size() - 1; i >= 0; i--) {
            if (path.equals(commitList.get(i).getPath())) {
                commitList.remove(commitList.get(i));
            }
        }
        // Rebuilds the tiles from commitList. For example, 3 images give 3 image tiles plus an add
        // tile, while 9 images give 9 tiles and no add tile.
        imageAddBeans.clear();
        for (int i = 0; i < commitList.size(); i++) {
            imageAddBeans.add(new ImageAddBean(commitList.get(i).getPath(), 0));
        }
        if(imageAddBeans.size()<9){
            imageAddBeans.add(new ImageAddBean("",1));
        }
        if (imageAddAdapter != null) {
            imageAddAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void doBusiness(Context mContext) {
        if (getIntent() != null) {
            mPathList = getIntent().getParcelableArrayListExtra("pathList");
        }
        // commitList and mPathList now refer to the same list, so later removals and appends
        // through commitList also change mPathList.
        commitList = mPathList;
        Log.e("mPathList", mPathList.toString());
        imageAddBeans.clear();
        for (int i = 0; i < mPathList.size(); i++) {
            imageAddBeans.add(new ImageAddBean(mPathList.get(i).getPath(), 0));
        }
        // addImageListView appends the add tile when needed, so the loop above builds only image
        // tiles.
        addImageListView(imageAddBeans);
    }

    @OnClick({R.id.iv_back, R.id.rl_location,R.id.rl_tab,R.id.tv_right})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_location:
                getAddressByLocation();
                break;
            case R.id.rl_tab:
                FullScreenTagDialogFragment fullScreenDialogFragment = new FullScreenTagDialogFragment();
                // A selected tag updates the topic label and tagId. A null selection only resets
                // the label and leaves tagId unchanged.
                fullScreenDialogFragment.setOnCheckedListener(new FullScreenTagDialogFragment.OnCheckedListener() {
                    @Override
                    public void onChecked(TagBean bean) {
                        if(bean!=null){
                            tagChange(bean.getNAME());
                            tagId=bean.getID();
                        }else {
                            tagChange("");
                        }
                    }
                });
                fullScreenDialogFragment.show(getActivity().getSupportFragmentManager());
                break;
            case R.id.tv_right:
                commitPhotos();
                break;
        }
    }

    /**
     * Gets the device position, sends its longitude and latitude with coord_type "wgs84ll" to
     * "LocationFilter", and passes either the body or the error message on to onResponse. The
     * loading dialog is cancelled on every path, including an exception while building the
     * request.
     */
    public void getAddressByLocation() {
        LoadingDialog.make(this).show();
        LocationUtils.getInstance(this).getLngAndLat(new LocationUtils.OnLocationResultListener() {
            @Override
            public void onLocationResult(Location location) {
                try {
                    JSONObject jsonParamsDic = new JSONObject();
                    jsonParamsDic.put("LONGITUDE", location.getLongitude());
                    jsonParamsDic.put("LATITUDE", location.getLatitude());
                    jsonParamsDic.put("coord_type", "wgs84ll");
                    HttpClient.getInstance(NoteReleaseActivity.this).requestAsyn("LocationFilter", HttpClient.TYPE_POST_JOSN, jsonParamsDic,new HttpClient.ReqCallBack() {
                               @Override
                               public void onReqSuccess(String result) {
                                   LoadingDialog.cancel();
                                   onResponse(result, "");
                               }
                               @Override
                               public void onReqFailed(String errorMsg) {
                                   LoadingDialog.cancel();
                                   onResponse("", errorMsg);
                               }});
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
    private void onResponse(String result, String errorMessage) {
    // a failed request has no body to parse, so report its error directly
    if (TextUtils.isEmpty(result)) {
        ToastUtils.showToast(this, TextUtils.isEmpty(errorMessage) ? "获取默认地址失败，请稍后重试" : errorMessage);
        return;
    }
    try {
        // CODE is read first, and any value other than ResponseCodeUtils.CODE_SUCCESS shows the
        // server's ERROR text. If ERROR is empty, the request's own message is shown, or a fixed
        // default when that is empty too.
        JSONObject json = new JSONObject(result);
        int code=json.getInt("CODE");
        if(code != ResponseCodeUtils.CODE_SUCCESS){
            String error =json.getString("ERROR");
            if(TextUtils.isEmpty(error) ){
                if(TextUtils.isEmpty(errorMessage) )
                    errorMessage = "获取默认地址失败，请稍后重试";
            }else{ errorMessage = error; }
            ToastUtils.showToast(this,errorMessage);
            return;
        }
        // Only a non-empty DATA array is parsed into TagLocationBean items; the user picks one
        // from a bottom sheet and its NAME becomes the location label. A missing or empty DATA
        // array shows nothing.
        if(JSON.parseObject(result).getJSONArray("DATA") != null && JSON.parseObject(result).getJSONArray("DATA").size() > 0){
            List<TagLocationBean> beans = JSON.parseArray(String.valueOf(JSON.parseObject(result).getJSONArray("DATA")),TagLocationBean.class);
            if(beans != null && beans.size() > 0){
                BottomSheetDialogUtils.showLocationBottomSheetDialog(this,this, beans, new BottomSheetDialogUtils.OnAddressItemSelected() {
                    @Override
                    public void onAddressItemSelected(TagLocationBean item) {
                        locationChange(item.getNAME());
                    }
                });
            }else{
                ToastUtils.showToast(this,"暂无地址信息");
            }
        }
    } catch (Exception e) {
        e.printStackTrace();
    }

}

    /**
     * A non-empty name shows the place in highlighted colour with the location1 icon. Empty text
     * restores the placeholder, the normal colour and the location0 icon.
     */
    private void locationChange(String text) {
        if (!TextUtils.isEmpty(text)) {
            tvLocation.setText(text);
            tvLocation.setTextColor(ContextCompat.getColor(this,R.color.banner_red));
            ivLoc.setBackground(ContextCompat.getDrawable(this,R.drawable.location1));
        }else{
            tvLocation.setText("你的位置");
            tvLocation.setTextColor(ContextCompat.getColor(this,R.color.textNormal));
            ivLoc.setBackground(ContextCompat.getDrawable(this,R.drawable.location0));
        }
    }

    /**
     * Has no effect while UserInfo holds a preset topic, so a chosen tag cannot overwrite that
     * topic's label.
     */
    private void tagChange(String text) {

        if (UserInfo.instance().getIssueTopicMap() != null) {
            return;
        }

        if (!TextUtils.isEmpty(text)) {
            tvTopic.setText(text);
            tvTip.setVisibility(View.GONE);
        }else{
            tvTopic.setText(" # 参与话题");
            tvTip.setVisibility(View.VISIBLE);
        }
    }


    /**
     * The add tile is appended only when there are fewer than 9 entries. Tiles are laid out in 4
     * columns, so 9 images fill two full rows and one extra tile.
     */
    private void addImageListView(List<ImageAddBean> list) {
        if (list.size() < 9) {
            list.add(new ImageAddBean("", 1));
        }
        mLayoutManager = new GridLayoutManager(getActivity(), 4);
        recycleView.setLayoutManager(mLayoutManager);
        ((DefaultItemAnimator) recycleView.getItemAnimator()).setSupportsChangeAnimations(false);
        imageAddAdapter = new ImageAddAdapter(getActivity(), list);
        recycleView.setAdapter(imageAddAdapter);
        imageAddAdapter.setOnItemClickListener(new ImageAddAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, ImageAddBean data) {
                // The type decides the action: the add tile opens the picker, and an image tile
                // opens the preview/delete or remove/edit sheet for that image.
                if (data.getType() == 1) {
                    showAddDialog(view);
                } else {
                    showDialog(data);
                }
            }
        });
    }

    private void showAddDialog(View view) {
        // While the add tile is showing, imageAddBeans holds the images plus one add tile, so this
        // equals 9 minus the image count. For example, 3 images give 4 entries and a picker limit
        // of 6.
        int maxNum = 9 - imageAddBeans.size() + 1;
        if(isMaterial){
            PhotoChooseActivity.materialStart(this, view, true,
                    maxNum);
        }else{
            PhotoChooseActivity.start(this, view, true,
                    maxNum);
        }
    }
    public void showDialog(ImageAddBean data) {
        // Material mode uses a two-item sheet: position 0 previews the image and any other
        // position deletes it.
        if(isMaterial){
            BottomSheetDialogUtils.showNormalSheet(this, new String[]{"预览图片","删除图片"}, new BottomSheetDialogUtils.OnNormalSheetClickListener() {

                @Override
                public void clickSheet(int position) {
                    if (position == 0) {
                        previewImage(data.getPath());
                    } else {
                        deleteData(data.getPath());
                    }
                }
            });
        }else{
            final BottomSheetDialog dialog = new BottomSheetDialog(this);
            final View view  = LayoutInflater.from(this).inflate(R.layout.bottom_dialog_add_img, null);
            // The sheet's own background is made transparent while it is shown, and each button
            // restores it to full opacity before dismissing.
            view.getBackground().setAlpha(0);
            TextView textCancel = (TextView) view.findViewById(R.id.tv_cancel);
            TextView textRemove = (TextView) view.findViewById(R.id.tv_remove);
            TextView textEdit = (TextView) view.findViewById(R.id.tv_edit);

            textRemove.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                                           deleteData(data.getPath());
                   view.getBackground().setAlpha(255);
                   dialog.dismiss();
               }
           });
            textCancel.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   view.getBackground().setAlpha(255);
                   dialog.dismiss();
               }
           });
            textEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    view.getBackground().setAlpha(255);
                    // Opens the tag editor on the whole commitList, not only the tapped image. An
                    // edited list arrives back through onNewIntent when it is sent by editImage.
                    ImageTagActivity.edit(getActivity(), commitList, true);
                    dialog.dismiss();
                }
            });
            dialog.setContentView(view);
            // The sheet is not cancelable, so it closes only through one of its three buttons.
            dialog.setCancelable(false);
            dialog.show();
        }




    }
    /**
     * Shows the image on a black full-screen dialog sized to the screen's width and height.
     * Tapping the image closes the dialog, and Glide loads the local path into it.
     */
    private void previewImage(String path) {
        View view = LayoutInflater.from(this).inflate(R.layout.product_image_list_item, null);
        view.setBackgroundColor(Color.BLACK);
        ImageView image = (ImageView) view.findViewById(R.id.product_detail_item_image);
        image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        int height = MallUtil.screenHeight(this);
        int width = MallUtil.screenWidth(this);
        LinearLayout.LayoutParams image_param = new LinearLayout.LayoutParams(
                width, height);
        image.setLayoutParams(image_param);
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setView(view);
        dialog.show();
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        GlideApp.with(this)
                .load(path)
                .into(image);
    }
    private void doCommit() {
        JSONObject params = null;
        JSONArray jsonArray = new JSONArray();
        JSONArray infosArray = new JSONArray();
        // Each media entry uses i as both SORT_NO and ID. Tag entries below refer to their image
        // through MEDIA_ID i, so both lists must follow commitList's order, which is also qnList's
        // order.
        for (int i = 0; i < commitList.size(); i++) {
            JSONObject Json = new JSONObject();
            try {
                Json.put("MEDIA_URL", qnList.get(i));
                Json.put("USER_ID", UserInfo.instance().getUserId());
                Json.put("MEDIA_TYPE",1);
                Json.put("SOURCE_TYPE", 2);
                Json.put("SORT_NO", i);
                Json.put("MEDIA_WIDTH", commitList.get(i).getWidth());
                Json.put("MEDIA_HEIGHT", commitList.get(i).getHeight());
                Json.put("ID", i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(Json);
        }
        //贴纸
        if(commitList!=null&&commitList.size()>0) {
            for (int i = 0; i <commitList.size() ; i++) {
                if (commitList.get(i).getImageTagBeans()!=null&&commitList.get(i).getImageTagBeans().size()>0) {
                    for (int j = 0; j <commitList.get(i).getImageTagBeans().size() ; j++) {
                        ImageBean imageBean=commitList.get(i);
                        ImageTagBean imageTagBean = imageBean.getImageTagBeans().get(j);
                        // The tag's X and Y positions are multiplied by the image's width and
                        // height and truncated to int. For example, an X of 0.25 on an image 1080
                        // wide gives POSITION_X 270.
                        int x=(int) (imageTagBean.getPositionX()*imageBean.getWidth());
                        int y=(int) (imageTagBean.getPositionY()*imageBean.getHeight());
                        JSONObject infos = new JSONObject();
                        try {
                            infos.put("SOURCE_TYPE",imageTagBean.getSOURCE_TYPE());
                            infos.put("POSITION_Y",y);
                            infos.put("SOURCE_ID",imageTagBean.getId());
                            infos.put("MEDIA_ID",i);
                            infos.put("POSITION_X",x);
                            infos.put("MESSAGE",imageTagBean.getName());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        infosArray.put(infos);
                    }
                }
            }
        }
        params = new JSONObject();
        try {
            params.put("NOTE_TYPE", 1);
            params.put("USER_ID", UserInfo.instance().getUserId());
            params.put("CONTENT_TYPE", 2);
            // The cover is the first uploaded image, qnList.get(0), and is given the screen width
            // for both its height and its width.
            params.put("COVER_HEIGHT", ScreenUtils.getWidth(this));
            params.put("COVER_WIDTH", ScreenUtils.getWidth(this));
            params.put("COVER_URL", qnList.get(0));
            params.put("TEXT_CONTENT", et.getText().toString());
            params.put("SOCIAL_TOPIC_ID", tagId);
            params.put("ADDED_SOCIAL_MEDIA_LIST", jsonArray);
            params.put("ADDED_SOCIAL_MEDIA_TAG_LIST", infosArray);
            // Material notes replace NOTE_TYPE 1 with 3 and add the product class id stored under
            // "clsId" in the "mall" preferences, which defaults to 0.
            if (isMaterial) {
                SharedPreferences preferences = getSharedPreferences("mall", Context.MODE_PRIVATE);
                int clsId = preferences.getInt("clsId", 0);
                params.put("PRODUCT_CLS_ID", clsId);
                params.put("NOTE_TYPE", 3);
            }
            Log.e("paramssss==",params.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient.getInstance(this).requestAsyn(
                "NoteAdd", HttpClient.TYPE_POST_JOSN, params, new HttpClient.ReqCallBack() //请求网络
                {
                    @Override
                    public void onReqSuccess(String s) {
                        LoadingDialog.cancel();
                        // CODE is compared as a string with CODE_SUCCESS. On success the app goes
                        // to MainActivity, posts "refreshNoteList" so listeners reload their
                        // notes, and closes this screen. Otherwise it shows the server's ERROR
                        // text.
                        if (JSON.parseObject(s).getString("CODE").equals(String.valueOf(ResponseCodeUtils.CODE_SUCCESS))){
                            Intent intent = new Intent(getActivity(), MainActivity.class);
                            startActivity(intent);
                            EventBus.getDefault().post(new MessageEvent("refreshNoteList"));
                            overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
                            finish();
                        } else {
                            ToastUtils.showToast(getActivity(), JSON.parseObject(s).getString("ERROR"));
                        }
                        Log.e("noteadd s", s);
                    }

                    @Override
                    public void onReqFailed(String errorMsg) {
                        LoadingDialog.cancel();
                        ToastUtils.showToast(getActivity(), errorMsg);
                        Log.e("noteadd e", errorMsg);
                    }
                }
        );
    }
    /**
     * Appends the newly picked images to commitList and rebuilds all tiles from it. For example, 5
     * existing and 2 new images give 7 image tiles plus the add tile.
     */
    private void addNewData(List<ImageBean> list) {
        commitList.addAll(list);
        imageAddBeans.clear();
        for (int i = 0; i < commitList.size(); i++) {
            imageAddBeans.add(new ImageAddBean(commitList.get(i).getPath(), 0));
        }
          if(imageAddBeans.size()<9){
            imageAddBeans.add(new ImageAddBean("",1));
        }
        if (imageAddAdapter != null) {
            imageAddAdapter.notifyDataSetChanged();
        }
    }

    /**
     * This rebuild appends the add tile only while there are fewer than 9 entries.
     */
    private void editData() {
        // Rebuilds the tiles from the replacement commitList that onNewIntent has just assigned.
        imageAddBeans.clear();
        for (int i = 0; i < commitList.size(); i++) {
            imageAddBeans.add(new ImageAddBean(commitList.get(i).getPath(), 0));
        }
        if(imageAddBeans.size()<9){
            imageAddBeans.add(new ImageAddBean("",1));
        }
        if (imageAddAdapter != null) {
            imageAddAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes the later getIntent() calls read this new intent rather than the one the
        // activity was first started with.
        setIntent(intent);
        if (intent != null) {
            // The edit extras replace commitList entirely, while "newPathList" is appended to it.
            // An intent that has neither extra leaves the images unchanged.
            if (getIntent().hasExtra("isEdit")) {
                if (getIntent().hasExtra("editList")) {
                    commitList = getIntent().getParcelableArrayListExtra("editList");
                    editData();
                }
            } else {
                if (getIntent().hasExtra("newPathList")) {
                    mNewPathList = getIntent().getParcelableArrayListExtra("newPathList");
                    addNewData(mNewPathList);
                }
            }
        }
    }
}
