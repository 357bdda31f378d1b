/*
 * Turns a tag into navigation: type 1 opens the shop screen with the tag's shop id, type 2 opens
 * the special-sale screen carrying the whole tag, and any other type does nothing.
 */
package com.priretec.goods.extra;

import android.app.Activity;
import android.content.Intent;

import com.priretec.goods.R;
import com.priretec.goods.product.ShopActivity;
import com.priretec.goods.store.TFSpecialSaleActivity;
import com.priretec.goods.store.TFTagInfo;

public class TagJumpParser {

    public static void parse(Activity activity, TFTagInfo tag){
        if (tag.getTagType() == 1){
            Intent intent = new Intent(activity, ShopActivity.class);
            intent.putExtra("id", tag.getShopId());
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }
        else if (tag.getTagType() == 2){
            Intent intent = new Intent(activity, TFSpecialSaleActivity.class);
            // Passing the tag object as an extra requires TFTagInfo to be Serializable or
            // Parcelable.
            intent.putExtra("tagInfo", tag);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }
    }

}
