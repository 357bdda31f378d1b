/*
 * Shows a dimmed overlay with a header bar (a title and an arrow) above a four-column grid of
 * channel names, and lets the user pick one channel. showAllMenu supplies the names and the
 * selected index, attaches a new adapter and grows the grid from 0 to 200dp high; tapping the
 * overlay, the arrow or a different cell shrinks it back to 0. The field position is shared by the
 * tap handler, the adapter's highlighting and the end-of-animation callback, which reports it to
 * the AllChannelListener once a collapse finishes. The adapter is attached only in showAllMenu, so
 * that call has to come before the grid can show anything.
 */
package com.priretec.goods.main.mainfragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priretec.goods.R;
import com.priretec.goods.Utils.MallUtil;

import java.util.ArrayList;

public class AllChannelView extends LinearLayout {
    /**
     * Starts at height 0, so nothing shows until showAllMenu expands it; contentAnimate resizes it
     * through its layout params.
     */
    GridView gridView;
    /**
     * Index of the highlighted channel: set by showAllMenu, replaced by a grid tap, and passed to
     * the listener after a collapse.
     */
    private int position;
    ImageView imageView;
    private ArrayList<String> arrayList;
    private AllChannelListener listener;

    public AllChannelView(Context context) {
        super(context);
        initView();
    }

    public AllChannelView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void  initView ()
    {
        setBackgroundColor(getResources().getColor(R.color.maskColor));
        setOrientation(VERTICAL);

        addTopView();
        addContentView();

        // A tap on the mask collapses the grid just as the arrow does, so the listener then
        // receives the unchanged position.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickArrowView();
            }
        });
    }

    private void addTopView()
    {
        LinearLayout topView = new LinearLayout(getContext());
        topView.setBackground(getResources().getDrawable(R.drawable.view_bottom_line));
        topView.setPadding(2,2,2,2);
        int padding = MallUtil.dp2px(getContext(), 10);
        // padding is 10dp, so the header is 50dp tall and the arrow 40dp square with a 5dp top
        // margin.
        LayoutParams topViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, padding*5);
        addView(topView,topViewParams);

        TextView titleView = new TextView(getContext());
        titleView.setTextColor(getResources().getColor(R.color.textNormal));
        titleView.setTextSize(14);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setPadding(padding,0,0,0);
        LayoutParams titleViewParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        titleViewParams.weight = 1.0f;
        topView.addView(titleView, titleViewParams);
        titleView.setText(getResources().getString(R.string.all_menu));


        imageView = new ImageView(getContext());
        imageView.setPadding(padding,padding,padding,padding);
        LinearLayout.LayoutParams ivParams = new LinearLayout.LayoutParams(padding*4, padding*4);
        ivParams.setMargins(0,padding/2,0,0);
        topView.addView(imageView,ivParams);
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.arrow_down));
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickArrowView();
            }
        });

        // Turns the arrow 180° at once and keeps it there (fillAfter), so it points up while the
        // menu is open; clickArrowView later runs 180→360 to turn it back down.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(200);
        rotateAnimation.setRepeatCount(0);
        rotateAnimation.setFillAfter(true);
        imageView.startAnimation(rotateAnimation);
    }

    private void addContentView()
    {
        gridView = new GridView(getContext());
        gridView.setBackgroundColor(Color.WHITE);
        gridView.setNumColumns(4);
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        int padding = MallUtil.dp2px(getContext(),5);
        gridView.setPadding(padding,padding,padding,padding);
        LayoutParams gridViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        addView(gridView,gridViewParams);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the channel that is already highlighted does nothing: the menu stays
                // open and no callback fires.
                if (AllChannelView.this.position == position) return;
                AllChannelView.this.position = position;
                // The new index is not reported here; it reaches the listener only in
                // onAnimationEnd, after the grid has closed.
                contentAnimate(false);
            }
        });
    }

    private void clickArrowView()
    {
        RotateAnimation rotateAnimation = new RotateAnimation(180, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(200);
        rotateAnimation.setRepeatCount(0);
        rotateAnimation.setFillAfter(true);
        imageView.startAnimation(rotateAnimation);

        contentAnimate(false);
    }

    /**
     * Animates the grid height over 500ms: up=true runs 0→200dp and up=false runs 200dp→0. The
     * 200dp is fixed and is not measured from the rows.
     */
    private void contentAnimate(boolean up)
    {
        int height = MallUtil.dp2px(getContext(),200);
        int from = 0;
        int to = height;
        if (!up) {
            from = height;
            to = 0;
        }
        ValueAnimator valueAnimator = ValueAnimator.ofInt(from, to);
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // This end callback fires after both directions; only a run that leaves the grid
                // under 5px high (a collapse) notifies the listener, since an expand ends near
                // 200dp.
                if (gridView.getHeight() < 5 && listener !=null) listener.allChannelAction(position);
            }
        });
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (int)valueAnimator.getAnimatedValue();
                Log.i("onAnimationUpdate: ", String.valueOf(value));
                // Changing the existing layout params has no visible effect until requestLayout
                // runs.
                gridView.getLayoutParams().height = value;
                gridView.requestLayout();
            }
        });
        valueAnimator.setDuration(500);
        valueAnimator.start();
    }

    public void showAllMenu(ArrayList<String> arr , int index)
    {
        arrayList = arr;
        // index must match an entry of arr for a cell to turn red; any other value leaves every
        // cell gray.
        position = index;
        AllChannelViewAdapter adapter = new AllChannelViewAdapter();
        gridView.setAdapter(adapter);
        contentAnimate(true);
    }

    public void setOnAllChannelListener(AllChannelListener all)
    {
        listener = all;
    }

/*·····················AllChannelViewAdapter······················*/

    class AllChannelViewAdapter extends BaseAdapter
    {

        @Override
        public int getCount() {
            return arrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return arrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(getContext(),R.layout.all_channel_menu_cell,null);
            }
            TextView textView = convertView.findViewById(R.id.all_channel_menu_cell_text);
            // The selected cell gets the red border and red text, and every other cell is set back
            // to gray, because convertView may be a recycled cell that was red before.
            if (AllChannelView.this.position == position) {
                textView.setBackground(getResources().getDrawable(R.drawable.corner_red_line));
                textView.setTextColor(getResources().getColor(R.color.banner_red));
            }
            else {
                textView.setBackground(getResources().getDrawable(R.drawable.corner_gray));
                textView.setTextColor(getResources().getColor(R.color.textNormal));
            }
            textView.setText(arrayList.get(position));
            return convertView;
        }
    }

/*··········AllChannelListener··················*/

    public interface AllChannelListener
    {
        void allChannelAction(int index);
    }
}
