/*
 * Builds the header shown above the recommendation list on the note detail screen: a store name, a
 * horizontally scrolling row of tag labels, a slogan, a row of related video cards and a row of
 * product cards. showView must be called after construction with a TVDetail. It stores the detail
 * in a field that the add methods read, and it hides any section whose list is null or empty
 * instead of filling it. Taps on a video card are reported to the registered listener as type 0
 * with the media id, and taps on a product card as type 1 with the product id; with no listener,
 * taps are dropped.
 */
package com.priretec.goods.note.activity.detail;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priretec.goods.R;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.note.noteTV.NoteTvItemView;

public class NoteDetailHeaderView extends LinearLayout {
    /**
     * Set by showView and read by every add method, so it must be assigned before any of them
     * runs.
     */
    private TVDetail tvDetail;
    /**
     * Optional, and may be set before or after showView, because the tap handlers read it only
     * when a tap happens.
     */
    private OnNoteDetailHeaderListener listener;

    public NoteDetailHeaderView(Context context) {
        super(context);
        initView();
    }

    public NoteDetailHeaderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView(){
        // Inflates with this view as parent, so the ids looked up in showView and the add methods
        // resolve among this header's own children.
        inflate(getContext(), R.layout.note_detial_header_view, this);
    }

    public void showView(TVDetail detail) {
        tvDetail = detail;
        TextView nameView = (TextView)findViewById(R.id.note_detail_header_name);
        nameView.setText(detail.getSTORE_NAME());
        // TVDetail leaves a list null when its JSON array is absent or empty, so both the null
        // check and the size check are needed before a section is filled.
        if (detail.getTagArr() != null && detail.getTagArr().size() != 0){
            addTagView();
        }else {
            HorizontalScrollView tagWrap = (HorizontalScrollView)findViewById(R.id.note_detail_header_tag_wrap);
            tagWrap.setVisibility(GONE);
        }
        TextView sloganView = (TextView)findViewById(R.id.note_detail_header_slogon);
        sloganView.setText(detail.getSLOGON_TEXT());
        if (detail.getMediaArr() != null && detail.getMediaArr().size() != 0){
            addVideoView();
        }else {
            LinearLayout videoWrap = (LinearLayout)findViewById(R.id.note_detail_header_video_wrap);
            videoWrap.setVisibility(GONE);
        }
        if (detail.getGoods() != null && detail.getGoods().size() != 0){
            addGoodView();
        }else {
            LinearLayout goodsWrap = (LinearLayout)findViewById(R.id.note_detail_header_good_wrap);
            goodsWrap.setVisibility(GONE);
        }
    }

    private void addTagView(){
        LinearLayout tagView = (LinearLayout)findViewById(R.id.note_detail_header_tag);
        // Ten dp, converted to pixels, serves as the padding inside each tag and as the start
        // margin between tags.
        int padding = MallUtil.dp2px(getContext(), 10);
        for (TVDetailTag tag : tvDetail.getTagArr()){
            TextView tagItem = new TextView(getContext());
            tagItem.setTextSize(12);
            tagItem.setTextColor(getResources().getColor(R.color.banner_red));
            tagItem.setGravity(Gravity.CENTER);
            Drawable background = getResources().getDrawable(R.drawable.corner_gray_line_30);
            tagItem.setBackground(background);
            tagItem.setPadding(padding, 0, padding, 0);
            // Each tag fills the row height and sizes its width to its text.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            layoutParams.setMarginStart(padding);
            tagView.addView(tagItem, layoutParams);
            tagItem.setText(tag.getCATEGORY_NAME());
            tagItem.setTag(tag.getID());
        }
    }

