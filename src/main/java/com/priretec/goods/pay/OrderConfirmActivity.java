package com.priretec.goods.pay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.priretec.goods.R;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.MD5Util;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.PlaceholdView;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.Utils.SingleItemView;
import com.priretec.goods.Utils.Topbar;
import com.priretec.goods.Utils.UserInfo;
import com.priretec.goods.base.MessageEvent;
import com.priretec.goods.funding.MineFundingActivity;
import com.priretec.goods.groupbuy.MineAssembleActivity;
import com.priretec.goods.main.ProductInfo;
import com.priretec.goods.main.ShopInfo;
import com.priretec.goods.main.tf.TFCouponInfo;
import com.priretec.goods.main.tf.TFPresaleInfo;
import com.priretec.goods.module.comment.bean.AddressBean;
import com.priretec.goods.order.MyOrderActivity;
import com.priretec.goods.user.AddressActivity;
import com.priretec.goods.webview.CouponWebActivity;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * 订单确认页面
 */

public class OrderConfirmActivity extends AppCompatActivity
{


    /**
     * Target of fillPayPrice, which writes the final amount here as a SpannableString with the
     * digits enlarged.
     */
    private TextView payPriceView;
    private ListView listView;
    private SingleItemView couponItem;
    /**
     * Receiver address held under the keys id, name, province, city, county, address, phone and
     * isDefault. It is filled from one of three sources: the AddressBean extra, the first
     * ReceiverFilter entry, or the AddressActivity result. All three use the same keys, so
     * loadAddressInfo, fetchExpressFee and submitOrder read a single shape. submitOrder refuses to
     * run while "id" is missing.
     */
    private HashMap addressMap;
    /**
     * Goods amount before coupon, score and freight. Only the first loadRecyleView call assigns
     * it, because later calls return before that assignment, so it is the base that every
     * deduction in fillPayPrice starts from.
     */
    private double totalPrice;        //商品总额
    /**
     * Last amount computed by fillPayPrice: totalPrice minus the coupon or score deduction, plus
     * expressFee when DELIVERY_TYPE is 1.
     */
    private double actualPrice;       //实际金额
    /**
     * Sum of the per-shop freight computed in expressResponse. freeExpress later lowers it by the
     * fee of any shop whose product class the platform marks as free delivery.
     */
    private double expressFee;        //运费
    /**
     * Raw list from the "settle" extra. Shop rows, products and per-shop HashMaps appear in
     * display order. After loadRecyleView the last element is the footer map, and updateFooter,
     * fillPayPrice, updateCouponItem and onActivityResult all cast that element to HashMap.
     */
    private ArrayList arrayList;
    private double saleP, eventP;
    /**
     * Also sent as SALE_TYPE with the order. After a successful payment, 4 leads to the group-buy
     * page, 5 (on the WeChat path) to the funding page, and anything else to the order list.
     */
    private int saleType, eventType;  //1普通订单  2:全款预售  3:定金预售 4.拼团 5.众筹
    /**
     * Non-null only when the "presale" extra is present. A presale type of 1 means the buyer pays
     * only the deposit now, which changes the total, the coupon prices and the WeChat amount.
     */
    private TFPresaleInfo presaleInfo;
    private OrderConfirmFooter footerView;
    private boolean isAnim;

    //-------支付方式---------//
    private int payType = 1; //支付方式

