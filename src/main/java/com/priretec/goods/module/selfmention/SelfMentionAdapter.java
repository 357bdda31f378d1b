/*
 * Adapts the activity's order list to item_qrcode rows, each showing receiver, phone, order number
 * and formatted order time. It keeps the list reference it was given, so the owner edits that list
 * in place and then calls notifyDataSetChanged. Row clicks reach the optional OnItemClickListener
 * through MyOnClickListener, which captures the position and bean at bind time.
 */
package com.priretec.goods.module.selfmention;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priretec.goods.R;
import com.priretec.goods.Utils.MallUtil;

import java.util.List;

public class SelfMentionAdapter extends RecyclerView.Adapter {
    private List<SelfMentionBean> mData;
    private Context mContext;

    public SelfMentionAdapter(Context context, List<SelfMentionBean> mData) {
        // Stores the caller's list reference itself, so getItemCount and binding always read the
        // list's current contents.
        this.mData = mData;
        this.mContext = context;

    }

    private SelfMentionAdapter.OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(SelfMentionAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, SelfMentionBean data);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
        // Every row uses the same layout and ViewHolder1, so the type argument is not consulted.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_qrcode, viewGroup, false);
        return new ViewHolder1(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        ViewHolder1 holder;
        holder = (ViewHolder1) viewHolder;
        SelfMentionBean data = mData.get(position);
        holder.tvName.setText(data.getRECEIVER());
        holder.tvPhone.setText("手机号：" + data.getTEL_PHONE());
        holder.tvOrderNum.setText("订单编号：" + data.getORDER_NO());
        holder.tvTime.setText(MallUtil.timeDate(data.getORDER_TIME(),false));

        final int adapterPosition = viewHolder.getAdapterPosition();
        // A click handler is attached only if a listener was set before this bind. Rows bound
        // earlier get a handler only when they are rebound.
        if (onItemClickListener != null) {
            viewHolder.itemView.setOnClickListener(new MyOnClickListener(position, mData.get(adapterPosition)));
        }

    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Captures the position and bean from the last bind, so a click reports the row as it was when
     * it was last bound.
     */
    private class MyOnClickListener implements View.OnClickListener {
        int position;
        SelfMentionBean data;

        public MyOnClickListener(int position, SelfMentionBean data) {
            this.position = position;
            this.data = data;
        }

        @Override
        public void onClick(View v) {
            onItemClickListener.onItemClick(v, position, data);
        }
    }

    /**
     * Holds the four text views, looked up once per inflated row so rebinding does not search the
     * view tree again.
     */
    class ViewHolder1 extends RecyclerView.ViewHolder {
        TextView tvOrderNum;
        TextView tvName;
        TextView tvTime;
        TextView tvPhone;

        public ViewHolder1(@NonNull View itemView) {
            super(itemView);
            this.tvOrderNum = itemView.findViewById(R.id.tv_order_number);
            this.tvName = itemView.findViewById(R.id.tv_user_name);
            this.tvTime = itemView.findViewById(R.id.tv_user_time);
            this.tvPhone = itemView.findViewById(R.id.tv_user_phone);

        }
    }

}
