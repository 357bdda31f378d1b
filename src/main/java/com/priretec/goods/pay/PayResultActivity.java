package com.priretec.goods.pay;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.priretec.goods.R;
import com.priretec.goods.Utils.BottomSheetDialogUtils;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.PayUtils;
import com.priretec.goods.Utils.Topbar;
import com.priretec.goods.Utils.UserInfo;
import com.priretec.goods.order.MyOrderActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Pays an order placed earlier. "payInfo" holds the receiver ("address": name, phone, province,
 * city, county, address), the orders ("order": totalPrice, orderNo) and "isPresale" (1 for a
 * presale deposit or tail). The user picks WeChat or Alipay and PayUtils pays. An Alipay result
 * is handled by PayUtils; the WeChat result comes back as the wx code on return here.
 */
public class PayResultActivity extends AppCompatActivity {

    private HashMap payInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_order);
        Topbar topbar = findViewById(R.id.pay_order_topbar);
        topbar.setTitle("订单支付");
        topbar.setShowTopActivity(this);

        payInfo = (HashMap) getIntent().getSerializableExtra("payInfo");
        HashMap address = (HashMap) payInfo.get("address");
        ((TextView) findViewById(R.id.pay_order_receiver)).setText(address.get("name") + "  " + address.get("phone"));
        ((TextView) findViewById(R.id.pay_order_address)).setText("" + address.get("province") + address.get("city") + address.get("county") + address.get("address"));

        double total = 0;
        for (Object order : (ArrayList) payInfo.get("order")) {
            total += (double) ((HashMap) order).get("totalPrice");
        }
        boolean isPresale = Integer.valueOf(1).equals(payInfo.get("isPresale"));
        ((TextView) findViewById(R.id.pay_order_amount_title)).setText(isPresale ? "预售应付" : "应付金额");
        ((TextView) findViewById(R.id.pay_order_amount)).setText("¥" + MallUtil.doubleToString(total));

        findViewById(R.id.pay_order_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BottomSheetDialogUtils.showBoottomPayDialog(PayResultActivity.this, new BottomSheetDialogUtils.OnPayClickListener() {
                    @Override
                    public void onPayClick(String type) {
                        PayUtils.pay(payInfo, type, PayResultActivity.this, PayResultActivity.this);
                    }
                });
            }
        });
    }

    /**
     * A WeChat pay result left as wx code (0 paid, -2 cancelled, else failed) is used once: the
     * user goes to the order list, on the paid tab or, if unpaid, the to-pay tab.
     */
    @Override
    protected void onResume() {
        super.onResume();
        String wxCode = UserInfo.instance().getWxCode();
        if (TextUtils.isEmpty(wxCode)) {
            return;
        }
        int code;
        try {
            code = Integer.parseInt(wxCode);
        } catch (NumberFormatException e) {
            return;
        }
        UserInfo.instance().setWxCode("");
        Toast.makeText(this, code == BaseResp.ErrCode.ERR_OK ? "支付成功" : (code == BaseResp.ErrCode.ERR_USER_CANCEL ? "取消支付" : "支付失败"), Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(this, MyOrderActivity.class);
        intent.putExtra("type", code == BaseResp.ErrCode.ERR_OK ? 0 : 1);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        finish();
    }
}
