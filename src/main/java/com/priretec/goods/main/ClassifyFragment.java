/*
 * Shows a two-pane category browser: a left ListView of top-level categories loaded by the
 * "CategoryNavFilter" request, and a right three-column RecyclerView whose rows are rebuilt each
 * time a category is selected. onStart and onHiddenChanged start the load while listArray is
 * empty. classifyResponse fills listArray, appends two fixed entries, installs both adapters and
 * builds the grid for indexRow. For the three shop categories, configRecycleData asks for shop
 * data instead, and shopRequestSeq lets fetchShopData drop answers that belong to an earlier
 * selection. recycleArray is shared by the row builders, the span lookup and the adapter, and
 * tapping a grid item opens either a shop page or a category list page.
 */
package com.priretec.goods.main;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.priretec.goods.R;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.attach.SearchActivity;
import com.priretec.goods.main.classify.ClassifyDataBean;
import com.priretec.goods.main.classify.ClassifyRecycleData;
import com.priretec.goods.main.classify.ClassifySubTypeBean;
import com.priretec.goods.product.ClassifyListActivity;
import com.priretec.goods.product.NewShopActivity;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClassifyFragment extends Fragment {
    private GestureDetector gestureDetector;

    private ListView listView;
    private RecyclerView recyclerView;
    /**
     * Top-level categories for the left list, in server order followed by the two locally added
     * entries; indexRow picks one of them.
     */
    private List<ClassifyDataBean> listArray;//arraylist
    private ClassifyListAdapter listAdapter;

    /**
     * Position of the selected category; it starts at 0, so the first category's content is shown
     * right after loading.
     */
    private int indexRow;

    private int density;

    /**
     * Flattened rows of the right grid, each tagged with an item type: 1 is a banner image, 2 is a
     * full-width title, 3 is a grid cell.
     */
    private ArrayList<ClassifyRecycleData> recycleArray;
    private ClassifyRecycleAdapter recycleAdapter;
    /**
     * True while the selected category is one of the three shop categories; it changes title
     * styling and which page a cell opens.
     */
    private boolean isShopRow = false;
    /**
     * Bumped on every selection; fetchShopData captures the current value so a late reply for a
     * previous selection can be recognised and ignored.
     */
    private int shopRequestSeq;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable  Bundle savedInstanceState) {
        View rootView =  inflater.inflate(R.layout.classify_fragment, container, false);

        listView = rootView.findViewById(R.id.classify_fragment_list);
        recyclerView = rootView.findViewById(R.id.classify_fragment_recycle);
        rootView.findViewById(R.id.classify_frag_top).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jumpSearchActivity();
            }
        });
        density = (int)MallUtil.screenDensity(getActivity());
        int bannerWidth = MallUtil.screenWidth(getActivity()) - 100 * density;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(bannerWidth, (int)(bannerWidth * 0.4));

        TextView searchHold = rootView.findViewById(R.id.classify_search_holder);
        // The search bar placeholder text comes from MallUtil rather than a fixed string.
        searchHold.setText(MallUtil.getSearchHold(getActivity()));

        // Starts empty so that onStart sees size 0 and triggers the first load.
        listArray = new ArrayList<ClassifyDataBean>();

        return rootView;
    }

    @Override
    public void onStart() {
        // Loads only while there are no categories, so returning to the fragment does not refetch;
        // after a failed load the list is empty, so the next start retries.
        if (listArray == null || listArray.size() == 0) {
            featchClassify(true);
        }

        super.onStart();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Same retry rule for when the fragment is shown again through a hide/show transaction
        // instead of being restarted.
        if (!hidden) {
            if (listArray == null || listArray.size() == 0) {
                featchClassify(true);
            }
        }
    }

    /**
     * Shows the loading dialog and posts the request with no body; both callbacks cancel the
     * dialog before either parsing the reply or showing a failure toast.
     */
    private void featchClassify(boolean isMall) {
        LoadingDialog.make(getActivity()).show();

        HttpClient.getInstance(getActivity()).requestAsyn("CategoryNavFilter", HttpClient.TYPE_POST_JOSN, null, new HttpClient.ReqCallBack() {
            @Override
            public void onReqSuccess(String result) {
                LoadingDialog.cancel();
                classifyResponse(result);
            }

            @Override
            public void onReqFailed(String errorMsg) {
                LoadingDialog.cancel();
                Toast.makeText(getActivity(), "数据获取失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void classifyResponse(String result) {
        try {
            JSONObject resDict = new JSONObject(result);
            // A non-success CODE shows the server's ERROR text, or a generic busy message when it
            // is empty, and leaves the current list and grid untouched.
            if (resDict.optInt("CODE") != ResponseCodeUtils.CODE_SUCCESS) {
                String msg = resDict.optString("ERROR");
                if (TextUtils.isEmpty(msg)) {
                    msg = "服务繁忙";
                }
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                return;
            }
            // A missing DATA object leaves data null, so the next call throws and lands in the
            // catch below.
            JSONObject data = resDict.optJSONObject("DATA");

            JSONArray categories = data.optJSONArray("CATEGORIES");
            // An empty or missing CATEGORIES array keeps the previous list and skips rebuilding
            // both panes.
            if (categories == null || categories.length() == 0) {
                return;
            }

            listArray.clear();
            for (int i = 0; i < categories.length(); i++) {
                JSONObject obj = categories.getJSONObject(i);
                ClassifyDataBean bean = JSON.parseObject(obj.toString(), ClassifyDataBean.class);
                // The server entry with this name gets its ID forced to 3, because
                // configRecycleData routes it to the shop path, where the ID is sent as SHOP_TYPE.
                if (bean.getNAME().equals("品牌馆")) {
                    bean.setID(3);
                }
                listArray.add(bean);
            }

            // Two local entries without children are appended after the server categories.
            // configRecycleData recognises them by name, so their IDs 7 and 9 become the SHOP_TYPE
            // values of their shop requests.
            ClassifyDataBean mallBean = new ClassifyDataBean();
            mallBean.setID(7);
            mallBean.setNAME("百货商场");
            listArray.add(mallBean);

            ClassifyDataBean artisanBean = new ClassifyDataBean();
            artisanBean.setID(9);
            artisanBean.setNAME("匠人馆");
            listArray.add(artisanBean);

        } catch (Exception e) {
            // Any parse error empties the list, so both panes stay unbuilt and the next onStart or
            // un-hide tries again.
            Toast.makeText(getContext(), "服务繁忙", Toast.LENGTH_SHORT).show();
            listArray.clear();
            return;
        }

        loadListView();

        // A fresh list must exist before configRecycle installs a span lookup that reads it and
        // before configRecycleData fills it.
        recycleArray = new ArrayList<>();


        configRecycle();

        configRecycleData();
    }

    private void fetchShopData(int shopType) {
        LoadingDialog.make(getContext()).show();
        // Snapshot of the sequence number for this request; configRecycleData increments the field
        // whenever the selection changes.
        final int requestSeq = shopRequestSeq;
        try {
            JSONObject param = new JSONObject();
            param.put("SHOP_TYPE", shopType);

            HttpClient.getInstance(getContext()).requestAsynPost("CategoryShopListFilter", param, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String data) {
                    // A stale reply only closes the dialog, so it cannot append another category's
                    // shops to the current grid.
                    if (requestSeq != shopRequestSeq) {
                        LoadingDialog.cancel();
                        return;
                    }
                    shopResponse(data);
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    if (requestSeq != shopRequestSeq) {
                        LoadingDialog.cancel();
                        return;
                    }
                    // A failure is passed on as an empty string; parsing it throws inside
                    // shopResponse, which then shows the busy toast and closes the dialog.
                    shopResponse("");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends shop rows to recycleArray, which configRecycleData has already cleared. Each DATA
     * group becomes a type 2 title followed by one type 3 cell per shop. For example, groups
     * holding 2 and 0 shops give title, cell, cell, title.
     */
    private void shopResponse(String data) {
        LoadingDialog.cancel();

        try {
            JSONObject responseObj = new JSONObject(data);
            if (responseObj.optInt("CODE") != ResponseCodeUtils.CODE_SUCCESS) {
                String message = responseObj.optString("ERROR");
                if (TextUtils.isEmpty(message)) {
                    message = "服务繁忙";
                }
                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                return;
            }

            JSONArray dataArr = responseObj.optJSONArray("DATA");
            if (dataArr == null || dataArr.length() == 0) {
                Toast.makeText(getContext(), "暂无数据", Toast.LENGTH_SHORT).show();
                return;
            }

            for (int i = 0; i < dataArr.length(); i++) {
                JSONObject obj = dataArr.getJSONObject(i);

                ClassifyRecycleData cellData = new ClassifyRecycleData();

                cellData.setItemType(2);
                cellData.setName(obj.optString("NAME", ""));
                recycleArray.add(cellData);

                JSONArray shopArr = obj.optJSONArray("SHOP_LIST");
                if (shopArr == null || shopArr.length() == 0){
                    continue;
                }

                for (int j = 0; j < shopArr.length(); j++) {
                    JSONObject shopObj = shopArr.getJSONObject(j);

                    ClassifyRecycleData shopData = new ClassifyRecycleData();
                    shopData.setItemType(3);

                    ClassifySubTypeBean subTypeBean = new ClassifySubTypeBean();
                    subTypeBean.setCOVER(shopObj.optString("SLOGON_PIC", ""));

                    subTypeBean.setNAME(shopObj.optString("STORE_NAME", ""));

                    // SELLER_USER_ID is stored as the cell's ID, and jumpClassifyActivity passes
                    // it as the shop id.
                    subTypeBean.setID(shopObj.optInt("SELLER_USER_ID", 0));

                    shopData.setSubTypeBean(subTypeBean);
                    recycleArray.add(shopData);
                }
            }

            // The adapter is notified once, after every group has been appended.
            recycleAdapter.notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getContext(), "服务繁忙", Toast.LENGTH_SHORT).show();
        }

    }




    /**
     * The click listener is set again on each load; the adapter is created once and afterwards
     * only told that listArray changed.
     */
    private void loadListView() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                listViewItemClick(i);
            }
        });

        if (listAdapter == null) {
            listAdapter = new ClassifyListAdapter();
            listView.setAdapter(listAdapter);
        } else {
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Stores the new selection, redraws the left list so the highlight moves, and rebuilds the
     * right grid for it.
     */
    private void listViewItemClick(int position) {
        indexRow = position;
        listAdapter.notifyDataSetChanged();
        configRecycleData();
    }

    private void configRecycle() {
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);

        // Type 3 cells take 1 of the 3 spans, so three sit in a row; banners and titles take all 3
        // and fill a whole row. The lookup reads recycleArray by position, so it has to match the
        // adapter's contents.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                if (recycleArray.get(i).getItemType() == 3) {
                    return 1;
                } else {
                    return 3;
                }
            }
        });
    }

    private void configRecycleData() {
        // Invalidates any shop request still in flight for the previous selection.
        shopRequestSeq++;
        if (recycleArray.size() > 0) {
            recycleArray.clear();
        }


        ClassifyDataBean classifyBean = listArray.get(indexRow);

        // Shop categories are recognised by display name, not by ID; this includes the two local
        // entries added in classifyResponse.
        if (classifyBean.getNAME().equals("品牌馆")
                || classifyBean.getNAME().equals("百货商场")
                || classifyBean.getNAME().equals("匠人馆")) {
            isShopRow = true;
            // Notifying right away makes the cleared grid appear empty while the shop request
            // runs.
            if (recycleAdapter != null) {
                recycleAdapter.notifyDataSetChanged();
            }
            fetchShopData(classifyBean.getID());
            return;
        }
        isShopRow = false;

        // An optional banner row goes first when the category has a non-empty FLAT_URL.
        if (classifyBean.getFLAT_URL() != null && classifyBean.getFLAT_URL().length() > 0) {
            ClassifyRecycleData imageData = new ClassifyRecycleData();
            imageData.setItemType(1);
            imageData.setCover(classifyBean.getFLAT_URL());
            recycleArray.add(imageData);
        }

        // With NODE_HEIGHT 3, each child becomes a title followed by its own children as cells;
        // otherwise the children themselves are cells. For example, child A with 2 children and
        // child B with 1 child give title A, cell, cell, title B, cell.
        if (classifyBean.getNODE_HEIGHT() == 3) {
            List<ClassifySubTypeBean> firstNodeList = classifyBean.getCHILDREN();
            for (ClassifySubTypeBean bean: firstNodeList) {
                ClassifyRecycleData titleData = new ClassifyRecycleData();
                titleData.setItemType(2);
                titleData.setName(bean.getNAME());
                recycleArray.add(titleData);

                List<ClassifySubTypeBean> secondNodes = bean.getCHILDREN();
                for (ClassifySubTypeBean secondBeen: secondNodes) {
                    ClassifyRecycleData data = new ClassifyRecycleData();
                    data.setItemType(3);
                    data.setSubTypeBean(secondBeen);
                    recycleArray.add(data);
                }
            }

        } else {
            List<ClassifySubTypeBean> firstNodeList = classifyBean.getCHILDREN();
            for (ClassifySubTypeBean bean: firstNodeList) {
                ClassifyRecycleData data = new ClassifyRecycleData();
                data.setItemType(3);
                data.setSubTypeBean(bean);
                recycleArray.add(data);
            }
        }


        // The first non-shop build creates the adapter; later builds only notify it.
        if (recycleAdapter == null) {
            recycleAdapter = new ClassifyRecycleAdapter();
            recyclerView.setAdapter(recycleAdapter);
        } else {
            recycleAdapter.notifyDataSetChanged();
        }
    }

    private void jumpSearchActivity() {
        Intent searchIntent = new Intent(getActivity(), SearchActivity.class);
        startActivity(searchIntent);
        getActivity().overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
    }

    /**
     * position is the adapter position the holder saved when it was last bound. Shop categories
     * and beans with IS_BRAND_SHOP 1 open NewShopActivity with "id"; any other bean opens
     * ClassifyListActivity with "classifyId", and both pass the bean ID as a string.
     */
    private void jumpClassifyActivity(int position) {
        Log.i("jumpClassifyActivity: ", "item");

        ClassifySubTypeBean bean = recycleArray.get(position).getSubTypeBean();
        if (isShopRow) {
            Intent shopIntent = new Intent(getActivity(), NewShopActivity.class);
            shopIntent.putExtra("id", String.valueOf(bean.getID()));
            startActivity(shopIntent);
        } else if(bean.getIS_BRAND_SHOP() == 1) {
            Intent shopIntent = new Intent(getActivity(), NewShopActivity.class);
            shopIntent.putExtra("id", String.valueOf(bean.getID()));
            startActivity(shopIntent);
        }
        else {
            Intent classifyIntent = new Intent(getActivity(), ClassifyListActivity.class);
            classifyIntent.putExtra("classifyId", String.valueOf(bean.getID()));
            startActivity(classifyIntent);
        }

        getActivity().overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);

    }

    /**
     * Left-pane adapter; item ids are simply the positions in listArray.
     */
    class ClassifyListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return listArray.size();
        }

        @Override
        public Object getItem(int i) {
            return listArray.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // Padding and layout params are applied only when a cell is first inflated; recycled
            // cells keep them.
            if (view == null) {
                view = View.inflate(getContext(), R.layout.all_channel_menu_cell, null);
                TextView textView = view.findViewById(R.id.all_channel_menu_cell_text);
                int padding_size = MallUtil.dp2px(getContext(), 5);
                textView.setPadding(padding_size, padding_size, padding_size, padding_size);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                textView.setLayoutParams(lp);
            }
            ClassifyDataBean classifyDataBean = listArray.get(position);
            TextView textView = view.findViewById(R.id.all_channel_menu_cell_text);
            // The selected row gets the red-line drawable and red text. Other rows are reset to
            // white and normal text because a recycled view may have been the highlighted one.
            if (indexRow == position) {
                textView.setBackground(getResources().getDrawable(R.drawable.view_left_red_line));
                textView.setTextColor(getResources().getColor(R.color.banner_red));
            } else {
                textView.setBackgroundColor(Color.WHITE);
                textView.setTextColor(getResources().getColor(R.color.textNormal));
            }
            textView.setText(classifyDataBean.getNAME());


            return view;
        }
    }

    private void clickBanner() {

    }

    /**
     * View types are the item types returned by getItemViewType, so 1, 2 and 3 map to the image,
     * title and grid holders.
     */
    class ClassifyRecycleAdapter extends RecyclerView.Adapter {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewtype) {
            if (viewtype == 1) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.product_image_list_item, viewGroup, false);
                ClassifyRecycleImageHolder holder = new ClassifyRecycleImageHolder(view);
                return holder;
            } else if (viewtype == 2) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.item_classify_title, viewGroup, false);
                ClassifyRecycleTitleHolder holder = new ClassifyRecycleTitleHolder(view);
                return holder;
            } else if (viewtype == 3) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.classify_grid_item, viewGroup, false);
                ClassifyRecycleItemHolder holder = new ClassifyRecycleItemHolder(view);
                return holder;
            }
            return  null;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
            ClassifyRecycleData data = recycleArray.get(position);

            if (data.getItemType() == 1) {
                ClassifyRecycleImageHolder holder = (ClassifyRecycleImageHolder)viewHolder;

                // The image URL is requested at the grid's width by half its width, the same size
                // the image holder gives the view.
                String url = MallUtil.qnUrl(data.getCover(), recyclerView.getWidth(), recyclerView.getWidth() / 2);
                GlideApp.with(getContext()).load(url).placeholder(getResources().getDrawable(R.drawable.placehold_main)).into(holder.imageView);
            } else if (data.getItemType() == 2) {
                ClassifyRecycleTitleHolder holder = (ClassifyRecycleTitleHolder)viewHolder;
                // Shop titles are drawn larger and bold; both branches set size and typeface
                // because a holder may be reused between shop and non-shop rows.
                if (isShopRow) {
                    holder.textView.setTextSize(15);
                    holder.textView.setTypeface(Typeface.DEFAULT_BOLD);
                } else {
                    holder.textView.setTextSize(14);
                    holder.textView.setTypeface(Typeface.DEFAULT);
                }
                holder.textView.setText(data.getName());

            } else {
                ClassifyRecycleItemHolder holder = (ClassifyRecycleItemHolder)viewHolder;
                holder.updateInfo(data.getSubTypeBean(), position);

            }

        }

        @Override
        public int getItemViewType(int position) {
            return recycleArray.get(position).getItemType();
        }

        @Override
        public int getItemCount() {
            return recycleArray.size();
        }

        class ClassifyRecycleItemHolder extends RecyclerView.ViewHolder {
            TextView textView;
            ImageView imageView;
            /**
             * Updated on every bind so that the click listener, which is created once per holder,
             * opens the item currently shown.
             */
            int positon;
            public ClassifyRecycleItemHolder(View itemView) {
                super(itemView);
                textView = itemView.findViewById(R.id.classify_item_title);
                imageView = itemView.findViewById(R.id.classify_item_img);
                int space = MallUtil.dp2px(getContext(), 5);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                // Square side equals grid width minus four 5dp gaps, divided by three; with a
                // width of 1080 px and a gap of 15 px, that is (1080 - 60) / 3 = 340 px. The width
                // is read when the holder is created.
                layoutParams.width = (recyclerView.getWidth() - (3 + 1) * space) / 3;
                layoutParams.height = (recyclerView.getWidth() - (3 + 1) * space) / 3;
                imageView.setLayoutParams(layoutParams);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        jumpClassifyActivity(positon);
                    }
                });
            }

            public void updateInfo(ClassifySubTypeBean bean, int position) {
                positon = position;
                textView.setText(bean.getNAME());

                // The cover is requested at a third of the grid width in both dimensions, close to
                // the cell's drawn size.
                String url = MallUtil.qnUrl(bean.getCOVER(), recyclerView.getWidth() / 3, recyclerView.getWidth() / 3);
                GlideApp.with(getContext()).load(url).placeholder(getResources().getDrawable(R.drawable.placehold_main)).into(imageView);
            }
        }

        class ClassifyRecycleTitleHolder extends RecyclerView.ViewHolder {
            TextView textView;
            public ClassifyRecycleTitleHolder(View itemView) {
                super(itemView);
                textView = itemView.findViewById(R.id.all_channel_menu_cell_text);
                // Centers the title vertically within its row.
                textView.setGravity(Gravity.CENTER_VERTICAL);
            }
        }




        class ClassifyRecycleImageHolder extends RecyclerView.ViewHolder {
            ImageView imageView;
            public ClassifyRecycleImageHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.product_detail_item_image);

                // Banner height is half the grid width, matching the size requested in
                // onBindViewHolder.
                int imageHeight = recyclerView.getWidth() / 2;
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, imageHeight);
                imageView.setLayoutParams(layoutParams);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickBanner();
                    }
                });
            }
        }
    }
}
