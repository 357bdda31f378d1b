/*
 * Shows a right-side filter dialog listing groups of criteria, each expanded to a grid of tappable
 * items whose check and changed flags are edited in place on the SortCriteria objects passed to
 * showSift. Group rows show titles, and the single child row of each group hosts a SortGridView
 * fed by its own adapter over that group's items. The reset button clears every checked item and
 * the ensure button dismisses the dialog. When the dialog leaves the window, the listener's
 * sortView is called if any item reports a change. showSift must run after onCreate, since it uses
 * the list view found there, and before the dialog is detached, since checkStatus walks the list.
 */
package com.priretec.goods.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.priretec.goods.R;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.sortUtil.SortCriteria;
import com.priretec.goods.sortUtil.SortCriteriaItem;
import com.priretec.goods.sortUtil.SortGridView;

import java.util.ArrayList;

/**
 * 筛选小窗口
 */

public class SiftDialog extends Dialog {
    private Context context;
    /**
     * Criteria passed to showSift; the adapters, reset and checkStatus all read and change these
     * same objects, so the caller sees every edit.
     */
    private ArrayList<SortCriteria> list;
    /**
     * Optional; while null, detaching triggers no callback.
     */
    private OnSortDialogListener listener;
    private ExpandableListView listView;
    /**
     * Created on the first showSift and reused by later calls.
     */
    private SortExpandAdapter adapter;

    public SiftDialog(@NonNull Context context) {
        super(context,R.style.RightDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_sift_view);
        setCanceledOnTouchOutside(true);
        Window window = this.getWindow();
        window.setGravity(Gravity.RIGHT);
        // The window spans the full screen height and the screen width minus ten spaces; for
        // example, with space at 30 px on a 1080 px wide screen the dialog is 1080 - 300 = 780 px
        // wide.
        int space = MallUtil.dp2px(this.context,10);
        int width = MallUtil.screenWidth(this.context);
        int height = MallUtil.screenHeight(this.context);
        WindowManager.LayoutParams param = window.getAttributes();
        param.width = width - 10 * space;
        param.height = height;
        window.setAttributes(param);
        // initView needs the content view set above, since it looks up the buttons and the list by
        // id.
        this.initView();
    }

    @Override
    public void onDetachedFromWindow() {
        // Fires sortView on each detach where at least one item's changed flag is true, whether
        // the dialog closed through the ensure button, back, or a touch outside it.
        if (checkStatus()) {
            if (listener != null) {
                listener.sortView();
            }
        }
        super.onDetachedFromWindow();
    }

