/*
 * Shows the tracking history for one delivery. onCreate reads the "code" extra as the order number
 * and the "image" extra as the carrier icon, then fetchExpress posts ORDER_NO to DeliveryFilter.
 * expressResponse fills the carrier and tracking-number labels and turns DATA.RECORDS into
 * arrayList. ExpressAdapter draws arrayList as a vertical timeline, with the first record as a
 * large green dot and the rest as small grey points. The adapter reads arrayList directly, so
 * expressResponse builds the whole list before setting it.
 */
package com.priretec.goods.user;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priretec.goods.R;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.Utils.Topbar;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExpressActivity extends AppCompatActivity {
    private String orderNo;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_express);
        Topbar topbar = (Topbar) findViewById(R.id.express_top_bar);
        topbar.setTitle("快递信息");
        topbar.setOnTopbarClick(new Topbar.topbarClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {

            }
        });

        // Scales the timeline dot sizes in getView; the int cast drops any fraction.
        this.density = (int) MallUtil.screenDensity(this);
        this.listView = (ListView) findViewById(R.id.express_list_view);

        Intent intent = this.getIntent();
        // Without a "code" extra, fetchExpress returns at once: no dialog, no request, and the
        // list gets no adapter.
        this.orderNo = intent.getStringExtra("code");
        this.fetchExpress();

        // The icon is requested at 100 by 100 through MallUtil.qnUrl and loaded by Glide, apart
        // from the tracking request.
        String imageUrl = MallUtil.qnUrl(intent.getStringExtra("image"), 100, 100);
        ImageView imageView = (ImageView) findViewById(R.id.express_company_icon);
        GlideApp.with(this).load(imageUrl).into(imageView);
    }
    //获取快递信息
    private void fetchExpress() {
        if(TextUtils.isEmpty(this.orderNo)){
            return;
        }

        try {
            LoadingDialog.make(this).show();
            JSONObject params = new JSONObject();
            params.put("ORDER_NO", this.orderNo);

            // Both callbacks end in expressResponse, which cancels the loading dialog first.
            HttpClient.getInstance(this).requestAsyn("DeliveryFilter", HttpClient.TYPE_POST_JOSN, params, new HttpClient.ReqCallBack() {

                @Override
                public void onReqSuccess(String result) {
                    expressResponse(result,"");
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    expressResponse("",errorMsg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //获取快递信息成功后调用
    private void expressResponse(String result, String errorMsg) {
        LoadingDialog.cancel();

        // Success passes "" here, so only the failure callback's message stops here with a toast.
        if(!TextUtils.isEmpty(errorMsg)){
            Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            JSONObject retDic = new JSONObject(result);
            // optInt reads a missing CODE as 0, and any code other than CODE_SUCCESS shows a
            // generic toast.
            int code = retDic.optInt("CODE", 0);
            if(code != ResponseCodeUtils.CODE_SUCCESS){
                Toast.makeText(this, "数据获取失败", Toast.LENGTH_SHORT).show();
                return;
            }

            JSONObject dataDic = retDic.optJSONObject("DATA");
            // The labels are filled before the records are read, so a reply without RECORDS still
            // shows the carrier and the number.
            this.loadExpressCompany(dataDic.optString("TYPE",""), dataDic.optString("NUMBER"));

            JSONArray recordsArray = dataDic.optJSONArray("RECORDS");
            if(recordsArray == null){ return; }
            // Rebuilt on each reply: each record's MESSAGE goes under "value", and its TIME,
            // formatted by MallUtil.timeDate, goes under "time"; missing fields become "".
            this.arrayList = new ArrayList<HashMap<String,String>>();
            for (int i = 0; i < recordsArray.length(); i++){
                JSONObject recordDic = recordsArray.optJSONObject(i);
                HashMap<String,String> dic = new HashMap<String,String>();
                dic.put("value", recordDic.optString("MESSAGE","") );
                dic.put("time", MallUtil.timeDate(recordDic.optString("TIME",""), true) );
                this.arrayList.add(dic);
            }
            // A fresh adapter is set only once the list is complete.
            this.listView.setAdapter(new ExpressAdapter());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //装入快递公司
    private void loadExpressCompany(String company, final String number){

        TextView companyTV = (TextView) findViewById(R.id.express_company_name);
        companyTV.setText(this.spanableStr("物流公司", company, Color.parseColor("#999999")));

        TextView numberTV = (TextView) findViewById(R.id.express_order_num);
        numberTV.setText(this.spanableStr("物流单号", number, Color.parseColor("#ee4f39")));

        TextView copyBtn = (TextView) findViewById(R.id.tv_copy);
        // number is final, so the button copies the tracking number from this reply.
        copyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MallUtil.copyToClipboard(ExpressActivity.this, number);
            }
        });

        TextView phoneTV = (TextView) findViewById(R.id.express_company_phone);
        // The phone line always shows the placeholder text, not a value from the reply.
        phoneTV.setText(this.spanableStr("物流电话", "暂无", Color.parseColor("#334f39")));
    }

    //组合
    private SpannableString spanableStr(String key, String value, int textColor){
        // The key span covers the key plus the one-character colon. Example: "物流单号" has length 4,
        // so [0,5) is #666666 and [5,end) takes textColor.
        SpannableString spanableString = new SpannableString(key + "：" + value);
        int start = 0;
        int end = key.length() + 1;
        spanableString.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), start, end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        start = key.length() + 1;
        end = spanableString.length();
        spanableString.setSpan(new ForegroundColorSpan(textColor), start, end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanableString;
    }

    /**
     * Stored as the row's tag under the express_id_normal key, so getView must read it back with
     * that same key.
     */
    class ExpressCellHold{
        ImageView imageView;
        TextView contentView;
        TextView timeView;
        TextView topLine;
        TextView bottomLine;
    }

    /**
     * Null until a reply with RECORDS arrives; the adapter is only created after it is filled.
     */
    private ArrayList<HashMap<String,String>> arrayList;
    private int density;
    private class ExpressAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return arrayList.size();
        }

        @Override
        public Object getItem(int id) {
            return arrayList.get(id);
        }

        @Override
        public long getItemId(int id) {
            return id;
        }

        @Override
        public View getView(int positon, View convertView, ViewGroup parent) {
            View cellView;
            ExpressCellHold hold = null;
            HashMap<String,String> dic = arrayList.get(positon);
            if (convertView == null){
                cellView = View.inflate(ExpressActivity.this, R.layout.express_cell,null);
                hold = new ExpressCellHold();
                hold.imageView = (ImageView) cellView.findViewById(R.id.express_cell_image);
                hold.contentView = (TextView) cellView.findViewById(R.id.express_cell_content);
                hold.timeView = (TextView) cellView.findViewById(R.id.express_cell_time);
                hold.topLine = (TextView) cellView.findViewById(R.id.express_cell_top_line);
                hold.bottomLine = (TextView) cellView.findViewById(R.id.express_cell_line);
                cellView.setTag(R.id.express_id_normal,hold);
            }else {
                cellView = convertView;
                hold = (ExpressCellHold) cellView.getTag(R.id.express_id_normal);
            }
            hold.contentView.setText(dic.get("value"));
            hold.timeView.setText(dic.get("time"));
            // The params are changed in place and set back. Both branches set width and height, so
            // a recycled row never keeps the other size.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) hold.imageView.getLayoutParams();
            Drawable drawable;
            // Example with 3 records: row 0 gets a 20-density green dot and a white top line; row
            // 1 gets a 10-density grey point with grey lines on both sides; row 2 gets a white
            // bottom line.
            if (positon == 0){
                // 最新一条记录：大号绿点
                layoutParams.width = 20 * density;
                layoutParams.height = 20 * density;
                drawable = getResources().getDrawable(R.drawable.circle_green);
                hold.topLine.setBackgroundColor(Color.WHITE);
                hold.bottomLine.setBackgroundColor(Color.parseColor("#E9E9E9"));
            }else {
                layoutParams.width = 10 * density;
                layoutParams.height = 10 * density;
                drawable = getResources().getDrawable(R.drawable.point_gray);
                hold.topLine.setBackgroundColor(Color.parseColor("#E9E9E9"));
                // A white bottom line on the last row ends the timeline. A single record takes the
                // position-0 branch, so its bottom line stays grey.
                if(positon == arrayList.size() - 1){
                    hold.bottomLine.setBackgroundColor(Color.WHITE);
                }else{
                    hold.bottomLine.setBackgroundColor(Color.parseColor("#E9E9E9"));
                }
            }
            hold.imageView.setLayoutParams(layoutParams);
            hold.imageView.setImageDrawable(drawable);
            return cellView;
        }
    }
}
