// Stand-in for the LoadingDialog library (com.dyhdyh.widget.loading.dialog), which no registry serves:
// a plain modal progress dialog; the one shown last is kept so that cancel() can close it.
package com.dyhdyh.widget.loading.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LoadingDialog {

    private static Dialog current;

    private final Context context;
    private CharSequence message = "加载中...";

    private LoadingDialog(Context context) {
        this.context = context;
    }

    public static LoadingDialog make(Context context) {
        return new LoadingDialog(context);
    }

    public LoadingDialog setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    public Dialog show() {
        cancel();
        LinearLayout box = new LinearLayout(context);
        box.setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        box.setPadding(padding, padding, padding, padding);
        box.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(message);
        text.setPadding(padding, 0, 0, 0);
        box.addView(text);
        Dialog dialog = new Dialog(context);
        dialog.setContentView(box);
        dialog.setCancelable(false);
        dialog.show();
        current = dialog;
        return dialog;
    }

    public void cancelDialog() {
        cancel();
    }

    public static void cancel() {
        if (current != null) {
            try {
                current.dismiss();
            } catch (RuntimeException e) {
                // its window is already gone with its activity
            }
            current = null;
        }
    }
}
