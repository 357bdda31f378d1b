/*
 * Builds, entirely in code, a horizontal header row with a square avatar on the left, a name line
 * over a grey single-line text line in the middle, and a follow button on the right. Both
 * constructors run initView, which creates every child once and keeps the ones that change in
 * fields. showHeader can then be called as often as needed: it loads the avatar, sets the name and
 * restyles the button from the attention code. All sizes are multiples of the one base unit held
 * in padding, so the image size requested in showHeader matches the avatar's laid-out size.
 */
package com.priretec.goods.note.noteDiscover;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.priretec.goods.R;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.MallUtil;

public class NoteDetailCellHeaderView extends LinearLayout {

    private ImageView imageView;
    private TextView nameView;
    private TextView contentView;
    private TextView attentionView;
    /**
     * Base size unit in pixels, set once in initView and read again by showHeader, so initView
     * must have run first, which both constructors ensure.
     */
    private int padding;

    public NoteDetailCellHeaderView(Context context) {
        super(context);
        initView();
    }

    public NoteDetailCellHeaderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView(){
        setOrientation(HORIZONTAL);
        // Every size and margin below is a multiple or fraction of this value, from MallUtil.dp2px
        // with 10.
        padding = MallUtil.dp2px(getContext(),10);
        imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The avatar is a square five units wide with one unit of margin on every side; with a
        // unit of 30px that is 150x150px inside 30px margins.
        LayoutParams params = new LayoutParams(padding * 5,padding * 5);
        params.setMargins(padding,padding,padding,padding);
        addView(imageView,params);
        
        LinearLayout centerLayout = new LinearLayout(getContext());
        centerLayout.setOrientation(VERTICAL);
        centerLayout.setBackgroundColor(Color.WHITE);
        centerLayout.setPadding(0,padding,0,padding);
        // A width of 0 with weight 1 gives the middle column all the width left over after the
        // avatar and the button.
        LayoutParams centerParams = new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        centerParams.weight = 1;
        addView(centerLayout,centerParams);

        nameView = new TextView(getContext());
        nameView.setTextColor(getResources().getColor(R.color.textNormal));
        nameView.setTextSize(14);
        nameView.setGravity(Gravity.CENTER_VERTICAL);
        // A height of 0 with weight 1 splits the column height evenly between the name and the
        // content line. The same params object is passed to both rows, so changing it changes
        // both.
        LayoutParams txtParams = new LayoutParams(LayoutParams.WRAP_CONTENT,0);
        txtParams.weight = 1;
        centerLayout.addView(nameView,txtParams);

        contentView = new TextView(getContext());
        contentView.setTextColor(getResources().getColor(R.color.colorLightGray));
        contentView.setTextSize(12);
        contentView.setSingleLine();
        contentView.setEllipsize(TextUtils.TruncateAt.END);
        contentView.setGravity(Gravity.CENTER_VERTICAL);
        centerLayout.addView(contentView,txtParams);

        attentionView = new TextView(getContext());
        attentionView.setTextSize(14);
        attentionView.setTextColor(getResources().getColor(R.color.banner_red));
        attentionView.setGravity(Gravity.CENTER);
        attentionView.setBackground(getResources().getDrawable(R.drawable.corner_red_line_30));
        // Horizontal padding is 1.2 units, using integer division: with a unit of 30px it is 30 +
        // 30 / 5 = 36px.
        attentionView.setPadding(padding + padding / 5,0,padding + padding / 5,0);
        LayoutParams attentionParams = new LayoutParams(LayoutParams.WRAP_CONTENT,padding * 3);
        // The button is three units tall with a two-unit top margin, which places it level with
        // the avatar.
        attentionParams.setMargins(padding,padding * 2,padding,0);
        addView(attentionView,attentionParams);
        // The button starts in the not-followed style, the same one showHeader applies for
        // attention 0.
        attentionView.setText(getResources().getString(R.string.attention_title));
    }

    /**
     * Attention 2 hides the button, 0 gives the red follow style, and any other value gives the
     * grey followed style. Each visible branch sets color, background and text, so a reused header
     * never keeps the previous style.
     */
    public void showHeader(String imgUrl,String name,int attention){
        // The URL asks for an image at the avatar's own size, and CircleCrop then clips it to a
        // circle.
        String url = MallUtil.qnUrl(imgUrl,padding * 5,padding * 5);
        GlideApp.with(getContext()).load(url)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .placeholder(getResources().getDrawable(R.drawable.placehold_main))
                .into(imageView);
        nameView.setText(name);
        if (attention == 2){//自己的图片
            attentionView.setVisibility(GONE);
        }else {
            // Makes the button visible again if an earlier call with attention 2 hid it.
            if (attentionView.getVisibility() == GONE){
                attentionView.setVisibility(VISIBLE);
            }
            if (attention == 0){//未关注
                attentionView.setTextColor(getResources().getColor(R.color.banner_red));
                attentionView.setBackground(getResources().getDrawable(R.drawable.corner_red_line_30));
                attentionView.setText(getResources().getString(R.string.attention_title));
            }else {//已关注
                attentionView.setTextColor(getResources().getColor(R.color.colorLightGray));
                attentionView.setBackground(getResources().getDrawable(R.drawable.corner_gray_line_30));
                attentionView.setText(getResources().getString(R.string.funding_favorited));
            }
        }
    }
}
