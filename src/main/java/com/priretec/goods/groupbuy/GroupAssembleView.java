/*
 * Shows a pull-to-refresh list of current group-buy offers, loaded page by page through the
 * "AssembleFilter" request with IS_CURRENT set to true. Both the refresh and the load-more
 * gestures go through fetchAssemble, which resets or checks the page counter and sends the
 * asynchronous request. Both callbacks end in assembleResponse, which stops the spinners, adds a
 * template header once, appends parsed AssembleInfo rows and advances the page. The inner adapter
 * reads the shared list field directly, so any change to list must be followed by
 * notifyDataSetChanged. Taps on a row's button and on the header template are passed to the
 * OnGroupAssembleListener set by the owner.
 */
package com.priretec.goods.groupbuy;

import android.content.Context;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.priretec.goods.R;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.main.tf.TFTemplateInfo;
import com.priretec.goods.views.TemplateView;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupAssembleView extends LinearLayout {
    private PullToRefreshLayout refreshLayout;
    private ListView listView;
    private AssembleListAdapter adapter;
    private OnGroupAssembleListener listener;
    private ArrayList<AssembleInfo> list;
    /**
     * Index of the next page to request. It is 0 after a refresh and goes up by one for each
     * non-empty page; -1 means the server ran out of rows, and load-more then stops.
     */
    private int page;
    /**
     * Set once the header template has been added. Refresh never resets it, so the header comes
     * from the first successful response that carries one.
     */
    private boolean attachHeader;

    public GroupAssembleView(Context context) {
        super(context);
        initView();
    }

    public GroupAssembleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // Because attachToRoot is true, inflate returns this view itself, so parentView is this
        // LinearLayout with the inflated children added to it.
        LinearLayout parentView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.refresh_list_view, this,true);
        refreshLayout = parentView.findViewById(R.id.refresh_list_view_layout);
        refreshLayout.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
                fetchAssemble(true);
            }

            @Override
            public void loadMore() {
                fetchAssemble(false);
            }
        });
        list = new ArrayList<>();
        listView = parentView.findViewById(R.id.refresh_list_view);
        // The first load starts during construction, before any listener can be set. Listener
        // calls are null-checked at tap time, so this order is allowed.
        fetchAssemble(true);
    }

    private void fetchAssemble(boolean isRefresh) {
        if (isRefresh) {
            page = 0;
            // The adapter's getCount reads list, so the clear is followed right away by a notify.
            // This keeps the ListView's row count equal to the emptied list while the request is
            // in flight.
            list.clear();
            if (adapter != null) {
                listView.scrollTo(0,0);
                adapter.notifyDataSetChanged();
            }
        } else {
            // page is -1 only after a later page came back empty. Load-more then ends without
            // sending a request.
            if (page < 0) {
                refreshLayout.finishLoadMore();
                Toast.makeText(getContext(), getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        LoadingDialog.make(getContext()).show();
        try {
            JSONObject json = new JSONObject();
            json.put("IS_CURRENT", true);
            // The current page is sent as the page index. Each callback fills exactly one argument
            // of assembleResponse, and a non-empty error selects the failure branch.
            HttpClient.getInstance(getContext()).requestAsynWithPageIndex("AssembleFilter", page, json, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    assembleResponse(result, "");
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    assembleResponse("", errorMsg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void assembleResponse(String response, String error) {
        LoadingDialog.cancel();
        // Both indicators are finished whichever gesture started the request, since this method
        // cannot tell the two apart.
        refreshLayout.finishLoadMore();
        refreshLayout.finishRefresh();
        if (TextUtils.isEmpty(error)) {
            try {
                JSONObject infoJson = new JSONObject(response);
                // A missing CODE reads as 0 and is handled like any other non-success code.
                int code = infoJson.optInt("CODE", 0);
                if (code == ResponseCodeUtils.CODE_SUCCESS) {
                    // Only the first entry of PATTEN.COMPONENT_LIST becomes the header. If a
                    // response lacks it, attachHeader stays false and later responses try again.
                    if (!attachHeader) {
                        JSONObject pattenObj = infoJson.optJSONObject("PATTEN");
                        if (pattenObj != null) {
                            JSONArray templateArr = pattenObj.optJSONArray("COMPONENT_LIST");
                            if (templateArr != null && templateArr.length() > 0) {
                                JSONObject cellDic = templateArr.optJSONObject(0);
                                TFTemplateInfo cellInfo = new TFTemplateInfo(cellDic);
                                TemplateView templateView = new TemplateView(getContext());
                                templateView.setOnTemplateViewListener(new TemplateView.OnTemplateViewListener() {
                                    @Override
                                    public void jumpActivity(int type, JSONObject json) {
                                        if (listener != null) {
                                            listener.tapTemplate(type,json);
                                        }
                                    }
                                });
                                templateView.addTemplateView(cellInfo);
                                templateView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                                // The cell is inflated against listView without attaching it, so
                                // its layout params suit the ListView. It is then added as a
                                // header.
                                LinearLayout cellView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.main_design_img, listView, false);
                                cellView.addView(templateView);
                                listView.addHeaderView(cellView);
                                attachHeader = true;
                            }
                        }

                    }
                    JSONArray dataArr = infoJson.optJSONArray("DATA");
                    if (dataArr != null && dataArr.length() != 0) {
                        for (int i = 0; i < dataArr.length(); i++) {
                            JSONObject dic = dataArr.optJSONObject(i);
                            AssembleInfo cellInfo = new AssembleInfo(dic);
                            list.add(cellInfo);
                        }
                        // The page counter advances only when rows arrived. For example, a refresh
                        // asks for page 0, and after rows arrive the next load-more asks for page
                        // 1.
                        page = page + 1;
                        // The adapter is created lazily on the first page that has data. On that
                        // first response the header is added before setAdapter.
                        if (adapter == null) {
                            adapter = new AssembleListAdapter(getContext());
                            listView.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // An empty page ends paging only if rows already exist. If a refresh
                        // returns nothing, page stays 0 and no toast is shown.
                        if (list.size() > 0) {
                            page = -1;
                            Toast.makeText(getContext(), getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    // The server's ERROR text is shown, or the generic net_error string when ERROR
                    // is absent or empty.
                    String errorStr = infoJson.optString("ERROR");
                    if (TextUtils.isEmpty(errorStr)) {
                        errorStr = getResources().getString(R.string.net_error);
                    }
                    Toast.makeText(getContext(), errorStr, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // A transport failure shows the callback's message unchanged.
            Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
        }
    }

    public void setOnGroupAssembleListener(OnGroupAssembleListener listener) {
        this.listener = listener;
    }

    public interface OnGroupAssembleListener{
        void clickWithCellInfo(AssembleInfo info);
        void tapTemplate(int type, JSONObject json);
    }

    class AssembleListAdapter extends BaseAdapter {

        private Context context;

        public AssembleListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // Reads the outer view's list, so the count always follows what fetchAssemble and
            // assembleResponse put into it.
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is used as the id, so ids are not stable when a refresh replaces the
            // rows.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AssmebleHolder holder;
            // Row views are reused. A new view gets a holder stored in its tag, and a recycled
            // view gets its holder back from the tag.
            if (convertView == null) {
                convertView = View.inflate(context,R.layout.assemble_list_cell,null);
                holder = new AssmebleHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (AssmebleHolder) convertView.getTag();
            }
            AssembleInfo cellInfo = list.get(position);
            String url = MallUtil.qnUrl(cellInfo.getProductCover(),200,200);
            GlideApp.with(context).load(url).into(holder.imageView);
            holder.nameView.setText(cellInfo.getProductName());
            // The number of members in formed groups. For example, a 3-person group with 4 total
            // assemblies gives "3人团,已成团12人".
            int people = cellInfo.getTotalAssembleQty() * cellInfo.getAssembleNumber();
            String describe = cellInfo.getAssembleNumber() + "人团," + "已成团" + people + "人";
            holder.statusView.setText(describe);
            SpannableString salePrice = new SpannableString("¥" + MallUtil.doubleToString(cellInfo.getPrice()) + "/元");
            // The span covers the last two characters, "/元", and draws them at 12dp. The true flag
            // makes the size density-independent.
            salePrice.setSpan(new AbsoluteSizeSpan(12,true),salePrice.length() - 2,salePrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.priceView.setText(salePrice);
            String price = "¥" + MallUtil.doubleToString(cellInfo.getOriginPrice()) + "/元";
            holder.originView.setText(price);
            // The holder must learn the row it now shows, because a recycled holder would
            // otherwise report its previous row when the button is tapped.
            holder.setRowIndex(position);
            return convertView;
        }


        class AssmebleHolder {
            ImageView imageView;
            TextView nameView;
            TextView statusView;
            TextView priceView;
            TextView originView;
            TextView action1View;
            /**
             * The position in list of the row this holder currently shows. getView updates it on
             * every bind.
             */
            int rowNum;

            public AssmebleHolder(View contentView) {
                imageView = contentView.findViewById(R.id.assemble_list_cell_image);
                nameView = contentView.findViewById(R.id.assemble_list_title);
                statusView = contentView.findViewById(R.id.assemble_list_cell_describe);
                priceView = contentView.findViewById(R.id.assemble_list_cell_price);
                originView = contentView.findViewById(R.id.assemble_list_cell_origin_price);
                // The strike-through flag is ORed into the existing paint flags so the other flags
                // stay set.
                originView.getPaint().setFlags(originView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                action1View = contentView.findViewById(R.id.assemble_list_cell_button);
                action1View.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actionOne();
                    }
                });
            }

            private void actionOne() {
                if (listener != null) {
                    // The entry is looked up at tap time using the last bound position, not
                    // captured when the holder was created.
                    AssembleInfo cellInfo = list.get(rowNum);
                    listener.clickWithCellInfo(cellInfo);
                }
            }

            public void setRowIndex(int index) {
                this.rowNum = index;
            }
        }
    }
}
