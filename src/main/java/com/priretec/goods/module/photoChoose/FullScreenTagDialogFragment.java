/*
 * Shows a full-screen dialog for choosing a topic tag. On each resume it loads topic categories
 * from "SocialTopicCategoryFilter" into the horizontal list, makes the first category current and
 * loads its topics from "SocialTopicFilter" into the vertical list; tapping another category
 * reloads the topics. A keyboard search action searches topics by name within the current
 * category. When nothing matches, textNoTag offers to create the typed name through
 * "SocialTopicAdd". The current category id, mTagData and the two adapters are shared across these
 * callbacks. The result goes to OnCheckedListener as a TagBean, or null from the "no topic" row,
 * and the dialog dismisses.
 */
package com.priretec.goods.module.photoChoose;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.priretec.goods.R;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.Utils.ToastUtils;
import com.priretec.goods.Utils.UserInfo;
import com.priretec.goods.module.photoChoose.adapter.TagAdapter;
import com.priretec.goods.module.photoChoose.adapter.TagTypeAdapter;
import com.priretec.goods.module.photoChoose.bean.TagBean;
import com.priretec.goods.module.photoChoose.bean.TagTypeBean;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FullScreenTagDialogFragment extends DialogFragment {
    @BindView(R.id.tagRecycleView)
    RecyclerView tagRecycleView;
    @BindView(R.id.typeRecycleView)
    RecyclerView typeRecycleView;
    @BindView(R.id.tv_cancel)
    TextView tvCancel;
    @BindView(R.id.tv_no_topic)
    TextView tvNoTopic;
    Unbinder unbinder;
    @BindView(R.id.rl_no_topic)
    RelativeLayout rlNoTopic;
    @BindView(R.id.text_no_tag)
    TextView textNoTag;
    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.iv_search)
    ImageView ivSearch;
    private OnCheckedListener onCheckedListener;
    /**
     * Each successful topic reply replaces this with a freshly parsed list, which is then passed
     * to the adapter.
     */
    private List<TagBean> mTagData = new ArrayList<>();
    /**
     * Filled from the category reply; element 0 becomes the initial current category.
     */
    private List<TagTypeBean> mTagTypeData = new ArrayList<>();
    private TagTypeAdapter tagTypeAdapter;
    private TagAdapter tagAdapter;
    private LinearLayoutManager linearLayoutManager;
    private DividerItemDecoration tagDivider;
    /**
     * Current category ID, 0 until categories load; set from the first category and from category
     * taps, and sent as CATEGORY_ID when searching and TOPIC_CATEGORY_ID when creating.
     */
    private int id;

    public interface OnCheckedListener {
        /**
         * tag is null when the user taps the "no topic" row, so implementations must handle null.
         */
        void onChecked(TagBean tag);
    }

    public void setOnCheckedListener(OnCheckedListener onCheckedListener) {
        this.onCheckedListener = onCheckedListener;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_tag_list, container, false);
        // Makes the layout's own background fully opaque, since the window behind it is set
        // transparent.
        view.getBackground().setAlpha(255);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Must precede super.onActivityCreated, which sets the dialog's content view; requesting a
        // window feature afterwards throws.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onActivityCreated(savedInstanceState);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // With the transparent background replacing the default dialog frame, this makes the
        // layout fill the screen.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so layout managers are rebuilt and categories and topics are
        // fetched again each time.
        initRecycleViews();

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ivSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        rlNoTopic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCheckedListener != null) {
                    onCheckedListener.onChecked(null);
                    dismiss();
                }

            }
        });
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the keyboard's search action triggers a search; returning false leaves the
                // event unconsumed for default editor handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String keyword = etSearch.getText().toString();
                    // An empty box shows a toast and sends no request.
                    if (TextUtils.isEmpty(keyword)) {
                        ToastUtils.showToast(getActivity(), "请输入关键字");
                    } else {
                        searchTag(keyword);
                    }

                }
                return false;
            }
        });
        textNoTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Creates a topic named after the current search text, in the current category.
                addTag();
            }
        });
    }

    public void show(FragmentManager manager) {
        // Shows the dialog under a fixed fragment tag.
        show(manager, "ss");
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * Builds the vertical topic list's layout manager and divider; the old divider is removed
     * first, so repeated resumes do not stack dividers.
     */
    public void initVRecycleView() {
        linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        tagRecycleView.setLayoutManager(linearLayoutManager);

        if (tagDivider != null) {
            tagRecycleView.removeItemDecoration(tagDivider);
        }
        tagDivider = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        tagRecycleView.addItemDecoration(tagDivider);


    }

    public void initHRecycleView() {
        // Reuses the shared linearLayoutManager field; because initVRecycleView runs after this,
        // the field ends up holding the vertical manager.
        linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        typeRecycleView.setLayoutManager(linearLayoutManager);

    }

    public void initRecycleViews() {

        initHRecycleView();
        initVRecycleView();

        getTopicData();
    }

    public void getTopicData() {
        try {
            JSONObject jsonObject = new JSONObject();
            // The loading dialog is cancelled on success, on failure, and when building the
            // request throws, so it cannot stay up after any of those paths.
            LoadingDialog.make(getActivity()).setMessage("获取话题数据中...").show();
            HttpClient.getInstance(getActivity()).requestAsynWithPageIndex("SocialTopicCategoryFilter", -1, 0, jsonObject, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {

                    LoadingDialog.cancel();
                    Log.e("SocialTopic==0", result);
                    parseData(result);
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    Log.e("SocialTopic==1", errorMsg);
                    ToastUtils.showToast(getContext(), errorMsg);

                    LoadingDialog.cancel();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();

            LoadingDialog.cancel();
        }
    }

    public void searchTag(String keyword) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("NAME", keyword);
            jsonObject.put("CATEGORY_ID", id);
            // Requests page 1 with 20 items, filtered by both the typed NAME and the current
            // category id.
            HttpClient.getInstance(getActivity()).requestAsynWithPageIndex("SocialTopicFilter", 1, 20, jsonObject, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    Log.e("Socialss==2", result);
                    parseSearchData(result);
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    Log.e("Socialss=3", errorMsg);
                    ToastUtils.showToast(getContext(), errorMsg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads page 1 of up to 20 topics in the given category; the reply is handled by parseTagData.
     */
    public void getTagData(String name, int id) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("CATEGORY_ID", id);
            HttpClient.getInstance(getActivity()).requestAsynWithPageIndex("SocialTopicFilter", 1, 20, jsonObject, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    Log.e("Socialss==2", result);
                    parseTagData(result);
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    Log.e("Socialss=3", errorMsg);
                    ToastUtils.showToast(getContext(), errorMsg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseTagData(String result) {
        // The reply may arrive after the view is unbound; then it is dropped.
        if (tagRecycleView == null) {
            return;
        }
        mTagData.clear();
        // CODE is read as an integer here, unlike the string comparison in addTag; non-success
        // replies change no visibility.
        if (JSON.parseObject(result).getInteger("CODE") == ResponseCodeUtils.CODE_SUCCESS) {
            if (JSON.parseObject(result).getJSONArray("DATA") != null && JSON.parseObject(result).getJSONArray("DATA").size() > 0) {
                tagRecycleView.setVisibility(View.VISIBLE);
                mTagData = JSONArray.parseArray(JSON.parseObject(result).getJSONArray("DATA") + "", TagBean.class);

                setVRecycleView(mTagData);
            } else {
                // A category with no topics hides the topic list instead of showing stale rows.
                tagRecycleView.setVisibility(View.GONE);

            }

        }


    }

    private void addTag() {
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("USER_ID", UserInfo.instance().getUserId());
            // The ID field is filled with the current time in milliseconds.
            jsonObject.put("ID", System.currentTimeMillis());
            jsonObject.put("TOPIC_CATEGORY_ID", id);
            jsonObject.put("NAME", etSearch.getText().toString().trim());
            HttpClient.getInstance(getActivity()).requestAsyn("SocialTopicAdd", HttpClient.TYPE_POST_JOSN, jsonObject, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    Log.e("SocialTopicAdd s", result);
                    if (JSON.parseObject(result).getString("CODE").equals(String.valueOf(ResponseCodeUtils.CODE_SUCCESS))) {
                        List<TagBean> tagBeanList = JSON.parseArray(JSON.parseObject(result).getJSONArray("DATA") + "", TagBean.class);
                        // Only the first bean in DATA is delivered to the listener.
                        TagBean tagBean = tagBeanList.get(0);
                        if (onCheckedListener != null) {
                            onCheckedListener.onChecked(tagBean);
                            dismiss();
                        }

                    }

                }

                @Override
                public void onReqFailed(String errorMsg) {
                    Log.e("SocialTopicAdd e", errorMsg);
                }
            });
        } catch (Exception e) {
        }
    }

    private void parseSearchData(String result) {
        // The reply may arrive after the view is unbound; then it is dropped.
        if (tagRecycleView == null) {
            return;
        }
        mTagData.clear();
        if (JSON.parseObject(result).getInteger("CODE") == ResponseCodeUtils.CODE_SUCCESS) {
            if (JSON.parseObject(result).getJSONArray("DATA") != null && JSON.parseObject(result).getJSONArray("DATA").size() > 0) {
                tagRecycleView.setVisibility(View.VISIBLE);
                // On a hit, the "create new topic" prompt is hidden and the list shown.
                textNoTag.setVisibility(View.GONE);

                mTagData = JSONArray.parseArray(JSON.parseObject(result).getJSONArray("DATA") + "", TagBean.class);

                setVRecycleView(mTagData);
            } else {
                // With no hits, the list is hidden and textNoTag shows a prompt ending in the
                // trimmed keyword; tapping it calls addTag with that same text.
                textNoTag.setVisibility(View.VISIBLE);
                textNoTag.setText("没有搜索到想要的话题？\n创建新话题：" + etSearch.getText().toString().trim());
                tagRecycleView.setVisibility(View.GONE);

            }

        }


    }

    private void parseData(String result) {
        // The reply may arrive after the view is unbound; then it is dropped.
        if (typeRecycleView == null) {
            return;
        }

        if (JSON.parseObject(result).getInteger("CODE") == ResponseCodeUtils.CODE_SUCCESS) {
            // A failed or empty category reply leaves both lists empty, and no topic request is
            // sent.
            if (JSON.parseObject(result).getJSONArray("DATA") != null && JSON.parseObject(result).getJSONArray("DATA").size() > 0) {
                mTagTypeData = JSONArray.parseArray(JSON.parseObject(result).getJSONArray("DATA") + "", TagTypeBean.class);

                setHRecycleViewData();
                // Loads topics for the first category; the request takes the ID from its argument,
                // so assigning id on the next line afterwards does not change it.
                getTagData(mTagTypeData.get(0).getNAME(), mTagTypeData.get(0).getID());
                id = mTagTypeData.get(0).getID();

            }

        }


    }

    private void setHRecycleViewData() {
        if (mTagTypeData != null && mTagTypeData.size() > 0) {
            // A new adapter is built on every category load, replacing any earlier one.
            tagTypeAdapter = new TagTypeAdapter(getContext(), mTagTypeData);
            typeRecycleView.setAdapter(tagTypeAdapter);
            tagTypeAdapter.setOnItemClickListener(new TagTypeAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View v, int position, TagTypeBean data) {

                    // id is updated before the reload, so later searches and topic creation use
                    // the tapped category.
                    id = data.getID();
                    getTagData(data.getNAME(), data.getID());
                }
            });
        }
    }

    private void setVRecycleView(List<TagBean> tagBeans) {
        // An empty list is ignored, so the adapter keeps whatever it last showed.
        if (tagBeans != null && tagBeans.size() > 0) {
            // The adapter is created once; later results are pushed into it through refreshData.
            if (tagAdapter == null) {
                tagAdapter = new TagAdapter(getContext(), tagBeans);
                tagRecycleView.setAdapter(tagAdapter);
            } else {
                tagAdapter.refreshData(tagBeans);
            }

            // The listener is reattached on each update; a tap delivers the tapped TagBean and
            // closes the dialog.
            tagAdapter.setOnItemClickListener(new TagAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View v, int position, TagBean data) {
                    if (onCheckedListener != null) {
                        onCheckedListener.onChecked(data);
                        dismiss();
                    }

                }
            });
        }
    }
}
