/*
 * Builds a vertical card with a cover image, a centered play icon, a title row and a view-count
 * row. The card is filled either from a template item's page parameters or from a TVMedia. The
 * child views are created lazily: the first loadView call finds imageView null and builds the
 * views in addDetailView, which then calls loadDetialView again to bind the data. Later loadView
 * calls only rebind. The tap flag is read only while the views are built, so it must be set by the
 * first loadView call to have any effect.
 */
package com.priretec.goods.note.noteTV;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priretec.goods.R;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.extra.TemplateJumpParser;
import com.priretec.goods.main.tf.TFTemplateItem;
import com.priretec.goods.note.activity.detail.TVMedia;

public class NoteTvItemView extends LinearLayout
{
    /**
     * Source of the cover, title and view count, and of the video ID that tapPlayView reads.
     */
    private TFTemplateItem templateItem;
    /**
     * When set, its cover and title override any taken from templateItem, and its source ID is
     * what getMediaId returns.
     */
    private TVMedia media;
    private ImageView imageView;
    private TextView titleView, countView;
    /**
     * Read only in addDetailView. When false, the play icon gets no click listener, and changing
     * the flag after the views exist changes nothing.
     */
    private boolean responseTap = true;

    public NoteTvItemView(Context context)
    {
        super(context);
        initView();
    }

    public NoteTvItemView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        initView();
    }

    private void initView()
    {
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(Color.WHITE);
    }

    public void loadView(TFTemplateItem item)
    {
        templateItem = item;
        loadDetialView();
    }

    public void loadView(TVMedia media, boolean response)
    {
        responseTap = response;
        this.media = media;
        loadDetialView();
    }

    /**
     * Dereferences media, so it may only be called after loadView(TVMedia, boolean).
     */
    public int getMediaId()
    {
        return media.getSOURCE_ID();
    }

    /**
     * Binds data when the views exist and otherwise builds them first. addDetailView calls back
     * here once imageView is set, so the recursion goes only one level deep.
     */
    private void loadDetialView()
    {
        if (imageView != null)
        {
            String cover_url = "", title = "";
            int count = 0;
            // The count comes only from the template item. A load from media alone keeps count at
            // 0, so it always gets the random value below.
            if (templateItem != null)
            {
                cover_url = templateItem.getPageParam().optString("COVER");
                title = templateItem.getPageParam().optString("NAME");
                count = templateItem.getPageParam().optInt("VIEW_NUMBER", 0);
            }
            if (media != null)
            {
                cover_url = media.getCOVER_URL();
                title = media.getTITLE();
            }

            // The sizes passed are whatever imageView reports right now. On the first bind, just
            // after the views are created and before any layout pass, both are 0.
            cover_url = MallUtil.qnUrl(cover_url, imageView.getWidth(), imageView.getHeight());
            GlideApp.with(this)
                    .load(cover_url)
                    .placeholder(getResources().getDrawable(R.drawable.placehold_main))
                    .into(imageView);

            titleView.setText(title);

            // Small view counts are replaced by a random number between 1001 and 2000
            if (count < 100)
            {
                // Example: if Math.random() returns 0.4567, floor(1 + 456.7) = 457, plus 1000
                // gives 1457. A count of exactly 100 is kept as it is.
                count = (int) (Math.floor(1 + Math.random() * 1000) + 1000);
            }

            // The number is followed by a fixed Chinese label before it is shown.
            String content = count + "";
            content = content + "人已观看";
            countView.setText(content);
        } else
        {
            addDetailView();
        }
    }

    /**
     * padding is 10 dp converted to pixels and sizes every piece. The play icon box is 50 dp
     * square with a 10 dp inset, and the title row, the count row and the eye icon are each 20 dp
     * tall.
     */
    private void addDetailView()
    {
        int padding = MallUtil.dp2px(getContext(), 10);
        FrameLayout imageWrap = new FrameLayout(getContext());
        // Zero height with weight 1 makes the image area take whatever vertical space the two 20
        // dp rows leave.
        LinearLayout.LayoutParams imageWrapParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
        imageWrapParams.weight = 1;
        addView(imageWrap, imageWrapParams);
        imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        imageWrap.addView(imageView, imageParams);
        ImageView flagView = new ImageView(getContext());
        flagView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        flagView.setPadding(padding, padding, padding, padding);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(padding * 5, padding * 5);
        params.gravity = Gravity.CENTER;
        // Added after imageView, so the FrameLayout draws the play icon on top of the cover.
        imageWrap.addView(flagView, params);
        flagView.setImageDrawable(getResources().getDrawable(R.drawable.player_play));
        if (responseTap)
        {
            flagView.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    tapPlayView();
                }
            });
        }

        titleView = new TextView(getContext());
        titleView.setTextColor(getResources().getColor(R.color.textNormal));
        titleView.setTextSize(14);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams title_params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 2 * padding);
        addView(titleView, title_params);
        LinearLayout countWrap = new LinearLayout(getContext());
        countWrap.setOrientation(HORIZONTAL);
        addView(countWrap, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 2 * padding));
        ImageView countFlag = new ImageView(getContext());
        countFlag.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        countWrap.addView(countFlag, new LinearLayout.LayoutParams(2 * padding, 2 * padding));
        countFlag.setImageDrawable(getResources().getDrawable(R.drawable.eye_hidden));
        countView = new TextView(getContext());
        countView.setTextSize(12);
        countView.setTextColor(getResources().getColor(R.color.colorLightGray));
        countView.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams countViewParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        countWrap.addView(countView, countViewParams);
        // imageView is now non-null, so this second call takes the binding branch.
        loadDetialView();
    }

    private void tapPlayView()
    {
        // The ID is read from templateItem's page parameters, not from media, and optInt yields 0
        // when ID is absent. The context must be an Activity for the cast to succeed.
        int video_id = templateItem.getPageParam().optInt("ID");
        TemplateJumpParser.jumpNoteTVDetail((Activity) getContext(), video_id);
    }
}
