/*
 * Shows a TFProductItemView inside a bottom-anchored dialog that spans the screen width and 70% of
 * its height. Callers pass the options to itemShow, which fills the view and shows the dialog.
 * When the user confirms or adds, the view's callback is forwarded to OnProductItemDialogListener
 * and then the dialog is dismissed and its field set to null.
 */
package com.priretec.goods.product.tf;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.priretec.goods.R;
import com.priretec.goods.product.ProductSizeItem;

import java.util.ArrayList;

/**
 * 商品详情：商品选项页面dialog
 */

public class ProductItemDialog {

    private Context context;
    private Dialog dialog;

    // 产品选项视图
    private TFProductItemView itemView;
    // 产品选项视图 相关回调
    private OnProductItemDialogListener listener;

    // 初始化
    public ProductItemDialog(Context context) {
        this.context = context;
        itemView = new TFProductItemView(context);
        // The view's two callbacks are wired once in the constructor; each one calls the listener
        // if there is one and then dismisses the dialog.
        itemView.setOnProductItemListener(new TFProductItemView.OnProductItemListener() {
            @Override
            public void comfirmProductItem(ProductSizeItem info) {
                productItemEnsure(info);
            }

            @Override
            public void addProductItem(ProductSizeItem info) {
                productItemAdd(info);
            }
        });

        dialog = new Dialog(context, R.style.BottomDialog);
        dialog.setContentView(itemView);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);

        itemView.measure(0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        // Full screen width, and 70% of the screen height after truncation to int; a 1920 px tall
        // screen gives 1344 px.
        lp.width = context.getResources().getDisplayMetrics().widthPixels;
        lp.height = (int) (context.getResources().getDisplayMetrics().heightPixels * 0.7);
        lp.alpha = 9f;
        dialogWindow.setAttributes(lp);
    }

    // 展示产品选项
    public void itemShow(Context context, ArrayList<ProductColorInfo> colorArr,
                         ArrayList<ProductSizeItem> itemArr,  int eventType, ProductSizeItem currentItem){
        // This overload does not call setLimit, so the view keeps whatever limit it already had,
        // and the sell type is fixed at 1.
        itemView.setItemInfo(context, colorArr, itemArr, eventType, currentItem);
        itemView.setSellType(1);
        dialog.show();
    }

    // 展示产品选项
    public void itemShow(Context context, ArrayList<ProductColorInfo> colorArr,
                         ArrayList<ProductSizeItem> itemArr, int limitCount, int sellType,
                         int eventType, ProductSizeItem currentItem) {
        // The limit is set before setItemInfo, and setSellType is called after it, matching the
        // order used by the other overload.
        itemView.setLimit(limitCount);
        itemView.setItemInfo(context, colorArr, itemArr, eventType, currentItem);
        itemView.setSellType(sellType);
        dialog.show();
    }

    // 产品选项确认按钮回调
    private void productItemEnsure(ProductSizeItem info) {
        if (listener != null) {
            listener.comfirmProductItem(info);
        }
        dialog.dismiss();
        // The field is cleared right after dismissing, in both callbacks.
        dialog = null;
    }

    // 产品选项添加按钮回调
    private void productItemAdd(ProductSizeItem info) {
        if (listener != null) {
            listener.addProductItem(info);
        }
        dialog.dismiss();
        dialog = null;
    }

    // 产品选项视图 相关回调
    public interface OnProductItemDialogListener {
        void comfirmProductItem(ProductSizeItem info); // 确认按钮
        void addProductItem(ProductSizeItem info); // 添加按钮
    }

    // 设置相关回调
    public void setOnProductItemDialogListener(OnProductItemDialogListener listener) {
        this.listener = listener;
    }
}
