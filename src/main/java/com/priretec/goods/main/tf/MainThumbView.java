/*
 * Shows a product picker: a narrow scrollable column of square thumbnails on the left and, on the
 * right, a large image with a name, a price, a second price line and a buy button. Content comes
 * from either setTemplateInfo (items plus a JSON button parameter) or setMainModel (up to four
 * product maps). Each setter takes effect only on its first call, building thumbnails and then
 * calling loadBigImgView, which creates the right column and its text views. Clicking a thumbnail
 * swaps the big image through thumbViewClick, and the buy button reports an id to the
 * OnMainThumbListener. Whether templateInfo is set decides which branch both click handlers take.
 */
package com.priretec.goods.main.tf;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priretec.goods.R;
import com.priretec.goods.Utils.GMallScroll;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.main.MainModel;

import java.util.HashMap;

import org.json.JSONObject;

public class MainThumbView extends LinearLayout {

    private Context context;
    private LinearLayout leftView,rightView;
    /**
     * itemWidth is one fifth of the width left after margins; chooseTag is the selected thumbnail
     * index and starts at 0, matching the first item shown large.
     */
    private int itemWidth,chooseTag;
    /**
     * The big image, kept so that thumbnail clicks can load into it.
     */
    private ImageView orginImage;
    /**
     * Created in loadBigImgView, so they are null until one of the setters has run.
     */
    private TextView nameView,priceView,countView;
    private OnMainThumbListener listener;
    /**
     * Product id from the template's button JSON; used only in template mode, and 0 when that JSON
     * is empty or has no ID.
     */
    private int clsId;
    private MainModel mainModel;

    /**
     * Multiplier applied to every margin, padding and fixed height in this view.
     */
    private int density;
    private TFTemplateInfo templateInfo;

    public MainThumbView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public MainThumbView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView(){
        setBackgroundColor(getResources().getColor(R.color.viewBg));
        setOrientation(VERTICAL);

        // The cast drops the fraction, e.g. 2.75 becomes 2, so all dp-based sizes here scale by
        // the whole part only.
        density = (int)MallUtil.screenDensity(context);
        int screenWidth = MallUtil.screenWidth(context);

        LinearLayout bLayout = new LinearLayout(context);
        bLayout.setOrientation(HORIZONTAL);
        bLayout.setBackgroundColor(Color.WHITE);
        LayoutParams bgLayout = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        bgLayout.setMargins(0,density*10,0,density*10);
        addView(bLayout,bgLayout);


        // Three 10dp margins plus five item widths fill the screen: for a 1080 px screen at
        // density 3, itemWidth is (1080 - 90) / 5 = 198, giving a 198 px left column and a 792 px
        // right column.
        itemWidth = (screenWidth - density*30)/5;
        GMallScroll scrollView = new GMallScroll(context);
        scrollView.setBackgroundColor(Color.WHITE);
        LayoutParams sLayout = new LayoutParams(itemWidth,LayoutParams.MATCH_PARENT);
        sLayout.setMargins(density*10,0,density*10,0);
        bLayout.addView(scrollView,sLayout);

        leftView = new LinearLayout(context);
        leftView.setBackgroundColor(Color.WHITE);
        leftView.setOrientation(VERTICAL);
        leftView.setPadding(0,density*5,0,density*5);
        LayoutParams lLayout = new LayoutParams(itemWidth,LayoutParams.WRAP_CONTENT);
        scrollView.addView(leftView,lLayout);

        rightView = new LinearLayout(context);
        rightView.setBackgroundColor(Color.WHITE);
        rightView.setOrientation(VERTICAL);
        // Four item widths wide, so the big image inside it can be a square of itemWidth*4.
        LayoutParams rLayout = new LayoutParams(itemWidth*4,LayoutParams.WRAP_CONTENT);
        rLayout.setMargins(0,0,density*10,0);
        bLayout.addView(rightView,rLayout);
    }

