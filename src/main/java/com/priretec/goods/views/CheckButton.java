/*
 * Checkbox-like control made of a selected or unselected image next to a title, inflated from a
 * layout into this LinearLayout. The view keeps no selection state: setSelect only swaps the
 * picture, so callers must track the state themselves.
 */
package com.priretec.goods.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priretec.goods.R;

public class CheckButton extends LinearLayout {
    private ImageView imageView;
    private TextView textView;

    public CheckButton(Context context) {
        super(context);
        initView(context);
    }

    public CheckButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView (Context context) {
        // View.inflate with this view as root attaches the layout's children here, which lets the
        // lookups below find them.
        View.inflate(context, R.layout.check_button, this);

        imageView = (ImageView)findViewById(R.id.check_button_image);
        textView = (TextView)findViewById(R.id.check_button_title);
    }

    public void setSelect (boolean select) {
        if (select) {
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.select));
        } else {
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.unselect));
        }
    }

    public void setTextViewTitle (String title) {
        textView.setText(title);
    }
}
