/*
 * Shows the screen that follows a product review. It reads the reviewed product and star count
 * from the launching intent, fills in the user and product views, and asks the presenter for a QR
 * code right away. The presenter answers through rendData, which caches the URL, loads the image
 * and opens the share dialogs. The share button reuses the cached URL, or fetches again if none
 * has arrived yet. Sharing snapshots layoutShare into a bitmap and passes the chosen bitmap to
 * WxShareUtils.
 */
package com.priretec.goods.module.comment

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.priretec.goods.R
import com.priretec.goods.Utils.BottomSheetDialogUtils
import com.priretec.goods.Utils.ToastUtils
import com.priretec.goods.Utils.UserInfo
import com.priretec.goods.Utils.WxShareUtils
import com.priretec.goods.Utils.dialog.ShareProfilePicDialog
import com.priretec.goods.base.BaseActivity
import com.priretec.goods.order.OrderCellProduct
import com.priretec.goods.user.AppraiseStarView
import com.dyhdyh.widget.loading.dialog.LoadingDialog
import com.hyphenate.helpdesk.easeui.widget.CircularImage

class PraiseResultActivity : BaseActivity(), IPraiseResultView {

    lateinit var tvTitle: TextView
    lateinit var ivBack: ImageView
    lateinit var textNickName: TextView
    lateinit var imgHead: CircularImage
    lateinit var textProductName: TextView
    lateinit var textProductPrice: TextView
    lateinit var imgProductCover: ImageView
    lateinit var imgQrCode: ImageView
    lateinit var ratingBar: RatingBar
    lateinit var layoutShare: LinearLayout
    lateinit var textShare: TextView
    lateinit var appraiseStarView: AppraiseStarView

    lateinit var orderCellProduct: OrderCellProduct

    var stars: Int = 0
    /**
     * Stays null until rendData runs; the share button checks it to choose between fetching and
     * showing the dialog.
     */
    var qrCodeUrl: String?= null

    /**
     * Built on the first showSharePicDialog call and reused after that, so a later URL does not
     * rebuild it.
     */
    var shareProfilePicDialog: ShareProfilePicDialog? = null
    lateinit var presenter: PraiseResultPresenter

    override fun bindLayout(): Int {
        return R.layout.activity_praise_result
    }

    override fun doBusiness(mContext: Context?) {
        // The keys must match those set in start(); if the "data" extra is missing, the non-null
        // cast throws.
        orderCellProduct = intent.getParcelableExtra("data") as OrderCellProduct
        presenter = PraiseResultPresenter(this, this)
        // Falls back to 0 when no "stars" extra was passed.
        stars = intent.getIntExtra("stars", 0)

        tvTitle = findViewById(R.id.tv_title)
        ivBack = findViewById(R.id.iv_back)
        textNickName = findViewById(R.id.text_nick_name)
        imgHead = findViewById(R.id.img_head)
        appraiseStarView = findViewById(R.id.star_view)
        textProductName = findViewById(R.id.text_product_name)
        textProductPrice = findViewById(R.id.text_product_price)
        imgProductCover = findViewById(R.id.img_product_cover)
        imgQrCode = findViewById(R.id.img_qr_code)
        layoutShare = findViewById(R.id.layout_share_profile)
        textShare = findViewById(R.id.text_share)
        ratingBar = findViewById(R.id.ratingBar)
        ratingBar.rating = stars.toFloat()

        tvTitle.text = "评价成功"
        ivBack.setOnClickListener { finish() }
        // If the first fetch has not yet produced a URL, a tap fetches again, and rendData then
        // opens the dialogs.
        textShare.setOnClickListener {
            if (qrCodeUrl == null) {
                presenter.fetchQRCode("" + orderCellProduct.clsId)
            } else {
                showSharePicDialog(qrCodeUrl!!)
            }
        }

        val userInfo = UserInfo.instance()
        textNickName.text = userInfo.nickName
        Glide.with(this)
                .load(UserInfo.instance().portrait)
                .apply(RequestOptions.bitmapTransform(CircleCrop()).placeholder(resources.getDrawable(R.drawable.icon_myself)))
                .into(imgHead)
        textProductName.text = orderCellProduct.name
        textProductPrice.text = orderCellProduct.price
        Glide.with(this)
                .load(orderCellProduct.imgUrl)
                .apply(RequestOptions.bitmapTransform(CircleCrop()).placeholder(resources.getDrawable(R.drawable.placehold_main)))
                .into(imgProductCover)
        appraiseStarView.setStarCount(stars)
        // get qr code
        presenter.fetchQRCode("" + orderCellProduct.clsId)
    }

