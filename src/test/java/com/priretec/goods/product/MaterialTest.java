/*
 * Drives a product page's material tab under Robolectric, with a fake gallery and a fake WeChat. A
 * shop owner saves a post's images and copied text, shares picked images to WeChat or the system
 * share sheet, follows the post's writer, collects the post, and publishes a post of their own
 * with a photo picked from the album. materialTab logs the owner in and opens the tab. list gives
 * its post list, next pops the next started activity after checking its class, and saved lists the
 * files written to the album folder. The @Before step sets up storage and grants permissions,
 * which the last test partly revokes.
 */
package com.priretec.goods.product;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.priretec.goods.Gallery;
import com.priretec.goods.MainActivity;
import com.priretec.goods.R;
import com.priretec.goods.ShopTestCase;
import com.priretec.goods.WeChatApp;
import com.priretec.goods.extra.MaterialShareActivity;
import com.priretec.goods.module.photoChoose.NoteReleaseActivity;
import com.priretec.goods.module.photoChoose.PhotoChooseActivity;
import com.priretec.goods.product.beans.MaterialItemMedia;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.priretec.goods.product.ProductTest.texts;
import static com.priretec.goods.product.ProductTest.withText;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The material tab of a product page (ProductMaterialView), which shop owners see: save a post's images,
 * share picked ones to WeChat Moments, follow or collect, and post material of their own.
 */
public class MaterialTest extends ShopTestCase {

    /**
     * Runs before each test, so every test starts with the gallery installed and storage, camera
     * and audio permissions granted.
     */
    @Before
    public void device() throws Exception {
        // as on a device, the public pictures folder lies in the external storage the app's FileProvider shares
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        // Gallery.images, filled in the posting test, is what the photo picker later shows.
        Gallery.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    /** A shop owner's product page (the pot) with its material tab (样图实拍) tapped. */
    private TFProductActivity materialTab() throws Exception {
        // Logs in the owner each time, so calling it again after posting reloads the tab for the
        // same user, as the posting test's last check does.
        login("13800000001");
        TFProductActivity a = start(TFProductActivity.class, new Intent().putExtra("id", "105"));
        a.findViewById(R.id.tf_product_material_view).performClick();
        settle();
        texts(list(a));
        return a;
    }

    /** The images the app has saved to the album. */
    private static List<File> saved() {
        // Lists the "image" folder under the public pictures folder; if nothing has been saved yet
        // listFiles gives null and Arrays.asList throws, so callers use it only after a save.
        return Arrays.asList(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "image").listFiles());
    }

    private static ListView list(Activity a) {
        return a.findViewById(R.id.product_material_list_view);
    }

