/*
 * Parses one product review from a JSON object into fixed fields: reviewer name and portrait, star
 * rating, formatted comment time, order detail id, URL-decoded text and an optional list of media
 * items. All the work happens in the constructor; the getters only return the results.
 */
package com.priretec.goods.product.tf;

import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.module.comment.bean.CommentMedia;

import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

//商品评论;
public class ProductComment {

    private String userName;
    private String content;
    private int star;  //评论等级;
    private String commentTime;
    private int orderDetailId;
    private String potrait;
    private ArrayList<CommentMedia> mediaArr;

    public ProductComment(JSONObject jo){
        userName = jo.optString("USER_NAME", "");
        star = jo.optInt("STATISFICATION_INDEX", 0);
        commentTime = MallUtil.timeDate(jo.optString("COMMENT_TIME", ""), true);
        orderDetailId = jo.optInt("ORDER_DETAIL_ID", 0);
        potrait = jo.optString("POTRAIT", "");
        String encodeContext = jo.optString("CONTENT", "");
        // Content arrives URL-encoded. URLDecoder also turns '+' into a space, and a malformed
        // escape throws, which the catch turns into empty content, so content is never null.
        try {
            if (encodeContext.length() > 0) {
                content = URLDecoder.decode(encodeContext, "UTF-8");  //解码;
            }else{
                content = "";
            }
        }catch (Exception e){
            content = "";
            e.printStackTrace();
        }
        //解析媒体图片;
        JSONArray arr = jo.optJSONArray("MEDIA_LIST");
        // Without a MEDIA_LIST array, mediaArr stays null rather than empty, so callers have to
        // check for null. Otherwise each entry becomes a CommentMedia carrying its type and URL,
        // in array order.
        if (arr != null) {
            mediaArr = new ArrayList<>();
            for (int i = 0; i < arr.length(); ++i) {
                JSONObject obj = arr.optJSONObject(i);
                CommentMedia media = new CommentMedia();
                media.setMEDIA_TYPE(obj.optInt("MEDIA_TYPE"));
                media.setMEDIA_URL(obj.optString("MEDIA_URL"));
                mediaArr.add(media);
            }
        }
    }

    public String getUserName() {
        return userName;
    }

    public String getContent() {
        return content;
    }

    public int getStar() {
        return star;
    }

    public String getCommentTime() {
        return commentTime;
    }

    public int getOrderDetailId() {
        return orderDetailId;
    }

    public String getPotrait() {
        return potrait;
    }

    public ArrayList<CommentMedia> getMediaArr() {
        return mediaArr;
    }
}
