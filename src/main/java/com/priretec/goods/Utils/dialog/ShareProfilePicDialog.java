/*
 * Builds the poster in initView and uses the dialog itself as the IPraiseResultView that
 * PraiseResultPresenter reports to. In listener mode, show() starts fetchQRCode(clsId). The url
 * comes back in rendData, which loads the image into qrView and then hands ShotScreenUtils' bitmap
 * of the whole poster view to the listener. The fetched flag ties these together, so repeated
 * show() calls never start a second request. In url mode the listener stays null, so show()
 * fetches nothing and rendData is not reached through show().
 */
package com.priretec.goods.Utils.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import com.priretec.goods.R;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.ShotScreenUtils;
import com.priretec.goods.Utils.ToastUtils;
import com.priretec.goods.Utils.UserInfo;
import com.priretec.goods.module.comment.IPraiseResultView;
import com.priretec.goods.module.comment.PraiseResultPresenter;
import com.priretec.goods.user.AppraiseStarView;

/**
 * A share poster for an appraised product: the user's portrait and nickname, the product's cover,
 * name and price, the stars given and the product's mini-program QR code. Built with a QR url it
 * just shows it. Built with a listener it fetches the QR code itself once shown, then hands a
 * snapshot of the poster to the listener.
 */
public class ShareProfilePicDialog extends Dialog implements IPraiseResultView {

    private Context context;
    private String clsId;
    private OnViewByBitmapListener onViewByBitmapListener;
    /**
     * Set on the first show() in listener mode, so showing the dialog again does not request the
     * QR code again.
     */
    private boolean fetched;
    private View posterView;
    private ImageView qrView;

    /**
     * The listener is stored before initView; the url constructor leaves it null, and that is what
     * turns off fetching in show().
     */
    public ShareProfilePicDialog(Context context, String name, String price, String imgUrl, int stars, String clsId, OnViewByBitmapListener onViewByBitmapListener) {
        super(context);
        this.onViewByBitmapListener = onViewByBitmapListener;
        initView(context, name, price, imgUrl, stars, clsId);
    }

    public ShareProfilePicDialog(Context context, String name, String price, String imgUrl, int stars, String clsId, String qrUrl) {
        super(context);
        initView(context, name, price, imgUrl, stars, clsId);
        // Must come after initView, which is where qrView is found.
        GlideApp.with(context).load(qrUrl).into(qrView);
    }

    private void initView(Context context, String name, String price, String imgUrl, int stars, String clsId) {
        this.context = context;
        this.clsId = clsId;
        // Android requires window features to be requested before setContentView, so this line has
        // to stay first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        posterView = View.inflate(context, R.layout.dialog_share_profile_pic, null);
        setContentView(posterView);
        // A transparent window background leaves only the inflated poster layout visible, without
        // the dialog's default frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Kept as a field because the QR image is set later, either by the url constructor or by
        // rendData.
        qrView = posterView.findViewById(R.id.share_pic_qr);
        ((TextView) posterView.findViewById(R.id.share_pic_nick)).setText(UserInfo.instance().getNickName());
        ((TextView) posterView.findViewById(R.id.share_pic_name)).setText(name);
        ((TextView) posterView.findViewById(R.id.share_pic_price)).setText(price);
        ((AppraiseStarView) posterView.findViewById(R.id.share_pic_stars)).setStarCount(stars);
        // Nickname and portrait are read from UserInfo once, at construction, so the poster does
        // not follow later profile changes.
        GlideApp.with(context).load(UserInfo.instance().getPortrait()).circleCrop().into((ImageView) posterView.findViewById(R.id.share_pic_portrait));
        GlideApp.with(context).load(imgUrl).centerCrop().into((ImageView) posterView.findViewById(R.id.share_pic_cover));
    }

    @Override
    public void show() {
        super.show();
        // The QR code is fetched once, the first time a listener-built poster is shown.
        if (onViewByBitmapListener != null && !fetched) {
            fetched = true;
            new PraiseResultPresenter(context, this).fetchQRCode(clsId);
        }
    }

    @Override
    public void rendData(String url) {
        // A SimpleTarget is used instead of into(qrView), so the code knows when the image is
        // ready before taking the snapshot.
        GlideApp.with(context).load(url).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                qrView.setImageDrawable(resource);
                // The snapshot is taken after the next layout pass, so it shows the QR code.
                posterView.post(new Runnable() {
                    @Override
                    public void run() {
                        // The listener is non-null here, because the presenter that calls rendData
                        // is only created in show() when a listener is set.
                        onViewByBitmapListener.onViewByBitmapListener(ShotScreenUtils.getViewBp(posterView));
                    }
                });
            }
        });
    }

    @Override
    public void showLoading(Context context) {
        LoadingDialog.make(context).show();
    }

    @Override
    public void hideLoading(Context context) {
        LoadingDialog.cancel();
    }

    @Override
    public void showToast(String msg) {
        ToastUtils.showToast(context, msg);
    }

    public interface OnViewByBitmapListener {
        void onViewByBitmapListener(Bitmap bitmap);
    }
}
