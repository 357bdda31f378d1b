/*
 * Grid adapter over a list of ShopItemInfo products. getView inflates a cell or reuses one,
 * caching its child views in a ClassifyListItemHold stored as the view tag. It then binds the
 * image, name, price, description and tag row. When the current user has a shop id above zero, the
 * cell can also show an estimated-earnings line and a store-membership icon. Every optional view
 * is hidden again in the other branch, so a recycled cell does not keep state from the item it
 * showed before.
 */
package com.priretec.goods.main.classify;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priretec.goods.R;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.UserInfo;
import com.priretec.goods.product.ShopItemInfo;
import com.priretec.goods.store.TFTagInfo;

import java.util.ArrayList;

public class ClassifyItemAdapter extends BaseAdapter {
    LayoutInflater inflater;
    /**
     * Backing list, held by reference and not copied; getCount, getItem and getView all index into
     * it.
     */
    ArrayList<ShopItemInfo> arrayList;
    Context context;
    public ClassifyItemAdapter(Context context, ArrayList<ShopItemInfo> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not stay attached to an item when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ClassifyListItemHold classifyListItemHold = null;
        // A null view means a fresh cell: inflate it and attach a new holder. Otherwise the holder
        // cached in the tag is reused.
        if (view == null) {
            view = inflater.inflate(R.layout.classify_list_grid_item, viewGroup, false);
            classifyListItemHold = new ClassifyListItemHold(view);
            view.setTag(classifyListItemHold);
        } else {
            classifyListItemHold = (ClassifyListItemHold) view.getTag();
        }
        ShopItemInfo shopItemInfo = arrayList.get(i);
        GlideApp.with(context).load(shopItemInfo.getCover())
                .override(classifyListItemHold.imgView.getWidth(), classifyListItemHold.imgView.getHeight())
                .into(classifyListItemHold.imgView);
        classifyListItemHold.nameField.setText(shopItemInfo.getName());
        String price = null;
        // Presale takes priority over seckill, and seckill over the normal sale price; an item
        // with presale info shows the presale price even if it is also a seckill item.
        if (shopItemInfo.getPresaleInfo() != null) {
            classifyListItemHold.preSaleField.setVisibility(View.VISIBLE);
            classifyListItemHold.preSaleField.setText("预售中");
            price = "¥" + MallUtil.doubleToString(shopItemInfo.getPresaleInfo().getPresalePrice());
        } else {
            // The label is hidden explicitly so that a recycled cell which showed a presale label
            // does not keep it.
            classifyListItemHold.preSaleField.setVisibility(View.GONE);
            if (shopItemInfo.isSeckill()) {
                price = "¥" + MallUtil.doubleToString(shopItemInfo.getSeckillPrice());
            } else {
                price = "¥" + MallUtil.doubleToString(shopItemInfo.getSalePrice());
            }
        }
        classifyListItemHold.priceField.setText(price);

        // Earnings appear only when the user has a shop (shop id > 0) and the item has a gift
        // rule.
        if (UserInfo.instance().getShopId() > 0 && shopItemInfo.getGIFT_RULE() != null) {
            Log.e("getGIFT_RULE==", shopItemInfo.getGIFT_RULE().toString());
            int ratio = shopItemInfo.getGIFT_RULE().getDISTRIBUTION_REBATE_RATE();
            // Profit is sale price minus minimum price, clamped at 0 so a negative margin shows
            // zero earnings. The ratio is a percentage, and dividing by 100d keeps the math in
            // floating point: sale 120, minimum 100, ratio 15 gives 20 * 15 / 100 = 3.
            double profit = (shopItemInfo.getSalePrice() - shopItemInfo.getMiniPrice());
            if (profit < 0) {
                profit = 0;
            }

            String bouns = "预估收益" + MallUtil.doubleToString(profit * ratio / 100d);
            classifyListItemHold.proBouns.setText(bouns);
            classifyListItemHold.proBouns.setVisibility(View.VISIBLE);
        } else {
            classifyListItemHold.proBouns.setVisibility(View.GONE);
        }
        classifyListItemHold.describeView.setText(shopItemInfo.getDescribe());
        loadTagView(classifyListItemHold.tagWrap, shopItemInfo);

        // The icon shows only for users with a shop; it is checked when IN_MEMBER_STORE is 1 and
        // unchecked for any other value.
        if (UserInfo.instance().getShopId() > 0) {
            classifyListItemHold.imageAdd.setVisibility(View.VISIBLE);
            //是否代销
            int iconResource = shopItemInfo.getIN_MEMBER_STORE() == 1 ? R.drawable.point_check : R.drawable.point_uncheck;
            GlideApp.with(context).load(iconResource).into(classifyListItemHold.imageAdd);
            classifyListItemHold.imageAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        } else {
            classifyListItemHold.imageAdd.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Clears the row first because a recycled cell still holds the previous item's tags, then adds
     * one TextView per TFTagInfo, keeping the info object as the view's tag. Each tag uses 10dp
     * converted to pixels as its end margin and half of that as its left and right padding.
     */
    private void loadTagView(LinearLayout tagWrapLayout, ShopItemInfo shopItemInfo) {
        tagWrapLayout.removeAllViews();
        int margin = MallUtil.dp2px(context, 10);
        for (int i = 0; i < shopItemInfo.getTagArr().size(); i++) {
            TextView tag = new TextView(context);
            tag.setTextColor(context.getResources().getColor(R.color.banner_red));
            tag.setTextSize(12);
            tag.setGravity(Gravity.CENTER);
            tag.setBackground(context.getResources().getDrawable(R.drawable.corner_red_line_2));
            tag.setPadding(margin / 2, 0, margin / 2, 0);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMarginEnd(margin);
            tagWrapLayout.addView(tag, params);

            TFTagInfo info = shopItemInfo.getTagArr().get(i);
            tag.setText(info.getName());
            tag.setTag(info);
            tag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }
    }

    /**
     * Holds one cell's looked-up child views so that rebinding does not repeat the findViewById
     * calls.
     */
    class ClassifyListItemHold {
        FrameLayout wrapLayout;
        ImageView imgView;
        TextView nameField;
        TextView priceField;
        TextView describeView,preSaleField;
        LinearLayout tagWrap;
        ImageView imageAdd;
        TextView proBouns;

        public ClassifyListItemHold(View view) {
            FrameLayout imgWrapContainerLayout = view.findViewById(R.id.classify_item_img_wrap);
            // Precondition: the image wrapper's parent in the layout must be a LinearLayout, or
            // this cast fails.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imgWrapContainerLayout.getLayoutParams();
            int width = context.getResources().getDisplayMetrics().widthPixels;
            // Sizes the image area to about half the screen width. For example, 1080 px gives
            // (1080 - 15) / 2 = 532 px after integer division; the 15 is in raw pixels, not dp.
            layoutParams.height = (width - 15) / 2;
            imgWrapContainerLayout.setLayoutParams(layoutParams);

            ImageView goodsImageView = view.findViewById(R.id.classify_list_item_img);
            ImageView imageAdd=view.findViewById(R.id.iv_add_to_shop);
            TextView goodsNameTextView = view.findViewById(R.id.classify_list_item_name);
            TextView goodsPriceTextView = view.findViewById(R.id.classify_list_item_price);
            wrapLayout = imgWrapContainerLayout;
            imgView = goodsImageView;
            this.imageAdd=imageAdd;
            describeView = view.findViewById(R.id.classify_list_item_describe);
            nameField = goodsNameTextView;
            priceField = goodsPriceTextView;
            tagWrap = view.findViewById(R.id.classify_item_tag_wrap);
            proBouns=view.findViewById(R.id.tv_pro_bouns);
        }
    }
}
