package com.priretec.goods.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * A GridView with full-width header rows above its cells. Each header takes one whole row, that is
 * getNumColumns() positions: the header itself, then invisible fillers. So with two columns and
 * one header, the adapter's item 0 is grid position 2. Headers must be added before setAdapter.
 */
public class HeaderGridView extends GridView {

    private ArrayList<View> headers = new ArrayList<>();

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHeaderView(View view) {
        headers.add(view);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(headers.isEmpty() || adapter == null ? adapter : new HeaderAdapter(adapter));
    }

    private int columns() {
        return Math.max(1, getNumColumns());
    }

    /**
     * Holds a header and measures it across the grid's whole inner width instead of one column.
     */
    private class FullWidthLayout extends FrameLayout {
        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft() - HeaderGridView.this.getPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            // Starts at the grid's left padding whatever column the grid placed it in.
            int offset = HeaderGridView.this.getPaddingLeft() - getLeft();
            if (offset != 0) {
                offsetLeftAndRight(offset);
            }
            super.onLayout(changed, left, top, right, bottom);
        }
    }

    /**
     * Fills the rest of a header's row, as tall as the header, so the next row starts below it.
     */
    private static class FillerView extends View {
        private View header;

        FillerView(Context context, View header) {
            super(context);
            this.header = header;
            setVisibility(INVISIBLE);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(header.getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }

    private class HeaderAdapter extends BaseAdapter {
        private ListAdapter adapter;
        private ArrayList<FullWidthLayout> holders = new ArrayList<>();

        HeaderAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            for (View header : headers) {
                FullWidthLayout holder = new FullWidthLayout(getContext());
                holder.addView(header);
                holders.add(holder);
            }
        }

        private int headerPositions() {
            return holders.size() * columns();
        }

        @Override
        public int getCount() {
            return headerPositions() + adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return position < headerPositions() ? null : adapter.getItem(position - headerPositions());
        }

        @Override
        public long getItemId(int position) {
            return position < headerPositions() ? -1 : adapter.getItemId(position - headerPositions());
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            // Headers and fillers are never recycled.
            return position < headerPositions() ? IGNORE_ITEM_VIEW_TYPE : adapter.getItemViewType(position - headerPositions());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position < headerPositions()) {
                FullWidthLayout holder = holders.get(position / columns());
                if (position % columns() == 0) {
                    return holder;
                }
                return new FillerView(getContext(), holder);
            }
            return adapter.getView(position - headerPositions(), convertView, parent);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            super.registerDataSetObserver(observer);
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            super.unregisterDataSetObserver(observer);
            adapter.unregisterDataSetObserver(observer);
        }
    }
}
