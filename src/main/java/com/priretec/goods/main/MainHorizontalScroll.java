/*
 * Shows a title above a single-row GridView of product cards. setGridArray sizes the grid to give
 * each MainModel its own column and attaches the inner Adapter. Each card is 3.5 parts of the
 * screen width wide, so the grid's width grows with the number of items. The Adapter inflates each
 * card, loads its cover with Glide and fills in the name and price.
 */
package com.priretec.goods.main;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priretec.goods.R;
import com.priretec.goods.Utils.GlideApp;

import java.util.ArrayList;

public class MainHorizontalScroll extends LinearLayout {
    private TextView textView;
    private GridView gridView;
    private ArrayList<MainModel> arrayList;
    /**
     * Screen width and density in pixels, read once in the constructor and used for every size
     * computed below.
     */
    int width;
    float density;
    /**
     * Reads the enclosing view's arrayList directly, so it shows whatever list the last
     * setGridArray call stored.
     */
    class Adapter extends BaseAdapter {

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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ImageView imageView;
            View view;
            if (convertView == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.main_horizontal_grid_item, parent, false);
                imageView = (ImageView) view.findViewById(R.id.main_horizon_gridItem_img);
                ViewGroup.LayoutParams params = imageView.getLayoutParams();
                // Sets the image height only when a card is first inflated; recycled cards keep
                // that height. On a 1080 px screen, 1080 / 3.5 truncates to 308.
                params.height = (int) (width / 3.5);
            } else {
                view = convertView;
                imageView = (ImageView) view.findViewById(R.id.main_horizon_gridItem_img);
            }
            TextView textView = (TextView) view.findViewById(R.id.main_horizon_gridItem_title);
            TextView priceView = (TextView) view.findViewById(R.id.main_horizon_gridItem_price);
            MainModel mainModel = arrayList.get(position);
            // Asks Glide for an image sized to the image view's current width and height.
            GlideApp.with(getContext())
                    .load(mainModel.getCover())
                    .override(imageView.getWidth(), imageView.getHeight())
                    .into(imageView);
            textView.setText(mainModel.getName());
            // The double is joined to the string with Java's default formatting, e.g. 10.0 shows
            // as "¥10.0".
            priceView.setText("¥" + mainModel.getPrice());

            return view;
        }
    }

    public MainHorizontalScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.main_horizontal_scroll, this);
        textView = (TextView) findViewById(R.id.main_horizon_title);
        gridView = (GridView) findViewById(R.id.main_horizon_grid);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        density = dm.density;
        width = dm.widthPixels;

    }

    public void setTitle(String title) {
        textView.setText(title);
    }

    public void setGridArray(ArrayList<MainModel> arrayList) {
        this.arrayList = arrayList;

        // On a 1080 px screen, columns are 308 px wide. Five items give (308 + 10) * 5 = 1590 px
        // of grid width, and density 3 gives a height of 308 + 120 = 428 px.
        int itemColWidth = (int) (width / 3.5);
        int horinorSpaceOne = 10;
        int groupWidth=(itemColWidth+horinorSpaceOne)*arrayList.size();
        LinearLayout.LayoutParams params = new LayoutParams(groupWidth, LayoutParams.MATCH_PARENT);
        params.height = (int) (itemColWidth+density*40);
        gridView.setLayoutParams(params);

        gridView.setColumnWidth(itemColWidth);
        gridView.setHorizontalSpacing(horinorSpaceOne);
        gridView.setStretchMode(GridView.NO_STRETCH);
        // Using one column per item keeps every card in a single row.
        gridView.setNumColumns(arrayList.size());
        gridView.setAdapter(new Adapter());
    }

}
