/*
 * Static helpers that each inflate a layout into a new BottomSheetDialog, wire its rows and
 * buttons, and show it at once. The caller learns of a choice only through the listener interface
 * passed in. Most handlers pass the choice to that listener and close the dialog in the same
 * click. The list-based sheets fix their height to two thirds of the display, and the product
 * picker keeps its selection state in lists captured by its click handlers. setItemSize is the one
 * non-UI helper, grouping size items under their colors.
 */
package com.priretec.goods.Utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.priretec.goods.R;
import com.priretec.goods.adapter.BaseRecyclerAdapter;
import com.priretec.goods.adapter.BottomSheetItemView;
import com.priretec.goods.module.comment.bean.AddressBean;
import com.priretec.goods.module.photoChoose.bean.TagLocationBean;
import com.priretec.goods.module.photoChoose.extra.AddressItemView;
import com.priretec.goods.product.ProductSizeItem;
import com.priretec.goods.product.tf.ProductColorInfo;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BottomSheetDialogUtils {

    /**
     * Adds one row per string, in array order; clicking row i reports i, and the cancel view
     * reports -1, so the listener must treat -1 as no choice. An empty array leaves only the
     * cancel row.
     */
    public static void showNormalSheet(final Context context, String[] strings, final OnNormalSheetClickListener listener){
        final BottomSheetDialog dialog = new BottomSheetDialog(context);
        View view = LayoutInflater.from(context).inflate(R.layout.normal_sheet_view, null, false);
        dialog.setContentView(view);

        // Rows are five times unit tall, with a tenth of it as the bottom gap, using
        // integer division. For example, 30 px gives 150 px rows and 3 px gaps.
        int unit = MallUtil.dp2px(context, 10);
        LinearLayout wrap = (LinearLayout) view.findViewById(R.id.normal_sheet_wrap_view);
        for (int i = 0; i < strings.length; i++) {
            String s = strings[i];
            TextView text = new TextView(context);
            text.setTextSize(14);
            text.setTextColor(context.getResources().getColor(R.color.textNormal));
            text.setGravity(Gravity.CENTER);
            text.setBackgroundColor(Color.WHITE);
            // The row index is stored as the view's tag so one listener shape can report which row
            // was hit; the cast below unboxes that Integer.
            text.setTag(i);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, unit*5);
            params.setMargins(0,0,0,unit/10);
            wrap.addView(text, params);
            text.setText(s);
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = (int) v.getTag();
                    // The listener runs before cancel, so it sees the dialog still showing.
                    listener.clickSheet(index);
                    dialog.cancel();
                }
            });
        }

        TextView cancel = (TextView) view.findViewById(R.id.normal_sheet_view_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.clickSheet(-1);
                dialog.cancel();
            }
        });
        dialog.show();
    }


    public interface OnNormalSheetClickListener{
        void clickSheet(int index);
    }

    /**
     * Offers two payment rows whose selection is tracked through the string tags "1" and "0". The
     * button reports "1" when layout_wx_pay is tagged "1" and "2" in every other case, then
     * dismisses.
     */
    public static void showBoottomPayDialog(Context context, BottomSheetDialogUtils.OnPayClickListener onPayClickListener){

        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_pay_bottom_dialog, null, false);
        LinearLayout layout_wx_pay = view.findViewById(R.id.layout_wx_pay);
        LinearLayout layout_ali_pay = view.findViewById(R.id.layout_ali_pay);
        ImageView img_ali = view.findViewById(R.id.img_ali_pay);
        ImageView img_wx = view.findViewById(R.id.img_wx_pay);
        Button button = view.findViewById(R.id.btn_pay);

        layout_wx_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each row click sets both rows' icons and tags, so after any click exactly one
                // row is tagged "1".
                img_wx.setImageResource(R.drawable.nm_checked);
                img_ali.setImageResource(R.drawable.nm_unchecked);
                layout_wx_pay.setTag("1");
                layout_ali_pay.setTag("0");
            }
        });

        layout_ali_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                img_wx.setImageResource(R.drawable.nm_unchecked);
                img_ali.setImageResource(R.drawable.nm_checked);
                layout_wx_pay.setTag("0");
                layout_ali_pay.setTag("1");
            }
        });

        // The captured locals are never reassigned, which is what lets these anonymous classes use
        // them without being declared final.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (layout_wx_pay.getTag().equals("1")){
                    onPayClickListener.onPayClick("1");
                }else {
                    onPayClickListener.onPayClick("2");
                }

                bottomSheetDialog.dismiss();
            }
        });
        bottomSheetDialog.setContentView(view);
        bottomSheetDialog.show();

    }

    public interface OnPayClickListener {
        void onPayClick(String payType);
    }

    /**
     * Makes the content background fully transparent on open. Each of the three buttons restores
     * the alpha to 255 and dismisses; cover and preview then call the listener, while cancel calls
     * nothing.
     */
    public static void showUpdateVedioCoverDialog(Context context, OnUpdateVideoCoverClickListener onUpdateVideoCoverClickListener){

        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_update_video_cover_dialog, null, false);
        // Dismissing by back press or an outside tap goes through none of these handlers, so the
        // alpha stays at 0 in that case.
        contentView.getBackground().setAlpha(0);
        TextView tv_update_cover = contentView.findViewById(R.id.tv_update_cover);
        TextView tv_preview_video = contentView.findViewById(R.id.tv_preview_video);
        TextView tv_cancel = contentView.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contentView.getBackground().setAlpha(255);
                bottomSheetDialog.dismiss();
            }
        });

        tv_update_cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contentView.getBackground().setAlpha(255);
                bottomSheetDialog.dismiss();
                onUpdateVideoCoverClickListener.onUpdateCoverListener();
            }
        });

        tv_preview_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contentView.getBackground().setAlpha(255);
                bottomSheetDialog.dismiss();
                onUpdateVideoCoverClickListener.onPreviewVideoListener();
            }
        });
        bottomSheetDialog.setContentView(contentView);
        bottomSheetDialog.show();
    }

    public interface OnUpdateVideoCoverClickListener{
        void onUpdateCoverListener();
        void onPreviewVideoListener();
    }

    /**
     * Lists AddressBean items with a single row type, BottomSheetItemView; tapping a row reports
     * that item and dismisses, and a long press does nothing. The activity is used only to read
     * the display height.
     */
    public static void showBottomSheetDialog(final Activity activity, final Context context, List<AddressBean> addressBeanList, BottomSheetDialogUtils.OnItemSelectedLisener onItemSelectedLisener){

        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context);
        BaseRecyclerAdapter<AddressBean> adapter = new BaseRecyclerAdapter<>(new BaseRecyclerAdapter.BaseRecyclerListener<AddressBean>() {
            @Override
            public BaseRecyclerAdapter.BaseRecyclerItem initiateView(Context context, int type) {
                return new BottomSheetItemView(context);
            }

            @Override
            public int initiateType(AddressBean addressInfo, int i) {
                return 0;
            }

            @Override
            public void onItemClick(AddressBean addressInfo, int i) {
                onItemSelectedLisener.onItemSeleced(addressInfo);
                bottomSheetDialog.dismiss();
            }

            @Override
            public void onItemLongClick(AddressBean addressInfo, int i) {

            }
        });
        View view = LayoutInflater.from(context).inflate(R.layout.layout_bottomsheet_dialog, null, false);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter.setContentList(addressBeanList);
        recyclerView.setAdapter(adapter);
        // Multiplies before dividing in integer arithmetic, e.g. 1920 * 2 / 3 = 1280 px; dividing
        // first would give 2 / 3 = 0.
        int height = activity.getWindowManager().getDefaultDisplay().getHeight()*2/3;;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        view.setLayoutParams(params);
        bottomSheetDialog.setContentView(view);
        bottomSheetDialog.show();
    }

    public interface OnItemSelectedLisener{
        void onItemSeleced(AddressBean addressInfo);
    }

    /**
     * Same structure as showBottomSheetDialog over the same layout, but with TagLocationBean rows
     * drawn by AddressItemView and the title view hidden.
     */
    public static void showLocationBottomSheetDialog(final Activity activity, final Context context, List<TagLocationBean> addressBeanList, BottomSheetDialogUtils.OnAddressItemSelected addressItemSelected){

        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context);
        BaseRecyclerAdapter<TagLocationBean> adapter = new BaseRecyclerAdapter<>(new BaseRecyclerAdapter.BaseRecyclerListener<TagLocationBean>() {
            @Override
            public BaseRecyclerAdapter.BaseRecyclerItem initiateView(Context context, int type) {
                return new AddressItemView(context);
            }

            @Override
            public int initiateType(TagLocationBean addressInfo, int i) {
                return 0;
            }

            @Override
            public void onItemClick(TagLocationBean addressInfo, int i) {
                addressItemSelected.onAddressItemSelected(addressInfo);
                bottomSheetDialog.dismiss();
            }

            @Override
            public void onItemLongClick(TagLocationBean addressInfo, int i) {

            }
        });
        View view = LayoutInflater.from(context).inflate(R.layout.layout_bottomsheet_dialog, null, false);
        TextView tv_title = view.findViewById(R.id.text_title);

        tv_title.setVisibility(View.GONE);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter.setContentList(addressBeanList);
        recyclerView.setAdapter(adapter);
        int height = activity.getWindowManager().getDefaultDisplay().getHeight()*2/3;;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        view.setLayoutParams(params);
        bottomSheetDialog.setContentView(view);
        bottomSheetDialog.show();
    }

    public interface OnAddressItemSelected {
        void onAddressItemSelected(TagLocationBean addressInfo);
    }


    /**
     * Opens a comment box styled BottomSheetEdit; t and position are passed through untouched to
     * the listener along with the typed text, so the caller can tell which item the reply belongs
     * to.
     */
    public  static <T> void showCommentDialog(final Context context, final T t, final int position, final OnCommentReplayListener onCommentReplayListener){

        final BottomSheetDialog dialog = new BottomSheetDialog(context, R.style.BottomSheetEdit);
        View commentView = LayoutInflater.from(context).inflate(R.layout.dialog_comment,null);
        TextView tv_commit = commentView.findViewById(R.id.tv_commit);
        ImageView iv_user_icon = commentView.findViewById(R.id.iv_user_icon);
        final EditText et_comment = commentView.findViewById(R.id.et_comment);
        // The avatar loads only for a logged-in user, as a 40 by 40 qnUrl request cropped to a
        // circle with icon_myself as placeholder; otherwise the layout's own image stays.
        if (UserInfo.instance().isLogin()){
            String portrait = MallUtil.qnUrl(UserInfo.instance().getPortrait(), 40, 40);
            GlideApp.with(context).load(portrait).apply(RequestOptions.bitmapTransform(new CircleCrop())).placeholder(context.getResources().getDrawable(R.drawable.icon_myself)).into(iv_user_icon);

        }

        tv_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TextUtils.isEmpty checks only length, so whitespace-only text passes; empty text
                // shows a toast and leaves the dialog open.
                if (TextUtils.isEmpty(et_comment.getText().toString())){
                    ToastUtils.showToast(context,"请输入评论内容");
                    return;
                }

                onCommentReplayListener.onCommentReplayListener(t, position, et_comment.getText().toString());
                dialog.dismiss();
            }
        });
        dialog.setContentView(commentView);
        dialog.setCancelable(true);
        dialog.show();
    }
    public  interface OnCommentReplayListener<T>{
        void onCommentReplayListener(T t, int position, String content);
    }

    /**
     * Reports flag 0 for the friend row and 1 for the profile row, each along with t, then
     * dismisses; the cancel text only dismisses.
     */
    public static <T> void showShareDialog(final Context context, final T t, OnShareClickListener onShareClickListener){

        final BottomSheetDialog dialog = new BottomSheetDialog(context);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_bottom_share,null);
        LinearLayout layou_share_friend = view.findViewById(R.id.layou_share_friend);
        LinearLayout layou_share_profile = view.findViewById(R.id.layou_share_profile);
        TextView text_cancel_dialog = view.findViewById(R.id.text_cancel_dialog);
        text_cancel_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        layou_share_friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShareClickListener.onShareClickListener(t, 0);
                dialog.dismiss();
            }
        });

        layou_share_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShareClickListener.onShareClickListener(t, 1);
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    public static <T> void showShareProfilePicDialog(final Context context, final T t){
    }

    public interface OnShareClickListener<T>{
        void onShareClickListener(T t, int flag);
    }

    /**
     * Shows a color row and a size row, where only sizes of the selected color appear and sizes
     * with no stock are greyed and cannot be selected. The first color and its first in-stock size
     * are preselected. Nothing is reported back to the caller.
     */
    public  static void showSelectProductItemDialog(final Activity activity, final Context context, final List<ProductColorInfo> productColorInfoList, final List<ProductSizeItem> productSizeItems,
                                                    int pre_product_color, int pre_product_size, final ProductSizeItem orderType){

        // Keyed by color name: a size item belongs to a color when its getColorName equals that
        // color's getName, unlike setItemSize, which matches ids.
        final  HashMap<String,List<ProductSizeItem>> colorSpecMap = new HashMap<>();//一条规格的map

        if (productColorInfoList!=null && productColorInfoList.size()>0){
            for (int i=0; i<productColorInfoList.size(); i++){
                // The set drops items equal under ProductSizeItem's equals and hashCode, and the
                // list built from it follows the set's iteration order, not the order of
                // productSizeItems.
                Set<ProductSizeItem> specItemSet = new HashSet<>();
                List<ProductSizeItem> specItemList = new ArrayList<>();
                for (int j=0; j<productSizeItems.size(); j++){

                    if (productColorInfoList.get(i).getName().equals(productSizeItems.get(j).getColorName())){
                        specItemSet.add(productSizeItems.get(j));
                    }
                }
                specItemList.addAll(specItemSet);//不能用set赋值
                colorSpecMap.put(productColorInfoList.get(i).getName(),specItemList);
            }
        }

        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context);
        List<ProductSizeItem> currentProductSizeItemList = new ArrayList<>();
        // productColorInfoList must be non-empty here, since index 0 is read unconditionally; once
        // the map is built, that first color's name is always one of its keys.
        currentProductSizeItemList.addAll(colorSpecMap.get(productColorInfoList.get(0).getName()));

        // Holds at most one index: the size picked automatically at start or after a color click.
        final List<Integer> currentProductSizeIndex = new ArrayList<>();//当前id的position
        final View contentView = LayoutInflater.from(context).inflate(R.layout.layout_bottomsheet_select_product_dialog, null, false);

        TagFlowLayout tag_flow_color = contentView.findViewById(R.id.tag_flow_color);
        final TagFlowLayout tag_flow_size = contentView.findViewById(R.id.tag_flow_size);

        final TagAdapter<ProductColorInfo> colorTagAdapter = new TagAdapter<ProductColorInfo>(productColorInfoList) {
            @Override
            public View getView(FlowLayout parent, int position, ProductColorInfo s) {
                TextView tv = (TextView) LayoutInflater.from(context).inflate(R.layout.item_tag_product_size,
                        tag_flow_color, false);
                tv.setText(s.getName());
                return tv;
            }
        };


        // Built over currentProductSizeItemList itself; color clicks refill that list in place and
        // then call notifyDataChanged so the size row redraws from it.
        final TagAdapter<ProductSizeItem> tag_flow_size_adapter = new TagAdapter<ProductSizeItem>(currentProductSizeItemList) {
            @Override
            public View getView(FlowLayout parent, int position, ProductSizeItem s) {
                TextView tv = (TextView) LayoutInflater.from(context).inflate(R.layout.item_tag_product_size,
                        tag_flow_size, false);
                tv.setText(s.getSpecName());

                // Remaining stock is getListQty minus getSaleQty; e.g. 10 listed and 10 sold gives
                // 0, so the tag is drawn grey. The same test gates selection below.
                if ((s.getListQty() - s.getSaleQty() )<=0){
                    tv.setBackground(context.getResources().getDrawable(R.drawable.corner_gray_bg));
                    tv.setTextColor(contentView.getResources().getColor(R.color.colorLightGray));
                }
                return tv;
            }
        };


        //选中变化colorSpecMap
        colorTagAdapter.setSelectedList(0);
        tag_flow_color.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // Refills and redraws the size list before choosing a size, so selection indices
                // refer to the new color's items. If none of them has stock, no size is selected
                // here and currentProductSizeIndex keeps its earlier value.
                colorTagAdapter.setSelectedList(position);
                currentProductSizeItemList.clear();
                currentProductSizeItemList.addAll(colorSpecMap.get(productColorInfoList.get(position).getName()));

                tag_flow_size_adapter.notifyDataChanged();
                for (int i=0; i<currentProductSizeItemList.size(); i++){
                    if ((currentProductSizeItemList.get(i).getListQty() - currentProductSizeItemList.get(i).getSaleQty()) > 0){
                        tag_flow_size_adapter.setSelectedList(i);
                        currentProductSizeIndex.clear();
                        currentProductSizeIndex.add(i);



                        break;
                    }
                }


                return false;
            }
        });

        tag_flow_color.setAdapter(colorTagAdapter);

        tag_flow_size.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // Taps on sizes with no stock are ignored; an in-stock tap becomes the selection
                // but does not change currentProductSizeIndex.
                if ((currentProductSizeItemList.get(position).getListQty() - currentProductSizeItemList.get(position).getSaleQty()) > 0){
                    tag_flow_size_adapter.setSelectedList(position);
                }

                return false;
            }
        });

        // Applies the same first-in-stock rule as the color click handler, once, to the first
        // color's sizes before the adapter is attached.
        for (int i=0; i<currentProductSizeItemList.size(); i++){
            if ((currentProductSizeItemList.get(i).getListQty() - currentProductSizeItemList.get(i).getSaleQty()) > 0){
                tag_flow_size_adapter.setSelectedList(i);
                currentProductSizeIndex.clear();
                currentProductSizeIndex.add(i);//预加载的第一条数据
                break;
            }
        }

        tag_flow_size.setAdapter(tag_flow_size_adapter);

        // Uses the same two-thirds display height as the address sheets.
        int height = activity.getWindowManager().getDefaultDisplay().getHeight()*2/3;;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        contentView.setLayoutParams(params);
        bottomSheetDialog.setContentView(contentView);
        bottomSheetDialog.show();

    }

    /**
     * Attaches to each color the size items whose color id matches it.
     */
    public static List<ProductColorInfo> setItemSize(List<ProductColorInfo> productColorInfos, List<ProductSizeItem> productSizeItems,
                                                     ProductSizeItem orderType){

        // Changes the colors in place: each gets a fresh list, in productSizeItems order, that
        // replaces whatever list it held, and the same list object is returned. If either input is
        // null or empty, nothing is attached and the input comes back as is. Both Log.e calls
        // print the list through String.valueOf, which prints "null" for a null list.
        Log.e("color before=",String.valueOf(productColorInfos));
        if (productColorInfos!=null && productColorInfos.size()>0 && productSizeItems != null && productSizeItems.size()>0){

            for (int j=0; j<productColorInfos.size(); j++){
                ProductColorInfo productColorInfo = productColorInfos.get(j);
                List<ProductSizeItem> productSizeItemList = new ArrayList<>();
                for (int i=0; i<productSizeItems.size(); i++){
                    ProductSizeItem productSizeItem = productSizeItems.get(i);
                    if (productColorInfo.getId() == productSizeItem.getColorId()){
                        productSizeItemList.add(productSizeItem);
                    }
                }
                productColorInfo.setProductSizeItemList(productSizeItemList);
            }
        }
        Log.e("color after=",String.valueOf(productColorInfos));
        return productColorInfos;
    }

}
