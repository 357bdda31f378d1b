/*
 * Custom RelativeLayout for a category-selection step. On construction it shows a loading dialog
 * and requests "CategoryFilter" from the server, turning each returned category into a HashMap
 * with "id", "name", "url" and a "check" flag set to false. A grid shows these maps: tapping a
 * cell flips its flag and redraws only that cell, while the select-all button sets every flag at
 * once. The next button fires OnStepTwoListener with true only when at least one category is
 * checked. getArrayList returns the same live list, so a later step can read the selection.
 */
package com.priretec.goods.user;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priretec.goods.R;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class StepTwoView extends RelativeLayout {

    private TextView allView;
    private TextView previousStep;
    private TextView nextStep;
    private GridView gridView;
    private StepTwoAdapter adapter;
    /**
     * Live list of category maps. It is created before the request is sent, filled only by
     * classifyResponse, changed in place by selection, and returned as-is by getArrayList.
     */
    private ArrayList arrayList;
    private Context context;
    private OnStepTwoListener stepListener;

    /**
     * Called with false for previous and true for next.
     */
    public static interface OnStepTwoListener{
        void stepTwoClick(boolean isNext);
    }
    public StepTwoView(Context context) {
        super(context);
        initView(context);
    }

    public StepTwoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context){
        this.context = context;
        LayoutInflater from = LayoutInflater.from(context);
        from.inflate(R.layout.step_two_view, this, true);

        allView = findViewById(R.id.apply_stepTwo_chooseAll);
        allView.setOnClickListener(listener);

        previousStep = findViewById(R.id.apply_stepTwo_previous);
        previousStep.setOnClickListener(listener);

        nextStep = findViewById(R.id.apply_stepTwo_next);
        nextStep.setOnClickListener(listener);

        gridView =  findViewById(R.id.step_two_grid_view);
        // Flips the tapped category's flag in the shared map, then redraws only that cell through
        // updateItem instead of rebinding the whole grid.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                HashMap data = (HashMap)arrayList.get(i);
                boolean choose = (Boolean) data.get("check");
                data.put("check", !choose);
                adapter.updateItem(i);
            }
        });
        // arrayList must exist before featClassifyData runs, because the response handler appends
        // into it.
        arrayList = new ArrayList();
        featClassifyData();
    }

    /**
     * Returns true at the first checked map; an empty list, or one with nothing checked, gives
     * false.
     */
    private  boolean isChooseClassify(){
        boolean hasCheck = false;
        for (int index =0 ;index<arrayList.size();index++){
            HashMap data =(HashMap)arrayList.get(index);
            boolean checked =(Boolean)data.get("check");
            if(checked){
                hasCheck = true;
                break;
            }
        }
        return hasCheck;
    }

    public ArrayList getArrayList(){
        return arrayList;
    }

    /**
     * Sends the request with no body. On success the response is passed with an empty error; on
     * failure an empty response is passed with the server's message, so classifyResponse can tell
     * whether to show a toast.
     */
    private void featClassifyData() {

        LoadingDialog.make(context).show();
        HttpClient.getInstance(context).requestAsyn("CategoryFilter", HttpClient.TYPE_POST_JOSN, null, new HttpClient.ReqCallBack() {

            @Override
            public void onReqSuccess(String response) {
                classifyResponse(response, "");
            }

            @Override
            public void onReqFailed(String errorMsg) {
                classifyResponse("", errorMsg);
            }
        });
    }

    /**
     * One listener is shared by the three buttons and dispatches on the view id.
     */
    View.OnClickListener listener =new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.apply_stepTwo_chooseAll:
                {
                    chooseAllClassify();
                }
                    break;
                case R.id.apply_stepTwo_previous:
                {
                    if(stepListener !=null)
                        stepListener.stepTwoClick(false);
                }
                    break;
                case R.id.apply_stepTwo_next:
                {
                    // While no category is checked, a toast blocks moving on.
                    boolean ischoose = isChooseClassify();
                    if(ischoose) {
                        if(stepListener !=null)
                            stepListener.stepTwoClick(true);
                    }else{
                        Toast.makeText(context,"请选择分类",Toast.LENGTH_SHORT).show();
                    }
                }
                    break;
            }
        }
    };
    /**
     * Toggles based on the button's own label. From "全选" it switches to "取消全选" and checks every
     * category; otherwise it unchecks every one, whatever the current mix. Example: with two of
     * five checked and the label "全选", all five become checked.
     */
    private  void chooseAllClassify() {
        String text  = (String)allView.getText();

        boolean newChoose = false;
        if(text.equals("全选")) {
            allView.setText("取消全选");
            newChoose = true;
        }else{
            allView.setText("全选");
            newChoose = false;
        }
        for(int index =0; index < arrayList.size(); index++){
            HashMap data =(HashMap)arrayList.get(index);
            data.put("check",newChoose);
        }
        // the adapter only exists once the categories have loaded
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }


    class StepTwoAdapter extends BaseAdapter {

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

        /**
         * A new cell gets a holder stored as its tag, and a recycled cell returns that holder. The
         * check mark's visibility follows the map's "check" flag.
         */
        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {

            StepTwoHold hold = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.apply_step_two_cell, null);
                hold = new StepTwoHold(convertView);
                convertView.setTag(hold);
            } else {
                hold = (StepTwoHold) convertView.getTag();
            }

            HashMap data = (HashMap) arrayList.get(i);

            String url = (String) data.get("url");
            if(!TextUtils.isEmpty(url))
                Picasso.with(getContext()).load((String) data.get("url")).into(hold.imgView);

            hold.nameView.setText((String) data.get("name"));
            boolean checked =(Boolean)data.get("check");
            if(checked)
                hold.checkView.setVisibility(VISIBLE);
            else
                hold.checkView.setVisibility(GONE);
            return convertView;
        }

        class StepTwoHold {
            ImageView imgView;
            TextView nameView;
            ImageView checkView;
            public StepTwoHold(View view) {
                imgView = view.findViewById(R.id.apply_stepTwo_cell_image);
                nameView = view.findViewById(R.id.apply_stepTwo_cell_title);
                checkView = view.findViewById(R.id.apply_stepTwo_cell_check);
            }
        }

        /**
         * Converts the adapter position to a child index, because getChildAt counts only visible
         * children. Example: with first visible position 6, tapping position 8 reads child 2. Only
         * that cell's check mark is updated.
         */
        public void updateItem(int pos){
            if(gridView == null)
                return;
            //拿到第一个可见item的位置
            int visiblePosition = gridView.getFirstVisiblePosition();
                //拿到当前点击位置的view对象
                View view = gridView.getChildAt(pos - visiblePosition);
                ImageView checkView = view.findViewById(R.id.apply_stepTwo_cell_check);
                HashMap data =(HashMap)arrayList.get(pos);
                boolean checked = (Boolean) data.get("check");
                if(checked){
                    checkView.setVisibility(VISIBLE);
                }else{
                    checkView.setVisibility(GONE);
                }

        }
    }

    /**
     * Closes the dialog on every outcome. An empty responseMsg fails to parse, so the catch shows
     * errorMsg when one was given. A non-success CODE or an empty CATEGORIES array returns
     * silently with no adapter set, so the grid stays empty. getInt, getJSONObject, getJSONArray
     * and getString throw on missing keys, which also lands in the catch.
     */
    private void classifyResponse(String responseMsg, String errorMsg) {

        LoadingDialog.cancel();

        try {

            JSONObject jObj = new JSONObject(responseMsg);
            int code = jObj.getInt("CODE");

            if (code != ResponseCodeUtils.CODE_SUCCESS)
                return;

            JSONObject data = jObj.getJSONObject("DATA");
            JSONArray list = data.getJSONArray("CATEGORIES");
            if (list == null || list.length() == 0)
                return;

            for (int i = 0; i < list.length(); i++) {
                JSONObject cls = list.getJSONObject(i);
                HashMap categoryMap = new HashMap();

                categoryMap.put("id", cls.getInt("ID"));
                categoryMap.put("name", cls.getString("NAME"));
                categoryMap.put("url", cls.getString("COVER"));
                categoryMap.put("check",false);
                arrayList.add(categoryMap);
            }
            // The adapter is created only after the list is filled; until then it stays null,
            // which is why chooseAllClassify checks it.
            adapter = new StepTwoAdapter();
            gridView.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
            if (!TextUtils.isEmpty(errorMsg))
                Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
        }
    }

    public void setOnStepTwoListener(OnStepTwoListener listener){
        this.stepListener = listener;
    }

}
