/*
 * Builds the footer of a note detail cell. It has a white row holding a round-bordered avatar and
 * a fixed add-comment prompt, then a line for the note's time, then a gray separator. initView
 * builds the views once. showView loads the avatar image through GlideApp into headerView and
 * writes the formatted time.
 */
package com.priretec.goods.note.noteDiscover;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priretec.goods.R;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.MallUtil;

public class NoteDetailCellBottomView extends LinearLayout
{
	private ImageView headerView;
	private TextView timeView;

	public NoteDetailCellBottomView(Context context)
	{
		super(context);
		initView();
	}

	public NoteDetailCellBottomView(Context context, @Nullable AttributeSet attrs)
	{
		super(context, attrs);
		initView();
	}

	private void initView()
	{
		// Spacing unit used throughout: the top padding, the row height and avatar side (3 units
		// each), and the separator height (1 unit).
		int padding = MallUtil.dp2px(getContext(),10);

		setOrientation(LinearLayout.VERTICAL);
		setPadding(0, padding, 0, 0);

		LinearLayout wraperView = new LinearLayout(getContext());
		wraperView.setOrientation(LinearLayout.HORIZONTAL);
		wraperView.setBackgroundColor(Color.WHITE);

		addView(wraperView, new LayoutParams(LayoutParams.MATCH_PARENT, padding*3));

		headerView = new ImageView(getContext());
		headerView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		headerView.setBackground(getResources().getDrawable(R.drawable.corner_gray_line_30));
		LayoutParams lp = new LayoutParams(padding*3, padding*3);
		lp.setMarginStart(padding);
		wraperView.addView(headerView, lp);

		TextView commonView = new TextView(getContext());
		commonView.setTextColor(getResources().getColor(R.color.colorLightGray));
		commonView.setTextSize(14);
		commonView.setGravity(Gravity.CENTER_VERTICAL);
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		lp.setMarginStart(padding);
		wraperView.addView(commonView, lp);
		// The prompt text is fixed, and this view attaches no click handling to it.
		commonView.setText("添加评论...");

		timeView = new TextView(getContext());
		timeView.setTextColor(getResources().getColor(R.color.colorLightGray));
		timeView.setTextSize(12);
		timeView.setGravity(Gravity.CENTER_VERTICAL);
		lp = new LayoutParams(LayoutParams.MATCH_PARENT, padding*3);
		lp.setMarginStart(padding);
		addView(timeView, lp);

		View lineView = new View(getContext());
		lineView.setBackgroundColor(getResources().getColor(R.color.viewBg));
		addView(lineView, new LayoutParams(LayoutParams.MATCH_PARENT, padding));
	}

	public void showView(String url, String time){
		// The image URL is sized from headerView's current width and height, which are 0 before
		// the view has been laid out.
		String qnUrl = MallUtil.qnUrl(url, headerView.getWidth(), headerView.getHeight());
		// The placeholder drawable is shown while the avatar image loads.
		GlideApp.with(getContext()).load(qnUrl).placeholder(getResources().getDrawable(R.drawable.placehold_main)).into(headerView);
		// The time string is reformatted as month and day followed by hours, minutes and seconds.
		String dateStr = MallUtil.timeDateWithFormat(time, "MM月dd日 HH:mm:ss");
		timeView.setText(dateStr);
	}
}