    /*初始化窗口中的控件*/
    private void initView() {
        listView = (ExpandableListView)this.findViewById(R.id.sift_dialog_expand);
        TextView resetButton = (TextView)this.findViewById(R.id.dialog_reset);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                siftOperate(true);
            }
        });
        TextView ensureButton = (TextView)this.findViewById(R.id.dialog_ensure);
        ensureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                siftOperate(false);
            }
        });
    }

    /*点击底栏的重置和确定两个按钮*/
    private void siftOperate(boolean isReset) {
        if (isReset) {
            /*点击重置后，若项目状态被修改过，则需要更新列表项*/
            boolean isChanged = false;
            for (SortCriteria sort : list) {
                for (SortCriteriaItem item : sort.getItemArray()) {
                    if (item.isCheck()) {
                        item.setCheck(false);
                        item.setChanged(!item.isChanged());
                        isChanged = true;
                    }
                }
            }
            // The adapter is only refreshed when something was unchecked; with no checked items,
            // reset changes nothing.
            if (isChanged) {
                adapter.notifyDataSetChanged();
            }
        } else {
            /*点击确定 直接关闭弹框*/
            this.dismiss();
        }
    }

    private boolean checkStatus() {
        /*遍历列表中各项的状态 有一个被修改过就算有筛选的条件*/
        boolean isSift = false;
        for (SortCriteria sort : list) {
            for (SortCriteriaItem item : sort.getItemArray()) {
                if (item.isChanged()) {
                    isSift = true;
                    break;
                }
            }
        }
        return isSift;
    }
    public void showSift(ArrayList<SortCriteria> arr){
        // The list is replaced before the adapter refreshes, so a second call shows the new
        // criteria through the same adapter.
        this.list = arr;
        if (adapter == null) {
            adapter = new SortExpandAdapter();
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        /*菜单全部展开*/
        for (int i=0; i<arr.size(); i++) {
            listView.expandGroup(i);
        }
        /*设置不允许折叠*/
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                return true;
            }
        });
    }

    public void setOnSortDialogListener(OnSortDialogListener sortDialogListener) {
        listener = sortDialogListener;
    }

    /**
     * Called from onDetachedFromWindow when checkStatus finds a changed item.
     */
    public interface OnSortDialogListener{
        public void sortView();
    }



    /*筛选项目的详细信息*/
    class SortExpandAdapter extends BaseExpandableListAdapter {


        @Override
        public int getGroupCount() {
            return list.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Each group has one child row, which shows all of the group's items in a single grid
            // rather than one row per item.
            return 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return list.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return list.get(groupPosition).getItemArray().get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupViewHolder hold;
            // Recycled rows reuse the holder stored in their tag; only new rows are inflated.
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.sort_group_view,null);
                hold = new GroupViewHolder(convertView);
                convertView.setTag(hold);
            } else {
                hold = (GroupViewHolder) convertView.getTag();
            }
            hold.showGroup(list.get(groupPosition).getTitle());
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildViewHolder hold;
            if(convertView == null){
                convertView = View.inflate(getContext(),R.layout.sort_child_view,null);
                hold = new ChildViewHolder(convertView);
                convertView.setTag(hold);
            } else {
                hold = (ChildViewHolder)convertView.getTag();
            }
            // A fresh ExpandChildAdapter is built on each bind over the group's own item list, so
            // taps in the grid change the same objects that reset and checkStatus read.
            hold.showGrid(list.get(groupPosition).getItemArray());
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Child rows are not selectable as a whole; taps are handled by each grid cell's own
            // listener.
            return false;
        }

        class GroupViewHolder {

            private TextView nameView;
            public GroupViewHolder(View convertView) {
                nameView = (TextView)convertView.findViewById(R.id.sort_group_view_title);
            }

            public void showGroup(String group) {
                nameView.setText(group);
            }
        }

        class ChildViewHolder {
            private SortGridView gridView;
            public ChildViewHolder(View convertView) {
                gridView = (SortGridView)convertView.findViewById(R.id.sort_child_grid);
            }

            public void showGrid(ArrayList<SortCriteriaItem> gridArr) {
                ExpandChildAdapter gridAdapter = new ExpandChildAdapter(gridArr);
            	gridView.setAdapter(gridAdapter);
            }
        }
    }

    class ExpandChildAdapter extends BaseAdapter {

        /**
         * The caller's list itself is kept, not a copy, so cell taps write straight into the
         * criteria.
         */
        private ArrayList<SortCriteriaItem> arr;
        public ExpandChildAdapter(ArrayList<SortCriteriaItem> arr) {
            this.arr = arr;
        }



        @Override
        public int getCount() {
            return arr.size();
        }

        @Override
        public Object getItem(int position) {
            return arr.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SortGridItemHold hold;
            if (convertView == null) {
                convertView = View.inflate(getContext(),R.layout.sort_child_item_view,null);
                hold = new SortGridItemHold(convertView);
                convertView.setTag(hold);
            } else {
                hold = (SortGridItemHold)convertView.getTag();
            }
            hold.showItem(arr.get(position));
            return convertView;
        }


        class SortGridItemHold {
            /**
             * The item last bound by showItem; the click listener set once in the constructor acts
             * on whichever item a recycled cell currently shows.
             */
            private SortCriteriaItem item;
            private TextView textView;
            public SortGridItemHold(View convertView) {
                textView = (TextView)convertView.findViewById(R.id.sort_child_item_title);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tapItem();
                    }
                });
            }

            public void showItem(SortCriteriaItem item) {
                this.item = item;
                textView.setText(item.getName());
                showTextStyle();
            }

            /*点击后 筛选条件的背景发生变化*/
            private void tapItem() {
                // Check and changed flip together, so two taps on an item restore both flags and
                // leave checkStatus unaffected by that item.
                item.setCheck(!item.isCheck());
                item.setChanged(!item.isChanged());
                showTextStyle();
            }

            private void showTextStyle() {
                // Checked items show white text on the red background, others the normal text
                // color on the gray one; showItem calls this too, so recycled cells never keep the
                // previous item's style.
                if (item.isCheck()) {
                    textView.setTextColor(Color.WHITE);
                    textView.setBackground(getContext().getResources().getDrawable(R.drawable.corner_red_bg));
                } else {
                    textView.setTextColor(getContext().getResources().getColor(R.color.textNormal));
                    textView.setBackground(getContext().getResources().getDrawable(R.drawable.corner_gray_bg));
                }
            }
        }
    }
}
