/*
 * Screen listing the user's saved bank cards. On creation it posts the user ID to
 * CustomerCardFilter and binds the reply's DATA array, as BankInfoBean items, to a vertical
 * RecyclerView through BankInfoAdapter. When there are no cards, it shows a no-data message in
 * place of the list. The add button opens MineBankCardAddActivity. The list is fetched again
 * whenever a new intent reaches an existing instance.
 */
package com.priretec.goods.module.bank;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.priretec.goods.R;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.ToastUtils;
import com.priretec.goods.Utils.Topbar;
import com.priretec.goods.Utils.UserInfo;
import com.priretec.goods.module.bank.adapter.BankInfoAdapter;
import com.priretec.goods.module.bank.bean.BankInfoBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MineBankCardMainActivity extends AppCompatActivity {

    private LinearLayoutManager linearLayoutManager;
    private RecyclerView mRecyclerView;
    /**
     * Replaced by a freshly parsed list on every successful load, and the adapter is recreated
     * around it each time.
     */
    private List<BankInfoBean> mBankInfoData = new ArrayList<>();
    private BankInfoAdapter bankInfoAdapter;
    private TextView mTvAdd;
    private TextView mTvNoData;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_bank_main);
        // The views must be bound before the request, because the success callback writes to them.
        initView();

        initBankData();
    }

    private void initView(){
        Topbar topbar = (Topbar)findViewById(R.id.mine_bank_top_bar);
        topbar.setTitle(getResources().getString(R.string.bankcard_title));
        topbar.setOnTopbarClick(new Topbar.topbarClickListener() {
            @Override
            public void leftClick() {
                finish();

            }

            @Override
            public void rightClick() {

            }
        });

        mTvAdd = (TextView) findViewById(R.id.tv_add);
        mTvNoData = (TextView) findViewById(R.id.tv_no_data);

        Drawable topDrawable = getResources().getDrawable(R.drawable.comm_request_failed);
        // setCompoundDrawables draws using the drawable's own bounds, so the bounds must be set
        // first. Here that is a px100dp square.
        topDrawable.setBounds(0,0,getResources().getDimensionPixelSize(R.dimen.px100dp),getResources().getDimensionPixelSize(R.dimen.px100dp));
        mTvNoData.setCompoundDrawables(null,topDrawable,null,null);

        mTvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MineBankCardMainActivity.this,MineBankCardAddActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }
        });

        mRecyclerView = (RecyclerView) findViewById(R.id.recycleView);
        // Cards are listed top to bottom, not reversed, with the default add and remove
        // animations.
        linearLayoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    private void initBankData(){
        try {
            JSONObject sendJson = new JSONObject();
            sendJson.put("CUSTOMER_USER_ID", UserInfo.instance().getUserId());
            HttpClient.getInstance(MineBankCardMainActivity.this).requestAsyn("CustomerCardFilter", HttpClient.TYPE_POST_JOSN, sendJson, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    parseBankInfoData(result);
                }
                @Override
                public void onReqFailed(String errorMsg) {
                    Log.e("CustomerCardFilter err=", errorMsg);
                    ToastUtils.showToast(MineBankCardMainActivity.this,errorMsg);
                }
            });
        }catch (JSONException exception){
            exception.printStackTrace();
        }
    }

    private void parseBankInfoData(String json){

        JSONArray jsonArray = JSON.parseObject(json).getJSONArray("DATA");
        // The list and the empty state are mutually exclusive: a missing or empty DATA array hides
        // the list and shows the no-data text.
        if(jsonArray!=null &&JSON.parseObject(json).getJSONArray("DATA").size() >0){
            mRecyclerView.setVisibility(View.VISIBLE);
            mTvNoData.setVisibility(View.GONE);
            // The DATA array is turned back into text and parsed again as BankInfoBean objects,
            // with fields matched by name.
            mBankInfoData =JSON.parseArray(JSON.parseObject(json).getJSONArray("DATA").toString(),BankInfoBean.class);
            // This branch runs only with at least one entry, so the add button ends up hidden
            // here. It reappears through the size listener below.
            mTvAdd.setVisibility(mBankInfoData.size()>=1?View.GONE:View.VISIBLE);
            bankInfoAdapter = new BankInfoAdapter(this,mBankInfoData);
            mRecyclerView.setAdapter(bankInfoAdapter);

            // Lets the adapter show the add button again once it reports that it has no items.
            bankInfoAdapter.setOnSizeChangeListener(new BankInfoAdapter.OnSizeChangeListener() {
                @Override
                public void onSizeChange(boolean hasItems) {
                    mTvAdd.setVisibility(hasItems==false?View.VISIBLE:View.GONE);
                }
            });

            // Item clicks are received and ignored.
            bankInfoAdapter.setOnItemClickListener(new BankInfoAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position, BankInfoBean bankInfoBean) {
                }
            });
        }else {
            // The add button's visibility is left unchanged in this branch.
            mRecyclerView.setVisibility(View.GONE);
            mTvNoData.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        initBankData();
    }
}
