/*
 * Shows a white vertical panel with a segment bar on top and, below it, a grid of product tiles
 * for one of two template components, "guess you like" (tag 0) and "popular" (tag 1).
 * showTemplateView builds the segment titles from the parent template's items, keeps the code and
 * data source type for each tab, and fetches tab 0 right away. A segment tap goes through
 * segmentAction, which either requests that tab's component from "PattenFilter" or redraws it from
 * the cached guessInfo/hotInfo. Responses are dropped if the selected tab changed while the
 * request was in flight; otherwise templateResponse caches the parsed component and
 * loadComponentView rebuilds the grid three tiles per row. Tapping a tile opens the detail page
 * through jumpTemplate, so setActivity has to be called before the user can tap.
 */
package com.priretec.goods.product.tf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priretec.goods.R;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.extra.TemplateJumpParser;
import com.priretec.goods.groupbuy.EqualSeprateSegment;
import com.priretec.goods.main.tf.TFTemplateInfo;
import com.priretec.goods.main.tf.TFTemplateItem;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 猜你喜欢和流行词View
 */

public class ProductGuessAndHotView extends LinearLayout {

    /**
     * Set only by setActivity and passed to TemplateJumpParser.jumpDetail when a tile is tapped;
     * it stays null until then.
     */
    private Activity activity;
    /**
     * The classification and category ids from showTemplateView are kept so that the popular tab's
     * first fetch, which happens later on a tap, sends the same filters.
     */
    private String productClsId;
    private String productCategoryId;

    /**
     * Index of the selected segment, starting at the field default 0, so the fetch made inside
     * showTemplateView is routed to guessInfo. Every response callback compares it with the value
     * captured when its request was sent.
     */
    private int tag;
    private EqualSeprateSegment segment;
    /**
     * Created lazily by loadComponentView and added after the segment, so it always sits below it;
     * it holds the rows of tiles.
     */
    private LinearLayout wrapView;

    /**
     * Request parameters for each tab. The guess ones are used at once in showTemplateView, and
     * the hot ones are stored for the first time tab 1 is selected.
     */
    private String guessCode;
    private String dataSourceTypeGuess;
    private String hotCode;
    private String dataSourceTypeHot;
    /**
     * Parsed components cached per tab. A null value makes segmentAction send a request, and a
     * non-null value makes it redraw without network traffic.
     */
    private TFTemplateInfo guessInfo;
    private TFTemplateInfo hotInfo;

    public ProductGuessAndHotView(Context context) {
        super(context);
        initView();
    }

    public ProductGuessAndHotView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        setBackgroundColor(Color.WHITE);
        // 设置布局为垂直方向
        setOrientation(VERTICAL);

        // pad is 10dp in pixels, so the segment bar is 40dp high with a 10dp gap below it.
        int pad = MallUtil.dp2px(getContext(), 10);

