/*
 * Shows a ProductImageListView, with its top bar visible, inside a plain Dialog anchored to the
 * bottom of the screen and sized to the full display. The view is built once in the constructor.
 * showDialog passes the URL list to the view and then shows the dialog. Because setDataArray keeps
 * the first list it receives, later showDialog calls show the same images again.
 */
package com.priretec.goods.product;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;

public class ProductImagesDialog {
    private Context context;
    private ProductImageListView listView;
    private Dialog dialog;

    public ProductImagesDialog(Context context) {
        this.context = context;
        listView = new ProductImageListView(context,true);
        // The back handler is empty, so the top bar's left button does not dismiss the dialog.
        listView.setOnImageListClickListener(new ProductImageListView.OnImageListClickListener() {
            @Override
            public void onBackClick() {

            }
        });
        // Measures the view with two zero specs, which is MeasureSpec.UNSPECIFIED for both width
        // and height.
        listView.measure(0,0);
        dialog = new Dialog(context);
        dialog.setContentView(listView);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.x = 0;
        layoutParams.y = 0;
        // Width and height are set to the full display pixel size, so the window covers the
        // screen.
        layoutParams.width = context.getResources().getDisplayMetrics().widthPixels;
        layoutParams.height = context.getResources().getDisplayMetrics().heightPixels;
        layoutParams.alpha = 255f;
        window.setAttributes(layoutParams);
    }

    /**
     * Only the list from the first call is used, because setDataArray ignores any later list.
     */
    public void showDialog(ArrayList<String> arrayList) {
        listView.setDataArray(arrayList);
        dialog.show();
    }
}
