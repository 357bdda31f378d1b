/*
 * Shows a segment bar of template items and, below it, the components fetched for the selected
 * item. showTemplate fills the bar with the item titles and fetches item 0; a segment tap looks
 * that item up in the stored templateInfo and fetches it. fetchTemlate clears the content area,
 * shows a loading dialog and posts a PattenFilter request. Both callbacks go to templateResponse,
 * which closes the dialog and then either shows a toast or adds one TemplateView per returned
 * component. Taps inside a TemplateView reach TemplateJumpParser through mainJump.
 */
package com.priretec.goods.main.mainfragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.priretec.goods.R;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.extra.TemplateJumpParser;
import com.priretec.goods.groupbuy.EqualSeprateSegment;
import com.priretec.goods.main.tf.TFTemplateInfo;
import com.priretec.goods.main.tf.TFTemplateItem;
import com.priretec.goods.views.TemplateView;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Container02View extends LinearLayout {
    private EqualSeprateSegment segment;
    private LinearLayout wrapView;
    /**
     * Kept so that segmentAction can map a segment index back to its item, using the item's
     * position in getItemArr.
     */
    private TFTemplateInfo templateInfo;

    public Container02View(Context context) {
        super(context);
        initView();
    }

    public Container02View(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView()
    {
        setBackgroundColor(Color.WHITE);
        setOrientation(VERTICAL);
        int padding = MallUtil.dp2px(getContext(), 10);

        segment = new EqualSeprateSegment(getContext());
        LinearLayout.LayoutParams segmentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, padding * 4);
        segmentParams.setMargins(0,0,0,padding);
        addView(segment, segmentParams);
        segment.setOnEqualSegmentListener(new EqualSeprateSegment.OnEqualSegmentListener() {
            @Override
            public void clickSegment(int index) {
                segmentAction(index);
            }
        });

        wrapView = new LinearLayout(getContext());
        wrapView.setOrientation(VERTICAL);
        wrapView.setBackgroundColor(Color.WHITE);
        LayoutParams wrapViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(wrapView, wrapViewParams);
    }

    private void segmentAction(int index)
    {
        // The segment index is used directly as a list index, so it must lie within the range of
        // getItemArr.
        TFTemplateItem item  = templateInfo.getItemArr().get(index);
        fetchTemlate(item);
    }

    public void showTemplate (TFTemplateInfo info)
    {
        templateInfo = info;
        if (info.getItemArr() != null) {
            ArrayList<HashMap> dataArr = new ArrayList<HashMap>();
            for (int i =0 ; i < info.getItemArr().size(); i++)
            {
                TFTemplateItem item = info.getItemArr().get(i);
                HashMap<String,Object> data = new HashMap<String,Object>();
                data.put("title",item.getComponentName());
                // tag is the item's index, the same value that segmentAction later receives.
                data.put("tag",i);
                dataArr.add(data);
            }
            segment.loadSegmentInfo(dataArr);
        }

        //模板信息
        TFTemplateItem item  = info.getItemArr().get(0);
        fetchTemlate(item);
    }

    private void fetchTemlate(TFTemplateItem item)
    {
        // Cleared before the request, so the previous item's components disappear while the new
        // ones load.
        wrapView.removeAllViews();
        try {
            LoadingDialog.make(getContext()).show();

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("CODE",item.getComponentCode());
            // Only CODE and DATA_SOURCE_TYPE come from the item; the other fields have the same
            // values for every request.
            jsonObject.put("CATEGORY",16);
            jsonObject.put("PRODUCT_CATEGORY_ID","0");
            jsonObject.put("PRODUCT_CLS_ID","0");
            jsonObject.put("DATA_SOURCE_TYPE",item.getDataSourceType());

            HttpClient.getInstance(getContext()).requestAsyn("PattenFilter", HttpClient.TYPE_POST_JOSN, jsonObject, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    templateResponse(result,"");
                }

                @Override
                public void onReqFailed(String info) {
                    // The failure text is passed with an empty response and goes to the toast
                    // branch. If that text is empty, the empty response fails to parse and the
                    // exception is caught, so nothing is shown.
                    templateResponse("",info);
                }
            });
        }catch (Exception e)
        {
            // If building or sending the request throws, the dialog is closed here so that it does
            // not stay open.
            e.printStackTrace();
            LoadingDialog.cancel();
        }

    }

    private void templateResponse(String response , String info)
    {
        LoadingDialog.cancel();
        // A non-empty info is shown as a toast and ends handling.
        boolean succeeded = TextUtils.isEmpty(info);
        if (!succeeded) {
            Toast.makeText(getContext(),info,Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            JSONObject dataObj = new JSONObject(response);
            String MSG = dataObj.optString("ERROR");
            // A missing CODE reads as 0; any value other than CODE_SUCCESS shows the ERROR text,
            // or the net_error string when ERROR is empty.
            int code = dataObj.optInt("CODE",0);
            if (code != ResponseCodeUtils.CODE_SUCCESS) {
                if (TextUtils.isEmpty(MSG)) MSG = getResources().getString(R.string.net_error);
                Toast.makeText(getContext(),MSG,Toast.LENGTH_SHORT).show();
                return;
            }
            JSONObject jsonObject = dataObj.optJSONObject("DATA");
            // A missing DATA object throws here, and the catch below ends handling with nothing
            // added; an empty or missing COMPONENT_LIST leaves the area blank.
            JSONArray componentList = jsonObject.optJSONArray("COMPONENT_LIST");
            if (componentList != null && componentList.length() > 0) {
                for (int i = 0; i< componentList.length(); i++)
                {
                    JSONObject jdObj = componentList.optJSONObject(i);
                    // This local templateInfo shadows the field, so the segment items stored by
                    // showTemplate are not replaced.
                    TFTemplateInfo templateInfo = new TFTemplateInfo(jdObj);
                    TemplateView templateView = new TemplateView(getContext());
                    templateView.addTemplateView(templateInfo);
                    LayoutParams templateViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    wrapView.addView(templateView,templateViewParams);
                    templateView.setOnTemplateViewListener(new TemplateView.OnTemplateViewListener() {
                        @Override
                        public void jumpActivity(int type, JSONObject data) {
                            mainJump(type,data);
                        }
                    });
                }
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    private void mainJump(int type , JSONObject data)
    {
        // The view must have been created with an Activity context, or this cast throws.
        Activity activity = (Activity)getContext();
        TemplateJumpParser.parse(activity,type,data);
    }
}
