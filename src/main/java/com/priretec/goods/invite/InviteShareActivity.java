/*
 * Shows a member-invitation screen: it loads the user's invite code and a set of poster images
 * from the server, builds one card per poster with a QR code of the invite link, and lets the user
 * copy the code or share the selected card as an image. Requests are chained through callbacks.
 * onCreate starts the PreloadFilter check, which may add a privilege-code button. onResume, until
 * the cards exist, starts the profile request, and its handler then requests the posters and
 * builds the cards and the rule image. The response handlers fill the fields page, viewArr,
 * qrCodeArr, codeStr and inviteUrl, and the click handlers and the pager adapter read them.
 */
package com.priretec.goods.invite;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priretec.goods.AppUrl;
import com.priretec.goods.R;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.Utils.ShotScreenUtils;
import com.priretec.goods.Utils.Topbar;
import com.priretec.goods.Utils.UserInfo;
import com.priretec.goods.dialog.ShareDialog;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;

import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class InviteShareActivity extends AppCompatActivity {
    /**
     * Link encoded into every QR code; loadQrcodeView builds it from the OAuth base URL, the user
     * id and level.
     */
    private String inviteUrl;
    /**
     * Poster image URLs, one card per entry in response order; entries are only ever added, never
     * removed.
     */
    private ArrayList<String>qrCodeArr;
    /**
     * Card views, index-aligned with qrCodeArr; null until loadQrcodeView runs, which both
     * shareQRCode and onResume check.
     */
    private ArrayList<InviteShareItemView>viewArr;
    /**
     * Invite code shown and copied; set from PLATFORM_ID in profileResponse, so it is unset until
     * the profile loads.
     */
    private String codeStr;
    /**
     * Member level from the launching intent; it picks the poster category (level 2 gives
     * MEMBER_LV2) and must be above 1 for the privilege-code button.
     */
    private int level;
    /**
     * 10dp in pixels, the base unit for card margins and padding.
     */
    private int padding;
    /**
     * Index of the selected card, starting at 0; tapItemView moves it and shareQRCode captures the
     * card at this index.
     */
    private int page;
    /**
     * Rule image URL taken from the poster detail whose PD_CODE is RULE; addRuleView URL-decodes
     * it before loading.
     */
    private String ruleUrl;
    /**
     * Card size used by the scrolling layout and by InviteShareAdapter; stays 0 when only one
     * poster exists, since that branch uses local sizes.
     */
    private int itemWidth,itemHeight;

    /**
     * The bottom copy button and the paste view both copy the invite code; the share button shares
     * the selected card.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId()==R.id.invite_share_bottom_copy){
                copyCode();
            }else if(v.getId()==R.id.invite_share_bottom_share){
                shareQRCode();
            }else if(v.getId()==R.id.invite_share_paste){
                copyCode();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_share);

        Topbar topbar = findViewById(R.id.invite_share_bar);
        topbar.setTitle("会员邀请");
        topbar.setOnTopbarClick(new Topbar.topbarClickListener() {
            @Override
            public void leftClick() {
                InviteShareActivity.this.finish();
            }

            @Override
            public void rightClick() {

            }
        });

        this.padding = MallUtil.dp2px(this,10);
        double width = MallUtil.screenWidth(this);
        FrameLayout frameLayout = findViewById(R.id.invite_share_frame_layout);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)frameLayout.getLayoutParams();
        // Keeps the header frame at a 1080:396 width-to-height ratio of the screen width: a 1080px
        // screen gives 396px, a 720px screen 264px.
        params.height = (int)(width*1.0/1080*396);
        frameLayout.setLayoutParams(params);

        findViewById(R.id.invite_share_bottom_copy).setOnClickListener(listener);
        findViewById(R.id.invite_share_bottom_share).setOnClickListener(listener);
        findViewById(R.id.invite_share_paste).setOnClickListener(listener);

        // Without a level extra, level keeps its default 0, which selects category MEMBER_LV0 and
        // keeps the privilege-code button hidden.
        Intent it = getIntent();
        if(it.hasExtra("level")){
            this.level = it.getIntExtra("level",0);
        }

        // qrCodeArr must exist before any poster response arrives, and page 0 marks the first card
        // as selected.
        qrCodeArr = new ArrayList<>();
        page = 0;
        // The privilege check does not depend on the profile, so it starts here once per activity
        // instance, while the profile and posters load from onResume.
        fetchBonus();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // ruleUrl is set only by a poster response with a RULE entry. Every resume refetches
        // profile and posters until the poster views have been built.
        if(TextUtils.isEmpty(ruleUrl) && viewArr==null){
            fetchUserProfile();
        }
    }

    /**
     * A failed request passes an empty string, which makes the JSONObject constructor in
     * bounsResponse throw; the catch there only logs, so failure just leaves the button out.
     */
    private void fetchBonus() {
        HttpClient.getInstance(this).requestAsynPost("PreloadFilter", null,
                new HttpClient.ReqCallBack() {
                    @Override
                    public void onReqSuccess(String result) {
                        bounsResponse(result);
                    }
                    @Override
                    public void onReqFailed(String errorMsg) {
                        bounsResponse("");
                    }
                });
    }
    /**
     * Captures the selected card as a bitmap and hands it to the share dialog; viewArr is null
     * before the posters load and empty when no poster URL was found, and in both cases the guard
     * returns without sharing.
     */
    private void shareQRCode() {
        if(viewArr==null || viewArr.size()<=page){return;}

        Bitmap bigBap =  ShotScreenUtils.getViewBp(viewArr.get(page));
        ShareDialog dialog = new ShareDialog(InviteShareActivity.this);
        dialog.shareImage(bigBap);
    }

    /**
     * Builds one card per poster URL into the wrap view and records them in viewArr; it runs after
     * profileResponse, so codeStr already holds the code text shown on each card. A single poster
     * fills the width, and several go into a horizontal scroller with a tap-to-select listener on
     * each card.
     */
    private void loadQrcodeView(){
        inviteUrl = AppUrl.OauthUrl()+"&shareCode="+ UserInfo.instance().getUserId()+"&type="+level;

        LinearLayout wrapView = findViewById(R.id.invite_share_wrap_view);

        viewArr = new ArrayList<>();
        if(qrCodeArr.size()==1){
            //没有滑动, 填充满宽度
            InviteShareItemView itemView = new InviteShareItemView(this);

            int width = MallUtil.screenWidth(this);
            // Takes 4*padding off each side: with a 1080px screen and a 30px padding the card is
            // 1080-240 = 840px wide.
            width = width - padding*2*4;
            // Keeps the poster's 1200:2134 aspect, so a width of 840px gives a height of
            // (int)(840*2134/1200) = 1493px.
            int height = (int)(width*1.0/1200*2134);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,height);
            params.setMarginStart(padding*4);
            wrapView.addView(itemView,params);
            itemView.showSize(width,height);

            String imgStr = qrCodeArr.get(0);
            // A lone card is always shown as selected, matching page 0.
            itemView.showItem(inviteUrl,imgStr,"邀请码:"+codeStr,true);
            viewArr.add(itemView);
        }
        else{
            View contentView = View.inflate(this, R.layout.horizontal_scroll_view, null);
            //会显示一排, 且中间用户操作可以滑动
            double width =MallUtil.screenWidth(this)-padding*3;
            // Each card is the screen width less 3*padding, divided by 1.6: with 1080px and a 30px
            // padding, 990 gives an itemWidth of 618 and an itemHeight of (int)(618*2134/1200) =
            // 1099.
            itemWidth = (int)(width*1.0/1.6);
            itemHeight = (int)(itemWidth*1.0/1200*2134);
            // The scroller is exactly one card high.
            wrapView.addView(contentView,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,itemHeight));
            LinearLayout contentWrapView = contentView.findViewById(R.id.hor_scroll_wrap_view);
            contentWrapView.setPadding(padding,0,padding,0);
            contentWrapView.setBackgroundColor(Color.parseColor("#47443e"));
            for(int i=0;i<qrCodeArr.size();i++){
                InviteShareItemView itemView = new InviteShareItemView(this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth,itemHeight);
                params.setMarginStart(padding);
                contentWrapView.addView(itemView,params);
                // The tag carries the card index so the click listener knows which card was
                // tapped.
                itemView.setTag(i);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int page = (int)v.getTag();
                        tapItemView(page);
                    }
                });
                viewArr.add(itemView);

                itemView.showSize(itemWidth,itemHeight);
                String imgStr = qrCodeArr.get(i);
                // Only the card at the current page, initially 0, starts checked.
                itemView.showItem(inviteUrl,imgStr,"邀请码:"+codeStr,this.page==i);
            }
        }
    }
    private void copyCode() {
        MallUtil.copyToClipboard(this,codeStr);
    }

    //选中邀请码
    private void tapItemView(int page){
        // A tap on the card that is already selected is ignored; otherwise the new card is checked
        // and the old one unchecked before page changes, because the uncheck still needs the old
        // index.
        if(this.page==page){return;}

        viewArr.get(page).showCheck(true);
        viewArr.get(this.page).showCheck(false);
        this.page = page;
    }

    /**
     * Appends the rule image after the cards, since infoResponse calls it after loadQrcodeView; it
     * does nothing when no RULE entry was found.
     */
    private void addRuleView(){
        if(TextUtils.isEmpty(ruleUrl)){return;}

        LinearLayout wrapView = findViewById(R.id.invite_share_wrap_view);

        ImageView ruleView = new ImageView(this);
        ruleView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        wrapView.addView(ruleView,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));

        try{
            // The local variable shadows the field. A malformed percent escape makes decode throw,
            // and that exception is caught and logged, leaving the image view empty.
            String ruleUrl = URLDecoder.decode(this.ruleUrl,"UTF-8");
            GlideApp.with(this).
            load(ruleUrl).into(ruleView);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Adds the privilege-code button only when CODE is success, the user's phone number equals
     * some Value in the POWER_INVITATION list, and level is above 1; every other case, including a
     * parse error, adds nothing.
     */
    private void bounsResponse(String jsonStr) {
        try{
            JSONObject jsonObject = new JSONObject(jsonStr);
            int code = jsonObject.optInt("CODE");
            if(code!=ResponseCodeUtils.CODE_SUCCESS){
                return;
            }
            JSONObject dataObj = jsonObject.optJSONObject("DATA");
            // POWER_INVITATION holds a JSON array encoded as a string, so it is parsed a second
            // time; a missing key or a missing DATA object throws here and the catch below takes
            // it.
            String powerStr = dataObj.getString("POWER_INVITATION");
            JSONArray powerArr = new JSONArray(powerStr);
            boolean isCanPower = false;
            for(int i=0;i<powerArr.length();i++){
                JSONObject itemObj = powerArr.optJSONObject(i);
                String item = itemObj.optString("Value");
                if(item.equals(UserInfo.instance().getPhoneNo())){
                    isCanPower = true;
                    break;
                }
            }
            if(isCanPower==false || level<=1){return;}

            // Each successful call adds one more button to the level row; only onCreate triggers
            // this.
            LinearLayout wrapView = findViewById(R.id.invite_share_level_wrap);
            TextView textView = new TextView(this);
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(12);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setPadding(padding,0,padding,0);
            textView.setBackground(getResources().getDrawable(R.drawable.corner_invite_15));
            wrapView.addView(textView,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT));
            textView.setText("生成特权邀请码");
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    producePowerCode();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * First step of the profile, posters and cards chain, started from onResume.
     */
    private void fetchUserProfile()
    {
        try {
            JSONObject obj = new JSONObject();
            obj.put("USER_ID", UserInfo.instance().getUserId());
            HttpClient.getInstance(this).requestAsynPost("ProfileFilter", obj,
                    new HttpClient.ReqCallBack() {
                        @Override
                        public void onReqSuccess(String result) {
                            profileResponse(result);
                        }

                        @Override
                        public void onReqFailed(String errorMsg) {
                            profileResponse("");
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void profileResponse(String jsonstr)
    {
        try {
            JSONObject jsonobj = new JSONObject(jsonstr);
            int code = jsonobj.optInt("CODE");
            if (code != ResponseCodeUtils.CODE_SUCCESS) { return;}

            JSONArray dataArr = jsonobj.optJSONArray("DATA");
            if(dataArr!=null&& dataArr.length()>0){
                JSONObject obj = dataArr.getJSONObject(0);
                // Only the first DATA entry is read; String.valueOf turns a numeric PLATFORM_ID
                // into text, and a missing one becomes the text "null".
                String platformId = String.valueOf(obj.opt("PLATFORM_ID"));
                TextView codeView = findViewById(R.id.invite_share_code);
                codeView.setText(platformId);

                codeStr = platformId;
            }

            // The poster request still runs when DATA is empty, leaving codeStr unset; it is
            // skipped only when CODE is not success or parsing throws.
            fetchInviteInfo();
        }
        catch (Exception e){
            // An empty string from a failed request also ends up here and shows the busy toast.
            Toast.makeText(this,"服务繁忙",Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    private void fetchInviteInfo(){
        // infoResponse cancels this loading dialog when the poster response arrives.
        LoadingDialog.make(this).show();
        try{
            JSONObject jsonObject = new JSONObject();
            // The category code is MEMBER_LV followed by the level, e.g. MEMBER_LV2; infoResponse
            // matches poster entries against the same string.
            jsonObject.put("INVITATION_CATEGORY_CODE", "MEMBER_LV"+this.level);
            HttpClient.getInstance(this).requestAsynPost("InvitationPosterFilter", jsonObject,
                    new HttpClient.ReqCallBack() {
                        @Override
                        public void onReqSuccess(String result) {
                            infoResponse(result);
                        }
                        @Override
                        public void onReqFailed(String errorMsg) {
                            infoResponse("");
                        }
                    });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void infoResponse(String jsonStr){
        // Cancelling first means the dialog closes on every outcome, including early returns and
        // exceptions.
        LoadingDialog.cancel();
        try{
            JSONObject jsonObject = new JSONObject(jsonStr);
            int code = jsonObject.optInt("CODE");
            if(code!=ResponseCodeUtils.CODE_SUCCESS){
                String errorStr = jsonObject.optString("ERROR");
                if(TextUtils.isEmpty(errorStr)){ errorStr = "服务繁忙";}
                Toast.makeText(this,errorStr,Toast.LENGTH_SHORT).show();
                return;
            }
            JSONObject dataObj = jsonObject.optJSONObject("DATA");
            // INVITATION_POSTER is itself a JSON array string; a missing DATA object throws here
            // and ends in the catch below.
            String posterStr = dataObj.optString("INVITATION_POSTER");
            if(TextUtils.isEmpty(posterStr)){
                Toast.makeText(this,"服务繁忙",Toast.LENGTH_SHORT).show();
                return;
            }

            JSONArray posterArr = new JSONArray(posterStr);
            String categoryCode = "MEMBER_LV"+this.level;
            // Only the first poster entry whose CODE equals the category is read; the break stops
            // the loop there, and later matches are ignored.
            for(int i=0;i<posterArr.length();i++){
                JSONObject posterItem = posterArr.getJSONObject(i);
                String posterCode = posterItem.optString("CODE");
                if(posterCode.equals(categoryCode)==false){
                    continue;
                }

                // A matching entry with no DETAIL array makes the inner loop throw, which ends in
                // the catch below with a toast.
                JSONArray detailArr = posterItem.optJSONArray("DETAIL");
                for(int j=0;j<detailArr.length();j++){
                    JSONObject detailItem = detailArr.getJSONObject(j);
                    String value = detailItem.optString("PD_CODE");
                    if(value.equals("RULE")){
                        ruleUrl = detailItem.optString("PD_VALUE","");
                        continue;
                    }

                    String urlStr = detailItem.optString("PD_VALUE");
                    // Other entries are kept only if their PD_VALUE contains http, so entries
                    // without a link get no card; order follows the DETAIL array.
                    if(urlStr.contains("http")){qrCodeArr.add(urlStr);}
                }

                break;
            }
            // This runs even when no poster matched: an empty scroller is built and viewArr
            // becomes an empty list, which also stops onResume from fetching again.
            loadQrcodeView();
            addRuleView();
        }catch (Exception e){
            Toast.makeText(this,"服务繁忙",Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    //生成特权码
    private void producePowerCode(){
        // Asks the server to create a privilege code for the stored phone number; powerResponse
        // closes this dialog.
        LoadingDialog.make(this).show();
        try{
            JSONObject obj = new JSONObject();
            obj.put("USER_TELPHONE", UserInfo.instance().getPhoneNo());
            HttpClient.getInstance(this).requestAsynPost("PowerInvititionCodeAdd", obj,
                    new HttpClient.ReqCallBack() {
                        @Override
                        public void onReqSuccess(String result) {
                            powerResponse(result);
                        }
                        @Override
                        public void onReqFailed(String errorMsg) {
                            powerResponse("");
                        }
                    });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void powerResponse(String jsonstr){
        LoadingDialog.cancel();
        try{
            JSONObject jsonObject = new JSONObject(jsonstr);
            int code = jsonObject.optInt("CODE");
            if(code!=ResponseCodeUtils.CODE_SUCCESS){
                String errorStr = jsonObject.optString("ERROR");
                if(TextUtils.isEmpty(errorStr)){ errorStr = "服务繁忙";}
                Toast.makeText(this,errorStr,Toast.LENGTH_SHORT).show();
                return;
            }
            JSONObject dataObj = jsonObject.optJSONObject("DATA");
            JSONArray itemArr = dataObj.optJSONArray("POWER_INVITITION_ENTITY_LIST");
            // Only the first entity's CODE is used; an empty list or an empty code returns without
            // any message.
            if(itemArr==null || itemArr.length()==0){return;}

            JSONObject itemObj = itemArr.getJSONObject(0);
            String codeText = itemObj.optString("CODE");
            if(TextUtils.isEmpty(codeText)){return;}

            ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
            // The code replaces the clipboard's primary clip with a plain-text clip that has no
            // label.
            ClipData clipData = ClipData.newPlainText(null,codeText);
            clipboard.setPrimaryClip(clipData);

            // The confirmation dialog appears only if the clipboard reports a primary clip after
            // the write.
            if (clipboard.hasPrimaryClip()) {
                ClipData data = clipboard.getPrimaryClip();
                ClipData.Item item = data.getItemAt(0);
                item.getText();

                String msgText = "亲，您的特权邀请码:"+codeText+"已为你复制到剪切板";
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("提示");
                builder.setMessage(msgText);
                builder.setPositiveButton("确定",null);
                builder.show();
            }
        }catch (Exception e){
            Toast.makeText(this,"服务繁忙",Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Builds each pager page the same way loadQrcodeView builds a scroller card, reading the
     * activity's itemWidth, itemHeight, inviteUrl, codeStr and page when the page is created.
     */
    class InviteShareAdapter extends PagerAdapter{

        @Override
        public int getCount() {
            return qrCodeArr.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            // instantiateItem returns the page view itself as its key, so comparing identity
            // matches a view to its key.
            return view==o;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            InviteShareItemView itemView = new InviteShareItemView(InviteShareActivity.this);
            container.addView(itemView);
            itemView.showSize(itemWidth,itemHeight);
            String imgStr = qrCodeArr.get(position);
            itemView.showItem(inviteUrl,imgStr,"邀请码:"+codeStr,page==position);
            return itemView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            super.destroyItem(container,position,object);
        }
    }
}
