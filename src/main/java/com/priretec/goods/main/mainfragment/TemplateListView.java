/*
 * Builds a scrolling list of template blocks from TFTemplateInfo entries and links a channel tab
 * bar to a paging area below it. showTemplateView and updateView walk the entries in order and, by
 * template code, add a Container02View, a flash-sale title with up to three product cells, or a
 * generic TemplateView. showTemplateView fills a wrapper supplied by the caller, while updateView
 * fills the inflated wrapView directly. When a channel tab view is present, updateView also
 * appends a ChannelViewPager, keeps tab and page in step both ways, and lets an all-channels
 * overlay pick a page. Scroll positions go to an optional TemplateListListener, and taps go
 * through TemplateJumpParser, which needs an Activity context.
 */
package com.priretec.goods.main.mainfragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priretec.goods.R;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.MyScrollView;
import com.priretec.goods.Utils.UserInfo;
import com.priretec.goods.extra.TemplateJumpParser;
import com.priretec.goods.main.tf.MainItemTitle;
import com.priretec.goods.main.tf.TFSeckillModel;
import com.priretec.goods.main.tf.TFTemplateInfo;
import com.priretec.goods.main.tf.TFTemplateItem;
import com.priretec.goods.views.TemplateView;

import java.util.ArrayList;

import org.json.JSONObject;

public class TemplateListView extends FrameLayout {

    /**
     * Set only inside updateView; the pager listener and allMenuAction dereference it, so it must
     * be non-null before any page or overlay event arrives.
     */
    private ChannelListView channelView;

    private MyScrollView myScroll;

    private LinearLayout wrapView;

    /**
     * Created only by updateView, and only when channelView is non-null; channelChange and
     * allMenuAction call into it.
     */
    private ChannelViewPager viewPager;

    /**
     * Non-null only while the all-channels overlay is shown; allMenuAction removes the overlay and
     * clears this field.
     */
    private AllChannelView allMenuView;

    private TemplateListListener listener;

    public TemplateListView(@NonNull Context context) {
        super(context);
        initView();
    }

