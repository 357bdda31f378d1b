/*
 * A custom LinearLayout for the first step of a store application form, with fields for store
 * name, owner name and phone. The next button checks the fields in order, saves them into
 * storeMap, and only then tells the listener to move on; the host reads the values through
 * getStoreInfo. fillStoreInfo prefills the store name and phone and removes the owner-name field,
 * so nextStep then skips that check and stores no "name".
 */
package com.priretec.goods.user;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priretec.goods.R;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.views.NonFocusingScrollview;

import java.util.HashMap;

public class ApplyStepOne extends LinearLayout {
    private NonFocusingScrollview scrollview;
    private EditText storeNameView;     //店铺名称
    private EditText userNameView;      //用户名称
    private EditText phoneView;         //手机号码
    /**
     * Created on the first valid submit and reused, so each later valid submit overwrites its
     * keys.
     */
    private HashMap storeMap;           //参数
    private OnApplyStepOneListener listener;

    public ApplyStepOne(Context context) {
        super(context);
        initView(context);
    }

    public ApplyStepOne(Context context,@Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.apply_step_one, this, true);
        this.scrollview = findViewById(R.id.step_one_scroll);
        this.storeNameView = findViewById(R.id.apply_stepOne_storeName);
        this.userNameView = findViewById(R.id.apply_stepOne_userName);
        this.phoneView = findViewById(R.id.apply_stepOne_phone);
        TextView nextText = findViewById(R.id.apply_stepOne_next);
        nextText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                nextStep();
            }
        });
    }

    //监听键盘的弹出
    private void setKeyboardListener() {
        // Treats the keyboard as open when the hidden height is over 15% of the root height. For
        // example, with root 2000, visible bottom 1200 and top 50, the hidden height is 750, which
        // exceeds 300, so a 50px bottom padding is added and the view scrolls to the bottom after
        // 100ms so the lower fields stay visible.
        this.scrollview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                scrollview.getWindowVisibleDisplayFrame(rect);
                int hg = scrollview.getRootView().getHeight();
                double res = (hg - rect.bottom - rect.top);
                if (res > hg * 0.15) {//键盘弹出
                    scrollview.setPadding(0, 0, 0, 50);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollview.fullScroll(View.FOCUS_DOWN);
                        }
                    },100);
                } else {
                    scrollview.setPadding(0, 0, 0, 0);
                }
            }
        });
    }

    /**
     * Setting userNameView to null is the flag nextStep checks to skip the owner-name field, so
     * this must run before the user presses next if that field should be skipped.
     */
    public void fillStoreInfo(String name, String phone) {
        LinearLayout contentView = findViewById(R.id.step_one_content_view);
        TextView userNameTitle = findViewById(R.id.step_one_userName_title);
        contentView.removeView(userNameTitle);
        contentView.removeView(userNameView);
        userNameView = null;
        storeNameView.setText(name);
        phoneView.setText(phone);
    }

    /**
     * Checks run in order: store name, then owner name if its field is present, then that phone is
     * non-empty, then that MallUtil accepts it as a mobile number. The first failure shows a toast
     * and stops, leaving storeMap unchanged.
     */
    private void nextStep() {
        String storeName = this.storeNameView.getText().toString().trim();
        if (TextUtils.isEmpty(storeName)) {
            Toast.makeText(getContext(), "请输入店铺名称", Toast.LENGTH_SHORT).show();
            return;
        }
        String userName = null;
        if (this.userNameView != null) {
            userName = this.userNameView.getText().toString().trim();
            if (TextUtils.isEmpty(userName)) {
                Toast.makeText(getContext(), "请输入店主名称", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        String phone = this.phoneView.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(getContext(), "请输入手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        if (MallUtil.isMobileNO(phone) == false) {
            Toast.makeText(getContext(), "请输入正确手机号", Toast.LENGTH_SHORT).show();
            return;
        }

        if (this.storeMap == null) {
            this.storeMap = new HashMap();
        }
        this.storeMap.put("store",storeName);
        // "name" is written only when an owner name was read, so a map from an earlier submit can
        // keep an old name after fillStoreInfo removes the field.
        if (!TextUtils.isEmpty(userName)) {
            this.storeMap.put("name",userName);
        }
        this.storeMap.put("phone",phone);
        if (this.listener != null) {
            this.listener.gotoNextStep();
        }
    }

    /**
     * Returns null until nextStep has passed all checks once; the host gets the same map instance
     * that later submits update.
     */
    public HashMap getStoreInfo() {
        return this.storeMap;
    }

    public void setOnApplyStepOneListener(OnApplyStepOneListener listener) {
        this.listener = listener;
    }

    public interface OnApplyStepOneListener {
        void gotoNextStep();
    }
}
