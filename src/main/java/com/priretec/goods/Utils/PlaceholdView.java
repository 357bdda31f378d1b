/*
 * A placeholder layout that inflates placehold_view into itself and can show a title. On a tap it
 * notifies its listener and then removes its own child views.
 */
package com.priretec.goods.Utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priretec.goods.R;

public class PlaceholdView extends LinearLayout {

    private OnPlaceholdListener listener;
    private TextView holdTitle;

    public PlaceholdView(Context context) {
        super(context);
        initView();
    }

    public void setHoldTitle(String title){
        // An empty title keeps the layout's default text.
        if (title.length()>0){
            holdTitle.setText(title);
        }
    }

    private void initView(){
        // With attachToRoot true, inflate returns this view, so the click listener covers the
        // whole placeholder; without a listener a tap does nothing and the content stays.
        LayoutInflater.from(getContext()).inflate(R.layout.placehold_view,this,true).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    listener.placeholdOnclick();
                    // Clears the children without requesting a new layout pass.
                    removeAllViewsInLayout();
                }
            }
        });
        holdTitle = findViewById(R.id.place_hold_content);
    }

    public void setPlaceholdListerner(OnPlaceholdListener listener){
        this.listener = listener;
    }

    public interface OnPlaceholdListener{
        void placeholdOnclick();
    }
}
