/*
 * Shows a two-entry panel inflated from a layout. It turns a tap on either entry into an int code
 * for the listener registered through setOnPersonalCobberListener: 3 for the group entry and 4 for
 * the other one. Both entries share one click handler that picks the code from the tapped view's
 * id.
 */
package com.priretec.goods.main.personal;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.priretec.goods.R;

public class PersonalCobberView extends LinearLayout {

    View.OnClickListener handler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The code defaults to 3, so a view matching neither id also reports 3.
            int type = 3;
            if (v.getId() == R.id.personal_cobber_group) {
                type = 3;
            } else if (v.getId() == R.id.personal_cobber_cobber) {
                type = 4;
            }
            cobberClick(type);
        }
    };

    public PersonalCobberView(Context context) {
        super(context);
        initView();
    }

    public PersonalCobberView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View layoutView = inflater.inflate(R.layout.personal_cobber_view,this,true);
        LinearLayout groupView = layoutView.findViewById(R.id.personal_cobber_group);
        groupView.setOnClickListener(handler);
        LinearLayout cobberView = layoutView.findViewById(R.id.personal_cobber_cobber);
        cobberView.setOnClickListener(handler);
    }

    /**
     * Without a registered listener the tap is silently dropped.
     */
    private void cobberClick(int type) {
        if (listener != null) {
            listener.personalCobber(type);
        }
    }

    public interface OnPersonalCobberListener {
        void personalCobber(int type);
    }
    private OnPersonalCobberListener listener;
    public void setOnPersonalCobberListener(OnPersonalCobberListener listener) {
        this.listener = listener;
    }
}
