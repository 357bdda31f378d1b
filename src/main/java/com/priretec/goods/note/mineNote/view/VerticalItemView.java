/*
 * Shows two centered text lines stacked vertically: a number above a lighter title, both filled by
 * showView.
 */
package com.priretec.goods.note.mineNote.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priretec.goods.R;

public class VerticalItemView extends LinearLayout
{
	private TextView countView;
	private TextView titleView;

	public VerticalItemView(Context context)
	{
		super(context);
		initView();
	}

	public VerticalItemView(Context context, @Nullable AttributeSet attrs)
	{
		super(context, attrs);
		initView();
	}

	private void initView()
	{
		setOrientation(VERTICAL);

		countView = new TextView(getContext());
		countView.setTextSize(14);
		countView.setTextColor(getResources().getColor(R.color.textNormal));
		countView.setGravity(Gravity.CENTER);
		// Both lines have zero height with weight 1, so they split the view's height evenly
		// whatever their text sizes.
		LayoutParams clp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
		clp.weight = 1;
		addView(countView, clp);

		titleView = new TextView(getContext());
		titleView.setTextColor(getResources().getColor(R.color.colorLightGray));
		titleView.setTextSize(13);
		titleView.setGravity(Gravity.CENTER);
		LayoutParams tlp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
		tlp.weight = 1;
		addView(titleView, tlp);
	}

	public void showView(int count, String title)
	{
		// The count is shown as its decimal text, so 42 becomes "42".
		countView.setText(String.valueOf(count));
		titleView.setText(title);
	}
}
