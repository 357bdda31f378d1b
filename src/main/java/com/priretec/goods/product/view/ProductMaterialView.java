/*
 * Shows a pull-to-refresh list of material posts for one product class, fetched page by page
 * through the "ProductNoteFilter" request. Each row has an author header, text, an image grid or a
 * video cover, and action buttons. setDetailInfo starts the first fetch. dataResponse then turns
 * each JSON entry into MaterialItemData, works out its image size from the screen width, appends
 * it and refreshes the adapter. Row holders handle follow, favourite or report, copy-and-download
 * and share for their own item, placing download and result overlays through the outer view's
 * frameLayout, downloadView and resultView fields, while a scroll listener releases video players
 * in rows that leave the screen.
 */
package com.priretec.goods.product.view;

import android.Manifest;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.priretec.goods.R;
import com.priretec.goods.Utils.BottomSheetDialogUtils;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.Utils.ToastUtils;
import com.priretec.goods.Utils.UserInfo;
import com.priretec.goods.Utils.file.ImgFileUtils;
import com.priretec.goods.extra.MaterialShareActivity;
import com.priretec.goods.login.TFLoginActivity;
import com.priretec.goods.module.photoChoose.PhotoChooseActivity;
import com.priretec.goods.product.beans.MaterialItemData;
import com.priretec.goods.product.beans.MaterialItemMedia;
import com.priretec.goods.product.tf.TFProductInfo;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The adapter and every row holder are inner classes, so they share this view's materialArr, page
 * and overlay fields.
 */
public class ProductMaterialView extends FrameLayout {

    private static final int MaterialViewCellImage = 1;
    private static final int MaterialViewCellVideo = 2;

    /**
     * Reads straight from the outer materialArr, so any change to that list must be followed by
     * notifyDataSetChanged, as fetchData and dataResponse do.
     */
    class ProductMaterialAdapter extends BaseAdapter {

        /**
         * Stored in the row view's tag; ListView recycles rows, so one holder serves many items
         * and all per-item view state is reset in showCell.
         */
        class ProductMaterialCellHold {
            private TextView attentionView, contentView, countView, moreView, downloadShareView, shareView;
            private ImageView headerView;
            private TextView nameView, timeView;
            private int padding;
            private LinearLayout wrapView;

            /**
             * Created only when the play button is tapped; non-null means this row holds a player
             * that clearVideoView must tear down.
             */
            private JzvdStd videoView;

            /**
             * Item currently bound; click handlers read it at click time, so they act on whatever
             * showCell bound last.
             */
            private MaterialItemData itemData;

            /**
             * Index in getMediaArr of the next image to download, carried across the chained Glide
             * callbacks in downloadImage and reset to 0 when the chain ends with success or
             * failure.
             */
            private int indexImg = 0;

