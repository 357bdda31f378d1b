/*
 * Connects NotePersonalActivity's fifteen annotated view fields to the views in its layout and
 * routes clicks from eight of them to onViewClicked. The constructor finds each id under source
 * and casts it to the field's type. For the clickable views, it also keeps each view in a field of
 * its own and attaches a listener that forwards the click. unbind reverses this: it nulls the
 * activity's fields, removes each stored listener and clears the stored views, and may run only
 * once.
 */
package com.priretec.goods.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.priretec.goods.R;
import com.priretec.goods.Utils.Topbar;

public class NotePersonalActivity_ViewBinding implements Unbinder {
    private NotePersonalActivity target;

    /**
     * Each of these eight fields holds one clickable view, so that unbind can remove the listener
     * attached to it in the constructor.
     */
    private View view2131296863;
    private View view2131296946;
    private View view2131296945;
    private View view2131296947;
    private View view2131297921;
    private View view2131297527;
    private View view2131297907;
    private View view2131297903;

    @UiThread
    public NotePersonalActivity_ViewBinding(NotePersonalActivity target) {
        // With no explicit root, lookups start at the window's decor view, so the activity's
        // content must already be set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public NotePersonalActivity_ViewBinding(final NotePersonalActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws if the id is missing from source or the view has another
        // type, so a layout change must keep every bound id.
        target.topbar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'topbar'", Topbar.class);
        // For clickable views, the lookup and the cast are split so the same view can be stored in
        // the field and also given a listener. The description string names both the field and the
        // method for the error message.
        view = Utils.findRequiredView(source, R.id.iv_icon, "field 'ivIcon' and method 'onViewClicked'");
        target.ivIcon = Utils.castView(view, R.id.iv_icon, "field 'ivIcon'", ImageView.class);
        view2131296863 = view;
        // DebouncingOnClickListener drops repeated clicks that come in quick succession, so a
        // double tap calls onViewClicked once. The clicked view is passed through for the id
        // switch there.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        // Display-only views such as tvGz get a direct typed lookup and no listener.
        target.tvGz = Utils.findRequiredViewAsType(source, R.id.tv_gz, "field 'tvGz'", TextView.class);
        view = Utils.findRequiredView(source, R.id.ll_gz, "field 'llGz' and method 'onViewClicked'");
        target.llGz = Utils.castView(view, R.id.ll_gz, "field 'llGz'", LinearLayout.class);
        view2131296946 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        target.tvFs = Utils.findRequiredViewAsType(source, R.id.tv_fs, "field 'tvFs'", TextView.class);
        view = Utils.findRequiredView(source, R.id.ll_fs, "field 'llFs' and method 'onViewClicked'");
        target.llFs = Utils.castView(view, R.id.ll_fs, "field 'llFs'", LinearLayout.class);
        view2131296945 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        target.tvHz = Utils.findRequiredViewAsType(source, R.id.tv_hz, "field 'tvHz'", TextView.class);
        view = Utils.findRequiredView(source, R.id.ll_hz, "field 'llHz' and method 'onViewClicked'");
        target.llHz = Utils.castView(view, R.id.ll_hz, "field 'llHz'", LinearLayout.class);
        view2131296947 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_person_info, "field 'tvPersonInfo' and method 'onViewClicked'");
        target.tvPersonInfo = Utils.castView(view, R.id.tv_person_info, "field 'tvPersonInfo'", TextView.class);
        view2131297921 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_setting, "field 'rlSetting' and method 'onViewClicked'");
        target.rlSetting = Utils.castView(view, R.id.rl_setting, "field 'rlSetting'", RelativeLayout.class);
        view2131297527 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        // ivSex has no click listener, so it needs no stored view.
        target.ivSex = Utils.findRequiredViewAsType(source, R.id.iv_sex, "field 'ivSex'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.tv_location, "field 'tvLocation' and method 'onViewClicked'");
        target.tvLocation = Utils.castView(view, R.id.tv_location, "field 'tvLocation'", TextView.class);
        view2131297907 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_info, "field 'tvInfo' and method 'onViewClicked'");
        target.tvInfo = Utils.castView(view, R.id.tv_info, "field 'tvInfo'", TextView.class);
        view2131297903 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        // Plain lookups again: the tabs and the pager are used by the activity but take no clicks
        // here.
        target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        NotePersonalActivity target = this.target;
        // A second unbind call throws here, since the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields drops the activity's references to the bound views.
        target.topbar = null;
        target.ivIcon = null;
        target.tvGz = null;
        target.llGz = null;
        target.tvFs = null;
        target.llFs = null;
        target.tvHz = null;
        target.llHz = null;
        target.tvPersonInfo = null;
        target.rlSetting = null;
        target.ivSex = null;
        target.tvLocation = null;
        target.tvInfo = null;
        target.tabLayout = null;
        target.viewPager = null;

        // The listeners capture target, so removing them keeps the views from referring back to
        // the activity after unbind.
        view2131296863.setOnClickListener(null);
        view2131296863 = null;
        view2131296946.setOnClickListener(null);
        view2131296946 = null;
        view2131296945.setOnClickListener(null);
        view2131296945 = null;
        view2131296947.setOnClickListener(null);
        view2131296947 = null;
        view2131297921.setOnClickListener(null);
        view2131297921 = null;
        view2131297527.setOnClickListener(null);
        view2131297527 = null;
        view2131297907.setOnClickListener(null);
        view2131297907 = null;
        view2131297903.setOnClickListener(null);
        view2131297903 = null;
    }
}
