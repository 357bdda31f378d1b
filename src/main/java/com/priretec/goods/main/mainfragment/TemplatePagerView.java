/*
 * Builds a home-page style screen from a list of template descriptions. updateView walks the list
 * in order and, by template code and the first item's data source type, either fills the channel
 * tab strip, appends a product guess block, appends a flash-sale header with up to three product
 * cells, or appends a generic TemplateView to wrapLayout. The tab strip and the channel pager are
 * kept in step through listeners in both directions, and an overlay listing all channels can be
 * opened over the list and closed by picking one. An app bar state listener reports expanded
 * versus collapsed to the single OnSignVisibleListener. Template and flash-sale clicks go to
 * TemplateJumpParser with this view's context cast to Activity, so the view must live in an
 * Activity context.
 */
package com.priretec.goods.main.mainfragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class TemplatePagerView extends LinearLayout {

    private LinearLayout wrapLayout;
    private CoordinatorLayout coordinatorLayout;
    private AppBarLayout appBarLayout;
    private ChannelListView channelListView;
    /**
     * Pager whose pages are keyed by the component ids handed to it at the end of updateView.
     */
    private TemplateChannelView viewPager;
    // 全部栏目
    private AllChannelView allMenuView;
    /**
     * Single receiver for app bar state changes; while null, state changes are dropped.
     */
    private OnSignVisibleListener listener;

    public TemplatePagerView(Context context) {
        super(context);
        initView();
    }

    public TemplatePagerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TemplatePagerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Runs from every constructor; the other methods rely on the views looked up here, and if the
     * inflated layout lacks appBarLayout the listener registration below throws.
     */
    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.template_pager_view, this);
        wrapLayout = view.findViewById(R.id.layout_wrap_template_viewpager);
        channelListView = view.findViewById(R.id.channel_list_view);
        viewPager = view.findViewById(R.id.channel_viewpager);
        appBarLayout = view.findViewById(R.id.appBarLayout);
        coordinatorLayout = view.findViewById(R.id.coordinatorLayout);

        // Any state other than EXPANDED is reported as not visible.
        appBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener(getContext()) {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                if (listener != null) {
                    if (state == State.EXPANDED) {
                        //展开状态
                        listener.onSignVisible(true);
                    } else {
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
     * Collapses the app bar, then adds a fresh full-size AllChannelView to the frame layout; a
     * second call before it is closed adds another overlay, and the field keeps only the newest.
     */
    private void showAllChannel(ArrayList<String> menuList, int current) {
        appBarLayout.setExpanded(false);
        FrameLayout frameLayout = findViewById(R.id.template_list_frame_layout);
        allMenuView = new AllChannelView(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        frameLayout.addView(allMenuView, params);
        allMenuView.showAllMenu(menuList, current);
        allMenuView.setOnAllChannelListener(new AllChannelView.AllChannelListener() {
            @Override
            public void allChannelAction(int position) {
                allMenuAction(position);
            }
        });
    }

    /**
     * Closes the overlay: when the picked index differs from the strip's current one, both pager
     * and strip move to it; picking the current channel only removes the overlay. The field is
     * null afterwards.
     */
    private void allMenuAction(int index) {
        if (channelListView.getCurrentPosition() != index) {
            viewPager.showPagerItem(index);
            channelListView.changeTab(index);
        }
        FrameLayout frameLayout = findViewById(R.id.template_list_frame_layout);
        frameLayout.removeView(allMenuView);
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
     * Appends one child to wrapLayout per recognised template, in list order; nothing is removed
     * first, so a second call adds after the earlier views. A null or empty list returns before
     * the pager is touched, and each template code must be non-null or equals throws.
     */
    public void updateView(ArrayList<TFTemplateInfo> templateArr, TFSeckillModel seckillModel) {
        if (templateArr == null || templateArr.size() == 0)
            return;

        // Gathers component ids from every channel container in the list, in order; it is given to
        // the pager once after the loop, even when empty.
        ArrayList<String> templateCodeArr = new ArrayList<>();
        for (int i = 0; i < templateArr.size(); i++) {
            TFTemplateInfo info = templateArr.get(i);
            //首页模板样式展示
            if (info.getTemplateCode().equals("container_02")
                    && info.getItemArr() != null
                    && info.getItemArr().size() > 0
                    && info.getItemArr().get(0).getDataSourceType() == 5) {

                // Channel container: names become tab titles and ids are appended in the same
                // loop, so position i in both lists refers to the same component.
                ArrayList<String> list = new ArrayList<>();
                List<TFTemplateItem> infoArr = info.getItemArr();

                for (int j = 0; j < infoArr.size(); j++) {
                    String title = infoArr.get(j).getComponentName();
                    list.add(title);
                    templateCodeArr.add(infoArr.get(j).getComponentId() + "");
                }
                channelListView.showChannel(list);
                // Tab clicks move the pager; the all-channels button opens the overlay with the
                // strip's titles and current index.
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
            } else if (info.getTemplateCode().equals("container_02")
                    && info.getItemArr() != null
                    && info.getItemArr().size() > 0
                    && info.getItemArr().get(0).getDataSourceType() == 1) {
                // Data source type 1: a guess-and-hot product block whose 10 dp top margin is
                // converted to pixels so the gap scales with screen density.
                int paddingPx = MallUtil.dp2px(getContext(), 10);
                ProductGuessAndHotView guessAndHotView = new ProductGuessAndHotView(getContext());
                LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, paddingPx, 0, 0);
                guessAndHotView.showTemplateView(info, null, null);
                guessAndHotView.setActivity((Activity) getContext());
                wrapLayout.addView(guessAndHotView, layoutParams);
            } else if (info.getTemplateCode().equals("seckill_01")) {
                // 限时秒杀
                if (seckillModel != null) {
                    // Inflated with wrapLayout as parent but not attached, so its layout params
                    // resolve against a LinearLayout before it is added explicitly below.
                    LinearLayout root = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.main_new_product, wrapLayout, false);
                    MainItemTitle mainItemTitle = root.findViewById(R.id.main_product_item);
                    mainItemTitle.itemTitle("限时秒杀");
                    mainItemTitle.updatTime(seckillModel.getEndTime());
                    mainItemTitle.showMore(true, seckillModel.getName());
                    mainItemTitle.setOnMainItemListener(new MainItemTitle.OnMainItemListener() {
                        @Override
                        public void itemMoreClick(int position) {
                            // The more link jumps (type 8, no payload) only when HIDE_TOP_MENU
                            // equals 1; otherwise the click does nothing.
                            if (UserInfo.instance().getHIDE_TOP_MENU() == 1) {
                                mainJump(8, null);
                            }
                        }

                        @Override
                        public void countDownFinish() {

                        }
                    });
                    LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    wrapLayout.addView(root, params);

                    // Row that updateSeckillView fills with product cells; its bottom margin of 10
                    // is raw pixels, unlike the dp margin above.
                    LinearLayout product = new LinearLayout(getContext());
                    product.setOrientation(HORIZONTAL);
                    product.setBackgroundColor(Color.WHITE);
                    LayoutParams productParam = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    productParam.setMargins(0, 0, 0, 10);
                    wrapLayout.addView(product, productParam);
                    updateSeckillView(product, seckillModel);
                }
            } else {
                // Every other template, including container_02 with no items or a first item whose
                // data source type is neither 5 nor 1, goes to a generic TemplateView whose jumps
                // route through mainJump.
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
        viewPager.showCodeArr(templateCodeArr);
        // Page selections feed back to the strip, so a swipe moves the highlighted tab.
        viewPager.setChannelViewPagerListener(new TemplateChannelView.ChannelViewPagerListener() {
            @Override
            public void viewPagerSelect(int index) {
                channelListView.changeTab(index);
            }
        });
    }

    /**
     * Builds at most three cells from the start of the item list. Cell width is (screenWidth − 40)
     * / 3 in integer division: a 1080 px screen gives 1040 / 3 = 346 px, and each cell also gets a
     * 10 px start margin. The item list must be non-null.
     */
    private void updateSeckillView(LinearLayout layout, TFSeckillModel seckillModel) {

        int width = (MallUtil.screenWidth(getContext()) - 2 * 10 - 20) / 3;
        for (int i = 0; i < seckillModel.getItemList().size(); i++) {
            if (i == 3) {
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

            // Current price in red, followed by the original price.
            TextView textView = new TextView(getContext());
            textView.setTextSize(13);
            textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            textView.setTextColor(getResources().getColor(R.color.banner_red));
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutPrice.addView(textView, textParams);

            TextView textPrice = new TextView(getContext());
            textPrice.setTextColor(getResources().getColor(R.color.colorLightGray));
            textPrice.setTextSize(13);
            textPrice.setGravity(Gravity.CENTER_VERTICAL);
            // OR keeps the TextView's existing paint flags while adding the strike-through.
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
    private void seckillItemClick(int index, TFSeckillModel seckillModel) {
        TFSeckillModel.TFSeckillItem item = seckillModel.getItemList().get(index);
        TemplateJumpParser.jumpDetail((Activity) getContext(), item.getProductClsId());
    }

    /**
     * Receives true only while the app bar is expanded.
     */
    public interface OnSignVisibleListener {
        public void onSignVisible(boolean visible);
    }

    /**
     * Replaces any earlier listener; passing null stops notifications.
     */
    public void setOnSignVisibleListener(OnSignVisibleListener listener) {
        this.listener = listener;
    }
}