    private void addVideoView(){
        LinearLayout videoView = (LinearLayout)findViewById(R.id.note_detail_header_video);
        int padding = MallUtil.dp2px(getContext(), 10);
        // Card width is the screen width scaled by 586/1125, and height is half that width plus
        // four paddings; a 1080 px screen with 30 px padding gives 562 px wide and 281 + 120 = 401
        // px high.
        double width = (MallUtil.screenWidth(getContext()) * 1.0) / 1125 * 586;
        int itemWidth = (int)width;
        int itemHeight = itemWidth / 2 + 4 * padding;
        for (int i = 0; i < tvDetail.getMediaArr().size(); i++){
            NoteTvItemView noteTV = new NoteTvItemView(getContext());
            noteTV.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The id comes from the clicked card via getMediaId rather than from the loop
                    // index, so one handler body serves every card.
                    NoteTvItemView itemView = (NoteTvItemView) view;
                    tapVideoView(itemView.getMediaId());
                }
            });
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth, itemHeight);
            layoutParams.setMarginStart(padding);
            videoView.addView(noteTV, layoutParams);
            noteTV.loadView(tvDetail.getMediaArr().get(i), false);
        }
    }

    private void addGoodView(){
        int padding = MallUtil.dp2px(getContext(), 10);
        // Item width is the screen width minus four paddings, divided by 3.8; a 1080 px screen
        // with 30 px padding gives (1080 - 120) / 3.8 = 252 px.
        double width = (MallUtil.screenWidth(getContext()) * 1.0) - (padding * 4);
        int itemWidth = (int)(width / 3.8);
        for (TVDetailGood good : tvDetail.getGoods()){
            addGoodItemView(good, itemWidth, padding);
        }
    }

    private void addGoodItemView(TVDetailGood good, int width, int padding){
        LinearLayout itemView = new LinearLayout(getContext());
        itemView.setOrientation(LinearLayout.VERTICAL);
        itemView.setBackgroundColor(Color.WHITE);
        // Each card is a white vertical column: a square cover of the given width, then a name
        // line and a price line, each two paddings high.
        itemView.setPadding(0, padding / 2, 0, padding / 2);
        // The product id stored as the tag is what the click handler reads back to report the tap.
        itemView.setTag(good.getID());

        LinearLayout wrapView = (LinearLayout)findViewById(R.id.note_detail_header_good);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT);
        layoutParams.setMarginStart(padding);
        wrapView.addView(itemView, layoutParams);

        ImageView iconView = new ImageView(getContext());
        iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LinearLayout.LayoutParams imageLayout = new LinearLayout.LayoutParams(width, width);
        itemView.addView(iconView, imageLayout);

        TextView nameView = new TextView(getContext());
        nameView.setTextSize(14);
        nameView.setTextColor(getResources().getColor(R.color.textNormal));
        nameView.setGravity(Gravity.CENTER_VERTICAL);
        nameView.setSingleLine(true);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        // One LayoutParams object is shared by the name line and the price line, so changing it
        // changes both.
        LinearLayout.LayoutParams nameLayout = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, padding * 2);
        itemView.addView(nameView, nameLayout);

        TextView priceView = new TextView(getContext());
        priceView.setTextColor(getResources().getColor(R.color.banner_red));
        priceView.setTextSize(14);
        priceView.setGravity(Gravity.CENTER_VERTICAL);
        itemView.addView(priceView, nameLayout);

        // The cover URL is built for a width-by-width image to match the square view, and the
        // placeholder shows until Glide finishes loading.
        String url = MallUtil.qnUrl(good.getCOVER(), width, width);
        GlideApp.with(this).load(url).placeholder(R.drawable.placehold_main).into(iconView);
        nameView.setText(good.getNAME());
        // The price text is a yuan sign followed by whatever MallUtil.doubleToString returns for
        // the sale price.
        priceView.setText("¥" + MallUtil.doubleToString(good.getSALE_PRICE()));

        itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag was set from an int product id, so the cast unboxes it.
                int tag = (int)view.getTag();
                tapGoodItem(tag);
            }
        });
    }

    private void tapVideoView(int id){
        if (listener != null){
            // Type 0 marks a video card; the activity reloads the whole screen for that media id.
            listener.tapHeaderItem(0, id);
        }
    }

    private void tapGoodItem(int id){
        if (listener != null){
            // Type 1 marks a product card; the activity opens that product's detail page.
            listener.tapHeaderItem(1, id);
        }
    }


    /**
     * Receives header taps as a type code (0 for a video, 1 for a product) plus the tapped item's
     * id.
     */
    public interface OnNoteDetailHeaderListener{
        void tapHeaderItem(int type, int id);
    }

    public void setOnNoteDetailHeaderListener(OnNoteDetailHeaderListener listener){
        this.listener = listener;
    }
}
