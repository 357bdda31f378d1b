/*
 * Shows one promotion as a banner image above a two-column grid of product categories fetched from
 * the server, and opens the product screen for a tapped category. onCreate sizes the views, reads
 * the promotion id and optional title from the launching intent, and calls fetchPromotion. The
 * request callback passes either the raw text or the error to promotionResponse, which closes the
 * loading dialog, loads the banner and rebuilds the shared list field. The inner PromotionAdapter
 * reads that same field for its count and cells, and cellClick indexes into it, so list must be
 * assigned before the adapter is set or notified.
 */
package com.priretec.goods.extra;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.priretec.goods.R;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.Utils.Topbar;
import com.priretec.goods.product.TFProductActivity;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PromotionActivity extends AppCompatActivity {

    private GridView gridView;
    private ImageView bannerView;
    private PromotionAdapter adapter;
    /**
     * False until the first onResume; every later resume, such as returning from the product
     * screen, plays the slide-back transition instead.
     */
    private boolean isAnim;
    private int screenWidth;
    /**
     * Screen density truncated to an int, so 2.75 becomes 2; used as the pixels-per-unit factor
     * for the grid cell margins.
     */
    private int density;
    /**
     * One map per category with keys clsId, name, price, promotionId and cover; replaced as a
     * whole by each successful response and null until then.
     */
    private ArrayList<HashMap> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotion);

        Topbar topbar = findViewById(R.id.promotion_top_bar);
        topbar.setTitle("活动");
        topbar.setOnTopbarClick(new Topbar.topbarClickListener() {
            @Override
            public void leftClick() {
                PromotionActivity.this.finish();
            }

            @Override
            public void rightClick() {

            }
        });

        gridView = findViewById(R.id.promotion_grid_view);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                cellClick(position);
            }
        });

        screenWidth = MallUtil.screenWidth(this);
        density = (int)MallUtil.screenDensity(this);

        bannerView = findViewById(R.id.promotion_banner_view);
        ViewGroup.LayoutParams viewParams = bannerView.getLayoutParams();
        // Keeps the banner at a 2:1 width-to-height ratio, e.g. 1080px wide gives 540px tall.
        viewParams.height = screenWidth / 2;
        bannerView.setLayoutParams(viewParams);

        Intent getIntent = getIntent();
        String promotionId = getIntent.getStringExtra("id");
        String title = getIntent.getStringExtra("title");

        // A non-empty title extra overrides the default title set above.
        if (!TextUtils.isEmpty(title)){
            topbar.setTitle(title);
        }

        this.fetchPromotion(promotionId);
    }

    @Override
    protected void onResume() {
        if (!isAnim){
            isAnim = true;
        }
        else {
            this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        }
        super.onResume();
    }

    private void fetchPromotion(String promotionId){
        try {
            // The dialog is shown before the request and closed in promotionResponse on either
            // outcome, or in the catch below if building or sending the request throws.
            LoadingDialog.make(this).show();

            JSONObject obj = new JSONObject();
            // If the intent has no id extra, put with a null value leaves the ID key out of the
            // request body.
            obj.put("ID", promotionId);
            HttpClient.getInstance(this).requestAsyn("PromotionPlatformFilter", HttpClient.TYPE_POST_JOSN, obj, new HttpClient.ReqCallBack(){

                @Override
                public void onReqSuccess(String result) {
                    promotionResponse(result, "");
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    promotionResponse("", errorMsg);
                }
            });
        }
        catch (Exception e) { e.printStackTrace();
            LoadingDialog.cancel();
        }
    }

    private void promotionResponse(String result, String error){
        LoadingDialog.cancel();

        // A non-empty error wins. An empty errorMsg from onReqFailed falls through to parsing an
        // empty string, which throws and shows the failure message.
        if (!TextUtils.isEmpty(error)){
            Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
        }
        else {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // A missing CODE reads as 0 and takes the failure branch unless
                // ResponseCodeUtils.CODE_SUCCESS is itself 0.
                int code = jsonObject.optInt("CODE", 0);
                if (code != ResponseCodeUtils.CODE_SUCCESS){
                    Toast.makeText(this, "数据获取失败", Toast.LENGTH_SHORT).show();
                }
                else {
                    JSONArray array = jsonObject.optJSONArray("DATA");
                    if (array != null && array.length() != 0){
                        // Only the first entry of DATA is used; any further entries are ignored.
                        JSONObject promotionObj = array.optJSONObject(0);
                        String banner = promotionObj.optString("PIC_URL");
                        GlideApp.with(this).load(banner).placeholder(this.getResources().getDrawable(R.drawable.placehold_main)).into(bannerView);
                        JSONArray rangeArray = promotionObj.optJSONArray("PromtionRangeDtlLst");
                        // Without a range list the banner still loads, but the grid keeps whatever
                        // it showed before and no message appears.
                        if (rangeArray == null){
                            return;
                        }

                        // Each call builds a fresh list; the adapter reads the field directly, so
                        // notifyDataSetChanged sees the new data without being handed it.
                        list = new ArrayList<>();
                        for (int index = 0; index < rangeArray.length(); index++){
                            JSONObject obj = rangeArray.optJSONObject(index);
                            HashMap map = new HashMap();
                            // optInt and optString fall back to 0 and an empty string for missing
                            // fields, and optDouble to NaN, so a malformed entry still yields a
                            // cell.
                            map.put("clsId", obj.optInt("PROD_CLS_ID"));
                            map.put("name", obj.optString("PROD_CLS_NAME"));
                            map.put("price", obj.optDouble("SALE_PRICE"));
                            map.put("promotionId", obj.optInt("PROMOTION_ID"));
                            map.put("cover", obj.optString("PIC_URL"));
                            list.add(map);
                        }

                        // The adapter is created only once, after list is filled, because getCount
                        // dereferences list.
                        if (adapter == null){
                            adapter = new PromotionAdapter(this);
                            gridView.setAdapter(adapter);
                        }
                        else {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        Toast.makeText(this, "暂无数据", Toast.LENGTH_SHORT).show();
                    }

                }
            }
            catch (Exception e) { e.printStackTrace();
                Toast.makeText(this, "数据获取失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void cellClick(int position){
        // Grid positions match list indexes, since getItem and getView use the same index.
        HashMap map = list.get(position);

        Intent intent = new Intent(this, TFProductActivity.class);
        // clsId was stored as an Integer, so the product screen receives its decimal text, e.g. 42
        // becomes "42".
        intent.putExtra("id", String.valueOf(map.get("clsId")));
        startActivity(intent);
        this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    /**
     * Renders list entries into grid cells, reusing each cell's child views through a holder kept
     * in the view tag.
     */
    class PromotionAdapter extends BaseAdapter {

        private Context context;

        public PromotionAdapter(Context c){
            context = c;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id, so ids change whenever the list is rebuilt.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            PromotionCellHold cellHold;
            // Only newly inflated cells are sized and given a holder; recycled cells keep both.
            if (view == null){
                view = View.inflate(context, R.layout.promotion_cell_layout, null);
                cellHold = new PromotionCellHold();
                cellHold.imageView = view.findViewById(R.id.promotion_cell_image);
                cellHold.nameView = view.findViewById(R.id.promotion_cell_name);
                cellHold.priceView = view.findViewById(R.id.promotion_cell_price);
                ViewGroup.LayoutParams cellParams = cellHold.imageView.getLayoutParams();
                // Square image side = (screenWidth − 30·density) / 2, e.g. (1080 − 30·3) / 2 =
                // 495px for two columns.
                cellParams.height = (screenWidth - (density * 30)) / 2;
                cellParams.width = (screenWidth - (density * 30)) / 2;
                cellHold.imageView.setLayoutParams(cellParams);
                view.setTag(cellHold);
            }
            else {
                cellHold = (PromotionCellHold) view.getTag();
            }

            HashMap map = list.get(i);
            String imgURL = MallUtil.qnUrl((String)map.get("cover"), (screenWidth - 30) / 2, (screenWidth - 30) / 2);
            GlideApp.with(context).load(imgURL).placeholder(getResources().getDrawable(R.drawable.placehold_main)).into(cellHold.imageView);
            cellHold.nameView.setText((String)map.get("name"));
            // The price was stored as a boxed Double by optDouble, so this cast matches;
            // MallUtil.doubleToString formats it after the yuan sign.
            String priceText = "¥" + MallUtil.doubleToString((Double) map.get("price"));
            cellHold.priceView.setText(priceText);
            return view;
        }

        class PromotionCellHold {
            public ImageView imageView;
            public TextView priceView;
            public TextView nameView;
        }
    }
}
