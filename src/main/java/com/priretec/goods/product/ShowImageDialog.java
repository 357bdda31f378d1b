/*
 * Builds and immediately shows a dialog that displays one image, loaded from a URL, across the
 * whole screen on a black background. All setup runs in the constructor, so creating the object is
 * enough to open the dialog. Tapping the image closes it.
 */
package com.priretec.goods.product;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.priretec.goods.R;
import com.priretec.goods.Utils.GlideApp;

/**
 *@describe 弹出大图
 *
 */
public class ShowImageDialog {
    private Dialog dialog;
    private ImageView imageView;

    //context ,  图片资源
    public ShowImageDialog(Context context, String imageUrl) {
        dialog = new Dialog(context, R.style.BottomDialog);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setBackgroundColor(Color.BLACK);
        // The image view is the dialog's entire content, so a tap anywhere on the visible image
        // area dismisses the dialog.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(imageView);
        Window window = dialog.getWindow();
        // Bottom gravity only anchors the window; because the width and height below are set to
        // the screen's full pixel size, the dialog covers the whole display.
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        //这里是设置dialog显示的位置
        wl.y = 0;
        //设置dialog的宽度为当前手机屏幕的宽度
        wl.width = context.getResources().getDisplayMetrics().widthPixels;
        //获取控件的高度
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        imageView.measure(w, h);
        wl.height = context.getResources().getDisplayMetrics().heightPixels;
        //设置显示的透明度，1.0为完全不透明
        wl.alpha = 100;
        window.setAttributes(wl);
        // The dialog is shown before Glide loads the image, so the placeholder drawable is visible
        // first. Glide loads asynchronously, so the constructor returns without waiting for the
        // download.
        dialog.show();
        GlideApp.with(context)
                .load(imageUrl)
                .placeholder(context.getResources().getDrawable(R.drawable.placehold_main))
                .into(imageView);
    }
}
