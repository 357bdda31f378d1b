/*
 * Shows the member's own store: a header with store details, a row of category buttons and a
 * two-column product grid, all filled from one "MemberShopFilter" POST request. featchStoreInfo
 * sends a category id and hands the reply or the error text to storeResponse. storeResponse fills
 * storeInfo, the header, the category buttons and arrayList, then refreshes the grid. Tapping a
 * category button refetches with that category's id, and tapping a grid cell opens the product
 * screen. The edit icon opens ApplyStoreActivity with storeInfo, and a result code of 100 clears
 * the categories and reloads from "0".
 */
package com.priretec.goods.user;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priretec.goods.R;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.PlaceholdView;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.Utils.Topbar;
import com.priretec.goods.product.ShopInfoView;
import com.priretec.goods.product.TFProductActivity;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MineStoreActivity extends AppCompatActivity {

    private Topbar topBarView;
    private FrameLayout contentView;
    private ShopInfoView shopInfoView;
    private GestureDetector mGestureDetector;
    private LinearLayout horizontalLayout;
    /**
     * The category button drawn as selected; loadCategoryTitles resets it to the first button and
     * subtypeClick moves it.
     */
    private Button typeBtn;

    /**
     * Products of the current request, flattened from every topic into one map per product with
     * keys id, name, code, price and cover; the adapter reads it by position.
     */
    private ArrayList<HashMap> arrayList;
    /**
     * Category maps with id and name; kept across category switches so the buttons are built only
     * while this list is null or empty.
     */
    private ArrayList<HashMap> categoryList;
    private RecyclerView recyclerView;
    private MineStoreAdapter storeAdapter;
    /**
     * Stays false until the first onResume, so the return animation is skipped when the screen
     * first opens.
     */
    private boolean isAnim;
    private PlaceholdView placeholdView;
    /**
     * Null until the first successful response, so the edit icon does nothing before the store has
     * loaded.
     */
    private HashMap storeInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_mine_store);
        topBarView = (Topbar) this.findViewById(R.id.mine_store_top_view);
        topBarView.setTitle("我的店铺");
        topBarView.setRighIsvisabel(true);
        Drawable rightDrawable = this.getResources().getDrawable(R.drawable.common_edit);
        topBarView.setRightIcon(rightDrawable);
        topBarView.setOnTopbarClick(new Topbar.topbarClickListener() {
            @Override
            public void leftClick() {
                finish();

            }
            @Override
            public void rightClick() {
                if (storeInfo == null) {
                    return;
                }
                Intent moreIntent = new Intent(MineStoreActivity.this, ApplyStoreActivity.class);
                // A HashMap is Serializable, so it travels through the Serializable overload of
                // putExtra.
                moreIntent.putExtra("info", storeInfo);
                // onActivityResult looks only at the result code, so request code 1 is not checked
                // there.
                startActivityForResult(moreIntent,1);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }
        });
        contentView = (FrameLayout) this.findViewById(R.id.mine_store_content_view);
        this.featchStoreInfo("0");
    }


    @Override
    protected void onResume() {
        // Later resumes follow a return from a screen opened with slide_right_in/slide_left_out,
        // so the mirrored slide is played.
        if (!isAnim) {
            isAnim = true;
        } else {
            this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        }
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 100 triggers a reload; any other result, a cancel included, leaves the
        // screen as it is.
        if (resultCode == 100) {
            if (categoryList != null) {
                // Emptying the categories makes the next storeResponse rebuild the buttons and
                // reselect the first one.
                categoryList.clear();
            }
            if (storeAdapter != null) {
                storeAdapter.notifyDataSetChanged();
            }
            this.featchStoreInfo("0");
        }
    }

    private void featchStoreInfo(String cateId) {
        // A dialog is shown for each request; storeResponse cancels it on both callback paths, and
        // the catch below cancels it if building the request throws.
        LoadingDialog.make(this).show();
        try {
            JSONObject json = new JSONObject();
            // "0" is sent on creation and after an edit; category buttons send their own id.
            json.put("CATEGORY_ID", cateId);
            String action = "MemberShopFilter";
            HttpClient.getInstance(this).requestAsyn(action, HttpClient.TYPE_POST_JOSN, json,
                    new HttpClient.ReqCallBack() {
                        @Override
                        public void onReqSuccess(String result) {
                            // Success passes an empty message and failure an empty result, so
                            // storeResponse branches on whether result is empty.
                            storeResponse(result,"");
                        }

                        @Override
                        public void onReqFailed(String errorMsg) {
                            storeResponse("", errorMsg);
                        }
                    });

        }catch (Exception e) {
            e.printStackTrace();
            LoadingDialog.cancel();
        }
    }

    private void storeResponse(String result, String msg) {
        LoadingDialog.cancel();
        // An empty result means the failure callback or an empty body; the toast prefers the
        // callback's message over the default text.
        if (TextUtils.isEmpty(result)) {
            Toast.makeText(MineStoreActivity.this, TextUtils.isEmpty(msg) ? "数据获取失败":msg, Toast.LENGTH_SHORT).show();
            this.loadNoDataView("数据获取失败");
            return;
        }
        try{
            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.getInt("CODE");
            // For a non-success code the server's ERROR text is preferred, then the callback
            // message, then the default text.
            if (code != ResponseCodeUtils.CODE_SUCCESS) {
                String errMsg = jsonObject.getString("ERROR");
                if (TextUtils.isEmpty(errMsg)) {
                    errMsg = TextUtils.isEmpty(msg) ? "数据获取失败":msg;
                }
                Toast.makeText(MineStoreActivity.this, errMsg, Toast.LENGTH_SHORT).show();
                this.loadNoDataView("数据获取失败");
                return;
            }
            JSONObject infoJson = jsonObject.getJSONObject("DATA");
            // shopInfoView is null only while no response has been parsed, so storeInfo and its id
            // are created once, while name and phone are overwritten on every response.
            if (shopInfoView == null) {
                storeInfo = new HashMap();
                storeInfo.put("id", infoJson.getInt("STORE_USER_ID"));
                shopInfoView = (ShopInfoView) this.findViewById(R.id.mine_store_view);
            }
            storeInfo.put("name",infoJson.getString("STORE_NAME"));
            storeInfo.put("phone", infoJson.getString("PHONE_NUM"));

            shopInfoView.setShopInfo(infoJson.getString("MARK"), infoJson.getString("STORE_NAME"),
                    infoJson.getInt("PRODUCT_COUNT"));
            JSONArray arr = infoJson.getJSONArray("CATEGORIES");
            // Returning here skips the product parsing, so the grid is not refreshed for this
            // response.
            if (arr == null || arr.length() == 0) {
                loadNoDataView("暂无数据");
                return;
            }
            // After the first load this list is non-empty, so switching categories keeps the same
            // buttons and the highlight set by subtypeClick.
            if (categoryList == null || categoryList.size() == 0) {
                categoryList = new ArrayList<HashMap>();
                for (int i=0;i<arr.length();i++) {
                    JSONObject json = arr.getJSONObject(i);
                    HashMap<String,Object> cateMap = new HashMap<String, Object>();
                    cateMap.put("id", json.getInt("ID"));
                    cateMap.put("name", json.getString("NAME"));
                    categoryList.add(cateMap);
                }

                this.loadCategoryTitles();
            }
            if (arrayList == null) {
                arrayList = new ArrayList<HashMap>();
            }
            // Clearing first makes each response replace the grid; for example, topics holding 3
            // and 2 products give 5 cells, positions 0 to 2 from the first and 3 to 4 from the
            // second.
            arrayList.clear();
            JSONArray array = infoJson.getJSONArray("CATEGORY_TOPIC");
            for (int i=0;i<array.length();i++) {
                JSONObject productJson = array.getJSONObject(i);
                JSONArray productArr = productJson.getJSONArray("PRODUCTS");
                for (int j=0;j<productArr.length();j++) {
                    JSONObject json = productArr.getJSONObject(j);
                    HashMap<String,Object> itemMap = new HashMap<>();
                    itemMap.put("id", json.getInt("ID"));
                    itemMap.put("name", json.getString("NAME"));
                    itemMap.put("code", json.getString("CODE"));
                    itemMap.put("price",json.getDouble("PRICE"));
                    itemMap.put("cover", json.getString("COVER"));
                    arrayList.add(itemMap);
                }

            }
            this.loadRecycleView(); //加载数据
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载店铺分类标题
     */
    private void loadCategoryTitles() {
        horizontalLayout = (LinearLayout) this.findViewById(R.id.mine_store_horizontal_subType);
        // Clearing first keeps a rebuild from appending a second set of buttons.
        horizontalLayout.removeAllViews();
        for (int i=0;i<categoryList.size();i++) {
            HashMap map = categoryList.get(i);
            Button subBtn = new Button(this);
            LinearLayout.LayoutParams btnLayout = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            btnLayout.setMargins(10,10,10,10);
            subBtn.setLayoutParams(btnLayout);
            subBtn.setPadding(10,4,10,4);
            subBtn.setBackground(this.getResources().getDrawable(R.drawable.corner_gray_bg));
            subBtn.setTextColor(Color.parseColor("#666666"));
            subBtn.setText((String)map.get("name"));
            // The Integer id stored here is read back by subtypeClick as the next request's
            // category id.
            subBtn.setTag(map.get("id"));
            subBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Button btn = (Button) view;
                    subtypeClick(btn);
                }
            });
            horizontalLayout.addView(subBtn);
            if (i == 0) {
                typeBtn = subBtn;
            }
        }
        // Only called with a non-empty categoryList, so typeBtn has been set to the first button
        // before it is styled.
        typeBtn.setBackground(this.getResources().getDrawable(R.drawable.corner_red_bg));
        typeBtn.setTextColor(Color.WHITE);
    }

    private void subtypeClick(Button btn) {
        // Tapping the selected button sends no request.
        if (typeBtn == btn) {
            return;
        }
        typeBtn.setBackground(this.getResources().getDrawable(R.drawable.corner_gray_bg));
        typeBtn.setTextColor(Color.parseColor("#666666"));
        btn.setBackground(this.getResources().getDrawable(R.drawable.corner_red_bg));
        btn.setTextColor(Color.WHITE);
        typeBtn = btn;
        // A tag of 12 sends "12"; the reply replaces arrayList, while the buttons stay because
        // categoryList is no longer empty.
        this.featchStoreInfo(String.valueOf(((Integer)btn.getTag()).intValue()));
    }

    /**
     * 加载RecyclerView
     */
    private void loadRecycleView() {
        // The first call sets up the layout, spacing, touch handling and adapter; later calls only
        // notify, since the adapter reads arrayList directly.
        if (storeAdapter == null) {
            recyclerView = (RecyclerView) this.findViewById(R.id.mine_store_recycle_list);
            GridLayoutManager layoutManager = new GridLayoutManager(this,2);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addItemDecoration(new MineStoreItemDecoration());
            mGestureDetector = new GestureDetector(this, new
                    GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public void onLongPress(MotionEvent e) {
                            // Maps the touch point to the cell under it; layout positions match
                            // arrayList indices because the adapter binds arrayList.get(i).
                            View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
                            if (childView != null){
                                int position = recyclerView.getChildLayoutPosition(childView);
                                recycleClickAction(position, true);
                                return;
                            }
                            super.onLongPress(e);
                        }

                        @Override
                        public boolean onSingleTapUp(MotionEvent e) {
                            View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
                            if (childView != null){
                                int position = recyclerView.getChildLayoutPosition(childView);
                                recycleClickAction(position, false);
                            }
                            return super.onSingleTapUp(e);
                        }
                    });
            recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener(){
                @Override
                public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
                    // Every touch the list sees passes through the detector, and the stream is
                    // taken from the cells only when the detector reports the event handled.
                    if (mGestureDetector.onTouchEvent(motionEvent)) {
                        return true;
                    }
                    return false;
                }
            });
            storeAdapter = new MineStoreAdapter();
            recyclerView.setAdapter(storeAdapter);
        } else {
            storeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 滚动item点击触发
     * @param i 滚动数组的位置
     * @param longPress 是否长按触发
     */
    private void recycleClickAction(int i, boolean longPress) {
        // Both a tap and a long press end here and open the product screen with the product id as
        // a string.
        HashMap map = arrayList.get(i);
        Intent stdIntent = new Intent(this, TFProductActivity.class);
        stdIntent.putExtra("id", String.valueOf(map.get("id")));
        this.startActivity(stdIntent);
        this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    /**
     * 图标间距
     */
    class MineStoreItemDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Each cell gets 2 px on every side, so neighbouring cells sit 4 px apart and edge
            // cells 2 px from the list border.
            outRect.set(2,2,2,2);
        }
    }

    /**
     * 显示无数据界面
     * @param holderText 错误信息
     */
    private void loadNoDataView(String holderText) {
        // Dropping any earlier placeholder keeps repeated failures from stacking overlays in
        // contentView.
        if (placeholdView != null) {
            contentView.removeView(placeholdView);
            placeholdView = null;
        }
        placeholdView = new PlaceholdView(this);

        // An empty text keeps PlaceholdView's own title.
        if (!TextUtils.isEmpty(holderText)) {
            placeholdView.setHoldTitle(holderText);
        }
        FrameLayout.LayoutParams lp
                = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        placeholdView.setLayoutParams(lp);
        placeholdView.setPlaceholdListerner(new PlaceholdView.OnPlaceholdListener(){
            @Override
            public void placeholdOnclick() {
                placeholdAction();
            }
        });
        contentView.addView(placeholdView);
    }

    /**
     * 占位图点击事件
     */
    private void placeholdAction() {
        // Tapping the placeholder only removes the overlay; no new request is sent.
        if (placeholdView != null) {
            contentView.removeView(placeholdView);
            placeholdView = null;
        }
   }

    //Item Holder
    class MineStoreCellHold extends RecyclerView.ViewHolder{

        ImageView imgView;
        TextView nameField;
        TextView priceField;

        public MineStoreCellHold(View itemView) {
            super(itemView);
            // These ids come from the classify_list_grid_item layout inflated in
            // onCreateViewHolder.
            imgView = (ImageView) itemView.findViewById(R.id.classify_list_item_img);
            nameField = (TextView) itemView.findViewById(R.id.classify_list_item_name);
            priceField = (TextView) itemView.findViewById(R.id.classify_list_item_price);
        }
    }

    //COLLECTION ADAPTER
    class MineStoreAdapter extends RecyclerView.Adapter<MineStoreCellHold> {


        @Override
        public MineStoreCellHold onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Inflating with the parent but without attaching lets the grid's layout params apply
            // to the cell.
            View v = LayoutInflater.from(MineStoreActivity.this).inflate(R.layout.classify_list_grid_item, viewGroup, false);
            DisplayMetrics dm = MineStoreActivity.this.getResources().getDisplayMetrics();
            ImageView classifyListItemImg = (ImageView) v.findViewById(R.id.classify_list_item_img);
            ViewGroup.LayoutParams layoutParams = classifyListItemImg.getLayoutParams();
            // With two columns, the cover is made roughly as tall as a cell is wide. For example,
            // a width of 1080 px gives (1080 - 5) / 2 = 537 px.
            layoutParams.height = (dm.widthPixels-5)/2;
            classifyListItemImg.setLayoutParams(layoutParams);
            MineStoreCellHold holder = new MineStoreCellHold(v);
            return holder;
        }

        @Override
        public void onBindViewHolder(MineStoreCellHold myCellHolder, int i) {
            HashMap<String, Object> map = (HashMap<String, Object>) arrayList.get(i);
            String imgUrl = (String)map.get("cover");
            if (!TextUtils.isEmpty(imgUrl)) {
                Picasso.with(MineStoreActivity.this)
                        .load(imgUrl)
                        .into(myCellHolder.imgView);
            } else {
                // A recycled holder may still have a load in flight or an old cover, so the
                // request is cancelled and the image cleared to keep a previous product's picture
                // from showing.
                Picasso.with(MineStoreActivity.this).cancelRequest(myCellHolder.imgView);
                myCellHolder.imgView.setImageDrawable(null);
            }
            myCellHolder.nameField.setText((String)map.get("name"));
            // The cast matches the Double stored from getDouble in storeResponse.
            String priceStr = MallUtil.doubleToString((Double)map.get("price"));
            myCellHolder.priceField.setText(priceStr);

        }


        @Override
        public int getItemCount() {
            // arrayList is never null here, because storeResponse creates it before
            // loadRecycleView first builds the adapter.
            return arrayList.size();
        }
    }
}
