/*
 * Shows a row of four counters for a note: share, like, follow and comment. Each counter is a
 * NoteCellCountView holding an icon and a number. showNoteCount stores the note bean and fills in
 * the counts and the like and follow icons. A shared click handler reads each view's tag to open
 * the share dialog, send a FavoriteModify request, or open the comment screen. For like and
 * follow, the tapped tag is kept in tapType so that modifyResponse, run from the request callback,
 * knows which counter to flip. On success it toggles the icon and count locally and writes them
 * back to the bean without reloading the note.
 */
package com.priretec.goods.note.noteDiscover;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priretec.goods.R;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.Utils.UserInfo;
import com.priretec.goods.dialog.ShareDialog;
import com.priretec.goods.login.TFLoginActivity;
import com.priretec.goods.main.NoteConcernBean;
import com.priretec.goods.module.photoChoose.CommentMainActivity;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;

import org.json.JSONObject;

public class NoteDetailCellCountView extends LinearLayout
{
	/**
	 * Spacing unit. It is set first in initView because NoteCellCountView reads it from the outer
	 * instance while building itself.
	 */
	private int padding;

	/**
	 * The note being shown. The click handler and modifyResponse both read it, so showNoteCount
	 * must run before any tap.
	 */
	private NoteConcernBean noteBean;

	private NoteCellCountView shareView;
	private NoteCellCountView favoriteView;
	private NoteCellCountView starView;
	private NoteCellCountView commentView;

	public NoteDetailCellCountView(Context context)
	{
		super(context);
		initView();
	}

	public NoteDetailCellCountView(Context context, @Nullable AttributeSet attrs)
	{
		super(context, attrs);
		initView();
	}

	private void initView()
	{
		padding = MallUtil.dp2px(getContext(), 10);

		setOrientation(LinearLayout.HORIZONTAL);

		shareView = new NoteCellCountView(getContext());
		// Only the share counter has weight 1, so it takes the leftover width and pushes the other
		// three to the right edge.
		LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT);
		lp.weight = 1;
		addView(shareView, lp);
		// Tags 10 to 13 identify which counter was tapped in the click handler.
		shareView.setTag(10);
		shareView.setOnClickListener(handler);
		// The share and comment icons are set once here. Later showCount calls pass null for them
		// and keep these icons.
		shareView.showCount(getResources().getDrawable(R.drawable.note_share), "0");

		favoriteView = new NoteCellCountView(getContext());
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		addView(favoriteView, lp);
		favoriteView.setTag(11);
		favoriteView.setOnClickListener(handler);

		starView = new NoteCellCountView(getContext());
		addView(starView, lp);
		starView.setTag(12);
		starView.setOnClickListener(handler);

