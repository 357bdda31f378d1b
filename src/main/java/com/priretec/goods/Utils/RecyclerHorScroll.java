/*
 * A titled horizontal strip of product cards that opens a full-screen detail popup for spin-image
 * entries. initView inflates the layout, records the screen width and sets up a horizontal
 * RecyclerView. setHorizontalScroll must then be called to supply the title and list; it builds a
 * RecycleHorAdapter whose clicks come back to handleItemClick. Choices made inside the popup go to
 * the OnRecyclerHorListener as an id string plus a flag that tells a shop from a product.
 */
package com.priretec.goods.Utils;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.priretec.goods.R;
import com.priretec.goods.main.MainFragment;
import com.priretec.goods.main.MainModel;
import com.priretec.goods.main.SpinProductView;

import java.util.ArrayList;

public class RecyclerHorScroll extends LinearLayout {

    private RecyclerView recyclerView;
    private TextView textView;
    private RecycleHorAdapter adapter;
    /**
     * The same list the adapter binds, so a clicked position indexes the entry that was shown.
     */
    private ArrayList arrayList;
    /**
     * Set by popSpinView while a spin popup is showing. Each SpinProductView callback dismisses
     * the popup and clears this field.
     */
    private PopupWindow popupWindow;
    private OnRecyclerHorListener listener;
    /**
     * Screen width in pixels, handed to each adapter to size its cards.
     */
    private int width;

    public RecyclerHorScroll(Context context) {
        super(context);
        initView();
    }

    public RecyclerHorScroll(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();

    }

    private void initView() {
        width = getResources().getDisplayMetrics().widthPixels;
        // Inflated with attachToRoot true, so the layout's views become children of this
        // LinearLayout and the findViewById calls below can find them.
        LayoutInflater.from(getContext()).inflate(R.layout.recycler_hor_scroll, this, true);
        textView = (TextView)findViewById(R.id.recycle_hor_title);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView = (RecyclerView)findViewById(R.id.recycle_hor_list);
        recyclerView.addItemDecoration(new RecycleHorDecoration());
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Builds a new adapter on every call. The RecyclerView shows no cards, so no clicks arrive,
     * until this has been called once.
     */
    public void setHorizontalScroll(String title, ArrayList arrayList){
        textView.setText(title);
        this.arrayList = arrayList;
        adapter = new RecycleHorAdapter(getContext(), arrayList, width);
        adapter.setOnHorItemClickListener(new RecycleHorAdapter.OnHorItemClickListener() {
            @Override
            public void onHorItemClick(int position) {
                handleItemClick(position);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void handleItemClick(int position){
        Object object = arrayList.get(position);
        // A spin image opens the popup. Every other entry is cast to MainModel, and its
        // getThreeUrl text is shown as a short toast.
        if(object instanceof MainFragment.MainSpinImage){
           popSpinView(position);
        }else {
            MainModel mainModel =(MainModel) object;
            Toast.makeText(getContext(), mainModel.getThreeUrl(), Toast.LENGTH_SHORT).show();
        }
    }

    private void popSpinView(int position) {
        MainFragment.MainSpinImage spinImage = (MainFragment.MainSpinImage)arrayList.get(position);
        SpinProductView spinProductView = new SpinProductView(getContext(), spinImage);
        spinProductView.setOnSpinViewListener(new SpinProductView.OnSpinViewListener() {
            @Override
            public void onBackClick() {
                // Dismissing and clearing the field means the next popSpinView starts with a fresh
                // window.
                popupWindow.dismiss();
                popupWindow = null;
            }

            @Override
            public void onShopClick(String shopId) {
                if(listener != null){
                    // isShop true marks the id as a shop id.
                    listener.recycleHorScrollClick(String.valueOf(shopId),true);
                }
                popupWindow.dismiss();
                popupWindow = null;
            }

            @Override
            public void onProductClick(int productId) {
                if(listener != null){
                    // The numeric product id is passed as text, with isShop false.
                    listener.recycleHorScrollClick(String.valueOf(productId),false);
                }
                popupWindow.dismiss();
                popupWindow = null;
            }
        });
        // A full-screen popup. Making it focusable and outside-touchable lets the back key and
        // touches outside close it.
        popupWindow = new PopupWindow(spinProductView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.anim_fade);
        // Centered in the window this view is attached to; this view only supplies the window
        // token.
        popupWindow.showAtLocation(RecyclerHorScroll.this, Gravity.CENTER, 0, 0);
    }


    public void setOnRecycleHorListener(OnRecyclerHorListener listener){
        this.listener = listener;
    }

    public interface OnRecyclerHorListener{
        void recycleHorScrollClick(String id, boolean isShop);
    }

    class RecycleHorDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Adds a 1 px gap to the right of every card, including the last one.
            outRect.set(0, 0, 1, 0);
        }
    }

    /**
     * Holder built by RecycleHorAdapter. The three view ids must exist in recycler_hor_croll_item.
     */
    static class RecycleHorHolder extends RecyclerView.ViewHolder{

        public ImageView imageView;
        public TextView nameView;
        public TextView priceView;

        public RecycleHorHolder(View itemView){
            super(itemView);
            imageView = (ImageView)itemView.findViewById(R.id.hor_scroll_item_image);
            nameView = (TextView)itemView.findViewById(R.id.hor_scroll_item_name);
            priceView = (TextView)itemView.findViewById(R.id.hor_scroll_item_price);
        }
    }

}
