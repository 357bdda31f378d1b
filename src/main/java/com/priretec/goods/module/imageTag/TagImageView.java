package com.priretec.goods.module.imageTag;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.priretec.goods.Utils.MallUtil;

/**
 * The layer over an image that shows its tags. Each tag is a label with a dot at the tag's point.
 * A tap on the layer asks for a new tag at that point (AddTagListener, in pixels). A tap on a tag
 * reports it (ClickTagListener). Tags that can move are dragged with a finger, which updates their
 * bean's x and y, and a long press on one offers to delete it (DeleteTagListener).
 */
public class TagImageView extends FrameLayout {

    private String path;
    private ClickTagListener clickTagListener;
    private AddTagListener addTagListener;
    private DeleteTagListener deleteTagListener;
    private int touchSlop;
    private float downX;
    private float downY;

    public TagImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * The image the tags belong to; handed back with every add request.
     */
    public void setPath(String path) {
        this.path = path;
    }

    public void setClickTagListener(ClickTagListener clickTagListener) {
        this.clickTagListener = clickTagListener;
    }

    public void setAddTagListener(AddTagListener addTagListener) {
        this.addTagListener = addTagListener;
    }

    public void setDeleteTagListener(DeleteTagListener deleteTagListener) {
        this.deleteTagListener = deleteTagListener;
    }

    /**
     * Adds a label for info. Its name, point and side are read now, so one bean re-used for
     * several calls still gives several tags.
     */
    public void addTag(final TagInfoBean info) {
        final Tag tag = new Tag(info);
        final TextView tagView = new TextView(getContext());
        tagView.setText(info.getName());
        tagView.setTextColor(Color.WHITE);
        tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tagView.setGravity(Gravity.CENTER_VERTICAL);
        tagView.setSingleLine(true);
        int padding = MallUtil.dp2px(getContext(), 6);
        tagView.setPadding(padding, padding / 2, padding, padding / 2);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0x99000000);
        background.setCornerRadius(MallUtil.dp2px(getContext(), 12));
        tagView.setBackground(background);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.WHITE);
        int dotSize = MallUtil.dp2px(getContext(), 6);
        dot.setSize(dotSize, dotSize);
        tagView.setCompoundDrawablePadding(padding / 2);
        // The dot sits at the tag's point, on the side the label grows away from.
        if (tag.left) {
            tagView.setCompoundDrawablesWithIntrinsicBounds(dot, null, null, null);
        } else {
            tagView.setCompoundDrawablesWithIntrinsicBounds(null, null, dot, null);
        }
        tagView.setTag(tag);

        final GestureDetector detector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                if (info.isCanMove()) {
                    // Keeps a pager around the image from taking the drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (clickTagListener != null) {
                    clickTagListener.click(info);
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (!info.isCanMove()) {
                    return false;
                }
                tag.moveBy(-distanceX, -distanceY, getWidth(), getHeight());
                requestLayout();
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (info.isCanMove() && deleteTagListener != null) {
                    confirmDelete(tagView, info);
                }
            }
        });
        tagView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return detector.onTouchEvent(event);
            }
        });
        addView(tagView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    private void confirmDelete(final View tagView, final TagInfoBean info) {
        new AlertDialog.Builder(getContext())
                .setMessage("删除这个标签？")
                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeView(tagView);
                        // "1": the user removed the tag.
                        deleteTagListener.remove("1", info);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!(child.getTag() instanceof Tag)) {
                continue;
            }
            Tag tag = (Tag) child.getTag();
            int x = (int) tag.pixelX();
            int y = (int) tag.pixelY();
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            int l = tag.left ? x : x - w;
            child.layout(l, y - h / 2, l + w, y - h / 2 + h);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (addTagListener == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                // Only a tap adds; a swipe over the image does not.
                if (Math.abs(event.getX() - downX) < touchSlop && Math.abs(event.getY() - downY) < touchSlop) {
                    addTagListener.addTag(path, event.getX(), event.getY());
                }
                return true;
        }
        return true;
    }

    /**
     * A tag's bean and where it is drawn.
     */
    private static class Tag {
        private TagInfoBean info;
        private double x;
        private double y;
        private int width;
        private int height;
        private boolean left;

        Tag(TagInfoBean info) {
            this.info = info;
            x = info.getX();
            y = info.getY();
            width = info.getWidth();
            height = info.getHeight();
            left = info.isLeft();
        }

        double pixelX() {
            return width > 0 ? x * width : x;
        }

        double pixelY() {
            return height > 0 ? y * height : y;
        }

        /**
         * Moves the point by a pixel distance, kept inside the view, and writes it back to the bean.
         */
        void moveBy(float dx, float dy, int viewWidth, int viewHeight) {
            double px = Math.max(0, Math.min(viewWidth, pixelX() + dx));
            double py = Math.max(0, Math.min(viewHeight, pixelY() + dy));
            x = width > 0 ? px / width : px;
            y = height > 0 ? py / height : py;
            info.setX(x);
            info.setY(y);
        }
    }

    public interface ClickTagListener {
        void click(TagInfoBean info);
    }

    public interface AddTagListener {
        /**
         * x and y are pixels in this view.
         */
        void addTag(String picUrl, double x, double y);
    }

    public interface DeleteTagListener {
        void remove(String isUp, TagInfoBean info);
    }
}
