/*
 * Builds a full-screen dialog holding four tag-choosing child fragments in a tabbed ViewPager, and
 * funnels each child's selection through one private method to a single listener. Each child
 * fragment gets its own listener that forwards to checked, so the caller sees one callback
 * whichever tab the pick came from. The window is made title-less, transparent and screen-sized in
 * onActivityCreated, once the dialog exists. The cancel button only dismisses, so the listener is
 * not called in that case.
 */
package com.priretec.goods.module.photoChoose;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.priretec.goods.R;
import com.priretec.goods.base.BaseFragment;
import com.priretec.goods.main.NoteFragmentsAdapter;
import com.priretec.goods.module.photoChoose.bean.ImageTagBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen picker for a tag to place on an image, in four tabs: products (SOURCE_TYPE 2),
 * shops (3), places (4) and bought products (5). The chosen ImageTagBean goes to the listener and
 * the dialog closes.
 */
public class FullScreenAddTagDialog extends DialogFragment {

    /**
     * Set by the caller before the user picks; if it is still null when a pick arrives, the dialog
     * just closes without reporting it.
     */
    private OnCheckedListener onCheckedListener;

    public interface OnCheckedListener {
        void onChecked(ImageTagBean imageTagBean);
    }

    public void setOnCheckedListener(OnCheckedListener onCheckedListener) {
        this.onCheckedListener = onCheckedListener;
    }

    /**
     * Shows the dialog under the fixed fragment tag "addTag".
     */
    public void show(FragmentManager manager) {
        show(manager, "addTag");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_add_image_tag, container, false);
        view.findViewById(R.id.add_tag_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Each of the four anonymous listeners does the same thing and differs only in the
        // interface its fragment declares; all of them end in checked.
        TagProductFragment productFragment = TagProductFragment.getInstance();
        productFragment.setOnTagSelectListener(new TagProductFragment.OnTagSelectListener() {
            @Override
            public void onSelect(ImageTagBean tagBean) {
                checked(tagBean);
            }
        });
        TagShopListFragment shopFragment = TagShopListFragment.getInstance();
        shopFragment.setOnTagSelectListener(new TagShopListFragment.OnTagSelectListener() {
            @Override
            public void onSelect(ImageTagBean bean) {
                checked(bean);
            }
        });
        TagLocationFragment locationFragment = TagLocationFragment.getInstance();
        locationFragment.setOnTagSelectListener(new TagLocationFragment.OnTagSelectListener() {
            @Override
            public void onSelect(ImageTagBean bean) {
                checked(bean);
            }
        });
        TagAlreadyBuyFragment boughtFragment = TagAlreadyBuyFragment.getInstance();
        boughtFragment.setOnTagSelectListener(new TagAlreadyBuyFragment.OnTagSelectListener() {
            @Override
            public void onSelect(ImageTagBean tagBean) {
                checked(tagBean);
            }
        });
        // Fragments and titles are listed in the same order, products, shops, places, bought, and
        // that order sets the tab order.
        List<BaseFragment> fragments = new ArrayList<>();
        fragments.add(productFragment);
        fragments.add(shopFragment);
        fragments.add(locationFragment);
        fragments.add(boughtFragment);
        String[] titles = {"商品", "店铺", "地点", "已买"};

        ViewPager viewPager = view.findViewById(R.id.add_tag_pager);
        viewPager.setAdapter(new NoteFragmentsAdapter(getChildFragmentManager(), fragments, getActivity(), titles));
        // With four pages, a limit of three keeps every page alive on both sides of the current
        // one, so switching tabs does not recreate a fragment or lose its list.
        viewPager.setOffscreenPageLimit(3);
        TabLayout tabLayout = view.findViewById(R.id.add_tag_tabs);
        tabLayout.setupWithViewPager(viewPager);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Must come before super.onActivityCreated, which sets the dialog's content view.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onActivityCreated(savedInstanceState);
        // Together with the layout call below, this lets the dialog's own layout cover the whole
        // screen instead of the default dialog frame.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Reports the pick first and dismisses afterwards, so the listener runs while the dialog is
     * still attached; a null listener just skips the report.
     */
    private void checked(ImageTagBean bean) {
        if (onCheckedListener != null) {
            onCheckedListener.onChecked(bean);
        }
        dismiss();
    }
}
