/*
 * Shows a detail screen for a spin-image product: a title bar, a square SpinImageView sized from
 * the screen width, a horizontal strip of colour swatches, the price, period and description text,
 * and back, shop and buy buttons. All content comes from the MainFragment.MainSpinImage passed to
 * the constructor and is bound once in initView. Tapping a swatch moves the check mark and loads
 * that colour's cover into the spin view, and currentSelect tracks which index is chosen. Button
 * and title-bar clicks go to the OnSpinViewListener set by the host, and do nothing while no
 * listener is set.
 */
package com.priretec.goods.main;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priretec.goods.R;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.SpinImageView;
import com.priretec.goods.Utils.Topbar;

public class SpinProductView extends RelativeLayout {
    private MainFragment.MainSpinImage spinModel;
    private RecyclerView recyclerView;
    private Topbar topbar;
    /**
     * Adapter position of the swatch that shows the check mark. It starts at 0, so the first
     * colour is marked.
     */
    private int currentSelect;
    private SpinImageView spinImageView;

    private OnSpinViewListener listener;

    //定义 按钮 处理方法
    View.OnClickListener btnListener=new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.spin_product_shopBtn:
                    if(listener!=null){
                        listener.onShopClick(spinModel.getStoreId());
                    }
                    break;
                case R.id.spin_product_buyBtn:
                    if(listener!=null){
                        listener.onProductClick(spinModel.getId());
                    }

                    break;
                case R.id.spin_product_backBtn:
                    if(listener!=null){
                        listener.onBackClick();
                    }
                    break;
            }
        }
    };

    public interface OnSpinViewListener{
        void onShopClick(String shopId);
        void onProductClick(int productId);
        void onBackClick();
    }
    public SpinProductView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    /**
     * spinModel must be assigned before initView runs, because initView reads it for the title,
     * images, price, text and colour list.
     */
    public SpinProductView(Context context, MainFragment.MainSpinImage spinModel) {
        super(context);
        this.spinModel = spinModel;
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.spin_product_view, this, true);
        topbar = findViewById(R.id.spin_product_top);
        topbar.setTitle(spinModel.getName());
        topbar.setOnTopbarClick(new Topbar.topbarClickListener() {
            @Override
            public void leftClick() {
                if (listener != null) {
                    listener.onBackClick();
                }

            }

            @Override
            public void rightClick() {

            }
        });
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int allWidth = metrics.widthPixels;

        spinImageView = findViewById(R.id.spin_product_spinview);
        // The cast requires the spin view's parent in spin_product_view to be a LinearLayout. The
        // side length is 80% of the screen width, so a 1080 px wide screen gives an 864 px square.
        LinearLayout.LayoutParams spinLayout = (LinearLayout.LayoutParams) spinImageView.getLayoutParams();
        spinLayout.width = spinLayout.height = (int) (allWidth * 0.8);
        spinImageView.setLayoutParams(spinLayout);
        spinImageView.setSpinImageUrl(spinModel.getCover(),8);


        //建立一个颜色的横向列表
        recyclerView = findViewById(R.id.spin_product_recycle);
        LinearLayoutManager linearManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearManager);
        recyclerView.addItemDecoration(new SpinColorDecoration());
        recyclerView.setAdapter(new SpinColorAdapter());
        // Set after the adapter is attached. Binding happens at layout time, so swatch 0 already
        // shows as checked on the first draw.
        currentSelect = 0;

        TextView price = findViewById(R.id.spin_product_price);
        // Renders as ¥ followed by MallUtil's text form of the price.
        price.setText(String.format("¥%s", MallUtil.doubleToString(spinModel.getPrice())));
        //生成周期
        TextView describePeroid = findViewById(R.id.spin_product_duration);
        // Produces the label, then the duration value, then 天, so a duration of 7 gives 生成周期:7天.
        describePeroid.setText(String.format("%s%s天", "生成周期:", spinModel.getDuration()));
        //描述
        TextView describe = findViewById(R.id.spin_product_describe);
        describe.setText(spinModel.getDescribe());

        //按钮点击处理
        Button backBtn=findViewById(R.id.spin_product_backBtn);
        backBtn.setOnClickListener(btnListener);
        Button shopBtn=findViewById(R.id.spin_product_shopBtn);
        shopBtn.setOnClickListener(btnListener);
        Button buyBtn=findViewById(R.id.spin_product_buyBtn);
        buyBtn.setOnClickListener(btnListener);

    }

    public void setOnSpinViewListener(OnSpinViewListener listener) {
        this.listener = listener;
    }

    /**
     * Tapping the current swatch again does nothing. Otherwise, with currentSelect 0 and a tap on
     * 2: swatch 2 shows its check, swatch 0 hides its check, currentSelect becomes 2 and the spin
     * view loads colour 2's cover. findViewHolderForAdapterPosition returns null for swatches that
     * are off screen; onBindViewHolder then sets their check from currentSelect when they scroll
     * back into view.
     */
    private void clickItemAction(int position) {
        //本次触发位置商品已选择则直接返回
        if (position == currentSelect) {
            return;
        }
        //选中后
        SpinColorItemHolder holder = (SpinColorItemHolder) recyclerView.findViewHolderForAdapterPosition(position);
        if (holder != null) {
            holder.checkView.setVisibility(View.VISIBLE);
        }
        //取消当前选中
        holder = (SpinColorItemHolder) recyclerView.findViewHolderForAdapterPosition(currentSelect);
        if (holder != null) {
            holder.checkView.setVisibility(View.GONE);
        }
        currentSelect = position;
        //替换显示图案
        MainFragment.MainSpinImage.SpinImageColor color = spinModel.getColorArrayList().get(position);
        spinImageView.setSpinImageUrl(color.getCover(),8);

    }

    public class SpinColorAdapter extends RecyclerView.Adapter<SpinColorItemHolder> {

        @Override
        public SpinColorItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(getContext()).inflate(R.layout.spin_image_color_item, parent, false);
            SpinColorItemHolder holder1 = new SpinColorItemHolder(v);
            holder1.imageView = v.findViewById(R.id.spin_color_item_image);
            holder1.checkView = v.findViewById(R.id.spin_Color_item_check);
            return holder1;
        }

        @Override
        public void onBindViewHolder(SpinColorItemHolder holder, final int position) {
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so
            // each colour value must be in a form it accepts.
            MainFragment.MainSpinImage.SpinImageColor color = spinModel.getColorArrayList().get(position);
            holder.imageView.setBackgroundColor(Color.parseColor(color.getColor()));
            if (position == currentSelect) {
                holder.checkView.setVisibility(View.VISIBLE);
            } else {
                holder.checkView.setVisibility(View.GONE);
            }
            // The listener captures the position at bind time, and each rebind replaces it with
            // the current position.
            holder.imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickItemAction(position);
                }
            });

        }

        @Override
        public int getItemCount() {
            // The colour list must not be null, and its size sets the number of swatches.
            return spinModel.getColorArrayList().size();
        }


    }

    /**
     * imageView and checkView are assigned by onCreateViewHolder after this constructor returns.
     */
    public class SpinColorItemHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public ImageView checkView;

        public SpinColorItemHolder(View itemView) {
            super(itemView);
        }
    }

    public class SpinColorDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Gives each swatch 1 px of space above, to the right and below, and none on the left,
            // so neighbouring swatches end up 1 px apart.
            outRect.set(0, 1, 1, 1);
        }


    }
}
