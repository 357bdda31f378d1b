/*
 * Builds a small grey consent line and appends it to a given container, with two orange,
 * non-underlined phrases that each open NormalWebActivity on an agreement page. The text is
 * assembled first, then colour and click spans are laid over the two phrase ranges by character
 * offset. Those offsets hold only while the pieces are concatenated exactly as in fullText.
 */
package com.priretec.goods.Utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priretec.goods.AppUrl;
import com.priretec.goods.R;
import com.priretec.goods.webview.NormalWebActivity;

public class AgreeUtil {

    /**
     * Creates a new TextView on every call, so calling it twice adds two notices to container.
     */
    public static void AddRuleLayout(final Context context, ViewGroup container) {
        String str = "登录即代表同意" + MallUtil.getSimpleAppName(context);
        final String rule = "用户协议";
        final String point = "隐私政策";
        String fullText = str + rule + "和" + point;
        SpannableStringBuilder style = new SpannableStringBuilder(fullText);
        TextView  tv_bottom = new TextView(context);
        // Without LinkMovementMethod the TextView does not route touches to the ClickableSpans,
        // and neither link would respond.
        tv_bottom.setMovementMethod(LinkMovementMethod.getInstance());
        tv_bottom.setTextColor(context.getResources().getColor(R.color.colorLightGray));
        tv_bottom.setTextSize(12);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(context, NormalWebActivity.class);
                // The two click spans differ only in the suffix appended to AppUrl.AgreementUrl()
                // and in the title extra; NormalWebActivity receives both under the keys "url" and
                // "title".
                intent.putExtra("url", AppUrl.AgreementUrl() + "1");
                intent.putExtra("title", "用户协议");
                context.startActivity(intent);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                // Overriding without calling super drops ClickableSpan's default link colour and
                // underline, so the colour seen comes from the ForegroundColorSpans instead.
                ds.setUnderlineText(false);
            }
        };

        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(context, NormalWebActivity.class);
                intent.putExtra("url", AppUrl.AgreementUrl() + "2");
                intent.putExtra("title", "隐私政策");
                context.startActivity(intent);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        // Each phrase gets its own span object, since setting the same span object a second time
        // on the text moves it rather than adding a copy.
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#FCB94B"));
        ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(Color.parseColor("#FCB94B"));
        // the "+ 1" skips the "和" between the two links
        style.setSpan(colorSpan, str.length(), str.length() + rule.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Offsets are lengths in UTF-16 chars, and each Chinese char here counts as one. With a
        // 2-char app name, str is 9 long, so rule covers [9,13), "和" sits at 13, and point covers
        // [14,18), where 18 is fullText.length().
        style.setSpan(colorSpan2, str.length() + rule.length() + 1, fullText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The click ranges repeat the colour ranges exactly, so the tappable area matches the
        // orange text.
        style.setSpan(clickableSpan, str.length(), str.length() + rule.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(clickableSpan2, str.length() + rule.length() + 1, fullText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_bottom.setText(style);
        container.addView(tv_bottom);
    }

}
