/*
 * Screen for adding a bank card, where the user enters a holder name and a card number. Pressing
 * add checks the fields and posts the number to the BankCardQuery service. It then takes the bank
 * name, card type and card number from the first DATA entry of the reply and posts them, with the
 * user ID and the default flag, to CustomerCardAdd. A reply with CODE 200 opens
 * MineBankCardMainActivity and finishes this screen. The steps are chained through HttpClient
 * callbacks, so each request starts only after the previous one succeeds.
 */
package com.priretec.goods.module.bank;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.priretec.goods.R;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.ToastUtils;
import com.priretec.goods.Utils.Topbar;
import com.priretec.goods.Utils.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class MineBankCardAddActivity extends AppCompatActivity {

    private EditText mEtPerson;
    private EditText mEtNumber;
    private TextView mTvAdd;
    private ImageView mIvClear;
    private Switch mSwitch;

    /**
     * Sent as IS_DEFAULT: 0 when the switch is checked and -1 when it is unchecked. It keeps the
     * int default of 0 until the switch is first toggled.
     */
    private int isDefault;
    /**
     * Hold the values parsed from the BankCardQuery reply until they are sent to CustomerCardAdd.
     */
    String bankName,cardType,cardNo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_bank_add);
        initView();
    }

    private void initView(){

        Topbar topbar = (Topbar)findViewById(R.id.mine_bank_add_top_bar);
        topbar.setTitle(getResources().getString(R.string.bankcard_add));
        topbar.setOnTopbarClick(new Topbar.topbarClickListener() {
            @Override
            public void leftClick() {
                finish();

            }

            @Override
            public void rightClick() {

            }
        });

        mEtNumber = (EditText) findViewById(R.id.et_number);
        mEtPerson = (EditText) findViewById(R.id.et_person);
        mTvAdd = (TextView) findViewById(R.id.tv_add);
        mIvClear = (ImageView) findViewById(R.id.iv_clear);
        // The button starts with the disabled look. The watchers below switch it to enabled once
        // both fields have text.
        changeClickState(false);

        mSwitch = (Switch) findViewById(R.id.switch_btn);
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    isDefault = 0;
                }else {
                    isDefault = -1;
                }
            }
        });
        mEtPerson.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Reads both fields rather than the changed text, so the button tracks whether the
                // name and the number are both non-empty.
                if(!TextUtils.isEmpty(mEtPerson.getText().toString())&&!TextUtils.isEmpty(mEtNumber.getText().toString())){
                    changeClickState(true);
                }else {
                    changeClickState(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        mEtNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Besides enabling the button, this watcher shows the clear icon only while the
                // number field has text.
                if(TextUtils.isEmpty(mEtNumber.getText().toString())){
                    mIvClear.setVisibility(View.GONE);
                    changeClickState(false);
                }else {
                    mIvClear.setVisibility(View.VISIBLE);
                    if(!TextUtils.isEmpty(mEtPerson.getText().toString())){
                        changeClickState(true);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Clearing the text fires the number watcher above, which hides this icon and disables the
        // add button.
        mIvClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEtNumber.setText("");
            }
        });
        mTvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addCardCommit();
            }
        });
    }

    /**
     * Sets the look and the click state together: a red background with white text when clickable,
     * or a gray background with mask-colored text when not.
     */
    public void changeClickState(Boolean clickable){
        if(clickable){
            mTvAdd.setBackground(ContextCompat.getDrawable(this.getApplicationContext(),R.drawable.shape_red_bg));
            mTvAdd.setTextColor(ContextCompat.getColor(this.getApplicationContext(),R.color.colorWhite));
            mTvAdd.setClickable(true);
        }else {
            mTvAdd.setBackground(ContextCompat.getDrawable(this.getApplicationContext(),R.drawable.shape_gray));
            mTvAdd.setTextColor(ContextCompat.getColor(this.getApplicationContext(),R.color.maskColor));
            mTvAdd.setClickable(false);
        }
    }

    //检测银行卡
    public void checkBankCard(){
        try {
            JSONObject sendJson = new JSONObject();
            // The number as typed is sent only for the lookup. The card number that is saved comes
            // from the reply.
            sendJson.put("CARD_NO", mEtNumber.getText().toString());
            HttpClient.getInstance(MineBankCardAddActivity.this).requestAsyn("BankCardQuery", HttpClient.TYPE_POST_JOSN, sendJson, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    String code = JSON.parseObject(result).getString("CODE");
                    Log.e("BankCardQuery1","CODE " + code);
                    // Any CODE other than 200 shows the reply's ERROR text and stops the flow
                    // before a card is added.
                    if(code.equals("200")){
                        parseData(result);
                    }else {
                        ToastUtils.showToast(MineBankCardAddActivity.this,JSON.parseObject(result).getString("ERROR"));
                    }

                }
                @Override
                public void onReqFailed(String errorMsg) {
                    Log.e("BankCardQuery2",errorMsg);
                    ToastUtils.showToast(MineBankCardAddActivity.this,errorMsg);
                }
            });
        }catch (JSONException exception){
            exception.printStackTrace();
        }
    }

    private void parseData(String json){
        // Only the first DATA entry is used. A missing or empty DATA array ends the flow without
        // adding a card or showing a message.
        JSONArray jsonArray = JSON.parseObject(json).getJSONArray("DATA");
        if(jsonArray!=null &&jsonArray.size() > 0){
            com.alibaba.fastjson.JSONObject jsonObject = jsonArray.getJSONObject(0);
            if(jsonObject.getString("BANK_NAME") != null){
                bankName = jsonObject.getString("BANK_NAME");
            }
            if(jsonObject.getString("CARD_TYPE") != null){
                cardType = jsonObject.getString("CARD_TYPE");
            }
            if(jsonObject.getString("CARD_NO") != null){
                cardNo = jsonObject.getString("CARD_NO");
            }
            // Passes the fields rather than locals, so a key absent from this reply falls back to
            // the value kept from an earlier query, or null.
            addCard(bankName,cardType,cardNo);
        }
    }

    /**
     * Posts the looked-up card under the logged-in user's ID. isDefault is read when this runs, so
     * toggling the switch while the lookup is in flight still takes effect.
     */
    public void addCard(String bankName, String cardtype, String cardNo) {
        try {
            JSONObject sendJson = new JSONObject();
            sendJson.put("CUSTOMER_USER_ID", UserInfo.instance().getUserId());
            sendJson.put("CARD_TYPE", cardtype);
            sendJson.put("BANK_NAME", bankName);
            sendJson.put("CARD_NO", cardNo);
            sendJson.put("IS_DEFAULT", isDefault);
            HttpClient.getInstance(MineBankCardAddActivity.this).requestAsyn("CustomerCardAdd", HttpClient.TYPE_POST_JOSN, sendJson, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    parseAddData(result);
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    Log.e("CustomerCardAdd2",errorMsg);
                    ToastUtils.showToast(MineBankCardAddActivity.this,errorMsg);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the name first and then the number. It shows the matching hint as a toast and stops
     * at the first empty field, and starts the lookup only when both are filled.
     */
    public void addCardCommit(){
        if(TextUtils.isEmpty(mEtPerson.getText().toString())){
            ToastUtils.showToast(this, getResources().getString(R.string.bankcard_person_hint));
            return;
        }
        if(TextUtils.isEmpty(mEtNumber.getText().toString())){
            ToastUtils.showToast(this, getResources().getString(R.string.bankcard_number_hint));
            return;
        }
        checkBankCard();
    }
    private void parseAddData(String json){
        String code = JSON.parseObject(json).getString("CODE");
        // Only CODE 200 leaves the screen. Any other code keeps the user here with no message.
        if(code.equals("200")){
            // If an existing MineBankCardMainActivity instance is reused, it reloads its list in
            // onNewIntent. A fresh instance loads the list in onCreate.
            Intent intent = new Intent(MineBankCardAddActivity.this,MineBankCardMainActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            // Finishing removes this form from the back stack, so Back does not return to it after
            // the card is saved.
            finish();
        }
    }

}
