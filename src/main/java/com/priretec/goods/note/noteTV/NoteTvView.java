/*
 * Hosts a header of server-defined template blocks, a row of channel tabs and a NoteTvRecycleView
 * for the selected channel's notes. Loading is chained: fetchData requests the header components.
 * Their response rebuilds the TemplateView children and then requests the category list. That
 * response fills the tabs and, after a short delay, loads the first category. Tab positions and
 * categoryIdArr are filled in the same order, so a tapped tab index selects the matching category
 * ID.
 */
package com.priretec.goods.note.noteTV;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.priretec.goods.R;
import com.priretec.goods.Utils.AppBarStateChangeListener;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.main.mainfragment.ChannelListView;
import com.priretec.goods.main.tf.TFTemplateInfo;
import com.priretec.goods.views.TemplateView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoteTvView extends LinearLayout
{
    private ChannelListView channelListView;
    private NoteTvRecycleView listView;
    private AppBarLayout appBarLayout;
    private LinearLayout wrapLayout;
    /**
     * Category IDs in tab order. Only channelResponse fills it, and fetchData uses it as a marker
     * that loading has already happened.
     */
    private ArrayList<Integer> categoryIdArr;


    public NoteTvView(Context context)
    {
        super(context);
        initView();
    }

    public NoteTvView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        initView();
    }


    private void initView()
    {
        View rootView = View.inflate(getContext(), R.layout.layout_template_viewpager, this);
        wrapLayout = rootView.findViewById(R.id.layout_wrap_template_viewpager);
        channelListView = rootView.findViewById(R.id.channel_list_view);
        channelListView.setOnChannelListViewListener(new ChannelListView.ChannelListViewListener()
        {
            @Override
            public void clickIndexTab(int index)
            {
                channelChange(index);
            }

            @Override
            public void clickAllMenu(ArrayList<String> menuList, int currentIndex)
            {

            }
        });

        RelativeLayout channelWrapLayout = rootView.findViewById(R.id.channel_wrap_layout);
        // Clears whatever the layout placed in this container, so the note list is its only child.
        channelWrapLayout.removeAllViews();
        listView = new NoteTvRecycleView(getContext());
        RelativeLayout.LayoutParams channelLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        channelWrapLayout.addView(listView, channelLayoutParams);

        appBarLayout = rootView.findViewById(R.id.appBarLayout);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener()
        {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int vOffset)
            {
                int cur_layout_height = wrapLayout.getHeight();
                int target_height = MallUtil.screenHeight(getContext());
            }
        });



        appBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener(getContext())
        {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state)
            {

            }
        });

        categoryIdArr = new ArrayList<>();

    }


    private void channelChange(int index)
    {
        // The index must be below categoryIdArr's size. Before the channel response arrives the
        // list is empty, and get would throw.
        int id = categoryIdArr.get(index);
        listView.showView(id);
    }

    /**
     * Runs the load chain only while no categories have been stored. Once channelResponse has
     * added IDs, further calls do nothing.
     */
    public void fetchData()
    {
        if (categoryIdArr.size() == 0)
        {
            fetchTemplate();
        }
    }

    protected void fetchTemplate()
    {
        try
        {
            JSONObject dic = new JSONObject();
            // Asks PattenFilter for the set of components stored under this code.
            dic.put("CODE", "BRAND_NOTE_TV_HEAD");

            HttpClient.getInstance(getContext()).requestAsynPost("PattenFilter", dic, new HttpClient.ReqCallBack()
            {
                @Override
                public void onReqSuccess(String result)
                {
                    dataResponse(result);
                }

                @Override
                public void onReqFailed(String errorMsg)
                {
                    // An empty body fails to parse, so dataResponse returns through its catch
                    // block and fetchChannel is not called.
                    dataResponse("");
                }
            });

        } catch (Exception e)
        {
        }
    }

    private void dataResponse(String responseString)
    {
        try
        {
            JSONObject jsonObject = new JSONObject(responseString);
            int code = jsonObject.optInt("CODE");
            if (code == ResponseCodeUtils.CODE_SUCCESS)
            {
                JSONArray jsonArray = jsonObject.optJSONObject("DATA").optJSONArray("COMPONENT_LIST");
                // Walks backward so that removing a child does not shift the indices still to be
                // checked. Only TemplateView children are removed, and the other layout pieces
                // stay in place.
                for (int j = wrapLayout.getChildCount() - 1; j >= 0; j--)
                {
                    if (wrapLayout.getChildAt(j) instanceof TemplateView)
                    {
                        wrapLayout.removeViewAt(j);
                    }
                }
                if (jsonArray != null && jsonArray.length() > 0)
                {
                    for (int i = 0; i < jsonArray.length(); i++)
                    {
                        JSONObject info = jsonArray.optJSONObject(i);
                        TFTemplateInfo data = new TFTemplateInfo(info);
                        TemplateView view = new TemplateView(getContext());
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                        wrapLayout.addView(view, params);
                        view.addTemplateView(data);
                    }
                }
                // Channels are requested only after a successful header response, even when that
                // response had no components.
                fetchChannel();

            } else
            {
                // This response's error text is read from msg, while the list and channel
                // responses read ERROR. A fixed busy message is shown when it is empty.
                String error = jsonObject.optString("msg");
                error = TextUtils.isEmpty(error) ? "服务繁忙" : error;
                Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void fetchChannel()
    {
        JSONObject dic = new JSONObject();
        // Uses the same endpoint as the list, with no CATEGORY_ID, page 1 and page size 2. Only
        // the CATEGORIES part of the reply is read.
        HttpClient.getInstance(getContext()).requestAsynWithPageIndex("BrandCategoryNoteFilter", 1, 2, dic, new HttpClient.ReqCallBack()
        {
            @Override
            public void onReqSuccess(String result)
            {
                channelResponse(result);
            }

            @Override
            public void onReqFailed(String errorMsg)
            {
                channelResponse("");
            }
        });

    }


    private void channelResponse(String responseString)
    {
        try
        {
            JSONObject jsonObject = new JSONObject(responseString);
            int code = jsonObject.optInt("CODE");
            if (code == ResponseCodeUtils.CODE_SUCCESS)
            {
                JSONArray jsonArray = jsonObject.optJSONObject("DATA").optJSONArray("CATEGORIES");
                if (jsonArray != null && jsonArray.length() != 0)
                {
                    ArrayList<String> channelNames = new ArrayList<>();
                    // Names and IDs are appended in step, so tab i and categoryIdArr index i
                    // describe the same category. A missing ID becomes 0 through optInt.
                    for (int i = 0; i < jsonArray.length(); i++)
                    {
                        JSONObject data_info = jsonArray.getJSONObject(i);
                        String name = data_info.optString("NAME", "");
                        int id = data_info.optInt("ID");
                        channelNames.add(name);
                        categoryIdArr.add(id);
                    }
                    channelListView.showChannel(channelNames, false);

                    // Load the first category once the channel tabs are shown
                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Runs at least 500 ms later on the looper of the thread that created
                            // the Handler. If the first category's ID is 0, showView treats it as
                            // a request to re-show the current category and loads nothing.
                            int categortId = categoryIdArr.get(0);
                            listView.showView(categortId);
                        }
                    },500);
                }
            } else
            {
                String error = jsonObject.optString("ERROR");
                error = TextUtils.isEmpty(error) ? "服务繁忙" : error;
                Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

}