        segment = new EqualSeprateSegment(getContext());
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, pad * 4);
        params.setMargins(0, 0, 0, pad);
        addView(segment, params);

        segment.setOnEqualSegmentListener(new EqualSeprateSegment.OnEqualSegmentListener() {
            @Override
            public void clickSegment(int tag) {
                segmentAction(tag);
            }
        });
    }

    /**
     * Any tag other than 1 is handled as the guess tab here. The tag is stored before fetching so
     * that fetchTemlate captures the new value and the callbacks can tell whether the response is
     * still wanted.
     */
    private void segmentAction(int tag) {
        this.tag = tag;
        if (this.tag == 1) {
            if (hotInfo == null) {
                fetchTemlate(hotCode,productClsId,productCategoryId,dataSourceTypeHot);
            } else {
                loadComponentView();
            }
        } else {
            if (guessInfo == null) {
                fetchTemlate(guessCode,productClsId,productCategoryId,dataSourceTypeGuess);
            } else {
                loadComponentView();
            }
        }
    }

    /**
     * templateInfo must not be null because getItemArr is called on it straight away. Each segment
     * entry maps "title" to the component name and "tag" to its index; for two items that gives
     * [{title:name0, tag:0}, {title:name1, tag:1}].
     */
    public void showTemplateView(TFTemplateInfo templateInfo, String clsId, String categoryId) {
        this.productClsId = clsId;
        this.productCategoryId = categoryId;

        if (templateInfo.getItemArr() != null) {
            ArrayList<HashMap> seprateArr = new ArrayList<HashMap>();
            for (int i = 0; i < templateInfo.getItemArr().size(); i++) {
                TFTemplateItem item = templateInfo.getItemArr().get(i);
                HashMap hashMap = new HashMap();
                hashMap.put("title",item.getComponentName());
                hashMap.put("tag",i);
                seprateArr.add(hashMap);
                // Only item 0 starts a request here. Every later item overwrites hotCode and
                // dataSourceTypeHot, so with more than two items the last one is what tab 1
                // fetches.
                if (i == 0) {
                    //猜你喜欢
                    guessCode = item.getComponentCode();
                    // Concatenating with "" turns the data source type into the string that is
                    // sent as DATA_SOURCE_TYPE.
                    dataSourceTypeGuess = item.getDataSourceType() + "";
                    fetchTemlate(guessCode,this.productClsId,this.productCategoryId,dataSourceTypeGuess);
                } else {
                    //好评与流行
                    dataSourceTypeHot = item.getDataSourceType() + "";
                    hotCode = item.getComponentCode();
                }
            }
            //装载分段
            segment.loadSegmentInfo(seprateArr);
        }

    }

    /**
     * The loading dialog is shown first and cancelled on every exit path: through
     * templateResponse, on the stale-response return, or in the catch block if building the
     * request throws. A null or empty id is sent as "0".
     */
    public void fetchTemlate(String code,String clsId,String categoryId,String sourceType) {
        try {
            LoadingDialog.make(getContext()).show();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("CODE",code);
            jsonObject.put("CATEGORY",16);
            if (categoryId != null && !categoryId.equals("")) {
                jsonObject.put("PRODUCT_CATEGORY_ID",categoryId);
            } else {
                jsonObject.put("PRODUCT_CATEGORY_ID","0");
            }
            if (clsId != null && !clsId.equals("")) {
                jsonObject.put("PRODUCT_CLS_ID",clsId);
            } else {
                jsonObject.put("PRODUCT_CLS_ID","0");
            }
            jsonObject.put("DATA_SOURCE_TYPE",sourceType);

            // Snapshot of the tab at send time. For example, the user opens the page (tag 0) and
            // taps tab 1 before the guess reply arrives. The reply then has reqTag 0 while tag is
            // 1, so it is discarded, guessInfo stays null, and returning to tab 0 fetches it
            // again.
            final int reqTag = tag;
            HttpClient httpClient = HttpClient.getInstance(getContext());
            httpClient.requestAsyn("PattenFilter", HttpClient.TYPE_POST_JOSN, jsonObject, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    if (reqTag != tag) {
                        LoadingDialog.cancel();
                        return;
                    }
                    templateResponse(result,"");
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    if (reqTag != tag) {
                        LoadingDialog.cancel();
                        return;
                    }
                    templateResponse("",errorMsg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            LoadingDialog.cancel();
        }
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * A non-empty error string means the request failed; its text is shown and parsing is skipped.
     * A missing CODE counts as 0 and is compared with the success code. A missing ERROR message
     * falls back to the net_error string.
     */
    private void templateResponse(String json, String error) {
        LoadingDialog.cancel();
        if (!TextUtils.isEmpty(error)) {
            Toast.makeText(getContext(),error,Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            int code = jsonObject.optInt("CODE", 0);
            if (code != ResponseCodeUtils.CODE_SUCCESS) {
                String msg = jsonObject.optString("ERROR");
                if (TextUtils.isEmpty(msg)) {
                    msg = getResources().getString(R.string.net_error);
                }
                Toast.makeText(getContext(),msg,Toast.LENGTH_SHORT).show();
                return;
            }

            JSONObject dataObj = jsonObject.optJSONObject("DATA");
            if (dataObj != null) {
                JSONArray comArr = dataObj.optJSONArray("COMPONENT_LIST");
                if (comArr != null && comArr.length() > 0) {
                    // Only the first component in COMPONENT_LIST is used, and it is stored under
                    // the tab that is selected at the time the reply arrives.
                    JSONObject comObj = comArr.optJSONObject(0);
                    if (tag == 0) {
                        guessInfo = new TFTemplateInfo(comObj);
                    } else {
                        hotInfo = new TFTemplateInfo(comObj);
                    }
                }
                // Runs even when COMPONENT_LIST is empty, so the grid is still cleared and any
                // cached data for the current tab is redrawn.
                loadComponentView();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadComponentView() {
        if (wrapView == null) {
            wrapView = new LinearLayout(getContext());
            wrapView.setBackgroundColor(Color.WHITE);
            wrapView.setOrientation(VERTICAL);
            LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            addView(wrapView,params);
        }
        // The grid is cleared before the null check, so a tab with no data yet shows an empty area
        // rather than the other tab's tiles.
        wrapView.removeAllViews();
        TFTemplateInfo info = guessInfo;
        if (tag != 0) {
            info = hotInfo;
        }
        if (info == null) {
            return;
        }

        int len = info.getItemArr().size();
        int pad = MallUtil.dp2px(getContext(), 10);
        // Side of each square image: the screen width minus three pads, divided by three. For a
        // 1080 px screen with pad = 30 px, that is (1080 - 90) / 3 = 330 px.
        int size = (MallUtil.screenWidth(getContext()) - pad * 3) / 3;
        LinearLayout wrapLayout = null;
        for (int i = 0; i < len; i++) {
            // A new horizontal row starts at indexes 0, 3, 6 and so on. Seven items give rows of
            // 3, 3 and 1, and the wrapLayout that is set here is the one the following items are
            // added to.
            if (i % 3 == 0) {
                wrapLayout = new LinearLayout(getContext());
                wrapLayout.setBackgroundColor(Color.WHITE);
                wrapLayout.setOrientation(HORIZONTAL);
                // The row's pad/2 left padding plus each tile's pad/2 left margin puts one full
                // pad before the first tile and between tiles; the right padding is one pad.
                wrapLayout.setPadding(pad / 2, 0, pad, pad);

                LayoutParams pa = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                wrapView.addView(wrapLayout,pa);

            }
            LinearLayout itemView = new LinearLayout(getContext());
            itemView.setBackgroundColor(Color.WHITE);
            itemView.setOrientation(VERTICAL);
            // The item index is stored as the view tag so the listener can pass it to
            // jumpTemplate, which looks the item up in whichever list is being shown.
            itemView.setTag(i);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int tag = ((int) v.getTag());
                    jumpTemplate(tag);
                }
            });
            // Width 0 with weight 1 makes the tiles in a row share its width equally. A lone tile
            // in the last row stretches across the row, while its image keeps the fixed size.
            LayoutParams ip = new LayoutParams(0,ViewGroup.LayoutParams.WRAP_CONTENT);
            ip.weight = 1;
            ip.setMargins(pad / 2,0,0,0);
            wrapLayout.addView(itemView,ip);


            ImageView ig = new ImageView(getContext());
            ig.setBackgroundColor(Color.WHITE);
            ig.setScaleType(ImageView.ScaleType.CENTER_CROP);
            itemView.addView(ig,new LayoutParams(size,size));


            TextView tv = new TextView(getContext());
            tv.setTextSize(13);
            tv.setTextColor(getResources().getColor(R.color.textNormal));
            tv.setGravity(Gravity.CENTER_VERTICAL);
            tv.setSingleLine(true);
            tv.setEllipsize(TextUtils.TruncateAt.END);
            // The name and the price views share these params, so each line is 2 * pad (20dp)
            // tall.
            LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,2 * pad);
            itemView.addView(tv,lp);

            TextView price = new TextView(getContext());
            price.setTextSize(14);
            price.setTextColor(getResources().getColor(R.color.banner_red));
            price.setGravity(Gravity.CENTER_VERTICAL);
            itemView.addView(price,lp);


            TFTemplateItem item = info.getItemArr().get(i);
            // The tile size in pixels is passed to MallUtil.qnUrl when building the image URL, and
            // the placeholder is shown until Glide finishes loading.
            String url = MallUtil.qnUrl(item.getMediaUrl(),size,size);
            GlideApp.with(getContext()).load(url).placeholder(getResources().getDrawable(R.drawable.placehold_main)).into(ig);
            JSONObject pageParm = item.getPageParam();
            tv.setText(pageParm.optString("NAME"));
            // JSONObject.optDouble returns NaN when PRICE is missing, and that value goes to
            // doubleToString unchanged.
            double p = pageParm.optDouble("PRICE");
            price.setText("¥" + MallUtil.doubleToString(p));
        }

    }

    /**
     * index comes from the tapped tile's tag and refers to the list for the current tab, the same
     * one loadComponentView drew from. A missing or non-positive ID (optInt gives 0) causes no
     * navigation.
     */
    private void jumpTemplate(int index) {
        TFTemplateInfo info = guessInfo;
        if (tag != 0) {
            info = hotInfo;
        }
        TFTemplateItem item = info.getItemArr().get(index);
        JSONObject pageParm = item.getPageParam();
        int id = pageParm.optInt("ID");
        if (id > 0) {
            TemplateJumpParser.jumpDetail(activity,id);
        }
    }
}
