/*
 * Shows an invitation screen: a header view with the user's profile and server-driven template
 * blocks sits above a grid of products for the user's next membership level. onCreate reads the
 * extras, creates the header and starts its template request. The header reports back through
 * inviteHeader, and handleHeader turns type 2 into a title, attaches the header and adapter to the
 * grid, then calls fetchProduct. productResponse appends to arrayList, which the adapter and
 * showProduct share by index. Taps open the invite progress, share or product screens with a slide
 * transition.
 */
package com.priretec.goods.invite;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priretec.goods.R;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.Utils.Topbar;
import com.priretec.goods.Utils.UserInfo;
import com.priretec.goods.product.TFProductActivity;
import com.priretec.goods.views.HeaderGridView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class InviteMemberActivity extends AppCompatActivity {

    private Topbar topbar;
    private HeaderGridView gridView;
    private InviteMemberAdapter adapter;
    private InviteMemberHeaderView headerView;



    /**
     * productResponse appends to this list and the adapter and showProduct read it by index;
     * nothing clears it, so each product response adds to the items already there.
     */
    private ArrayList<MemberProduct> arrayList; // 数据源
    /**
     * Template code sent with the header's request; it stays empty when the "code" extra is
     * missing or empty.
     */
    private String templateCode = "";
    /**
     * onCreate overwrites this with the "type" extra, which falls back to 0, not to this initial
     * 1.
     */
    private int sourceType = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_member);

        Intent intent = getIntent();
        String code = intent.getStringExtra("code");
        if (!TextUtils.isEmpty(code))
            templateCode = code;
        sourceType = intent.getIntExtra("type", 0);

        topbar = findViewById(R.id.invite_member_top_bar);
        topbar.setTitle("");
        topbar.setOnTopbarClick(new Topbar.topbarClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {

            }
        });

        gridView = findViewById(R.id.invite_member_grid_view);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracts 2 to turn a grid position into an arrayList index; taps on positions
                // ahead of the products give negative values, which showProduct ignores.
                InviteMemberActivity.this.showProduct(position - 2);
            }
        });

        headerView = new InviteMemberHeaderView(this);
        headerView.setOnInviteMemberHeaderListener(new InviteMemberHeaderView.OnInviteMemberHeaderListener() {
            @Override
            public void inviteHeader(int type,String value) {
                handleHeader(type,value);
            }
        });
        // The outcome of this request comes back through the listener set just above as type 2,
        // and that is what builds the grid and starts the product request.
        headerView.fetchData(templateCode, sourceType);


        arrayList = new ArrayList<>();
    }

    /**
     * False until the first onResume, so the slide-back transition is applied only on later
     * resumes, such as returning from a screen this activity started.
     */
    private boolean isAnim;
    @Override
    protected void onResume() {

        if (!isAnim){
            isAnim = true;
        } else {
            overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);
        }
        super.onResume();
    }

    private void fetchProduct() {
        try {
            JSONObject obj = new JSONObject();
            int currentLevel = UserInfo.instance().getGradeLevel();
            // Asks for products of the next level: a user at level 1 sends "MEMBER_LV2".
            obj.put("MEMBER_LEVEL_CODE","MEMBER_LV"+(currentLevel + 1));
            HttpClient.getInstance(this).requestAsynPost("MemberProductFilter", obj, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    InviteMemberActivity.this.productResponse(result);
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    // A failure passes an empty string; parsing it throws inside productResponse
                    // and is caught, so the grid stays as it was.
                    InviteMemberActivity.this.productResponse("");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void productResponse(String result) {
        try {
            JSONObject json = new JSONObject(result);
            int code = json.optInt("CODE");
            if (code != ResponseCodeUtils.CODE_SUCCESS) return; 
            
            JSONArray products = json.optJSONArray("DATA");
            if (products == null || products.length() == 0) return; 
            
            for (int index = 0; index < products.length(); index++) { 
                JSONObject productJson = products.optJSONObject(index);
                MemberProduct productModel = new MemberProduct(productJson);
                arrayList.add(productModel);
            } 

            // handleHeader creates adapter right before it calls fetchProduct, so adapter is
            // already set when a response reaches this line.
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches header events: type 0 opens the invite progress screen, 1 opens sharing, and 2,
     * sent when the template request ends, sets the bar title, adds the header and adapter to the
     * grid, then loads products.
     */
    private void handleHeader(int type,String title){
        if (type == 0) {
            Intent intent = new Intent(this, InviteProgressActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
        } else if (type == 1){
            inviteUser();
        } else if (type == 2){
            topbar.setTitle(title);
            adapter = new InviteMemberAdapter(this);
            gridView.addHeaderView(headerView);
            gridView.setAdapter(adapter);
            fetchProduct();
        }
    }

    private void inviteUser(){
        
        // The current level travels to the share screen as the "level" extra.
        int currentLevel = UserInfo.instance().getGradeLevel();
        
        Intent intent = new Intent(this, InviteShareActivity.class);
        intent.putExtra("level",currentLevel);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
    }
    
    private void showProduct(int index) {
        // Shows the computed index as a toast before the bounds check, so negative taps still show
        // one.
        Toast.makeText(this,index+"",Toast.LENGTH_SHORT).show();
        if (index < 0) return; 
        MemberProduct product = arrayList.get(index);
        
        Intent intent = new Intent(this,TFProductActivity.class);
        // The product id is passed as a string extra named "id".
        intent.putExtra("id",String.valueOf(product.getID()));
        startActivity(intent);
        overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
    }

    /**
     * Reads the activity's arrayList directly, so its count and items change with each
     * productResponse followed by notifyDataSetChanged.
     */
    class InviteMemberAdapter extends BaseAdapter {

        private Context context;
        public InviteMemberAdapter(Context context) {

            this.context = context;
        }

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
        public View getView(int i, View view, ViewGroup viewGroup) {
            InviteMemberCellHold cellHold;
            // Inflates a cell only when no recycled view is offered; recycled views carry their
            // holder in the tag, so the findViewById lookups run once per cell.
            if (null == view) {
                view = View.inflate(context, R.layout.invite_member_grid_cell, null);
                cellHold = new InviteMemberCellHold(view);
                view.setTag(cellHold);
            }
            else {
                cellHold = (InviteMemberCellHold) view.getTag();
            }
            cellHold.showCell(arrayList.get(i));
            return view;
        }

        class InviteMemberCellHold{

            private ImageView imageView;
            private TextView nameView,priceView,levelView;
            private int width;

            public InviteMemberCellHold(View view){

                imageView = view.findViewById(R.id.invite_member_cell_image);
                nameView = view.findViewById(R.id.invite_member_cell_name);
                priceView = view.findViewById(R.id.invite_member_cell_price);

                levelView = view.findViewById(R.id.invite_member_cell_level);

                // Each image is a square taking half of the screen width after 40dp is removed: on
                // a 1080px screen where dp2px gives 120, width is (1080 - 120) / 2 = 480.
                width = (MallUtil.screenWidth(context) - MallUtil.dp2px(context,40)) / 2;
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                params.height = width;
                imageView.setLayoutParams(params);

            }

            public void showCell(MemberProduct product) {

                String url = product.getCOVER();
                // Requests the cover through qnUrl at the cell's pixel size, using the same width
                // for both sides.
                url = MallUtil.qnUrl(url,width,width);

                GlideApp.with(context).load(url).placeholder(getResources().getDrawable(R.drawable.placehold_main)).into(imageView);
                nameView.setText(product.getNAME());

                String price = "¥"+MallUtil.doubleToString(product.getSALE_PRICE());

                SpannableString spannableString = new SpannableString(price);
                // Both spans start at index 1, so the "¥" keeps the view's default size while the
                // number is 18dp and bold; for "¥12.5" they cover indexes 1 to 5.
                spannableString.setSpan(new AbsoluteSizeSpan(18,true),1,price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new StyleSpan(Typeface.BOLD),1,price.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                priceView.setText(spannableString);

                // The text is "送365天" followed by the benefit name of the level above the user's.
                String content = "送365天" + levelName();
                levelView.setText(content);
            }

            /**
             * Picks a name from the next level, the current level plus 1: 2 gives "团长权益", 3 gives
             * "合伙人权益", above 3 gives "共享共建", and 1 or below keeps "VIP权益". The level is read from
             * UserInfo per cell, so every cell shows the same name.
             */
            private String levelName() {

                int currentLevel = UserInfo.instance().getGradeLevel();

                String name = "VIP权益";

                if (currentLevel + 1 == 2) {
                    name = "团长权益";
                } else if (currentLevel + 1 == 3) {
                    name = "合伙人权益";
                } else if (currentLevel + 1 > 3) {
                    name = "共享共建";
                }

                return name;

            }

        }
    }
}
