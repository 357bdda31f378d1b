/*
 * Binds address maps to rows of address_cell_layout in a ListView and reuses inflated rows through
 * a holder kept in the row's tag. Each row's default, edit and delete areas carry the row position
 * as their own tag. Their clicks are forwarded with a type code (0, 1 or 2) and that position to
 * the registered OnAddressActionListener. The list is held by reference, so changes made by its
 * owner appear after notifyDataSetChanged.
 */
package com.priretec.goods.user;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priretec.goods.R;

import java.util.ArrayList;
import java.util.HashMap;

public class AddressAdapter extends BaseAdapter {
    private Context context;
    /**
     * Each map must hold isDefault as an Integer and name, phone and the address parts as Strings,
     * matching the casts in getView.
     */
    private ArrayList<HashMap> arrayList;
    private OnAddressActionListener listener;

    public AddressAdapter(Context context,ArrayList arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    @Override
    public int getCount() {
        return this.arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids move when rows are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AddressCellHold hold;
        if (convertView == null) {
            convertView = View.inflate(this.context, R.layout.address_cell_layout, null);
            hold = new AddressCellHold();
            convertView.setTag(hold);
            hold.name = convertView.findViewById(R.id.address_name_text);
            hold.phone = convertView.findViewById(R.id.address_phone_text);
            hold.detail = convertView.findViewById(R.id.address_detail_text);
            hold.checkImg = convertView.findViewById(R.id.address_default_image);
            hold.checkLayout = convertView.findViewById(R.id.address_cell_default);
            hold.editLayout = convertView.findViewById(R.id.address_cell_edit);
            hold.deleteLayout = convertView.findViewById(R.id.address_cell_delete);
        } else {
            hold = (AddressCellHold) convertView.getTag();
        }
        // Tags are reset on every bind because a recycled row may have last shown another
        // position.
        hold.setTag(position);
        HashMap map = this.arrayList.get(position);
        // A map without isDefault would fail when the null is unboxed.
        if ((Integer) map.get("isDefault") == 1) {
            hold.checkImg.setImageResource(R.drawable.select);
        } else {
            hold.checkImg.setImageResource(R.drawable.unselect);
        }
        hold.name.setText((String) map.get("name"));
        hold.phone.setText((String) map.get("phone"));
        // The parts are joined with no separator, for example "A" + "B" + "C" + "12 Road" gives
        // "ABC12 Road".
        String str = (String) map.get("province") + map.get("city") + map.get("county") + map.get("address");
        hold.detail.setText(str);
        // New listeners are set on every bind, but they read the position from the clicked view's
        // tag at click time, so a recycled row reports its current position.
        hold.checkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddressAdapter.this.clickWithType(v, 0);
            }
        });
        hold.editLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddressAdapter.this.clickWithType(v, 1);
            }
        });
        hold.deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddressAdapter.this.clickWithType(v, 2);
            }
        });
        return convertView;
    }

    /**
     * Views without an Integer tag are ignored, and clicks are dropped while no listener is set.
     */
    private void clickWithType(View view, int type) {
        Object tag = view.getTag();
        if (tag != null && tag instanceof Integer) {
            int index = (int)tag;
            if (this.listener != null) {
                this.listener.addressClick(type, index);
            }
        }
    }

    /**
     * Caches one row's views so findViewById runs only when a row is first inflated.
     */
    static class AddressCellHold{
        TextView name;
        TextView phone;
        TextView detail;
        ImageView checkImg;
        LinearLayout checkLayout;
        LinearLayout editLayout;
        LinearLayout deleteLayout;
        void setTag(int tag){
            this.checkLayout.setTag(tag);
            this.editLayout.setTag(tag);
            this.deleteLayout.setTag(tag);
        }
    }

    public void setOnAddressActionListener(OnAddressActionListener listener) {
        this.listener = listener;
    }

    public interface OnAddressActionListener {
        void addressClick(int type, int index);
    }
}
