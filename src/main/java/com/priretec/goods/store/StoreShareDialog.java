/*
 * Bottom sheet built entirely in code, with an earning line, a tip whose amount is shown in red, a
 * row of two share buttons, a toggle row and a cancel row. The constructor builds the view tree
 * first, then pins the window to the bottom at full screen width and a fixed 230dp height. Share
 * buttons pass their tag (1 or 2) to shareAction, the toggle row flips isCheck and its icon, and
 * cancel dismisses. dismiss drops the Dialog, so an instance is not shown again after it.
 */
package com.priretec.goods.store;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priretec.goods.R;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.MallUtil;

/**
 *  商品分享弹窗
 */

public class StoreShareDialog {
    private Context context;
    private Dialog dialog;
    /**
     * Starts true, matching the select icon that addCheckView sets first; checkAction keeps the
     * two in step.
     */
    private boolean isCheck;
    private ImageView checkView;
    private LinearLayout shareView;

    public StoreShareDialog(Context ctx) {
        context = ctx;
        dialog = new Dialog(context, R.style.BottomDialog);
        isCheck = true;
        // Must run before setContentView, since it creates shareView.
        initShareView();
        dialog.setContentView(shareView);

        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        shareView.measure(0, 0);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y = 0;
        // 设置显示的view充满屏幕
        wl.width = context.getResources().getDisplayMetrics().widthPixels;
        // The height is fixed at 230dp converted to pixels, whatever the rows inside need.
        wl.height = MallUtil.dp2px(context, 230); // 230高度的
        // 设置透明度,范围是0-1
        wl.alpha = 9f;
        window.setAttributes(wl);

    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
        // Clears the reference, so show and dismiss must not be called again on this instance.
        dialog = null;
    }

    private void initShareView() {
        shareView = new LinearLayout(context);
        shareView.setBackgroundColor(Color.WHITE);
        shareView.setOrientation(LinearLayout.VERTICAL);
        shareView.setPadding(0,MallUtil.dp2px(context, 10),0,0);
        ViewGroup.LayoutParams shareParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        shareView.setLayoutParams(shareParams);


        TextView earningView = new TextView(context);
        // The amount is the literal "8.9" here and in the tip below; changing it means changing
        // both, and the span length too.
        earningView.setText("赚" + "8.9");
        earningView.setTextSize(15);
        earningView.setTextColor(context.getResources().getColor(R.color.banner_red));
        earningView.setGravity(Gravity.CENTER);
        int sHeight = MallUtil.dp2px(context, 30);
        LinearLayout.LayoutParams eParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                sHeight
        );
        shareView.addView(earningView, eParams);

        TextView shareTip = new TextView(context);
        shareTip.setTextColor(context.getResources().getColor(R.color.colorLightGray));
        shareTip.setTextSize(12);
        shareTip.setGravity(Gravity.CENTER_VERTICAL);
        int padding = MallUtil.dp2px(context,10);
        shareTip.setPadding(padding, 0, padding, 0);

