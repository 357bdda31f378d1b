/*
 * Builds grids of tool shortcuts in code. showToolView picks one of four fixed groups by type,
 * each a list of maps holding a title, an icon resource and a numeric tag, and showItems appends
 * an optional section heading plus rows of up to four items to the inner container. Each item
 * keeps its tag as the view tag and reports it through OnPersonalToolListener when tapped; the
 * tens digit is the group, so 42 is the third item of group 4. Views are appended without
 * clearing, so a second showToolView call adds another copy.
 */
package com.priretec.goods.main.personal;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priretec.goods.R;
import com.priretec.goods.Utils.MallUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class PersonalToolView extends LinearLayout
{
    private OnPersonalToolListener listener;

    /**
     * Container inside the inflated layout that receives all heading and item rows; in initView
     * the local wrapView shadows this field.
     */
    private LinearLayout wrapView;

    public PersonalToolView(Context context)
    {
        super(context);

        initView();
    }

    public PersonalToolView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);

        initView();
    }

    private void initView()
    {
        View wrapView = LayoutInflater.from(getContext()).inflate(R.layout.personal_tool_view, this, true);
        this.wrapView = wrapView.findViewById(R.id.personal_tool_wrap);
    }

    /**
     * Raw map with keys title (String), icon (Integer drawable id) and tag (Integer); addItemView
     * casts these back, so the value types must stay as put here.
     */
    private HashMap addMap(String title,int imgId,int tag)
    {
        HashMap tmp = new HashMap();
        tmp.put("title",title);
        tmp.put("icon",imgId);
        tmp.put("tag",tag);

        return tmp;
    }

    public void showToolView(int type)
    {
        // Group 1 keeps a null title, so it gets no heading; an unknown type leaves both the list
        // and the title empty, so nothing is added at all.
        String title = null;
        ArrayList<HashMap> list = new ArrayList<>();
        if (type == 1)
        {
            list.add(addMap("我的收益",R.drawable.wodeshouyi,10));
            list.add(addMap("我的团队",R.drawable.wodetuandui,11));
            list.add(addMap("我的店铺",R.drawable.wodedianpu,12));
            list.add(addMap("推荐商品",R.drawable.tuijianshangpin,13));
        }
        else if (type == 2)
        {
            title = "我的服务";
            list.add(addMap("商学院",R.drawable.shangxueyuan,20));
            list.add(addMap("赚钱",R.drawable.zhuanqian,21));
            list.add(addMap("新手教程",R.drawable.jiaocheng,22));
            list.add(addMap("客服中心",R.drawable.kefuzhongxin,23));
        }
        else if (type == 3)
        {
            title = "会员专享";
            list.add(addMap("尊享会员卡",R.drawable.vipyueka,30));
            list.add(addMap("专享商品",R.drawable.zhuanxiang,31));
            list.add(addMap("我的权益",R.drawable.wodequanyi,32));
            list.add(addMap("优惠券",R.drawable.youhuiquan,33));
        }
        else if (type == 4)
        {
            title = "必备工具";
            list.add(addMap("我的收藏",R.drawable.shouchang,40));
            list.add(addMap("我的积分",R.drawable.mine_score,41));
            list.add(addMap("收货地址",R.drawable.dizhi,42));
            list.add(addMap("设置",R.drawable.shezhi,43));
            list.add(addMap("拼团",R.drawable.pintuan,44));
            list.add(addMap("众筹",R.drawable.zhongchou,45));
        }


        showItems(list, title);
    }

    private void showItems(ArrayList<HashMap> list, String title)
    {
        // unit is 10dp in pixels; the heading is 30dp tall with a 10dp top margin, 10dp left
        // padding and 10 raw pixels of right padding.
        int unit = MallUtil.dp2px(getContext(), 10);

        if (!TextUtils.isEmpty(title))
        {
            TextView textView = new TextView(getContext());
            textView.setTextColor(Color.BLACK);
            textView.setTextSize(16f);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setPadding(unit, 0, 10, 0);

            LinearLayout.LayoutParams pams = new LinearLayout.LayoutParams
                    (LayoutParams.MATCH_PARENT, unit * 3);
            pams.setMargins(0, unit, 0, 0);
            wrapView.addView(textView, pams);

            textView.setText(title);
        }

        int screenWidth = MallUtil.screenWidth(getContext());
        // Four columns across the screen width less 20dp; for example, with a 1080px screen and
        // unit 30px, (1080 - 60) / 4 = 255px per item. Rows are 90dp tall.
        int itemWidth = (screenWidth - unit * 2) / 4;
        int itemHeight = unit * 9;

        LinearLayout itemWrap = null;
        for (int i = 0; i < list.size(); i++)
        {
            // Opens a new horizontal row before items 0, 4, 8 and so on; group 4 has six items, so
            // it fills one row of four and a second row of two.
            if (i % 4 == 0)
            {
                itemWrap = new LinearLayout(getContext());
                itemWrap.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams pams = new LinearLayout.LayoutParams
                        (LayoutParams.MATCH_PARENT, itemHeight);
                wrapView.addView(itemWrap, pams);
            }

            HashMap hashMap = list.get(i);
            addItemView(hashMap, itemWrap, itemWidth);
        }
    }

    private void addItemView(HashMap map, LinearLayout wrapView, int width)
    {
        int unit = MallUtil.dp2px(getContext(), 10);
        LinearLayout item = new LinearLayout(getContext());
        item.setOrientation(LinearLayout.VERTICAL);
        item.setGravity(Gravity.CENTER_HORIZONTAL);
        item.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The tag is the Integer from the map's tag key, set further down; the cast
                // unboxes it.
                int tag = (int)v.getTag();
                tapItemView(tag);
            }
        });
        wrapView.addView(item,new LinearLayout.LayoutParams(width, LayoutParams.MATCH_PARENT));

        ImageView icon = new ImageView(getContext());
        icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // A 30dp square icon sits 20dp below the top, then a 30dp text line follows, leaving 10dp
        // of the 90dp row.
        LinearLayout.LayoutParams pams = new LinearLayout.LayoutParams(unit * 3, unit * 3);
        pams.setMargins(0, unit * 2, 0, 0);
        item.addView(icon, pams);

        TextView text = new TextView(getContext());
        text.setTextColor(getResources().getColor(R.color.textNormal));
        text.setTextSize(14f);
        text.setGravity(Gravity.CENTER);
        item.addView(text, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, unit * 3));

        item.setTag(map.get("tag"));

        int iconId =((int)map.get("icon"));
        icon.setImageDrawable(getResources().getDrawable(iconId));

        String title = (String) map.get("title");
        text.setText(title);
    }

    /**
     * Drops the tap when no listener has been set.
     */
    private void tapItemView(int tag)
    {
        if (listener != null)
            listener.tapItemView(tag);
    }

    public void setOnPersonalToolListener(OnPersonalToolListener listener)
    {
        this.listener = listener;
    }

    public interface OnPersonalToolListener
    {
        void tapItemView(int type);
    }
}