    public TemplateListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // Inflating with this view as root attaches the layout directly, so the scroll view and
        // its wrapper are looked up through the returned view.
        View templateListView = LayoutInflater.from(getContext()).inflate(R.layout.template_list_view, this);
        myScroll = templateListView.findViewById(R.id.template_scroll_view);
        wrapView = templateListView.findViewById(R.id.template_scroll_wrap_view);
        myScroll.setScrollViewListener(new MyScrollView.IScrollChangedListener() {
            @Override
            public void onScrollEnd(boolean isTop) {
                // Reaching the end away from the top passes true; every intermediate scroll passes
                // false through scrollOffset.
                if (!isTop) {
                    changePageState(true);
                }
            }

            @Override
            public void scrollDidScroll(int scrollY) {
                scrollOffset(scrollY);
            }
        });
    }


    private void scrollOffset(int y) {
        if (listener != null) {
            // The height sent is that of the scroll view's first child, which is the full content
            // height, so a listener gets, for example, offset 600 against height 2400.
            int height = myScroll.getChildAt(0).getHeight();
            listener.listDidScroll(y, height);
        }
        changePageState(false);
    }

    private void changePageState(boolean scroll) {
    }

    private void channelChange(int position) {
        // Tab clicks only move the pager; the pager's selection callback then calls
        // channelView.changeTab, which keeps the two in step.
        viewPager.showPagerItem(position);
    }

    private void showAllChannel(ArrayList<String> channel, int position) {
        // Scrolls the list to its bottom, then covers template_list_frame_layout with a full-size
        // AllChannelView that starts at position; allMenuAction handles its pick.
        myScroll.fullScroll(View.FOCUS_DOWN);
        FrameLayout frameLayout = findViewById(R.id.template_list_frame_layout);
        allMenuView = new AllChannelView(getContext());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        frameLayout.addView(allMenuView, lp);
        allMenuView.showAllMenu(channel, position);
        allMenuView.setOnAllChannelListener(new AllChannelView.AllChannelListener() {
            @Override
            public void allChannelAction(int position) {
                allMenuAction(position);
            }
        });
    }

    private void allMenuAction(int position) {
        // Pager and tabs move only when the picked channel differs from the current tab. The
        // overlay is removed either way, so picking the current channel just closes it.
        if (channelView.getCurrentPosition() != position) {
            viewPager.showPagerItem(position);
            channelView.changeTab(position);
        }
        FrameLayout frameLayout = findViewById(R.id.template_list_frame_layout);
        frameLayout.removeView(allMenuView);
        allMenuView = null;
    }

    private void mainJump(int type, JSONObject jsonObject) {
        // The cast requires this view to sit in an Activity context; any other context type makes
        // it throw ClassCastException.
        TemplateJumpParser.parse((Activity) getContext(),type,jsonObject);
    }

    public void showTemplateView(LinearLayout wrap,ArrayList<TFTemplateInfo> arr, TFSeckillModel seckillData){
        // Null or empty input adds nothing, not even the wrapper.
        if (arr == null || arr.size() == 0) {
            return;
        }


            // A wrapper with no layout params is added to wrapView at full width and wrap-content
            // height, which also gives it params. A second call with the same wrapper therefore
            // does not add it again.
            if (wrap.getLayoutParams() == null) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                wrapView.addView(wrap, lp);
            }

            for (int i = 0; i < arr.size(); i ++) {
                TFTemplateInfo info = arr.get(i);
                // Each entry takes exactly one branch by template code, in list order, so the
                // blocks appear in the same order as arr.
                if (info.getTemplateCode().equals("container_02")){
                    // A container_02 with no items is skipped, and entries after it in arr are
                    // still rendered.
                    if (info.getItemArr() == null || info.getItemArr().size() == 0) {
                        continue;
                    }
                    Container02View container02View = new Container02View(getContext());

                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    wrap.addView(container02View, lp);
                    container02View.showTemplate(info);
                } else if (info.getTemplateCode().equals("seckill_01") && seckillData != null) {
                    // Inflated with wrapView as parent but not attached, so it is added only once,
                    // to wrap, further down.
                    LinearLayout productItemView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.main_new_product, wrapView, false);
                    MainItemTitle mainTitle = productItemView.findViewById(R.id.main_product_item);
                    mainTitle.itemTitle("限时秒杀");
                    mainTitle.updatTime(seckillData.getEndTime());
                    mainTitle.showMore(true, seckillData.getName());
                    mainTitle.setOnMainItemListener(new MainItemTitle.OnMainItemListener() {
                        @Override
                        public void itemMoreClick(int category) {
                            // The more link jumps, with type 8, only when UserInfo's HIDE_TOP_MENU
                            // value is 1; otherwise the tap does nothing.
                            if (UserInfo.instance().getHIDE_TOP_MENU() == 1) {
                                mainJump(8, null);
                            }
                        }

                        @Override
                        public void countDownFinish() {

                        }
                    });
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    wrap.addView(productItemView, lp);

                    // Horizontal row that updateSeckillView fills with up to three product cells;
                    // its 10 px bottom margin separates it from the next block.
                    LinearLayout productWrap = new LinearLayout(getContext());
                    productWrap.setOrientation(LinearLayout.HORIZONTAL);
                    productWrap.setBackgroundColor(Color.WHITE);

                    LinearLayout.LayoutParams mlp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    mlp.setMargins(0,0,0, 10);

                    wrap.addView(productWrap, mlp);
                    updateSeckillView(productWrap, seckillData);
                } else {
                    // Any other code, including seckill_01 without sale data, is rendered by
                    // TemplateView, which passes its jump requests to mainJump.
                    TemplateView view = new TemplateView(getContext());
                    view.setOnTemplateViewListener(new TemplateView.OnTemplateViewListener() {
                        @Override
                        public void jumpActivity(int type, JSONObject jsonObject) {
                            mainJump(type, jsonObject);
                        }
                    });
                    view.addTemplateView(info);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    wrap.addView(view, lp);
                }
            }

    }

    public void updateView(ArrayList<TFTemplateInfo> arr, TFSeckillModel seckillData) {
        // Null or empty input leaves both the list and the channel pager untouched.
        if (arr == null || arr.size() == 0) {
            return;
        }

        // Collects the componentId strings of a channel container's items. It stays null unless a
        // matching entry is found, and it is what the pager receives as its page codes.
        ArrayList<String> channelArr = null;


            for (int i = 0; i < arr.size(); i ++) {
                TFTemplateInfo info = arr.get(i);
                if (info.getTemplateCode().equals("container_02")){
                    // As in showTemplateView, an empty container_02 is skipped and the loop goes
                    // on.
                    if (info.getItemArr() == null || info.getItemArr().size() == 0) {
                        continue;
                    }
                    Container02View container02View = new Container02View(getContext());

                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    // Unlike showTemplateView, updateView adds every block straight into the
                    // inflated wrapView.
                    wrapView.addView(container02View, lp);
                    container02View.showTemplate(info);
                } else if (info.getTemplateCode().equals("seckill_01") && seckillData != null) {
                    LinearLayout productItemView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.main_new_product, wrapView, false);
                    MainItemTitle mainTitle = productItemView.findViewById(R.id.main_product_item);
                    mainTitle.itemTitle("限时秒杀");
                    mainTitle.updatTime(seckillData.getEndTime());
                    mainTitle.showMore(true, seckillData.getName());
                    mainTitle.setOnMainItemListener(new MainItemTitle.OnMainItemListener() {
                        @Override
                        public void itemMoreClick(int category) {
                            if (UserInfo.instance().getHIDE_TOP_MENU() == 1) {
                                mainJump(8, null);
                            }
                        }

                        @Override
                        public void countDownFinish() {

                        }
                    });
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    wrapView.addView(productItemView, lp);

                    LinearLayout productWrap = new LinearLayout(getContext());
                    productWrap.setOrientation(LinearLayout.HORIZONTAL);
                    productWrap.setBackgroundColor(Color.WHITE);

                    LinearLayout.LayoutParams mlp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    mlp.setMargins(0,0,0, 10);

                    wrapView.addView(productWrap, mlp);
                    updateSeckillView(productWrap, seckillData);
                } else {
                    TemplateView view = new TemplateView(getContext());
                    view.setOnTemplateViewListener(new TemplateView.OnTemplateViewListener() {
                        @Override
                        public void jumpActivity(int type, JSONObject jsonObject) {
                            mainJump(type, jsonObject);
                        }
                    });
                    view.addTemplateView(info);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    wrapView.addView(view, lp);

                    if (info.getTemplateCode().equals("container_02")) {
                        if (info.getItemArr() == null || info.getItemArr().size() == 0) {
                            return;
                        }
                        // The first item's data source type decides the case. Only type 5 takes
                        // the container's tab view and builds the code list from all of its items.
                        int source = info.getItemArr().get(0).getDataSourceType();
                        if (source == 5) {
                            channelView = view.getChannelListView();

                            channelArr = new ArrayList<>();
                            for (int j =0; j < info.getItemArr().size(); j ++) {
                                TFTemplateItem item = info.getItemArr().get(j);
                                // componentId is turned into its string form, so an id of 12
                                // becomes the page code "12".
                                String code = item.getComponentId() + "";
                                channelArr.add(code);
                            }
                        }
                    }
                }
            }

            // The pager and its tab wiring are built only when channelView is non-null; otherwise
            // the list ends with the template blocks.
            if (channelView != null) {
                channelView.setOnChannelListViewListener(new ChannelListView.ChannelListViewListener() {
                    @Override
                    public void clickIndexTab(int position) {
                        channelChange(position);
                    }

                    @Override
                    public void clickAllMenu(ArrayList<String> arr, int position) {
                        showAllChannel(arr, position);
                    }
                });

            viewPager = new ChannelViewPager(getContext());
            // Swiping the pager updates the tab, the reverse of channelChange, so both stay on the
            // same position.
            viewPager.setChannelViewPagerListener(new ChannelViewPager.ChannelViewPagerListener() {
                @Override
                public void viewPagerSelect(int position) {
                    channelView.changeTab(position);
                }
            });
            // The pager fills the scroll view's measured height minus four times
            // MallUtil.dp2px(getContext(), 10). If that call returns 30 and the scroll view
            // measures 1800 px, the pager is 1800 - 120 = 1680 px tall.
            int wrapHetght = MallUtil.dp2px(getContext(), 10) * 4;
            int viewHeight = myScroll.getMeasuredHeight();
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, viewHeight - wrapHetght);
            wrapView.addView(viewPager, lp);
            // The pager gets one page per collected code, in item order.
            viewPager.showCodeArr(channelArr);
        }
    }

    private void updateSeckillView(LinearLayout wrap, TFSeckillModel model) {
        // Three equal cells share the screen width less 40 px, using integer division. On a 1080
        // px screen each cell is (1080 - 40) / 3 = 346 px wide, and its cover is 346 x 346.
        int width = MallUtil.screenWidth(getContext()) - 40;
        int cellWidth = width / 3;

        //创建模块
        for (int li = 0; li < model.getItemList().size() && li != 3; li ++) {
            LinearLayout container = new LinearLayout(getContext());
            container.setBackgroundColor(Color.WHITE);
            container.setOrientation(LinearLayout.VERTICAL);
            // The loop index is stored as the tag so the shared click handler can map the tapped
            // cell back to its item.
            container.setTag(li);

            LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(cellWidth,LayoutParams.WRAP_CONTENT);

            clp.setMarginStart(10);
            wrap.addView(container, clp);

            container.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = (int)v.getTag();
                    seckillItemClick(index, model);
                }
            });
            //产品封面
            ImageView cover = new ImageView(getContext());
            cover.setBackgroundColor(Color.WHITE);
            cover.setScaleType(ImageView.ScaleType.FIT_CENTER);

            LinearLayout.LayoutParams ccp = new LinearLayout.LayoutParams(cellWidth, cellWidth);
            container.addView(cover, ccp);

            LinearLayout priceWrap = new LinearLayout(getContext());
            priceWrap.setBackgroundColor(Color.WHITE);
            priceWrap.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams plp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            container.addView(priceWrap, plp);

            TextView price = new TextView(getContext());
            price.setTextSize(13);
            price.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            price.setTextColor(getResources().getColor(R.color.banner_red));
            LinearLayout.LayoutParams pllp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            priceWrap.addView(price, pllp);

            TextView origin = new TextView(getContext());
            origin.setTextColor(getResources().getColor(R.color.colorLightGray));
            origin.setTextSize(13);
            origin.setGravity(Gravity.CENTER_VERTICAL);
            // The original price is drawn struck through, next to the red sale price.
            origin.setPaintFlags(origin.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            priceWrap.addView(origin, lp);

            TFSeckillModel.TFSeckillItem item = model.getItemList().get(li);
            // Glide is bound through this view and shows placehold_main until the cover has
            // loaded.
            GlideApp.with(this).load(item.getCover()).placeholder(getResources().getDrawable(R.drawable.placehold_main)).into(cover);
            // Both prices are formatted by MallUtil.doubleToString and get a ¥ prefix.
            String priceStr = "¥" + MallUtil.doubleToString(item.getPrice());
            String originStr = "¥" + MallUtil.doubleToString(item.getOriginPrice());
            price.setText(priceStr);
            origin.setText(originStr);
        }
    }

    private void seckillItemClick(int index, TFSeckillModel model) {
        // index is the cell's tag from updateSeckillView, so it is below three and within the item
        // list as it was when the cell was built.
        TFSeckillModel.TFSeckillItem item = model.getItemList().get(index);
        // Opens the detail screen for the item's product class id; like mainJump, this needs an
        // Activity context.
        TemplateJumpParser.jumpDetail((Activity)getContext(), item.getProductClsId());
    }

    public void setOnTemplateListListener(TemplateListListener listListener) {
        this.listener = listListener;
    }

    public interface TemplateListListener{
        /**
         * offset is the current vertical scroll in pixels, and height is the content height taken
         * in scrollOffset.
         */
        void listDidScroll(int offset,int height);
    }
}
