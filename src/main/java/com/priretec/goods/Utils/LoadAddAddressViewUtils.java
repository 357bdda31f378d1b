/*
 * Lets a host screen add an address over its own content. loadAddAddressView puts the panel on top
 * of the host's FrameLayout. The panel's listener then opens either the area dialog or the
 * nearby-address panel. Each of these writes its choice back into the panel. The host's
 * AddressCallback hears only of a successful add.
 */
package com.priretec.goods.Utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.priretec.goods.R;
import com.priretec.goods.Utils.addnewaddress.AddNewAddressView;
import com.priretec.goods.Utils.getAddressByLocation.GetAddressByLocationView;
import com.priretec.goods.module.photoChoose.bean.TagLocationBean;
import com.priretec.goods.user.AreaView;

import java.util.HashMap;

/**
 * Shows the add-address panel (AddNewAddressView) over a host's FrameLayout and runs its area
 * pickers: the province/city/county dialog and the nearby-address panel. The panel is removed
 * when closed or after an address was added.
 */
public class LoadAddAddressViewUtils {

    private Context context;
    private FrameLayout frameLayout;
    private AddressCallback addressCallback;
    /**
     * Set by loadAddAddressView. The area and location pickers write into it, so they depend on
     * that call having run; they are reached only through its listener.
     */
    private AddNewAddressView addNewAddressView;

    private LoadAddAddressViewUtils(Context context, FrameLayout frameLayout, AddressCallback addressCallback) {
        this.context = context;
        this.frameLayout = frameLayout;
        this.addressCallback = addressCallback;
    }

    /**
     * Each call gives a new helper for the given host.
     */
    public static LoadAddAddressViewUtils getInstance(Context context, FrameLayout frameLayout, AddressCallback addressCallback) {
        return new LoadAddAddressViewUtils(context, frameLayout, addressCallback);
    }

    /**
     * Each call builds a new panel and repoints the field at it.
     */
    public void loadAddAddressView() {
        addNewAddressView = new AddNewAddressView(context);
        addNewAddressView.setAddNewAddressViewListener(new AddNewAddressView.AddNewAddressViewListener() {
            @Override
            public void onCloseAddAddressListener() {
                // Closing removes the panel without notifying the host.
                frameLayout.removeView(addNewAddressView);
            }

            @Override
            public void onAddAddressSuccessListener() {
                // The panel is taken down before the host is told, so the host reacts with its own
                // content visible again.
                frameLayout.removeView(addNewAddressView);
                if (addressCallback != null) {
                    addressCallback.onAddressAddSuccessCallback();
                }
            }

            @Override
            public void onSelectAreaListener() {
                // The chosen area goes back into the panel and the dialog closes; nothing else
                // changes.
                showAreaDialog();
            }

            @Override
            public void onSelectArreaByLocation() {
                loadAddressByLocationView();
            }
        });
        // Added last and at full size, so it covers everything already in the frame.
        frameLayout.addView(addNewAddressView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * The same bottom dialog NewAddressActivity uses: full width, 70% of the screen height.
     */
    private void showAreaDialog() {
        final Dialog areaDialog = new Dialog(context, R.style.BottomDialog);
        AreaView areaView = new AreaView(context);
        areaView.setOnAreaViewListener(new AreaView.OnAreaViewListener() {
            @Override
            public void confirmArea(HashMap areaMap) {
                areaDialog.dismiss();
                // The dialog is dismissed first, then the chosen area map is handed to the panel.
                addNewAddressView.setArea(areaMap);
            }
        });
        areaDialog.setContentView(areaView);
        Window dialogWindow = areaDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = context.getResources().getDisplayMetrics().widthPixels;
        // 70% of the screen height: on a 1920-pixel-high screen the dialog is 1344 pixels.
        lp.height = (int) (context.getResources().getDisplayMetrics().heightPixels * 0.7);
        dialogWindow.setAttributes(lp);
        areaDialog.show();
        // The list is requested only after show, with the argument "1".
        areaView.featchAreaList("1");
    }

    private void loadAddressByLocationView() {
        // final so the listener can remove this same view from the frame.
        final GetAddressByLocationView locationView = new GetAddressByLocationView(context);
        locationView.setAddressSelectListener(new GetAddressByLocationView.AddressSelectListener() {
            @Override
            public void onAddressSelectListener(TagLocationBean tagLocationBean) {
                // The nearby panel is removed before its choice fills the add-address panel
                // underneath.
                frameLayout.removeView(locationView);
                addNewAddressView.setTagLocation(tagLocationBean);
            }

            @Override
            public void onCloseAddressSelectListener() {
                frameLayout.removeView(locationView);
            }
        });
        // Added after the add-address panel, so it sits on top of it until a choice or close
        // removes it.
        frameLayout.addView(locationView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public interface AddressCallback {
        void onAddressAddSuccessCallback();
    }
}
