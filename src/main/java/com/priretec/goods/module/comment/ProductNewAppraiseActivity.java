/*
 * Collects a star rating, review text, optional photos and an anonymity flag for one purchased
 * item, then posts them as a single comment to the "CommentAdd" request. Callers open it through
 * start or startAppraise. doBusiness reads whichever extras arrived and shows the item thumbnail,
 * and initView wires the stars, checkbox, publish button and photo grid. The grid's list always
 * ends with one type-1 entry that acts as the add tile, so size minus one is the photo count
 * everywhere. With photos, commitPhotos uploads each one on its own thread, fills qnList by index,
 * and calls submitApprise(true) once every upload has succeeded; without photos, publish calls
 * submitApprise(false) directly.
 */
package com.priretec.goods.module.comment;

import com.priretec.goods.AppUrl;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.priretec.goods.R;
import com.priretec.goods.Utils.BottomSheetDialogUtils;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.QNHandler;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.Utils.ToastUtils;
import com.priretec.goods.Utils.WxShareUtils;
import com.priretec.goods.Utils.dialog.ShareProfilePicDialog;
import com.priretec.goods.base.BaseActivity;
import com.priretec.goods.module.comment.adapter.AppraiseImageAdapter;
import com.priretec.goods.module.comment.bean.AppraiseImageBean;
import com.priretec.goods.order.OrderCellProduct;
import com.priretec.goods.user.AppraiseStarView;
import com.priretec.goods.user.OrderDetailInfo;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import com.qiniu.android.http.ResponseInfo;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.PicassoEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductNewAppraiseActivity extends BaseActivity{
    private static final int REQUEST_CODE_CHOOSE = 0;
    private int orderId;
    private ImageView ivProduct;
    private TextView tvTitle;
    private TextView tvRight;
    private ImageView ivBack;
    private AppraiseStarView starView;
    private LinearLayout llStars;
    /**
     * Holds the last star count reported by the star view and starts at 5. It is sent as
     * SATISFACTION_INDEX and passed on to the result screen.
     */
    private int starPosition = 5;
    private EditText etAppraise;
    private OrderCellProduct cellProduct;
    private OrderDetailInfo orderInfo;
    private RecyclerView recycleView;
    private AppraiseImageAdapter adapter;
    /**
     * Holds the URIs from the most recent picker result; each new result replaces it.
     */
    List<Uri> mSelected;
    /**
     * Holds one uploaded URL per photo, at the same index as the photo in mSelectData, so the
     * order stays stable whatever order the uploads finish in.
     */
    private List<String> qnList = new ArrayList<>();
    private ShareProfilePicDialog shareProfilePicDialog;
    /**
     * Set to 1 while the checkbox is checked and 0 otherwise; it becomes a boolean only when the
     * request is built.
     */
    private int IS_ANONYMOUS;
    private CheckBox checkBox;
    private QNHandler qnHandler;
    /**
     * Counts successful uploads in the current commitPhotos round and is reset to 0 at the start
     * of each round.
     */
    private int uploadTaskCount;
    /**
     * Lists photo entries (type 0, with a file path) followed by the trailing type-1 add tile. The
     * adapter shares this same list, so changing it and notifying the adapter updates the grid.
     */
    private List<AppraiseImageBean> mSelectData = new ArrayList<>();
    private final int UPLOAD_SUCCESS = 1;
    /**
     * Entry point that passes the item details plus an explicit order id. submitApprise later
     * prefers these details over a product.
     */
    public static void start(Context c, OrderDetailInfo info, int id){
        Intent intent = new Intent(c,ProductNewAppraiseActivity.class);
        intent.putExtra("info", info);
        intent.putExtra("id", id);
        c.startActivity(intent);
    }

    /**
     * Entry point that passes only a product; doBusiness takes the order id from it. The cast
     * means the Context must be an Activity for the slide transition.
     */
    public static void startAppraise(Context c, OrderCellProduct info){
        Intent intent = new Intent(c,ProductNewAppraiseActivity.class);
        intent.putExtra("product", info);
        c.startActivity(intent);
        ((Activity)c).overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
    }


    @Override
    public void doBusiness(Context mContext) {
        // Each extra is handled on its own. When both "id" and "product" are present, the
        // product's order id wins because it is read last.
        Intent i = getIntent();
        if(i.hasExtra("info")){
            orderInfo = i.getParcelableExtra("info");
            // Loads the cover into a 36dp square.
            GlideApp.with(this)
                    .load(orderInfo.getCover())
                    .override(MallUtil.dp2px(this, 36), MallUtil.dp2px(this, 36))
                    .into(ivProduct);
        }
        if(i.hasExtra("id")){
            orderId = i.getIntExtra("id", 0);
        }

        if (i.hasExtra("product")) {
            cellProduct = i.getParcelableExtra("product");
            orderId = cellProduct.getOrderId();
            int size = MallUtil.dp2px(this, 40);
            // Asks MallUtil.qnUrl for a URL sized to the 40dp thumbnail and shows a placeholder
            // drawable until it loads.
            String url = MallUtil.qnUrl(cellProduct.getImgUrl(), size, size);
            GlideApp.with(this)
                    .load(url).placeholder(getResources().getDrawable(R.drawable.placehold_main))
                    .into(ivProduct);
        }

    }

    @Override
    public void initView(View view) {
        super.initView(view);
        checkBox = findViewById(R.id.cb);
        tvTitle = findViewById(R.id.tv_title);
        tvRight = findViewById(R.id.tv_right);
        ivBack = findViewById(R.id.iv_back);
        ivProduct = findViewById(R.id.iv_product);
        etAppraise = findViewById(R.id.et_appraise);
        recycleView = findViewById(R.id.recycleView);
        initRecycleView();
        starView = findViewById(R.id.star_view);
        starView.setStarSize(30);
        starView.setOnStarViewListener(new AppraiseStarView.OnStarViewClickListener() {

            @Override
            public void showStarCount(int starCount) {
                starPosition = starCount;
            }
        });
        tvTitle.setText("评价");
        tvRight.setText("发布");
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text blocks publishing even when photos are attached.
                if(TextUtils.isEmpty(etAppraise.getText().toString())){
                    ToastUtils.showToast(ProductNewAppraiseActivity.this, "请输入评论内容");
                    return;
                }else if(mSelectData.size() > 1){
                        commitPhotos();
                } else {
                    submitApprise(false);//不包含图片的评论
                }

            }
        });
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    IS_ANONYMOUS = 1;
                }else{
                    IS_ANONYMOUS = 0;
                }
            }
        });
    }

    private void initRecycleView() {
        recycleView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        ((DefaultItemAnimator) recycleView.getItemAnimator()).setSupportsChangeAnimations(false);
        // Seeds the grid with only the add tile, so a fresh screen shows a single add button.
        mSelectData.add(new AppraiseImageBean("", 1));
        adapter = new AppraiseImageAdapter(this, mSelectData);
        adapter.setOnItemClickListener(new AppraiseImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, AppraiseImageBean item) {
                // Taps are refused once the list holds more than 5 entries. For example, 2 photos
                // plus the tile gives 3 entries, so select(6 - 3) allows 3 more, which caps the
                // total at 5 photos.
                if (ProductNewAppraiseActivity.this.mSelectData.size() > 5) {
                    ToastUtils.showToast(ProductNewAppraiseActivity.this.getApplicationContext(), "最多可上传9张");
                    return;
                }
                // Only the add tile opens the picker; tapping a photo entry does nothing here.
                if (item.getType() == 1) {
                    select(6 - ProductNewAppraiseActivity.this.mSelectData.size());
                }
            }
        });
        recycleView.setAdapter(adapter);
    }
    private void select(int count) {
        // Opens the Matisse picker for images only, with numbered selection and camera capture
        // saved through the given FileProvider authority. The result comes back to
        // onActivityResult under REQUEST_CODE_CHOOSE.
        Matisse.from(this)
                .choose(MimeType.ofImage())
                .countable(true)
                .maxSelectable(count)
                .thumbnailScale(0.85f)
                .capture(true)
                .captureStrategy(
                        new CaptureStrategy(true,"com.priretec.goods.provider"))
                .imageEngine(new PicassoEngine())
                .forResult(REQUEST_CODE_CHOOSE);
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_product_new_appraise;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or any other request leaves the list unchanged.
        if (requestCode == REQUEST_CODE_CHOOSE && resultCode == RESULT_OK) {

            mSelected = Matisse.obtainResult(data);
            Log.d("Matisse", "mSelected: " + mSelected);

            // Takes the add tile out so new photos are appended before it; it is added back at the
            // end below.
            for (int i = 0; i < mSelectData.size(); i++) {
                if (mSelectData.get(i).getType() == 1)
                    mSelectData.remove(i);
            }
            for (int j = 0; j < mSelected.size(); j++) {
                // Each URI is turned into a file path by getRealFilePath, which returns null for
                // schemes it does not handle or when the DATA column cannot be read.
                mSelectData.add(new AppraiseImageBean(getRealFilePath(getApplicationContext(), mSelected.get(j)), 0));

            }
            mSelectData.add(new AppraiseImageBean("", 1));
            // The adapter already holds mSelectData, so a notify is enough to redraw the grid.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            } else {
                adapter = new AppraiseImageAdapter(this, mSelectData);
                recycleView.setAdapter(adapter);
            }
            // Registers the same add-tile rule used in initRecycleView, limiting the grid to 5
            // photos.
            adapter.setOnItemClickListener((view, position, item) -> {
                if (this.mSelectData.size() > 5) {
                    ToastUtils.showToast(getApplicationContext(), "最多可上传9张");
                    return;
                }
                if (item.getType() == 1) {
                    select(6 - this.mSelectData.size());
                }
            });
        }
    }

    /**
     * Returns the URI's path for a file URI or a URI with no scheme. For a content URI it returns
     * the DATA column of the first row, closing the cursor afterwards. A null URI or any other
     * scheme gives null.
     */
    public static String getRealFilePath(Context context, Uri uri) {
        if (null == uri) return null;
        final String scheme = uri.getScheme();
        String data = null;
        if (scheme == null)
            data = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri, new String[] {
                    MediaStore.Images.ImageColumns.DATA
            }, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return data;
    }

    /**
     *
     * @param withImages true 带图片的评论发布
     */
    protected void submitApprise(boolean withImages) {
        try {
            // When images are attached, commitPhotos has already shown the loading dialog, so it
            // is shown here only for text-only comments.
            if(!withImages){
                LoadingDialog.make(this).show();
            }

            JSONObject requestJson = new JSONObject();
            JSONArray commentArray = new JSONArray();
            JSONArray MEDIA_LIST = new JSONArray();
            if(withImages){//带图片的评论，添加图片到MEDIA_LIST
                // Stops one short of the size to skip the add tile. Index i reads the URL uploaded
                // for photo i. Width and height are the screen's dimensions, not the image's.
                for (int i = 0; i < mSelectData.size()-1; i++) {
                    JSONObject media = new JSONObject();
                    media.put("MEDIA_URL", qnList.get(i));
                    media.put("MEDIA_TYPE", "1");
                    media.put("MEDIA_WIDTH", MallUtil.screenWidth(this));
                    media.put("MEDIA_HEIGHT", MallUtil.screenHeight(this));
                    MEDIA_LIST.put(media);
                }
            }
            JSONObject comment = new JSONObject();
            // The text is URL-encoded as UTF-8 before it is put into the JSON.
            comment.put("CONTENT", URLEncoder.encode(etAppraise.getText().toString(),"UTF-8"));
            comment.put("SATISFACTION_INDEX", starPosition);//满意度 5星
            comment.put("ORDERID", orderId);
            // Details from start() take priority. Otherwise the product from startAppraise
            // supplies the ids; if neither is set, the exception lands in the catch below and
            // shows the failure toast.
            if(orderInfo != null){
                comment.put("SOURCE_ID", orderInfo.getClsId());
                comment.put("ORDER_DETAIL_ID", orderInfo.getId());
            }else {
                comment.put("SOURCE_ID", cellProduct.getClsId());
                comment.put("ORDER_DETAIL_ID", cellProduct.getId());
            }
            comment.put("IS_ANONYMOUS", (IS_ANONYMOUS == 1) ? true : false);
            if(withImages){
                comment.put("MEDIA_LIST", MEDIA_LIST);
            }
            commentArray.put(comment);
            // The request wraps this single comment in the PRODUCT_COMMENT_LIST array.
            requestJson.put("PRODUCT_COMMENT_LIST", commentArray);
            Log.e("param==12",requestJson.toString());
            HttpClient.getInstance(ProductNewAppraiseActivity.this).requestAsyn("CommentAdd", HttpClient.TYPE_POST_JOSN, requestJson, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String s) {
                    LoadingDialog.cancel();
                    Log.e("CommentAdd s",s);
                    // CODE is compared as a string against CODE_SUCCESS. On success the result
                    // screen opens with the product and star count and this screen closes;
                    // otherwise the server's ERROR text is shown.
                    String code = JSON.parseObject(s).getString("CODE");
                    if (code.equals(String.valueOf(ResponseCodeUtils.CODE_SUCCESS))) {
                        PraiseResultActivity.Companion.start(ProductNewAppraiseActivity.this,cellProduct,starPosition);
                        finish();
                    } else {
                        ToastUtils.showToast(ProductNewAppraiseActivity.this, JSON.parseObject(s).getString("ERROR"));
                    }
                }

                @Override
                public void onReqFailed(String s) {
                    // A transport failure only hides the dialog and shows a toast, so the user can
                    // press publish again.
                    LoadingDialog.cancel();
                    Log.e("CommentAdd e",s);
                    ToastUtils.showToast(ProductNewAppraiseActivity.this, "评价失败");


                }
            });

        }catch (Exception e){
            // Catches JSON and encoding errors raised while building the request, hides any
            // loading dialog and reports the failure.
            e.printStackTrace();
            LoadingDialog.cancel();
            Toast.makeText(this,"评价失败",Toast.LENGTH_SHORT).show();
        }

    }

    private void showShareDialog(Bitmap bitmap){
        // After any platform is chosen, the card dialog is dismissed, a non-null bitmap is shared
        // through WxShareUtils, and the activity finishes.
        BottomSheetDialogUtils.showShareDialog(this, bitmap, new BottomSheetDialogUtils.OnShareClickListener<Bitmap>() {
            @Override
            public void onShareClickListener(Bitmap bitmap, int platform) {
                if (shareProfilePicDialog != null && shareProfilePicDialog.isShowing()) {
                    shareProfilePicDialog.dismiss();
                }
                if (bitmap != null) {
                    WxShareUtils.shareProfilePic(ProductNewAppraiseActivity.this, bitmap, null, platform);
                }
                finish();
            }
        });
    }

    private void showShareToProfileView(OrderCellProduct cellProduct) {
        // Builds a share card from the product's name, price, image, class id and the current star
        // count. Once the card is rendered as a bitmap, it is handed to showShareDialog.
        shareProfilePicDialog = new ShareProfilePicDialog(this, cellProduct.getName(), cellProduct.getPrice(), cellProduct.getImgUrl(), starPosition, cellProduct.getClsId()+"", new ShareProfilePicDialog.OnViewByBitmapListener() {
            @Override
            public void onViewByBitmapListener(Bitmap bitmap) {
                showShareDialog(bitmap);
            }
        });
        shareProfilePicDialog.show();
    }

    private void commitPhotos() {
        // Clears the previous round so a retry starts with empty URL slots and a zero count.
        qnList.clear();
        uploadTaskCount = 0;
        List<String> pathList = new ArrayList<>();
        // Collects one path and one empty URL slot per photo, leaving out the trailing add tile.
        for (int i = 0; i < mSelectData.size() - 1; i++) {
            pathList.add(mSelectData.get(i).getPath());
            qnList.add("");
        }
        for (int i = 0; i < pathList.size(); i++) {
            if (qnHandler == null)
                qnHandler = new QNHandler();
            LoadingDialog.make(this).show();
            // Captures the index so each callback writes into its own qnList slot.
            final int finalI = i;
            // Each photo uploads on its own thread, so several uploads can run at the same time.
            new Thread(){
                @Override
                public void run() {
                    qnHandler.uploadPicWithProgress(pathList.get(finalI), new QNHandler.UploadCallBack() {
                        @Override
                        public void success(String value) {
                            // The stored URL is the file host prefix followed by the key returned
                            // from the upload.
                            String url = AppUrl.fileUrl() + value;
                            qnList.set(finalI, url);
                            uploadTaskCount++;
                            // Submits only once the count matches the photo count. For example, 3
                            // photos give a size of 4, so the third success submits. A failed
                            // upload never adds to the count, so that round does not submit.
                            if (uploadTaskCount == mSelectData.size() - 1) {
                                Log.e("qnList==", qnList.toString());
                                submitApprise(true);
                            }
                        }

                        @Override
                        public void fail(String url, ResponseInfo responseInfo) {
                            // Hides the dialog and reports the failed upload; publishing again
                            // starts a new round from commitPhotos.
                            LoadingDialog.cancel();
                            Toast.makeText(ProductNewAppraiseActivity.this, "图片上传失败", Toast.LENGTH_SHORT).show();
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
}
