/*
 * Horizontal sort bar with four tappable parts tagged 1 to 4: default, price, the third sort
 * (reported as "latest") and sift. A tap goes through listener to tapSoreMenu, which lets
 * changeState move the red highlight and arrow icons and update index and isUp. tapSoreMenu then
 * reports the sort type, direction and tab to the OnProductSortListener. Sift taps skip
 * changeState and are reported as "sift"; the sift highlight is set only by the caller through
 * siftStatus.
 */
package com.priretec.goods.sortUtil;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priretec.goods.R;

/**
 *
 * 商品排序
 */

public class ProductSortView extends LinearLayout {

    private OnProductSortListener sortListener;

    /**
     * Active tab: 1 default, 2 price, 3 the third sort. It starts at 1 and is the value
     * changeState compares each tap against.
     */
    private int index; // 1,2,3
    /**
     * Direction of the active tab; set to true when switching to tab 2 or 3 and flipped on a
     * repeat tap of that tab.
     */
    private boolean isUp;
    private TextView defaultView;
    private TextView priceView;
    private TextView soldView;
    private ImageView priceImage;
    private ImageView soldImage;

    public ProductSortView(Context context) {
        super(context);
        initView();
    }

    public ProductSortView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.product_sort_view, this, true);

        defaultView = (TextView) findViewById(R.id.product_sort_default);
        // Each clickable view carries its tab number as an Integer tag, which listener unboxes; a
        // view with this listener but no int tag would fail there.
        defaultView.setTag(1);
        defaultView.setOnClickListener(listener);

        priceView = (TextView)findViewById(R.id.product_sort_price);
        priceImage = (ImageView)findViewById(R.id.product_sort_price_arrow);

        soldView = (TextView)findViewById(R.id.product_sort_count);
        soldImage = (ImageView)findViewById(R.id.product_sort_count_arrow);

        LinearLayout priceWrap = (LinearLayout) findViewById(R.id.product_sort_price_wrap);
        priceWrap.setTag(2);
        priceWrap.setOnClickListener(listener);

        LinearLayout soldWrap = (LinearLayout) findViewById(R.id.product_sort_count_wrap);
        soldWrap.setTag(3);
        soldWrap.setOnClickListener(listener);

        defaultView.setText(getResources().getString(R.string.sort_default));
        priceView.setText(getResources().getString(R.string.sort_price));
        // The third tab's label comes from sort_new, and tapSoreMenu sends the type "latest" for
        // that tab.
        soldView.setText(getResources().getString(R.string.sort_new));
        index = 1;
        isUp = true;
        defaultView.setTextColor(getResources().getColor(R.color.banner_red));

        LinearLayout siftWrap = (LinearLayout) findViewById(R.id.product_search_sift_wrap);
        siftWrap.setTag(4);
        siftWrap.setOnClickListener(listener);
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int position = (int)view.getTag();
            tapSoreMenu(position);
        }
    };

    private void tapSoreMenu(int index) {
        // Sift is handled before changeState, so index and isUp stay as they were and the
        // direction sent is always false.
        if (index == 4) {
            if (sortListener != null) {
                sortListener.productSort("sift",false, index);
            }
            return;
        }
        changeState(index);
        if (sortListener != null) {
            // Tab 1 sends an empty sort type. Example: the first tap on price sends ("price",
            // true, 2); a second tap flips it to ("price", false, 2).
            String sortType = "";
            if (index == 2) {
                sortType = "price";
            } else if (index == 3) {
                sortType = "latest";
            }
            sortListener.productSort(sortType, isUp, index);
        }
    }

    /**
     * Only colors the sift title and icon; it does not touch index or isUp.
     */
    public void siftStatus(boolean check) {
        TextView siftTitle = (TextView) findViewById(R.id.product_sort_sift_title);
        ImageView siftIcon = (ImageView) findViewById(R.id.product_sort_sift_icon);

        if (check) {
            siftTitle.setTextColor(getResources().getColor(R.color.banner_red));
            siftIcon.setImageDrawable(getResources().getDrawable(R.drawable.search_icon_red));
        } else {
            siftTitle.setTextColor(getResources().getColor(R.color.textNormal));
            siftIcon.setImageDrawable(getResources().getDrawable(R.drawable.search_icon));
        }

    }

    /**
     * Public, so a caller can move the highlight without the listener being notified.
     */
    public void changeState(int position) {
        if (position == index) {
            // A repeat tap on the default tab changes nothing here, yet tapSoreMenu still notifies
            // the listener.
            if (index == 1) {
                return;
            }
            isUp = !isUp;
            if (index == 2) {
                priceView.setTextColor(getResources().getColor(R.color.banner_red));
                if (isUp) {
                    priceImage.setImageDrawable(getResources().getDrawable(R.drawable.sort_up));
                } else {
                    priceImage.setImageDrawable(getResources().getDrawable(R.drawable.sort_down));
                }
            } else if (index == 3) {
                soldView.setTextColor(getResources().getColor(R.color.banner_red));
                if (isUp) {
                    soldImage.setImageDrawable(getResources().getDrawable(R.drawable.sort_up));
                } else {
                    soldImage.setImageDrawable(getResources().getDrawable(R.drawable.sort_down));
                }
            }
            return;
        }
        // Switching tabs highlights the new tab and resets the previous tab's color, and its arrow
        // to sort_normal. Switching to tab 1 keeps isUp as it was, so after price descending the
        // default tab is reported with false.
        if (position == 1) {
            defaultView.setTextColor(getResources().getColor(R.color.banner_red));
            if (index == 2) {
                priceView.setTextColor(getResources().getColor(R.color.textNormal));
                priceImage.setImageDrawable(getResources().getDrawable(R.drawable.sort_normal));
            } else if (index == 3) {
                soldView.setTextColor(getResources().getColor(R.color.textNormal));
                soldImage.setImageDrawable(getResources().getDrawable(R.drawable.sort_normal));
            }
        } else if (position == 2) {
            isUp = true;
            priceImage.setImageDrawable(getResources().getDrawable(R.drawable.sort_up));
            priceView.setTextColor(getResources().getColor(R.color.banner_red));
            if (index == 1) {
                defaultView.setTextColor(getResources().getColor(R.color.textNormal));
            } else if (index == 3) {
                soldView.setTextColor(getResources().getColor(R.color.textNormal));
                soldImage.setImageDrawable(getResources().getDrawable(R.drawable.sort_normal));
            }
        } else if (position == 3) {
            isUp = true;
            soldView.setTextColor(getResources().getColor(R.color.banner_red));
            soldImage.setImageDrawable(getResources().getDrawable(R.drawable.sort_up));
            if (index == 1) {
                defaultView.setTextColor(getResources().getColor(R.color.textNormal));
            } else if (index == 2) {
                priceImage.setImageDrawable(getResources().getDrawable(R.drawable.sort_normal));
                priceView.setTextColor(getResources().getColor(R.color.textNormal));
            }
        }
        // index moves only on a switch; the repeat-tap path above returns before this line.
        index = position;
    }

    public void setOnProductSortListener(OnProductSortListener sortListener) {
        this.sortListener = sortListener;
    }

    public interface OnProductSortListener{
        /**
         * sort is "", "price", "latest" or "sift"; position is the tab number 1 to 4.
         */
        void productSort(String sort, boolean isUp, int position);
    }

}
