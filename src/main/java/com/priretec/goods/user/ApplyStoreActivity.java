/*
 * Runs a three-page flow for creating or editing a member's shop: page one collects the store
 * details, page two picks categories, and page three receives both and offers the final submit.
 * Each page view reports its buttons through a listener, and the activity answers by toggling the
 * matching progress indicator and moving the pager to the neighbouring page. A serializable "info"
 * map in the launching intent switches on edit mode, which prefills page one and sends submission
 * through the modify request instead of the add request. Server replies arrive asynchronously and
 * either show a toast or finish the screen: result code 100 after an edit, or the store screen
 * after an add.
 */
package com.priretec.goods.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.priretec.goods.R;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.Utils.Topbar;
import com.priretec.goods.Utils.UserInfo;
import com.priretec.goods.views.ApplyProgressView;
import com.priretec.goods.views.NoScrollViewPager;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class ApplyStoreActivity extends AppCompatActivity {

    private Topbar topView;
    private ApplyProgressView progressViewOne;
    private ApplyProgressView progressViewTwo;
    private ApplyProgressView progressViewThree;
    private NoScrollViewPager viewPager;

    private ApplyStepOne stepOne;
    private StepTwoView stepTwo;
    private StepThreeView stepThree;

    /**
     * Holds the three page views in page order, so positions 0, 1 and 2 here must match the
     * indexes passed to setCurrentItem and the adapter's fixed count of 3.
     */
    private ArrayList<View> pagerList;
    /**
     * Set only in onCreate from whether the "info" extra is present; it decides whether
     * submitStoreInfo hands off to modifyShop and how applyResponse finishes.
     */
    private boolean isEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_store);

        topView = (Topbar)findViewById(R.id.apply_store_top);
        topView.setOnTopbarClick(new Topbar.topbarClickListener() {
            @Override
            public void leftClick() {
                finish();
            }
            @Override
            public void rightClick() {  }
        });

        progressViewOne = (ApplyProgressView)findViewById(R.id.apply_store_stepOne);
        progressViewTwo = (ApplyProgressView)findViewById(R.id.apply_store_stepTwo);
        progressViewThree = (ApplyProgressView)findViewById(R.id.apply_store_stepThree);
        loadStepView();

        viewPager = (NoScrollViewPager)findViewById(R.id.apply_view_pager);
        // With three pages and a limit of 2, every page stays instantiated wherever the pager
        // sits, so the page views keep their entered data when the user jumps between the first
        // and last page.
        viewPager.setOffscreenPageLimit(2);
        pagerList = new ArrayList<>();
        // Must run before the adapter is set, because instantiateItem reads pagerList by position.
        loadViewPagerData();

        ApplyPageAdapter pagerAdapter = new ApplyPageAdapter();
        viewPager.setAdapter(pagerAdapter);

        // The cast is unchecked; only the "name" and "phone" entries of the map are used, and they
        // prefill page one.
        HashMap<String, String> infoMap = (HashMap<String, String>)getIntent().getSerializableExtra("info");
        if(infoMap != null) {
            stepOne.fillStoreInfo(infoMap.get("name"), infoMap.get("phone"));
            topView.setTitle("编辑店铺");
            isEdit = true;
        } else {
            topView.setTitle("申请开店");
            isEdit = false;
        }
    }

    private void loadStepView() {
        // Only the first indicator starts highlighted; the others are switched on as the user
        // moves forward and off again when going back.
        progressViewOne.setProgressView(true, "1", "设置店铺信息");
        progressViewTwo.setProgressView(false, "2", "选择分类信息");
        progressViewThree.setProgressView(false, "3", "完成");
    }

    private void loadViewPagerData() {
        stepOne = new ApplyStepOne(this);
        stepOne.setOnApplyStepOneListener(new ApplyStepOne.OnApplyStepOneListener() {
            @Override
            public void gotoNextStep() {
                stepOneListener();
            }
        });
        pagerList.add(stepOne);

        stepTwo = new StepTwoView(this);
        stepTwo.setOnStepTwoListener(new StepTwoView.OnStepTwoListener() {
            @Override
            public void stepTwoClick(boolean isNext) {
                stepTwoListener(isNext);
            }
        });
        pagerList.add(stepTwo);

        stepThree = new StepThreeView(this);
        stepThree.setOnStepThreeListener(new StepThreeView.OnStepThreeListener() {
            @Override
            public void stepThreeClick(boolean isNext) {
                // Forward on the last page submits; back clears the third indicator and returns to
                // the category page at index 1.
                if(isNext) {
                    submitStoreInfo();
                } else {
                    progressViewThree.setProgressViewColor(false);
                    viewPager.setCurrentItem(1, true);
                }
            }
        });
        pagerList.add(stepThree);
    }

    /**
     * Serves the prebuilt views from pagerList instead of inflating pages, so each page is always
     * the same View object.
     */
    class ApplyPageAdapter extends PagerAdapter {

        @Override
        public int getCount() { return 3; }

        @Override
        public boolean isViewFromObject(View view, Object object) { return view == object; }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A View can have only one parent, so this depends on destroyItem having removed the
            // view before the pager asks for the same position again.
            container.addView(pagerList.get(position));
            return pagerList.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }
    }

    private void stepOneListener() {
        // peekDecorView returns null if the window has no decor yet, in which case hiding the
        // keyboard is skipped and the flow still advances.
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        progressViewTwo.setProgressViewColor(true);
        viewPager.setCurrentItem(1, true);
    }

    private void stepTwoListener(boolean isGoNext) {
        if(isGoNext) {
            progressViewThree.setProgressViewColor(true);
            viewPager.setCurrentItem(2, true);
            // Runs on every forward move, so page three always gets the current category list and
            // the current page-one values, even after the user went back and changed them.
            stepThree.loadClassifyView(stepTwo.getArrayList(), stepOne.getStoreInfo());
        } else {
            progressViewTwo.setProgressViewColor(false);
            viewPager.setCurrentItem(0, true);
        }
    }

    private void submitStoreInfo() {
        // Edit mode is fully handled by modifyShop, so everything below runs only in add mode.
        if(isEdit) { modifyShop(); return; }

        LoadingDialog.make(ApplyStoreActivity.this).show();
        try {
            JSONObject json = new JSONObject();
            // getStoreInfo is read as a map with the keys "store", "phone" and "name".
            json.put("SHOP_NAME",  stepOne.getStoreInfo().get("store"));
            json.put("PHONE_NUM", stepOne.getStoreInfo().get("phone"));
            json.put("ACT_NAME", stepOne.getStoreInfo().get("name"));

            ArrayList<Object> idList = new ArrayList<>();
            ArrayList<HashMap> array = stepTwo.getArrayList();
            // Keeps the ids of entries whose "check" value is true; for entries {id 3, check true}
            // and {id 5, check false} the list is [3]. A missing "check" fails the Boolean
            // unboxing and lands in the catch below.
            for(int i = 0; i < array.size(); i++) {
                HashMap map = array.get(i);
                if((Boolean)map.get("check")){
                    idList.add(map.get("id"));
                }
            }
            json.put("CATEGORYIDS", idList);

            String api = isEdit ? "MemberShopModify" : "MemberShopAdd";
            final HttpClient httpClient = HttpClient.getInstance(this);
            // Both outcomes go to applyResponse with exactly one of its two arguments non-empty.
            httpClient.requestAsyn(api, HttpClient.TYPE_POST_JOSN, json, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) { applyResponse(result, ""); }
                @Override
                public void onReqFailed(String errorMsg) { applyResponse("", errorMsg); }
            });
        } catch (Exception e) {
            e.printStackTrace();
            LoadingDialog.cancel();
        }
    }

    /**
     * Closes the loading dialog first on every path. A non-empty errorMsg is a request failure and
     * is shown as is. Otherwise getInt and getString throw if "CODE" or "ERROR" is missing; that
     * exception is only logged and the user stays on the page. Example: {"CODE": not success,
     * "ERROR": ""} shows the fixed fallback text, while a non-empty ERROR is shown instead.
     */
    private void applyResponse(String result, String errorMsg) {
        LoadingDialog.cancel();
        if(!TextUtils.isEmpty(errorMsg)) {
            Toast.makeText(ApplyStoreActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(result);
            if(jsonObject.getInt("CODE") != ResponseCodeUtils.CODE_SUCCESS) {
                String msg = jsonObject.getString("ERROR");
                if (TextUtils.isEmpty(msg)) {
                    if(TextUtils.isEmpty(errorMsg)) { errorMsg = "数据上传失败，请稍后重试"; }
                } else {
                    errorMsg = msg;
                }
                Toast.makeText(ApplyStoreActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                return;
            }

            if(isEdit) {
                // Result code 100 tells the calling screen the edit succeeded.
                setResult(100);
                finish();
            } else {
                // The shop id stored here is the fixed value 1; nothing is read from the reply
                // body.
                UserInfo.instance().setShopId(1);
                startActivity(new Intent(ApplyStoreActivity.this, MineStoreActivity.class));
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                finish();
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Builds the same body as the add request minus ACT_NAME and posts it to MemberShopModify,
     * with replies going to modifyResponse.
     */
    private void modifyShop() {
        try {
            LoadingDialog.make(ApplyStoreActivity.this).show();
            JSONObject json = new JSONObject();
            json.put("SHOP_NAME",  stepOne.getStoreInfo().get("store"));
            json.put("PHONE_NUM", stepOne.getStoreInfo().get("phone"));

            ArrayList<Object> idList = new ArrayList<>();
            ArrayList<HashMap> array = stepTwo.getArrayList();
            for(int i = 0; i < array.size(); i++) {
                HashMap map = array.get(i);
                if((Boolean)map.get("check")){
                    idList.add(map.get("id"));
                }
            }
            json.put("CATEGORYIDS", idList);

            String api = "MemberShopModify";
            final HttpClient httpClient = HttpClient.getInstance(this);
            httpClient.requestAsyn(api, HttpClient.TYPE_POST_JOSN, json, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) { modifyResponse(result, ""); }
                @Override
                public void onReqFailed(String errorMsg) { modifyResponse("", errorMsg); }
            });
        } catch (Exception e) {
            e.printStackTrace();
            LoadingDialog.cancel();
        }
    }

    private void modifyResponse(String result, String errorMsg) {
        LoadingDialog.cancel();
        if(!TextUtils.isEmpty(errorMsg)) {
            Toast.makeText(ApplyStoreActivity.this, errorMsg ,Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(result);
            // optInt falls back to 0 when "CODE" is missing or not numeric, and that 0 is then
            // compared with CODE_SUCCESS like any other code. Any server ERROR text is ignored in
            // favour of the fixed message.
            int code = jsonObject.optInt("CODE", 0);

            if(code != ResponseCodeUtils.CODE_SUCCESS) {
                Toast.makeText(ApplyStoreActivity.this, "店铺修改失败", Toast.LENGTH_SHORT).show();
                return;
            }
            setResult(100);
            finish();
        } catch (Exception e) { e.printStackTrace(); }
    }
}