        String tip = context.getResources().getString(R.string.product_share);
        // Every "?" in the product_share text becomes "8.9", and the span colors the first "8.9"
        // found. Example: "earn ? now" becomes "earn 8.9 now", giving index 5 and a span from 5 to
        // 8. If the text has neither "?" nor "8.9", index is -1 and setSpan throws.
        String filledTip = tip.replace("?", "8.9");
        SpannableString textString = new SpannableString(filledTip);
        int index = filledTip.indexOf("8.9");

        ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.banner_red));
        // index + 3 is the length of "8.9"; the span end must stay equal to the inserted amount's
        // length.
        textString.setSpan(colorSpan, index, index+3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        shareTip.setText(textString);

        LinearLayout.LayoutParams tParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                sHeight
        );
        shareView.addView(shareTip, tParams);

        // One 50dp height is shared by the share buttons and the cancel row.
        int height = MallUtil.dp2px(context, 50);
        // Children are added in call order, so the order of these calls sets the rows: earning,
        // tip, share row, toggle row, cancel.
        addShareWrap(height);

        // select
        addCheckView();

        TextView cancelView = new TextView(context);
        cancelView.setBackground(context.getResources().getDrawable(R.drawable.view_top_line));
        cancelView.setTextSize(15);
        cancelView.setTextColor(context.getResources().getColor(R.color.textNormal));
        cancelView.setGravity(Gravity.CENTER);
        cancelView.setText(context.getResources().getString(R.string.normal_cancel));
        LinearLayout.LayoutParams cParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                height
        );
        shareView.addView(cancelView, cParams);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelAction();
            }
        });
    }

    /**
     * Adds a full-screen-width row, padded and top-margined by 10dp, that holds two equal buttons.
     */
    private void addShareWrap(int height) {
        int screenWidth = MallUtil.screenWidth(context);
        LinearLayout wrap = new LinearLayout(context);
        wrap.setBackground(context.getResources().getDrawable(R.drawable.view_top_line));
        wrap.setOrientation(LinearLayout.HORIZONTAL);
        int dp10 = MallUtil.dp2px(context, 10);
        wrap.setPadding(dp10, dp10, dp10 ,dp10);
        LinearLayout.LayoutParams wParams = new LinearLayout.LayoutParams(
                screenWidth,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        wParams.setMargins(0, dp10, 0,0);
        shareView.addView(wrap, wParams);

        // Tags 1 and 2 are the values shareAction receives when each button is tapped.
        addShareBtn(wrap, height, R.drawable.wx_cycle_share, R.string.cycle_share, 1);
        addShareBtn(wrap, height, R.drawable.wx_share, R.string.friend_share,2);
    }

    private void addShareBtn(LinearLayout wrap, int height, int resId, int titleId, int tag) {
        RelativeLayout shareBtn = new RelativeLayout(context);
        shareBtn.setBackgroundColor(Color.WHITE);
        shareBtn.setTag(tag); //1:微信朋友圈，2：微信好友
        LinearLayout.LayoutParams sParams = new LinearLayout.LayoutParams(
                0,
                height
        );
        // Zero width with weight 1 splits the row equally between the two buttons.
        sParams.weight = 1;
        wrap.addView(shareBtn, sParams);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int tag = (int)view.getTag();
                shareAction(tag);
            }
        });

        ImageView wxShare = new ImageView(context);
        wxShare.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // Integer math divides first: with a 150px height, 150/5 is 30, and times 3 gives a 90px
        // square icon pinned to the top.
        int w = height/5*3;
        RelativeLayout.LayoutParams wParams = new RelativeLayout.LayoutParams(w, w);
        wParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        wParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        shareBtn.addView(wxShare, wParams);
        GlideApp.with(context).load(context.getResources().getDrawable(resId)).into(wxShare);

        TextView textView = new TextView(context);
        textView.setTextSize(12);
        textView.setTextColor(context.getResources().getColor(R.color.textNormal));
        textView.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams tParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The label sits at the bottom and the icon at the top of the same button, so they stay
        // apart inside the button's height.
        tParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        shareBtn.addView(textView, tParams);
        textView.setText(context.getResources().getString(titleId));

    }

    private void addCheckView() {
        LinearLayout checkWrap = new LinearLayout(context);
        checkWrap.setBackgroundColor(Color.WHITE);
        checkWrap.setOrientation(LinearLayout.HORIZONTAL);
        checkWrap.setGravity(Gravity.CENTER);
        int dp40 = MallUtil.dp2px(context, 40);
        LinearLayout.LayoutParams cParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                dp40);
        shareView.addView(checkWrap, cParams);

        // The whole row, not only the icon, toggles the check.
        checkWrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkAction();
            }
        });

        checkView = new ImageView(context);
        checkView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        checkView.setBackgroundColor(Color.WHITE);
        checkView.setImageDrawable(context.getResources().getDrawable(R.drawable.select));
        // The check icon is a square half the row height, e.g. 20dp in the 40dp row.
        int d = dp40/2;
        LinearLayout.LayoutParams iParams = new LinearLayout.LayoutParams(d, d);
        checkWrap.addView(checkView, iParams);

        TextView checkTitle = new TextView(context);
        checkTitle.setTextColor(context.getResources().getColor(R.color.textNormal));
        checkTitle.setTextSize(12);
        checkTitle.setGravity(Gravity.CENTER);
        checkTitle.setText("分享此商品后添加到店铺精选");
        int dp10 = MallUtil.dp2px(context, 10);
        LinearLayout.LayoutParams tParams= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // A start margin, so the gap follows the layout direction.
        tParams.setMarginStart(dp10);
        checkWrap.addView(checkTitle, tParams);
    }

    /**
     * Flips isCheck and swaps the icon to select or unselect to match.
     */
    private void checkAction() {
        isCheck = !isCheck;
        if (isCheck) {
            checkView.setImageDrawable(context.getResources().getDrawable(R.drawable.select));
        } else {
            checkView.setImageDrawable(context.getResources().getDrawable(R.drawable.unselect));
        }
    }

    private void cancelAction() {
        dismiss();
    }

    /**
     * Only shows the tag (1 or 2) in a toast.
     */
    private void shareAction(int tag){
        Toast.makeText(context,"tag--" + tag, Toast.LENGTH_SHORT).show();
    }

}
