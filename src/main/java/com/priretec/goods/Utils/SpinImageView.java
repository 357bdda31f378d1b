/*
 * Shows an item from changing angles. setSpinImageUrl shows the given image at once and loads a
 * numbered series of frame images in the background. Horizontal drags then step through the loaded
 * frames one at a time, wrapping at both ends. Frames can arrive out of order, so each one is
 * inserted at its frame position among those already loaded. A generation counter, shared by
 * setSpinImageUrl and the load callbacks, drops frames that belong to an earlier url.
 */
package com.priretec.goods.Utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;

/**
 * 360度 图片旋转
 */
public class SpinImageView extends LinearLayout {

    private ImageView imageView;

    /**
     * Index into arrayList of the frame currently on screen. It is not reset when a new url is
     * set.
     */
    private int currentIndex;

    /**
     * Cached frame count. setSpinImageUrl resets it to 0, and the next drag refills it from the
     * list size; the wrap checks use the live list size instead.
     */
    private int imageCount;

    /**
     * Loaded frames in frame order. The list is created on the first setSpinImageUrl call and
     * cleared on each later one.
     */
    private ArrayList<Drawable> arrayList;

    /**
     * Increases on every setSpinImageUrl call, so frames of an earlier url are not added.
     */
    private int loadGeneration;

    private GestureDetector gestureDetector;

    public SpinImageView(Context context) {
        super(context);
        initView(context);
    }

    public SpinImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        currentIndex = 0;
        imageCount = 0;
        imageView = new ImageView(context);
        imageView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setBackgroundColor(Color.WHITE);

        addView(imageView);

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (imageCount == 0) {
                    imageCount = arrayList.size();
                }
                if (imageCount == 0) {
                    return true;
                }
                // Scroll steps of 5 pixels or less are ignored. GestureDetector reports distance
                // as previous position minus current position, so a positive value means the
                // finger moved left, which advances one frame per scroll event.
                if (Math.abs(distanceX) > 5) {
                    if (distanceX > 0) {               //向左滑动
                        currentIndex++;

                    } else {        //向右滑动
                        currentIndex--;

                    }
                    // Wraps around: moving past the last frame goes to 0, and moving before 0 goes
                    // to the last frame, so the series loops like a full turn.
                    if (currentIndex >= arrayList.size()) {
                        currentIndex = 0;
                    }
                    if (currentIndex < 0) {
                        currentIndex = arrayList.size() - 1;
                    }

                    imageView.setImageDrawable(arrayList.get(currentIndex));
                }
                return true;
            }
        });
    }

    public void setSpinImageUrl(String url, int count) {
        if (arrayList == null) {
            arrayList = new ArrayList<>();
        } else {
            arrayList.clear();
        }
        imageCount = 0;
        loadGeneration++;
        // Shows the url's own image right away, sized to the image view's current dimensions,
        // while the frames load.
        GlideApp.with(this).load(url).override(imageView.getWidth(), imageView.getHeight()).into(imageView);
        downloadImage(url, count);
    }


    private void downloadImage(String url, int count) {
        // Frame urls are built by dropping the one character before the last dot and putting the
        // frame number in its place. Example: shoe0.jpg gives the prefix shoe and the suffix .jpg,
        // so a count of 3 loads shoe0.jpg, shoe1.jpg and shoe2.jpg. The url needs a dot, or
        // substring throws.
        int dot = url.lastIndexOf(".");
        String lastStr = url.substring(dot);
        String preStr = url.substring(0, dot - 1);
        final int generation = loadGeneration;
        final Drawable[] frames = new Drawable[count];

        for (int i = 0; i < count; i++) {
            String tempUrl = String.format("%s%s%s", preStr, i, lastStr);
            final int frame = i;

            Glide.with(this)
                    .load(tempUrl)
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            // A newer setSpinImageUrl call has bumped the counter, so this frame
                            // belongs to an old url and is dropped.
                            if (generation != loadGeneration) {
                                return;
                            }
                            frames[frame] = resource;
                            // The insert position is the number of lower-numbered frames already
                            // loaded. Example: if frames arrive as 2, 0, 1, frame 2 goes to index
                            // 0, frame 0 goes to index 0 and pushes frame 2 to index 1, and frame
                            // 1 goes to index 1, leaving the order 0, 1, 2.
                            int position = 0;
                            for (int j = 0; j < frame; j++) {
                                if (frames[j] != null) {
                                    position++;
                                }
                            }
                            arrayList.add(position, resource);
                        }

                    });
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always returns true so the view keeps receiving the rest of each gesture.
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Takes the touch stream away from the child image view once the detector handles an
        // event, such as a scroll.
        return gestureDetector.onTouchEvent(ev);
    }
}
