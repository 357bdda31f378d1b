/*
 * Shows a list of BindInfoBean records in a RecyclerView, one row per list element, with a
 * round-cropped portrait loaded by Glide, the nickname and the platform ID. onCreateViewHolder
 * inflates each row into a ViewHolder1, and onBindViewHolder fills it from mBinderData at the
 * given position. Tapping a row's tvChoose view starts InviteBindActivity with that row's
 * PLATFORM_ID as the "inviteCode" extra. Whole-row click and long-click go to the optional
 * listeners, so the setters need to be called before rows are bound, since onBindViewHolder
 * attaches row listeners only when the fields are non-null at that moment.
 */
package com.priretec.goods.login.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.priretec.goods.R;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.login.InviteBindActivity;
import com.priretec.goods.login.bean.BindInfoBean;

import java.util.List;

public class BindListAdapter extends RecyclerView.Adapter {
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;

    private Context mContext;
    /**
     * The list reference is stored as given, so the caller's later changes to it show up after a
     * RecyclerView notify call; getItemCount reads its size, so it must not be null.
     */
    private List<BindInfoBean> mBinderData;

    public BindListAdapter(Context mContext,List<BindInfoBean> datas) {
        this.mBinderData = datas;
        this.mContext = mContext;

    }

    /**
     * The listener is read only in onBindViewHolder, so rows already bound pick it up only when
     * they are rebound.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //创建View
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bind_list, parent, false);
        //创建ViewHolder
        ViewHolder1 viewHolder = new ViewHolder1(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ViewHolder1 holder1 = (ViewHolder1) holder;
        // Captured in a final local so the tvChoose callback sends the same record that this row
        // shows.
        final BindInfoBean bean = mBinderData.get(position);
        holder1.tvId.setText(bean.getPLATFORM_ID());
        holder1.tvName.setText(bean.getNICK_NAME());
        // The placeholder icon is shown while the portrait loads; the image is circle-cropped, and
        // mContext from the constructor is used rather than the parent's context.
        GlideApp.with(mContext).load(bean.getPORTRAIT()).apply(RequestOptions.bitmapTransform(new CircleCrop())).placeholder(ContextCompat.getDrawable(mContext,R.drawable.icon_myself)).into(holder1.ivIcon);
        holder1.tvChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is started from mContext, the context passed to the constructor.
                Intent mIntent = new Intent(mContext, InviteBindActivity.class);
                mIntent.putExtra("inviteCode", bean.getPLATFORM_ID());
                mContext.startActivity(mIntent);
            }
        });
        // The bean handed to the row listeners is looked up by this current adapter position,
        // while the position they report is the one given to this call.
        int layoutPosition = holder.getAdapterPosition();
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(new MyOnClickListener(position, mBinderData.get(layoutPosition)));
        }
        if (onItemLongClickListener != null) {
            holder.itemView.setOnLongClickListener(new MyOnLongClickListener(position, mBinderData.get(layoutPosition)));
        }
    }

    /**
     * Builds a label from the fixed "¥+" prefix and the float's string form, e.g. 12.5f gives
     * "¥+12.5" and 3f gives "¥+3.0".
     */
    public String getAmount(float value) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("¥+");
        buffer.append(value);
        return buffer.toString();
    }

    @Override
    public int getItemCount() {
        return mBinderData.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, BindInfoBean data);
    }

    public interface OnItemLongClickListener {
        void onItemLongClickListener(View view, int position, BindInfoBean data);
    }

    /**
     * Looks up the four row views once per inflated row, so each bind only sets values on them.
     */
    class ViewHolder1 extends RecyclerView.ViewHolder {
        ImageView ivIcon;
        TextView tvName;
        TextView tvId;
        TextView tvChoose;
        public ViewHolder1(View itemView) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.iv_icon);
            tvName = itemView.findViewById(R.id.tv_name);
            tvId = itemView.findViewById(R.id.tv_id);
            tvChoose = itemView.findViewById(R.id.tv_choose);
        }
    }

    /**
     * Holds the position and bean fixed at bind time and forwards them with the clicked view to
     * onItemClickListener; an instance is created only when that listener is non-null.
     */
    private class MyOnClickListener implements View.OnClickListener {
        int position;
        BindInfoBean data;
        public MyOnClickListener(int position,BindInfoBean data) {
            this.position = position;
            this.data = data;
        }

        @Override
        public void onClick(View v) {
            onItemClickListener.onItemClick(v, position, data);
        }
    }

    private class MyOnLongClickListener implements View.OnLongClickListener {

        int position;
        BindInfoBean data;
        public MyOnLongClickListener(int position,BindInfoBean data) {
            this.position = position;
            this.data = data;
        }

        @Override
        public boolean onLongClick(View v) {
            // Returning true marks the long press as consumed, so no ordinary click is fired after
            // it.
            onItemLongClickListener.onItemLongClickListener(v, position, data);
            return true;
        }
    }
}