    public void setTemplateInfo(TFTemplateInfo templateInfo) {
        // Only the first call takes effect; later calls return without rebuilding anything.
        if(this.templateInfo != null){
            return;
        }
        this.templateInfo = templateInfo;
        // Each thumbnail's tag is its item index, which its click handler passes to
        // thumbViewClick.
        for (int i = 0;i < templateInfo.getItemArr().size();i++) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setBackgroundColor(Color.WHITE);
            imageView.setTag(i);
            LayoutParams iLayout = new LayoutParams(itemWidth, itemWidth);
            iLayout.setMargins(0, 0, 0, density*15);
            leftView.addView(imageView, iLayout);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    int tag = (int) view.getTag();
                    thumbViewClick(tag);
                }
            });

            String mediaUrl = templateInfo.getItemArr().get(i).getMediaUrl();
            String imageUrl = MallUtil.qnUrl(mediaUrl, itemWidth, itemWidth);
            GlideApp.with(this).load(imageUrl)
                    .placeholder(getResources().getDrawable(R.drawable.placehold_main)).into(imageView);
        }

        // The first item also supplies the big image, sized at four item widths; an empty item
        // list makes get(0) throw.
        String mediaUrl = templateInfo.getItemArr().get(0).getMediaUrl();
        String imageUrl = MallUtil.qnUrl(mediaUrl,itemWidth*4,itemWidth*4);
        loadBigImgView(imageUrl);
        // Without a button parameter the text views stay empty and clsId stays 0.
        if(TextUtils.isEmpty(templateInfo.getButtonParam())){
            return;
        }
        try {
            // Expects the keys NAME, PRICE and ID; missing ones fall back to an empty name, price
            // 0 and id 0, while malformed JSON is only logged and the fields not yet set are left
            // as they were.
            JSONObject jsonObject = new JSONObject(templateInfo.getButtonParam());
            String productName = jsonObject.optString("NAME","");
            nameView.setText(productName);

            String price = "¥"+MallUtil.doubleToString(jsonObject.optDouble("PRICE",0));
            priceView.setText(price);
            // In template mode the second line shows the same price string as priceView.
            countView.setText(price);

            clsId = jsonObject.optInt("ID",0);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public void setMainModel(MainModel aModel){
        // Only the first call takes effect, as in setTemplateInfo.
        if(this.mainModel != null){
            return;
        }
        this.mainModel = aModel;
        for (int i = 0;i < aModel.getProducts().size();i++) {
            // At most four thumbnails are built; products after the fourth are ignored.
            if(i == 4){
                break;
            }
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setBackgroundColor(Color.WHITE);
            imageView.setTag(i);
            LayoutParams iLayout = new LayoutParams(itemWidth,itemWidth);
            iLayout.setMargins(0,0,0,density*20);
            leftView.addView(imageView,iLayout);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    int tag = (int) view.getTag();
                    thumbViewClick(tag);
                }
            });
            // Each product must be a HashMap whose cover value is a String; any other type throws
            // ClassCastException.
            HashMap<String,Object> map = (HashMap<String, Object>) aModel.getProducts().get(i);
            String mediaUrl = (String) map.get("cover");

            GlideApp.with(this).load(mediaUrl)
                    .placeholder(getResources().getDrawable(R.drawable.placehold_main)).into(imageView);
        }

        // The first product fills the big image and the text; an empty product list makes get(0)
        // throw.
        HashMap<String,Object> map = (HashMap<String, Object>) aModel.getProducts().get(0);
        String mediaUrl = (String) map.get("cover");
        loadBigImgView(mediaUrl);
        String productName = (String) map.get("name");
        nameView.setText(productName);

        String price = "¥"+map.get("salePrice");
        priceView.setText(price);
        // The second line joins the list price with a fixed sales label that does not come from
        // the map.
        String count = "¥"+map.get("price")+"  "+ "已销售300件";
        countView.setText(count);

    }

    private void loadBigImgView(String mediaUrl){
        // Builds the whole right column and appends it to rightView; it has to run before any text
        // is set, because it is where nameView, priceView and countView are created.
        ImageView imageView = new ImageView(context);
        imageView.setBackgroundColor(getResources().getColor(R.color.viewBg));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        LayoutParams iLayout = new LayoutParams(itemWidth*4,itemWidth*4);
        rightView.addView(imageView,iLayout);
        orginImage = imageView;

        RelativeLayout relativeLayout = new RelativeLayout(context);
        relativeLayout.setBackgroundColor(Color.WHITE);
        LayoutParams rLayout = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        rightView.addView(relativeLayout,rLayout);

        nameView = new TextView(context);
        nameView.setTextColor(getResources().getColor(R.color.textNormal));
        nameView.setGravity(Gravity.CENTER_VERTICAL);
        nameView.setSingleLine(true);
        nameView.setTextSize(13);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        // Generated ids let the RelativeLayout rules below refer to these views.
        nameView.setId(View.generateViewId());
        RelativeLayout.LayoutParams nLayout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,density*20);
        nLayout.addRule(RelativeLayout.ALIGN_PARENT_START);
        relativeLayout.addView(nameView,nLayout);

        priceView = new TextView(context);
        priceView.setTextColor(getResources().getColor(R.color.banner_red));
        priceView.setGravity(Gravity.CENTER_VERTICAL);
        priceView.setId(View.generateViewId());
        priceView.setBackgroundColor(Color.WHITE);
        priceView.setTextSize(13);
        RelativeLayout.LayoutParams pLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,density*20);
        // The price sits under the name, and the count line under the price, all aligned to the
        // start edge.
        pLayout.addRule(RelativeLayout.BELOW,nameView.getId());
        pLayout.addRule(RelativeLayout.ALIGN_PARENT_START);
        relativeLayout.addView(priceView,pLayout);

        countView = new TextView(context);
        countView.setTextColor(getResources().getColor(R.color.colorLightGray));
        countView.setGravity(Gravity.CENTER_VERTICAL);
        countView.setBackgroundColor(Color.WHITE);
        countView.setTextSize(13);
        RelativeLayout.LayoutParams cLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,density*20);
        cLayout.addRule(RelativeLayout.ALIGN_PARENT_START);
        cLayout.addRule(RelativeLayout.BELOW,priceView.getId());
        relativeLayout.addView(countView,cLayout);

        TextView buyView = new TextView(context);
        buyView.setBackground(getResources().getDrawable(R.drawable.corner_red_bg));
        buyView.setText("立即购买");
        buyView.setTextColor(Color.WHITE);
        buyView.setTextSize(12);
        buyView.setGravity(Gravity.CENTER);
        buyView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                buyProductAction();
            }
        });
        buyView.setPadding(density*5,0,density*5,0);
        RelativeLayout.LayoutParams bLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,density*30);
        bLayout.setMargins(0,density*5,density*10,0);
        // The buy button sits at the end edge below the name, level with the price and count
        // lines.
        bLayout.addRule(RelativeLayout.ALIGN_PARENT_END);
        bLayout.addRule(RelativeLayout.BELOW,nameView.getId());
        relativeLayout.addView(buyView,bLayout);

        // The image loads only after the text and button views are added; the placeholder shows
        // until Glide delivers it.
        GlideApp.with(this).load(mediaUrl)
                .placeholder(getResources().getDrawable(R.drawable.placehold_main)).into(imageView);

    }

    private void thumbViewClick(int tag){
        // Clicking the thumbnail that is already selected does nothing; since chooseTag starts at
        // 0, the first click on the first thumbnail is ignored too.
        if(tag == chooseTag){
            return;
        }
        chooseTag = tag;

        // Template mode swaps only the image, using the raw media URL without qnUrl sizing; the
        // name, price and clsId stay as the button JSON set them.
        if(templateInfo != null){
            TFTemplateItem item = templateInfo.getItemArr().get(tag);
            GlideApp.with(this).load(item.getMediaUrl())
                    .placeholder(getResources().getDrawable(R.drawable.placehold_main)).into(orginImage);
            return;
        }

        // Model mode swaps the image, the name and both price lines for the chosen product.
        HashMap<String,Object> map = (HashMap<String, Object>) mainModel.getProducts().get(tag);
        String mediaUrl = (String) map.get("cover");
        GlideApp.with(this).load(mediaUrl)
                .placeholder(getResources().getDrawable(R.drawable.placehold_main)).into(orginImage);
        String productName = (String) map.get("name");
        nameView.setText(productName);
        String price = "¥"+map.get("salePrice");
        priceView.setText(price);

        String count = "¥"+map.get("price")+"  "+ "已销售300件";
        countView.setText(count);
    }

    /**
     * 立即购买
     */
    public void buyProductAction(){

        // In template mode the id comes from the button JSON, whichever thumbnail is selected.
        if(templateInfo != null){
            if(listener != null){
                listener.buyAction(clsId);
            }
            return;
        }

        // Needs setMainModel to have run; the id entry must be an Integer or the cast throws, and
        // a null id throws NullPointerException on unboxing.
        HashMap<String,Object> map = (HashMap<String, Object>) mainModel.getProducts().get(chooseTag);
        // This local shadows the clsId field.
        int clsId = (int) map.get("id");
        if(listener != null){
            listener.buyAction(clsId);
        }
    }

    public void setOnMainThumbListener(OnMainThumbListener aListener){
        this.listener = aListener;
    }

    public interface OnMainThumbListener{

        void buyAction(int clsId);

    }

}
