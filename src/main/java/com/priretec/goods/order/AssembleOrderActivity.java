/*
 * Loads one order from the server and builds its detail screen entirely in code, covering either a
 * group-buy order or a funding order. onCreate reads the order id from the launching intent and
 * calls fetchOrder, which posts an "OrderFilter" request; both request callbacks go to
 * orderResponse. On success, orderResponse parses the first element of DATA.ORDER_LIST into an
 * AssembleOrderInfo and stores it in orderInfo. It then calls loadOrderInfo if the order has an
 * assemble section, or loadOrderFundingView if it has a funding section. Both builders append rows
 * to scrollWrap in a fixed top-to-bottom order through shared helpers that read orderInfo and
 * padding, so those fields must be set before any helper runs.
 */
package com.priretec.goods.order;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priretec.goods.R;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.Utils.Topbar;
import com.priretec.goods.user.OrderDetailInfo;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;

import org.json.JSONArray;
import org.json.JSONObject;

public class AssembleOrderActivity extends AppCompatActivity {
    /**
     * Vertical container inside the scroll view; every builder appends to it, so the order of
     * calls decides the on-screen order.
     */
    private LinearLayout scrollWrap;
    /**
     * Base spacing of 10dp converted to pixels; row heights and margins are multiples of it, e.g.
     * padding * 5 gives a 50dp row.
     */
    private int padding;
    /**
     * Taken from the "id" extra and sent as the request's ID field.
     */
    private String orderId;
    /**
     * Stays null until a successful response is parsed; every add* helper dereferences it, so they
     * may only run after orderResponse has set it.
     */
    private AssembleOrderInfo orderInfo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assemble_order);

        Topbar bar = findViewById(R.id.assemble_order_bar);
        bar.setTitle(this.getResources().getString(R.string.order_detail));
        bar.setOnTopbarClick(new Topbar.topbarClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {

            }
        });

        // Without a non-empty "id" extra the method returns before scrollWrap and padding are set
        // and before any request is sent, so only the top bar is shown.
        Intent intent = this.getIntent();
        orderId = intent.getStringExtra("id");
        if (TextUtils.isEmpty(orderId))
            return;
        scrollWrap = findViewById(R.id.assemble_order_wrap);
        padding = MallUtil.dp2px(this,10);
        // Only the presence of the "funding" extra matters, not its value: present selects the
        // funding query, absent selects the assemble query.
        if (intent.hasExtra("funding")) {
            fetchOrder(false);
        }
        else {
            fetchOrder(true);
        }

    }

    /**
     * Shows a loading dialog, builds the request body and posts it asynchronously; orderResponse
     * cancels the dialog in both callbacks. For example, assemble = true with orderId "42" sends
     * {"ID":"42","IS_ASSEMBLE":true}.
     */
    private void fetchOrder(boolean assemble) {
        LoadingDialog.make(this).show();
        try {
            JSONObject req = new JSONObject();
            req.put("ID",orderId);
            if (assemble)
                req.put("IS_ASSEMBLE",true);
            else
                req.put("IS_FUNDING",true);
            // Each callback passes exactly one meaningful argument to orderResponse, leaving the
            // other empty, so orderResponse can tell success from failure by errorMsg alone.
            HttpClient.getInstance(this).requestAsynPost("OrderFilter", req, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    orderResponse(result,"");
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    orderResponse("",errorMsg);
                }
            });

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A non-empty errorMsg means a transport failure and only shows a toast. Otherwise result is
     * parsed as JSON, and business errors and layout building are handled below.
     */
    private void orderResponse(String result, String errorMsg) {
        // Cancelled first so the dialog closes on every path, including the early returns and the
        // parse-error catch below.
        LoadingDialog.cancel();
        if (!TextUtils.isEmpty(errorMsg))
            Toast.makeText(this,errorMsg,Toast.LENGTH_SHORT).show();
        else {
            try {
                JSONObject res = new JSONObject(result);
                // A missing CODE reads as 0 and is compared with ResponseCodeUtils.CODE_SUCCESS
                // like any other value.
                int code = res.optInt("CODE", 0);
                if (code != ResponseCodeUtils.CODE_SUCCESS) {
                    // The server's ERROR text is preferred; when it is absent or empty, the
                    // generic network error string is shown instead.
                    String error = res.optString("ERROR");
                    if (TextUtils.isEmpty(error))
                        error = this.getResources().getString(R.string.net_error);
                    Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
                } else {
                    JSONObject data = res.optJSONObject("DATA");
                    // A missing DATA object or an empty ORDER_LIST ends silently, leaving the
                    // screen with only the top bar.
                    if (data == null)
                        return;
                    JSONArray orders = data.optJSONArray("ORDER_LIST");
                    if (orders == null || orders.length() == 0)
                        return;
                    // Only the first order is used, even if the list holds more.
                    JSONObject order = orders.optJSONObject(0);
                    orderInfo = new AssembleOrderInfo(order);
                    // The assemble section is checked first, so an order carrying both sections is
                    // shown with the assemble layout; an order carrying neither shows nothing.
                    if (orderInfo.getOrderAssemble() != null) {
                        loadOrderInfo();
                    }
                    else if (orderInfo.getFundingItem() != null) {
                        loadOrderFundingView();
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Layout for funding orders: a status line, then the funding code row, the order info block,
     * address, product cell, invoice, remark and amount rows, and finally the pay bar. The product
     * cell adds extra funding details because fundingItem is non-null here.
     */
    private void loadOrderFundingView() {    // 加载AssembleOrderInfo信息
        int itemMargin = MallUtil.dp2px(this,10);
        TextView status_tv = new TextView(this);
        status_tv.setTextSize(14);
        status_tv.setTextColor(getResources().getColor(R.color.textNormal));
        status_tv.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams layPar = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The doubled top margin (20dp) separates the status line from the top bar.
        layPar.setMargins(itemMargin,itemMargin * 2,itemMargin,itemMargin);
        scrollWrap.addView(status_tv,layPar);
        // Only statuses 1 and 2 have their own text; every other value, including 0, shows the
        // failure text.
        if (orderInfo.getFundingItem().getStatus() == 1) {
            status_tv.setText(getResources().getString(R.string.in_funding));
        }
        else if (orderInfo.getFundingItem().getStatus() == 2){
            status_tv.setText(getResources().getString(R.string.funding_success));
        }
        else {
            status_tv.setText(getResources().getString(R.string.funding_failed));
        }

        String codeStr = orderInfo.getFundingItem().getCode();
        addHorWrap(scrollWrap,getResources().getString(R.string.funding_code),codeStr,false);

        // The same tail as in loadOrderInfo follows from here; keep the two in step when changing
        // the row order.
        addOrderInfoView();
        addAddressView();
        addProductInfoView();
        String invoiceTitle = orderInfo.getInvoiceTitle();
        if (TextUtils.isEmpty(invoiceTitle))
            invoiceTitle = getResources().getString(R.string.no_need);
        addHorSeprateView(scrollWrap,getResources().getString(R.string.invoice_title) + "：",invoiceTitle);
        String remark = orderInfo.getRemark();
        if (TextUtils.isEmpty(remark))
            remark = getResources().getString(R.string.nothing);
        addHorSeprateView(scrollWrap,getResources().getString(R.string.order_remark) + "：",remark);
        addHorSeprateView(scrollWrap,getResources().getString(R.string.order_amount) + "：","¥" + MallUtil.doubleToString(orderInfo.getAmount()));
        addPayView();
    }

    /**
     * Layout for group-buy orders. Assemble status 2 shows the assemble code followed by the
     * three-row order info block. Any other status shows a state row, the order time and the
     * assemble code instead. Both branches then share the same address, product, invoice, remark,
     * amount and pay sections.
     */
    private void loadOrderInfo() {
        int status = orderInfo.getOrderAssemble().getStatus();
        if (status == 2) {
            addHorWrap(scrollWrap,getResources().getString(R.string.order_assemble_code),orderInfo.getOrderAssemble().getCode(),false);
            addOrderInfoView();
        }
        else {
            LinearLayout stateWrap = new LinearLayout(this);
            stateWrap.setBackgroundColor(Color.WHITE);
            stateWrap.setOrientation(LinearLayout.HORIZONTAL);
            stateWrap.setPadding(padding,0,padding,0);
            Drawable drawable = getResources().getDrawable(R.drawable.view_bottom_line);
            stateWrap.setBackground(drawable);
            // A fixed 50dp row; the 30dp text view inside it, with a 10dp top margin, fills the
            // remaining height.
            LinearLayout.LayoutParams layPar2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, padding * 5);
            scrollWrap.addView(stateWrap,layPar2);

            TextView state_tv = new TextView(this);
            state_tv.setTextSize(14);
            state_tv.setTextColor(getResources().getColor(R.color.colorLightGray));
            LinearLayout.LayoutParams layPar = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, padding * 3);
            layPar.setMargins(0,padding,0,0);
            stateWrap.addView(state_tv,layPar);

            // Only statuses 1 and 3 set text, so any other non-2 status leaves the state row
            // blank.
            if (status == 1) {
                state_tv.setText(getResources().getString(R.string.order_assemble_active));
            } else if (status == 3) {
                state_tv.setText(getResources().getString(R.string.order_assemble_failed));
            }
            addHorWrap(scrollWrap,getResources().getString(R.string.order_time),orderInfo.getOrderTime(),false);
            addHorWrap(scrollWrap,getResources().getString(R.string.order_assemble_code),orderInfo.getOrderAssemble().getCode(),false);
        }
        addAddressView();
        addProductInfoView();
        String invoiceTitle = orderInfo.getInvoiceTitle();
        // An empty invoice title is shown as the "no need" string rather than a blank value.
        if (TextUtils.isEmpty(invoiceTitle))
            invoiceTitle = getResources().getString(R.string.no_need);
        addHorSeprateView(scrollWrap,getResources().getString(R.string.invoice_title) + "：",invoiceTitle);
        String remark = orderInfo.getRemark();
        if (TextUtils.isEmpty(remark))
            remark = getResources().getString(R.string.nothing);
        addHorSeprateView(scrollWrap,getResources().getString(R.string.order_remark) + "：",remark);
        addHorSeprateView(scrollWrap,getResources().getString(R.string.order_amount) + "：","¥" + MallUtil.doubleToString(orderInfo.getAmount()));
        addPayView();
    }

    /**
     * Appends a block with a top line drawable that holds status text, order number and order
     * time. It uses addOrderHorWrap, whose rows have no bottom margin and so sit closer together
     * than addHorWrap rows.
     */
    private void addOrderInfoView() {
        LinearLayout orderWrap = new LinearLayout(this);
        Drawable drawable = getResources().getDrawable(R.drawable.view_top_line);
        orderWrap.setBackground(drawable);
        orderWrap.setOrientation(LinearLayout.VERTICAL);
        // 5dp on top and 10dp at the bottom, because the rows carry only a top text padding.
        orderWrap.setPadding(0,padding / 2,0,padding);
        LinearLayout.LayoutParams layPar = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        scrollWrap.addView(orderWrap,layPar);

        addOrderHorWrap(orderWrap,getResources().getString(R.string.order_status),orderInfo.getDisplayStatusText());
        addOrderHorWrap(orderWrap,getResources().getString(R.string.order_code),orderInfo.getOrderNo());
        addOrderHorWrap(orderWrap,getResources().getString(R.string.order_time),orderInfo.getOrderTime());
    }

    /**
     * Builds the funding description, postage and delivery lines inside infoWrap. Only
     * addProductInfoView calls it, passing the product cell's extra container, and only when
     * fundingItem is non-null.
     */
    private void loadFundingInfo(LinearLayout infoWrap) {
        int itemMargin = MallUtil.dp2px(this,10);

        LinearLayout fundingWrap = new LinearLayout(this);
        fundingWrap.setBackgroundColor(Color.WHITE);
        fundingWrap.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layPar = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        infoWrap.addView(fundingWrap,layPar);

        TextView funding_tv = new TextView(this);
        funding_tv.setTextSize(12);
        funding_tv.setTextColor(getResources().getColor(R.color.textNormal));
        funding_tv.setBackground(getResources().getDrawable(R.drawable.view_bottom_line));
        funding_tv.setPadding(itemMargin,itemMargin,itemMargin,itemMargin);
        LinearLayout.LayoutParams layPar1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        fundingWrap.addView(funding_tv,layPar1);

        // Reads the first order detail, so the order must contain at least one detail.
        OrderDetailInfo product = orderInfo.getDetailInfos().get(0);
        // Every "?" in the funding_describe resource is replaced with the formatted order amount,
        // and the product's original price is appended after it.
        String priceStr = getResources().getString(R.string.funding_describe).replace("?",MallUtil.doubleToString(orderInfo.getAmount()));
        priceStr += MallUtil.doubleToString(product.getOrginPrice());
        String title = product.getName();
        // For example, name "Mug", colour "Red", spec "L" and qty 2 give "Mug Red/L 2件".
        title += " " + product.getColorName() + "/" + product.getSpecName();
        title += " " + product.getQty() + "件";
        funding_tv.setText(priceStr + title);

        TextView postage_tv = new TextView(this);
        postage_tv.setTextSize(12);
        postage_tv.setTextColor(getResources().getColor(R.color.colorLightGray));
        postage_tv.setGravity(Gravity.CENTER_VERTICAL);
        postage_tv.setPadding(itemMargin,0,itemMargin,0);
        LinearLayout.LayoutParams layPar2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemMargin * 3);
        fundingWrap.addView(postage_tv,layPar2);
        // Fixed literal texts that do not depend on the order data.
        postage_tv.setText("运费：免邮");

        TextView delivery_tv = new TextView(this);
        delivery_tv.setTextSize(12);
        delivery_tv.setTextColor(getResources().getColor(R.color.colorLightGray));
        delivery_tv.setGravity(Gravity.CENTER_VERTICAL);
        delivery_tv.setPadding(itemMargin,0,itemMargin,0);
        LinearLayout.LayoutParams layPar3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemMargin * 3);
        fundingWrap.addView(delivery_tv,layPar3);

        delivery_tv.setText("预计发货时间：众筹项目结束7天后");
    }

    /**
     * Appends the receiver block: a grey wrapper whose 10dp vertical padding forms gaps above and
     * below a white panel. The panel holds the receiver/phone row, the full address and a
     * decorative strip at the bottom.
     */
    private void addAddressView() {
        LinearLayout addrWrap = new LinearLayout(this);
        addrWrap.setBackgroundColor(getResources().getColor(R.color.viewBg));
        addrWrap.setPadding(0,padding,0,padding);
        addrWrap.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layPar = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        scrollWrap.addView(addrWrap,layPar);

        LinearLayout infoWrap = new LinearLayout(this);
        infoWrap.setBackgroundColor(Color.WHITE);
        infoWrap.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layPar1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        addrWrap.addView(infoWrap,layPar1);

        // isName = true gives the receiver's name the normal text colour instead of the light grey
        // used for labels.
        addHorWrap(infoWrap,orderInfo.getReceiver(),orderInfo.getTelPhone(),true);

        TextView addressTv = new TextView(this);
        addressTv.setTextSize(12);
        addressTv.setTextColor(getResources().getColor(R.color.colorLightGray));
        // The parts are joined with no separators, in province, city, county, street, address
        // order.
        String str =  orderInfo.getProvince() + orderInfo.getCity() + orderInfo.getCounty() + orderInfo.getStreet() + orderInfo.getAddress();
        addressTv.setText(str);
        LinearLayout.LayoutParams layPar2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layPar2.setMargins(padding,0,padding,padding);
        infoWrap.addView(addressTv,layPar2);

        ImageView bottomImg = new ImageView(this);
        bottomImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        bottomImg.setImageDrawable(getResources().getDrawable(R.drawable.address_bottom_view));
        // padding / 5 is integer division, giving a strip of about 2dp; for example, padding 30px
        // gives 6px.
        LinearLayout.LayoutParams bottomLay = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, padding/5);
        infoWrap.addView(bottomImg,bottomLay);
    }

    /**
     * Appends a label/value row with a fixed label width of padding * 10 (100dp), so values line
     * up across rows. Unlike addHorWrap it adds no bottom margin and always uses the grey label
     * colour.
     */
    private void addOrderHorWrap(LinearLayout parent,String title,String result) {
        LinearLayout horWrap = new LinearLayout(this);
        horWrap.setBackgroundColor(Color.WHITE);
        horWrap.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams layPar = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layPar.setMargins(padding,0,padding,0);
        parent.addView(horWrap,layPar);

        TextView title_tv = new TextView(this);
        title_tv.setBackgroundColor(Color.WHITE);
        title_tv.setTextSize(13);
        title_tv.setTextColor(getResources().getColor(R.color.colorLightGray));
        title_tv.setText(title);
        title_tv.setPadding(0,padding,0,0);
        LinearLayout.LayoutParams layPar1 = new LinearLayout.LayoutParams(padding * 10, LinearLayout.LayoutParams.WRAP_CONTENT);
        horWrap.addView(title_tv,layPar1);

        TextView result_tv = new TextView(this);
        result_tv.setTextColor(getResources().getColor(R.color.textNormal));
        result_tv.setTextSize(13);
        result_tv.setText(result);
        LinearLayout.LayoutParams layPar2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        horWrap.addView(result_tv,layPar2);
    }

    /**
     * Same two-column layout as addOrderHorWrap, but with a bottom margin of padding between rows.
     * isName switches the label to the normal text colour, as used for the receiver name.
     */
    private void addHorWrap(LinearLayout parent, String title, String result, boolean isName) {
        LinearLayout horWrap = new LinearLayout(this);
        horWrap.setBackgroundColor(Color.WHITE);
        horWrap.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams layPar = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layPar.setMargins(padding,0,padding,padding);
        parent.addView(horWrap,layPar);

        TextView title_tv = new TextView(this);
        title_tv.setBackgroundColor(Color.WHITE);
        title_tv.setTextSize(13);
        if (isName)
            title_tv.setTextColor(getResources().getColor(R.color.textNormal));
        else
            title_tv.setTextColor(getResources().getColor(R.color.colorLightGray));
        title_tv.setText(title);
        title_tv.setPadding(0,padding,0,0);
        LinearLayout.LayoutParams layPar1 = new LinearLayout.LayoutParams(padding * 10, LinearLayout.LayoutParams.WRAP_CONTENT);
        horWrap.addView(title_tv,layPar1);

        TextView result_tv = new TextView(this);
        result_tv.setTextColor(getResources().getColor(R.color.textNormal));
        result_tv.setTextSize(13);
        result_tv.setText(result);
        LinearLayout.LayoutParams layPar2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        horWrap.addView(result_tv,layPar2);
    }

    /**
     * With attachToRoot = true, inflate returns scrollWrap itself rather than the cell. The
     * findViewById calls below therefore search the whole container for the cell's ids, which
     * assumes the cell is added only once.
     */
    private void addProductInfoView() {
        LinearLayout productWrap = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.assemble_order_cell,scrollWrap,true);

        ImageView logoImg = productWrap.findViewById(R.id.assemble_order_cell_store_image);
        // The store logo is always the bundled drawable, not an image from the order.
        GlideApp.with(this).load(getResources().getDrawable(R.drawable.login_icon)).into(logoImg);
        TextView name_tv = productWrap.findViewById(R.id.assemble_order_cell_store_name);
        name_tv.setText(orderInfo.getStoreName());

        // The cell shows only the first order detail, even if the order has several.
        OrderDetailInfo product = orderInfo.getDetailInfos().get(0);
        ImageView productImg = productWrap.findViewById(R.id.assemble_order_cell_image);
        GlideApp.with(this).load(product.getCover()).into(productImg);
        TextView product_tv = productWrap.findViewById(R.id.assemble_order_cell_name);
        product_tv.setText(product.getName());
        TextView count_tv = productWrap.findViewById(R.id.assemble_order_cell_count);
        count_tv.setText("x" + product.getQty());
        TextView attr_tv = productWrap.findViewById(R.id.assemble_order_cell_attribute);
        String attr = getResources().getString(R.string.color) + "：" + product.getColorName() + "  " + getResources().getString(R.string.product_spec) + "：" + product.getSpecName();
        attr_tv.setText(attr);
        TextView price_tv = productWrap.findViewById(R.id.assemble_order_cell_price);
        String priceStr = "¥" + MallUtil.doubleToString(product.getPrice());
        SpannableString spannableString = new SpannableString(priceStr);
        AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(12,true);
        // Only index 0, the "¥" sign, is set to 12dp, so in "¥19.9" the symbol is smaller than the
        // digits.
        spannableString.setSpan(absoluteSizeSpan,0,1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        price_tv.setText(spannableString);

        // Funding orders get their extra description block inside the product cell; group-buy
        // orders leave that container as inflated.
        if (orderInfo.getFundingItem() != null){
            LinearLayout wrap = productWrap.findViewById(R.id.assemble_order_cell_extra_wrap);
            loadFundingInfo(wrap);
        }
    }

    /**
     * Appends a 50dp row with a bottom line, split into two equal-weight columns (width 0, weight
     * 1). The label sits on the left and the value is right-aligned.
     */
    private void addHorSeprateView(LinearLayout parent,String title,String result) {
        LinearLayout horWrap = new LinearLayout(this);
        Drawable drawable = getResources().getDrawable(R.drawable.view_bottom_line);
        horWrap.setBackground(drawable);
        horWrap.setOrientation(LinearLayout.HORIZONTAL);
        horWrap.setPadding(padding,0,padding,0);
        LinearLayout.LayoutParams layPar = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, padding * 5);
        parent.addView(horWrap,layPar);

        TextView title_tv = new TextView(this);
        title_tv.setTextSize(13);
        title_tv.setTextColor(getResources().getColor(R.color.colorLightGray));
        title_tv.setGravity(Gravity.CENTER_VERTICAL);
        title_tv.setText(title);
        LinearLayout.LayoutParams layPar1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        layPar1.weight = 1;
        horWrap.addView(title_tv,layPar1);

        TextView result_tv = new TextView(this);
        result_tv.setTextSize(13);
        result_tv.setTextColor(getResources().getColor(R.color.textNormal));
        result_tv.setGravity(Gravity.CENTER_VERTICAL|Gravity.END);
        result_tv.setText(result);
        LinearLayout.LayoutParams layPar2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        layPar2.weight = 1;
        horWrap.addView(result_tv,layPar2);
    }

    /**
     * Appends the bottom pay bar: a 60dp grey strip holding a white text view that fills it below
     * a 10dp top margin, which leaves a grey gap above.
     */
    private void addPayView() {
        LinearLayout toggleWrap = new LinearLayout(this);
        toggleWrap.setBackgroundColor(getResources().getColor(R.color.viewBg));
        toggleWrap.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layPar = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, padding * 6);
        scrollWrap.addView(toggleWrap,layPar);

        TextView amount_tv = new TextView(this);
        amount_tv.setPadding(padding,0,padding,0);
        amount_tv.setGravity(Gravity.CENTER_VERTICAL);
        amount_tv.setTextSize(16);
        amount_tv.setTextColor(getResources().getColor(R.color.banner_red));
        amount_tv.setBackgroundColor(Color.WHITE);
        LinearLayout.LayoutParams layPar1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layPar1.setMargins(0,padding,0,0);
        toggleWrap.addView(amount_tv,layPar1);

        // Uses ORDER_TOTAL_PRICE, whereas the amount row above shows AMOUNT, so the two figures
        // can differ.
        double price = orderInfo.getTotalPrice();
        String priceStr = "¥" + MallUtil.doubleToString(price);
        SpannableString span = new SpannableString(getResources().getString(R.string.pay_amount) + "：" + priceStr);
        AbsoluteSizeSpan absSpan = new AbsoluteSizeSpan(13,true);
        ForegroundColorSpan fgclSpan = new ForegroundColorSpan(getResources().getColor(R.color.textNormal));
        // The first three characters get 13dp and the normal text colour; the rest keeps the
        // view's 16sp red. The range is fixed at 3 whatever the length of the pay_amount text.
        span.setSpan(absSpan,0,3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(fgclSpan,0,3,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        amount_tv.setText(span);
    }
}
