/*
 * Binds a list of store products to list cells showing cover, name, price, computed earning, stock
 * and clickable tags. A flag set at construction decides whether each cell's button shares the
 * product or deletes it. Recycled cells keep the listeners set when they were inflated, so the
 * current row is passed through view tags. Cell taps and tag taps go to an
 * OnTFStoreAdapterListener, while delete asks for confirmation in a dialog, calls the server and
 * removes the row only on a success code. The owning screen adds rows through loadMore and empties
 * them with clearAdapter.
 */
package com.priretec.goods.store;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priretec.goods.R;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.dialog.ShareGoodDialog;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;

import java.util.ArrayList;

import org.json.JSONObject;

public class TFStoreAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Sent as MEMBER_SELLER_ID in delete requests; it is set through setShopId and is null
     * otherwise.
     */
    private String shopId;
    /**
     * Fixed at construction: true turns each row's button into a delete button, false keeps it as
     * a share button.
     */
    private boolean isEdit;
    /**
     * Backing rows; the constructor keeps the given list itself, so clearAdapter, loadMore and
     * deletes change that same list object.
     */
    private ArrayList<TFStoreProduct> list;

    /**
     * Row of the last button tap; deleteCell, deleteResponse and shareAction read it, so the
     * delete reply removes the row chosen before the request.
     */
    private int indexRow;

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public void clearAdapter() {
        list.clear();
        notifyDataSetChanged();
    }

    public void setList(ArrayList<TFStoreProduct> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Appends and refreshes only for a non-empty list; null or empty input leaves the rows
     * unchanged.
     */
    public void loadMore(ArrayList<TFStoreProduct> list) {
        if (list != null && list.size() > 0) {
            this.list.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns null for rows at or past the end instead of throwing; negative rows are not checked.
     */
    public TFStoreProduct getProduct(int row) {
        if (row < list.size()) {
            return list.get(row);
        }
        return null;
    }

    public TFStoreAdapter(Context ctx, ArrayList<TFStoreProduct> list, boolean isEdit) {
        context = ctx;
        this.list = list;
        inflater = LayoutInflater.from(context);
        this.isEdit = isEdit;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Recycles convertView through the holder stored in its tag; listeners are attached once at
     * inflation, so the current row travels through shareView's tag and holder.clickRow, both
     * refreshed on every bind.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TFStoreCellHold hold;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.tf_store_cell, null);
            hold = new TFStoreCellHold(convertView);
            convertView.setTag(hold);
            // Edit mode restyles the share button as a gray delete button; this happens only at
            // inflation because isEdit never changes.
            if (isEdit) {
                hold.shareView.setBackground(context.getResources().getDrawable(R.drawable.corner_gray));
                hold.shareView.setTextColor(context.getResources().getColor(R.color.textNormal));
                hold.shareView.setText(context.getResources().getString(R.string.delete_title));
            }
            hold.shareView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int row = (int)view.getTag();
                    cellAction(row);
                }
            });
        } else {
            hold = (TFStoreCellHold)convertView.getTag();
        }

        hold.setClickRow(position);
        TFStoreProduct product = list.get(position);
        String image = MallUtil.qnUrl(product.getCover(), 200, 200);
        GlideApp.with(context).load(image).placeholder(context.getResources().getDrawable(R.drawable.placehold_main)).into(hold.imageView);
        hold.nameView.setText(product.getName());
        String fee = "¥" + MallUtil.doubleToString(product.getSalePrice()) + " /";
        hold.feeView.setText(fee);
        // Earning = (sale price − minimum price) × rebate rate / 100, floored at 0; e.g. 100 and
        // 80 with rate 50 give 20 × 50 / 100 = 10, while a sale price below the minimum gives 0.
        double earn = product.getSalePrice() - product.getMiniPrice();
        earn = earn * product.getGIFT_RULE().getDISTRIBUTION_REBATE_RATE() / 100;
        if (earn < 0) {
            earn = 0;
        }
        String earnString = "赚 " + MallUtil.doubleToString(earn);
        hold.earnView.setText(earnString);

        // The stock shown is listed quantity minus sold quantity, e.g. 50 − 12 = 38.
        String inventory = "库存：" + (product.getListQty() - product.getSaleQty());
        hold.inventoryView.setText(inventory);

        hold.shareView.setTag(position);
        loadTagView(hold.markLayout, product);
        return convertView;
    }

    private void loadTagView(LinearLayout wrap, TFStoreProduct product) {
        // A recycled row still holds the previous product's tags, so they are removed before this
        // product's tags are added.
        wrap.removeAllViews();

        int margin = MallUtil.dp2px(context, 10);
        for (int idx = 0; idx < product.getTagArr().size(); idx ++) {
            TextView tagView = new TextView(context);
            tagView.setTextColor(context.getResources().getColor(R.color.banner_red));
            tagView.setTextSize(12f);
            tagView.setGravity(Gravity.CENTER);
            tagView.setBackground(context.getResources().getDrawable(R.drawable.corner_red_line_2));
            tagView.setPadding(margin / 2, 0, margin / 2, 0);
            LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lps.setMarginEnd(margin);
            wrap.addView(tagView, lps);

            TFTagInfo tag = product.getTagArr().get(idx);
            tagView.setText(tag.getName());
            tagView.setTag(tag);
            tagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TFTagInfo tag = (TFTagInfo) view.getTag();
                    tagAction(tag);
                }
            });
        }
    }

    /**
     * Tag taps report row 0 with the tag, so the row carries no position here.
     */
    private void tagAction(TFTagInfo tag) {
        if (listener != null) {
            listener.storeCellClick(0, tag);
        }
    }

    /**
     * Saves the tapped row first, because the delete path reads it later, after the dialog and the
     * network reply.
     */
    private void cellAction(int row) {
        indexRow = row;
        if (isEdit) {
            deleteAction();
        } else {
            shareAction();
        }
    }

    /**
     * Asks for confirmation; only the positive button calls deleteCell, and the negative one just
     * closes the dialog.
     */
    private void deleteAction() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.alert_title));
        builder.setMessage("确定要删除该商品吗？");
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                deleteCell();
            }
        });
        builder.show();
    }

    /**
     * Sends the shop id and the product id at indexRow to MembershopProdRemove; the reply goes to
     * deleteResponse.
     */
    private void deleteCell() {
        try {
            LoadingDialog.make(context).show();
            JSONObject params = new JSONObject();
            params.put("MEMBER_SELLER_ID", shopId);
            params.put("PRODUCT_CLS_ID", list.get(indexRow).getId());
            HttpClient.getInstance(context).requestAsynPost("MembershopProdRemove", params, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    deleteResponse(result, "");
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    deleteResponse("", errorMsg);
                }
            });
        } catch (Exception ex) {
            // A failure before the request is sent means no callback runs, so the loading dialog
            // is closed here.
            ex.printStackTrace();
            LoadingDialog.cancel();
        }
    }

    private void deleteResponse(String result, String error) {
        LoadingDialog.cancel();
        if (!TextUtils.isEmpty(error)) {
            Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            JSONObject root = new JSONObject(result);
            int code = root.optInt("CODE", 0);
            // Only a success code removes the row locally, keeping the list in step with the
            // server; other codes show ERROR or the generic network message.
            if (code == ResponseCodeUtils.CODE_SUCCESS) {
                list.remove(indexRow);
                notifyDataSetChanged();
            } else {
                String errorMsg = root.optString("ERROR");
                if (TextUtils.isEmpty(errorMsg)) {
                    errorMsg = context.getResources().getString(R.string.net_error);
                }
                Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The share dialog gets the product's name, cover, id, sale price and price, with an empty
     * second text.
     */
    private void shareAction() {
        TFStoreProduct product = list.get(indexRow);
        ShareGoodDialog dialog = new ShareGoodDialog(context);
        dialog.showDialog(product.getName(), "", product.getCover(), product.getId(), ShareGoodDialog.MemberProdShare, product.getSalePrice(), product.getPrice());
    }

    /**
     * Receives cell taps (row, null tag) and tag taps (row 0, tag); while it is null, taps do
     * nothing.
     */
    private OnTFStoreAdapterListener listener;

    public void setTFStoreAdapterListener(OnTFStoreAdapterListener listener) {
        this.listener = listener;
    }

    public interface OnTFStoreAdapterListener {
        void storeCellClick(int row, TFTagInfo tag);
    }

    /**
     * Caches the cell's views; clickRow is updated on every bind so the row click listener, set
     * once in the constructor, reports the row currently shown.
     */
    class TFStoreCellHold {

        private int clickRow;
        private ImageView imageView;
        private TextView nameView;
        private LinearLayout markLayout;
        private TextView feeView;
        private TextView earnView;
        private TextView inventoryView;
        private TextView shareView;

        public void setClickRow(int row) {
            clickRow = row;
        }

        public TFStoreCellHold(View convertView) {
            imageView = (ImageView)convertView.findViewById(R.id.tf_store_cell_image);
            nameView = (TextView)convertView.findViewById(R.id.tf_store_cell_name);
            markLayout = (LinearLayout) convertView.findViewById(R.id.tf_store_cell_mark);
            feeView = (TextView)convertView.findViewById(R.id.tf_store_cell_price);
            earnView = (TextView)convertView.findViewById(R.id.tf_store_cell_earn);
            inventoryView = (TextView)convertView.findViewById(R.id.tf_store_cell_inventory);
            shareView = (TextView)convertView.findViewById(R.id.tf_store_cell_share);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.storeCellClick(clickRow, null);
                    }
                }
            });
        }
    }
}