    /**
     * Wires the views and reads the extras. It then resolves the address, which starts the freight
     * and price requests, and chooses the sale mode with its starting total.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_confirm);

        Topbar topbar = (Topbar) findViewById(R.id.order_confirm_topBar);
        topbar.setTitle("订单确认");
        topbar.setOnTopbarClick(new Topbar.topbarClickListener()
        {
            @Override
            public void leftClick()
            {
                // The left button simply closes the screen without any confirmation.
                finish();
            }

            @Override
            public void rightClick()
            {

            }
        });

        LinearLayout addressView = (LinearLayout) findViewById(R.id.order_confirm_address_view);
        addressView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The address picker returns through onActivityResult with resultCode 100.
                jumpAddressList();
            }
        });

        payPriceView = (TextView) findViewById(R.id.order_confirm_total_price);
        couponItem = (SingleItemView) findViewById(R.id.order_confirm_coupon);
        couponItem.setTitle("优惠券");
        couponItem.setOnItemClick(new SingleItemView.SingleItemListener()
        {
            @Override
            public void clickIndexItem(int position)
            {
                // jumpCouponListView may refuse to open, showing a toast instead, when coupons are
                // forbidden or score is in use.
                jumpCouponListView();
            }
        });

        //购物车结算的商品信息
        Intent intent = getIntent();
        // The loop below calls size() on this list without a null check, so every caller must
        // supply the "settle" extra.
        arrayList = intent.getParcelableArrayListExtra("settle");

        TextView submitView = (TextView) findViewById(R.id.order_confirm_submit);

        submitView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                submitOrder();
            }
        });

        // A caller-supplied address skips the ReceiverFilter request entirely.
        defaultAddressBean = (AddressBean) intent.getParcelableExtra("addressBean");

        //地址
        if (defaultAddressBean != null)
        {
            if (addressMap == null)
            {
                addressMap = new HashMap();
            }

            // The bean's fields are copied into the same keys that addressResponse and
            // onActivityResult use, so the rest of the class never touches the bean directly.
            addressMap.put("id", defaultAddressBean.getID());
            addressMap.put("name", defaultAddressBean.getNAME());
            addressMap.put("province", defaultAddressBean.getPROVINCE());
            addressMap.put("city", defaultAddressBean.getCITY());
            addressMap.put("county", defaultAddressBean.getCOUNTY());
            addressMap.put("address", defaultAddressBean.getADDRESS());
            addressMap.put("phone", defaultAddressBean.getPHONENO());
            addressMap.put("isDefault", defaultAddressBean.getISDEFAULT());
            // updateAddressInfo shows the address and requests freight. The freight response then
            // calls featchOrderPrice, so this single call starts the whole price chain.
            updateAddressInfo();
        }
        else
        {
            // Without a bean, the address is fetched, and only a non-empty result continues into
            // the freight and price chain.
            fetchAddress();
        }

        // Normal order by default. Only the presale, group-buy and funding branches below change
        // it. The seckill branches keep 1.
        saleType = 1;
        // A single product whose gift rule disallows coupons disables coupons for the whole order.
        // HashMap rows (the per-shop rows) get showExpress = 1, so their freight lines start out
        // visible. onTypeChange later flips this flag for every map that has the key.
        for (int i = 0; i < arrayList.size(); i++)
        {
            Object obj = arrayList.get(i);
            if (obj instanceof ProductInfo)
            {
                ProductInfo product = (ProductInfo) obj;
                if (product.getGIFT_RULE() != null && product.getGIFT_RULE().getCAN_USE_COUPON() != 1)
                {
                    forbitCoupon = true;
                }
            }
            else if (obj instanceof HashMap)
            {
                HashMap map = (HashMap) obj;
                map.put("showExpress", 1);
            }

        }

        //预售商品
        if (intent.hasExtra("presale"))
        {
            // Presale disables coupons. Only the first ProductInfo in the list is priced, so a
            // presale checkout is expected to carry a single product.
            forbitCoupon = true;
            ProductInfo ci = null;
            for (int j = 0; j < arrayList.size(); j++)
            {
                Object obj = arrayList.get(j);
                if (obj instanceof ProductInfo)
                {
                    ci = (ProductInfo) obj;
                    break;
                }
            }

            presaleInfo = (TFPresaleInfo) intent.getParcelableExtra("presale");
            double prac;
            // Presale type 1 charges deposit × quantity (for example, a deposit of 50 with
            // quantity 2 gives 100). Any other type charges the full PRICE × quantity.
            if (presaleInfo.getPresaleType() == 1)
            {   //定金预售
                saleType = 3;
                submitView.setText("支付定金");
                double presaleMoney = presaleInfo.getPresaleDeposit();
                prac = presaleMoney * ci.getQTY();
            }
            else
            { //全款预售
                saleType = 2;
                double price = Double.parseDouble(ci.getPRICE());
                prac = price * ci.getQTY();
            }
            // The first product's list price is handed to the adapter as eventP when the adapter
            // is created.
            eventP = Double.parseDouble(ci.getPRICE());
            // The same value is passed as total and as origin, with no discount. Once the adapter
            // exists, any later loadRecyleView call, such as one reached through featchOrderPrice,
            // only refreshes the footer and leaves totalPrice unchanged.
            loadRecyleView(prac, prac, 0);

        }
        else
        {
            //直接秒杀
            if (intent.hasExtra("seckill"))
            {
                // Direct seckill keeps saleType 1 and still allows coupons. The total is the first
                // product's MIAOSHA_PRICE × quantity.
                ProductInfo ci = null;
                for (int k = 0; k < arrayList.size(); k++)
                {
                    Object obj = arrayList.get(k);
                    if (obj instanceof ProductInfo)
                    {
                        ci = (ProductInfo) obj;
                        break;
                    }
                }

                double seckillPrice = ci.getMIAOSHA_PRICE();
                double total = seckillPrice * ci.getQTY();
                loadRecyleView(total, total, 0);
            }
            else
            {   //拼团
                if (intent.hasExtra("assemble"))
                {
                    // Group buy: saleType 4, coupons off, and the total is the group price ×
                    // quantity of the first product.
                    forbitCoupon = true;
                    saleType = 4;
                    ProductInfo ci = null;
                    for (int k = 0; k < arrayList.size(); k++)
                    {
                        Object obj = arrayList.get(k);
                        if (obj instanceof ProductInfo)
                        {
                            ci = (ProductInfo) obj;
                            break;
                        }
                    }

                    double assemblePrice = ci.getAssemblePrice();
                    double total = assemblePrice * ci.getQTY();
                    loadRecyleView(total, total, 0);
                }
                else
                {  //众筹
                    if (intent.hasExtra("funding"))
                    {
                        // Funding: saleType 5, coupons off, and the total is the funding price ×
                        // quantity of the first product.
                        forbitCoupon = true;
                        saleType = 5;
                        ProductInfo ci = null;
                        for (int k = 0; k < arrayList.size(); k++)
                        {
                            Object obj = arrayList.get(k);
                            if (obj instanceof ProductInfo)
                            {
                                ci = (ProductInfo) obj;
                                break;
                            }
                        }

                        double fundingPrice = ci.getFundingPrice();
                        double total = fundingPrice * ci.getQTY();
                        loadRecyleView(total, total, 0);
                    }
                    else
                    {   //普通购买、从购物车购买
                        // Normal or cart checkout sums every product. A product with a
                        // MIAOSHA_DETAIL_ID above 0 counts at its seckill price, the rest at the
                        // parsed PRICE. For example, "10.5" × 2 plus a seckill item at 8 × 1 gives
                        // 29.
                        double total = 0;
                        boolean isSeckill = false;
                        for (int m = 0; m < arrayList.size(); m++)
                        {
                            Object myObj = arrayList.get(m);
                            if (myObj instanceof ProductInfo)
                            {
                                ProductInfo product = (ProductInfo) myObj;
                                if (product.getMIAOSHA_DETAIL_ID() > 0)
                                {   //秒杀
                                    isSeckill = true;
                                    double seckillP = product.getMIAOSHA_PRICE();
                                    total += seckillP * product.getQTY();
                                }
                                else
                                {   //普通商品
                                    double normalP = Double.valueOf(product.getPRICE());
                                    total += normalP * product.getQTY();
                                }
                            }
                        }

                        // If no product is a seckill item, the local sum is discarded. The screen
                        // waits for fetchScore, and then featchOrderPrice supplies the server
                        // total. A seckill item in the cart uses the local sum immediately.
                        if (!isSeckill)
                        {
                            fetchScore();
                        }
                        else
                        {
                            loadRecyleView(total, total, 0);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onResume()
    {
        // WeChat reports the payment result elsewhere and leaves its code as a string in UserInfo.
        // A non-empty code therefore means this screen is returning from a payment attempt.
        super.onResume();

        if (!TextUtils.isEmpty(UserInfo.instance().getWxCode()))
        {
            try
            {
                String wxCode = UserInfo.instance().getWxCode();
                int intCode = Integer.parseInt(wxCode);
                String hint;
                // The string is parsed and compared with the SDK's BaseResp codes: ERR_OK for
                // success, ERR_USER_CANCEL for a cancelled payment, and any other value for a
                // failure.
                if (intCode == BaseResp.ErrCode.ERR_OK)
                {
                    hint = "支付成功";
                    // On success, a "closeAss" event is posted before navigating.
                    closeAss();
                }
                else if (intCode == BaseResp.ErrCode.ERR_USER_CANCEL)
                {
                    hint = "取消支付";
                }
                else
                {
                    hint = "支付失败";
                }

                // The shared code is cleared once it has been read, so a later resume does not
                // process the same payment a second time.
                UserInfo.instance().setWxCode("");

                // Cancel and failure show the hint and open the order list with type 1. Success
                // shows no toast and navigates after 500 ms according to saleType.
                if (intCode != BaseResp.ErrCode.ERR_OK)
                {
                    Toast.makeText(this, hint, Toast.LENGTH_SHORT).show();
                    jumpOrderList(1);
                }
                else
                {
                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (saleType == 4)
                            {
                                jumpMineAssemble();
                            }
                            else
                            {
                                if (saleType == 5)
                                {
                                    jumpMineFunding();
                                }
                                else
                                {
                                    jumpOrderList(0);
                                }
                            }

                        }
                    }, 500);
                }
            }
            catch (Exception e)
            {
                // Reached when the stored code is not an integer. Only a toast is shown and the
                // screen stays open.
                Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
            }

        }
    }

    private void closeAss()
    {
        Log.e("eventbus==closeAss","1");
        // Broadcasts on the org.simple.eventbus default bus. The event only has an effect on
        // subscribers registered for the "closeAss" message elsewhere.
        EventBus.getDefault().post(new MessageEvent("closeAss"));
    }

    private void jumpMineFunding()
    {
        Intent intent = new Intent(this, MineFundingActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        // finish removes the checkout from the back stack, so Back from the funding page does not
        // return to a paid order.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Every launch from this screen uses request code 100, so the source is told apart by
        // resultCode: 100 for the address picker, 200 for the invoice page and 300 for the coupon
        // page.
        if (resultCode == 100)
        {
            //收货地址返回
            HashMap rs = (HashMap) data.getSerializableExtra("address");
            if (addressMap == null)
            {
                addressMap = new HashMap();
            }

            // Addresses are compared by id only. Picking the current address again skips the
            // display refresh and the freight and price recomputation.
            int oldId = 0;
            if (addressMap.containsKey("id"))
            {
                // The cast requires "id" to have been stored as an Integer.
                oldId = (Integer) addressMap.get("id");
            }

            int newId = (Integer) rs.get("id");
            if (oldId == newId)
            {
            }
            else
            {
                // A new address is copied in, and updateAddressInfo then redraws it and
                // recalculates freight, which in turn refreshes the platform price.
                addressMap.put("id", newId);
                addressMap.put("name", rs.get("name"));
                addressMap.put("province", rs.get("province"));
                addressMap.put("city", rs.get("city"));
                addressMap.put("county", rs.get("county"));
                addressMap.put("address", rs.get("address"));
                addressMap.put("phone", rs.get("phone"));
                addressMap.put("isDefault", rs.get("isDefault"));
                updateAddressInfo();
            }
        }
        else
        {
            //发票信息返回
            if (resultCode == 200)
            {
                String title = data.getStringExtra("title");
                String showString = "";

                // An empty title means no invoice, and both invoiceTitle and invoiceCode are
                // cleared. A title without a tax code keeps the title for submitOrder, but the
                // footer shows a fixed personal label instead. A title with a code shows the
                // title.
                if (TextUtils.isEmpty(title))
                {
                    showString = "不开发票";
                    invoiceTitle = "";
                    invoiceCode = "";
                }
                else
                {
                    invoiceTitle = title;
                    showString = title;
                    String code = data.getStringExtra("code");
                    if (TextUtils.isEmpty(code))
                    {
                        invoiceCode = "";
                        showString = "个人-明细";
                    }
                    else
                    {
                        invoiceCode = code;
                    }
                }

                // The text is stored in the footer map so that it survives rebinding. updateFooter
                // also writes it into the holder if that holder is currently on screen.
                HashMap lastMap = (HashMap) arrayList.get(arrayList.size() - 1);
                lastMap.put("invoice", showString);
                updateFooter(showString, "");
            }
            else
            {
                //优惠券返回
                if (resultCode == 300)
                {
                    // The coupon page returns the chosen position in couponArr. A missing extra
                    // falls back to 0, the first coupon.
                    couponIndex = data.getIntExtra("index", 0);
                    updateCouponItem();
                }
            }

        }

    }

    /**
     * Requests the user's score balance. The loading dialog opened here stays up through
     * featchOrderPrice and is closed by priceResponse or by an error path in scoreResponse.
     */
    private void fetchScore()
    {
        LoadingDialog.make(this).show();

        try
        {
            JSONObject json = new JSONObject();
            // The body carries only USER_ID. The server decides which score applies to this user.
            json.put("USER_ID", UserInfo.instance().getUserId());
            HttpClient.getInstance(this).requestAsynPost("ScoreFilter", json, new HttpClient.ReqCallBack()
            {
                @Override
                public void onReqSuccess(String result)
                {
                    // Both callbacks go to scoreResponse. A failed request arrives as an empty
                    // string, which fails to parse and reaches the catch block.
                    scoreResponse(result, "");
                }

                @Override
                public void onReqFailed(String errorMsg)
                {
                    scoreResponse("", errorMsg);
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void scoreResponse(String rs, String err)
    {
        try
        {
            // Any failure, whether a bad CODE or an unparseable body, closes the dialog and covers
            // the list with a tappable placeholder that retries featchOrderPrice.
            JSONObject json = new JSONObject(rs);
            if (json.optInt("CODE", 0) != ResponseCodeUtils.CODE_SUCCESS)
            {
                LoadingDialog.cancel();
                loadNoDataView("数据获取失败");
                return;
            }

            JSONObject rsObj = json.optJSONObject("DATA");
            int score = rsObj.optInt("SCORE");
            int lockScore = rsObj.optInt("LOCK_SCORE");
            // Spendable score is the balance minus the locked part, for example 500 - 120 = 380.
            // loadRecyleView later caps it by the products' gift rules.
            userScore = score - lockScore;

            // The price request is chained here so that userScore is known before loadRecyleView
            // builds the footer's score line.
            featchOrderPrice();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            LoadingDialog.cancel();
            loadNoDataView("数据获取失败");
        }
    }

    private void updateFooter(String invoiceInfo, String disCountMoney)
    {

        // The footer is the last adapter position. findViewHolderForAdapterPosition returns null
        // while that row is not laid out, and in that case the visible text is left alone.
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(arrayList.size() - 1);
        // Callers pass "" for a field they do not want to touch, so the invoice text and the
        // coupon text can each be updated independently.
        if (!TextUtils.isEmpty(invoiceInfo) && holder != null && holder instanceof ConfirmAdaper.ConfirmFooterHold)
        {
            ConfirmAdaper.ConfirmFooterHold footerHold = (ConfirmAdaper.ConfirmFooterHold) holder;
            footerHold.invoiceView.setText(invoiceInfo);
        }

        if (!TextUtils.isEmpty(disCountMoney) && holder != null && holder instanceof ConfirmAdaper.ConfirmFooterHold)
        {
            ConfirmAdaper.ConfirmFooterHold footerHold = (ConfirmAdaper.ConfirmFooterHold) holder;
            footerHold.couponView.setText(disCountMoney);
        }
    }

    private void updateScoreDiscount(String disCountMoney)
    {
        // Same lookup as updateFooter, but it writes only the score-deduction line.
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(arrayList.size() - 1);
        if (!TextUtils.isEmpty(disCountMoney) && holder != null && holder instanceof ConfirmAdaper.ConfirmFooterHold)
        {
            ConfirmAdaper.ConfirmFooterHold footerHold = (ConfirmAdaper.ConfirmFooterHold) holder;
            footerHold.scoreDiscountView.setText(disCountMoney);
        }
    }

    private void updateAddressInfo()
    {
        // The display comes first, then the freight request. The freight response calls
        // featchOrderPrice, so an address change refreshes the whole price chain.
        loadAddressInfo();
        //计算运费.....
        fetchExpressFee();
    }

    private void fetchExpressFee()
    {
        try
        {
            // Holds one freight template id per ProductInfo, in list order. Repeats are kept when
            // several products share a template.
            JSONArray templateArr = new JSONArray();
            for (int i = 0; i < arrayList.size(); i++)
            {
                Object obj = arrayList.get(i);

                if (obj instanceof ProductInfo)
                {
                    ProductInfo product = (ProductInfo) obj;
                    templateArr.put(product.getDeliveryId());
                }
            }

            JSONObject json = new JSONObject();
            json.put("TEMPLATE_ID_LIST", templateArr);
            // The region comes from addressMap, so this must only run after an address has been
            // loaded. TOWN takes the detailed street address.
            json.put("PROVINCE", addressMap.get("province"));
            json.put("CITY", addressMap.get("city"));
            json.put("COUNTY", addressMap.get("county"));
            json.put("TOWN", addressMap.get("address"));

            // Both callbacks go to expressResponse. A network failure is reported through its err
            // argument.
            HttpClient.getInstance(this).requestAsyn("FreightTemplateFilter", HttpClient.TYPE_POST_JOSN, json, new HttpClient.ReqCallBack()
            {
                @Override
                public void onReqSuccess(String result)
                {
                    expressResponse(result, "");
                }

                @Override
                public void onReqFailed(String errorMsg)
                {
                    expressResponse("", errorMsg);
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void expressResponse(String rs, String err)
    {
        // A transport error is shown as a toast, and the chain stops here without requesting
        // prices.
        if (!TextUtils.isEmpty(err))
        {
            Toast.makeText(this, err, Toast.LENGTH_SHORT).show();
            return;
        }

        try
        {
            // Freight is recomputed from zero on each response, so choosing a new address replaces
            // the old total instead of adding to it.
            expressFee = 0;
            JSONObject json = new JSONObject(rs);
            if (json.optInt("CODE", 0) != ResponseCodeUtils.CODE_SUCCESS)
            {
                Toast.makeText(this, "服务繁忙", Toast.LENGTH_SHORT).show();
                return;
            }

            //商品的数量、重量
            double totalWeight = 0;
            int totalQty = 0;


            JSONArray templateArr;
            JSONObject quantityObj = null;
            JSONObject weightObj = null;

            // Relies on list order: each shop's products come before that shop's HashMap row (the
            // one carrying "price"). A product's quantity or weight is therefore charged to the
            // next such row that follows it.
            for (int i = 0; i < arrayList.size(); i++)
            {
                Object obj = arrayList.get(i);

                if (obj instanceof ProductInfo)
                {
                    ProductInfo product = (ProductInfo) obj;

                    // For each product, every returned template with a matching ID is examined.
                    // The first matching template of each valuation method is kept and supplies
                    // the rates for the shop's entire count or weight.
                    templateArr = json.optJSONArray("DATA");
                    for (int k = 0; k < templateArr.length(); k++)
                    {
                        JSONObject templateObj = templateArr.optJSONObject(k);
                        if (templateObj.optInt("ID") == product.getDeliveryId())
                        {
                            //按件
                            int methodType = templateObj.optInt("VALUATION_METHOD");
                            // Method 1 charges by count, adding getNumber × QTY. Any other method
                            // charges by weight, adding getWeight × QTY.
                            if (methodType == 1)
                            {
                                if (quantityObj == null)
                                {
                                    quantityObj = templateObj;
                                }

                                totalQty += product.getNumber() * product.getQTY();
                            }
                            else
                            {
                                if (weightObj == null)
                                {
                                    weightObj = templateObj;
                                }
                                totalWeight += product.getWeight() * product.getQTY();
                            }
                        }
                    }
                }
                else
                {
                    if (obj instanceof HashMap)
                    {
                        HashMap expressMap = (HashMap) obj;
                        // Only shop rows carry "price". The footer map never has it, so it is
                        // skipped and gets no freight entry of its own.
                        if (!expressMap.containsKey("price"))
                        {
                            continue;
                        }

                        //计算店铺运费   运费可能为0
                        double oneProductExpress = 0;

                        // Count pricing: with FIRST_UNIT 2 at 10 and ACCUMULATION_UNIT 3 at 4, a
                        // count of 7 leaves 5. 5 / 3 gives 1 step, and the remainder of 2 adds
                        // another, so 2 × 4 + 10 = 18. A count at or below FIRST_UNIT costs only
                        // FIRST_UNIT_MONEY.
                        if (totalQty > 0)
                        {
                            //按照件算
                            int fristUnit = quantityObj.optInt("FIRST_UNIT");      //首件
                            if (totalQty <= fristUnit)
                            {   //小于首件
                                oneProductExpress = quantityObj.optDouble("FIRST_UNIT_MONEY");
                            }
                            else
                            {   //超过了首件
                                int leftCount = totalQty - fristUnit;
                                int accumulationUnit = quantityObj.optInt("ACCUMULATION_UNIT");         //续件单位
                                int accumulationCount;

                                // A step size of 0 or less charges each leftover item as one step,
                                // and the remainder check is skipped.
                                if (accumulationUnit > 0)
                                {
                                    accumulationCount = leftCount / accumulationUnit;    //累计数量
                                }
                                else
                                {
                                    accumulationCount = leftCount;
                                }

                                int needPayCount = accumulationUnit > 0 ? leftCount % accumulationUnit : 0;
                                if (needPayCount > 0)
                                {
                                    accumulationCount += 1;
                                }

                                double firstUnitExpress = quantityObj.optDouble("FIRST_UNIT_MONEY");
                                double accumulationUnitExpress = quantityObj.optDouble("ACCUMULATION_UNIT_MONEY");
                                double leftExpress = accumulationCount * accumulationUnitExpress;

                                oneProductExpress = firstUnitExpress + leftExpress;
                            }
                        }

                        if (totalWeight > 0)
                        {
                            //按照重量算
                            double firstWeight = weightObj.optDouble("FIRST_UNIT");      //首重

                            // The comparison is strict, so a weight exactly equal to FIRST_UNIT
                            // goes to the else branch. There the leftover of 0 yields zero steps,
                            // so the result is still FIRST_UNIT_MONEY.
                            if (totalWeight < firstWeight)
                            {
                                //小于首重
                                oneProductExpress = weightObj.optDouble("FIRST_UNIT_MONEY");
                            }
                            else
                            {
                                //超过首重
                                double leftWeight = totalWeight - firstWeight;
                                // optInt truncates a fractional step size. Weight example:
                                // FIRST_UNIT 1.0 at 8, step 2 at 3, weight 4.5. The leftover is
                                // 3.5, which gives 1 full step. 2 < 3.5 rounds this up to 2 steps,
                                // so the fee is 8 + 6 = 14.
                                int accumulationUnit = weightObj.optInt("ACCUMULATION_UNIT");         //累计重量
                                int accumulationCount = (int) leftWeight;

                                // With a step size of 0, the product in the check below is 0. Any
                                // positive leftover then becomes the truncated leftover plus one,
                                // so 3.5 is charged as 4 steps.
                                if (accumulationUnit > 0)
                                {
                                    accumulationCount = (int) (leftWeight / accumulationUnit);
                                }

                                int needPayUnitCount;
                                if (accumulationUnit * accumulationCount >= leftWeight)
                                {
                                    needPayUnitCount = accumulationCount;
                                }
                                else
                                {
                                    needPayUnitCount = accumulationCount + 1;
                                }

                                double firstWeightExpress = weightObj.optDouble("FIRST_UNIT_MONEY");
                                double accumulationWeightExpress = weightObj.optDouble("ACCUMULATION_UNIT_MONEY");
                                double leftWeightExpress = accumulationWeightExpress * needPayUnitCount;

                                oneProductExpress = firstWeightExpress + leftWeightExpress;
                            }
                        }

                        // The shop's fee is stored in its row for the adapter to display and added
                        // to the order total. All four accumulators are then reset for the next
                        // shop.
                        expressMap.put("express", oneProductExpress);
                        expressFee = expressFee + oneProductExpress;
                        totalQty = 0;
                        totalWeight = 0;
                        quantityObj = null;
                        weightObj = null;
                    }
                }
            }

            // The platform price request runs after every freight result. Its discount parsing may
            // call freeExpress, which needs the "express" values written above.
            featchOrderPrice();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Finds the first product of the given class and walks forward to the next HashMap, which is
     * that product's shop row. It removes that row's entire freight from expressFee and zeroes the
     * row. Only the first matching product is handled, because of the return.
     */
    private void freeExpress(int prodClassId)
    {
        for (int i = 0; i < arrayList.size(); i++)
        {
            Object obj = arrayList.get(i);
            if (obj instanceof ProductInfo)
            {
                ProductInfo product = (ProductInfo) obj;
                if (product.getLM_PROD_CLS_ID() == prodClassId)
                {
                    int j = i + 1;
                    while (!(arrayList.get(j) instanceof HashMap))
                    {
                        j++;
                    }
                    obj = arrayList.get(j);
                    if (obj instanceof HashMap)
                    {
                        HashMap expressMap = (HashMap) obj;
                        // The value must already be a Double written by expressResponse.
                        double shopExpress = (Double) expressMap.get("express");
                        expressFee -= shopExpress;
                        expressMap.put("express", 0.0);
                    }

                    return;
                }
            }
        }
    }

    /**
     * Set by gift rules or by the presale, group-buy and funding modes. When true, loadRecyleView
     * skips the coupon request and the coupon row refuses to open.
     */
    private boolean forbitCoupon; //禁止使用优惠券
    /**
     * Toggled by the footer checkbox. Score and coupon are mutually exclusive: fillPayPrice and
     * submitOrder both prefer score when this flag is set.
     */
    private boolean isScoreUse;   //是否使用积分

    /**
     * Asks CouponDisAmount which of the user's coupons fit the order, sending class id, unit price
     * and quantity per product.
     */
    private void couponCanUse()
    {
        try
        {

            JSONObject json = new JSONObject();
            json.put("USER_ID", UserInfo.instance().getUserId());

            JSONArray array = new JSONArray();
            for (int i = 0; i < arrayList.size(); i++)
            {
                Object obj = arrayList.get(i);

                if (!(obj instanceof ProductInfo))
                {
                    continue;
                }

                ProductInfo ci = (ProductInfo) obj;
                JSONObject classObj = new JSONObject();
                classObj.put("PROD_CLS_ID", ci.getLM_PROD_CLS_ID());

                //设置优惠券金额
                if (presaleInfo != null)
                {
                    if (presaleInfo.getPresaleType() == 1)
                    {
                        classObj.put("Sale_Price", presaleInfo.getPresaleDeposit());
                    }
                    else
                    {
                        classObj.put("Sale_Price", ci.getPRICE());
                    }
                }
                else
                {
                    if (ci.getMIAOSHA_DETAIL_ID() > 0)
                    {  //秒杀
                        classObj.put("Sale_Price", ci.getMIAOSHA_PRICE());
                    }
                    else
                    {
                        classObj.put("Sale_Price", ci.getPRICE());
                    }
                }

                classObj.put("Qty", ci.getQTY());
                array.put(classObj);
            }

            json.put("ProdList", array);
            // The response goes to canUseResponse, which closes the loading dialog before doing
            // anything else.
            HttpClient.getInstance(this).requestAsyn("CouponDisAmount", HttpClient.TYPE_POST_JOSN, json, new HttpClient.ReqCallBack()
            {
                @Override
                public void onReqSuccess(String result)
                {
                    canUseResponse(result, "");
                }

                @Override
                public void onReqFailed(String errorMsg)
                {
                    canUseResponse("", errorMsg);
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void canUseResponse(String rs, String err)
    {
        // The dialog is closed first, so it is dismissed even when the response is an error.
        LoadingDialog.cancel();
        if (!TextUtils.isEmpty(err))
        {
            Toast.makeText(this, err, Toast.LENGTH_SHORT).show();
            return;
        }

        try
        {
            JSONObject json = new JSONObject(rs);
            if (json.optInt("CODE", 0) != ResponseCodeUtils.CODE_SUCCESS)
            {
                Toast.makeText(this, "数据获取失败", Toast.LENGTH_SHORT).show();
                return;
            }

            JSONArray couponArray = json.optJSONArray("DATA");
            // The list is rebuilt on each response. The position of each coupon is the index that
            // couponIndex and the coupon page refer to.
            couponArr = new ArrayList<>();
            for (int i = 0; i < couponArray.length(); i++)
            {
                JSONObject couponObj = couponArray.optJSONObject(i);
                JSONObject userCouponInfo = couponObj.getJSONObject("UserCouponInfo");
                TFCouponInfo couponInfo = new TFCouponInfo(userCouponInfo);

                // For deposit presale, every coupon is marked unusable, and no coupon is
                // auto-selected.
                if (presaleInfo != null && presaleInfo.getPresaleType() == 1)
                {
                    //定金预售
                    couponInfo.setCanUse(0);
                }
                else
                {
                    boolean canUse = couponObj.optBoolean("CanUse");
                    // If nothing is selected yet, the first usable coupon becomes the selection.
                    // For example, CanUse values of false, true, true select index 1. An earlier
                    // user choice is kept.
                    if (couponIndex < 0)
                    {
                        if (canUse == true)
                        {
                            couponIndex = i;
                        }
                    }

                    if (canUse == true)
                    {   //可用
                        couponInfo.setCanUse(1);
                    }
                    else
                    {
                        couponInfo.setCanUse(0);
                    }
                }

                couponArr.add(couponInfo);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Runs even after a parse failure, so the coupon row and the pay price still refresh from
        // whatever couponArr holds.
        updateCouponItem();
    }

    /**
     * Null until the first coupon response arrives.
     */
    private ArrayList<TFCouponInfo> couponArr;
    /**
     * -1 means no coupon is chosen. Otherwise it is a position in couponArr, set by canUseResponse
     * or by the coupon page result.
     */
    private int couponIndex = -1;

    /**
     * Derives the coupon row's label and amount from couponIndex, stores the amount in the footer
     * map, and recomputes the pay price.
     */
    private void updateCouponItem()
    {
        String couponTitle = "暂无可用优惠券";
        double couponFee = 0;

        // With no selection, the label tells "no coupons available" apart from "coupons exist but
        // none is chosen".
        if (couponIndex < 0)
        {
            if (couponArr == null || couponArr.size() == 0)
            {
                couponTitle = "暂无可用优惠券";
            }
            else
            {
                couponTitle = "不使用优惠券";
            }
        }
        else
        {
            if (couponArr != null && couponArr.size() > 0)
            {
                TFCouponInfo couponInfo = couponArr.get(couponIndex);
                couponTitle = couponInfo.getCpName();
                couponFee = couponInfo.getCpMoney();
            }
        }

        couponItem.setContent(couponTitle);
        // The amount is stored under "coupon" in the footer map so that the adapter can show it
        // when the footer is rebound.
        HashMap lastMap = (HashMap) arrayList.get(arrayList.size() - 1);
        lastMap.put("coupon", couponFee);
        // fillPayPrice recomputes the amount itself from couponIndex, couponArr and the other
        // shared fields.
        fillPayPrice(totalPrice - couponFee);

        // The label uses plain double-to-string concatenation, so a coupon of 5 shows as "-¥5.0".
        String couponStr = "-" + "¥" + couponFee;
        updateFooter("", couponStr);
    }

    private void jumpCouponListView()
    {
        // Coupons are blocked by product rules or the sale mode first, and then by score use. Both
        // cases only show a toast.
        if (forbitCoupon == true)
        {
            Toast.makeText(this, getResources().getString(R.string.coupon_forbit), Toast.LENGTH_SHORT).show();
            return;
        }

        if (isScoreUse == true)
        {
            Toast.makeText(this, getResources().getString(R.string.order_score_alert), Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(this, CouponWebActivity.class);
        String couponStr = "";
        // Each coupon becomes an object with price, name, time range, rule text and canUse. With
        // no coupons, the page receives "[]".
        if (couponArr != null && couponArr.size() > 0)
        {
            JSONArray array = new JSONArray();
            try
            {
                for (int i = 0; i < couponArr.size(); i++)
                {
                    TFCouponInfo couponInfo = couponArr.get(i);
                    JSONObject obj = new JSONObject();
                    obj.put("price", couponInfo.getCpMoney());
                    obj.put("name", couponInfo.getCpName());
                    obj.put("time", couponInfo.getStartDate() + "-" + couponInfo.getEndDate());
                    obj.put("text", couponInfo.getRuleText());
                    obj.put("canUse", couponInfo.getCanUse());
                    array.put(obj);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            if (array.length() > 0)
            {
                couponStr = array.toString();
            }
        }
        else
        {
            couponStr = "[]";
        }

        // The current index is sent so that the page can mark the selection. The chosen index
        // comes back with resultCode 300.
        intent.putExtra("coupon", couponStr);
        intent.putExtra("index", couponIndex);
        startActivityForResult(intent, 100);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    /**
     * Orders created by OrderAdd, each a HashMap with orderNo, totalPrice and id. It is filled by
     * orderResponse before any payment method or navigation reads it.
     */
    ArrayList orderList;

    private void jumpPayResult(HashMap map)
    {
        // payType 1 requests a WeChat prepay id and 2 requests an Alipay order string. Any other
        // value does nothing.
        if (payType == 1)
        {
            featchWXPrepayId(presaleInfo, map);
        }
        else
        {
            if (payType == 2)
            {
                featchAliPayInfo(map);
            }
        }
    }

    private void featchAliPayInfo(HashMap map)
    {
        LoadingDialog.make(this).show();
        try
        {
            // Sums the server totals of all created orders, for example 12.5 + 30 = 42.5. All
            // order numbers are sent so that one payment covers them.
            double fee = 0;
            JSONArray tradeArr = new JSONArray();
            for (int i = 0; i < orderList.size(); i++)
            {
                HashMap objMap = (HashMap) orderList.get(i);
                double oneFee = (double) objMap.get("totalPrice");
                fee += oneFee;
                tradeArr.put(objMap.get("orderNo"));
            }

            JSONObject json = new JSONObject();
            json.put("orders", tradeArr);
            json.put("totalFee", MallUtil.doubleToString(fee));
            String appname = MallUtil.getAppName(this);
            // The subject is the app label, or a fixed fallback title when the label is empty.
            appname = TextUtils.isEmpty(appname) ? "个性定制" : appname;
            json.put("subject", appname);
            json.put("productCode", "QUICK_MSECURITY_PAY");

            HttpClient.getInstance(this).requestAsyn("AliTradeAppPay", HttpClient.TYPE_POST_JOSN, json, new HttpClient.ReqCallBack()
            {
                @Override
                public void onReqSuccess(String result)
                {
                    alipayResponse(result, "");
                }

                @Override
                public void onReqFailed(String errorMsg)
                {
                    alipayResponse("", errorMsg);
                }
            });

        }
        catch (Exception e)
        {
            LoadingDialog.cancel();
        }
    }

    private void alipayResponse(String rs, String err)
    {
        // The dialog is closed before parsing. An empty body from a failed request fails to parse
        // and shows the generic retry toast.
        LoadingDialog.cancel();

        try
        {
            JSONObject json = new JSONObject(rs);
            String message = json.optString("message");

            // On success, "message" carries the signed order string that AlipayUtil needs. On
            // failure it carries the server's reason, with a busy hint as fallback.
            boolean isSuccess = json.optBoolean("isSuccess");
            if (!isSuccess)
            {
                message = TextUtils.isEmpty(message) ? "服务繁忙" : message;
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                return;
            }

            alipay(message);
        }
        catch (Exception e)
        {
            Toast.makeText(this, "支付信息获取失败，请稍后重试", Toast.LENGTH_SHORT).show();
        }

    }

    private void alipay(String order)
    {
        AlipayUtil alipayUtil = new AlipayUtil();
        // The listener is registered after toAlipay is called. Success goes to the group-buy page
        // when saleType is 4 and otherwise to the order list with type 0. Failure opens the order
        // list with type 1.
        alipayUtil.toAlipay(this, order);
        alipayUtil.setOnAliPayListener(new AlipayUtil.OnAliPayListener()
        {
            @Override
            public void aliPaySunccess()
            {
                if (saleType == 4)
                {
                    jumpMineAssemble();
                }
                else
                {
                    jumpOrderList(0);
                }
            }

            @Override
            public void aliPayFailed(String msg)
            {
                jumpOrderList(1);
            }
        });

    }

    private void jumpOrderList(int payState)
    {
        Intent intent = new Intent(this, MyOrderActivity.class);
        // The type extra uses 0 after success and 1 after failure or cancellation. finish then
        // drops this screen from the back stack.
        intent.putExtra("type", payState);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        finish();
    }

    private void jumpMineAssemble()
    {
        // Uses the first created order's id, sent as a string, with type "open".
        HashMap map = (HashMap) orderList.get(0);
        Intent intent = new Intent(this, MineAssembleActivity.class);
        intent.putExtra("id", String.valueOf(map.get("id")));
        intent.putExtra("type", "open");
        startActivity(intent);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        finish();
    }

    //获取微信预支付id
    private void featchWXPrepayId(TFPresaleInfo presaleInfo, HashMap map)
    {
        //判断是否安装微信
        IWXAPI wxapi = WXAPIFactory.createWXAPI(this, null);
        // Before anything is sent, the code checks whether WeChat is installed. Without it, a
        // toast is shown and no order-payment request is made.
        boolean isWXAppInstalled = wxapi.isWXAppInstalled();
        if (!isWXAppInstalled)
        {
            Toast.makeText(this, "没有安装微信，请安装微信后再支付~~", Toast.LENGTH_SHORT).show();
            return;
        }

        LoadingDialog.make(this).show();
        try
        {
            //订单列表
            double fee = 0;
            JSONArray tradeArr = new JSONArray();
            // For deposit presale, the charge is rebuilt locally as deposit × quantity summed over
            // all products (for example, 50 × 2 = 100), while the order numbers still come from
            // orderList. Other modes sum the server order totals.
            if (presaleInfo != null && presaleInfo.getPresaleType() == 1)
            {
                for (int i = 0; i < orderList.size(); i++)
                {
                    HashMap objMap = (HashMap) orderList.get(i);
                    tradeArr.put(objMap.get("orderNo"));
                }
                for (int i = 0; i < arrayList.size(); i++)
                {
                    Object obj = arrayList.get(i);
                    if (obj instanceof ProductInfo)
                    {
                        fee += presaleInfo.getPresaleDeposit() * ((ProductInfo) obj).getQTY();
                    }
                }
            }
            else
            {
                for (int i = 0; i < orderList.size(); i++)
                {
                    HashMap objMap = (HashMap) orderList.get(i);
                    double oneFee = (double) objMap.get("totalPrice");
                    fee += oneFee;
                    tradeArr.put(objMap.get("orderNo"));
                }
            }

            // Converts to integer cents with rounding. For example, 19.99 × 100 evaluates to just
            // under 1999, and Math.round restores 1999.
            int real_fee = (int) Math.round(fee * 100);

            JSONObject json = new JSONObject();
            json.put("appid", "YOUR_WECHAT_APP_ID");
            json.put("orders", tradeArr);
            json.put("total_fee", String.valueOf(real_fee));
            json.put("trade_type", "APP");
            json.put("spbill_ip", "192.168.1.1");

            String appname = MallUtil.getAppName(this);
            appname = TextUtils.isEmpty(appname) ? "个性定制" : appname;
            json.put("body", appname);

            HttpClient.getInstance(this).requestAsyn("WXPay", HttpClient.TYPE_POST_JOSN, json, new HttpClient.ReqCallBack()
            {
                @Override
                public void onReqSuccess(String result)
                {
                    prepayIdResponse(result, "");
                }

                @Override
                public void onReqFailed(String errorMsg)
                {
                    prepayIdResponse("", errorMsg);
                }
            });
        }
        catch (Exception e)
        {
            LoadingDialog.cancel();
            Toast.makeText(this, "支付信息获取失败，请稍后重试", Toast.LENGTH_SHORT).show();
        }
    }

    private void prepayIdResponse(String rs, String err)
    {
        // The dialog is closed first. An empty "prepay_Id" means the server refused, and its
        // message, or a busy hint, is shown instead.
        LoadingDialog.cancel();

        try
        {
            JSONObject json = new JSONObject(rs);
            String prepayId = json.optString("prepay_Id");
            if (TextUtils.isEmpty(prepayId))
            {
                String error = json.optString("message");
                error = TextUtils.isEmpty(error) ? "服务繁忙" : error;
                Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
            }
            else
            {
                // A valid prepay id is turned into a signed PayReq and sent. The result arrives
                // later through UserInfo's wxCode in onResume.
                sendRequest(prepayId);
            }

        }
        catch (Exception e)
        {
            Toast.makeText(this, "支付信息生成失败，请稍后重试", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Kept in a field after sendRequest, unlike the throwaway instance used for the install check.
     */
    private IWXAPI wxApi;

    private void sendRequest(String prepayId)
    {
        // The app is registered before sendReq, as the WeChat SDK requires.
        wxApi = WXAPIFactory.createWXAPI(this, null);
        String appId = "YOUR_WECHAT_APP_ID";
        wxApi.registerApp(appId);

        PayReq payReq = new PayReq();
        payReq.appId = appId;
        payReq.partnerId = "YOUR_WECHAT_PARTNER_ID";
        payReq.prepayId = prepayId;
        payReq.packageValue = "Sign=WXPay";
        payReq.nonceStr = getNonceStr();
        payReq.timeStamp = String.valueOf(genTimeStamp());
        // The TreeMap sorts keys alphabetically (appid, noncestr, package, partnerid, prepayid,
        // timestamp), which is the order createSign concatenates them in.
        SortedMap<Object, Object> parameters = new TreeMap<Object, Object>();
        parameters.put("appid", payReq.appId);
        parameters.put("noncestr", payReq.nonceStr);
        parameters.put("package", payReq.packageValue);
        parameters.put("partnerid", payReq.partnerId);
        parameters.put("prepayid", payReq.prepayId);
        parameters.put("timestamp", payReq.timeStamp);
        // The signature covers exactly the six fields set on payReq above, so changing any of them
        // after this line would invalidate it.
        payReq.sign = createSign("UTF-8", parameters);

        wxApi.sendReq(payReq);
    }

    /**
     * Joins the sorted entries as k=v& pairs, skipping null or empty values and any "sign" or
     * "key" entry. It then appends the API key and returns the upper-case MD5. For example,
     * {appid=a, noncestr=n} hashes "appid=a&noncestr=n&key=…". Every key must be a String, or the
     * cast throws.
     */
    public static String createSign(String characterEncoding, SortedMap<Object, Object> parameters)
    {
        StringBuffer sb = new StringBuffer();
        Set es = parameters.entrySet();
        Iterator it = es.iterator();
        while (it.hasNext())
        {
            Map.Entry entry = (Map.Entry) it.next();
            String k = (String) entry.getKey();
            Object v = entry.getValue();
            if (null != v && !"".equals(v) && !"sign".equals(k) && !"key".equals(k))
            {
                sb.append(k + "=" + v + "&");
            }
        }

        sb.append("key=" + "YOUR_WECHAT_API_KEY");
        String sign = MD5Util.MD5Encode(sb.toString(), characterEncoding).toUpperCase();
        return sign;
    }


    private String getNonceStr()
    {
        Random random = new Random();
        // The nonce is the upper-case MD5 of a random integer from 0 to 9999.
        String nonceStr = MD5Util.MD5Encode(String.valueOf(random.nextInt(10000)), "UTF-8").toUpperCase();
        return nonceStr;
    }

    private long genTimeStamp()
    {
        // The WeChat timestamp is in whole seconds, not milliseconds.
        return System.currentTimeMillis() / 1000;
    }


    /**
     * 1 ships to addressMap and adds freight to the pay price. 2 takes the receiver from the user
     * profile, flags every shop group as delivery-free and leaves freight out. The adapter's type
     * listener changes it.
     */
    private int DELIVERY_TYPE = 1;  //配送方式
    /**
     * Order note from the adapter's edit listener. The same text is attached to every shop group.
     */
    private String remark;
    /**
     * Built by parserDiscoutInfo: store-id strings map to arrays of used promotions, which are
     * copied into each shop group as PROMLIST.
     */
    private JSONObject discountObj;
    /**
     * Set from the invoice page result. An empty title sends no invoice fields.
     */
    private String invoiceTitle;
    private String invoiceCode;

    /**
     * Builds the OrderAdd body from the address, sale mode, deduction, invoice and per-shop
     * product groups, then posts it.
     */
    private void submitOrder()
    {
        // The address is required even for delivery type 2, which does not use it.
        if (addressMap == null || addressMap.get("id") == null)
        {
            Toast.makeText(this, "请添加收货地址", Toast.LENGTH_SHORT).show();
            return;
        }

        try
        {
            JSONObject json = new JSONObject();
            //设置配送方式
            json.put("DELIVERY_TYPE", DELIVERY_TYPE);

            if (DELIVERY_TYPE == 2)
            {
                json.put("RECEIVER", UserInfo.instance().getNickName());
                json.put("TEL_PHONE", UserInfo.instance().getPhoneNo());
            }
            else
            {
                json.put("RECEIVER", addressMap.get("name"));
                json.put("TEL_PHONE", addressMap.get("phone"));
                String province = (String) addressMap.get("province");
                if (!TextUtils.isEmpty(province))
                {
                    json.put("PROVINCE", province);
                }
                json.put("CITY", addressMap.get("city"));
                json.put("COUNTY", addressMap.get("county"));
                json.put("ADDRESS", addressMap.get("address"));
            }

            json.put("SALE_TYPE", saleType);

            //积分使用
            if (isScoreUse == true && userScore > 0)
            {
                json.put("USE_SCORE", userScore);
            }
            else
            {  //优惠券
                if (couponIndex >= 0 && couponArr.size() > 0)
                {
                    TFCouponInfo couponInfo = couponArr.get(couponIndex);
                    json.put("ORDER_COUPON_ID", couponInfo.getId());
                }
            }

            if (!TextUtils.isEmpty(invoiceTitle))
            {
                json.put("INOVICE_TITLE", invoiceTitle);
                if (!TextUtils.isEmpty(invoiceCode))
                {
                    json.put("TAX_CODE", invoiceCode);
                }
            }

            //用于定金预售已支付定金金额
            if (presaleInfo != null && presaleInfo.getPresaleType() == 1)
            {
                json.put("PREPAID_AMOUNT", presaleInfo.getPresaleDeposit());
                json.put("TAIL_AMOUNT", presaleInfo.getTailAmount());
            }

            // Grouping follows list order. A ShopInfo row opens a new group and product array.
            // Following products join that array. The shop's HashMap row that has "id" closes the
            // group and appends it. Products placed before any ShopInfo are dropped because proArr
            // is still null.
            JSONArray cartGroupArr = new JSONArray();
            JSONArray proArr = null;
            JSONObject cartGroupObj = null;

            for (int j = 0; j < arrayList.size(); j++)
            {

                Object obj = arrayList.get(j);
                if (obj instanceof ShopInfo)
                {
                    ShopInfo siObj = (ShopInfo) obj;
                    cartGroupObj = new JSONObject();
                    cartGroupObj.put("STORE_ID", siObj.getSTORE_ID());
                    cartGroupObj.put("STORE_NAME", siObj.getSTORE_NAME());
                    if (!TextUtils.isEmpty(remark))
                    {
                        cartGroupObj.put("REMARK", remark);
                    }

                    proArr = new JSONArray();
                    //-------加入优惠信息-------//
                    if (discountObj != null)
                    {
                        // Promotions are looked up by the store id as a string, the same key
                        // parserDiscoutInfo used.
                        JSONArray activeArr = discountObj.optJSONArray(String.valueOf(siObj.getSTORE_ID()));
                        if (activeArr != null)
                        {
                            cartGroupObj.put("PROMLIST", activeArr);
                        }
                    }

                    if (siObj.getDeliveryId() > 0)
                    {
                        cartGroupObj.put("FREIGHT_TEMPLATE_ID", siObj.getDeliveryId());
                    }

                    //设置是否包邮
                    cartGroupObj.put("IS_DELIVERY_FREE", DELIVERY_TYPE == 2 ? 1 : 0);

                }
                else
                {
                    if (obj instanceof ProductInfo)
                    {
                        ProductInfo pi = (ProductInfo) obj;
                        JSONObject pro = new JSONObject();

                        pro.put("ID", pi.getID());
                        pro.put("CODE", pi.getCODE());
                        if (pi.getCART_ID() > 0)
                        {
                            pro.put("CART_ID", pi.getCART_ID());
                        }

                        pro.put("LM_PROD_CLS_ID", pi.getLM_PROD_CLS_ID());
                        pro.put("NAME", pi.getNAME());
                        pro.put("COLOR_ID", pi.getCOLOR_ID());
                        pro.put("COLOR_NAME", pi.getCOLOR_NAME());
                        pro.put("SPEC_ID", pi.getSPEC_ID());
                        pro.put("SPEC_NAME", pi.getSPEC_NAME());

                        //秒杀
                        if (pi.getMIAOSHA_DETAIL_ID() > 0)
                        {
                            pro.put("MIAOSHA_DETAIL_ID", pi.getMIAOSHA_DETAIL_ID());
                            pro.put("PRICE", pi.getMIAOSHA_PRICE());
                        }
                        else
                        {
                            if (presaleInfo != null)
                            {
                                pro.put("PRICE", pi.getPRICE());
                            }
                            else
                            {
                                if (saleType == 4)
                                {
                                    pro.put("PRICE", pi.getAssemblePrice());
                                    //拼团订单（团主订单）
                                    if (pi.getAssembleId() > 0)
                                    {
                                        // Group-buy and funding ids go on the top-level body. With
                                        // several products, the last one that has an id sets the
                                        // value.
                                        json.put("ASSEMBLE_ID", pi.getAssembleId());
                                    }
                                    //拼团活动ID
                                    if (pi.getAssmebleActivityId() > 0)
                                    {
                                        json.put("ASSEMBLE_ACTIVITY_ID", pi.getAssmebleActivityId());
                                    }
                                }
                                else
                                {    //众筹
                                    if (saleType == 5)
                                    {
                                        pro.put("PRICE", pi.getFundingPrice());
                                        if (pi.getFundingId() > 0)
                                        {
                                            json.put("FUNDING_ID", pi.getFundingId());
                                        }
                                    }
                                    else
                                    {
                                        pro.put("PRICE", pi.getPRICE());
                                    }
                                }
                            }
                        }

                        pro.put("QTY", pi.getQTY());
                        pro.put("COVER", pi.getCOVER());

                        // SHARE_USER_ID is attached only when the current user has a shop id.
                        if(UserInfo.instance().getShopId() > 0){
                            pro.put("SHARE_USER_ID", UserInfo.instance().getUserId());
                        }

                        if(pi.getSCENEID() > 0){
                            pro.put("SCENEID", pi.getSCENEID());
                        }

                        if (proArr != null)
                        {
                            // pro is added to the array before the remaining puts. JSONArray keeps
                            // the object reference, so FREIGHT_TEMPLATE_ID, NUMBER and WEIGHT
                            // still appear in the request.
                            proArr.put(pro);
                        }

                        //商品如果使用了其他运费模版则覆盖
                        if(pi.getDeliveryId() > 0){
                            pro.put("FREIGHT_TEMPLATE_ID", pi.getDeliveryId());
                        }

                        pro.put("NUMBER",pi.getNumber());
                        pro.put("WEIGHT",pi.getWeight());
                    }
                    else
                    {
                        if (obj instanceof HashMap)
                        {
                            HashMap map = (HashMap) obj;
                            if (map.containsKey("id"))
                            {
                                // The footer map has no "id" key, so it never closes a group.
                                cartGroupObj.put("PRODUCTS", proArr);
                                cartGroupArr.put(cartGroupObj);
                            }
                        }
                    }
                }
            }

            json.put("CART_GROUPS", cartGroupArr);

            // The dialog is shown only after the body has been built. A JSON exception before this
            // point leaves no dialog open.
            LoadingDialog.make(this).show();

            HttpClient.getInstance(this).requestAsyn("OrderAdd", HttpClient.TYPE_POST_JOSN, json, new HttpClient.ReqCallBack()
            {
                @Override
                public void onReqSuccess(String result)
                {
                    orderResponse(result, "");
                }

                @Override
                public void onReqFailed(String errorMsg)
                {
                    orderResponse("", errorMsg);
                }
            });

        }
        catch (Exception e)
        {
            LoadingDialog.cancel();
        }
    }

    private void orderResponse(String rs, String err)
    {
        // On failure, ERROR from the server is shown. If it is empty, the transport error is shown
        // instead, or a fixed hint. A missing ERROR key, or an empty body from a failed request,
        // throws and gives the same fixed toast.
        LoadingDialog.cancel();

        try
        {
            JSONObject json = new JSONObject(rs);

            if (json.getInt("CODE") != ResponseCodeUtils.CODE_SUCCESS)
            {  //订单生成失败
                String error = json.getString("ERROR");
                if (TextUtils.isEmpty(error))
                {
                    error = TextUtils.isEmpty(err) ? "订单生成失败，请稍后重试" : err;
                }
                Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
                return;
            }

            JSONArray dataArray = json.getJSONArray("DATA");
            // Replaces any earlier orderList, so a second submit pays only the orders just
            // created.
            orderList = new ArrayList();

            //保存订单信息
            for (int i = 0; i < dataArray.length(); i++)
            {

                JSONObject object = dataArray.getJSONObject(i);
                HashMap map = new HashMap();
                map.put("orderNo", object.optString("ORDER_NO"));
                map.put("totalPrice", object.optDouble("ORDER_TOTAL_PRICE"));
                map.put("id", object.optInt("ID"));

                orderList.add(map);
            }

            //保存地址信息
            HashMap lastMap = new HashMap();
            lastMap.put("address", addressMap);
            lastMap.put("order", orderList);
            lastMap.put("saleType", saleType);

            jumpPayResult(lastMap);
        }
        catch (Exception e)
        {
            Toast.makeText(this, "订单生成失败，请稍后重试", Toast.LENGTH_SHORT).show();
        }
    }

    //加载NoDataView
    private PlaceholdView placeholdView;

    /**
     * Covers the whole frame with a placeholder carrying the hint. Any earlier placeholder is
     * removed first, so repeated failures never stack overlays.
     */
    private void loadNoDataView(String hint)
    {
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.order_confirm_frame_layout);
        if (placeholdView != null)
        {
            frameLayout.removeView(placeholdView);
            placeholdView = null;
        }

        placeholdView = new PlaceholdView(this);
        if (!TextUtils.isEmpty(hint))
        {
            placeholdView.setHoldTitle(hint);
        }

        ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        placeholdView.setLayoutParams(layoutParams);
        // Tapping the placeholder retries through placeholdAction.
        placeholdView.setPlaceholdListerner(new PlaceholdView.OnPlaceholdListener()
        {
            @Override
            public void placeholdOnclick()
            {
                placeholdAction();
            }
        });

        frameLayout.addView(placeholdView);
    }

    /**
     * Removes the overlay and retries only the price request. Score and freight are not fetched
     * again.
     */
    private void placeholdAction()
    {
        if (placeholdView != null)
        {
            FrameLayout frameLayout = (FrameLayout) findViewById(R.id.order_confirm_frame_layout);
            frameLayout.removeView(placeholdView);
            placeholdView = null;
        }

        featchOrderPrice();
    }

    private void jumpInvoice()
    {
        // InvoiceActivity answers with resultCode 200, which onActivityResult handles as invoice
        // data.
        Intent intent = new Intent(this, InvoiceActivity.class);
        startActivityForResult(intent, 100);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    /**
     * Posts one entry per product to PlatformBySkuFilter: class id, PRICE and quantity in
     * param_array, with SKU_DATA (which adds PROD_ID) sent as the extra payload.
     */
    private void featchOrderPrice()
    {
        try
        {
            JSONObject json = new JSONObject();
            JSONObject skuObj = new JSONObject();
            JSONArray array = new JSONArray();
            JSONArray skuArray = new JSONArray();

            for (int i = 0; i < arrayList.size(); i++)
            {
                Object obj = arrayList.get(i);

                if (obj instanceof ProductInfo)
                {
                    ProductInfo ci = (ProductInfo) obj;
                    Log.e("info==",ci.toString());
                    JSONObject paramObj = new JSONObject();
                    paramObj.put("PROD_CLS_ID", ci.getLM_PROD_CLS_ID());
                    paramObj.put("Sale_Price", ci.getPRICE());
                    paramObj.put("Qty", ci.getQTY());

                    array.put(paramObj);

                    JSONObject skuO = new JSONObject();
                    skuO.put("PROD_CLS_ID", ci.getLM_PROD_CLS_ID());
                    skuO.put("Sale_Price", ci.getPRICE());
                    skuO.put("Qty", ci.getQTY());
                    skuO.put("PROD_ID", ci.getID());
                    skuArray.put(skuO);
                }
            }

            json.put("param_array", array);
            skuObj.put("SKU_DATA", skuArray);
            // The response goes to priceResponse, which closes the loading dialog and either
            // builds the list or shows the retry placeholder.
            HttpClient.getInstance(this).requestAsynExtra("PlatformBySkuFilter", json, skuObj, new HttpClient.ReqCallBack()
            {
                @Override
                public void onReqSuccess(String result)
                {
                    priceResponse(result, "");
                }

                @Override
                public void onReqFailed(String errorMsg)
                {
                    priceResponse("", errorMsg);
                }
            });

        }
        catch (Exception e)
        {
            LoadingDialog.cancel();
            e.printStackTrace();
        }
    }

    private void priceResponse(String rs, String err)
    {
        // Closes the dialog opened by fetchScore or by a previous step.
        LoadingDialog.cancel();

        try
        {

            // An empty body from a failed request throws here and shows the retry placeholder.
            JSONObject json = new JSONObject(rs);

            if (json.getInt("CODE") != ResponseCodeUtils.CODE_SUCCESS)
            {
                loadNoDataView("数据获取失败");
                return;
            }

            // TOTAL_AMOUNT is the discounted goods amount, ORIGIN_AMOUNT the undiscounted one, and
            // DIS_AMOUNT the difference shown in the footer. The local totalPrice here shadows the
            // field.
            JSONObject data = json.getJSONObject("DATA");
            double originPrice = data.getDouble("ORIGIN_AMOUNT");
            double totalPrice = data.getDouble("TOTAL_AMOUNT");
            double disCount = data.getDouble("DIS_AMOUNT");

            JSONArray classesArr = data.getJSONArray("ProdClsList");
            // Parsed before loadRecyleView, so free-delivery reductions are already applied to
            // expressFee when the footer takes its freight value.
            parserDiscoutInfo(classesArr);
            loadRecyleView(totalPrice, originPrice, disCount);

        }
        catch (Exception e)
        {
            e.printStackTrace();
            loadNoDataView("数据获取失败");
        }
    }

    private ConfirmAdaper adaper;
    private RecyclerView recyclerView;
    /**
     * Spendable score: the balance from scoreResponse, capped in loadRecyleView, then used by the
     * footer text, fillPayPrice and submitOrder.
     */
    private int userScore;

    /** The footer's score line, when the user has score and the order has no discount. */
    private void putScore(HashMap map, double disacount)
    {
        if (userScore > 0 && disacount == 0)
        {
            // "rmb_to_score" is read as score per currency unit. For example, 380 score at a ratio
            // of 100 shows a value of 3.8.
            String ratio = (String) UserInfo.instance().getScoreRuleMap().get("rmb_to_score");
            float scoreRatio = Float.parseFloat(ratio);

            float price = userScore / scoreRatio;
            String priceText = MallUtil.doubleToString(price);
            map.put("score", "可用积分" + userScore + "，抵" + "¥" + priceText + "元");
        }
    }

    /**
     * On the first call, fixes totalPrice, appends the footer map and builds the adapter and
     * listeners. On later calls, it only refreshes freight and score in the footer.
     */
    private void loadRecyleView(double total, double origin, double disacount)
    {

        if (arrayList != null && arrayList.size() > 0)
        {
            int temSum = 0;
            //按照商品的积分抵扣比例计算可用积分上限
            for (int k = 0; k < arrayList.size(); k++)
            {
                Object oj = arrayList.get(k);
                if (oj instanceof ProductInfo)
                {
                    ProductInfo ci = (ProductInfo) oj;
                    if (ci == null || ci.getGIFT_RULE() == null)
                    {
                        continue;
                    }

                    double price = Double.valueOf(ci.getPRICE());
                    price = price * ci.getQTY();
                    // The int cast applies before dividing by 100, and the division is then an
                    // integer division. For example, "19.9" × 3 = 59.7, times rate 10 gives 597,
                    // and 597 / 100 = 5.
                    int sum = (int) (price * ci.getGIFT_RULE().getSCORE_PURCHASE_RATE()) / 100;
                    Log.e("max" + k, temSum + "");
                    temSum += sum;
                }
            }

            //不能超过最大值
            if (userScore > temSum)
            {
                userScore = temSum;
            }
        }

        // Later calls ignore the new total, origin and discount. Only the footer's freight and
        // score line change, and the footer keeps the first "disacount" value.
        if (adaper != null)
        {
            HashMap lastMap = (HashMap) arrayList.get(arrayList.size() - 1);
            lastMap.put("express", expressFee);
            putScore(lastMap, (double) lastMap.get("disacount"));
            adaper.notifyDataSetChanged();
            fillPayPrice(0);
            return;
        }

        // Fixed once here. Coupon and score deductions are always subtracted from this value.
        totalPrice = total;

        HashMap map = new HashMap();
        // Initial footer state: no invoice, the origin and discount amounts, the current freight,
        // and a visible freight line.
        map.put("invoice", "不开发票 >");
        map.put("origin", origin);
        map.put("disacount", disacount);
        map.put("express", expressFee);
        map.put("showExpress", 1);

        putScore(map, disacount);

        // From here on, the footer is the last element, which every arrayList.get(size - 1) lookup
        // in the class relies on.
        arrayList.add(map);

        recyclerView = (RecyclerView) findViewById(R.id.order_confirm_recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(dividerItemDecoration);

        adaper = new ConfirmAdaper(this, arrayList, presaleInfo, eventP);
        adaper.setOnEditChangeListener(new ConfirmAdaper.OnEditChangeListener()
        {
            @Override
            public void onEditChanged(String remarkText)
            {
                // Only stored. It is read when submitOrder builds the shop groups.
                remark = remarkText;
            }
        });

        //发票、积分监听
        adaper.setOnConfrimInvoiceListener(new ConfirmAdaper.OnConfrimInvoiceListener()
        {
            @Override
            public void clickInvoice()
            {
                jumpInvoice();
            }

            @Override
            public void checkUserScore(boolean check)
            {
                // With no spendable score, the checkbox change is ignored and isScoreUse keeps its
                // old value.
                if (userScore <= 0)
                {
                    return;
                }

                isScoreUse = check;
                if (check)
                {
                    // Checking the box zeroes the coupon line, shows the score deduction as a raw
                    // float (for example "-¥3.8") and relabels the coupon row. Unchecking restores
                    // the coupon through updateCouponItem.
                    String ratio = (String) UserInfo.instance().getScoreRuleMap().get("rmb_to_score");
                    float scoreRatio = Float.parseFloat(ratio);

                    float price = userScore / scoreRatio;
                    updateFooter("", "-¥0.00");
                    updateScoreDiscount("-¥" + price);
                    couponItem.setContent("不使用优惠券");
                    fillPayPrice(totalPrice - price);
                }
                else
                {
                    updateCouponItem();
                    updateScoreDiscount("-¥0.00");
                }
            }
        });

        adaper.setOnTypeChangeListener(new ConfirmAdaper.OnTypeChangeListener()
        {
            @Override
            public void onTypeChange(int type)
            {
                // Type 2 hides every freight line by setting showExpress to 0 on each map that has
                // the key (the shop rows and the footer). fillPayPrice then leaves freight out of
                // the amount.
                DELIVERY_TYPE = type;
                int show = type == 2 ? 0 : 1;
                for (int i = 0; i < arrayList.size(); i++)
                {
                    Object obj = arrayList.get(i);
                    if (obj instanceof HashMap)
                    {
                        HashMap map = (HashMap) obj;
                        if (map.containsKey("showExpress"))
                        {
                            map.put("showExpress", show);
                        }
                    }
                }

                HashMap lastMap = (HashMap) arrayList.get(arrayList.size() - 1);
                lastMap.put("showExpress", show);
                adaper.notifyDataSetChanged();
                fillPayPrice(0);
            }
        });

        adaper.setOnPayTypeChangeListener(new ConfirmAdaper.OnPayTypeChangeListener()
        {
            @Override
            public void onPayTypeChange(int type)
            {
                // Only stored. It is read by jumpPayResult after the order has been created.
                payType = type;
            }
        });

        recyclerView.setAdapter(adaper);

        // When coupons are allowed, the coupon request runs 500 ms later. Otherwise the row shows
        // a fixed label, the pay price carries no coupon, and the footer shows "-¥0".
        if (forbitCoupon == false)
        {
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    couponCanUse();
                }
            }, 500);
        }
        else
        {
            couponItem.setContent("不可使用优惠券");
            fillPayPrice(totalPrice - 0);

            String couponStr = "-" + "¥" + 0;
            updateFooter("", couponStr);
        }
    }

    private void parserDiscoutInfo(JSONArray classesArr)
    {   //保存优惠信息
        // Rebuilt from scratch on each price response, so promotions from an earlier response
        // never carry over.
        discountObj = new JSONObject();

        try
        {
            for (int j = 0; j < classesArr.length(); j++)
            {

                JSONObject objDis = classesArr.getJSONObject(j);
                /**  免邮
                 *
                 */
                int isDeliveryFree = objDis.optInt("IS_DELIVERY_FREE");
                // A class the platform marks as free delivery has its shop's freight removed
                // through freeExpress.
                if (isDeliveryFree == 1)
                {
                    int prodClsId = objDis.optInt("ProdClsId");
                    freeExpress(prodClsId);
                }

                /**
                 * 优惠信息
                 */
                JSONArray arrayDis = objDis.getJSONArray("PromPlatComList");

                // getJSONArray throws when the key is missing. The outer catch then ends the loop
                // and skips the remaining classes.
                if (arrayDis == null || arrayDis.length() <= 0)
                {
                    continue;
                }

                for (int i = 0; i < arrayDis.length(); i++)
                {
                    JSONObject PromPlatObject = arrayDis.getJSONObject(i);
                    // Only promotions flagged IsUse are kept.
                    if (!PromPlatObject.getBoolean("IsUse"))
                    { //只保存选中的优惠信息
                        continue;
                    }

                    int clssId = objDis.getInt("ProdClsId");

                    // Every product of the class adds one entry under its store id. For example,
                    // class 7 in store 3 with two products and one used promotion gives two
                    // entries under "3".
                    for (int k = 0; k < arrayList.size(); k++)
                    {
                        Object obj = arrayList.get(k);
                        if (obj instanceof ProductInfo)
                        {
                            ProductInfo productInfo = (ProductInfo) obj;
                            if (productInfo.getLM_PROD_CLS_ID() == clssId)
                            {
                                String key = String.valueOf(productInfo.getSTORE_ID());
                                JSONArray array = discountObj.optJSONArray(key);
                                if (array == null)
                                {
                                    array = new JSONArray();
                                    discountObj.put(key, array);
                                }

                                JSONObject disObj = new JSONObject();
                                disObj.put("LM_PROD_CLS_ID", clssId);
                                disObj.put("PROMOTION_ID", PromPlatObject.opt("PROMOTION_FLAT_ID"));
                                disObj.put("PROMOTION_NAME", PromPlatObject.optString("REMARK"));
                                disObj.put("DIS_AMOUNT", PromPlatObject.opt("DIS_AMOUNT"));
                                array.put(disObj);

                            }
                        }

                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    //优惠券、优惠、积分
    private void fillPayPrice(double discountPrice)
    {  //大于零 代表有优惠
        // Reads the footer map. A positive "disacount" (platform discount) means the score cannot
        // be used, so the coupon is applied instead.
        HashMap map = (HashMap) arrayList.get(arrayList.size() - 1);
        boolean hasDis = false;
        if (map.containsKey("disacount"))
        {
            double disacount = (double) map.get("disacount");
            if (disacount > 0)
            {
                hasDis = true;
            }
        }

        double coponMoney = 0;
        // The score deduction is userScore divided by the score-per-unit ratio. Otherwise the
        // selected coupon's amount is used, or nothing.
        if (isScoreUse == true && hasDis == false)
        {
            String ratio = (String) UserInfo.instance().getScoreRuleMap().get("rmb_to_score");
            double scoreRatio = Float.parseFloat(ratio);
            coponMoney = userScore / scoreRatio;
        }
        else
        {
            if (couponIndex >= 0)
            {
                if (couponArr != null && couponArr.size() > 0)
                {
                    TFCouponInfo cpInfo = couponArr.get(couponIndex);
                    coponMoney = cpInfo.getCpMoney();
                }
            }
        }

        // Example: total 100, coupon 5 and freight 8 with delivery type 1 give 103. With type 2,
        // freight is left out and the result is 95.
        double payMoney = totalPrice - coponMoney;
        if (DELIVERY_TYPE == 1)
        {
            payMoney += expressFee;
        }

        actualPrice = payMoney;
        String payString = "实付款:¥" + MallUtil.doubleToString(actualPrice);
        SpannableString spanText = new SpannableString(payString);
        //设置字体大小
        spanText.setSpan(new RelativeSizeSpan(1.5f), 4, payString.length() - 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        payPriceView.setText(spanText);
    }

    /**
     * Address passed in by the caller. When present, the ReceiverFilter request is skipped.
     */
    private AddressBean defaultAddressBean;

    private void fetchAddress()
    {
        LoadingDialog.make(this).show();
        // Requests page 0 of the receiver list with no body. A failed request reaches
        // addressResponse as an empty string and stops silently.
        HttpClient.getInstance(this).requestAsynWithPageIndex("ReceiverFilter", 0, null, new HttpClient.ReqCallBack()
        {
            @Override
            public void onReqSuccess(String result)
            {
                addressResponse(result);
            }

            @Override
            public void onReqFailed(String errorMsg)
            {
                addressResponse("");
            }
        });
    }

    private void addressResponse(String rs)
    {
        LoadingDialog.cancel();
        if (TextUtils.isEmpty(rs))
        {
            return;
        }

        try
        {
            JSONObject json = new JSONObject(rs);
            // The first entry of DATA becomes the address. A missing field throws, and the
            // exception is only printed, so no address is shown.
            if (json.getInt("CODE") != ResponseCodeUtils.CODE_SUCCESS)
            {
                return;
            }
            JSONArray array = json.getJSONArray("DATA");
            if (array != null && array.length() > 0)
            {
                JSONObject obj = array.getJSONObject(0);
                if (addressMap == null)
                {
                    addressMap = new HashMap();
                }

                addressMap.put("id", obj.getInt("ID"));
                addressMap.put("name", obj.getString("NAME"));
                addressMap.put("province", obj.getString("PROVINCE"));
                addressMap.put("city", obj.getString("CITY"));
                addressMap.put("county", obj.getString("COUNTY"));
                addressMap.put("address", obj.getString("ADDRESS"));
                addressMap.put("phone", obj.getString("PHONENO"));
                addressMap.put("isDefault", obj.getInt("ISDEFAULT"));
                // Continues into the freight request exactly as a picker result or the bean extra
                // would.
                updateAddressInfo();
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    private void loadAddressInfo()
    {
        // Skipped while no address has been loaded.
        if (addressMap == null)
        {
            return;
        }

        TextView nameView = (TextView) findViewById(R.id.order_confirm_receiver);
        nameView.setText("收件人：" + addressMap.get("name"));

        TextView phoneView = (TextView) findViewById(R.id.order_confirm_phone);
        phoneView.setText((String) addressMap.get("phone"));

        TextView addressView = (TextView) findViewById(R.id.order_confirm_address);
        // The full line is province, city, county and street joined with no separators.
        addressView.setText((String) addressMap.get("province") + addressMap.get("city") + addressMap.get("county") + addressMap.get("address"));

    }

    private void jumpAddressList()
    {
        Intent intent = new Intent(this, AddressActivity.class);
        // "choose" asks the address page to return a pick, which comes back through
        // onActivityResult with resultCode 100.
        intent.putExtra("address", "choose");
        startActivityForResult(intent, 100);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

}