    /**
     * Presenter callback. It also runs for the automatic fetch in doBusiness, so the share dialogs
     * open without a tap once the code arrives.
     */
    override fun rendData(url: String) {
        qrCodeUrl = url
        Glide.with(this)
                .load(url)
                .into(object : SimpleTarget<Drawable>() {
                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                        imgQrCode.setImageDrawable(resource)
                    }
                })
        showSharePicDialog(url)
    }

    fun showSharePicDialog(url: String) {
        // The dialog is created lazily because it needs the URL, which only exists after a fetch.
        if (shareProfilePicDialog == null) {
            shareProfilePicDialog = ShareProfilePicDialog(this,
                    orderCellProduct.name,
                    orderCellProduct.price,
                    orderCellProduct.imgUrl,
                    stars,
                    "" + orderCellProduct.clsId,
                    url
            )
        }
        shareProfilePicDialog!!.show()
        shareProfilePicDialog!!.setCanceledOnTouchOutside(true)
        // The snapshot is taken after the picture dialog is shown, so both dialogs end up on
        // screen together.
        showShareBottomDialog(getViewBp(layoutShare))
    }

    companion object {
        /**
         * The only entry point shown here that sets both the "data" and "stars" extras that
         * doBusiness reads.
         */
        fun start(context: Context, orderCellProduct: OrderCellProduct, stars: Int) {
            val intent = Intent(context, PraiseResultActivity::class.java)
            intent.putExtra("data", orderCellProduct)
            intent.putExtra("stars", stars)
            context.startActivity(intent)
        }
    }

    private fun showShareBottomDialog(bitmap: Bitmap) {
        BottomSheetDialogUtils.showShareDialog(this, bitmap, object : BottomSheetDialogUtils.OnShareClickListener<Any> {
            override fun onShareClickListener(data: Any?, type: Int) {
                // The picture dialog is closed before sharing so it does not stay over the share
                // flow.
                if (shareProfilePicDialog != null && shareProfilePicDialog!!.isShowing) {
                    shareProfilePicDialog!!.dismiss()
                }
                // A null payload from the sheet shares nothing.
                if (data != null) {
                    WxShareUtils.shareProfilePic(this@PraiseResultActivity, data as Bitmap, null, type)
                }
            }
        })
    }

    /**
     * Copies what a view draws into a bitmap by measuring it, laying it out and reading its
     * drawing cache. The cache is switched off and destroyed afterwards.
     */
    fun getViewBp(v: View): Bitmap {
        v.isDrawingCacheEnabled = true
        v.buildDrawingCache()
        val bmp: Bitmap

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Exact specs at the current size keep the snapshot the same size as on screen. For
            // example, a 720x400 view gives a 720x400 bitmap.
            v.measure(View.MeasureSpec.makeMeasureSpec(v.width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(v.height, View.MeasureSpec.EXACTLY))
            // The view is laid out at its current position, so measuring does not move it.
            v.layout(v.x.toInt(), v.y.toInt(), v.x.toInt() + v.measuredWidth, v.y.toInt() + v.measuredHeight)

            bmp = Bitmap.createBitmap(v.drawingCache, 0, 0, v.measuredWidth, v.measuredHeight)
        } else {
            // Unspecified specs let the view take its natural content size, and it is then laid
            // out at the origin.
            v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            v.layout(0, 0, v.measuredWidth, v.measuredHeight)

            bmp = Bitmap.createBitmap(v.drawingCache, 0, 0, v.measuredWidth, v.measuredHeight)
        }

        v.isDrawingCacheEnabled = false
        v.destroyDrawingCache()
        return bmp
    }

    override fun showLoading(context: Context) {
        LoadingDialog.make(context).show()
    }

    /**
     * The context is ignored; LoadingDialog.cancel() closes the dialog without it.
     */
    override fun hideLoading(context: Context) {
        LoadingDialog.cancel()
    }

    override fun showToast(msg: String) {
        ToastUtils.showLongToast(this, msg)
    }
}
