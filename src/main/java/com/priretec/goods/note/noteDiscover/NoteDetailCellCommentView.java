/*
 * Shows a gray rounded box of comment lines, plus an extra line with the total comment count when
 * that count is above one. showComment rebuilds the text on each call and adds or removes the
 * count line, so the same view can be reused for different notes.
 */
package com.priretec.goods.note.noteDiscover;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priretec.goods.R;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.main.CommentBean;

import java.util.List;

public class NoteDetailCellCommentView extends LinearLayout
{
	private TextView textView;
	private TextView countView;

	public NoteDetailCellCommentView(Context context)
	{
		super(context);
		initView();
	}

	public NoteDetailCellCommentView(Context context, @Nullable AttributeSet attrs)
	{
		super(context, attrs);
		initView();
	}

	private void initView()
	{
		setOrientation(LinearLayout.VERTICAL);
		setBackground(getResources().getDrawable(R.drawable.corner_gray_bg));

		int padding = MallUtil.dp2px(getContext(),10);
		setPadding(padding, padding, padding, padding);

		textView = new TextView(getContext());
		textView.setTextColor(getResources().getColor(R.color.textNormal));
		textView.setTextSize(12);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addView(textView, lp);
	}

	/**
	 * Each comment becomes "user:text" and the lines are joined with newlines, so beans A/hi and
	 * B/ok give "A:hi" then "B:ok" on the next line. An empty list leaves the box text empty.
	 */
	public void showComment(List<CommentBean> list, int count)
	{
		String text = "";
		for (CommentBean bean : list)
		{
			if (text.length() > 0)
			{
				text += "\n";
			}
			text += bean.getCREATE_USER() + ":" + bean.getTEXT_CONTENT();
		}

		textView.setText(text);

		// With a count of 0 or 1 the count line is removed and set to null, so a later call with a
		// count above 1 creates it again.
		if (count > 1)
		{
			// The count line is created when missing, and its text is set on every call.
			if (countView == null)
			{
				countView = new TextView(getContext());
				countView.setTextColor(getResources().getColor(R.color.colorLightGray));
				countView.setTextSize(12);

				LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				// The 10 here is in raw pixels, unlike the scaled padding used elsewhere.
				lp.setMargins(0, 10, 0, 0);
				addView(countView, lp);

			}
			text = "查看"+count+"条评论";
			countView.setText(text);
		}
		else
		{
			removeView(countView);
			countView = null;
		}
	}
}