    /**
     * Pops rather than peeks, so each started intent is consumed once; a started activity is
     * expected, since a null here fails at getComponent.
     */
    private static Intent next(Activity a, Class<?> cls) {
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void saveAPostsImagesThenShareThePickedOnesToWeChatMoments() throws Exception {
        TFProductActivity a = materialTab();
        List<String> shown = texts(list(a));
        for (String s : new String[]{"李木木", "已关注", "这口锅的素材图，欢迎转发", "5人已发圈"}) {
            assertTrue(s + " in " + shown, shown.contains(s));
        }
        View post = list(a).getChildAt(0);
        post.findViewById(R.id.material_item_cell_download).performClick();
        View tab = a.findViewById(R.id.material_view_frame_layout);
        // The save confirmation appears asynchronously on the tab's overlay, so it is awaited
        // rather than asserted at once.
        waitFor(() -> texts(tab).contains("图片已保存到相册"));
        List<File> saved = saved();
        // One file, since the first post carries a single image, as the share grid's one child
        // later shows.
        assertEquals(1, saved.size());
        // the text is copied for pasting into WeChat, which the overlay opens
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("这口锅的素材图，欢迎转发", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Installed before tapping, so the launch resolves to WeChat's package.
        WeChatApp.install();
        ProductTest.tap(withText(tab, "打开微信"));
        assertEquals(WeChatApp.PACKAGE, shadowOf(a).getNextStartedActivity().getComponent().getPackageName());
        // Opening WeChat also dismisses the saved-to-album overlay.
        assertFalse(texts(tab).contains("图片已保存到相册"));

        post.findViewById(R.id.material_item_cell_share).performClick();
        MaterialShareActivity share = start(MaterialShareActivity.class, next(a, MaterialShareActivity.class));
        GridView grid = share.findViewById(R.id.material_share_grid_view);
        texts(grid);
        assertEquals(1, grid.getChildCount());
        share.findViewById(R.id.material_share_icon).performClick();
        waitFor(() -> WeChatApp.lastRequestPeek() != null);
        List<Uri> images = WeChatApp.lastRequest().getParcelableArrayList(Intent.EXTRA_STREAM);
        assertEquals(1, images.size());
        // The image shared to WeChat is matched by name to the file the download saved.
        assertEquals(saved.get(0).getName(), images.get(0).getLastPathSegment());
    }

    @Test
    public void sharingAgainDownloadsTheImagesPickedSince() throws Exception {
        ArrayList<MaterialItemMedia> images = new ArrayList<>();
        for (int i = 1; i <= 2; i++) {
            // Two image items whose URLs point at the test server's files, passed straight to the
            // share screen with a width and height.
            images.add(new MaterialItemMedia(json("ID", i, "MEDIA_TYPE", 1, "MEDIA_URL", server.url() + "/files/share" + i + ".png")));
        }
        MaterialShareActivity share = start(MaterialShareActivity.class,
                new Intent().putParcelableArrayListExtra("image", images).putExtra("width", 100).putExtra("height", 100));
        GridView grid = share.findViewById(R.id.material_share_grid_view);
        texts(grid);
        // the first image left out of the first share, then picked for the second
        for (int round = 1; round <= 2; round++) {
            // All items start picked. Round 1 taps item 0 and unpicks it, leaving 1 of 2 to send.
            // Round 2 taps it again and picks it, so 2 are sent, the newly picked one downloaded
            // first.
            grid.performItemClick(grid.getChildAt(0), 0, 0);
            share.findViewById(R.id.material_share_icon).performClick();
            waitFor(() -> shadowOf(share).peekNextStartedActivity() != null);
            // The started activity is a chooser whose EXTRA_INTENT carries the images under
            // EXTRA_STREAM.
            Intent send = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(round, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        }
    }

    @Test
    public void postMaterialOfYourOwn() throws Exception {
        File photo = new File(context.getFilesDir(), "pot.jpg");
        // The bytes are checked again after upload, so the post must carry the file unchanged.
        byte[] bytes = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, 1, 2, 3};
        Files.write(photo.toPath(), bytes);
        Gallery.images.add(photo);
        TFProductActivity a = materialTab();
        a.findViewById(R.id.product_material_issue_view).performClick();
        PhotoChooseActivity choose = start(PhotoChooseActivity.class, next(a, PhotoChooseActivity.class));
        RecyclerView album = choose.findViewById(R.id.recycleView);
        // The album loads asynchronously, so the wait ensures there is a row to tap.
        waitFor(() -> album.getChildCount() > 0);
        album.getChildAt(0).performClick();
        // tv_right confirms the picked photo and moves on to the release screen.
        choose.findViewById(R.id.tv_right).performClick();
        NoteReleaseActivity release = start(NoteReleaseActivity.class, next(choose, NoteReleaseActivity.class));
        // the material names its product
        assertTrue(texts(release.findViewById(R.id.note_issue_wrap_layout)).contains("珐琅铸铁汤锅"));
        ((EditText) release.findViewById(R.id.et)).setText("炖汤不粘，颜色很正");
        release.findViewById(R.id.tv_right).performClick();
        waitFor(() -> shadowOf(release).peekNextStartedActivity() != null);
        // Publishing returns to MainActivity.
        next(release, MainActivity.class);

        // Reads the first page of 20 notes for product 105 and expects the new post as the first
        // entry.
        JSONObject mine = page("ProductNoteFilter", 1, 20, json("PRODUCT_CLS_ID", 105)).getJSONArray("DATA").getJSONObject(0);
        assertEquals("炖汤不粘，颜色很正", mine.getString("TEXT_CONTENT"));
        // The post is credited to user 10001, the account materialTab logged in.
        assertEquals("10001", mine.getString("USER_ID"));
        try (InputStream in = new URL(mine.getJSONArray("SOCIAL_MEDIA_LIST").getJSONObject(0).getString("MEDIA_URL")).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
        assertTrue(texts(list(materialTab())).contains("炖汤不粘，颜色很正"));
    }

    @Test
    public void followOrCollectAndWhatSharingAndPostingNeed() throws Exception {
        // only shop owners have the material tab
        login("13800000002");
        // The other account gets the page without the material tab showing.
        assertFalse(start(TFProductActivity.class, new Intent().putExtra("id", "105")).findViewById(R.id.tf_product_material_view).isShown());

        TFProductActivity a = materialTab();
        View post = list(a).getChildAt(0);
        TextView follow = post.findViewById(R.id.material_item_cell_header_attention);
        // The writer is queried as SOURCE_TYPE 8 with id 10002.
        JSONObject writer = json("SOURCE_TYPE", 8, "SOURCE_ID", "10002");
        // The post starts followed ("已关注" in the first test). So the first tap unfollows, reading
        // "关注" with no favorite on record, and the second tap refollows, leaving one.
        follow.performClick();
        waitFor(() -> "关注".equals(follow.getText().toString()));
        assertEquals(0, post("FavoriteFilter", writer).getJSONObject("DATA").getJSONArray("FUNDING_LIST").length());
        follow.performClick();
        waitFor(() -> "已关注".equals(follow.getText().toString()));
        assertEquals(1, post("FavoriteFilter", writer).getJSONObject("DATA").getJSONArray("FUNDING_LIST").length());
        post.findViewById(R.id.material_item_cell_more).performClick();
        ProductTest.tap(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "收藏"));
        waitFor(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
        // Collecting is recorded as SOURCE_TYPE 14 with id 303.
        assertEquals(1, post("FavoriteFilter", json("SOURCE_TYPE", 14, "SOURCE_ID", "303")).getJSONObject("DATA").getJSONArray("FUNDING_LIST").length());

        // sharing needs a picked image; one not saved yet is saved, then offered to the system's share sheet
        post.findViewById(R.id.material_item_cell_share).performClick();
        MaterialShareActivity share = start(MaterialShareActivity.class, next(a, MaterialShareActivity.class));
        GridView grid = share.findViewById(R.id.material_share_grid_view);
        texts(grid);
        // The single image starts picked, so this tap unpicks it and sharing only toasts; the next
        // tap picks it again.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        share.findViewById(R.id.material_share_icon).performClick();
        assertEquals("请选择分享的图片", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(share).getNextStartedActivity());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        share.findViewById(R.id.material_share_icon).performClick();
        waitFor(() -> shadowOf(share).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        // The image is offered as a media store content URI rather than a file path.
        assertEquals(List.of(Uri.parse("content://media/external/images/media/1")), send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        assertEquals(1, saved().size());

        // posting needs the camera and the album
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        a.findViewById(R.id.product_material_issue_view).performClick();
        assertEquals("请打开相机相册权限", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
