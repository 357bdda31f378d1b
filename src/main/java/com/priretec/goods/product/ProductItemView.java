/*
 * A product option picker. It builds one row of color tag buttons from colorArray, and for the
 * selected color fetches that color's sizes over HttpClient and builds size buttons the same way.
 * Buttons are positioned by margins inside RelativeLayouts and wrap to a new row when the screen
 * width would be exceeded. The current choices live in colorBtn and sizeBtn, whose view ids encode
 * list indexes (100+i for colors, 200+i for sizes), and one shared click listener dispatches on
 * those ids. The add-to-cart button and the optional buy-now button both go through checkQty,
 * which rejects sizes with no stock and fills in count and cover. The result goes to
 * onProductItemViewListener with isCarry true for add-to-cart and false for buy-now.
 */
package com.priretec.goods.product;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priretec.goods.R;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductItemView extends RelativeLayout {
    /**
     * RelativeLayouts whose children are positioned only by their left and top margins.
     */
    private RelativeLayout colorLayout,sizeLayout;
    private ImageView imgView;
    private TextView contentText,priceText,ensureBtn,countText,countView;
    private Button rightBtn;
    private TextView colorBtn,sizeBtn;
    /**
     * Purchase quantity. It starts at buyCount raised to at least 1 and never drops below 1.
     */
    private int count;
    /**
     * totalWidth is the screen width in pixels. density is the display density truncated to an
     * int, so 2.75 becomes 2, and it scales every size used below.
     */
    private int totalWidth,density;
    /**
     * Indexed by color button id minus 100.
     */
    private ArrayList<ProductDetailInfo.ProductColorInfo> colorArray;
    /**
     * Rebuilt in place on each size response and indexed by size button id minus 200.
     */
    private ArrayList<ProductSizeItem> sizeArray;
    private onProductItemViewListener itemListener;

    public interface onProductItemViewListener {
        public void productItemViewEnsure(ProductSizeItem item, boolean isCarry);
    }

    /**
     * colorArray must hold at least one entry, because loadColorBtn dereferences the button made
     * for index 0. loadColorBtn runs last because it needs the views, totalWidth and density set
     * above.
     */
    public ProductItemView(Context context,ArrayList<ProductDetailInfo.ProductColorInfo> colorArray,double price,int buyCount) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.product_item_view,this,true);
        this.colorArray = colorArray;
        colorLayout = (RelativeLayout) findViewById(R.id.product_item_view_colorlist);
        sizeLayout = (RelativeLayout) findViewById(R.id.product_item_view_sizelist);
        imgView = (ImageView) findViewById(R.id.product_item_img);
        contentText = (TextView) findViewById(R.id.product_item_view_content);
        countView = (TextView) findViewById(R.id.product_item_view_count);
        priceText = (TextView) findViewById(R.id.product_item_view_price);
        priceText.setText(String.format("¥%s",MallUtil.doubleToString(price)));
        findViewById(R.id.product_item_minus).setOnClickListener(listener);
        findViewById(R.id.product_item_add).setOnClickListener(listener);
        ensureBtn = (TextView) findViewById(R.id.product_item_ensure);
        ensureBtn.setOnClickListener(listener);
        // A buyCount of 0 or below is shown and stored as 1.
        if (buyCount < 1) {
            buyCount = 1;
        }
        countText = (TextView) findViewById(R.id.product_item_count);
        countText.setText(String.valueOf(buyCount));
        count = buyCount;
        setFocusable(true);
        setClickable(true);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        totalWidth = displayMetrics.widthPixels;
        density = (int) displayMetrics.density;
        loadColorBtn();
    }

    /**
     * isPresale only disables and greys out the add-to-cart button. Each call adds another buy-now
     * button to the wrap layout, so this is meant to be called once.
     */
    public void loadOwnerBottom(double price, boolean isPresale) {
        if (isPresale) {
            ensureBtn.setEnabled(false);
            ensureBtn.setBackgroundColor(getResources().getColor(R.color.viewBg));
            ensureBtn.setTextColor(getResources().getColor(R.color.textNormal));
        }
        else
        {
            ensureBtn.setBackgroundColor(Color.WHITE);
            ensureBtn.setTextColor(getResources().getColor(R.color.textNormal));
        }
        // Both branches share this label, and only the presale branch disables the button.
        ensureBtn.setText(getResources().getString(R.string.add_shop_bg));
        rightBtn = new Button(getContext());
        rightBtn.setBackgroundColor(getResources().getColor(R.color.banner_red));
        rightBtn.setTextSize(15);
        rightBtn.setTextColor(Color.WHITE);
        // Zero width with weight 1 makes the new button share the wrap row's width with the other
        // weighted children.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        layoutParams.weight = 1;
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.product_item_ensure_wrap);
        linearLayout.addView(rightBtn, layoutParams);
        String priceString = "/立省" + MallUtil.calcEarnPrice(price);
        SpannableString spannableString = new SpannableString(getResources().getString(R.string.buy_now) + priceString);
        AbsoluteSizeSpan span = new AbsoluteSizeSpan(12,true);
        // The span covers only the trailing savings text and draws it at 12 dip. For example, a
        // 4-character buy_now string plus a 6-character suffix puts the span on indexes 4 to 10.
        spannableString.setSpan(span, spannableString.length() - priceString.length(), spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        rightBtn.setText(spannableString);
        rightBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                rightBtnAction();
            }
        });
    }

    /**
     * Each width is (text bounds width + 30) * density, with a minimum of 50 * density. The text
     * is measured with a default Paint, not the 12sp size the button uses. A row wraps when left +
     * width + 10 * density would pass totalWidth.
     */
    private void loadColorBtn() {
        int left = density*10;
        int top = 0;
        for (int i = 0; i < colorArray.size(); i ++) {
            ProductDetailInfo.ProductColorInfo colorInfo = colorArray.get(i);
            Paint paint = new Paint();
            Rect rect = new Rect();
            paint.getTextBounds(colorInfo.getName(),0, colorInfo.getName().length(), rect);
            int width = rect.width() + 30;
            width *= density;
            if (width < density*50)
                width = density*50;
            // Example with density 3 and totalWidth 1080: left 900 plus width 210 plus a 30 gap
            // gives 1140, which is over 1080. The button moves to a new row with left 30 and top
            // raised by 120.
            if (left + width + density*10 > totalWidth) {
                left = density*10;
                top += (density*30+density*10);
            }
            TextView button = new TextView(getContext());
            // The tag carries the color's id, and the view id 100+i lets the click listener map
            // the button back to colorArray.
            button.setTag(colorInfo.getId());
            button.setId(100+i);
            button.setText(colorInfo.getName());
            button.setTextColor(Color.parseColor("#666666"));
            button.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            button.setTextSize(12);
            button.setPadding(1,1,1,1);
            button.setBackground(getResources().getDrawable(R.drawable.corner_gray));
            RelativeLayout.LayoutParams layoutParams = new LayoutParams(width, density*30);
            layoutParams.leftMargin = left;
            layoutParams.topMargin = top;
            layoutParams.bottomMargin = density*5;
            button.setLayoutParams(layoutParams);
            colorLayout.addView(button);
            button.setOnClickListener(listener);
            left += (width + density*10);
            // The first color is selected by default. This fetches its sizes and loads its cover
            // into imgView at a 100 * density square.
            if (i == 0) {
                colorBtn = button;
                featchSizeList(colorInfo.getId());
                String url = colorInfo.getCover();
                url = MallUtil.qnUrl(url, density*100, density*100);
                GlideApp.with(this).load(url).placeholder(getResources().getDrawable(R.drawable.placehold_main)).into(imgView);
            }
        }
        colorBtn.setBackground(getResources().getDrawable(R.drawable.corner_red_bg));
        colorBtn.setTextColor(Color.WHITE);
        colorLayout.invalidate();
    }

    /**
     * Requires the size buttons to be loaded so that sizeBtn is set. It returns null after a toast
     * when the chosen size's stock is 0 or less. Otherwise it writes count and the selected
     * color's cover into the shared ProductSizeItem and returns that same object.
     */
    private ProductSizeItem checkQty() {
        int index = sizeBtn.getId();
        ProductSizeItem sizeItem = null;
        sizeItem = sizeArray.get(index - 200);
        if (sizeItem.getListQty() <= 0) {
            Toast.makeText(getContext(), "暂无库存", Toast.LENGTH_SHORT).show();
            return null;
        }
        index = colorBtn.getId();
        ProductDetailInfo.ProductColorInfo colorInfo = colorArray.get(index-100);
        sizeItem.setCount(count);
        sizeItem.setCover(colorInfo.getCover());
        return sizeItem;
    }

    /**
     * Triggered by the add-to-cart button, so isCarry is true.
     */
    private void leftBtnAction() {
        ProductSizeItem sizeItem = checkQty();
        if (sizeItem == null) {
            return;
        }
        if (itemListener != null)
            itemListener.productItemViewEnsure(sizeItem, true);
    }

    /**
     * Triggered by the buy-now button that loadOwnerBottom adds, so isCarry is false.
     */
    private void rightBtnAction() {
        ProductSizeItem sizeItem = checkQty();
        if (sizeItem == null) {
            return;
        }
        if (itemListener != null)
            itemListener.productItemViewEnsure(sizeItem, false);
    }

    /**
     * Decrementing stops at 1. Incrementing has no upper bound here, and stock is only checked
     * later in checkQty.
     */
    private void productCount(boolean isMinus) {
        if (isMinus) {
            if (count <= 1)
                return;
            count--;
        }
        else
        {
            count++;
        }
        countText.setText(String.valueOf(count));
        int index = sizeBtn.getId();
        ProductSizeItem sizeItem = sizeArray.get(index-200);
        // Refreshes the summary with the currently selected size, for example "已选择:Red,M x 3".
        contentText.setText(String.format("已选择:%s,%s x %s", sizeItem.getColorName(), sizeItem.getSpecName(), count));
    }

    // Color buttons carry ids starting at 100, size buttons ids starting at 200
    View.OnClickListener listener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.product_item_add) {
                productCount(false);
            } else if (viewId == R.id.product_item_minus) {
                productCount(true);
            } else if (viewId == R.id.product_item_ensure) {
                leftBtnAction();
            } else if (viewId < 200) {
                // Clicking the color that is already selected does nothing.
                if (colorBtn.getId() == viewId) {
                    return;
                }
                TextView curBtn = (TextView) v;
                curBtn.setBackground(getResources().getDrawable(R.drawable.corner_red_bg));
                curBtn.setTextColor(Color.WHITE);
                colorBtn.setTextColor(getResources().getColor(R.color.textNormal));
                colorBtn.setBackground(getResources().getDrawable(R.drawable.corner_gray));
                colorBtn = curBtn;
                ProductDetailInfo.ProductColorInfo colorInfo = colorArray.get(viewId-100);
                String url = colorInfo.getCover();
                url = MallUtil.qnUrl(url, density*100, density*100);
                GlideApp.with(getContext()).load(url).placeholder(getResources().getDrawable(R.drawable.placehold_main)).into(imgView);
                // The size buttons are rebuilt only when this request's response arrives. Until
                // then, sizeBtn still points at a button from the previous color.
                featchSizeList(colorInfo.getId());
            } else if (viewId >= 200) {
                if (sizeBtn.getId() == viewId) {
                    return;
                }
                TextView curBtn = (TextView) v;
                curBtn.setBackground(getResources().getDrawable(R.drawable.corner_red_bg));
                curBtn.setTextColor(Color.WHITE);
                ProductSizeItem sizeItem = sizeArray.get(viewId - 200);
                // Unlike the other summaries, this text joins color and spec without a comma and
                // takes the quantity from countText.
                String content = "已选择:"+sizeItem.getColorName()+sizeItem.getSpecName()+" x"+countText.getText();
                contentText.setText(content);
                String stock = "库存"+sizeItem.getListQty()+"件";
                countView.setText(stock);
                sizeBtn.setTextColor(getResources().getColor(R.color.textNormal));
                sizeBtn.setBackground(getResources().getDrawable(R.drawable.corner_gray));
                sizeBtn = curBtn;
            }
        }
    };

    /**
     * Shows the shared LoadingDialog and posts COLOR_ID to the ProductItemColorGroupFilter
     * endpoint. Every outcome cancels the dialog: success, a failure callback, or an exception
     * while building the request.
     */
    private void featchSizeList(int colorId) {
        try {
            LoadingDialog.make(getContext()).show();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("COLOR_ID", colorId);
            HttpClient httpClient = HttpClient.getInstance(getContext());
            httpClient.requestAsyn("ProductItemColorGroupFilter", HttpClient.TYPE_POST_JOSN, jsonObject, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    LoadingDialog.cancel();
                    sizeListResponse(result);
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    LoadingDialog.cancel();
                    Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            LoadingDialog.cancel();
        }
    }

    /**
     * The response must carry a CODE equal to CODE_SUCCESS. Each DATA.PRODUCT_ITEMS entry becomes
     * a ProductSizeItem, and any parse exception is only printed.
     */
    private void sizeListResponse(String resultString) {
        try {
            JSONObject resultJson = new JSONObject(resultString);
            if (resultJson.getInt("CODE") != ResponseCodeUtils.CODE_SUCCESS) {
                Toast.makeText(getContext(), "数据获取失败，请稍后再试", Toast.LENGTH_SHORT).show();
                return;
            }
            JSONObject dataJson = resultJson.getJSONObject("DATA");
            JSONArray dataArray = dataJson.getJSONArray("PRODUCT_ITEMS");
            // The list is cleared and reused rather than replaced, so its index order always
            // matches the freshly built size buttons.
            if (sizeArray == null) {
                sizeArray = new ArrayList<>();
            } else {
                sizeArray.clear();
            }
            for (int i = 0; i < dataArray.length();i++) {
                JSONObject itemJson = dataArray.getJSONObject(i);
                ProductSizeItem sizeItem = new ProductSizeItem(itemJson);
                sizeArray.add(sizeItem);
            }
            loadSizeBtnList();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the old size buttons first. It uses the same width and wrap rules as loadColorBtn,
     * but advances by an 8 * density gap while the wrap check still allows for 10 * density.
     */
    private void loadSizeBtnList() {
        sizeLayout.removeAllViews();
        int left = density*10;
        int top = 0;
        for (int i = 0; i < sizeArray.size(); i++)
        {
            ProductSizeItem sizeItem = sizeArray.get(i);
            Paint paint = new Paint();
            Rect rect = new Rect();
            paint.getTextBounds(sizeItem.getSpecName(), 0, sizeItem.getSpecName().length(), rect);
            int width = rect.width() + 30;
            width *= density;
            if (width < density*50) {
                width = density*50;
            }
            if (left + width + density*10 > totalWidth) {
                left = density*10;
                top += (density*30+density*10);
            }
            TextView button = new TextView(getContext());
            button.setTag(sizeItem.getId());
            button.setId(200+i);
            button.setText(sizeItem.getSpecName());
            button.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            button.setTextColor(Color.parseColor("#666666"));
            button.setTextSize(12);
            button.setPadding(1,1,1,1);
            button.setBackground(getResources().getDrawable(R.drawable.corner_gray));
            RelativeLayout.LayoutParams layoutParams = new LayoutParams(width, density*30);
            layoutParams.leftMargin = left;
            layoutParams.topMargin = top;
            layoutParams.bottomMargin = density*5;
            button.setLayoutParams(layoutParams);
            sizeLayout.addView(button);
            button.setOnClickListener(listener);
            left += (width + density*8);
            // The first size is selected by default, and its stock and summary text are shown
            // using the current count.
            if (i == 0) {
                sizeBtn = button;
                String stock = "库存"+sizeItem.getListQty()+"件";
                countView.setText(stock);
                String content = String.format("已选择:%s,%s x %s", sizeItem.getColorName(), sizeItem.getSpecName(), count);
                contentText.setText(content);
            }
        }
        sizeBtn.setBackground(getResources().getDrawable(R.drawable.corner_red_bg));
        sizeBtn.setTextColor(Color.WHITE);
        sizeLayout.invalidate();
    }

    /**
     * May be left unset. Both confirm actions skip the callback when it is null.
     */
    public void setProductItemViewListener(onProductItemViewListener listener) {
        itemListener = listener;
    }
}
