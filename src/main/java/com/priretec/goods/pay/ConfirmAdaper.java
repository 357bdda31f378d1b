/*
 * Fills the order-confirmation list from one mixed list that holds shop headers, product entries,
 * per-shop total maps and a footer map. getItemViewType picks the row kind from each element's
 * runtime type and keys, and each bind fills the matching holder from the element at its position.
 * A product row also builds deposit and balance rows from the adapter's presaleInfo and price. The
 * footer reports user input through optional listeners: note text, invoice click, score toggle,
 * delivery type and pay type. Selection state lives on the adapter, and upDateWk rewrites the
 * balance view built most recently.
 */
package com.priretec.goods.pay;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.priretec.goods.R;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.main.ProductInfo;
import com.priretec.goods.main.ShopInfo;
import com.priretec.goods.main.tf.TFPresaleInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class ConfirmAdaper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Elements must be ShopInfo, ProductInfo or HashMap. The element at each position decides both
     * the view type and how the row is bound.
     */
    private ArrayList arrayList;
    private Context context;
    /**
     * Balance price view of the presale cell bound most recently. Each presale bind replaces it,
     * and it stays null until one is bound.
     */
    private TextView tvWk;
    private TFPresaleInfo presaleInfo;
    /**
     * Order price used for the balance, computed as price minus the presale deduction. upDateWk
     * takes a new price but does not store it here.
     */
    private double price;
    private OnPayTypeChangeListener onPayTypeChangeListener;
    private OnEditChangeListener onEditChangeListener;
    private OnConfrimInvoiceListener listener;
    private OnTypeChangeListener onTypeChangeListener;
    /**
     * Score-deduction toggle shared by every footer holder. The constructor sets it false, and
     * each tap on the score row flips it; binding never resets it.
     */
    private boolean isCheck;
    /**
     * Delivery-type views taken from the footer holder constructed most recently, so changeType
     * always draws its indicators into that holder's icons.
     */
    RelativeLayout rlType;
    LinearLayout llKd;
    LinearLayout llZt;
    ImageView ivKd;
    ImageView ivZt;

    public interface OnConfrimInvoiceListener {
        void clickInvoice();
        void checkUserScore(boolean b);
    }

    public interface OnEditChangeListener {
        void onEditChanged(String content);
    }
    public void setOnTypeChangeListener (OnTypeChangeListener onTypeChangeListener) {
        this.onTypeChangeListener = onTypeChangeListener;
    }

    public interface OnTypeChangeListener {
        void onTypeChange(int i);
    }
    public interface OnPayTypeChangeListener {
        void onPayTypeChange(int i);
    }

    /**
     * presaleInfo may be null, and then product rows get no deposit or balance rows.
     */
    public ConfirmAdaper(Context context, ArrayList arrayList, TFPresaleInfo presaleInfo, double price) {
        this.context = context;
        this.price = price;
        this.arrayList = arrayList;
        this.presaleInfo = presaleInfo;
        isCheck = false;
    }

    public void setOnPayTypeChangeListener(OnPayTypeChangeListener onPayTypeChangeListener) {
        this.onPayTypeChangeListener = onPayTypeChangeListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType: 1 is a shop header, 2 a product and 3 a shop total.
        // Any other value, which in practice is 4, gets the footer layout.
        if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.order_confirm_shop, parent, false);
            return new ConfirmShopHold(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(context).inflate(R.layout.order_confirm_cell, parent, false);
            return new ConfirmCellHold(view);
        } else if (viewType == 3) {
            View view = LayoutInflater.from(context).inflate(R.layout.order_confirm_cell_remark, parent, false);
            return new ConfirmTotalHold(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.order_confirm_footer, parent, false);
            return new ConfirmFooterHold(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ConfirmShopHold) {
            // This cast matches getItemViewType, which returns 1 only for ShopInfo elements.
            ShopInfo shopInfo = (ShopInfo) arrayList.get(position);
            ((ConfirmShopHold) holder).nameView.setText(shopInfo.getSTORE_NAME());

            // The cover URL is built through MallUtil.qnUrl with 100 by 100. It is then drawn
            // circle-cropped, with a placeholder shown while it loads.
            String qnUrl = MallUtil.qnUrl(shopInfo.getCover(),100,100);
            GlideApp.with(context)
                    .load(qnUrl)
                    .placeholder(context.getResources().getDrawable(R.drawable.placehold_main))
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .into(((ConfirmShopHold) holder).shopIcon);

        } else if (holder instanceof ConfirmCellHold) {

            ConfirmCellHold cellHold = (ConfirmCellHold) holder;

            // The product image is requested at the image view's width and height as measured at
            // the moment this row binds.
            ProductInfo productInfo = (ProductInfo)arrayList.get(position);

            //图片
            GlideApp.with(context)
                    .load(productInfo.getCOVER())
                    .override(cellHold.imageView.getWidth(), cellHold.imageView.getHeight())
                    .into(cellHold.imageView);

            //名称
            cellHold.nameView.setText(productInfo.getNAME());


            //颜色
            String colorString = productInfo.getCOLOR_NAME() + " " + productInfo.getSPEC_NAME();
            // The colour and spec names are joined by one space; through string concatenation a
            // null name appears as the text "null".
            cellHold.colorView.setText(colorString);


            //价格
            String mainPrice = "¥" + productInfo.getPRICE() + "x" + productInfo.getQTY();
            SpannableString priceString = new SpannableString(mainPrice);
            // With PRICE "12.50" and QTY 2, the text is "¥12.50x2" and priceEnd is 5 + 1 = 6, so
            // "¥12.50" is red and "x2" is gray.
            int priceEnd = productInfo.getPRICE().length() + 1;
            // The +1 covers the leading currency sign, so the red span ends right after the price
            // text.
            priceString.setSpan(new ForegroundColorSpan(Color.parseColor("#ee4f39")), 0, priceEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            priceString.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), priceEnd, priceString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            cellHold.priceView.setText(priceString);

            //定金抵扣
            loadPresaleView(cellHold);
        } else if (holder instanceof ConfirmTotalHold) {

            // Type 3 maps carry showExpress (Integer), an optional express (double), price
            // (String) and count.
            HashMap params = (HashMap) arrayList.get(position);
            // With no showExpress key, the fee area keeps whatever an earlier bind of this
            // recycled holder left in it.
            if (params.containsKey("showExpress")) {
                if ((Integer) params.get("showExpress") == 1) {

                    // The fee defaults to zero when express is absent, and showExpress then
                    // renders the free-shipping text.
                    double express = 0;
                    if (params.containsKey("express")){
                        express = (double) params.get("express");
                    }

                    ((ConfirmTotalHold) holder).showExpress(express);
                } else {
                    ((ConfirmTotalHold) holder).clearExpress();
                }
            }

            // In this map, price is already a string; the footer map stores its amounts as
            // doubles.
            String priceString = "¥" + (String) params.get("price");
            SpannableString spannableString = new SpannableString("共计" + params.get("count") + "件商品,合计:" + priceString);
            // Example: count 3 and price "59.00" give "共计3件商品,合计:¥59.00". The price part "¥59.00"
            // has 6 characters, so the last 6 are red and everything before them is gray.
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), 0, spannableString.length() - priceString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ee4f39")), spannableString.length() - priceString.length(), spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ((ConfirmTotalHold) holder).totalView.setText(spannableString);

        } else if (holder instanceof ConfirmFooterHold) {

            ConfirmFooterHold footerHold = (ConfirmFooterHold) holder;

            // Footer map keys: invoice (String); origin, disacount and express (doubles);
            // showExpress (int); and the optional coupon (double) and score (String).
            HashMap params = (HashMap) arrayList.get(position);

            String invoice = (String) params.get("invoice");
            footerHold.invoiceView.setText(invoice);

            // origin is shown as the goods total. disacount is shown as a deduction with a minus
            // sign.
            String total = "¥" + MallUtil.doubleToString((double) params.get("origin"));
            footerHold.totalView.setText(total);

            String discount = "-¥" + MallUtil.doubleToString((double) params.get("disacount"));
            footerHold.discountView.setText(discount);

            // When "score" is absent, the row shows zero and is hidden. Otherwise it is shown.
            if (params.containsKey("score")) {
                String scoreMax = (String) params.get("score");
                footerHold.scoreView.setText(scoreMax);
                footerHold.scoreLayout.setVisibility(View.VISIBLE);
            } else  {
                String scoreMax = "-¥0.00";
                footerHold.scoreView.setText(scoreMax);
                footerHold.scoreLayout.setVisibility(View.GONE);
            }

            // The fee counts only when showExpress is 1. For any other value it shows as zero; for
            // example, showExpress 0 with express 12 shows "+¥" followed by zero formatted.
            double express = (int)params.get("showExpress") == 1 ? (double)params.get("express") : 0;
            String expressString = "+¥" + MallUtil.doubleToString(express);
            footerHold.expressView.setText(expressString);

            // Without a coupon key the text is fixed at "-¥0.00", so the coupon row is never
            // hidden.
            if (params.containsKey("coupon")) {
                String coupon = "-¥" + MallUtil.doubleToString((double)params.get("coupon"));
                footerHold.couponView.setText(coupon);
            } else {
                footerHold.couponView.setText("-¥0.00");
            }
        }
    }

    /**
     * Adds deposit and balance rows to the cell's presale layout. It does nothing when presaleInfo
     * is null or its type is above 1. Earlier rows are removed before the rows are added on each
     * bind.
     */
    private void loadPresaleView(ConfirmCellHold cellHold) {
        if (presaleInfo == null)
            return;

        if (presaleInfo.getPresaleType() > 1)
            return;

        // The density is truncated toward zero. A density of 2.75 gives 2, so the row height is
        // 160 px.
        int screenDensity = (int)MallUtil.screenDensity(context);

        cellHold.layout.removeAllViews();
        LinearLayout leftLayout = new LinearLayout(context);
        leftLayout.setOrientation(LinearLayout.VERTICAL);
        leftLayout.setBackgroundColor(Color.WHITE);
        // Both columns share this fixed height. Zero width with weight 1 splits the row width
        // equally between them.
        int layoutHeight = 80 * screenDensity;
        LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(0, layoutHeight);
        leftParams.weight = 1;
        cellHold.layout.addView(leftLayout, leftParams);

        TextView depositView = new TextView(context);
        depositView.setTextColor(context.getResources().getColor(R.color.textNormal));
        depositView.setTextSize(12);
        depositView.setGravity(Gravity.CENTER_VERTICAL);
        depositView.setText("定金");
        // The two label rows of 40 * density each exactly fill the left column's 80 * density.
        LinearLayout.LayoutParams depositParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 40 * screenDensity);
        leftLayout.addView(depositView, depositParams);

        TextView wkView = new TextView(context);
        wkView.setTextColor(context.getResources().getColor(R.color.textNormal));
        wkView.setTextSize(12);
        wkView.setGravity(Gravity.CENTER_VERTICAL);
        wkView.setText("尾款");
        LinearLayout.LayoutParams wkParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 40 * screenDensity);
        leftLayout.addView(wkView, wkParams);


        LinearLayout rightLayout = new LinearLayout(context);
        rightLayout.setOrientation(LinearLayout.VERTICAL);
        rightLayout.setBackgroundColor(Color.WHITE);
        LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(0, layoutHeight);
        rightParams.weight = 1;
        cellHold.layout.addView(rightLayout, rightParams);

        TextView depositPriceView = new TextView(context);
        depositPriceView.setTextColor(context.getResources().getColor(R.color.textNormal));
        depositPriceView.setTextSize(9);
        depositPriceView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        String depositString = "¥" + MallUtil.doubleToString(presaleInfo.getPresaleDeposit());
        depositPriceView.setText(depositString);
        // The right column's rows use zero height and weight 1, so each of its four rows gets a
        // quarter of the height, for example 40 px each at density 2.
        LinearLayout.LayoutParams depositPriceParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        depositPriceParams.weight = 1;
        rightLayout.addView(depositPriceView,depositPriceParams);

        TextView discountTipView = new TextView(context);
        discountTipView.setTextColor(context.getResources().getColor(R.color.banner_red));
        discountTipView.setTextSize(9);
        discountTipView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        // The per-unit deduction comes from getPresaleBouns, the same amount that is subtracted to
        // get the balance below.
        String discountString = "(单价定金可抵扣" + MallUtil.doubleToString(presaleInfo.getPresaleBouns()) + "元)";
        discountTipView.setText(discountString);
        LinearLayout.LayoutParams discountTipParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        discountTipParams.weight = 1;
        rightLayout.addView(discountTipView, discountTipParams);

        // Kept in the field so upDateWk can rewrite this view later; the next presale bind
        // replaces the reference.
        tvWk = new TextView(context);
        tvWk.setTextColor(context.getResources().getColor(R.color.textNormal));
        tvWk.setTextSize(9);
        tvWk.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        // Example: a price of 100 and a deduction of 30 give a balance of 70 before formatting.
        String wkprice = "¥" + MallUtil.doubleToString(price - presaleInfo.getPresaleBouns());
        tvWk.setText(wkprice);
        LinearLayout.LayoutParams wkpricePramasd = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        wkpricePramasd.weight = 1;
        rightLayout.addView(tvWk,wkpricePramasd);

        TextView tipView = new TextView(context);
        tipView.setTextColor(context.getResources().getColor(R.color.colorLightGray));
        tipView.setTextSize(9);
        tipView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        tipView.setText("先付定金，再付尾款");
        LinearLayout.LayoutParams tipViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        tipViewParams.weight = 1;
        rightLayout.addView(tipView, tipViewParams);
    }

    @Override
    public int getItemCount() {
        // Every element gets exactly one row, including headers and maps.
        return arrayList.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object obj = arrayList.get(position);


        if (obj instanceof ShopInfo) {
            return 1;
        } else if (obj instanceof ProductInfo) {
            return 2;
        } else if (obj instanceof HashMap) {
            // The invoice key marks the footer map, and a map without it is a shop total.
            if (((HashMap) obj).containsKey("invoice")) {
                return 4;
            } else {
                return 3;
            }

        } else {
            // Any other element type also gets the footer view type.
            return 4;
        }
    }

    class ConfirmShopHold extends RecyclerView.ViewHolder {


        TextView nameView;
        ImageView shopIcon;

        public ConfirmShopHold(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.order_confirm_cell_shopName);
            shopIcon = (ImageView) itemView.findViewById(R.id.order_confirm_shop_cover);
        }
    }

    class ConfirmCellHold extends RecyclerView.ViewHolder {

        ImageView imageView;
        TextView nameView;
        TextView colorView;
        TextView priceView;
        LinearLayout layout;

        public ConfirmCellHold(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.order_confirm_cell_image);
            nameView = (TextView) itemView.findViewById(R.id.order_confirm_cell_name);
            colorView = (TextView) itemView.findViewById(R.id.order_confirm_cell_color);
            priceView = (TextView) itemView.findViewById(R.id.order_confirm_cell_price);
            layout = (LinearLayout) itemView.findViewById(R.id.order_confirm_cell_presale);
        }


    }

    class ConfirmTotalHold extends RecyclerView.ViewHolder {

        TextView totalView;
        LinearLayout expressView;
        LinearLayout extraLayout;
        LinearLayout layout;

        public ConfirmTotalHold(View itemView) {
            super(itemView);
            totalView = (TextView) itemView.findViewById(R.id.order_confirm_remark_total);
            layout = (LinearLayout) itemView.findViewById(R.id.order_confirm_presale_remark);
            extraLayout = (LinearLayout) itemView.findViewById(R.id.order_confirm_remark_extra);

        }

        /**
         * Fills in the fee area, creating the fee view only on first use.
         */
        public void showExpress(double expressPrice) {

            if (expressView == null) {
                // With a non-null root, View.inflate attaches the layout to extraLayout and
                // returns extraLayout itself. The null check keeps the fee view from being added
                // twice when the holder is rebound.
                expressView = (LinearLayout) View.inflate(context, R.layout.delivery_fee_view, extraLayout);
            }

            TextView price = (TextView) expressView.findViewById(R.id.delivery_view_price);
            // An expressPrice of exactly 0 shows the free-shipping text; any other value shows the
            // formatted fee.
            String string = expressPrice == 0 ? "免邮费" : ("快递 ¥" + MallUtil.doubleToString(expressPrice));
            price.setText(string);

        }

        public void clearExpress() {

            // Resetting expressView to null makes the next showExpress inflate the fee view again
            // instead of searching an emptied container.
            if (expressView != null) {
                extraLayout.removeAllViews();
                expressView = null;
            }
        }
    }

    class ConfirmFooterHold extends RecyclerView.ViewHolder {

        TextView invoiceView;
        EditText editText;
        TextView totalView;
        TextView discountView;
        TextView scoreDiscountView;
        TextView expressView;
        TextView couponView;
        LinearLayout scoreLayout;
        TextView scoreView;
        ImageView scoreCheckView;
        LinearLayout wxLayout, aliLayout;
        ImageView imgWx,imgAli;

        public ConfirmFooterHold(View itemView) {
            super(itemView);
            invoiceView = itemView.findViewById(R.id.confirm_footer_invoice);
            scoreDiscountView = itemView.findViewById(R.id.confirm_footer_score_discount);
            editText = itemView.findViewById(R.id.et_note);
            wxLayout = itemView.findViewById(R.id.layout_wx_pay);
            aliLayout = itemView.findViewById(R.id.layout_ali_pay);
            imgWx = itemView.findViewById(R.id.img_wx_pay);
            imgAli = itemView.findViewById(R.id.img_ali_pay);
            // onTextChanged forwards the whole current note text on each change, not just the
            // changed range.
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (onEditChangeListener != null){
                        onEditChangeListener.onEditChanged(editText.getText().toString());
                    }

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            invoiceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null)
                        listener.clickInvoice();
                }
            });

            totalView = itemView.findViewById(R.id.confirm_footer_total_price);
            expressView = itemView.findViewById(R.id.confirm_footer_express_price);
            discountView = itemView.findViewById(R.id.confirm_footer_discount);
            couponView = itemView.findViewById(R.id.confirm_footer_coupon);

            scoreLayout = itemView.findViewById(R.id.order_confirm_score);
            scoreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The flag lives on the adapter, so the icon is swapped from the flipped
                    // value, and the listener then receives that same value.
                    isCheck = !isCheck;
                    if (isCheck){
                        scoreCheckView.setImageDrawable(context.getResources().getDrawable(R.drawable.rectangle_check));
                    }else {
                        scoreCheckView.setImageDrawable(context.getResources().getDrawable(R.drawable.rectangle_uncheck));
                    }

                    if (listener != null)
                        listener.checkUserScore(isCheck);
                }
            });
            scoreView = itemView.findViewById(R.id.order_score_value);
            scoreCheckView = (ImageView) itemView.findViewById(R.id.order_score_check);


            // These are adapter fields, so each footer holder created overwrites them. changeType
            // then draws into the icons of the latest footer.
            rlType = (RelativeLayout) itemView.findViewById(R.id.rl_type);
            llKd = (LinearLayout) itemView.findViewById(R.id.ll_kd);
            llZt = (LinearLayout) itemView.findViewById(R.id.ll_zt);
            ivKd = (ImageView) itemView.findViewById(R.id.iv_kd);
            ivZt = (ImageView) itemView.findViewById(R.id.iv_zt);
            rlType.setVisibility(View.VISIBLE);
            llZt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The ll_zt tap passes true and the ll_kd tap passes false, which changeType
                    // reports as 2 and 1.
                    changeType(true);

                }
            });
            llKd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    changeType(false);
                }
            });
            aliLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The checked icon moves to this row before the listener is told. The ali row
                    // reports 2 and the wx row reports 1.
                    imgAli.setImageResource(R.drawable.nm_checked);
                    imgWx.setImageResource(R.drawable.nm_unchecked);
                    changePayType(2);
                }
            });
            wxLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    imgWx.setImageResource(R.drawable.nm_checked);
                    imgAli.setImageResource(R.drawable.nm_unchecked);
                    changePayType(1);
                }
            });
        }
    }
    /**
     * Reports the pay code, 1 or 2 from the footer rows, only when a listener is set; no selection
     * is stored.
     */
    public void changePayType(int i){
        if (onPayTypeChangeListener != null){
            onPayTypeChangeListener.onPayTypeChange(i);
        }
    }

    /**
     * Writes price minus the presale deduction to the balance view bound most recently, and does
     * nothing if no presale row has been built. The new price is not kept, so a later rebind shows
     * the constructor price again.
     */
    public void upDateWk(double price){
        String wkprice = "¥" + MallUtil.doubleToString(price - presaleInfo.getPresaleBouns());
        if (tvWk != null) {
            tvWk.setText(wkprice);
        }
    }

    public void setOnEditChangeListener(OnEditChangeListener onEditChangeListener) {
        this.onEditChangeListener = onEditChangeListener;
    }

    public void setOnConfrimInvoiceListener(OnConfrimInvoiceListener listener) {
        this.listener = listener;
    }

    private void changeType(boolean zt){
        // Both indicators are reloaded at 10 dp square, the chosen one red and the other gray; the
        // listener then gets 2 for true and 1 for false.
        GlideApp.with(context).load(zt ? R.drawable.red_point : R.drawable.gray_point)
                .override(MallUtil.dp2px(context, 10), MallUtil.dp2px(context, 10)).into(ivZt);
        GlideApp.with(context).load(!zt ? R.drawable.red_point : R.drawable.gray_point)
                .override(MallUtil.dp2px(context, 10), MallUtil.dp2px(context, 10)).into(ivKd);
        if (onTypeChangeListener != null)
            onTypeChangeListener.onTypeChange(zt ? 2:1);

    }
}
