/*
 * Compound view that inflates img_title_btn into itself and lets callers set its image and title.
 * Only the constructor that takes an AttributeSet inflates the layout and looks up the two child
 * views. It also makes the view clickable and focusable so it acts as a button.
 */
package com.priretec.goods.Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priretec.goods.R;

public class ImageTitleBtn extends RelativeLayout {
    private ImageView imgView;
    private TextView textView;
    public ImageTitleBtn(Context con) {
        super(con);
    }
    public ImageTitleBtn(Context con, AttributeSet set) {
        super(con, set);
        LayoutInflater.from(con).inflate(R.layout.img_title_btn, this, true);
        imgView = (ImageView) findViewById(R.id.util_btn_img);
        textView = (TextView) findViewById(R.id.util_btn_title);
        setClickable(true);
        setFocusable(true);
    }
    public void setImgResource(int id) {
        imgView.setImageResource(id);
    }

    public void setText(String str) {
        textView.setText(str);
    }
    /**
     * The argument is a color value, as TextView.setTextColor(int) expects, not a color resource
     * id.
     */
    public void setTextColor(int id) {
        textView.setTextColor(id);
    }
    public void setTextSize(float size) {
        textView.setTextSize(size);
    }
    public TextView getTextView() {
        return textView;
    }
    /**
     * Casts the image's layout params to RelativeLayout.LayoutParams; w and h are pixels or a
     * LayoutParams constant such as WRAP_CONTENT.
     */
    public void setImgSize(int w, int h) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imgView.getLayoutParams();
        params.width = w;
        params.height = h;
        imgView.setLayoutParams(params);
    }
}
