/*
 * Shows a server-defined template page identified by the code extra. onCreate wires the top bar,
 * then fetchTemlate posts the code, plus CATEGORY when a type extra is present, to the
 * PattenFilter request under a loading dialog. Both callbacks go through templateResponse, which
 * builds a TFTemplateInfo per COMPONENT_LIST entry and adds either a TemplatePagerView or a
 * TemplateListView to contentLayout, as checkData decides. The top bar's right action captures
 * contentLayout as a bitmap and hands it to ShareDialog with the title and templateCode. Video
 * players are released whenever the screen pauses.
 */
package com.priretec.goods.main.tf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.jzvd.Jzvd;

import com.priretec.goods.R;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.Utils.ShotScreenUtils;
import com.priretec.goods.Utils.Topbar;
import com.priretec.goods.dialog.ShareDialog;
import com.priretec.goods.extra.TemplateJumpParser;
import com.priretec.goods.main.mainfragment.TemplateListView;
import com.priretec.goods.main.mainfragment.TemplatePagerView;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *  自定义模板
 */
public class TemplateActivity extends AppCompatActivity {

    private Topbar topbar;
    private LinearLayout contentLayout;
    private boolean isAnim; //过渡动画
    private String templateCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template);

        topbar = (Topbar) findViewById(R.id.template_top_bar);
        topbar.setOnTopbarClick(new Topbar.topbarClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {
                shareTemplate();
            }
        });
        contentLayout = (LinearLayout) findViewById(R.id.content_layout);

        Intent intent = getIntent();
        String title = intent.getStringExtra("title"); // 标题
        if (! TextUtils.isEmpty(title)) {
            topbar.setTitle(title);
        }

        String code = intent.getStringExtra("code"); // 模板编码
        // Without a code, only a toast is shown and the activity stays open with an empty content
        // area. No request is made and templateCode stays null.
        if (TextUtils.isEmpty(code)) {
            Toast.makeText(TemplateActivity.this, "id信息错误", Toast.LENGTH_SHORT).show();
            return;
        } else {
            templateCode = code;
        }

        fetchTemlate(code);
        // The share icon is set only for pages opened without a type extra. The same extra adds
        // CATEGORY to the request.
        if (!intent.hasExtra("type")) {
            topbar.setRightIcon(getResources().getDrawable(R.drawable.share_white));
        }
    }

    @Override
    protected void onResume() {
        // The first onResume only sets the flag. Each later one, on returning from another screen,
        // applies the slide-left-in and slide-right-out transition.
        if (isAnim == false) {
            isAnim = true;
        }else{
            overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops every Jzvd player so video does not keep playing after the screen is left.
        Jzvd.releaseAllVideos();
    }

    /**
     * 分享模板
     */
    private void shareTemplate() {

        // A failed capture yields null, and then the share dialog is not opened.
        Bitmap bp = drawShare();
        if (bp == null) {
            return;
        }

        ShareDialog shareDialog = new ShareDialog(this);
        shareDialog.showShare(topbar.getTitle(), templateCode, ShareDialog.PattenPageShare,bp);
    }

    private Bitmap drawShare() {
        View shareView = contentLayout;
        // The drawing cache is enabled and built before ShotScreenUtils reads the view. A capture
        // error is logged and turned into a null bitmap.
        shareView.setDrawingCacheEnabled(true);
        shareView.buildDrawingCache();
        Bitmap bp = null;
        try {
            bp = ShotScreenUtils.getViewBp(shareView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bp;
    }

    /**
     * 下载模板
     * @param code
     */
    public void fetchTemlate(String code){
        try {
            // The dialog is cancelled in templateResponse on either callback, or in the catch
            // below if building the request throws.
            LoadingDialog.make(this).show();
            JSONObject json = new JSONObject();
            json.put("CODE",code); //模板编码
            if (getIntent().hasExtra("type")) {
                json.put("CATEGORY", getIntent().getIntExtra("type", 0)); //模板类别
            }
            HttpClient.getInstance(this).requestAsyn("PattenFilter", HttpClient.TYPE_POST_JOSN, json, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    // Success passes an empty error and failure passes an empty result, and
                    // templateResponse tells them apart only by the error's length. An empty
                    // failure message therefore goes on to parse the empty result, which throws
                    // and ends in the busy toast.
                    templateResponse(result,"");
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    templateResponse("",errorMsg);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            LoadingDialog.cancel();
        }
    }

    private void templateResponse(String result, String errMsg) {
        LoadingDialog.cancel();
        if (errMsg.length() > 0) {
            Toast.makeText(TemplateActivity.this, errMsg, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            JSONObject json = new JSONObject(result);
            int code = json.optInt("CODE", 0);
            // A missing CODE reads as 0 and is compared with ResponseCodeUtils.CODE_SUCCESS. Any
            // other value shows the busy toast and stops.
            if (code != ResponseCodeUtils.CODE_SUCCESS) {
                Toast.makeText(TemplateActivity.this, "服务繁忙", Toast.LENGTH_SHORT).show();
                return;
            }
            // If DATA is missing, dataInfo is null and the next call throws. The catch at the end
            // turns that into the busy toast.
            JSONObject dataInfo = json.optJSONObject("DATA");
            String nameInfo = dataInfo.optString("NAME");
            if (! TextUtils.isEmpty(nameInfo)) {
                topbar.setTitle(nameInfo);  //设置标题
            }
            JSONArray tmpArr = dataInfo.optJSONArray("COMPONENT_LIST");
            if (tmpArr == null || tmpArr.length() == 0) {
                Toast.makeText(TemplateActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
                return;
            }
            // Components keep the order the server sent them in.
            ArrayList<TFTemplateInfo> tmpList = new ArrayList<>();
            for (int i = 0; i < tmpArr.length(); i++){
                JSONObject jsonObject = tmpArr.optJSONObject(i);
                TFTemplateInfo info = new TFTemplateInfo(jsonObject);
                tmpList.add(info);
            }
            // 加载信息
            if (checkData(tmpList)) {
                // checkData has already emptied contentLayout, so the chosen view replaces
                // anything shown before.
                TemplatePagerView pagerView = new TemplatePagerView(this);
                pagerView.updateView(tmpList,null); //设置显示数据
                contentLayout.addView(pagerView);
            } else {
                TemplateListView listView = new TemplateListView(this);
                listView.updateView(tmpList,null); //设置显示数据
                contentLayout.addView(listView);
            }
        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(TemplateActivity.this, "服务繁忙", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 验证类型是否是秒杀
     * @param templateArr 模板数据
     * @return true 秒杀 false 非秒杀
     */
    private boolean checkData(ArrayList<TFTemplateInfo> templateArr) {
        // Clearing happens here, before templateResponse adds the new view, so a repeated response
        // does not stack views.
        contentLayout.removeAllViews();
        for (int i = 0; i < templateArr.size(); i++){
            TFTemplateInfo info = templateArr.get(i);
            // The JSON constructor reads this with an empty-string default, so equals is not
            // called on null.
            String componentCode = info.getTemplateCode(); // 组件编码
            // Only a container_02 component is checked, and only its first item. A data source
            // type of 5 marks seckill, and the first such match returns true.
            if (componentCode.equals("container_02")) {
                if (info.getItemArr() != null && info.getItemArr().size() > 0){
                    TFTemplateItem item = info.getItemArr().get(0);
                    if (item.getDataSourceType() == 5) {
                        //秒杀
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void templateJump(int jumpType, JSONObject paramJson){
        // Passes this activity as the context, together with the jump type and the parameter
        // object.
        TemplateJumpParser.parse(TemplateActivity.this,jumpType,paramJson);
    }
}
