/*
 * Custom RelativeLayout for a confirmation step that shows the store name, the phone number and a
 * grid of the chosen items. loadClassifyView takes a list of HashMaps with "check", "name" and
 * "url" keys, which are the same keys StepTwoView builds. It copies only the maps whose "check" is
 * true into its own list and refreshes the grid adapter that reads that list. The previous and
 * submit buttons report through OnStepThreeListener with false and true; when no listener is set,
 * taps do nothing.
 */
package com.priretec.goods.user;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priretec.goods.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class StepThreeView extends RelativeLayout {

    private Context context;
    private TextView submitView;
    private TextView preciousView;
    private GridView gridView;
    private StepThreeAdapter threeAdapter;
    /**
     * Filtered copy of the chosen item maps. The adapter reads this list directly, so it is
     * cleared and refilled in place rather than replaced.
     */
    private ArrayList arrayList;
    private TextView storeName;
    private TextView phoneView;
    private OnStepThreeListener threeListener;
    /**
     * Receives false from the previous button and true from the submit button.
     */
    public interface OnStepThreeListener {
        void stepThreeClick(boolean next);
    }

    public StepThreeView(Context context) {
        super(context);
        initView(context);
    }

    public StepThreeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context){
        this.context = context;
        LayoutInflater from = LayoutInflater.from(context);
        // Inflates into this view itself (attachToRoot true), so findViewById on this view finds
        // the layout's children.
        from.inflate(R.layout.step_three_view,this,true);
        gridView = findViewById(R.id.step_three_grid_view);
        storeName = findViewById(R.id.step_three_storeName);
        phoneView = findViewById(R.id.step_three_phone);
        preciousView = findViewById(R.id.step_three_precious);
        preciousView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(threeListener !=null){
                    threeListener.stepThreeClick(false);
                }
            }
        });
        submitView = findViewById(R.id.step_three_submit);
        submitView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(threeListener != null){
                    threeListener.stepThreeClick(true);
                }
            }
        });
    }

    /**
     * Can be called repeatedly, and each call rebuilds the selection from data. Example: three
     * maps with check true, false, true leave two cells. Every map must hold a non-null Boolean
     * under "check", because the cast unboxes it. The adapter is created on the first call and
     * only notified on later calls.
     */
    public void loadClassifyView(ArrayList data, HashMap stroreInfo){

        showStoreInfo(stroreInfo);
        if(arrayList ==null){
            arrayList = new ArrayList();
        }
        arrayList.clear();
        for (int index =0;index<data.size();index++){
            HashMap cell =(HashMap)data.get(index);
            if((Boolean)cell.get("check")){
                arrayList.add(cell);
            }
        }

        if(threeAdapter == null) {
            threeAdapter = new StepThreeAdapter();
            gridView.setAdapter(threeAdapter);
        }else{
            threeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Each label, "店铺名称:" and "联系方式:", is five characters long, so range 0–5 is painted #666666
     * and the value after it #999999. A missing value prints as "null" through string
     * concatenation.
     */
    private void showStoreInfo(HashMap info){
        String name = (String)info.get("store");
        String phone = (String)info.get("phone");
        SpannableString sp = new SpannableString("店铺名称:" + name);
        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#666666"));
        sp.setSpan(span, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ForegroundColorSpan span2 = new ForegroundColorSpan(Color.parseColor("#999999"));
        sp.setSpan(span2, 5, sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        storeName.setText(sp);

        SpannableString spanPhone = new SpannableString("联系方式:"+phone);
        ForegroundColorSpan phoneSpan = new ForegroundColorSpan(Color.parseColor("#666666"));
        spanPhone.setSpan(phoneSpan,0,5,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ForegroundColorSpan phoneSpan2 = new ForegroundColorSpan(Color.parseColor("#999999"));
        spanPhone.setSpan(phoneSpan2,5,spanPhone.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        phoneView.setText(spanPhone);
    }

    public void setOnStepThreeListener(OnStepThreeListener listener){
        this.threeListener = listener;
    }

    class StepThreeAdapter  extends BaseAdapter{

        @Override
        public int getCount() {
            return arrayList.size();
        }

        @Override
        public Object getItem(int i) {
            return arrayList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {

            StepThreeHold hold =null;
            if (convertView ==null){
                // Inflates the same cell layout as the step-two grid but binds only its image and
                // title; the holder is stored as the tag so recycled cells reuse it.
                convertView =View.inflate(context,R.layout.apply_step_two_cell,null);
                hold = new StepThreeHold(convertView);
                convertView.setTag(hold);
            }else{
                hold = (StepThreeHold)convertView.getTag();
            }

            HashMap map =(HashMap)arrayList.get(i);
            String url = (String)map.get("url");
            // Picasso is called only when the url is non-empty.
            if(!TextUtils.isEmpty(url)) {
                Picasso.with(getContext()).load((String) map.get("url")).into(hold.imageView);
            }
            hold.textView.setText((String)map.get("name"));

            return convertView;
        }
        class StepThreeHold{
            public ImageView imageView;
            public TextView textView;

            public StepThreeHold(View convertView ){
                imageView = convertView.findViewById(R.id.apply_stepTwo_cell_image);
                textView =  convertView.findViewById(R.id.apply_stepTwo_cell_title);
            }
        }
    }

}
