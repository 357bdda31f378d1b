/*
 * Lays out a horizontal row of equally wide text segments and keeps exactly one highlighted once
 * titles are shown. showTitles adds one TextView per title, tags it with its position and
 * highlights the first. A click on another segment moves the highlight and reports that position
 * to the registered listener. Each showTitles call appends views, and nothing here removes earlier
 * ones.
 */
package com.priretec.goods.income;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priretec.goods.R;

public class HistorySegmentView extends LinearLayout {

    private TextView checkView;
    private OnHistorySegmentListener listener;

    public HistorySegmentView(Context context) {
        super(context);
        initView();
    }

    public HistorySegmentView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView(){
        setOrientation(HORIZONTAL);
        setBackground(getResources().getDrawable(R.drawable.circle_white_40));
    }

    public void showTitles(String[] titles){

        for (int i=0; i<titles.length; i++){
            String title = titles[i];
            TextView textView = new TextView(getContext());
            textView.setTextColor(getResources().getColor(R.color.textNormal));
            textView.setTextSize(14);
            textView.setGravity(Gravity.CENTER);
            // The position stored here is read back in clickSegment as the index handed to the
            // listener.
            textView.setTag(i);
            // A width of 0 with weight 1 on every segment splits the row width equally, for
            // example a third each for three titles.
            LayoutParams params = new LayoutParams(0,LayoutParams.MATCH_PARENT);
            params.weight = 1;
            addView(textView,params);

            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickSegment((TextView) v);
                }
            });
            textView.setText(title);
            if(i==0) checkView = textView;
        }

        // With an empty titles array checkView stays null and no segment is highlighted. The first
        // segment is highlighted without calling the listener, so owners must load their first
        // data themselves.
        if(checkView != null){
            checkView.setBackground(getResources().getDrawable(R.drawable.circle_segment_40));
            checkView.setTextColor(Color.WHITE);
        }

    }

    private void clickSegment(TextView clickView){
        // A click on the segment already highlighted returns here. The listener therefore fires
        // only when the selection changes.
        if(checkView == clickView) return;

        checkView.setTextColor(getResources().getColor(R.color.textNormal));
        checkView.setBackground(getResources().getDrawable(R.drawable.circle_white_40));

        clickView.setTextColor(Color.WHITE);
        clickView.setBackground(getResources().getDrawable(R.drawable.circle_segment_40));

        checkView = clickView;
        // The tag holds a boxed Integer set in showTitles, which the cast unboxes back to the
        // segment position.
        int index = (int) this.checkView.getTag();
        if(listener != null){
            listener.segmentClick(index);
        }
    }

    public void setOnHistorySegmentListener(OnHistorySegmentListener listener) {
        this.listener = listener;
    }

    public interface OnHistorySegmentListener{
        void segmentClick(int index);
    }
}
