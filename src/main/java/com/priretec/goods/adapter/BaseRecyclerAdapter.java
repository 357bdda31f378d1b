/*
 * Adapter that hands every item-specific decision to one BaseRecyclerListener. The listener picks
 * a view type for each item, builds the item view for each type, and receives clicks and long
 * clicks. Data arrives through setContentList or addContentList, and each of them triggers a full
 * refresh. The view returned by initiateView must be both a View and a BaseRecyclerItem, because
 * the holder casts it both ways and binding calls setInfo with the item, its position and the list
 * size.
 */
package com.priretec.goods.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * RecyclerView基类
 */

public class BaseRecyclerAdapter<R> extends RecyclerView.Adapter<BaseRecyclerAdapter.BaseRecyclerViewHolder> {

    /**
     * 基类接口
     */
    public interface BaseRecyclerListener<T> {

        /**
         * The value returned here comes back as viewType in initiateView, so items with equal
         * types must be drawable by the same kind of view.
         */
        int initiateType(T model, int position);

        BaseRecyclerItem<T> initiateView(Context context,int viewType);

        void onItemClick(T model, int position);

        void onItemLongClick(T model, int position);
    }

    public interface BaseRecyclerItem<T> {

        void setInfo(T model, int position,int totalLength);
    }

    /**
     * 回调方法
     */
    private BaseRecyclerListener<R> baseRecyclerListener;

    /**
     * 数据源
     */
    private List<R> contentList;

    public BaseRecyclerAdapter(BaseRecyclerListener<R> baseRecyclerListener) {
        this.baseRecyclerListener = baseRecyclerListener;
    }

    /**
     * 设置集合
     */
    public void setContentList(List<R> items){
        this.contentList=items;
        notifyDataSetChanged();
    }

    /**
     * 添加内容
     */
    public void addContentList(List<R> items){
        if (contentList==null){
            // With no list yet, the passed list itself becomes the storage, so later appends also
            // land in the caller's list object.
            contentList=items;
        }else {
            contentList.addAll(items);
        }
        notifyDataSetChanged();
    }

    /**
     * 获取子View的类型
     */
    @Override
    public int getItemViewType(int position) {
        return baseRecyclerListener.initiateType(contentList.get(position),position);
    }

    /**
     * 创建视图
     */
    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseRecyclerItem<R> view = baseRecyclerListener.initiateView(parent.getContext(),viewType);
        return new BaseRecyclerViewHolder( (View)view);
    }

    /**
     * 赋值
     */
    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder holder, int position) {
        Log.i("position",""+position+"ItemCount:"+getItemCount());
        holder.item.setInfo(contentList.get(position), position,contentList.size());
    }

    @Override
    public int getItemCount() {
        // Zero while no list has been set, so RecyclerView asks for no types or bindings before
        // data arrives.
        return contentList == null ? 0 : contentList.size();
    }

    /**
     * Inner class, so its click listeners read the adapter's current contentList and listener at
     * the moment of the click.
     */
    class BaseRecyclerViewHolder<T> extends RecyclerView.ViewHolder{

        BaseRecyclerItem<T> item;

        BaseRecyclerViewHolder(View itemView) {
            super(itemView);
            item= (BaseRecyclerItem<T>) itemView;

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i("******totalLength",""+contentList.size());
                    Log.i("******currentIndex",getAdapterPosition()+"");
                    // getAdapterPosition is negative while the holder has no settled position, for
                    // example during a pending data change; such clicks are only logged.
                    if (getAdapterPosition()<0){
                        Log.i("******loading","加载中");
                    }else {
                        baseRecyclerListener.onItemClick(contentList.get(getAdapterPosition()),getAdapterPosition());
                    }
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (getAdapterPosition()<0){
                        // Returning false leaves the long press unconsumed when there is no valid
                        // position.
                        return false;
                    }
                    baseRecyclerListener.onItemLongClick(contentList.get(getAdapterPosition()),getAdapterPosition());
                    return true;
                }
            });

        }
    }
}
