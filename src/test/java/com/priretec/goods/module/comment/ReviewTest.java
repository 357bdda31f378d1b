/*
 * Checks reviews end to end against the test server: a line's review with photos from the order
 * list, the line-by-line star rating of a whole order, and how the review form refuses empty text
 * or a line that was already reviewed. Screens are opened from the order list with click() and
 * next(), photos come from the chooser activity started for result, and every outcome is confirmed
 * on the backend through orders(), order() and page(), not only by the screen.
 */
package com.priretec.goods.module.comment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priretec.goods.R;
import com.priretec.goods.order.MyOrderActivity;
import com.priretec.goods.order.OrderTestCase;
import com.priretec.goods.user.AppraiseActivity;
import com.priretec.goods.user.OrderInfo;
import com.zhihu.matisse.MatisseActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reviews: a line's review with photos from the order list, and the star rating of a whole order. */
public class ReviewTest extends OrderTestCase {

    @Test
    public void reviewWithPhotosThenTheSharePoster() throws Exception {
        login("13800000001");
        // Three coloured photos are placed in the device gallery, so the chooser grid shows 3
        // items.
        photos(Color.RED, Color.GREEN, Color.BLUE);
        MyOrderActivity list = orderList();
        click(list, "评价");
        ProductNewAppraiseActivity form = next(list, ProductNewAppraiseActivity.class);
        ((EditText) form.findViewById(R.id.et_appraise)).setText("很合身 好穿");

        RecyclerView pics = form.findViewById(R.id.recycleView);
        layout(form);
        // The first cell of the photo list opens the chooser, which the test starts itself from
        // the recorded intent for result.
        pics.getChildAt(0).performClick();
        Intent choose = shadowOf(form).getNextStartedActivityForResult().intent;
        MatisseActivity chooser = start(MatisseActivity.class, choose);
        LinearLayout chooserView = (LinearLayout) ((android.view.ViewGroup) layout(chooser).findViewById(android.R.id.content)).getChildAt(0);
        GridView grid = (GridView) chooserView.getChildAt(0);
        assertEquals(3, grid.getAdapter().getCount());
        // Items 0 and 2 are picked, so two of the three photos are returned.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        // The chooser layout's second child confirms the selection and sets the result that is
        // then delivered to the form.
        chooserView.getChildAt(1).performClick();
        shadowOf(form).receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        settle();
        // With two photos picked the list holds 3 cells, one more than the pictures; the backend
        // later stores exactly the 2 photos.
        assertEquals(3, pics.getAdapter().getItemCount());

        click(form, "发布");
        waitFor(form::isFinishing);
        JSONObject line = orders("-1").getJSONObject(0).getJSONArray("ORDER_DETAILS").getJSONObject(0);
        JSONObject comment = line.getJSONArray("COMMENT").getJSONObject(0);
        // The content is stored URL-encoded, so it is decoded before the comparison.
        assertEquals("很合身 好穿", URLDecoder.decode(comment.getString("CONTENT"), "UTF-8"));
        // No star was touched, so the stored 5 is the form's default rating.
        assertEquals(5, comment.getInt("STATISFICATION_INDEX"));
        JSONArray media = page("ProductCommentFilter", 0, 20, json("PROD_ID", line.get("PROD_CLS_ID")))
                .getJSONObject("DATA").getJSONArray("COMMENTS").getJSONObject(0).getJSONArray("MEDIA_LIST");
        assertEquals(2, media.length());
        // The uploaded photos are served from the test server's files path, which shows they were
        // uploaded rather than linked locally.
        assertTrue(media.getJSONObject(0).getString("MEDIA_URL").startsWith(server.url() + "/files/"));

        PraiseResultActivity done = next(form, PraiseResultActivity.class);
        assertEquals("评价成功", ((TextView) done.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("休闲直筒长裤", ((TextView) done.findViewById(R.id.text_product_name)).getText().toString());
        // The result screen opens a share dialog by itself; tapping the share-to-friend option
        // closes it.
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        share.findViewById(R.id.layou_share_friend).performClick();
        assertTrue(!share.isShowing());
    }

    /**
     * AppraiseActivity as OrderDetailActivity opens it (extra "order"); the detail keeps its 评价
     * button hidden, so nothing in the running app reaches it.
     */
    @Test
    public void starRatingAnOrderLineByLine() throws Exception {
        login("13800000001");
        JSONObject received = orders("4").getJSONObject(0);
        AppraiseActivity rate = start(AppraiseActivity.class, new Intent().putExtra("order", new OrderInfo(received)));
        ViewGroup lines = rate.findViewById(R.id.apprise_content_view);
        // The received order has two lines, and each gets its own rating row in the content view.
        assertEquals(2, lines.getChildCount());
        ViewGroup first = (ViewGroup) lines.getChildAt(0);

        click(rate, "提交");
        assertEquals("请输入评价内容", ShadowToast.getTextOfLatestToast());
        ((EditText) first.getChildAt(1)).setText("做工不错");
        click(rate, "提交");
        // Text alone is not enough: without a star rating the submit fails with this toast.
        assertEquals("评价上传失败", ShadowToast.getTextOfLatestToast());

        // Within a line, child 0 is the header row; its child 2 holds the stars and its child 3
        // the label that names the chosen rating.
        ViewGroup stars = (ViewGroup) ((ViewGroup) first.getChildAt(0)).getChildAt(2);
        // Tapping the star at index 3 gives a rating of 4, which is stored as the line's
        // satisfaction index.
        stars.getChildAt(3).performClick();
        assertEquals("好", ((TextView) ((ViewGroup) first.getChildAt(0)).getChildAt(3)).getText().toString());
        click(rate, "提交");
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
        assertEquals(2, first.getChildCount());
        JSONObject comment = order(received.getString("ORDER_NO")).getJSONArray("ORDER_DETAILS").getJSONObject(0).getJSONArray("COMMENT").getJSONObject(0);
        assertEquals(4, comment.getInt("STATISFICATION_INDEX"));

        ViewGroup second = (ViewGroup) lines.getChildAt(1);
        ((EditText) second.getChildAt(1)).setText("好用");
        ((ViewGroup) ((ViewGroup) second.getChildAt(0)).getChildAt(2)).getChildAt(4).performClick();
        click(rate, "提交");
        // Once both lines are rated the order moves to status 10 and leaves the list of received
        // orders.
        assertEquals(10, order(received.getString("ORDER_NO")).getInt("STATUS"));
        assertEquals(0, orders("4").length());
    }

    @Test
    public void reviewFormNeedsTextAndShowsARefusal() throws Exception {
        login("13800000001");
        MyOrderActivity list = orderList();
        click(list, "评价");
        ProductNewAppraiseActivity form = next(list, ProductNewAppraiseActivity.class);
        click(form, "发布");
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());

        JSONObject received = orders("4").getJSONObject(0);
        JSONObject line = received.getJSONArray("ORDER_DETAILS").getJSONObject(0);
        // A comment is posted straight to the backend for the first line of the first received
        // order, so the form's later submit finds that line already reviewed.
        assertEquals(200, post("ProductCommentAdd", json("ORDER_ID", received.get("ID"), "ORDER_DETAIL_ID", line.get("ID"),
                "SATISFACTION_INDEX", 3, "CONTENT", "ok")).getInt("CODE"));
        ((EditText) form.findViewById(R.id.et_appraise)).setText("再评一次");
        click(form, "发布");
        assertEquals("该商品已评价", ShadowToast.getTextOfLatestToast());
        // The refusal is shown as a toast and the form stays open, so the user can still leave the
        // screen themselves.
        assertTrue(!form.isFinishing());
    }
}
