/*
 * Renders one note image with read-only tags laid over it, and opens a product or shop screen when
 * a tag is tapped. initView inflates the layout and registers the tag click listener. showView
 * loads the picture and then turns each stored tag into a non-movable TagInfoBean, scaled by the
 * bean's scale and placed on the left or right side. Navigation casts the context to Activity, so
 * the view must be created with an Activity context.
 */
package com.priretec.goods.note.noteDiscover;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.priretec.goods.R;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.module.imageTag.TagImageView;
import com.priretec.goods.module.imageTag.TagInfoBean;
import com.priretec.goods.module.photoChoose.bean.ReleaseImageBean;
import com.priretec.goods.module.photoChoose.bean.ReleaseTagBean;
import com.priretec.goods.product.ShopActivity;
import com.priretec.goods.product.TFProductActivity;

public class NoteDetailCellImageView extends FrameLayout {

    private FrameLayout mainLayout;
    private TagImageView tagContent;
    private ImageView imageView;

    public NoteDetailCellImageView(@NonNull Context context) {
        super(context);
        initView();
    }

    public NoteDetailCellImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView(){
        // Passing this as the root attaches the inflated children directly to this FrameLayout.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_no_edit_imgtag, this);
        imageView = view.findViewById(R.id.image);
        tagContent = view.findViewById(R.id.tag_content);
        mainLayout = view.findViewById(R.id.main_layout);
        tagContent.setClickTagListener(new TagImageView.ClickTagListener() {
            @Override
            public void click(TagInfoBean bean) {
                // Source types 2 and 5 both open product details, and 3 opens the shop screen. Any
                // other type does nothing. Integer.parseInt throws if the tag id is not numeric.
                if (bean.getSourceType() == 2){
                    jumpToDetails(Integer.parseInt(bean.getNotesTagId()));
                }else if (bean.getSourceType() == 5){
                    jumpToDetails(Integer.parseInt(bean.getNotesTagId()));
                }else if (bean.getSourceType() == 3){//商家
                    Intent intent = new Intent(getContext(),ShopActivity.class);
                    intent.putExtra("id",bean.getNotesTagId());
                    getContext().startActivity(intent);
                    ((Activity)getContext()).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                }
            }
        });
    }

    /**
     * Converts the id back to a string for the "id" extra, the same key the shop branch uses.
     */
    private void jumpToDetails(int id){
        Intent intent = new Intent(getContext(),TFProductActivity.class);
        intent.putExtra("id",String.valueOf(id));
        getContext().startActivity(intent);
        ((Activity)getContext()).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    public void showView(ReleaseImageBean bean){
        // A null bean leaves the image untouched, and the next check then returns before any tags
        // are added.
        if (bean != null){
            GlideApp.with(getContext()).load(bean.getMEDIA_URL()).
                    placeholder(getResources().getDrawable(R.drawable.placehold_main))
                    .into(imageView);
        }

        // Without a tag list only the picture is shown.
        if (bean == null || bean.getADDED_SOCIAL_MEDIA_TAG_LIST() == null){
            return;
        }
        // The media size arrives as strings; a non-numeric value throws NumberFormatException
        // here, before any tag is added.
        int width = Integer.parseInt(bean.getMEDIA_WIDTH());
        int height = Integer.parseInt(bean.getMEDIA_HEIGHT());
        for (int a = 0;a < bean.getADDED_SOCIAL_MEDIA_TAG_LIST().size();a++){
            ReleaseTagBean selectTag = bean.getADDED_SOCIAL_MEDIA_TAG_LIST().get(a);
            TagInfoBean temp = new TagInfoBean();
            temp.setCanMove(false);
            temp.setName(selectTag.getMESSAGE());
            // Stored positions are multiplied by the bean's scale; for example, x 200 at scale 1.5
            // becomes 300.
            temp.setX(selectTag.getPOSITION_X() * bean.getScale());
            temp.setY(selectTag.getPOSITION_Y() * bean.getScale());
            temp.setSourceType(selectTag.getSOURCE_TYPE());
            temp.setNotesTagId(selectTag.getSOURCE_ID() + "");
            // The side is decided on the unscaled x against half the width, using integer
            // division. With width 1080, an x of 540 gives a left tag and 541 gives a right one.
            temp.setLeft(!(selectTag.getPOSITION_X() > width / 2));
            tagContent.addTag(temp);
        }
    }
}