            public ProductMaterialCellHold(View view) {
                headerView = view.findViewById(R.id.material_item_cell_header_image);
                nameView = view.findViewById(R.id.material_item_cell_header_name);
                timeView = view.findViewById(R.id.material_item_cell_header_time);
                attentionView = view.findViewById(R.id.material_item_cell_header_attention);
                attentionView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        attentionAction();
                    }
                });
                contentView = view.findViewById(R.id.material_item_cell_content_view);
                wrapView = view.findViewById(R.id.material_item_cell_wrap_view);
                countView = view.findViewById(R.id.material_item_cell_count);
                moreView = view.findViewById(R.id.material_item_cell_more);
                moreView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        moreAction();
                    }
                });
                downloadShareView = view.findViewById(R.id.material_item_cell_download);
                downloadShareView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downloadShare();
                    }
                });
                shareView = view.findViewById(R.id.material_item_cell_share);
                shareView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        easyShare();
                    }
                });

                // 10dp in pixels; showCell asks qnUrl for an avatar five times this size (50dp
                // square).
                padding = MallUtil.dp2px(context, 10);
            }

            /**
             * Rebinds a recycled row: it drops any player and media views left by the previous
             * item, fills the header, follow button, text and share count, then builds the media
             * area by content type.
             */
            public void showCell(MaterialItemData data) {
                this.itemData = data;
                // Must run before wrapView is cleared, because the player sits inside a frame that
                // removeAllViews would detach without stopping playback.
                clearVideoView();
                wrapView.removeAllViews();
                String urlString = MallUtil.qnUrl(itemData.getCOVER_URL(), padding * 5, padding * 5);
                GlideApp.with(context).load(urlString).circleCrop().placeholder(getResources().getDrawable(R.drawable.placehold_main)).into(headerView);
                nameView.setText(itemData.getWRITTER_NICK_NAME());
                timeView.setText(itemData.getCreateTime());
                int visible = View.VISIBLE;
                // When logged out, the button's visibility is left as it was and it gets the same
                // styling as on another author's post.
                if (UserInfo.instance().isLogin()) {
                    // the follow button is hidden on the user's own posts
                    visible = String.valueOf(itemData.getUSER_ID()).equals(String.valueOf(UserInfo.instance().getUserId())) ? View.INVISIBLE : View.VISIBLE;
                    attentionView.setVisibility(visible);
                }
                // IS_FOLLOWED of 1 gets the red style; any other value gets the gray style.
                if (visible == View.VISIBLE) {
                    if (itemData.getIS_FOLLOWED() == 1) {
                        attentionView.setBackground(getResources().getDrawable(R.drawable.corner_red_line_30));
                        attentionView.setTextColor(getResources().getColor(R.color.banner_red));
                        attentionView.setText("已关注");
                    } else {
                        attentionView.setBackground(getResources().getDrawable(R.drawable.corner_gray_line_30));
                        attentionView.setTextColor(getResources().getColor(R.color.colorLightGray));
                        attentionView.setText("关注");
                    }
                }
                contentView.setText(itemData.getTEXT_CONTENT());
                String postCount = itemData.getTOTAL_SHARED() + "人已发圈";
                countView.setText(postCount);
                // Content type 3 takes the video path and hides the share button; every other type
                // is laid out as an image grid.
                if (itemData.getCONTENT_TYPE() == 3) {
                    shareView.setVisibility(View.GONE);
                    addMaterialVideo();
                } else {
                    shareView.setVisibility(View.VISIBLE);
                    addMaterialImage();
                }
            }

            /**
             * Lays media out in rows of three: a new horizontal row is added to wrapView at
             * indices 0, 3, 6 and so on, and each ImageView takes the precomputed size plus a 10dp
             * start margin. Seven media give rows of 3, 3 and 1.
             */
            private void addMaterialImage() {
                int space = MallUtil.dp2px(getContext(), 10);
                LinearLayout lineLayout = null;
                for (int i = 0; i < itemData.getMediaArr().size(); i++) {
                    // True on the first pass because i starts at 0, so lineLayout is set before
                    // the addView below.
                    if (i % 3 == 0) {
                        lineLayout = new LinearLayout(getContext());
                        lineLayout.setOrientation(LinearLayout.HORIZONTAL);
                        lineLayout.setBackgroundColor(Color.WHITE);
                        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemData.getImgHeight());
                        wrapView.addView(lineLayout, lineParams);
                    }
                    ImageView imageView = new ImageView(getContext());
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(itemData.getImgWidth(), itemData.getImgHeight());
                    lineParams.setMarginStart(space);
                    lineLayout.addView(imageView, lineParams);
                    MaterialItemMedia media = itemData.getMediaArr().get(i);
                    String urlString = MallUtil.qnUrl(media.getMEDIA_URL(), itemData.getImgWidth(), itemData.getImgHeight());
                    GlideApp.with(getContext()).load(urlString).placeholder(getResources().getDrawable(R.drawable.placehold_main)).into(imageView);
                }
            }

            /**
             * Shows only the video cover from COVER_URL in a frame sized from the item, with a
             * centred play button; the player itself is built in playVideo. An item with no media
             * gets no cover at all.
             */
            private void addMaterialVideo() {
                if (itemData.getMediaArr().size() == 0) {
                    return;
                }
                int space = MallUtil.dp2px(getContext(), 10);
                FrameLayout frameLayout = new FrameLayout(getContext());
                LinearLayout.LayoutParams videoParams = new LinearLayout.LayoutParams(itemData.getImgWidth(), itemData.getImgHeight());
                videoParams.setMarginStart(space);
                wrapView.addView(frameLayout, videoParams);
                ImageView videoImage = new ImageView(getContext());
                videoImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                frameLayout.addView(videoImage, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                String urlString = MallUtil.qnUrl(itemData.getCOVER_URL(), itemData.getImgWidth(), itemData.getImgHeight());
                GlideApp.with(getContext()).load(urlString).placeholder(getResources().getDrawable(R.drawable.placehold_main)).into(videoImage);
                ImageView playImage = new ImageView(getContext());
                playImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                playImage.setPadding(space, space, space, space);
                // space * 5 is a 50dp square, and the 10dp padding on each side leaves a 30dp
                // icon.
                FrameLayout.LayoutParams playParams = new FrameLayout.LayoutParams(space * 5, space * 5);
                playParams.gravity = Gravity.CENTER;
                frameLayout.addView(playImage, playParams);
                playImage.setImageDrawable(getResources().getDrawable(R.drawable.player_play));
                playImage.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playVideo(v);
                    }
                });
            }

            /**
             * The tapped view is the play button, so its parent is the cover frame built in
             * addMaterialVideo; the player is stacked over it at full size and plays the first
             * media URL.
             */
            private void playVideo(View view) {
                FrameLayout parent = (FrameLayout) view.getParent();
                videoView = new JzvdStd(getContext());
                FrameLayout.LayoutParams videoParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                parent.addView(videoView, videoParams);
                MaterialItemMedia media = itemData.getMediaArr().get(0);
                videoView.setUp(media.getMEDIA_URL(), "", 0);
                videoView.startVideo();
            }

            public void clearVideoView() {
                if (videoView != null) {
                    // A static call on the library rather than on this row's player; afterwards
                    // the player view is detached and forgotten so the next bind starts clean.
                    Jzvd.releaseAllVideos();
                    FrameLayout parent = (FrameLayout) videoView.getParent();
                    parent.removeView(videoView);
                    videoView = null;
                }
            }

            /**
             * Sends a FavoriteModify request naming this post's author as FOLLOWED_USER_ID, with
             * SOURCE_TYPE 8. Success and failure both go to attentionResponse, failure with an
             * empty string.
             */
            private void attentionAction() {
                LoadingDialog.make(getContext()).show();
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("USER_ID", UserInfo.instance().getUserId());
                    jsonObject.put("SOURCE_ID", itemData.getID());
                    jsonObject.put("SOURCE_TYPE", 8);
                    jsonObject.put("FOLLOWED_USER_ID", itemData.getUSER_ID());
                    HttpClient.getInstance(getContext()).requestAsynPost("FavoriteModify", jsonObject, new HttpClient.ReqCallBack() {
                        @Override
                        public void onReqSuccess(String s) {
                            attentionResponse(s);
                        }

                        @Override
                        public void onReqFailed(String s) {
                            attentionResponse("");
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            /**
             * An empty or non-JSON result throws in the JSONObject constructor and lands in the
             * catch, so a failed request ends in the same generic toast as an unreadable reply.
             */
            private void attentionResponse(String result) {
                LoadingDialog.cancel();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.optInt("CODE") != ResponseCodeUtils.CODE_SUCCESS) {
                        String errorString = jsonObject.optString("ERROR");
                        if (TextUtils.isEmpty(errorString)) {
                            errorString = "服务繁忙";
                        }
                        Toast.makeText(getContext(), errorString, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The new state is flipped locally instead of read from the reply: 0 becomes
                    // 1, and any other value, including 1, becomes 0.
                    int isFollowed = itemData.getIS_FOLLOWED() == 0 ? 1 : 0;
                    itemData.setIS_FOLLOWED(isFollowed);
                    if (isFollowed == 1) {
                        attentionView.setBackground(getResources().getDrawable(R.drawable.corner_red_line_30));
                        attentionView.setTextColor(getResources().getColor(R.color.banner_red));
                        attentionView.setText("已关注");
                    } else {
                        attentionView.setBackground(getResources().getDrawable(R.drawable.corner_gray_line_30));
                        attentionView.setTextColor(getResources().getColor(R.color.colorLightGray));
                        attentionView.setText("关注");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getContext(), "服务繁忙", Toast.LENGTH_SHORT).show();
                }
            }

            /**
             * Two-option sheet; a negative index means nothing was chosen and is ignored.
             */
            private void moreAction() {
                BottomSheetDialogUtils.showNormalSheet(getContext(), new String[]{"收藏", "举报"}, new BottomSheetDialogUtils.OnNormalSheetClickListener() {
                    @Override
                    public void clickSheet(int i) {
                        if (i < 0) return;
                        clickMoreSheet(i);
                    }
                });
            }

            /**
             * Index 0 sends SOURCE_TYPE 14 and any other index sends 15. Both go through
             * FavoriteModify without a followed user.
             */
            private void clickMoreSheet(int index) {
                LoadingDialog.make(getContext()).show();
                int favoriteType = 0;
                if (index == 0) {
                    favoriteType = 14;
                } else {
                    favoriteType = 15;
                }
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("USER_ID", UserInfo.instance().getUserId());
                    jsonObject.put("SOURCE_ID", itemData.getID());
                    jsonObject.put("SOURCE_TYPE", favoriteType);
                    HttpClient.getInstance(getContext()).requestAsynPost("FavoriteModify", jsonObject, new HttpClient.ReqCallBack() {
                        @Override
                        public void onReqSuccess(String s) {
                            moreResponse(s);
                        }

                        @Override
                        public void onReqFailed(String s) {
                            moreResponse("");
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            /**
             * Handles the reply the same way as attentionResponse, but there is no local state to
             * update, so success only shows a toast.
             */
            private void moreResponse(String result) {
                LoadingDialog.cancel();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.optInt("CODE") != ResponseCodeUtils.CODE_SUCCESS) {
                        String errorString = jsonObject.optString("ERROR");
                        if (TextUtils.isEmpty(errorString)) {
                            errorString = "服务繁忙";
                        }
                        Toast.makeText(getContext(), errorString, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Toast.makeText(getContext(), "操作成功", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getContext(), "服务繁忙", Toast.LENGTH_SHORT).show();
                }
            }

            /**
             * Always copies the post text first, so an item without media still gets its text
             * copied and nothing else happens. Videos download through a MaterialDownloadView
             * overlay on the outer frame, which reports back through its listener; images go
             * through the chained downloadImage.
             */
            private void downloadShare() {
                MallUtil.copyToClipboard(getContext(), itemData.getTEXT_CONTENT());
                if (itemData.getMediaArr().size() == 0) {
                    return;
                }
                if (itemData.getCONTENT_TYPE() == 3) {
                    // Kept in the outer field so downloadResult can remove it later.
                    downloadView = new MaterialDownloadView(getContext());
                    frameLayout.addView(downloadView);
                    downloadView.setOnMaterialDownloadListener(new MaterialDownloadView.OnMaterialDownloadListener() {
                        @Override
                        public void materialDownloadOver(boolean isSuccess) {
                            downloadResult(isSuccess);
                        }
                    });
                    MaterialItemMedia media = itemData.getMediaArr().get(0);
                    downloadView.startDownload(media.getMEDIA_URL());
                } else {
                    downloadImage();
                }
            }

            /**
             * Downloads the item's images one at a time, with each Glide callback calling this
             * method again. With three media: the first call shows the dialog, loads index 0 and
             * sets indexImg to 1; after each save the next call loads index 1, then 2; the fourth
             * call sees indexImg 3 and ends with success. Any load failure resets the index and
             * reports failure, and later images are not loaded.
             */
            private void downloadImage() {
                // Only the first call of a chain shows the dialog, because recursive calls arrive
                // with indexImg above 0.
                if (indexImg == 0) {
                    LoadingDialog.make(getContext()).show();
                }
                if (indexImg >= itemData.getMediaArr().size()) {
                    indexImg = 0;
                    LoadingDialog.cancel();
                    downloadResult(true);
                    return;
                }
                MaterialItemMedia media = itemData.getMediaArr().get(indexImg);
                String urlString = "";
                try {
                    // The stored URL is percent-decoded before loading; if decoding throws,
                    // urlString stays empty and is loaded as it is.
                    urlString = URLDecoder.decode(media.getMEDIA_URL(),"UTF-8");
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    e.printStackTrace();
                }
                // Incremented before the asynchronous load, so saveImageToAlbum, running in the
                // callback, finds the current media at indexImg - 1.
                indexImg++;
                GlideApp.with(getContext()).asBitmap().load(urlString).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        if (resource != null) {
                            saveImageToAlbum(resource);
                        }
                        downloadImage();
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        indexImg = 0;
                        LoadingDialog.cancel();
                        downloadResult(false);
                    }
                });
            }

            /**
             * Saves the bitmap through ImgFileUtils and records the returned path on the media
             * entry just loaded, found at indexImg - 1.
             */
            private void saveImageToAlbum(Bitmap bitmap) {
                String localPath = ImgFileUtils.saveImageToAlbum(context, bitmap);
                MaterialItemMedia media = itemData.getMediaArr().get(indexImg - 1);
                media.setLocalPath(localPath);
            }

            /**
             * Ends a download flow by removing the download overlay held in the outer field. On
             * success it lays a MaterialResultView over the frame and tells it whether the item is
             * a video.
             */
            private void downloadResult(boolean isSuccess) {
                frameLayout.removeView(downloadView);
                downloadView = null;
                if (isSuccess) {
                    resultView = new MaterialResultView(getContext());
                    frameLayout.addView(resultView);
                    resultView.setOnMaterialResultListener(new MaterialResultView.OnMaterialResultListener() {
                        @Override
                        public void tapResultView(int index) {
                            resultAction(index);
                        }
                    });
                    resultView.showView(itemData.getCONTENT_TYPE() == 3);
                }
            }

            /**
             * Index 1 tries to open WeChat through the open SDK and shows a toast if it is not
             * installed; every index, 1 included, then removes the result overlay.
             */
            private void resultAction(int index) {
                if (index == 1) {
                    IWXAPI wxapi = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", true);
                    wxapi.registerApp("YOUR_WX_APP_ID");
                    if (wxapi.isWXAppInstalled()) {
                        wxapi.openWXApp();
                    } else {
                        Toast.makeText(getContext(), "未检测到微信", Toast.LENGTH_SHORT).show();
                    }
                }
                frameLayout.removeView(resultView);
                resultView = null;
            }

            /**
             * Copies the text, then hands the media list and the precomputed cell size to
             * MaterialShareActivity under the keys image, height and width.
             */
            private void easyShare() {
                MallUtil.copyToClipboard(getContext(), itemData.getTEXT_CONTENT());
                Intent intent = new Intent(getContext(), MaterialShareActivity.class);
                intent.putExtra("image", itemData.getMediaArr());
                intent.putExtra("height", itemData.getImgHeight());
                intent.putExtra("width", itemData.getImgWidth());
                getContext().startActivity(intent);
            }

        }

        /**
         * Context supplied by the outer view and used to inflate rows.
         */
        private Context context;

        public ProductMaterialAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return materialArr.size();
        }

        @Override
        public Object getItem(int position) {
            return materialArr.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so ids change when the list is refreshed.
            return position;
        }

        /**
         * Holder reuse: each row is inflated once and its holder stored as the tag, which gcView
         * later reads back to reach the row's player.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ProductMaterialCellHold holdView;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.product_material_item_ce, null);
                holdView = new ProductMaterialCellHold(convertView);
                convertView.setTag(holdView);
            } else {
                holdView = (ProductMaterialCellHold) convertView.getTag();
            }
            holdView.showCell(materialArr.get(position));
            return convertView;
        }

    }

    /**
     * Created by the first dataResponse that adds items, so it is null until a page with data
     * arrives.
     */
    private ProductMaterialAdapter adapter;
    /**
     * Product class whose materials are listed; set by setDetailInfo and read by fetchData and
     * tapIssueView.
     */
    private TFProductInfo detailInfo;
    /**
     * Frame from the inflated layout that hosts the download and result overlays above the list.
     */
    private FrameLayout frameLayout;
    private ListView listView;
    private ArrayList<MaterialItemData> materialArr;
    /**
     * Next page number to request; reset to 1 on refresh and advanced only when a page returns
     * data.
     */
    private int page;
    private PullToRefreshLayout refreshLayout;
    private MaterialDownloadView downloadView;
    private MaterialResultView resultView;

    public ProductMaterialView(Context context) {
        super(context);
        initView();
    }

    public ProductMaterialView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Inflates the layout into this view and wires pull-to-refresh and load-more to fetchData, the
     * scroll listener that frees players, and the issue button. No request is sent here; loading
     * waits for setDetailInfo.
     */
    private void initView() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.product_material_view, ProductMaterialView.this, true);
        frameLayout = contentView.findViewById(R.id.material_view_frame_layout);
        refreshLayout = contentView.findViewById(R.id.product_material_refresh_layout);
        refreshLayout.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
                fetchData(true);
            }

            @Override
            public void loadMore() {
                fetchData(false);
            }
        });
        listView = contentView.findViewById(R.id.product_material_list_view);
        // Remembers the first and last visible positions and edge child views from the previous
        // scroll event, and compares against them only while the user is touching or flinging the
        // list.
        ProductMaterialView.this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private View lastView;
            private View firstView;
            private int firstVisibleItem;
            private int lastVisibleItem;
            // True during touch scrolling and flinging, false once idle, so onScroll calls that
            // come without user scrolling release nothing.
            private boolean scrollFlag;
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:

                        this.scrollFlag = true;

                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:

                        this.scrollFlag = true;

                        break;

                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

                        this.scrollFlag = false;

                        break;
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // A rise in the first visible position means the old top row scrolled off; a drop
                // in the last visible position means the old bottom row did. If rows 2 to 5 were
                // visible and now 3 to 6 are, firstVisibleItem went from 2 to 3, so the saved top
                // child's player is released.
                if (scrollFlag) {

                    // release the video of a cell that has scrolled out of view
                    if (this.firstVisibleItem < firstVisibleItem) {
                        gcView(firstView);
                    } else if (this.lastVisibleItem > firstVisibleItem + visibleItemCount - 1) {
                        gcView(lastView);
                    }

                    this.firstVisibleItem = firstVisibleItem;
                    this.lastVisibleItem = firstVisibleItem + visibleItemCount - 1;

                    // Captured after the comparison, so the next event compares against this
                    // event's edges.
                    firstView = view.getChildAt(0);
                    lastView = view.getChildAt(visibleItemCount - 1);
                }
            }
        });
        LinearLayout issueView = contentView.findViewById(R.id.product_material_issue_view);
        issueView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tapIssueView(v);
            }
        });
        materialArr = new ArrayList<>();
    }

    /**
     * A logged-in user with both storage-read and camera permission opens the photo chooser, and
     * the product class name and id are saved to the "mall" preferences as clsName and clsId.
     * Without those permissions the user only gets a toast. A logged-out user goes to the login
     * screen, with a clip-reveal animation from the tapped view on API 23 and later.
     */
    private void tapIssueView(View v) {
        if (UserInfo.instance().isLogin()) {
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA)== PackageManager.PERMISSION_GRANTED) {
                PhotoChooseActivity.materialStart(getContext(), v, false, 0);
                SharedPreferences preferences = getContext().getSharedPreferences("mall", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("clsName", detailInfo.getName());
                editor.putInt("clsId", detailInfo.getId());
                editor.apply();
            } else {
                ToastUtils.showToast(getContext(), "请打开相机相册权限");
            }
        } else {
            Intent intent = new Intent(getContext(), TFLoginActivity.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ActivityOptions options = ActivityOptions.makeClipRevealAnimation(v, 0, 0, v.getWidth(), v.getHeight());
                getContext().startActivity(intent, options.toBundle());
            } else {
                getContext().startActivity(intent);
            }
        }
    }

    /**
     * Binds the product class and starts a refreshing fetch from page 1. It must run before any
     * refresh or load-more, because fetchData reads detailInfo.
     */
    public void setDetailInfo(TFProductInfo info) {
        this.detailInfo = info;
        page = 1;
        fetchData(true);
    }

    /**
     * A refresh empties the list and notifies the adapter before sending the request, so the list
     * stays blank while loading; load-more keeps the list and asks for the current page. Both send
     * PRODUCT_CLS_ID with the page index and route success and failure to dataResponse.
     */
    private void fetchData(boolean isRefresh) {
        if (isRefresh) {
            if (materialArr.size() > 0) {
                materialArr.clear();
                adapter.notifyDataSetChanged();
            }
            page = 1;
        }
        LoadingDialog.make(getContext()).show();
        try {
            JSONObject js = new JSONObject();
            js.put("PRODUCT_CLS_ID", detailInfo.getId());
            HttpClient.getInstance(getContext()).requestAsynWithPageIndex("ProductNoteFilter", page, js, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String s) {
                    dataResponse(s);
                }

                @Override
                public void onReqFailed(String s) {
                    dataResponse("");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops both refresh indicators and the dialog first, so they end even on errors or empty
     * pages. A failure passes an empty string, which throws in the JSON constructor and is
     * swallowed. Non-success codes and empty DATA arrays return early without advancing page.
     */
    private void dataResponse(String result) {
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        LoadingDialog.cancel();
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.optInt("CODE") != ResponseCodeUtils.CODE_SUCCESS) {
                return;
            }
            JSONArray array = jsonObject.optJSONArray("DATA");
            if (array == null || array.length() == 0) {
                return;
            }
            page++;
            // Sizes are computed once per item here, so showCell can build rows from the stored
            // values.
            int screenWidth = MallUtil.screenWidth(getContext());
            int padding = MallUtil.dp2px(getContext(), 10);
            for (int i = 0; i < array.length(); i++) {
                JSONObject jo = array.optJSONObject(i);
                MaterialItemData data = new MaterialItemData(jo);
                if (data.getCONTENT_TYPE() != 3) {
                    // Three square images per row after removing six paddings: at 1080px width and
                    // 30px padding (10dp at 3x density), (1080 - 180) / 3 gives 300px.
                    int width = (screenWidth - padding * 6) / 3;
                    data.setImgWidth(width);
                    data.setImgHeight(width);
                } else {
                    // Covers wider than tall take the full width less four paddings, and all
                    // others take half the width less two; at 1080px and 30px padding these are
                    // 960px and 480px. The height divides this width by the cover width before
                    // multiplying by the cover height.
                    int firstWidth;
                    if (data.getCOVER_WIDTH() > data.getCOVER_HEIGHT()) {
                        firstWidth = screenWidth - padding * 4;
                    } else {
                        firstWidth = (screenWidth / 2) - padding * 2;
                    }
                    data.setImgWidth(firstWidth);
                    data.setImgHeight((int) (firstWidth / data.getCOVER_WIDTH() * data.getCOVER_HEIGHT()));
                }
                materialArr.add(data);
            }
            // The adapter is set only once data exists; later pages just notify it.
            if (adapter == null) {
                adapter = new ProductMaterialAdapter(getContext());
                listView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives a child view that has left the screen; its tag holds the row's holder, whose player
     * is torn down if there is one.
     */
    private void gcView(View view) {
        ProductMaterialAdapter.ProductMaterialCellHold holder = (ProductMaterialAdapter.ProductMaterialCellHold) view.getTag();
        if (holder != null) {
            holder.clearVideoView();
        }
    }

}
