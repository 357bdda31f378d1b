/*
 * Builds a home-page style list from template descriptions: updateView appends one view per
 * recognised template to wrapLayout, wiring a channel tab strip to a ChannelViewPager, a product
 * guess block, a flash-sale header with up to three product cells, or a generic TemplateView.
 * Besides the expanded/collapsed signal, the listener is asked for more data in two ways. It is
 * asked on every app bar offset change when little content remains below the screen, and once, 500
 * ms after updateView, when the whole list is shorter than the screen. App bar movement also
 * resumes the pager. Jumps and product clicks cast the context to Activity.
 */
package com.priretec.goods.main.mainfragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priretec.goods.R;
import com.priretec.goods.Utils.AppBarStateChangeListener;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.UserInfo;
import com.priretec.goods.extra.TemplateJumpParser;
import com.priretec.goods.main.tf.MainItemTitle;
import com.priretec.goods.main.tf.TFSeckillModel;
import com.priretec.goods.main.tf.TFTemplateInfo;
import com.priretec.goods.main.tf.TFTemplateItem;
import com.priretec.goods.product.tf.ProductGuessAndHotView;
import com.priretec.goods.views.TemplateView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TemplateViewPagerView extends LinearLayout {

    private LinearLayout wrapLayout;
    private CoordinatorLayout coordinatorLayout;
    private AppBarLayout appBarLayout;
    private ChannelListView channelListView;
    private ChannelViewPager viewPager;
    // 全部栏目
    private AllChannelView allMenuView;
    /**
     * Last vertical offset from the app bar: 0 when fully expanded, negative as it collapses.
     */
    private int currentOffset;
    /**
     * Receives both the visibility signal and the more-data requests; while null, neither is
     * delivered.
     */
    private OnSignVisibleListener listener;

    public TemplateViewPagerView(Context context) {
        super(context);
        initView();
    }

    public TemplateViewPagerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TemplateViewPagerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Runs from every constructor, and the two app bar listeners registered here depend on the
     * views looked up first.
     */
    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_template_viewpager, this);
        wrapLayout = view.findViewById(R.id.layout_wrap_template_viewpager);
        channelListView = view.findViewById(R.id.channel_list_view);
        viewPager = view.findViewById(R.id.channel_viewpager);
        appBarLayout = view.findViewById(R.id.appBarLayout);
        coordinatorLayout = view.findViewById(R.id.coordinatorLayout);

        // Every offset change resumes the pager and re-checks the remaining content.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                currentOffset = verticalOffset;
                if (viewPager != null){
                    viewPager.resumeView();
                }
                // Remaining content is wrapLayout height minus screen height plus the negative
                // offset; under 200 px more data is requested. Example: 2400 − 1920 = 480, and at
                // offset −300 that leaves 180, so needFetchData fires. It fires again on every
                // further offset change below the threshold, including every change when the list
                // is already shorter than the screen.
                if ((wrapLayout.getHeight() - MallUtil.screenHeight(getContext())) + verticalOffset < 200) {
                    if (listener != null){
                        listener.needFetchData();
                    }
                }
            }
        });

        // A second, separate listener on the same app bar that only maps states to the visibility
        // flag; any state other than EXPANDED reports false.
        appBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener(getContext()) {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {

                if (listener != null) {
                    if (state == State.EXPANDED) {
                        //展开状态
                        listener.onSignVisible(true);
                    }else {
                        //缩起状态
                        listener.onSignVisible(false);
                    }
                }
            }
        });
    }

    /**
     * Handles a tab click from the channel strip by switching the pager to the same index.
     */
    private void channelChange(int item) {
        viewPager.showPagerItem(item);
    }

    /**
     * Collapses the app bar, then adds a fresh full-size AllChannelView to the relative layout; a
     * second call before it is closed adds another overlay, and the field keeps only the newest.
     */
    private void showAllChannel(ArrayList<String> menuList, int current) {
        appBarLayout.setExpanded(false);
        RelativeLayout relativeLayout = findViewById(R.id.template_list_relative_layout);
        allMenuView = new AllChannelView(getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        relativeLayout.addView(allMenuView, params);
        allMenuView.showAllMenu(menuList, current);
        allMenuView.setOnAllChannelListener(new AllChannelView.AllChannelListener() {
            @Override
            public void allChannelAction(int position) {
                allMenuAction(position);
            }
        });
    }

    /**
     * Closes the overlay: when the picked index differs from the strip's current one, pager and
     * strip both move to it; otherwise only the overlay is removed.
     */
    private void allMenuAction(int index) {
        if (channelListView.getCurrentPosition() != index) {
            viewPager.showPagerItem(index);
            channelListView.changeTab(index);
        }
        RelativeLayout relativeLayout = findViewById(R.id.template_list_relative_layout);
        relativeLayout.removeView(allMenuView);
        allMenuView = null;
    }


    /**
     * Casts the context to Activity, so a non-Activity context throws ClassCastException on the
     * first jump.
     */
    private void mainJump(int type, JSONObject jsonObject) {
        //首页模板跳转
        TemplateJumpParser.parse((Activity) getContext(), type, jsonObject);
    }

    /**
     * Appends without clearing wrapLayout. A null or empty list returns early, so no delayed size
     * check is scheduled.
     */
    public void updateView(ArrayList<TFTemplateInfo> templateArr, TFSeckillModel seckillModel) {
        if (templateArr == null || templateArr.size() == 0)
            return;

        for (int i = 0; i < templateArr.size(); i++) {
            TFTemplateInfo info = templateArr.get(i);
            //首页模板样式展示
            if (info.getTemplateCode().equals("container_02")
                    && info.getItemArr() != null
                    && info.getItemArr().size() > 0
                    && info.getItemArr().get(0).getDataSourceType() == 5) {

                // Codes are collected per channel container and given to the pager inside this
                // branch, so without such a container the pager never receives codes.
                ArrayList<String> templateCodeArr = new ArrayList<>();
                ArrayList<String> list = new ArrayList<>();
                List<TFTemplateItem> infoArr = info.getItemArr();

                // Names and ids are appended in the same loop, so tab i and page i refer to the
                // same component.
                for (int j = 0; j < infoArr.size(); j++) {
                    String title = infoArr.get(j).getComponentName();
                    list.add(title);
                    templateCodeArr.add(infoArr.get(j).getComponentId() + "");
                }
                channelListView.showChannel(list);
                channelListView.setOnChannelListViewListener(new ChannelListView.ChannelListViewListener() {
                    @Override
                    public void clickIndexTab(int item) {
                        channelChange(item);
                    }

                    @Override
                    public void clickAllMenu(ArrayList<String> menuList, int current) {
                        showAllChannel(menuList, current);
                    }
                });

                viewPager.showCodeArr(templateCodeArr);
                // Page selections feed back to the strip, so a swipe moves the highlighted tab.
                viewPager.setChannelViewPagerListener(new ChannelViewPager.ChannelViewPagerListener() {
                    @Override
                    public void viewPagerSelect(int index) {
                        channelListView.changeTab(index);
                    }
                });
            } else if (info.getTemplateCode().equals("container_02")
                    && info.getItemArr() != null
                    && info.getItemArr().size() > 0
                    && info.getItemArr().get(0).getDataSourceType() == 1) {
                // Data source type 1: a guess-and-hot product block whose 10 dp top margin is
                // converted to pixels.
                int paddingPx = MallUtil.dp2px(getContext(), 10);
                ProductGuessAndHotView guessAndHotView = new ProductGuessAndHotView(getContext());
                LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, paddingPx, 0, 0);
                guessAndHotView.showTemplateView(info, null, null);
                guessAndHotView.setActivity((Activity) getContext());
                wrapLayout.addView(guessAndHotView, layoutParams);
            } else if (info.getTemplateCode().equals("seckill_01")){
                // 限时秒杀
                if (seckillModel != null){
                    // Inflated with wrapLayout as parent but not attached, so its layout params
                    // resolve against a LinearLayout before it is added explicitly.
                    LinearLayout root = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.main_new_product, wrapLayout, false);
                    MainItemTitle mainItemTitle = root.findViewById(R.id.main_product_item);
                    mainItemTitle.itemTitle("限时秒杀");
                    mainItemTitle.updatTime(seckillModel.getEndTime());
                    mainItemTitle.showMore(true,seckillModel.getName());
                    mainItemTitle.setOnMainItemListener(new MainItemTitle.OnMainItemListener() {
                        @Override
                        public void itemMoreClick(int position) {
                           // The more link jumps (type 8, no payload) only when HIDE_TOP_MENU
                           // equals 1.
                           if (UserInfo.instance().getHIDE_TOP_MENU() == 1) {
                               mainJump(8,null);
                           }
                        }

                        @Override
                        public void countDownFinish() {

                        }
                    });
                    LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                    wrapLayout.addView(root, params);

                    // Row filled by updateSeckillView; its bottom margin of 10 is raw pixels.
                    LinearLayout product = new LinearLayout(getContext());
                    product.setOrientation(HORIZONTAL);
                    product.setBackgroundColor(Color.WHITE);
                    LayoutParams productParam = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                    productParam.setMargins(0,0,0,10);
                    wrapLayout.addView(product, productParam);
                    updateSeckillView(product, seckillModel);
                }
            } else {
                // Every other template, including container_02 with no items or a first item type
                // other than 5 or 1, becomes a generic TemplateView.
                TemplateView templateView = new TemplateView(getContext());
                templateView.setOnTemplateViewListener(new TemplateView.OnTemplateViewListener() {
                    @Override
                    public void jumpActivity(int type, JSONObject jsonObject) {
                        mainJump(type, jsonObject);
                    }
                });
                templateView.addTemplateView(info);
                LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                wrapLayout.addView(templateView, layoutParams);
            }
        }
        (new Handler()).postDelayed(new Runnable() {
            // Runs half a second later on the thread that called updateView, giving a layout pass
            // time to size the views just added so getHeight reflects them.
            @Override
            public void run() {
                checkDataRequest();
            }
        },500);
    }

    /**
     * Asks for more data only when the list is shorter than the screen, e.g. wrapLayout 1500 px on
     * a 1920 px screen; a taller list leaves further requests to the offset check in initView.
     */
    private void checkDataRequest(){
        if ((wrapLayout.getHeight()) < MallUtil.screenHeight(getContext())) {
            if (listener != null){
                listener.needFetchData();
            }
        }
    }

    /**
     * Builds at most three cells, each (screenWidth − 40) / 3 px wide in integer division: 1080 px
     * gives 346 px, plus a 10 px start margin per cell. The item list must be non-null.
     */
    private void updateSeckillView(LinearLayout layout, TFSeckillModel seckillModel){

        int width = (MallUtil.screenWidth(getContext()) - 2 * 10 - 20)/3;
        for (int i = 0; i < seckillModel.getItemList().size();i++){
            if (i == 3){
                break;
            }
            LinearLayout root = new LinearLayout(getContext());
            root.setBackgroundColor(Color.WHITE);
            root.setOrientation(LinearLayout.VERTICAL);
            // The loop index is stored as the tag so the shared click handler can recover which
            // item was tapped.
            root.setTag(i);
            LayoutParams rootParams = new LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            rootParams.setMarginStart(10);
            layout.addView(root, rootParams);

            root.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = (int) v.getTag();
                    seckillItemClick(index, seckillModel);
                }
            });

            ImageView imageView = new ImageView(getContext());
            imageView.setBackgroundColor(Color.WHITE);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Square image, width by width, scaled to fit without cropping.
            LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(width, width);
            root.addView(imageView, imageParams);

            LinearLayout layoutPrice = new LinearLayout(getContext());
            layoutPrice.setBackgroundColor(Color.WHITE);
            layoutPrice.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams priceParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            root.addView(layoutPrice, priceParams);

            TextView textView = new TextView(getContext());
            textView.setTextSize(13);
            textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            textView.setTextColor(getResources().getColor(R.color.banner_red));
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutPrice.addView(textView,textParams);

            TextView textPrice = new TextView(getContext());
            textPrice.setTextColor(getResources().getColor(R.color.colorLightGray));
            textPrice.setTextSize(13);
            textPrice.setGravity(Gravity.CENTER_VERTICAL);
            // OR keeps the TextView's existing paint flags while adding the strike-through for the
            // original price.
            textPrice.setPaintFlags(textPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutPrice.addView(textPrice, layoutParams);

            TFSeckillModel.TFSeckillItem item = seckillModel.getItemList().get(i);
            // Glide ties the request to this view and shows the placeholder until the cover loads.
            GlideApp.with(this)
                    .load(item.getCover())
                    .placeholder(getResources().getDrawable(R.drawable.placehold_main))
                    .into(imageView);

            textView.setText("¥" + MallUtil.doubleToString(item.getPrice()));
            textPrice.setText("¥" + MallUtil.doubleToString(item.getOriginPrice()));
        }
    }

    /**
     * Looks the item up again by index at click time and opens its detail page by product class
     * id.
     */
    private void seckillItemClick(int index, TFSeckillModel seckillModel){
        TFSeckillModel.TFSeckillItem item = seckillModel.getItemList().get(index);
        TemplateJumpParser.jumpDetail((Activity) getContext(), item.getProductClsId());
    }

    /**
     * needFetchData can arrive many times from scrolling and once from the delayed check; nothing
     * here suppresses repeats.
     */
    public interface OnSignVisibleListener {
        public void onSignVisible(boolean visible);
        public void needFetchData();
    }

    /**
     * Replaces any earlier listener; passing null stops both kinds of notification.
     */
    public void setOnSignVisibleListener(OnSignVisibleListener listener){
        this.listener = listener;
    }
}
