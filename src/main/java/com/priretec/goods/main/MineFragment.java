/*
 * Builds the user's "mine" page: a header with avatar, nickname and copyable platform ID, five
 * order-status buttons with count badges, a prompt banner, and a grid of service entries created
 * in code. onCreateView wires the inflated views, onActivityCreated adds the banner and the grid,
 * and onResume then restyles everything from the shared UserInfo singleton and requests the order
 * counts. onResume depends on the grid cells captured by loadService, so it relies on
 * onActivityCreated having run first. Clicks go through serverAction, the shared handle listener
 * and jumpLoginActivity, which send logged-out users to the login screen for most entries. Network
 * work for the banner and sharing runs on plain threads and posts its results back to the main
 * looper.
 */
package com.priretec.goods.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.priretec.goods.AppUrl;
import com.priretec.goods.R;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.Utils.SPTools;
import com.priretec.goods.Utils.ShareHandler;
import com.priretec.goods.Utils.SingleItemView;
import com.priretec.goods.Utils.UserInfo;
import com.priretec.goods.extra.QRCodeActivity;
import com.priretec.goods.funding.FundingActivity;
import com.priretec.goods.funding.MineFundingActivity;
import com.priretec.goods.groupbuy.GroupBuyActivity;
import com.priretec.goods.kefu.KeFuHelper;
import com.priretec.goods.login.TFLoginActivity;
import com.priretec.goods.module.bank.MineBankCardMainActivity;
import com.priretec.goods.module.selfmention.SelfMentionActivity;
import com.priretec.goods.order.MyOrderActivity;
import com.priretec.goods.order.OrderMineButton;
import com.priretec.goods.order.OrderRefundActivity;
import com.priretec.goods.setting.SettingActivity;
import com.priretec.goods.store.TFStoreActivity;
import com.priretec.goods.user.AddressActivity;
import com.priretec.goods.user.FavoriteActivity;
import com.priretec.goods.user.UserInfoActivity;
import com.priretec.goods.webview.CouponWebActivity;
import com.priretec.goods.webview.NormalWebActivity;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MineFragment extends Fragment {
   /**
    * Tag for the all-orders row; its listener ignores the tag it receives and always calls
    * myOrderClick.
    */
   private final int MINE_ITEM_ALLORDER = 100;
   /**
    * Tags 1 to 15 are attached to grid cells by loadService through setTag and read back in
    * serverAction, so each value must stay distinct and match a case there.
    */
   private final int MemberRelationTag = 1;
   private final int MemberScoreTag = 2;
   private final int UserStoreTag = 3;
   private final int UserCollectionTag = 4;
   private final int UserAddressTag = 5;
   private final int UserCouponTag = 6;
   private final int UserSettingTag = 7;
   private final int UserServerTag = 8;
   private final int UserShareHistoryTag = 9;
   private final int UserAssembleTag = 10;
   private final int UserFundingTag = 11;
   private final int UserIncomeTag = 12;
   private final int UserBankCardTag = 13;
   private final int UserDbTag = 14;
   private final int UserTeamEarnTag = 15;

   private ImageView headerView;
   private FrameLayout mHeadViewFrameLayout;//头像 lyt
   private ImageView signView;
   private TextView nameView;
   private ListView mineListView;
   private MineListAdapter adapter;
   /**
    * Backing list read by MineListAdapter for its count, its items and its row titles.
    */
   private ArrayList<String> mineArray;
   private LinearLayout serverLayout;
   private ImageView storeEnterView;
   private OrderMineButton payBtn;
   private OrderMineButton sendBtn;
   private OrderMineButton collectionBtn;
   private OrderMineButton appraiseBtn;
   private OrderMineButton returnBtn;
   /**
    * Reassigned for every grid cell in loadService, so after the loop it refers to the dot of the
    * last cell built; each cell still keeps its own dot view.
    */
   private TextView tipView;
   private LinearLayout promptWrap;
   /**
    * storeWrap, teamEarnWrap and dbWrap are grid cells captured by loadService and shown or hidden
    * by onResume according to the user's flags.
    */
   private LinearLayout storeWrap;
   private LinearLayout teamEarnWrap;
   private LinearLayout dbWrap;

   /**
    * Screen density truncated to an int and used as a dp-to-pixel multiplier; a density of 2.75
    * becomes 2, so such sizes come out slightly smaller than true dp.
    */
   private int density;
   /**
    * Screen width in pixels, used by fetchImageInfo to scale the banner height and by
    * updateImageParam to size the image request.
    */
   private int screenWidth;
   private TextView mTvPid;
   private TextView mTvCopy;

   /**
    * Inflates the layout, finds the header, nickname, ID and order views, and sets them to the
    * logged-out look; onResume later replaces that look if a user is logged in. The returned view
    * is not attached to the container yet.
    */
   @Nullable
   @Override
   public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.mine_fragment, container, false);
      headerView = view.findViewById(R.id.mine_header);
      mHeadViewFrameLayout = view.findViewById(R.id.mine_header_wrap);
      headerView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            jumpLoginActivity();
         }
      });
      nameView = view.findViewById(R.id.mine_nickname);
      mTvPid = view.findViewById(R.id.tv_pId);
      mTvCopy = view.findViewById(R.id.tv_copy);
      // The 20dp top margin matches the logged-out header; onResume uses 10dp when the ID row
      // below the nickname is visible.
      margin(mHeadViewFrameLayout,MallUtil.dp2px(getActivity(),20),MallUtil.dp2px(getActivity(),20),0,0);
      // The ID and copy views stay hidden until onResume finds a logged-in user.
      mTvPid.setVisibility(View.GONE);
      mTvCopy.setVisibility(View.GONE);
      nameView.setText("登录|注册");
      nameView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            jumpLoginActivity();
         }
      });
      signView = view.findViewById(R.id.mine_header_sign);
      serverLayout = view.findViewById(R.id.mine_menu_wrap);
      promptWrap = view.findViewById(R.id.mine_prompt_wrap);

      // The all-orders row opens the full order list through myOrderClick, which checks login
      // first.
      SingleItemView allOder = view.findViewById(R.id.mine_allOrder);
      allOder.setItemTag(MINE_ITEM_ALLORDER);
      allOder.setOnItemClick(new SingleItemView.SingleItemListener() {
         @Override
         public void clickIndexItem(int tag) {
            myOrderClick();
         }
      });
      // The QR image and the store entry share the handle listener, which tells them apart by view
      // id.
      ImageView qImg = view.findViewById(R.id.mine_qr_code);
      qImg.setOnClickListener(handle);

      // Both values are computed here, before onActivityCreated, because addPromptView sizes the
      // banner with density.
      density = (int) MallUtil.screenDensity(getContext());
      screenWidth = MallUtil.screenWidth(getContext());
      storeEnterView = view.findViewById(R.id.mine_store_view);
      storeEnterView.setOnClickListener(handle);
      // The order buttons must exist before onResume, which writes count badges to them in both
      // the logged-in and logged-out branches.
      orderTypeButton(view);
      return view;
   }

   /**
    * Adds the banner and builds the service grid once per created view; loadService also fills
    * storeWrap, teamEarnWrap and dbWrap, which onResume dereferences.
    */
   @Override
   public void onActivityCreated(@Nullable Bundle savedInstanceState) {
       super.onActivityCreated(savedInstanceState);
       addPromptView();
       loadService();
   }

   /**
    * Runs on every return to the page so that the header, badges and optional grid cells follow
    * login, logout and profile changes made in other screens.
    */
   @Override
   public void onResume() {
      super.onResume();
      if (UserInfo.instance().isLogin()) {
         String portrait = UserInfo.instance().getPortrait();
         // Asks for a 160x160 version of the portrait, which CircleCrop then turns into a round
         // avatar.
         portrait = MallUtil.qnUrl(portrait, 160, 160);
         GlideApp.with(getContext()).load(portrait).apply(RequestOptions.bitmapTransform(new CircleCrop()))
                 .placeholder(getResources().getDrawable(R.drawable.icon_myself)).into(headerView);
         nameView.setText(UserInfo.instance().getNickName());
         // Top margin drops to 10dp to leave room for the ID and copy row shown below the
         // nickname.
         margin(mHeadViewFrameLayout, MallUtil.dp2px(getActivity(), 20), MallUtil.dp2px(getActivity(), 10), 0, 0);
         mTvPid.setVisibility(View.VISIBLE);
         mTvCopy.setVisibility(View.VISIBLE);
         mTvPid.setText("ID: " + UserInfo.instance().getPLATFORM_ID());
         // The copy handler reads the platform ID again when clicked, so it copies the current
         // value rather than the one shown when the page resumed.
         mTvCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               MallUtil.copyToClipboard(getActivity(), UserInfo.instance().getPLATFORM_ID());
            }
         });
         // Order counts are fetched only for a logged-in user; the logged-out branch below resets
         // every badge to 0.
         updateOrderCount();
      } else {
         nameView.setText("登录|注册");
         headerView.setImageDrawable(getResources().getDrawable(R.drawable.icon_myself));
         margin(mHeadViewFrameLayout, MallUtil.dp2px(getActivity(), 20), MallUtil.dp2px(getActivity(), 20), 0, 0);
         mTvPid.setVisibility(View.GONE);
         mTvCopy.setVisibility(View.GONE);
         payBtn.showOrderCount(0);
         sendBtn.showOrderCount(0);
         collectionBtn.showOrderCount(0);
         appraiseBtn.showOrderCount(0);
         returnBtn.showOrderCount(0);
      }
      // A positive shop id means the user owns a store: the entry image switches to the manage
      // picture, the store grid cell appears and a store badge is put on the avatar.
      if (UserInfo.instance().getShopId() > 0) {
         GlideApp.with(this).load(getResources().getDrawable(R.drawable.mine_store_manage)).into(storeEnterView);
         storeWrap.setVisibility(View.VISIBLE);
         signView.setImageDrawable(getResources().getDrawable(R.drawable.icon_user_store));
      } else {
         GlideApp.with(this).load(getResources().getDrawable(R.drawable.mine_store_apply)).into(storeEnterView);
         storeWrap.setVisibility(View.GONE);
         signView.setImageDrawable(null);
      }
      // The team-earnings and agency cells are shown only when the matching flag equals exactly 1;
      // any other value hides them.
      teamEarnWrap.setVisibility(UserInfo.instance().getIS_TEAM_ACCOUNT() == 1 ? View.VISIBLE : View.GONE);
      dbWrap.setVisibility(UserInfo.instance().getIS_CUSTOMER_AGENCY() == 1 ? View.VISIBLE : View.GONE);
   }

   @Override
   public void onHiddenChanged(boolean hidden) {
      super.onHiddenChanged(hidden);
   }

   /**
    * Finds the five order buttons, gives each its icon and label, and routes all five clicks to
    * handle, which maps their ids to an order type.
    */
   private void orderTypeButton(View view) {
      payBtn = (OrderMineButton) view.findViewById(R.id.mine_waitpay);
      payBtn.setButonView(R.drawable.mine_pay, "待付款");
      payBtn.setOnClickListener(handle);
      sendBtn = (OrderMineButton) view.findViewById(R.id.mine_waite_send);
      sendBtn.setButonView(R.drawable.mine_send, "待发货");
      sendBtn.setOnClickListener(handle);
      collectionBtn = (OrderMineButton) view.findViewById(R.id.mine_waitCollection);
      collectionBtn.setButonView(R.drawable.mine_collect, "待收货");
      collectionBtn.setOnClickListener(handle);
      appraiseBtn = (OrderMineButton) view.findViewById(R.id.mine_waitAppraise);
      appraiseBtn.setButonView(R.drawable.mine_appraise, "待评价");
      appraiseBtn.setOnClickListener(handle);
      returnBtn = (OrderMineButton) view.findViewById(R.id.mine_waitReturn);
      returnBtn.setButonView(R.drawable.mine_refund, "退款/售后");
      returnBtn.setOnClickListener(handle);
   }

   /**
    * Adds one banner to promptWrap: an image when the prompt map has a non-empty "slogon" URL,
    * otherwise a red text block. Both versions start sharing through sharePrompt when clicked.
    */
   private void addPromptView() {
      final HashMap<String, String> promptMap = UserInfo.instance().getPromptMap();
      if (promptMap != null && !TextUtils.isEmpty(promptMap.get("slogon"))) {
         final ImageView imgView = new ImageView(getContext());
         imgView.setBackgroundColor(Color.WHITE);
         imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
         // The starting height is 60*density until fetchImageInfo reports the real image size.
         LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, density * 60);
         // Margins are 10*density pixels on every side, so with density 3 the banner is inset 30px
         // from each edge.
         params.setMargins(density * 10, density * 10, density * 10, density * 10);
         promptWrap.addView(imgView, params);
         // Starts a background request for the image's real size; the image itself is loaded only
         // after updateImageParam has set the height.
         fetchImageInfo(promptMap.get("slogon"), imgView);
         imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               sharePrompt();
            }
         });
      } else {
         // Fallback banner used when there is no prompt map or its "slogon" value is empty; it
         // keeps the same 60*density height and margins as the image version.
         TextView tv = new TextView(getContext());
         tv.setTextColor(Color.WHITE);
         tv.setTextSize(15);
         tv.setGravity(Gravity.CENTER);
         tv.setBackground(getResources().getDrawable(R.drawable.corner_red_bg));
         tv.setText("火爆招新");
         LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, density * 60);
         params.setMargins(density * 10, density * 10, density * 10, density * 10);
         promptWrap.addView(tv, params);
         tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               sharePrompt();
            }
         });
      }
   }

   /**
    * Logged-out users go to login; otherwise a loading dialog is shown while a background thread
    * downloads the cover picture that beginMiniShare needs.
    */
   private void sharePrompt() {
      if (!UserInfo.instance().isLogin()) {
         jumpLoginActivity();
         return;
      }
      LoadingDialog.make(getContext()).show();
      new Thread(new Runnable() {
         @Override
         public void run() {
            try {
               // The "cover" entry is requested at 300x300 through qnUrl before download.
               String cover = MallUtil.qnUrl(UserInfo.instance().getPromptMap().get("cover"), 300, 300);
               URL url = new URL(cover);
               HttpURLConnection conn = (HttpURLConnection) url.openConnection();
               conn.setConnectTimeout(5000);
               conn.setDoInput(true);
               InputStream is = conn.getInputStream();
               final Bitmap bitmap = BitmapFactory.decodeStream(is);
               is.close();
               // Decoding runs off the main thread, and the result is posted to the main looper
               // because beginMiniShare touches the dialog and starts the share.
               new Handler(Looper.getMainLooper()).post(new Runnable() {
                  @Override
                  public void run() {
                     beginMiniShare(bitmap);
                  }
               });
            } catch (Exception ex) {
               ex.printStackTrace();
               // On any exception the dialog is dismissed here; on success beginMiniShare
               // dismisses it instead.
               LoadingDialog.cancel();
            }
         }
      }).start();
   }

   /**
    * Fills the share templates from the prompt map and passes them with the cover bitmap to
    * ShareHandler.shareMini; it expects the "title" and "path" entries to be present.
    */
   private void beginMiniShare(Bitmap bitmap) {
      LoadingDialog.cancel();
      HashMap<String, String> promptMap = UserInfo.instance().getPromptMap();
      // "{name}" in the title is replaced by the nickname and "{user}" in the path by the user id,
      // so a title template of "{name} invites you" becomes "Amy invites you" for a nickname of
      // Amy.
      String title = promptMap.get("title").replace("{name}", UserInfo.instance().getNickName());
      String path = promptMap.get("path").replace("{user}", UserInfo.instance().getUserId());
      ShareHandler.shareMini(getContext(), bitmap, path, title);
   }

   /**
    * Reads the banner image's pixel size on a background thread and passes a height scaled to the
    * screen width to updateImageParam; failures are only logged, and the banner keeps its starting
    * height.
    */
   private void fetchImageInfo(final String urlStr, final ImageView imgView) {
      new Thread(new Runnable() {
         @Override
         public void run() {
            try {
               // The "?imageInfo" query makes the image host return a JSON description instead of
               // image bytes; only an HTTP 200 reply is parsed.
               URL url = new URL(urlStr + "?imageInfo");
               HttpURLConnection conn = (HttpURLConnection) url.openConnection();
               conn.setConnectTimeout(3000);
               conn.setRequestMethod("GET");
               if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                  InputStream is = conn.getInputStream();
                  String result = MallUtil.inputStreamToStriing(is);
                  // An empty body ends the thread and leaves the banner at its starting size.
                  if (TextUtils.isEmpty(result)) {
                     return;
                  }
                  JSONObject json = new JSONObject(result);
                  int width = json.optInt("width");
                  int height = json.optInt("height");
                  // Keeps the image's aspect ratio at full screen width: a 750x300 image on a
                  // 1080px screen gives 1080 / 750 * 300 = 432px.
                  height = (int) ((float) screenWidth / width * height);
                  updateImageParam(height, urlStr, imgView);
               }
            } catch (Exception ex) {
               ex.printStackTrace();
            }
         }
      }).start();
   }

   /**
    * Posts to the main looper because the layout params and Glide have to be used on the UI
    * thread, then sets the measured height and loads the resized image into the banner.
    */
   private void updateImageParam(final int height, final String imgUrl, final ImageView imgView) {
      new Handler(Looper.getMainLooper()).post(new Runnable() {
         @Override
         public void run() {
            // The fragment may have been detached while the size was fetched.
            if (getContext() == null) {
               return;
            }
            // The cast holds because addPromptView added this view to promptWrap with
            // LinearLayout.LayoutParams.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imgView.getLayoutParams();
            params.height = height;
            imgView.setLayoutParams(params);

            // The requested width subtracts the two 10*density side margins: 1080 - 3 * 20 =
            // 1020px for density 3.
            String url = MallUtil.qnUrl(imgUrl, screenWidth - density * 20, height);
            GlideApp.with(getContext()).load(url).placeholder(getResources()
                    .getDrawable(R.drawable.placehold_main)).into(imgView);
         }
      });
   }

   /**
    * Builds the service grid in code, four equal cells per row. Titles, icons and tags are three
    * parallel arrays read at the same index, so adding an entry means adding to all three in the
    * same position.
    */
   private void loadService() {
      // These locals hide the fields of the same name and are computed the same way.
      int density = (int) MallUtil.screenDensity(getContext());
      String[] itemArray = new String[]{"会员关系", "会员积分", "收益" ,"银行卡", "我的收藏", "收货地址", "优惠券", "设置", "客服中心", "分享纪录","拼团","众筹","自提代办","团队收益","我的店铺"};
      int[] imgArray = new int[]{R.drawable.mine_company, R.drawable.mine_score, R.drawable.mine_income,
               R.drawable.mine_pay ,R.drawable.mine_gather, R.drawable.mine_address, R.drawable.mine_coupon,
               R.drawable.mine_setting, R.drawable.mine_server, R.drawable.share_history, R.drawable.mine_assemble
              ,R.drawable.mine_funding,R.drawable.mine_db,R.drawable.mine_team_earn,R.drawable.mine_store};
      int[] tagArray = new int[]{MemberRelationTag, MemberScoreTag, UserIncomeTag,UserBankCardTag, UserCollectionTag, UserAddressTag, UserCouponTag, UserSettingTag, UserServerTag, UserShareHistoryTag,UserAssembleTag,UserFundingTag,UserDbTag,UserTeamEarnTag,UserStoreTag};
      int screenWidth = MallUtil.screenWidth(getContext());
      // Each cell is a quarter of the screen width, 270px on a 1080px screen; with 15 entries the
      // rows hold 4, 4, 4 and 3 cells.
      int itemWidth = screenWidth / 4;
      LinearLayout rowWrap = null;
      for (int index = 0; index < itemArray.length; ++index) {
         // A new row starts at indexes 0, 4, 8 and 12; rowWrap is never null when first used
         // because index 0 always creates it.
         if (index % 4 == 0) {
            rowWrap = new LinearLayout(getContext());
            rowWrap.setBackgroundColor(Color.WHITE);
            rowWrap.setOrientation(LinearLayout.HORIZONTAL);
            rowWrap.setPadding(0, density * 10, 0, density * 10);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The 1*density bottom margin leaves a thin gap between rows.
            params.setMargins(0, 0, 0, density * 1);
            serverLayout.addView(rowWrap, params);
         }
         LinearLayout itemWrap = new LinearLayout(getContext());
         itemWrap.setBackgroundColor(Color.WHITE);
         itemWrap.setOrientation(LinearLayout.VERTICAL);
         itemWrap.setGravity(Gravity.CENTER);
         // The tag chosen from tagArray is what the click handler passes to serverAction, so a
         // cell's action follows tagArray and not its title.
         itemWrap.setTag(tagArray[index]);
         rowWrap.addView(itemWrap, new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.MATCH_PARENT));
         itemWrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               int tag = (int) v.getTag();
               serverAction(tag);
            }
         });

         RelativeLayout bottomWrap = new RelativeLayout(getContext());
         bottomWrap.setBackgroundColor(Color.WHITE);
         itemWrap.addView(bottomWrap, new RelativeLayout.LayoutParams(itemWidth, RelativeLayout.LayoutParams.MATCH_PARENT));

         ImageView itemImg = new ImageView(getContext());
         itemImg.setBackgroundColor(Color.WHITE);
         itemImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
         itemImg.setImageDrawable(getResources().getDrawable(imgArray[index]));
         // Every cell reuses R.id.iv, but each icon lives in its own RelativeLayout, so the BELOW
         // and RIGHT_OF rules resolve inside that cell.
         itemImg.setId(R.id.iv);
         RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(density * 25, density * 25);
         params.setMargins(0, density * 5, 0, density * 5);
         params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
         bottomWrap.addView(itemImg, params);

         TextView title = new TextView(getContext());
         title.setTextColor(getResources().getColor(R.color.textNormal));
         title.setGravity(Gravity.CENTER);
         title.setTextSize(13);
         params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
         params.setMargins(0, 0, 0, density * 5);
         params.addRule(RelativeLayout.BELOW, R.id.iv);
         params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
         bottomWrap.addView(title, params);
         title.setText(itemArray[index]);

         tipView=new TextView(getContext());
         tipView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.shape_red_point));
         RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(MallUtil.dp2px(getContext(), 8),
                 MallUtil.dp2px(getContext(), 8));
         lp.setMargins(density * 5, density * 5, 0, 0);
         lp.addRule(RelativeLayout.RIGHT_OF, R.id.iv);
         // The red dot appears only on the cell titled "设置", and only when the "needUpDate"
         // preference is true; it defaults to false when the key is missing.
         tipView.setVisibility(SPTools.getBoolean("needUpDate",false) && title.getText().equals("设置") ? View.VISIBLE : View.GONE);
         bottomWrap.addView(tipView,lp);
         // The last three cells are captured by position: index 14 is the store, 13 team earnings
         // and 12 the agency cell. Reordering the arrays changes which cells onResume hides.
         if(index == itemArray.length-1){
            storeWrap = itemWrap;
         }
         if(index == itemArray.length-2){
            teamEarnWrap = itemWrap;
         }
         if(index == itemArray.length-3){
            dbWrap = itemWrap;
         }
      }
   }

   /**
    * Logged-out users can open settings only; any other tag sends them to login. Logged-in users
    * are routed by tag, and a tag with no case does nothing.
    */
   private void serverAction(int tag) {
      if (!UserInfo.instance().isLogin()) {
         if (tag == UserSettingTag) {
            Intent intent = new Intent(getContext(), SettingActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
         } else {
            jumpLoginActivity();
         }
         return;
      }
      // Tag 110 opens the funding page before the switch is consulted.
      if (tag == 110) {
         Intent intent = new Intent(getContext(), FundingActivity.class);
         startActivity(intent);
         getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
         return;
      }
      switch (tag) {
         case MemberRelationTag: {
            Intent intent = new Intent(getContext(), NormalWebActivity.class);
            // Member, score and share-history pages are web pages whose URL is a base URL from
            // AppUrl with the user id appended.
            intent.putExtra("url", AppUrl.memberUrl() + UserInfo.instance().getUserId());
            intent.putExtra("title", "会员关系");
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            break;
         }
         case MemberScoreTag: {
            Intent intent = new Intent(getContext(), NormalWebActivity.class);
            intent.putExtra("url", AppUrl.scoreUrl() + UserInfo.instance().getUserId());
            intent.putExtra("title", "会员积分");
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            break;
         }
         case UserStoreTag:
            storeAction();
            break;
         case UserCollectionTag: {
            Intent intent = new Intent(getContext(), FavoriteActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            break;
         }
         case UserAddressTag: {
            Intent intent = new Intent(getContext(), AddressActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            break;
         }
         case UserCouponTag: {
            Intent intent = new Intent(getContext(), CouponWebActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            break;
         }
         case UserSettingTag: {
            Intent intent = new Intent(getContext(), SettingActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            break;
         }
         case UserServerTag: {
            KeFuHelper.getInstance().startChat();
            break;
         }
         case UserShareHistoryTag: {
            Intent intent = new Intent(getContext(), NormalWebActivity.class);
            intent.putExtra("url", AppUrl.historyUrl() + UserInfo.instance().getUserId());
            intent.putExtra("title", "分享纪录");
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            break;
         }
         case UserAssembleTag:{
            Intent intent = new Intent(getContext(), GroupBuyActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            break;
         }
         case UserFundingTag:{
            Intent intent = new Intent(getContext(), MineFundingActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            break;
         }
         // The income page opens with the default transition, without the slide animation the
         // other entries use.
         case UserIncomeTag:{
            Intent intent = new Intent(getActivity(), NormalWebActivity.class);
            intent.putExtra("url", AppUrl.bonusUrl() + UserInfo.instance().getUserId());
            intent.putExtra("title", getResources().getString(R.string.income_title));
            startActivity(intent);
            break;
         }
         case UserBankCardTag:{
            Intent intent = new Intent(getContext(), MineBankCardMainActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            break;
         }
         case UserDbTag:{
            SelfMentionActivity.start(getActivity());
            break;
         }
         case UserTeamEarnTag:{
            Intent intent = new Intent(getActivity(), NormalWebActivity.class);
            // The URL is the team-earnings base, the user id, then "&teamCode=" and the team
            // account code, so the base URL has to end where a user id value begins.
            intent.putExtra("url", new StringBuffer(AppUrl.teamEarnUrl())
                    .append(UserInfo.instance().getUserId()).append("&teamCode=")
                    .append(UserInfo.instance().getTEAM_ACCOUNT_CODE()).toString());
            intent.putExtra("title", "团队收益");
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            break;
         }
      }
   }

   /**
    * Opens the store page, checking login again because handle and itemClick also reach it.
    */
   private void storeAction() {
      if (!UserInfo.instance().isLogin()) {
         jumpLoginActivity();
         return;
      }
      Intent intent = new Intent(getContext(), TFStoreActivity.class);
      startActivity(intent);
      getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
   }

   /**
    * Posts an "OrderRemidFilter" request with no body and, on a success code, writes the five
    * pending-order counts into the badges.
    */
   private void updateOrderCount() {
      HttpClient.getInstance(getContext()).requestAsyn("OrderRemidFilter", HttpClient.TYPE_POST_JOSN, null,
              new HttpClient.ReqCallBack() {
                 @Override
                 public void onReqSuccess(String result) {
                    try {
                       JSONObject json = new JSONObject(result);
                       // Any other CODE leaves the badges as they were; a reply without CODE or
                       // DATA throws a JSONException, which is only logged.
                       if (json.getInt("CODE") == ResponseCodeUtils.CODE_SUCCESS) {
                          json = json.getJSONObject("DATA");
                          // Each count defaults to 0 when its key is missing, which clears that
                          // button's badge.
                          int count = json.optInt("YET_PAID", 0);
                          payBtn.showOrderCount(count);
                          count = json.optInt("YET_SENT", 0);
                          sendBtn.showOrderCount(count);
                          count = json.optInt("YET_RECEIVED", 0);
                          collectionBtn.showOrderCount(count);
                          count = json.optInt("YET_COMMENT", 0);
                          appraiseBtn.showOrderCount(count);
                          count = json.optInt("POST_SALE", 0);
                          returnBtn.showOrderCount(count);
                       }
                    } catch (JSONException e) {
                       e.printStackTrace();
                    }
                 }

                 // A failed request changes nothing, so the badges keep their previous values.
                 @Override
                 public void onReqFailed(String errMsg) {

                 }
              });
   }

   /**
    * Opens the order list without a type extra; handle passes a type for the status buttons.
    */
   private void myOrderClick() {
      if (!UserInfo.instance().isLogin()) {
         jumpLoginActivity();
         return;
      }
      Intent intent = new Intent(getContext(), MyOrderActivity.class);
      startActivity(intent);
      getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
   }

   /**
    * Maps a list position to the same screens as serverAction: 0 members, 1 score, 2 store, 3
    * favourites, 4 address, 5 coupons, 6 settings and 7 customer service.
    */
   private void itemClick(int index) {
      if (!UserInfo.instance().isLogin()) {
         // Positions 6 and 7 work without login; jumpItemClickActivity opens settings for 6 and
         // runs its own login check for 7.
         if (index == 6 || index == 7) {
            jumpItemClickActivity(index == 6);
         } else {
            jumpLoginActivity();
         }
         return;
      }
      switch (index) {
         case 0: {
            Intent intent = new Intent(getContext(), NormalWebActivity.class);
            intent.putExtra("url", AppUrl.memberUrl() + UserInfo.instance().getUserId());
            intent.putExtra("title", "会员关系");
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            break;
         }
         case 1: {
            Intent intent = new Intent(getContext(), NormalWebActivity.class);
            intent.putExtra("url", AppUrl.scoreUrl() + UserInfo.instance().getUserId());
            intent.putExtra("title", "会员积分");
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            break;
         }
         case 2:
            storeAction();
            break;
         case 3: {
            Intent intent = new Intent(getContext(), FavoriteActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            break;
         }

         case 4: {
            Intent intent = new Intent(getContext(), AddressActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            break;
         }

         case 5: {
            Intent intent = new Intent(getContext(), CouponWebActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            break;
         }
         case 6:
         case 7:
            jumpItemClickActivity(index == 6);
            break;
      }
   }

   /**
    * true opens settings; false starts the customer-service chat, sending a logged-out user to the
    * login screen first.
    */
   private void jumpItemClickActivity(boolean isSetting) {
      if (isSetting) {
         Intent intent = new Intent(getContext(), SettingActivity.class);
         startActivity(intent);
         getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
      } else {
         if (!UserInfo.instance().isLogin()) {
            Intent intent = new Intent(getContext(), TFLoginActivity.class);
            startActivity(intent);
            return;
         }
         KeFuHelper.getInstance().startChat();
      }
   }

   /**
    * Used by the header, the nickname and most guarded clicks: a logged-in user gets the profile
    * page with a slide animation, anyone else gets the login screen without one.
    */
   private void jumpLoginActivity() {
      if (UserInfo.instance().isLogin()) {
         Intent intent = new Intent(getContext(), UserInfoActivity.class);
         startActivity(intent);
         getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
      } else {
         Intent intent = new Intent(getContext(), TFLoginActivity.class);
         startActivity(intent);
      }
   }

   /**
    * Shared click listener for the QR image, the store entry and the five order buttons, keyed by
    * view id; every one of them needs login.
    */
   View.OnClickListener handle = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
         if (!UserInfo.instance().isLogin()) {
            jumpLoginActivity();
            return;
         }
         // index stays 0 for an id not listed below, which opens the order list with type 0.
         int index = 0;
         if (view.getId() == R.id.mine_qr_code) {
            Intent intent = new Intent(getContext(), QRCodeActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            return;
         } else if (view.getId() == R.id.mine_store_view) {
            storeAction();
            return;
         } else if (view.getId() == R.id.mine_waitpay) {
            index = 1;
         } else if (view.getId() == R.id.mine_waite_send) {
            index = 2;
         } else if (view.getId() == R.id.mine_waitCollection) {
            index = 3;
         } else if (view.getId() == R.id.mine_waitAppraise) {
            index = 4;
         } else if (view.getId() == R.id.mine_waitReturn) {
            index = 5;
         }
         // Types 1 to 4 open the order list filtered by that type; only the refund button, index
         // 5, opens the refund screen.
         if (index < 5) {
            Intent intent = new Intent(getContext(), MyOrderActivity.class);
            intent.putExtra("type", index);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
         } else {
            Intent intent = new Intent(getContext(), OrderRefundActivity.class);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
         }
      }
   };

   /**
    * Sets the four margins in pixels and requests a layout, since changing the params in place
    * does not trigger one; a view whose params carry no margins is left unchanged.
    */
   public void margin(View v, int l, int t, int r, int b) {
      if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
         ((ViewGroup.MarginLayoutParams) v.getLayoutParams()).setMargins(l, t, r, b);
         v.requestLayout();
      }
   }

   /**
    * List adapter over mineArray that shows each string in the title of an inflated row; getCount
    * and getItem read mineArray directly, so the list must exist when the adapter is queried.
    */
   class MineListAdapter extends BaseAdapter {

      @Override
      public int getCount() {
         return mineArray.size();
      }

      @Override
      public Object getItem(int index) {
         return mineArray.get(index);
      }

      @Override
      public long getItemId(int index) {
         // The position doubles as the item id, so ids are not stable if mineArray is reordered.
         return index;
      }

      @Override
      public View getView(int index, View convertedView, ViewGroup viewGroup) {
         // A recycled row is reused as is and only a new one is inflated; the title is reset every
         // time, so reused rows never keep an old title.
         if (convertedView == null) {
            convertedView = View.inflate(getContext(), R.layout.mine_list_item, null);
         }
         TextView textView = (TextView) convertedView.findViewById(R.id.mine_item_title);
         textView.setText(mineArray.get(index));
         return convertedView;
      }
   }
}
