/*
 * Shows a paged, vertically scrolling list of video notes for one category, fetched from the
 * BrandCategoryNoteFilter endpoint ten at a time. showView picks the category and starts a
 * first-page load, and load-more appends the next page. Each response is parsed into TVItemData
 * entries that are appended to the shared list. The adapter is created on the first non-empty page
 * and only notified after that. The adapter's holders read the same list and open the note's
 * detail screen when an item is tapped.
 */
package com.priretec.goods.note.noteTV;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priretec.goods.R;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.extra.TemplateJumpParser;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoteTvRecycleView extends LinearLayout
{
    private PullToRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private TvRecycleItemAdapter adapter;
    /**
     * Next page index to request. It is reset to 1 on refresh and advanced only after a non-empty
     * page arrives, so an empty page makes the next load-more request that same page again.
     */
    private int page;
    /**
     * Stays 0 until showView gets a nonzero id. showView(0) relies on this to tell whether a
     * category was ever chosen.
     */
    private int categoryId;
    /**
     * Backing data for the adapter. Only dataResponse adds to it, and it creates the adapter in
     * the same call, so a non-empty list implies a non-null adapter.
     */
    private ArrayList<TVItemData> list;

    public NoteTvRecycleView(Context context)
    {
        super(context);
        initView();
    }

    public NoteTvRecycleView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        initView();
    }

    private void initView()
    {
        View rootView = View.inflate(getContext(), R.layout.refresh_recycle_view, this);
        refreshLayout = rootView.findViewById(R.id.refresh_recycle_view_refresh);
        // Pull-down refresh is turned off. load-more still calls fetchData(false), which keeps
        // page and list as they are.
        refreshLayout.setCanRefresh(false);
        refreshLayout.setRefreshListener(new BaseRefreshListener()
        {
            @Override
            public void refresh()
            {
                fetchData(true);
            }

            @Override
            public void loadMore()
            {
                fetchData(false);
            }
        });
        recyclerView = rootView.findViewById(R.id.refresh_recycle_view_recycle);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(manager);
        recyclerView.setNestedScrollingEnabled(true);
        list = new ArrayList<>();
    }

    /**
     * A zero id means re-show the current category: it fetches only if a category is set and
     * nothing is loaded yet, for example when returning to an empty tab. Any other id switches the
     * category and reloads from page 1.
     */
    public void showView(int id)
    {
        if (id == 0)
        {
            if (categoryId > 0 && list.size() == 0)
            {
                fetchData(true);
            }
        } else
        {
            categoryId = id;
            fetchData(true);
        }
    }

    private void fetchData(boolean refresh)
    {
        if (refresh)
        {
            page = 1;
            // Touching adapter here is fine because the list can only hold items after
            // dataResponse has created the adapter.
            if (list.size() > 0)
            {
                list.clear();
                adapter.notifyDataSetChanged();
            }
        }
        // The dialog is dismissed in dataResponse, which runs on both success and failure.
        LoadingDialog.make(getContext()).show();
        try
        {
            JSONObject dic = new JSONObject();
            dic.put("CATEGORY_ID", categoryId);

            HttpClient.getInstance(getContext()).requestAsynWithPageIndex("BrandCategoryNoteFilter", page, 10, dic, new HttpClient.ReqCallBack()
            {
                @Override
                public void onReqSuccess(String result)
                {
                    dataResponse(result);
                }

                @Override
                public void onReqFailed(String errorMsg)
                {
                    // An empty string makes the JSONObject constructor throw, so dataResponse ends
                    // in its catch block after it has already reset the loading UI.
                    dataResponse("");
                }
            });
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void dataResponse(String responseString)
    {
        // These three calls run before parsing, so the dialog and the refresh and load-more
        // indicators are cleared even when the response cannot be parsed.
        LoadingDialog.cancel();
        refreshLayout.finishLoadMore();
        refreshLayout.finishRefresh();

        try
        {
            JSONObject jsonObject = new JSONObject(responseString);
            int code = jsonObject.optInt("CODE");
            if (code == ResponseCodeUtils.CODE_SUCCESS)
            {
                JSONArray jsonArray = jsonObject.optJSONObject("DATA").optJSONArray("NOTES");
                if (jsonArray != null && jsonArray.length() != 0)
                {
                    page++;
                    for (int i = 0; i < jsonArray.length(); i++)
                    {
                        JSONObject data_info = jsonArray.getJSONObject(i);
                        TVItemData tvItemData = new TVItemData(data_info);
                        list.add(tvItemData);
                    }

                    // The first non-empty page creates and attaches the adapter. Later pages,
                    // including the first page after a refresh, only notify it.
                    if (adapter == null)
                    {
                        adapter = new TvRecycleItemAdapter();
                        recyclerView.setAdapter(adapter);
                    } else
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
            } else
            {
                String error = jsonObject.optString("ERROR");
                // Falls back to a fixed busy message when the server sends no ERROR text.
                error = TextUtils.isEmpty(error) ? "服务繁忙" : error;
                Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Reads the enclosing view's list directly, so it always shows the list's current contents,
     * and each position maps one to one onto a list index.
     */
    class TvRecycleItemAdapter extends RecyclerView.Adapter
    {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i)
        {
            View rootView = LayoutInflater.from(getContext()).inflate(R.layout.note_tv_list_item_view, viewGroup, false);
            return new TVRecycleItemHold(rootView);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i)
        {
            TVItemData itemData = list.get(i);
            TVRecycleItemHold hold = (TVRecycleItemHold) viewHolder;
            hold.showCell(itemData);
        }

        @Override
        public int getItemCount()
        {
            return list.size();
        }


        class TVRecycleItemHold extends RecyclerView.ViewHolder
        {
            private ImageView imageView;
            private TextView titleView, countView, contentView;
            /**
             * Note ID stored by showCell, so the tap handler opens the item last bound to this
             * holder.
             */
            private int id;

            public TVRecycleItemHold(View itemView)
            {
                super(itemView);
                int padding = MallUtil.dp2px(getContext(), 10);
                // Half the screen width after a 10 dp margin on each side. For a 1080 px screen
                // where 10 dp is 30 px, (1080 - 60) / 2 = 510 px wide, and the image block and
                // text block are each 255 px tall, giving a 2:1 cover.
                int width = (MallUtil.screenWidth(getContext()) - padding * 2) / 2;
                itemView.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        tapItem();
                    }
                });
                FrameLayout imageWrap = itemView.findViewById(R.id.note_tv_item_image_wrap);
                LinearLayout.LayoutParams imageWrapParams = (LinearLayout.LayoutParams) imageWrap.getLayoutParams();
                imageWrapParams.width = width;
                imageWrapParams.height = width / 2;
                imageWrap.setLayoutParams(imageWrapParams);

                LinearLayout itemWrap = itemView.findViewById(R.id.note_tv_item_layout_wrap);
                LinearLayout.LayoutParams itemWrapParams = (LinearLayout.LayoutParams) itemWrap.getLayoutParams();
                itemWrapParams.height = width / 2;
                itemWrap.setLayoutParams(itemWrapParams);

                imageView = itemView.findViewById(R.id.note_tv_item_image);
                titleView = itemView.findViewById(R.id.note_tv_item_title);
                countView = itemView.findViewById(R.id.note_tv_item_count);
                contentView = itemView.findViewById(R.id.note_tv_item_content);
            }


            public void showCell(TVItemData itemData)
            {
                id = itemData.getID();
                String path = itemData.getCOVER_URL();
                // If the holder has not been laid out yet, both sizes passed here are 0.
                path = MallUtil.qnUrl(path, imageView.getWidth(), imageView.getHeight());
                GlideApp.with(getContext()).load(path).placeholder(getResources().getDrawable(R.drawable.placehold_main)).into(imageView);
                titleView.setText(itemData.getTITLE());
                // Counts below 100 were already replaced at parse time, so the value shown here is
                // always at least 100.
                String text = itemData.getVIEW_COUNT() + "";
                countView.setText(text);
                contentView.setText(itemData.getSUB_TITLE());
            }

            private void tapItem()
            {
                // Requires the context to be an Activity.
                TemplateJumpParser.jumpNoteTVDetail((Activity) getContext(), id);
            }
        }
    }
}