		commentView = new NoteCellCountView(getContext());
		addView(commentView, lp);
		commentView.showCount(getResources().getDrawable(R.drawable.note_comment), "0");;
		commentView.setTag(13);
		commentView.setOnClickListener(handler);
	}

	public void showNoteCount(NoteConcernBean bean)
	{
		noteBean = bean;
		shareView.showCount(null, bean.getTOTAL_SHARED()+"");
		int count = bean.getTOTAL_LIKED();
		// The like and follow icons depend on the bean's flags, where 1 means set and any other
		// value means unset.
		if (bean.getIS_LIKED() == 1)
		{
			favoriteView.showCount(getResources().getDrawable(R.drawable.concern_check), ""+count);
		}
		else
		{
			favoriteView.showCount(getResources().getDrawable(R.drawable.concern_uncheck), ""+count);
		}
		count = bean.getTOTAL_FOLLOWED();
		if (bean.getIS_FOLLOWED() == 1)
		{
			starView.showCount(getResources().getDrawable(R.drawable.note_folled), ""+count);
		}
		else
		{
			starView.showCount(getResources().getDrawable(R.drawable.note_collect), ""+count);
		}
		commentView.showCount(null, bean.getTOTAL_COMMENT_COUNT()+"");
	}

	private void tapCountView(int type)
	{
		// Without a login, the login screen opens and no request is sent.
		if (!UserInfo.instance().isLogin())
		{
			Intent intent = new Intent(getContext(), TFLoginActivity.class);
			getContext().startActivity(intent);
			return;
		}
		LoadingDialog.make(getContext()).show();
		JSONObject json = new JSONObject();
		try
		{
			json.put("USER_ID", UserInfo.instance().getUserId());
			json.put("SOURCE_ID", noteBean.getID());
			// SOURCE_TYPE is the number the handler passes in: 9 for a like tap, 5 for a follow
			// tap.
			json.put("SOURCE_TYPE", type);
			HttpClient.getInstance(getContext()).requestAsynPost("FavoriteModify", json, new HttpClient.ReqCallBack()
			{
				@Override
				public void onReqSuccess(String result)
				{
					modifyResponse(result, "");
				}

				@Override
				public void onReqFailed(String errorMsg)
				{
					modifyResponse("", errorMsg);
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Tag of the last tapped counter, which modifyResponse reads later to decide which counter the
	 * response belongs to.
	 */
	private int tapType;

	View.OnClickListener handler = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// The tag was set as an Integer, so it unboxes to one of 10 to 13.
			int type = (int) v.getTag();
			tapType = type;
			if (type == 10)
			{
				ShareDialog dialog = new ShareDialog(getContext());
				String url = MallUtil.qnUrl(noteBean.getCOVER_URL(), 300, 300);
				dialog.showShare(noteBean.getTEXT_CONTENT(), String.valueOf(noteBean.getID()), 10, url, 0,false);
			}
			else if (type == 11)
			{
				tapCountView(9);
			}
			else if (type == 12)
			{
				tapCountView(5);
			}
			else if (type == 13)
			{
				CommentMainActivity.start(getContext(), noteBean.getID(), 0, 2, 0,false, noteBean);
			}
		}
	};

	private void modifyResponse(String result, String error)
	{
		LoadingDialog.cancel();
		try
		{
			// On a failed request the result is empty, which fails to parse and lands in the
			// catch, showing the busy toast.
			JSONObject json = new JSONObject(result);
			int code = json.optInt("CODE", 0);
			if (code == ResponseCodeUtils.CODE_SUCCESS)
			{
				if (tapType == 11)
				{
					// The new state is the opposite of the current one. IS_LIKED 0 with
					// TOTAL_LIKED 4 becomes checked with 5, and IS_LIKED 1 with 5 becomes
					// unchecked with 4.
					boolean like = noteBean.getIS_LIKED() == 1 ? false:true;
					int count = noteBean.getTOTAL_LIKED();
					if (like)
					{
						count += 1;
						favoriteView.showCount(getResources().getDrawable(R.drawable.concern_check), ""+count);
					}
					else
					{
						count -= 1;
						favoriteView.showCount(getResources().getDrawable(R.drawable.concern_uncheck), ""+count);
					}
					noteBean.setIS_LIKED(like?1:0);
					noteBean.setTOTAL_LIKED(count);
				}
				else if (tapType == 12)
				{
					boolean followed = noteBean.getIS_FOLLOWED() == 1 ? false:true;
					int count = noteBean.getTOTAL_FOLLOWED();
					if (followed)
					{
						count += 1;
						starView.showCount(getResources().getDrawable(R.drawable.note_folled), ""+count);
					}
					else
					{
						count -= 1;
						starView.showCount(getResources().getDrawable(R.drawable.note_collect), ""+count);
					}
					// Writing the new state back keeps the bean in step, so the next tap toggles
					// from the new state.
					noteBean.setIS_FOLLOWED(followed?1:0);
					noteBean.setTOTAL_FOLLOWED(count);
				}
			}
			else
			{
				// Shows the server's error message when there is one, otherwise the app's network
				// error string.
				String msg = json.optString("ERROR");
				if (TextUtils.isEmpty(msg))
				{
					msg = getResources().getString(R.string.net_error);
				}
				Toast toast = Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT);
				toast.show();
			}
		}
		catch (Exception e)
		{
			Toast toast = Toast.makeText(getContext(), "服务繁忙", Toast.LENGTH_SHORT);
			toast.show();
			e.printStackTrace();
		}
	}

	/**
	 * One counter cell: an icon 2 units square, then the count text half a unit after it, with one
	 * unit of horizontal padding on each side.
	 */
	class NoteCellCountView extends LinearLayout
	{
		private ImageView iconView;
		private TextView countView;

		public NoteCellCountView(Context context)
		{
			super(context);
			initView();
		}

		public NoteCellCountView(Context context, @Nullable AttributeSet attrs)
		{
			super(context, attrs);
			initView();
		}

		private void initView()
		{
			setOrientation(LinearLayout.HORIZONTAL);
			setPadding(padding, 0, padding, 0);

			iconView = new ImageView(getContext());
			iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

			LayoutParams lp = new LayoutParams(padding*2, padding*2);
			lp.gravity = Gravity.CENTER_VERTICAL;
			addView(iconView, lp);

			countView = new TextView(getContext());
			countView.setTextColor(getResources().getColor(R.color.textNormal));
			countView.setGravity(Gravity.CENTER_VERTICAL);
			lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			lp.gravity = Gravity.CENTER_VERTICAL;
			lp.setMarginStart(padding/2);
			addView(countView, lp);
		}

		public void showCount(Drawable drawable, String count)
		{
			// A null drawable leaves the current icon in place, so count-only updates skip the
			// image.
			if (drawable != null)
			{
				iconView.setImageDrawable(drawable);
			}
			countView.setText(count);
		}
	}
}
