/*
 * Draws a horizontal block with one large image on the left and a panel on the right that holds
 * one thumbnail per item, the first four in its corners. setTemplateInfo stores the template, adds
 * the thumbnails and shows item 0 in the large image. Tapping a thumbnail stores its position in
 * index and loads that item into the large image. Tapping the large image passes index and the ID
 * from that item's pageParam to the listener, but only after setTemplateInfo has accepted a
 * non-empty template.
 */
package com.priretec.goods.main.tf;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.priretec.goods.R;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.MallUtil;

import org.json.JSONObject;

public class TFThumbRightView extends LinearLayout {

    private int screen; // 屏幕宽度
    private ImageView bigImg; //大图
    private RelativeLayout layout; // 四个小图
    private TFTemplateInfo templateInfo;
    private OnThumbRightViewListener listener;
    private int index; //选中的索引

    public TFThumbRightView(Context context) {
        super(context);
        initView();
    }

    public TFThumbRightView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView(){
        this.setOrientation(HORIZONTAL);
        this.setBackgroundColor(Color.WHITE);
        screen = MallUtil.screenWidth(getContext());

        //大图
        bigImg = new ImageView(getContext());
        bigImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The large image takes 0.5333 of the screen width and is 1.5 times as tall as it is wide.
        // On a 1080 px screen that is 576 by 864.
        double bigWidth = screen * 0.5333333333333333;
        int bigHeight = (int) (1.5 * bigWidth);
        LinearLayout.LayoutParams bigParams = new LayoutParams((int) bigWidth,bigHeight);
        this.addView(bigImg,bigParams);
        bigImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                clickBigView();
            }
        });

        //小图的布局
        layout = new RelativeLayout(getContext());
        layout.setBackgroundColor(Color.WHITE);
        // The density is truncated to an int. For example, a density of 2.75 becomes 2, which
        // makes the margin below 12 px.
        int density = (int) MallUtil.screenDensity(getContext());
        // Zero width with weight 1 gives the panel whatever width the large image and the margin
        // leave, for example 1080 − 576 − 12 = 492 px. Its height matches the large image.
        LayoutParams layoutParams = new LayoutParams(0,bigHeight);
        layoutParams.weight = 1;
        layoutParams.setMarginStart(density * 6);
        this.addView(layout,layoutParams);
    }

    public void setTemplateInfo(TFTemplateInfo info){
        // A null or empty item list returns before templateInfo is set. No thumbnails are added,
        // and clickBigView keeps ignoring taps.
        if (info.getItemArr() == null || info.getItemArr().size() == 0) {
            return;
        }
        templateInfo = info;
        // Each thumbnail is 0.22 of the screen wide and 1.75 times that tall. On 1080 px, 237.6
        // gives 237 by 415, so two fit side by side in a 492 px panel and two stack within 864 px.
        double smallWidthValue = screen * 0.22;
        int smallWidth = (int) smallWidthValue;
        int smallHeight = (int) (1.75 * smallWidthValue);

        // 添加小图
        for (int i = 0; i < info.getItemArr().size(); i++){
            ImageView smallImg = new ImageView(getContext());
            smallImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // The tag carries the item position to the shared click handler below.
            smallImg.setTag(i);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(smallWidth,smallHeight);
            // Positions 0 to 3 map to top-start, top-end, bottom-start and bottom-end. Position 0
            // needs only ALIGN_PARENT_START because RelativeLayout places children at the top by
            // default. Any item past 3 gets no rule and lands in that same top-start corner.
            if (i == 0){
                params.addRule(RelativeLayout.ALIGN_PARENT_START);
            }else if (i == 1){
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.addRule(RelativeLayout.ALIGN_PARENT_END);
            }else if (i == 2){
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.addRule(RelativeLayout.ALIGN_PARENT_START);
            }else if (i == 3){
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.addRule(RelativeLayout.ALIGN_PARENT_END);
            }
            layout.addView(smallImg,params);
            // Thumbnails request a URL built from their own pixel size, while the large image
            // below loads the plain media URL.
            String imgUrl = MallUtil.qnUrl(
                    info.getItemArr().get(i).getMediaUrl(), smallWidth, smallHeight);
            GlideApp.with(this)
                    .load(imgUrl)
                    .placeholder(getResources().getDrawable(R.drawable.placehold_main))
                    .into(smallImg);

           smallImg.setOnClickListener(new OnClickListener() {
               @Override
               public void onClick(View view) {
                   int tag = (int) view.getTag();
                   clickThumbView(tag);
               }
           });
        }

        //设置默认的图片
        TFTemplateItem item = info.getItemArr().get(0);
        GlideApp.with(this)
                .load(item.getMediaUrl())
                .into(bigImg);

    }

    /**
     * 点击大的图片
     */
    private void clickBigView(){
        // index starts at 0, matching the default large image, so a tap before any thumbnail tap
        // reports item 0. The id is 0 when that item has no pageParam or no ID key.
        if (listener != null && templateInfo != null) {
            JSONObject pageParam = templateInfo.getItemArr().get(index).getPageParam();
            int id = pageParam != null ? pageParam.optInt("ID", 0) : 0;
            listener.rightThumbViewClick(index,id);
        }
    }

    /**
     * 点击小的图片
     */
    private void clickThumbView(int index){
        // Stored so the next tap on the large image reports this item.
        this.index = index;
        TFTemplateItem item = templateInfo.getItemArr().get(index);
        GlideApp.with(this)
                .load(item.getMediaUrl())
                .into(bigImg);
    }

    public void setOnRightThumbListener(OnThumbRightViewListener listener) {
        this.listener = listener;
    }

    public interface OnThumbRightViewListener{
        void rightThumbViewClick(int position, int id);
    }
}
