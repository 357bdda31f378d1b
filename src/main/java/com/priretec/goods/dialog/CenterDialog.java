/*
 * Shows a centered dialog whose layout the caller picks, then fills it either as a commission
 * detail card or as a text input form. The window is sized in onCreate, which runs on the first
 * show(), so both fill methods call show() before looking up views. The commission card reads an
 * order bean and the signed-in user's nickname. The input form checks the entered text, hands it
 * to the registered listener as a map, then closes.
 */
package com.priretec.goods.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.priretec.goods.R;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.UserInfo;
import com.priretec.goods.income.CommissionBean;

import java.util.HashMap;

public class CenterDialog extends Dialog {

    /**
     * Callback for the input form; the map it receives holds the entered text under the key "msg".
     */
    public interface OnCenterDialogListener{
        void dialogResponse(HashMap responseMap);
    }

    /**
     * Layout resource applied in onCreate; it must contain the view ids that the chosen fill
     * method looks up, or findViewById returns null for them.
     */
    private int layoutId;

    private Context context;

    private OnCenterDialogListener listener;

    public CenterDialog(@NonNull Context context,int res) {
        super(context);
        this.context = context;
        this.layoutId = res;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId);
        setCanceledOnTouchOutside(true);
        Window window = this.getWindow();
        window.setGravity(Gravity.CENTER);
        int padding = MallUtil.dp2px(context,10f);
        int width = MallUtil.screenWidth(context);
        MallUtil.screenHeight(context);

        WindowManager.LayoutParams lp = window.getAttributes();
        // Width is the screen width minus four 10dp paddings, that is 40dp; e.g. a 1080px screen
        // at 3px per dp gives 1080 - 4 * 30 = 960px.
        lp.width = width - padding * 4;
        window.setAttributes(lp);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void showIncomeView(CommissionBean commissionItem){

        // show() comes first because the content view is only set in onCreate, which the first
        // show() triggers; looking up views before that would find nothing.
        show();

        TextView orderNo = (TextView)findViewById(R.id.commission_item_order);
        orderNo.setText("订单号:" + commissionItem.getORDER_NO());

        int tenDp = MallUtil.dp2px(context,10f);

        String cover = commissionItem.getPRODUCT_COVER();
        // The cover is requested at 60dp square, six times the 10dp unit.
        String qnUrl = MallUtil.qnUrl(cover,tenDp * 6,tenDp * 6);

        ImageView coverView = (ImageView)findViewById(R.id.commission_item_cover);
        GlideApp.with(context)
                .load(qnUrl)
                .placeholder(R.drawable.placehold_main)
                .into(coverView);

        TextView productName = (TextView)findViewById(R.id.commission_item_product_name);
        productName.setText(commissionItem.getPRODUCT_NAME());

        String timeStr = "创建时间:" + commissionItem.getOrderTime();
        TextView createTime = (TextView)findViewById(R.id.commission_item_product_time);
        createTime.setText(timeStr);

        String str = "一级收益:¥"+ MallUtil.doubleToString(commissionItem.getREWARD_AMOUNT());
        SpannableString textSpan = new SpannableString(str);
        // The span starts at index 5, the ¥ sign after the four-character label and colon, so only
        // the sign and the amount are colored red, not the label.
        textSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.banner_red)),5
                ,textSpan.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView levelEarn = (TextView)findViewById(R.id.commission_item_level_earn);
        levelEarn.setText(textSpan);

        str = "上级收益:¥"+ MallUtil.doubleToString(commissionItem.getCO_USER_REWARD_AMOUNT());
        SpannableString textSpan2 = new SpannableString(str);
        textSpan2.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.banner_red)),5
                ,textSpan2.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView ownEarn = (TextView)findViewById(R.id.commission_item_own_earn);
        ownEarn.setText(textSpan2);

        String nickName = "一级归属:" + commissionItem.getCO_USER_NICK_NAME();
        TextView levelName = (TextView)findViewById(R.id.commission_item_level_name);
        levelName.setText(nickName);

        // The upper-level owner shown is always the signed-in user's nickname, not a field of the
        // bean.
        String parentName = "上级归属:" + UserInfo.instance().getNickName();
        TextView ownName = (TextView)findViewById(R.id.commission_item_own_name);
        ownName.setText(parentName);

        ImageView closeView = (ImageView)findViewById(R.id.commission_item_close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    /**
     * Title and button text keep the layout's defaults when empty, and content pre-fills the edit
     * field only when it is non-empty.
     */
    public void showView(String title,String text,String content){

        show();
        if(!TextUtils.isEmpty(title)){
            TextView titleView = (TextView)findViewById(R.id.input_view_title);
            titleView.setText(title);
        }

        TextView ensureView = (TextView)findViewById(R.id.input_text_ensure);
        if(!TextUtils.isEmpty(text)){
            ensureView.setText(text);
        }

        if(!TextUtils.isEmpty(content)){
            EditText editView = (EditText)findViewById(R.id.input_edit_view);
            editView.setText(content);
        }

        // With no listener set, a tap does nothing and the dialog stays open.
        ensureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    EditText view = (EditText)findViewById(R.id.input_edit_view);
                    String content = view.getText().toString();
                    // Empty input and input over 200 characters each show a toast and keep the
                    // dialog open; e.g. 200 characters are accepted and 201 are rejected.
                    if(TextUtils.isEmpty(content)){
                        Toast.makeText(getContext(),"请输入个性签名",Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if(content.length() > 200){
                        Toast.makeText(getContext(),"请输入200个字以内的个性签名",Toast.LENGTH_SHORT).show();
                        return;
                    }

                    HashMap hashMap = new HashMap();
                    hashMap.put("msg",content);
                    // The listener runs before dismiss, so it is called while the dialog is still
                    // showing.
                    listener.dialogResponse(hashMap);
                    dismiss();
                }
            }
        });
    }

    /**
     * The listener is read at click time, so setting it after showView still takes effect for the
     * next tap.
     */
    public void setOnCenterDialogListener(OnCenterDialogListener listener){
        this.listener = listener;
    }
}
