/*
 * Builds the profile header of a personal page. It inflates a layout, hands its clickable views
 * one shared click handler, and shows either the logged-in user's portrait, nickname, grade,
 * invite code and cash view, or a login prompt. updateHeader reads UserInfo on each call and
 * switches between the two states by toggling the visibility of the info block and the login text.
 * Clicks become integer codes sent to one OnPersonalHeaderListener: 0 for portrait or login text,
 * 1 for the QR code, 2 for the invite action, 3 from the cash view and 4 for the grade label. The
 * level field caches the grade last shown, so the invite line is rebuilt only when that grade
 * changes.
 */
package com.priretec.goods.main.personal;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.priretec.goods.R;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.UserInfo;

public class PersonalHeader extends LinearLayout
{
    /**
     * Receives every click code; while it is null, clicks are dropped.
     */
    private OnPersonalHeaderListener listener;

    private ImageView portraitView;
    private TextView unloginView;
    private LinearLayout infoWrap;
    private TextView nameView;
    private TextView levelView;                     //等级
    private TextView codeView;                      //邀请码
    private PersonalCashView cashView;              //提现
    private TextView inviteLevelView;               //邀请等级

    /**
     * Grade last rendered by showLevelInfo; -1 means nothing shown yet or logged out, which forces
     * the next logged-in updateHeader to rebuild the invite line.
     */
    private int level = -1;

    public PersonalHeader(@NonNull Context context)
    {
        super(context);

        initView();
    }

    public PersonalHeader(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);

