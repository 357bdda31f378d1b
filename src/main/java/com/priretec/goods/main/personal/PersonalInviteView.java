/*
 * Inflates the invite layout and turns taps on its two entries into one callback: the normal VIP
 * entry sends 1 and the super VIP entry sends 2. It holds no other state, and setting the listener
 * to null silences it.
 */
package com.priretec.goods.main.personal;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.priretec.goods.R;

public class PersonalInviteView extends LinearLayout
{
    private OnInviteVipListener listener;

    public PersonalInviteView(Context context)
    {
        super(context);

        initView();
    }

    public PersonalInviteView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);

        initView();
    }

    private void initView()
    {
        // Attached to this view, so both entries below are found among its inflated children.
        final View wrapView = LayoutInflater.from(getContext()).inflate(R.layout.personal_invite_view, this, true);

        LinearLayout normalVip = wrapView.findViewById(R.id.personal_invite_normal_vip);
        normalVip.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                inviteVip(1);
            }
        });

        LinearLayout superVip = wrapView.findViewById(R.id.personal_invite_super_vip);
        superVip.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                inviteVip(2);
            }
        });
    }

    /**
     * Drops the tap when no listener has been set.
     */
    private void inviteVip(int type)
    {
        if (listener != null)
            listener.inviteVip(type);
    }

    public void setOnInviteVipListener(OnInviteVipListener listener)
    {
        this.listener = listener;
    }

    public interface OnInviteVipListener
    {
        void inviteVip(int type);
    }
}
