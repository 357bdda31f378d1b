/*
 * Lets the user pick a province, then a city, then a county from one list, with three header
 * labels that show the pick at each level. featchAreaList posts an ID to RegionFilter.
 * areaResponse parses the children, and setAreaList moves areaType down one level and stores the
 * list under that level's key in areaMap, which the adapter reads. Tapping a row in chooseArea
 * records the index, clears the deeper levels and fetches the next level; at county level it
 * instead hands the three label texts to the listener. Tapping a header label shows that level's
 * stored list again without a request. No method here makes the first request, so the owner must
 * call featchAreaList to load the province list.
 */
package com.priretec.goods.user;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.priretec.goods.R;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AreaView extends LinearLayout implements View.OnClickListener {
    /**
     * Levels run 1 to 3 in step order: setAreaList adds 1 to move to the next level, and
     * chooseArea treats COUNTY, the highest, as the last step.
     */
    public static final int AREA_TYPE_PROVINCE = 1;
    public static final int AREA_TYPE_CITY = 2;
    public static final int AREA_TYPE_COUNTY = 3;
    private TextView provinceView;
    private TextView cityView;
    private TextView countyView;
    private ListView listView;
    /**
     * Maps the keys "province", "city" and "county" to the last fetched list for that level. Each
     * entry is a HashMap with "id" (Integer), "name" and "code". A new fetch for a level replaces
     * that level's list.
     */
    private HashMap areaMap;
    /**
     * 0 until the first list arrives, then the level shown in the list; getCount returns 0 while
     * it is 0.
     */
    private int areaType; //当前的地区种类
    private OnAreaViewListener listener; //回调
    //各个级别地址选择的下标
    private int provinceIndex;
    private int cityIndex;
    private int countyIndex;

    /**
     * Created on the first successful list response and reused after that; clickTopArea ignores
     * header taps while it is still null.
     */
    private AreaListAdapter listAdapter;

    public AreaView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AreaView(Context context) {
        super(context);
        initView();
    }
    //初始化视图
    private void initView() {
        // attachToRoot is true, so the layout's views become children of this LinearLayout and the
        // findViewById calls below find them.
        LayoutInflater.from(getContext()).inflate(R.layout.area_view_layout,this,true);
        this.provinceView = (TextView) findViewById(R.id.area_provence);
        this.provinceView.setOnClickListener(this);
        this.cityView = (TextView) findViewById(R.id.area_city);
        this.cityView.setOnClickListener(this);
        this.countyView = (TextView) findViewById(R.id.area_county);
        this.countyView.setOnClickListener(this);

        this.listView = (ListView) findViewById(R.id.area_list_view);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row position indexes the list of the level shown now, which is the same list
                // getView drew from.
                chooseArea(i);
            }
        });

        // Starting at level 0 means the first successful response lands on PROVINCE when
        // setAreaList adds 1.
        this.areaMap = new HashMap();
        this.areaType = 0;
        this.provinceIndex = -1;
        this.cityIndex = -1;
        this.countyIndex = -1;

        // The province label starts highlighted with the prompt text, so it is never empty and
        // onClick lets it through; clickTopArea still ignores it until a list has loaded.
        this.provinceView.setTextColor(Color.parseColor("#ee4f39"));
        this.provinceView.setText("请选择");
    }

    //获取地理位置
    public void featchAreaList(String areaID) {
        LoadingDialog.make(getContext()).show();
        try {
            JSONObject params = new JSONObject();
            params.put("ID", areaID);

            // Both callbacks end in areaResponse, which cancels this dialog before anything else.
            HttpClient.getInstance(getContext()).requestAsyn("RegionFilter", HttpClient.TYPE_POST_JOSN, params, new HttpClient.ReqCallBack() {

                @Override
                public void onReqSuccess(String result) {
                    // Success passes an empty message and failure passes an empty result;
                    // areaResponse treats an empty result as a failure.
                    areaResponse(result,"");
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    areaResponse("",errorMsg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    //选择地址回调
    private void chooseArea(int index) {
        // The current level decides which label shows the pick, which index is stored and which
        // deeper state is wiped. Example: with the city list shown (areaType 2), picking row 4
        // sets cityIndex to 4 and countyIndex to -1, and blanks the county label.
        TextView topTV = null;
        String key = "";
        if(this.areaType == AreaView.AREA_TYPE_PROVINCE){
            key = "province";
            topTV = this.provinceView;
            this.provinceIndex = index;
            this.cityIndex = -1;
            this.countyIndex = -1;
            this.cityView.setText("");
            this.countyView.setText("");
        } else if(this.areaType == AreaView.AREA_TYPE_CITY){
            key = "city";
            topTV = this.cityView;
            this.cityIndex = index;
            this.countyIndex = -1;
            this.countyView.setText("");
        }else if(this.areaType == AreaView.AREA_TYPE_COUNTY){
            key = "county";
            topTV = this.countyView;
            this.countyIndex = index;
        }

        // The local areaMap below holds the chosen entry and hides the field of the same name; its
        // "id" becomes the next request's ID.
        ArrayList areas = (ArrayList) this.areaMap.get(key);
        HashMap areaMap = (HashMap) areas.get(index);
        if(topTV != null){
            topTV.setText(String.valueOf(areaMap.get("name")));
        }
        // Redraw so the check mark moves to the new row before the next list arrives.
        this.listAdapter.notifyDataSetChanged();
        // At county level the choice is complete. No request is made, and the listener, if one is
        // set, gets the three header texts under "province", "city" and "county".
        if(this.areaType >= AreaView.AREA_TYPE_COUNTY){
            if(this.listener != null){
                HashMap retMap = new HashMap();
                retMap.put("province", String.valueOf(this.provinceView.getText()) );
                retMap.put("city", String.valueOf(this.cityView.getText()) );
                retMap.put("county", String.valueOf(this.countyView.getText()) );
                this.listener.confirmArea(retMap);
            }
            return;
        }

        // Loads the children of the chosen province or city, and the response moves areaType down
        // one level. This also holds after going back with a header tap: picking a province at
        // level 1 fetches cities and lands on level 2.
        this.featchAreaList(String.valueOf(areaMap.get("id")));
    }

    //把区域列表存储起来
    private void setAreaList(ArrayList list){
        // Each stored list is taken to belong to the level below the current one. The clamp keeps
        // a repeat fetch at county level on COUNTY.
        this.areaType +=1;
        String key = "";
        if(this.areaType > AREA_TYPE_COUNTY){
            this.areaType = AREA_TYPE_COUNTY;
        }
        // The province branch needs no colour change, because initView already highlighted that
        // label.
        if(this.areaType == AREA_TYPE_PROVINCE){
            key = "province";
        }else if(this.areaType == AREA_TYPE_CITY){
            key = "city";
            this.provinceView.setTextColor(Color.parseColor("#999999"));
            this.countyView.setTextColor(Color.parseColor("#999999"));

            this.cityView.setTextColor(Color.parseColor("#ee4f39"));
            // A name picked earlier is kept; a level left empty by a new pick above shows the
            // prompt.
            if(TextUtils.isEmpty(this.cityView.getText())){
                this.cityView.setText("请选择");
            }
        }else if(this.areaType == AREA_TYPE_COUNTY){
            key = "county";
            this.provinceView.setTextColor(Color.parseColor("#999999"));
            this.cityView.setTextColor(Color.parseColor("#999999"));

            this.countyView.setTextColor(Color.parseColor("#ee4f39"));
            if(TextUtils.isEmpty(this.countyView.getText())){
                this.countyView.setText("请选择");
            }
        }

        // Stored under the new level's key, replacing any earlier list for that level.
        this.areaMap.put(key,list);
    }

    //获取当前列表
    private ArrayList getAreaList(){
        // Uses the same key mapping as setAreaList; it returns null at level 0 or when no list is
        // stored for the level.
        String key = "";
        if(this.areaType == AREA_TYPE_PROVINCE){
            key = "province";
        }else if(this.areaType == AREA_TYPE_CITY){
            key = "city";
        }else if(this.areaType == AREA_TYPE_COUNTY){
            key = "county";
        }
        return (ArrayList) this.areaMap.get(key);
    }

    //加载数据，并存储在本地
    private void areaResponse(String result,String errorMsg){
        // Cancelled first so the dialog closes on every path below, errors included.
        LoadingDialog.cancel();

        String errStr = "";
        // An empty result means the request failed; the message comes from the callback or falls
        // back to the default text.
        if(TextUtils.isEmpty(result)){
            errStr = TextUtils.isEmpty(errorMsg) ? "地址信息获取失败，请稍后重试" : errorMsg;
            Toast.makeText(this.getContext(),errStr, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            JSONObject retDic = new JSONObject(result);
            // getInt, getString and the DATA/CHILDREN reads throw when a key is missing. The catch
            // below turns a malformed reply into a printed stack trace, with no toast and no
            // change of level.
            int code = retDic.getInt("CODE");
            if(code != ResponseCodeUtils.CODE_SUCCESS){
                errStr = retDic.getString("ERROR");
                // The fallback runs ERROR, then errorMsg, then the default text. This path is
                // reached only from onReqSuccess, where errorMsg is "", so an empty ERROR shows
                // the default text.
                if(TextUtils.isEmpty(errStr)){
                    //判断sdk返回的错误字符串
                    if(TextUtils.isEmpty(errorMsg)){
                        errStr = "地址信息获取失败，请稍后重试";
                    }else{
                        errStr = errorMsg;
                    }
                }
                Toast.makeText(this.getContext(),errStr, Toast.LENGTH_SHORT).show();
                return;
            }

            JSONObject dataDic = retDic.getJSONObject("DATA");
            JSONArray childrenArray = dataDic.getJSONArray("CHILDREN");
            ArrayList areas = new ArrayList();
            // Each child becomes a map of "id", "name" and "code". An empty CHILDREN array still
            // moves to the next level, with an empty list.
            for (int i = 0; i < childrenArray.length(); i++)
            {
                JSONObject childDic = childrenArray.getJSONObject(i);
                HashMap areaMap = new HashMap();
                areaMap.put("id", childDic.getInt("ID"));
                areaMap.put("name", childDic.getString("NAME"));
                areaMap.put("code", childDic.getString("CODE"));
                areas.add(areaMap);
            }
            this.setAreaList(areas);
            // Later responses only notify, because the adapter reads areaMap and areaType again on
            // every call.
            if(this.listAdapter == null) {
                this.listAdapter = new AreaListAdapter();
                this.listView.setAdapter(this.listAdapter);
            }else{
                this.listAdapter.notifyDataSetChanged();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    //改变标题颜色
    private void loadTopAeraColor(int type){
        // The chosen level's label gets #ee4f39 and the other two get #999999.
        if(type == AREA_TYPE_PROVINCE){
            this.provinceView.setTextColor(Color.parseColor("#ee4f39"));
            this.cityView.setTextColor(Color.parseColor("#999999"));
            this.countyView.setTextColor(Color.parseColor("#999999"));
        }else if(type == AREA_TYPE_CITY){
            this.cityView.setTextColor(Color.parseColor("#ee4f39"));
            this.provinceView.setTextColor(Color.parseColor("#999999"));
            this.countyView.setTextColor(Color.parseColor("#999999"));
        }else if(type == AREA_TYPE_COUNTY){
            this.countyView.setTextColor(Color.parseColor("#ee4f39"));
            this.cityView.setTextColor(Color.parseColor("#999999"));
            this.provinceView.setTextColor(Color.parseColor("#999999"));
        }
    }
    //选择（标题栏）省市区列表
    private void clickTopArea(int type){
        // Ignores a tap on the level already shown and any tap before the first list has loaded.
        if(type == this.areaType || this.listAdapter == null){
            return;
        }
        this.loadTopAeraColor(type);
        // Only switches which stored list the adapter reads. Nothing is fetched, and deeper picks
        // stay until a new pick at this level clears them.
        this.areaType = type;
        this.listAdapter.notifyDataSetChanged();

        int index = 0;
        if(this.areaType == AreaView.AREA_TYPE_PROVINCE){
            index = this.provinceIndex;
        }else if(this.areaType == AreaView.AREA_TYPE_CITY){
            index = this.cityIndex;
        }else if(this.areaType == AreaView.AREA_TYPE_COUNTY){
            index = this.countyIndex;
        }

        // Scrolls back to the earlier pick; at -1 nothing was picked, so the list keeps its
        // position.
        if(index >= 0){
            this.listView.setSelection(index);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.area_provence:
                //选择省份
                if(TextUtils.isEmpty(this.provinceView.getText())){
                    //没有请求成功先不响应
                    return;
                }
                this.clickTopArea(AreaView.AREA_TYPE_PROVINCE);
                break;
            case R.id.area_city:
                if(TextUtils.isEmpty(this.cityView.getText())){
                    //没有请求成功先不响应
                    return;
                }
                this.clickTopArea(AreaView.AREA_TYPE_CITY);
                break;
            case R.id.area_county:
                if(TextUtils.isEmpty(this.countyView.getText())){
                    //没有请求成功先不响应
                    return;
                }
                this.clickTopArea(AreaView.AREA_TYPE_COUNTY);
                break;
            default:
                break;
        }
    }
    //设置回调
    public void setOnAreaViewListener(OnAreaViewListener listener){
        this.listener = listener;
    }

    class AreaListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads the stored list for the shown level, which must already be in areaMap; before
            // the first list it returns 0.
            if(areaType == AREA_TYPE_PROVINCE){
                ArrayList provinces = (ArrayList) areaMap.get("province");
                return provinces.size();
            }else if(areaType == AREA_TYPE_CITY){
                ArrayList cities = (ArrayList) areaMap.get("city");
                return cities.size();
            }else if(areaType == AREA_TYPE_COUNTY){
                ArrayList countys = (ArrayList) areaMap.get("county");
                return countys.size();
            }else{
                return 0;
            }

        }

        @Override
        public Object getItem(int i) {
            // Returns null; getView reads rows through getAreaList instead.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            View view = null;
            AreaCellHold cellHold;
            if (convertView == null) {
                view = View.inflate(getContext(), R.layout.area_list_cell, null);
                cellHold = new AreaCellHold(view);
                view.setTag(cellHold);
            } else {
                view = convertView;
                cellHold = (AreaCellHold) view.getTag();
            }

            // The shown level's list, the same one getCount sized.
            ArrayList arrayList = getAreaList();
            HashMap dic = (HashMap) arrayList.get(i);
            String nameStr = (String) dic.get("name");
            cellHold.textView.setText(nameStr);

            // The row equal to the shown level's stored index gets the check mark and highlight.
            // Every other row is reset, because a recycled row keeps its earlier state.
            int index = -1;
            if(areaType == AREA_TYPE_PROVINCE){
                index = provinceIndex;
            }else if(areaType == AREA_TYPE_CITY){

                index = cityIndex;
            }else if(areaType == AREA_TYPE_COUNTY){
                index = countyIndex;
            }
            if(index == i){
                cellHold.imageView.setVisibility(VISIBLE);
                cellHold.textView.setTextColor(Color.parseColor("#ee4f39"));
            }else{
                cellHold.imageView.setVisibility(GONE);
                cellHold.textView.setTextColor(Color.parseColor("#999999"));
            }

            return view;
        }

        /**
         * Cached on the row view's tag so a recycled row skips the findViewById lookups.
         */
        class AreaCellHold{

            public TextView textView;

            public ImageView imageView;

            public AreaCellHold(View view) {
                textView = (TextView) view.findViewById(R.id.area_cell_name);

                imageView = (ImageView) view.findViewById(R.id.area_cell_check_image);
            }
        }
    }

    /**
     * Called once per county pick with the header texts under "province", "city" and "county".
     */
    public interface OnAreaViewListener{
        void confirmArea(HashMap dic);
    }
}
