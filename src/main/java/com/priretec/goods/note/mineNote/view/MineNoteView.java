/*
 * Shows the current user's notes in a pull-to-refresh, two-column staggered list, with a title
 * above it that shows the user's note count. fetchData starts the first load. A pull-down calls
 * fetchMineNote(true), which clears the list, requests the count and resets page to 1. A pull-up
 * calls fetchMineNote(false) to request the next page. Both requests go through HttpClient with
 * USER_ID, and their callbacks pass the raw response, or an empty string on failure, to
 * noteResponse and countResponse. The list, adapter and page are shared across these steps, and
 * page advances only when a page returns items.
 */
package com.priretec.goods.note.mineNote.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.priretec.goods.R;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.Utils.UserInfo;
import com.priretec.goods.main.NoteConcernBean;
import com.priretec.goods.note.mineNote.MineNoteAdapter;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MineNoteView extends LinearLayout
{
	private RecyclerView recyclerView;
	private PullToRefreshLayout refreshLayout;

	/**
	 * Backing list for the adapter. The adapter is built with this same reference, so items added
	 * or cleared here appear after notifyDataSetChanged.
	 */
	private ArrayList<NoteConcernBean> list;
	private MineNoteAdapter adapter;

	private TextView titleView;

	/**
	 * Next page index to request. It is set to 1 on refresh and incremented after each non-empty
	 * page.
	 */
	private int page;

	public MineNoteView(Context context)
	{
		super(context);
		initView();
	}

	public MineNoteView(Context context, @Nullable AttributeSet attrs)
	{
		super(context, attrs);
		initView();
	}

	private void initView()
	{
		View wrapView = LayoutInflater.from(getContext()).inflate(R.layout.refresh_recycle_view, this, true);

		LinearLayout titleBarView = (LinearLayout) wrapView.findViewById(R.id.refresh_wrap_layout);
		titleBarView.setBackground(getResources().getDrawable(R.drawable.view_top_line));
		titleBarView.setPadding(2,2,2,2);

		// Base spacing unit for the title. The title is 3 units tall with half a unit as its top
		// and bottom margin, so a unit of 30 gives a title 90 tall with margins of 15.
		int padding = MallUtil.dp2px(getContext(), 10);

		titleView = new TextView(getContext());
		titleView.setTextColor(getResources().getColor(R.color.textNormal));
		titleView.setTextSize(13);
		titleView.setGravity(Gravity.CENTER);
		titleView.setPadding(padding, 0, padding, 0);
		titleView.setBackground(getResources().getDrawable(R.drawable.corner_line_bg_30));
		LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, padding*3);
		lp.setMargins(padding, padding/2, 0, padding/2);
		lp.setMarginStart(padding);
		titleBarView.addView(titleView, lp);
		// Starting title with a count of 0, until countResponse replaces the number.
		titleView.setText("所有笔记∙0");

		refreshLayout = (PullToRefreshLayout) wrapView.findViewById(R.id.refresh_recycle_view_refresh);
		refreshLayout.setRefreshListener(new BaseRefreshListener() {
			@Override
			public void refresh() {
				fetchMineNote(true);
			}

			@Override
			public void loadMore() {
				fetchMineNote(false);
			}
		});

		recyclerView = (RecyclerView) wrapView.findViewById(R.id.refresh_recycle_view_recycle);
		// Lays items out in two vertical columns of varying heights. GAP_HANDLING_NONE keeps items
		// from being moved between columns to fill gaps.
		StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
		manager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
		recyclerView.setLayoutManager(manager);

		list = new ArrayList<>();
	}

	public void fetchData()
	{
		// Loads only when nothing is shown yet, so calling this each time the view becomes visible
		// does not reload an existing list.
		if (list.size() == 0)
		{
			fetchMineNote(true);
		}
	}

	private void fetchMineNote(boolean refresh)
	{
		if (refresh)
		{
			// The adapter exists whenever the list has items, because it is created when the first
			// non-empty page arrives.
			if (list.size() > 0)
			{
				list.clear();
				adapter.notifyDataSetChanged();
			}
			fetchCount();
			page = 1;
		}
		// The dialog stays up until noteResponse cancels it, and both callbacks reach
		// noteResponse.
		LoadingDialog.make(getContext()).show();
		JSONObject json = new JSONObject();
		try
		{
			json.put("USER_ID", UserInfo.instance().getUserId());

			HttpClient.getInstance(getContext()).requestAsynWithPageIndex("NoteFilter", page, json, new HttpClient.ReqCallBack()
			{
				@Override
				public void onReqSuccess(String result)
				{
					noteResponse(result);
				}

				@Override
				public void onReqFailed(String errorMsg)
				{
					// An empty string fails to parse in noteResponse, so a failed request only
					// closes the dialog and ends the refresh or load-more state.
					noteResponse("");
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void noteResponse(String result)
	{
		LoadingDialog.cancel();
		// Both states are ended on every response, because this method does not know whether a
		// pull-down or a pull-up started it.
		refreshLayout.finishLoadMore();
		refreshLayout.finishRefresh();
		try
		{
			JSONObject json = new JSONObject(result);
			if (json.optInt("CODE") == ResponseCodeUtils.CODE_SUCCESS)
			{
				JSONArray array = json.optJSONArray("DATA");
				if (array == null || array.length() == 0)
				{
					// The no-data toast appears only when the list is empty. An empty later page
					// just returns without advancing page.
					if (list.size() == 0)
					{
						Toast toast = Toast.makeText(getContext(), "暂无数据", Toast.LENGTH_SHORT);
						toast.show();
					}
					return;
				}
				else
				{
					page++;
				}

				for (int i=0; i<array.length(); i++)
				{
					JSONObject tobj = array.optJSONObject(i);
					// Each item is turned back into text and parsed by fastjson into a
					// NoteConcernBean.
					String ss = tobj.toString();
					NoteConcernBean concernBean = JSON.parseObject(ss, NoteConcernBean.class);
					list.add(concernBean);
				}

				if (adapter == null)
				{
					adapter = new MineNoteAdapter(getContext(), list);
					recyclerView.setAdapter(adapter);
				}
				else
				{
					adapter.notifyDataSetChanged();
				}
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	private  void fetchCount()
	{
		JSONObject json = new JSONObject();
		try
		{
			json.put("USER_ID", UserInfo.instance().getUserId());
			HttpClient.getInstance(getContext()).requestAsynPost("FavoriteCount", json, new HttpClient.ReqCallBack()
			{
				@Override
				public void onReqSuccess(String result)
				{
					countResponse(result);
				}

				@Override
				public void onReqFailed(String errorMsg)
				{
					countResponse("");
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void countResponse(String result)
	{
		try
		{
			JSONObject json = new JSONObject(result);
			if (json.optInt("CODE") == ResponseCodeUtils.CODE_SUCCESS)
			{
				JSONObject dataObj = json.optJSONObject("DATA");
				int count = dataObj.optInt("SELF_NOTE_COUNT");
				// The title is the fixed prefix followed by SELF_NOTE_COUNT, so a count of 12
				// gives the prefix then 12.
				String title = "所有笔记∙"+count;
				titleView.setText(title);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
