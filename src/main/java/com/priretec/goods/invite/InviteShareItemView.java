/*
 * Draws one invitation card: a poster image filling the card, a check mark in the top-end corner
 * and, once sized, an invite-code line and a QR code. The code line and QR code sit at fixed
 * offsets scaled from a reference layout 2134 units high. Callers must call showSize before
 * showItem, because showSize creates the code and QR views and stores the width and height that
 * showItem uses for the image URL and the QR size.
 */
package com.priretec.goods.invite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priretec.goods.R;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.MallUtil;
import com.google.zxing.encoding.EncodingHandler;

public class InviteShareItemView extends RelativeLayout {

    private FrameLayout wrapView;
    private ImageView bgView,checkView;
    private TextView codeView;
    private ImageView qrcodeView;
    /**
     * Card size from showSize, passed to MallUtil.qnUrl with the poster URL.
     */
    private int width,height;
    /**
     * QR side in pixels: 480 reference units scaled by card height.
     */
    private int itemWidth;//真实缩放后宽度

    public InviteShareItemView(@NonNull Context context) {
        super(context);
        initView();
    }

    public InviteShareItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Builds the layers that exist before sizing; the check mark sits on this RelativeLayout above
     * the frame and starts in the selected state.
     */
    private void initView(){
        wrapView = new FrameLayout(getContext());
        RelativeLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        this.addView(wrapView,params);

        this.bgView = new ImageView(getContext());
        this.bgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        FrameLayout.LayoutParams bgParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
        wrapView.addView(this.bgView,bgParams);

        int padding = MallUtil.dp2px(getContext(),10);
        this.checkView = new ImageView(getContext());
        // With a 30px padding the mark is 90px square, 45px in from the top and end edges.
        LayoutParams checkParams = new LayoutParams(padding*3,padding*3);
        checkParams.setMargins(padding+padding/2,padding+padding/2,
                padding+padding/2,padding+padding/2);
        checkParams.addRule(ALIGN_PARENT_END);
        checkParams.addRule(ALIGN_PARENT_TOP);
        this.addView(checkView,checkParams);
        this.checkView.setImageDrawable(getResources().getDrawable(R.drawable.select));
    }

    public void showSize(int width,int height){
        this.width = width;
        this.height = height;

        // Later calls only update the stored size; the child views are created and placed once,
        // from the first size.
        if(this.qrcodeView!=null){return;}

        // For a 618x1099 card the scale is about 0.515, so itemWidth is (int)(480*0.515) = 247 and
        // marginLeft is (618-247)/2 = 185, centring the QR.
        double scale = height*1.0/2134;
        this.itemWidth = (int)(480*scale);
        int marginLeft = (width - itemWidth)/2;

        this.codeView = new TextView(getContext());
        this.codeView.setTextColor(Color.WHITE);
        this.codeView.setTextSize(10);
        this.codeView.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,(int)(100*scale));
        params1.setMargins(0,(int)(1252*scale),0,0);
        wrapView.addView(this.codeView,params1);

        int spad = MallUtil.dp2px(getContext(),10);
        this.qrcodeView = new ImageView(getContext());
        this.qrcodeView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(itemWidth+spad*2,itemWidth+spad*2);
        // The QR view is spad larger on each side, so its margins are pulled back by spad to keep
        // the code itself at the scaled offset.
        params2.setMargins(marginLeft - spad,(int)(1398*scale)-spad,0,0);
        wrapView.addView(this.qrcodeView,params2);
    }

    public void showCheck(boolean check){
        if(check){
            this.checkView.setImageDrawable(getResources().getDrawable(R.drawable.select));
        }
        else{
            this.checkView.setImageDrawable(getResources().getDrawable(R.drawable.nm_unchecked));
        }
    }

    public void showItem(String inviteUrl,String imgStr,String codeStr,boolean isCheck){
        imgStr = MallUtil.qnUrl(imgStr, width, height);
        GlideApp.with(getContext()).load(imgStr).
                placeholder(this.getResources().getDrawable(R.drawable.placehold_main)).
                into(bgView);
        this.codeView.setText(codeStr);

        try {
            // Encodes the invite link at twice the displayed side, e.g. 494px for an itemWidth of
            // 247; a null bitmap or an encoding exception leaves the QR view as it was.
            Bitmap image = EncodingHandler.createQRCode(inviteUrl, this.itemWidth*2);
            if (image != null) {
                qrcodeView.setImageBitmap(image);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.showCheck(isCheck);
    }
}
