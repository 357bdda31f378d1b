/*
 * Shows invitation progress toward a goal from a JSON object. Construction inflates
 * user_progress_view into the view and caches its title, count, progress bar and avatar row.
 * showInvite reads PROGRESS_AMOUNT and GOAL_AMOUNT, writes a sentence and a styled "done/goal人"
 * count, sets the bar to a percentage, and adds one 50dp avatar per goal slot. The first slots
 * take portraits from CO_USER_LIST, loaded and circle-cropped by Glide, and the rest get a
 * placeholder image; nothing here clears avatars added by an earlier call.
 */
package com.priretec.goods.invite;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.priretec.goods.R;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.MallUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserProgressView extends LinearLayout {

    private TextView countTitleView, countValueView;
    private ProgressBar progressBar;
    private LinearLayout userWrapView;

    public UserProgressView(Context context) {
        super(context);
        initView();
    }

    public UserProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // With attachToRoot true, the layout's children are added to this LinearLayout and the
        // returned view is this, so the lookups below search the inflated children.
        View allView = LayoutInflater.from(getContext()).inflate(R.layout.user_progress_view, this, true);
        countTitleView = allView.findViewById(R.id.user_invite_count_title);
        countValueView = allView.findViewById(R.id.user_invite_count_value);

        progressBar = allView.findViewById(R.id.invite_progress_progress_bar);
        userWrapView = allView.findViewById(R.id.invite_progress_user_wrap);
    }

    public void showInvite(JSONObject object) {

        // Both values default to 0 when the key is missing or not convertible. For example,
        // PROGRESS_AMOUNT 1 and GOAL_AMOUNT 4 give the title "已经邀请1人，还差3人，加油哦~".
        int count = object.optInt("PROGRESS_AMOUNT", 0);
        int userCount = object.optInt("GOAL_AMOUNT", 0);
        String countTitle = "已经邀请" + count + "人，还差" + (userCount - count) + "人，加油哦~";
        countTitleView.setText(countTitle);

        String countStr = String.valueOf(count);
        String countValue = countStr + "/" + userCount + "人";
        SpannableString spannableString = new SpannableString(countValue);
        // The three spans cover only the achieved number, indices 0 to its length. For "1/4人" only
        // "1" becomes 18dp, bold and black, while "/4人" keeps the layout's style.
        spannableString.setSpan(new AbsoluteSizeSpan(18, true), 0, countStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, countStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.BLACK), 0, countStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        countValueView.setText(spannableString);

        // Floating division avoids integer truncation to 0, so 1 of 4 gives 0.25 × 100 = 25. With
        // GOAL_AMOUNT 0 the quotient is NaN (cast to 0) when count is 0, or Infinity (cast to
        // Integer.MAX_VALUE) when count is positive.
        int progress = (int)(count * 1.0 / userCount * 100);
        progressBar.setProgress(progress);

        int dp10 = MallUtil.dp2px(getContext(), 10);
        // optJSONArray gives null when the key is absent or not an array, and then arrayCount
        // stays 0, so every slot gets the placeholder.
        JSONArray array = object.optJSONArray("CO_USER_LIST");
        int arrayCount = 0;
        if (array != null && array.length() > 0) {
            arrayCount = array.length();
        }
        // There is one slot per goal unit, not per listed user. GOAL_AMOUNT 4 with two listed
        // users yields two portraits and two placeholders, and a goal of 0 or less adds no
        // avatars.
        for (int i = 0; i < userCount; i++) {
            ImageView headImageView = new ImageView(getContext());
            headImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp10 * 5, dp10 * 5);
            params.setMarginStart(dp10);
            userWrapView.addView(headImageView, params);

            if (arrayCount > i) {
                JSONObject obj = array.optJSONObject(i);
                String headUrl = obj.optString("PORTRAIT", "");
                // The portrait URL goes through qnUrl with the avatar's pixel size, 5 × dp10,
                // before Glide loads it with icon_myself as the placeholder.
                String resultHeadUrl = MallUtil.qnUrl(headUrl, dp10 * 5, dp10 * 5);
                GlideApp.with(getContext())
                        .load(resultHeadUrl)
                        .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                        .placeholder(getResources().getDrawable(R.drawable.icon_myself))
                        .into(headImageView);
            } else {
                headImageView.setImageDrawable(getResources().getDrawable(R.drawable.assemble_header_hold));
            }
        }
    }
}