        initView();
    }

    private void initView()
    {
        // With attachToRoot true the layout is added to this view and this view is returned, so
        // every lookup below searches the inflated children.
        View wrapView = LayoutInflater.from(getContext()).inflate(R.layout.personal_header, this, true);

        ImageView bgView = wrapView.findViewById(R.id.personal_header_bg);
        GlideApp.with(getContext())
                .load(getResources().getDrawable(R.drawable.personal_header_bg))
                .into(bgView);
        // This local QR image shadows the codeView field, which is set below through this.codeView
        // to the invite-code text.
        ImageView codeView = wrapView.findViewById(R.id.personal_header_qr_code);
        codeView.setOnClickListener(handler);

        portraitView = wrapView.findViewById(R.id.personal_header_portrait);
        portraitView.setOnClickListener(handler);
        unloginView = wrapView.findViewById(R.id.personal_header_none);
        unloginView.setText("登录|注册");
        unloginView.setOnClickListener(handler);

        nameView = wrapView.findViewById(R.id.personal_header_nick_name);
        levelView = wrapView.findViewById(R.id.personal_header_level);
        levelView.setOnClickListener(handler);

        this.codeView = wrapView.findViewById(R.id.personal_header_invite_code);
        TextView copyView = wrapView.findViewById(R.id.personal_header_paste);
        copyView.setOnClickListener(handler);

        infoWrap = wrapView.findViewById(R.id.personal_header_user_wrap);

        cashView = wrapView.findViewById(R.id.personal_cash_view);
        // Any non-negative cash type is forwarded as header code 3; negative types are ignored.
        cashView.setOnCashListener(new PersonalCashView.OnCashListener()
        {
            @Override
            public void personalCash(int type)
            {
                if (type >= 0 && listener != null)
                    listener.personalHeaderClick(3);
            }
        });
        inviteLevelView = wrapView.findViewById(R.id.personal_invite_level);
        TextView invitView = wrapView.findViewById(R.id.personal_invite_action_view);
        invitView.setOnClickListener(handler);
    }

    public void updateHeader()
    {
        if (UserInfo.instance().isLogin())
        {
            String iconPortrait = UserInfo.instance().getPortrait();

            // An empty portrait URL skips the load, so the image view keeps whatever it showed
            // before.
            if (!TextUtils.isEmpty(iconPortrait))
            {
                // Loads a 100 by 100 variant of the portrait URL from MallUtil as a circle, with
                // icon_myself as the placeholder.
                String url = MallUtil.qnUrl(iconPortrait, 100, 100);

                GlideApp.with(getContext())
                        .load(url)
                        .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                        .placeholder(getResources().getDrawable(R.drawable.icon_myself))
                        .into(portraitView);
            }

            // The info block is hidden with INVISIBLE, which keeps its space in the layout, while
            // the login text uses GONE and takes none.
            if (infoWrap.getVisibility() == View.INVISIBLE)
                infoWrap.setVisibility(View.VISIBLE);
            if (unloginView.getVisibility() == View.VISIBLE)
                unloginView.setVisibility(View.GONE);

            nameView.setText((UserInfo.instance().getNickName()));
            levelView.setText(UserInfo.instance().getGradeName());

            String codeText = "邀请码:" + UserInfo.instance().getPLATFORM_ID();
            codeView.setText(codeText);

            cashView.updateCash();

            // The grade is read on every call. The invite line is rebuilt while level is -1 or
            // when the grade differs from the one last shown.
            int gradeLevel = UserInfo.instance().getGradeLevel();
            if (level < 0 || level != gradeLevel)
            {
                level = gradeLevel;
                showLevelInfo();
            }
        }
        else
        {
            GlideApp.with(this)
                    .load(getResources().getDrawable(R.drawable.icon_myself))
                    .into(portraitView);

            // The logout changes run only while the info block is visible, as after a logged-in
            // update; later logged-out calls only reset the portrait.
            if (infoWrap.getVisibility() == View.VISIBLE)
            {
                infoWrap.setVisibility(View.INVISIBLE);
                unloginView.setVisibility(View.VISIBLE);

                cashView.updateCash();

                // Resetting to -1 shows the default VIP line and makes the next login rebuild it
                // whatever the grade.
                level = -1;
                showLevelInfo();
            }
        }
    }

    /**
     * Maps the cached level to the invite text: 2 and 3 get their own lines, anything above 3 a
     * fixed partner line, and every other value, including -1, 0 and 1, the VIP line.
     */
    private void showLevelInfo()
    {
        String info = "0元升级 VIP权益";
        if (level == 2)
            info = "0元升级 团长权益";
        else if (level == 3)
            info = "0元升级 合伙人权益";
        else if (level > 3)
            info = "共建共享  合伙人邀请";

        // All four strings are longer than 4 characters, so the spanned branch is taken; it sets
        // the first four characters to 14dp (the true flag means dip) in normal style. For "0元升级
        // VIP权益" the span covers "0元升级".
        if (info.length() > 4)
        {
            SpannableString spannableString = new SpannableString(info);
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(14, true);
            spannableString.setSpan(sizeSpan, 0, 4,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            StyleSpan styleSpan = new StyleSpan(Typeface.NORMAL);
            spannableString.setSpan(styleSpan, 0, 4,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            inviteLevelView.setText(spannableString);
        }
        else
            inviteLevelView.setText(info);
    }

    /**
     * Shared by the portrait, login text, copy text, QR image, invite action and grade label.
     */
    View.OnClickListener handler = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            int type = -1;
            if (v.getId() == R.id.personal_header_portrait || v.getId() == R.id.personal_header_none)
            {
                type = 0;
            }
            else if (v.getId() == R.id.personal_header_paste)
            {
                // Copying to the clipboard leaves type at -1, so nothing is forwarded; an
                // unmatched id also stays at -1.
                MallUtil.copyToClipboard(getContext(), UserInfo.instance().getPLATFORM_ID());
            }
            else if (v.getId() == R.id.personal_header_qr_code)
                type = 1;
            else if (v.getId() == R.id.personal_invite_action_view)
                type = 2;
            else if (v.getId() == R.id.personal_header_level)
                type = 4;

            if (type >= 0 && listener != null)
                listener.personalHeaderClick(type);
        }
    };

    public void setOnPersonalHeaderListener(OnPersonalHeaderListener listener)
    {
        this.listener = listener;
    }

    /**
     * Codes are mapped in the click handler, except 3, which comes from the cash view.
     */
    public interface OnPersonalHeaderListener
    {
        void personalHeaderClick(int type);
    }
}
