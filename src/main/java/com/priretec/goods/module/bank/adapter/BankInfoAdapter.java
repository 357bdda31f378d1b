/*
 * Shows a list of bank cards in a RecyclerView, each row a slide layout with the bank name, card
 * type, a masked card number and a delete button. The adapter reads the caller's list and also
 * changes it: the delete button posts a removal request and, once the server confirms, drops that
 * entry from the same list and redraws. Click, long-click and size-change listeners are optional.
 * Row click handlers are attached only when the matching listener was set before binding, and the
 * size listener hears whether any cards remain after a deletion.
 */
package com.priretec.goods.module.bank.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.priretec.goods.R;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.Utils.ToastUtils;
import com.priretec.goods.Utils.UserInfo;
import com.priretec.goods.module.bank.bean.BankInfoBean;
import com.priretec.goods.views.SlideLayout;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BankInfoAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private List<BankInfoBean> mBankInfoData;
    /**
     * Holds the root of the most recently inflated row; the row layout's root must be a
     * SlideLayout or the cast in onCreateViewHolder throws.
     */
    SlideLayout slideLayout = null;

    public BankInfoAdapter(Context mContext, List<BankInfoBean> mBankInfoData) {
        super();
        this.mContext = mContext;
        this.mBankInfoData = mBankInfoData;
    }

    /**
     * 数据项的单机事件
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position, BankInfoBean data);
    }

    /**
     * 数据项的长按事件
     */
    public interface OnItemLongClickListener {
        void onItemLongClickListener(View view, int position, BankInfoBean data);
    }

    /**
     * 数据项的改变事件
     */
    public interface OnSizeChangeListener {
        /**
         * Receives true while at least one card is left, and false once the last one has been
         * deleted.
         */
        void onSizeChange(boolean hasItems);
    }

    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;
    private OnSizeChangeListener onSizeChangeListener;

    /**
     * 设置数据项的单击事件
     *
     * @param onItemClickListener
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * 设置数据项的长按事件
     *
     * @param onItemLongClickListener
     */
    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    /**
     * 设置数据项数据长度
     *
     * @param onSizeChangeListener
     */
    public void setOnSizeChangeListener(OnSizeChangeListener onSizeChangeListener) {
        this.onSizeChangeListener = onSizeChangeListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same slide layout; viewType is not consulted.
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_bank_main_slide, parent, false);
        ViewHolder1 viewHolder = new ViewHolder1(v);
        slideLayout = (SlideLayout) v;
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Fills a row from the bean at this position and wires its delete button to that position;
        // notifyDataSetChanged after a delete rebinds every row, so each handler is recaptured
        // with current positions.
        final ViewHolder1 viewHolder1 = (ViewHolder1) holder;
        viewHolder1.tvBankName.setText(mBankInfoData.get(position).getBANK_NAME());
        viewHolder1.tvBankType.setText(mBankInfoData.get(position).getCARD_TYPE());
        viewHolder1.tvBankNo.setText(subStringNo(mBankInfoData.get(position).getCARD_NO()));
        viewHolder1.tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteBankCard(mBankInfoData.get(position), position);
            }
        });
        // The listeners below receive the bound position but the bean looked up at the holder's
        // adapter position.
        int layoutPosition = holder.getAdapterPosition();
        // Handlers are set only when a listener exists at bind time, so a listener set later takes
        // effect on a row only when that row is rebound.
        if (onItemClickListener != null) {
            /* 设置点击事件和长按事件*/
            holder.itemView.setOnClickListener(new MyOnClickListener(position, mBankInfoData.get(layoutPosition)));
        }
        if (onItemLongClickListener != null) {
            holder.itemView.setOnLongClickListener(new MyOnLongClickListener(position, mBankInfoData.get(layoutPosition)));
        }
    }

    @Override
    public int getItemCount() {
        return mBankInfoData.size();
    }

    /**
     * 自定义ViewHolder
     * 继承RecyclerView.ViewHolder
     */
    class ViewHolder1 extends RecyclerView.ViewHolder {
        private TextView tvBankName, tvBankType, tvBankNo,tvDelete;

        public ViewHolder1(View itemView) {
            super(itemView);
            tvBankName = (TextView) itemView.findViewById(R.id.tv_bank_name);
            tvBankType = (TextView) itemView.findViewById(R.id.tv_bank_type);
            tvBankNo = (TextView) itemView.findViewById(R.id.tv_bank_number);
            tvDelete = (TextView) itemView.findViewById(R.id.tv_delete);
        }
    }

    /**
     * 创建自定义的单击事件
     */
    private class MyOnClickListener implements View.OnClickListener {
        int position;
        BankInfoBean data;

        public MyOnClickListener(int position, BankInfoBean data) {
            this.position = position;
            this.data = data;
        }

        @Override
        public void onClick(View v) {
            onItemClickListener.onItemClick(v, position, data);
        }
    }

    /**
     * 创建自定义的长按事件
     */
    private class MyOnLongClickListener implements View.OnLongClickListener {
        int position;
        BankInfoBean data;

        public MyOnLongClickListener(int position, BankInfoBean data) {
            this.position = position;
            this.data = data;
        }

        @Override
        public boolean onLongClick(View v) {
            onItemLongClickListener.onItemLongClickListener(v, position, data);
            // Returning true consumes the long press, so no click fires after it.
            return true;
        }
    }

    /**
     * Masks all but the last four characters behind a fixed prefix. For example,
     * "6222021234567890" becomes "**** **** **** 7890", while a value shorter than four
     * characters, such as "123", is returned unchanged. The number must not be null.
     */
    private String subStringNo(String number) {
        StringBuffer b = new StringBuffer();
        if (number.length() < 4) {
            return number;
        } else
            return b.append("**** **** **** ").append(number.substring(number.length() - 4, number.length())).toString();
    }

    /**
     * Asks the server to remove the card with this ID for the current user. The local list changes
     * only on a success reply, so a failed request leaves the row in place.
     */
    public void deleteBankCard(final BankInfoBean data, final int position) {
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("USER_ID", UserInfo.instance().getUserId());
            jsonRequest.put("id", data.getID());
            HttpClient.getInstance(mContext).requestAsyn("CustomerCardRemove", HttpClient.TYPE_POST_JOSN, jsonRequest, new HttpClient.ReqCallBack() {
                public void onReqSuccess(String responseMessage) {
                    Log.e("CustomerCardRemove=",responseMessage);
                    // The CODE string must equal the success code and IsSuccess must also be true;
                    // any other reply is ignored without a message.
                    if (JSON.parseObject(responseMessage).getString("CODE").equals(String.valueOf(ResponseCodeUtils.CODE_SUCCESS)) && JSON.parseObject(responseMessage).getBoolean("IsSuccess")) {
                        // Removes the entry from the caller's own list, then reports whether cards
                        // remain before redrawing.
                        mBankInfoData.remove(position);
                        if (onSizeChangeListener != null) {
                            onSizeChangeListener.onSizeChange(mBankInfoData.size() >= 1);
                        }
                        notifyDataSetChanged();
                    }
                }

                public void onReqFailed(String errorMessage) {
                    // Request failures are shown as a toast carrying the client's message.
                    ToastUtils.showToast(mContext, errorMessage);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
