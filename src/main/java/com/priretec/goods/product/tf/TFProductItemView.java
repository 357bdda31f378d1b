/*
 * Lets the shopper pick a color, a size and a quantity of a product, then hands the chosen
 * ProductSizeItem to a listener to confirm it or add it to the cart. The view comes from the
 * tf_product_item_view layout. rendProductType groups the size items under each color and wires
 * two TagFlowLayouts: choosing a color refills the size tags and auto-picks the first size in
 * stock. It also preselects either a given item or the first color. Each selection goes through
 * updateItemInfo, which sets currentProductSizeItem and redraws the price, stock, selection text
 * and image. The quantity buttons and both submit actions check that item against the stock left
 * (list quantity minus sale quantity) and the optional purchase limit.
 */
package com.priretec.goods.product.tf;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priretec.goods.GmallApplication;
import com.priretec.goods.R;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.ToastUtils;
import com.priretec.goods.product.ProductSizeItem;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TFProductItemView extends RelativeLayout {
    private TextView priceView, stockView, describeView,addProduct,countView;

    private ImageView imageView;
    /**
     * Size item currently chosen. Quantity changes and both submit actions read it, and submitting
     * writes the count into this same object.
     */
    private ProductSizeItem currentProductSizeItem;
    private TagFlowLayout sizeTagFlowLayout, colorTagFlowLayout;
    private ArrayList<ProductSizeItem> sizeArray = new ArrayList<>();
    private ArrayList<ProductColorInfo> colorArr;
    private OnProductItemListener listener;
    /**
     * Purchase limit per order; 0 is treated as no limit. It is read when the stock text is built
     * and when the count is raised, so it must be set before a selection for the limit note to
     * appear in the stock text.
     */
    private int limit = 0;
    /**
     * 10dp in pixels, set in initView; the cover image is requested at 8 times this size on each
     * side.
     */
    private int padding;
    /**
     * Chooses which price is shown: 1 shows the sale price, any other value the event price.
     */
    private int eventType;//E7活动类型

    public TFProductItemView(Context context) {
        super(context);
        initView();
    }

    public TFProductItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        View.inflate(getContext(), R.layout.tf_product_item_view, this);
        padding = MallUtil.dp2px(getContext(), 10);
        //颜色尺寸
        sizeTagFlowLayout = (TagFlowLayout) findViewById(R.id.tag_flow_size);
        colorTagFlowLayout = (TagFlowLayout) findViewById(R.id.tag_flow_color);
        //图片
        imageView = (ImageView) findViewById(R.id.tf_product_item_image);
        //价格
        priceView = (TextView) findViewById(R.id.tf_product_item_price);
        //添加购物车
        addProduct = (TextView) findViewById(R.id.tf_product_item_add);
        //库存数量
        stockView = (TextView) findViewById(R.id.tf_product_item_stock);
        //说明
        describeView = (TextView) findViewById(R.id.tf_product_item_describe);

        //数量加减
        TextView minusView = (TextView) findViewById(R.id.tf_product_minus);
        minusView.setText("-");
        // The count starts at 1, its minimum, so decrementing starts disabled; changeCount
        // re-enables it on the first increment.
        minusView.setEnabled(false);
        minusView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeCount(false);
            }
        });
        TextView addView = (TextView) findViewById(R.id.tf_product_add);
        addView.setText("+");
        addView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeCount(true);
            }
        });
        //数量
        countView = (TextView) findViewById(R.id.tf_product_count);
        countView.setText("1");
        //确定
        TextView cernfirmTextView = (TextView) findViewById(R.id.tf_product_item_ensure);
        cernfirmTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmProductItem();
            }
        });

        //添加购物车
        addProduct.setVisibility(GONE);
        // Hidden by default; in the code shown, only setSellType(0) makes it visible.
        addProduct.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                addProductItem();
            }
        });
    }

    /**
     * set the array of product
     *
     * @param itemData the array of products
     */
    public void setItemInfo(ArrayList<ProductColorInfo> itemData, ArrayList<ProductSizeItem> arrayList, int eventType) {
        this.colorArr = itemData;
        this.eventType = eventType;

        TextView describeView = new TextView(getContext());
        describeView.setTextSize(15);
    }

    /**
     * set the array of product
     *
     * @param itemData  the array of products
     * @param eventType E7活动类型
     */
    public void setItemInfo(Context context, ArrayList<ProductColorInfo> itemData, ArrayList<ProductSizeItem> arrayList, int eventType, ProductSizeItem productKuCun) {
        this.colorArr = itemData;
        // Must be stored before rendering, because the initial selection made inside
        // rendProductType calls updateItemInfo, which reads eventType to choose the price.
        this.eventType = eventType;
        rendProductType(context, itemData, arrayList, productKuCun);
    }

    /**
     * Precondition: colorInfoList must hold at least one color, because the first color's sizes
     * seed sizeList unconditionally; arrayList must be non-null whenever colors are given.
     */
    private void rendProductType(Context context, final List<ProductColorInfo> colorInfoList, List<ProductSizeItem> arrayList, ProductSizeItem productKuCun) {
        //    1.获取颜色
        //    2.将颜色赋值给对应的图
        final HashMap<String, List<ProductSizeItem>> colorCoverList = new HashMap<>();
        if (colorInfoList != null && colorInfoList.size() > 0) {
            for (int i = 0; i < colorInfoList.size(); i++) {
                List<ProductSizeItem> temp = new ArrayList<>();
                List<String> colorTemp = new ArrayList<>();
                for (int j = 0; j < arrayList.size(); j++) {
                    // A size item joins a color when their trimmed color names match. Within one
                    // color only the first item per trimmed spec name is kept, so two "M" entries
                    // for the same color yield one "M" tag. Each kept item takes the color's cover
                    // image.
                    if (colorInfoList.get(i).getName().trim().equals(arrayList.get(j).getColorName().trim()) && !colorTemp.contains(arrayList.get(j).getSpecName().trim())) {
                        arrayList.get(j).setCover(colorInfoList.get(i).getCover());
                        colorTemp.add(arrayList.get(j).getSpecName().trim());
                        temp.add(arrayList.get(j));
                    }
                }
                // Keyed by the untrimmed color name, so later lookups use getName() exactly as
                // stored in colorInfoList.
                colorCoverList.put(colorInfoList.get(i).getName(), temp);
            }
        }

        // This is the list given to the size adapter. It is cleared and refilled in place on color
        // changes, so the adapter keeps working on the same list object.
        final List<ProductSizeItem> sizeList = new ArrayList<>();
        sizeList.addAll(colorCoverList.get(colorInfoList.get(0).getName()));

        final List<Integer> posisionList = new ArrayList<>();

        final TagAdapter<ProductColorInfo> colorTagAdapter = new TagAdapter<ProductColorInfo>(colorInfoList) {
            @Override
            public View getView(FlowLayout parent, int position, ProductColorInfo s) {
                TextView tv = (TextView) LayoutInflater.from(context).inflate(R.layout.item_tag_product_size,
                        colorTagFlowLayout, false);
                tv.setText(s.getName());
                return tv;
            }
        };

        final TagAdapter<ProductSizeItem> sizeTagAdapter = new TagAdapter<ProductSizeItem>(sizeList) {
            @Override
            public View getView(FlowLayout parent, int position, ProductSizeItem s) {
                TextView tv = (TextView) LayoutInflater.from(context).inflate(R.layout.item_tag_product_size,
                        sizeTagFlowLayout, false);
                tv.setText(s.getSpecName());
                // Sizes with no stock left are drawn with a gray background and gray text; the
                // size click listener ignores taps on them.
                if (s.getListQty()-s.getSaleQty()<= 0) {
                    tv.setBackground(context.getResources().getDrawable(R.drawable.corner_gray_bg));
                    tv.setTextColor(context.getResources().getColor(R.color.colorLightGray));
                }
                return tv;
            }
        };
        colorTagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                colorTagAdapter.setSelectedList(position);
                // Refills the size list with the tapped color's sizes and redraws the size tags.
                sizeList.clear();
                sizeList.addAll(colorCoverList.get(colorInfoList.get(position).getName()));
                sizeTagAdapter.notifyDataChanged();
                // Auto-selects the first size with stock. If every size of the color is sold out,
                // nothing is selected and currentProductSizeItem is cleared.
                currentProductSizeItem = null;
                for (int i = 0; i < sizeList.size(); i++) {
                    if (sizeList.get(i).getListQty() - sizeList.get(i).getSaleQty() > 0) {
                        sizeTagAdapter.setSelectedList(i);
                        posisionList.clear();
                        posisionList.add(i);
                        updateItemInfo(sizeList, i);
                        break;
                    }
                }
                return false;
            }
        });
        colorTagFlowLayout.setAdapter(colorTagAdapter);

        sizeTagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // Only sizes with stock left can be selected; tapping a sold-out size changes
                // nothing.
                if (sizeList.get(position).getListQty() - sizeList.get(position).getSaleQty() > 0) {
                    sizeTagAdapter.setSelectedList(position);
                    updateItemInfo(sizeList, position);
                }
                return false;
            }
        });
        sizeTagFlowLayout.setAdapter(sizeTagAdapter);

        // With a preselected item, the color whose trimmed name equals the item's is selected,
        // that color's sizes are shown, and the size with the same trimmed spec name is marked. If
        // no color matches, tempSize stays empty, the first color's sizes remain and no size is
        // marked.
        if (productKuCun != null) {

            List<ProductSizeItem> tempSize = new ArrayList<>();
            for (int i = 0; i < colorInfoList.size(); i++) {
                if (productKuCun.getColorName().trim().equals(colorInfoList.get(i).getName().trim())) {
                    colorTagAdapter.setSelectedList(i);
                    tempSize.addAll(colorCoverList.get(colorInfoList.get(i).getName()));
                    sizeList.clear();
                    sizeList.addAll(tempSize);
                    sizeTagAdapter.notifyDataChanged();
                    break;
                }
            }

            for (int i = 0; i < tempSize.size(); i++) {
                if (productKuCun.getSpecName().trim().equals(tempSize.get(i).getSpecName().trim())) {
                    sizeTagAdapter.setSelectedList(i);
                    break;
                }
            }

            // The given object itself becomes the current item, not the matching element of
            // sizeList, so its own price and stock are shown and its count is set on submit.
            currentProductSizeItem = productKuCun;
            updateItemInfo(currentProductSizeItem);
        } else {
            // Without a preselected item, the first color is selected and its first size with
            // stock is chosen. If all of them are sold out, nothing is chosen and the current item
            // keeps whatever value it already had.
            colorTagAdapter.setSelectedList(0);
            for (int i = 0; i < sizeList.size(); i++) {
                if (sizeList.get(i).getListQty() - sizeList.get(i).getSaleQty() > 0) {
                    sizeTagAdapter.setSelectedList(i);
                    posisionList.clear();
                    posisionList.add(i);
                    updateItemInfo(sizeList, i);
                    break;
                }
            }
        }
    }

    /**
     * 0 shows the add-to-cart button; every other value hides it.
     */
    public void setSellType(int sellType){
        switch (sellType) {
            case 0://支持
                addProduct.setVisibility(VISIBLE);
                break;
            default://不支持
                addProduct.setVisibility(GONE);
                break;
        }
    }

    /**
     * 设置价格
     * @param money
     */
    public void setItemPrice(double money){
        // Overwrites the price text directly; the next selection change replaces it with the
        // item's own price.
        String moneyStr = "¥"+MallUtil.doubleToString(money);
        priceView.setText(moneyStr);
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    /**
     * Makes the item at position the current one and shows its price and the stock left, clamped
     * at 0 (list 5, sold 7 shows 0), plus the limit note when limit is non-zero. It also shows the
     * chosen color and spec and loads the cover image.
     */
    private void updateItemInfo(List<ProductSizeItem> arrayList, int position) {
        ProductSizeItem itemInfo = arrayList.get(position);
        currentProductSizeItem = itemInfo;

        //set item price
        String moneyStr = "";
        if (eventType == 1) {
            moneyStr = "¥" + MallUtil.doubleToString(itemInfo.getSalePrice());
        } else {
            moneyStr = "¥" + MallUtil.doubleToString(itemInfo.getEventPrice());
        }
        priceView.setText(moneyStr);
        //set item qty
        String stockStr = getResources().getString(R.string.product_stock);
        stockStr = stockStr.replace("?", String.valueOf((itemInfo.getListQty() - itemInfo.getSaleQty()) < 0 ? 0 : (itemInfo.getListQty() - itemInfo.getSaleQty())));

        if (limit != 0) {
            StringBuffer stringBuffer = new StringBuffer(stockStr).append("  本产品限购" + limit + "件");
            stockView.setText(stringBuffer.toString());
        } else {
            stockView.setText(stockStr);
        }


        //set describe
        String describeStr = getResources().getString(R.string.product_choose) + "：";
        describeStr = describeStr
                + itemInfo.getColorName() + "  " + itemInfo.getSpecName();

        describeView.setText(describeStr);
        //set cover
        String coverUrl = itemInfo.getCover();
        String qnUrl = MallUtil.qnUrl(coverUrl, padding * 8, padding * 8);
        GlideApp.with(getContext()).load(qnUrl).placeholder(getResources().getDrawable(R.drawable.placehold_main)).into(imageView);
    }

    /**
     * Same display as the positional overload, but it does not touch currentProductSizeItem; the
     * caller sets that first.
     */
    private void updateItemInfo(ProductSizeItem itemInfo) {
        //set item price
        String moneyStr = "";
        if (eventType == 1) {
            moneyStr = "¥" + MallUtil.doubleToString(itemInfo.getSalePrice());
        } else {
            moneyStr = "¥" + MallUtil.doubleToString(itemInfo.getEventPrice());
        }
        priceView.setText(moneyStr);
        //set item qty
        String stockStr = getResources().getString(R.string.product_stock);
        stockStr = stockStr.replace("?", String.valueOf((itemInfo.getListQty() - itemInfo.getSaleQty()) < 0 ? 0 : (itemInfo.getListQty() - itemInfo.getSaleQty())));

        if (limit != 0) {
            StringBuffer stringBuffer = new StringBuffer(stockStr).append("  本产品限购" + limit + "件");
            stockView.setText(stringBuffer.toString());
        } else {
            stockView.setText(stockStr);
        }

        //set describe
        String describeStr = getResources().getString(R.string.product_choose) + "：";
        describeStr = describeStr
                + itemInfo.getColorName() + "  " + itemInfo.getSpecName();

        describeView.setText(describeStr);
        //set cover
        String coverUrl = itemInfo.getCover();
        String qnUrl = MallUtil.qnUrl(coverUrl, padding * 8, padding * 8);
        GlideApp.with(getContext()).load(qnUrl).placeholder(getResources().getDrawable(R.drawable.placehold_main)).into(imageView);
    }

    /**
     * 修改数量
     *
     * @param isAdd 是否加法
     */
    private void changeCount(boolean isAdd) {
        // The quantity is read back from countView's text, so the displayed text is the only place
        // the count is kept.
        int i = Integer.parseInt(countView.getText().toString());
        TextView minusTextView = (TextView) findViewById(R.id.tf_product_minus);
        if (isAdd) {
            int temp = i + 1;
            // Checks run in order: purchase limit, then a chosen size, then stock. With limit 3 at
            // count 3, 4 > 3 stops the increment; with 2 left in stock, count 2 stops because 2 >=
            // 2.
            if (limit != 0 && temp > limit) {
                ToastUtils.showToast(GmallApplication.mContext, getResources().getString(R.string.limit));
                return;
            }
            if (currentProductSizeItem == null) {
                ToastUtils.showToast(GmallApplication.mContext, "请选择商品");
                return;
            }
            if (i >= (currentProductSizeItem.getListQty() - currentProductSizeItem.getSaleQty())) {
                ToastUtils.showToast(GmallApplication.mContext, "超出库存");
                return;
            }
            i = temp;
            // The first successful increment re-enables the minus button and restores its normal
            // text color.
            if (!minusTextView.isEnabled()) {
                minusTextView.setEnabled(true);
                minusTextView.setTextColor(getResources().getColor(R.color.textNormal));
            }
        } else {
            // The count never drops below 1. Decrementing from 2 leaves the button enabled at 1,
            // and the next tap at 1 only disables it.
            if (i <= 1) {
                minusTextView.setEnabled(false);
                minusTextView.setTextColor(getResources().getColor(R.color.colorLine));
                return;
            }
            i = i - 1;
        }
        countView.setText(String.valueOf(i));
    }

    /**
     * 确定购物车
     */
    private void confirmProductItem() {
        // Requires a chosen size with stock. The count is checked again further down because it is
        // not reset when the size changes: 3 chosen on one size, then a switch to a size with 2
        // left. With no listener, nothing happens after these first two checks.
        if(currentProductSizeItem == null){
            Toast.makeText(getContext(), "请选择商品", Toast.LENGTH_SHORT).show();
            return;
        }
        if(currentProductSizeItem.getListQty() - currentProductSizeItem.getSaleQty() <= 0){
            Toast.makeText(getContext(), "暂无库存", Toast.LENGTH_SHORT).show();
            return;
        }

        if (listener != null) {
            int count = Integer.parseInt(countView.getText().toString());
            if (count > currentProductSizeItem.getListQty() - currentProductSizeItem.getSaleQty()) {
                Toast.makeText(getContext(), "超出库存", Toast.LENGTH_SHORT).show();
                return;
            }
            // The count is written into the chosen item object before it is handed over, so the
            // listener receives the quantity inside that item.
            currentProductSizeItem.setCount(count);
            listener.comfirmProductItem(currentProductSizeItem);
        }
    }

    /**
     * Same checks and count handling as confirmProductItem, but it reports through addProductItem.
     * It runs from the add-to-cart button or when callers invoke it directly.
     */
    public void addProductItem(){
        if(currentProductSizeItem == null){
            Toast.makeText(getContext(), "请选择商品", Toast.LENGTH_SHORT).show();
            return;
        }
        if(currentProductSizeItem.getListQty() - currentProductSizeItem.getSaleQty() <= 0){
            Toast.makeText(getContext(), "暂无库存", Toast.LENGTH_SHORT).show();
            return;
        }
        if(listener != null){
            int count = Integer.parseInt(countView.getText().toString());
            if (count > currentProductSizeItem.getListQty() - currentProductSizeItem.getSaleQty()) {
                Toast.makeText(getContext(), "超出库存", Toast.LENGTH_SHORT).show();
                return;
            }
            currentProductSizeItem.setCount(count);
            listener.addProductItem(currentProductSizeItem);
        }
    }

    /**
     * Receives the chosen item, with its count already set, to confirm it or add it to the cart.
     */
    public interface OnProductItemListener {
        void comfirmProductItem(ProductSizeItem itemInfo);
        void addProductItem(ProductSizeItem itemInfo);
    }

    public void setOnProductItemListener(OnProductItemListener listener1) {
        this.listener = listener1;
    }

}
