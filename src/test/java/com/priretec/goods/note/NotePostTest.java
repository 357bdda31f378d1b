/*
 * Posts photo and video notes through the real publish screens and checks what the backend stored.
 * A test starts at the notes tab's post button via openPostButton(), or starts a publish screen
 * directly with the extras it expects. It then walks through album, tagging, topic, place, cover
 * and product pickers. Screens started for result get their results back through receiveResult,
 * and screens started plainly are opened with follow(). Each publish is checked three ways: the
 * EventBus refresh event in events, the intent back to MainActivity, and the note that
 * newestNote() and served() read back from the server.
 */
package com.priretec.goods.note;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaMetadataRetriever;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.priretec.goods.Gallery;
import com.priretec.goods.MainActivity;
import com.priretec.goods.R;
import com.priretec.goods.Utils.LocationUtils;
import com.priretec.goods.attach.SearchActivity;
import com.priretec.goods.base.MessageEvent;
import com.priretec.goods.login.TFLoginActivity;
import com.priretec.goods.module.photoChoose.ImageTagActivity;
import com.priretec.goods.module.photoChoose.NoteReleaseActivity;
import com.priretec.goods.module.photoChoose.PhotoChooseActivity;
import com.priretec.goods.module.photoChoose.PreviewVideoActivity;
import com.priretec.goods.module.photoChoose.TakePhotoFragment;
import com.priretec.goods.module.photoChoose.VideoReleaseActivity;
import com.priretec.goods.module.photoChoose.bean.ImageBean;
import com.priretec.goods.module.photoChoose.bean.ImageTagBean;
import com.priretec.goods.module.photoChoose.fragment.UpdateVideoCoverActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Posting photo and video notes from the notes tab's post button. The device's gallery is a MediaStore provider
 * answering rows for files put in the app's own storage; the camera and the media decoder are Robolectric's shadows.
 */
public class NotePostTest extends NoteCase {

    /** The refresh the publishers post to the notes lists. */
    public static class NoteListEvents {
        /**
         * Messages are kept in arrival order, and a test only checks that the refresh message is
         * among them.
         */
        final List<String> messages = new ArrayList<>();

        @Subscriber
        public void on(MessageEvent event) {
            messages.add(event.getMessage());
        }
    }

    /**
     * The one listener per test instance; openPostButton() registers it, so tests that skip that
     * method see no events.
     */
    private final NoteListEvents events = new NoteListEvents();

    @Before
    public void emptyGallery() {
        // Runs before each test so the gallery provider is in place before files are added to
        // Gallery.images or Gallery.videos.
        Gallery.install();
    }

    /** Signed in, with the permissions the post screens check, a gallery and the notes tab's post button tapped. */
    private PhotoChooseActivity openPostButton() throws Exception {
        login("13800000001");
        grantPostPermissions();
        EventBus.getDefault().register(events);
        MainActivity main = notesTab();
        ViewGroup discover = main.findViewById(R.id.template_list_relative_layout);
        // The post button is the last child of the discover layout.
        discover.getChildAt(discover.getChildCount() - 1).performClick();
        return follow(main, PhotoChooseActivity.class);
    }

    private static void grantPostPermissions() {
        // Storage, camera, audio and fine location are granted together; without them the post
        // button shows a permission toast instead of opening the chooser.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private File file(String path, byte[] content) throws Exception {
        // Files go under the app's own files directory, creating missing folders, so the gallery
        // rows point at real readable files.
        File f = new File(context.getFilesDir(), path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), content);
        return f;
    }

    /** The RecyclerView with the given id whose adapter has loaded rows (background loads are waited for). */
    private static RecyclerView loaded(Activity a, int id, int nth) throws InterruptedException {
        // The list is cleared on every poll because collect() only appends; otherwise views from
        // earlier polls would build up.
        List<View> found = new ArrayList<>();
        waitFor(() -> {
            found.clear();
            collect(a.getWindow().getDecorView(), id, found);
            // nth picks among several views sharing the id, such as the photo and video album
            // pages that are laid out side by side; the wait ends only once that list has bound
            // rows.
            return found.size() > nth && ((RecyclerView) found.get(nth)).getChildCount() > 0;
        });
        return (RecyclerView) found.get(nth);
    }

    private static void collect(View v, int id, List<View> found) {
        if (v.getId() == id) {
            found.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), id, found);
            }
        }
    }

    /** The window of the dialog fragment shown under tag. */
    private static View dialog(FragmentActivity a, String tag) throws InterruptedException {
        // settle() lets the fragment transaction commit first, so the tag lookup finds the dialog
        // fragment just requested.
        settle();
        return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getDialog().getWindow().getDecorView();
    }

    /** The page a pager of fragments shows now (its other pages stay laid out beside it). */
    private static View shownPage(android.support.v4.view.ViewPager pager) {
        // The adapter's item at the current index gives the fragment of the page in view, so text
        // is looked up there rather than on a neighbour page.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
    }

    /** The activity started from a screen waiting on uploads and the backend. */
    private static Intent waitStarted(Activity from) throws InterruptedException {
        // peek leaves the intent in place while polling, and the get that follows pops it, so it
        // is not read by a later next().
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    /** The newest note of user 10001 as the backend keeps it. */
    private JSONObject newestNote() throws Exception {
        return page("NoteFilter", 1, 1, json("USER_ID", "10001")).getJSONArray("DATA").getJSONObject(0);
    }

    private byte[] served(String url) throws Exception {
        // The stored media URL is fetched back so the uploaded bytes can be compared with the file
        // that was posted.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void aPhotoNoteFromTheAlbumWithAProductTagTopicAndPlace() throws Exception {
        // The served copy of the upload must match these bytes exactly.
        byte[] picture = {(byte) 0x89, 'P', 'N', 'G', 7, 7, 7};
        Gallery.images.add(file("DCIM/linen.png", picture));
        PhotoChooseActivity choose = openPostButton();

        RecyclerView album = loaded(choose, R.id.recycleView, 0);
        album.getChildAt(0).performClick();
        TextView selected = choose.findViewById(R.id.tv_right);
        // Tapping one album cell selects it, and the counter in the top bar reports 1 picked.
        assertEquals("已选择1个", selected.getText().toString());
        selected.performClick();
        ImageTagActivity tagging = follow(choose, ImageTagActivity.class);

        tagging.findViewById(R.id.ll_tag).performClick();
        // The tag picker is a dialog fragment under the tag addTag; picking a product puts its
        // name on the image.
        View picker = dialog(tagging, "addTag");
        tap(picker, "纯棉圆领T恤");
        assertNotNull(text(tagging.findViewById(R.id.tag_content), "纯棉圆领T恤"));
        tagging.findViewById(R.id.tv_right).performClick();
        NoteReleaseActivity release = follow(tagging, NoteReleaseActivity.class);

        ((EditText) release.findViewById(R.id.et)).setText("新买的T恤，很软");
        release.findViewById(R.id.rl_tab).performClick();
        // The topic picker is the dialog fragment under the tag ss.
        tap(dialog(release, "ss"), "我的厨房");
        assertEquals("我的厨房", ((TextView) release.findViewById(R.id.tv_topic)).getText().toString());

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLongitude(116.46);
        here.setLatitude(39.91);
        LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // LocationUtils keeps a static instance; clearing it makes the place lookup use a fresh
        // one that reads the location set up just above.
        Field single = LocationUtils.class.getDeclaredField("instance");
        single.setAccessible(true);
        single.set(null, null);
        release.findViewById(R.id.rl_location).performClick();
        settle();
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "国贸商城");
        assertEquals("国贸商城", ((TextView) release.findViewById(R.id.tv_location)).getText().toString());

        release.findViewById(R.id.tv_right).performClick();
        // Publishing waits on uploads and the backend, so the test polls until the release screen
        // starts MainActivity.
        Intent back = waitStarted(release);
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(events.messages.contains("refreshNoteList"));

        JSONObject note = newestNote();
        assertEquals("新买的T恤，很软", note.getString("TEXT_CONTENT"));
        // The topic picked as 我的厨房 is stored with id 3.
        assertEquals(3, note.getInt("SOCIAL_TOPIC_ID"));
        JSONObject media = note.getJSONArray("SOCIAL_MEDIA_LIST").getJSONObject(0);
        assertArrayEquals(picture, served(media.getString("MEDIA_URL")));
        JSONObject tag = note.getJSONArray("SOCIAL_MEDIA_TAG_LIST").getJSONObject(0);
        assertEquals(101, tag.getInt("SOURCE_ID"));
        // The product tag points at the stored photo through MEDIA_ID, and its SOURCE_ID is
        // product 101.
        assertEquals(media.getInt("ID"), tag.getInt("MEDIA_ID"));

        // the notes tab shows it
        MainActivity main = start(MainActivity.class, back);
        main.changeTabItem(1);
        settle();
        assertNotNull(text(main.findViewById(R.id.main_tab_container), "新买的T恤，很软"));
    }

    @Test
    public void aVideoNoteFromTheAlbumWithANewCoverAndALinkedProduct() throws Exception {
        byte[] video = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 1, 2, 3};
        File clip = file("Movies/soup.mp4", video);
        Gallery.videos.add(clip);
        Bitmap frame = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        // The clip is given a 3000 ms duration and frames at four times from the start to the end;
        // the cover picker is expected to list 3 of them.
        ShadowMediaMetadataRetriever.addMetadata(clip.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        for (long us : new long[]{1, 1000000, 2000000, 3000000}) {
            ShadowMediaMetadataRetriever.addFrame(clip.getAbsolutePath(), us, frame);
        }
        PhotoChooseActivity choose = openPostButton();

        // Switching to the video tab binds the video album, which is the second RecyclerView with
        // the shared id.
        choose.findViewById(R.id.radiobutton_video).performClick();
        settle();
        RecyclerView videos = loaded(choose, R.id.recycleView, 1);
        videos.getChildAt(0).performClick();
        settle();
        choose.findViewById(R.id.tv_right).performClick();
        VideoReleaseActivity release = follow(choose, VideoReleaseActivity.class);

        // a new cover: a frame picked from the video
        release.findViewById(R.id.roundImagview).performClick();
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "修改封面");
        Intent toCover = next(release, UpdateVideoCoverActivity.class);
        // The cover screen is started with a copy of the recorded intent, and its result is
        // returned to the release screen under the original intent.
        UpdateVideoCoverActivity cover = start(UpdateVideoCoverActivity.class, new Intent(toCover));
        RecyclerView frames = loaded(cover, R.id.recyclerview, 0);
        assertEquals(3, frames.getAdapter().getItemCount());
        cover.findViewById(R.id.tv_right).performClick();
        String coverPath = shadowOf(cover).getResultIntent().getStringExtra("coverPath");
        // The chosen frame is written to the file named in coverPath, so a non-empty file shows
        // the cover was saved.
        assertTrue(new File(coverPath).length() > 0);
        shadowOf(release).receiveResult(toCover, Activity.RESULT_OK, shadowOf(cover).getResultIntent());

        // the preview plays the picked video
        release.findViewById(R.id.roundImagview).performClick();
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "预览视频");
        PreviewVideoActivity preview = follow(release, PreviewVideoActivity.class);
        assertEquals(clip.getAbsolutePath(), preview.getIntent().getStringExtra("videoPath"));

        // the linked product from the search screen's picker
        release.findViewById(R.id.rl_good).performClick();
        Intent toSearch = next(release, SearchActivity.class);
        // FROM 1 opens the search screen as a product picker: clicking a result sets a result
        // instead of opening the product.
        assertEquals(1, toSearch.getIntExtra("FROM", 0));
        SearchActivity search = start(SearchActivity.class, new Intent(toSearch));
        EditText words = search.findViewById(R.id.search_edit_text);
        words.setText("锅");
        // Sending the search action runs the search for the typed word.
        words.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        GridView results = search.findViewById(R.id.search_grid_view);
        View first = results.getChildAt(0);
        results.performItemClick(first, 0, 0);
        shadowOf(release).receiveResult(toSearch, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        assertEquals("珐琅铸铁汤锅", ((TextView) release.findViewById(R.id.tv_good)).getText().toString());

        ((EditText) release.findViewById(R.id.et)).setText("炖汤全过程");
        release.findViewById(R.id.tv_right).performClick();
        assertEquals(MainActivity.class.getName(), waitStarted(release).getComponent().getClassName());
        assertTrue(events.messages.contains("refreshNoteList"));

        JSONObject note = newestNote();
        assertEquals("炖汤全过程", note.getString("TEXT_CONTENT"));
        // A video note is stored with CONTENT_TYPE 3 and its media with MEDIA_TYPE 2, and its
        // linked product 105 is stored as the tag's source.
        assertEquals(3, note.getInt("CONTENT_TYPE"));
        JSONObject media = note.getJSONArray("SOCIAL_MEDIA_LIST").getJSONObject(0);
        assertEquals(2, media.getInt("MEDIA_TYPE"));
        assertArrayEquals(video, served(media.getString("MEDIA_URL")));
        assertEquals(105, note.getJSONArray("SOCIAL_MEDIA_TAG_LIST").getJSONObject(0).getInt("SOURCE_ID"));
    }

    @Test
    public void postingNeedsASignedInUserWithCameraAndAlbumAccess() throws Exception {
        MainActivity main = notesTab();
        ViewGroup discover = main.findViewById(R.id.template_list_relative_layout);
        View post = discover.getChildAt(discover.getChildCount() - 1);
        post.performClick();
        // Before login, the post button only opens the login screen.
        next(main, TFLoginActivity.class);

        login("13800000001");
        post.performClick();
        assertEquals("请打开相机相册权限", ShadowToast.getTextOfLatestToast());
        // Without permissions nothing is started, not even the chooser.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aNoteNeedsTextAndTakesANewTopicFromTheSearchWords() throws Exception {
        login("13800000001");
        ImageBean picture = new ImageBean();
        picture.setPath(file("DCIM/pan.png", new byte[]{1, 2, 3}).getAbsolutePath());
        // The release screen is started directly with one picture under pathList, the extra the
        // tagging screen sends it.
        NoteReleaseActivity release = start(NoteReleaseActivity.class,
                new Intent().putParcelableArrayListExtra("pathList", new ArrayList<>(Arrays.asList(picture))));
        // The number of notes is counted so the refused publish below can be shown to add none.
        int notes = page("NoteFilter", 1, 50, null).getJSONArray("DATA").length();

        release.findViewById(R.id.tv_right).performClick();
        settle();
        assertEquals("说点什么吧...", ShadowToast.getTextOfLatestToast());
        assertEquals(notes, page("NoteFilter", 1, 50, null).getJSONArray("DATA").length());

        // a topic not found by the search words is created under the shown category and chosen
        release.findViewById(R.id.rl_tab).performClick();
        View picker = dialog(release, "ss");
        EditText words = picker.findViewById(R.id.et_search);
        words.setText("露营装备");
        words.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        // A search word that matches no topic offers a create option; choosing it makes the topic
        // and selects it.
        tap(picker, "创建新话题：露营装备");
        assertEquals("露营装备", ((TextView) release.findViewById(R.id.tv_topic)).getText().toString());
        JSONObject topic = page("SocialTopicFilter", 1, 20, json("NAME", "露营装备")).getJSONArray("DATA").getJSONObject(0);
        // The new topic is created under category 1, the category the picker shows.
        assertEquals(1, topic.getInt("TOPIC_CATEGORY_ID"));
    }

    @Test
    public void theCameraPagesTakeAPhotoAndRecordAVideo() throws Exception {
        PhotoChooseActivity choose = openPostButton();
        android.support.design.widget.TabLayout tabs = choose.findViewById(R.id.tabLayout);
        // Tab 2 is the camera's photo page and tab 1 its video page.
        tabs.getTabAt(2).select();
        settle();
        choose.findViewById(R.id.iv_take_pic).performClick();
        settle();
        // the device's camera (Robolectric's) focuses
        Field camera = TakePhotoFragment.class.getDeclaredField("mCamera");
        camera.setAccessible(true);
        Camera opened = (Camera) camera.get(choose.getSupportFragmentManager().findFragmentById(R.id.fl_content));
        shadowOf(opened).invokeAutoFocusCallback(true, opened);
        settle();
        Intent tagging = next(choose, ImageTagActivity.class);
        ArrayList<ImageBean> taken = tagging.getParcelableArrayListExtra("selectImgs");
        // The photo is handed to the tagging screen as a saved file.
        assertTrue(new File(taken.get(0).getPath()).exists());

        tabs.getTabAt(1).select();
        settle();
        View record = choose.findViewById(R.id.img_start_record);
        record.performClick();
        settle();
        // The first click starts recording and the second stops it before the next button hands
        // the recording on.
        record.performClick();
        settle();
        choose.findViewById(R.id.text_next).performClick();
        Intent release = next(choose, VideoReleaseActivity.class);
        assertTrue(release.getStringExtra("videoPath").endsWith(".mp4"));
    }

    @Test
    public void theTagPickerAlsoTagsShopsPlacesAndBoughtProducts() throws Exception {
        login("13800000001");
        ImageBean picture = new ImageBean();
        picture.setPath(file("DCIM/shirt.png", new byte[]{1, 2, 3}).getAbsolutePath());
        ImageTagActivity tagging = start(ImageTagActivity.class, new Intent().putExtra("isAddMore", false).putExtra("edit", false)
                .putParcelableArrayListExtra("selectImgs", new ArrayList<>(Arrays.asList(picture))));
        // Each pair names the picker's tab and then the item to tap on that tab's page.
        for (String[] pick : new String[][]{{"店铺", "棉语旗舰店"}, {"地点", "国贸商城"}, {"已买", "亚麻短袖衬衫"}}) {
            tagging.findViewById(R.id.ll_tag).performClick();
            View picker = dialog(tagging, "addTag");
            tap(picker, pick[0]);
            tap(shownPage(picker.findViewById(R.id.add_tag_pager)), pick[1]);
        }
        tagging.findViewById(R.id.tv_right).performClick();
        ArrayList<ImageBean> tagged = next(tagging, NoteReleaseActivity.class).getParcelableArrayListExtra("pathList");
        List<String> tags = new ArrayList<>();
        for (ImageTagBean tag : tagged.get(0).getImageTagBeans()) {
            tags.add(tag.getSOURCE_TYPE() + ":" + tag.getName() + ":" + tag.getId());
        }
        // Each tag reads as source type, name and id: shop 501 is type 3, the place is type 4 with
        // no id, and the bought product 102 is type 5.
        assertEquals(Arrays.asList("3:棉语旗舰店:501", "4:国贸商城:", "5:亚麻短袖衬衫:102"), tags);
    }

    @Test
    public void morePicturesJoinTheOpenReleaseScreen() throws Exception {
        login("13800000001");
        grantPostPermissions();
        ImageBean first = new ImageBean();
        first.setPath(file("DCIM/one.png", new byte[]{1}).getAbsolutePath());
        Gallery.images.add(file("DCIM/two.png", new byte[]{2}));
        // The screen is built through a controller so the later intent can be delivered with
        // newIntent, as a single-task activity that is already open receives it.
        ActivityController<NoteReleaseActivity> screen = Robolectric.buildActivity(NoteReleaseActivity.class,
                new Intent(context, NoteReleaseActivity.class).putParcelableArrayListExtra("pathList", new ArrayList<>(Arrays.asList(first)))).setup();
        NoteReleaseActivity release = screen.get();
        settle();
        RecyclerView grid = release.findViewById(R.id.recycleView);
        // the picture and the add tile
        assertEquals(2, grid.getAdapter().getItemCount());
        grid.getChildAt(1).performClick();
        PhotoChooseActivity choose = follow(release, PhotoChooseActivity.class);
        // With one picture already chosen, the chooser opened from the add tile allows up to 8
        // more.
        assertEquals(8, choose.getIntent().getIntExtra("max", 0));
        loaded(choose, R.id.recycleView, 0).getChildAt(0).performClick();
        choose.findViewById(R.id.tv_right).performClick();
        ImageTagActivity tagging = follow(choose, ImageTagActivity.class);
        tagging.findViewById(R.id.tv_right).performClick();

        // the release screen is kept (single task) and takes the new picture
        ActivityInfo info = context.getPackageManager().getActivityInfo(new ComponentName(context, NoteReleaseActivity.class), 0);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
        // The intent from the tagging screen is given to the existing release screen instead of a
        // new one, so its grid grows from 2 to 3 cells.
        screen.newIntent(next(tagging, NoteReleaseActivity.class));
        settle();
        assertEquals(3, grid.getAdapter().getItemCount());
        ((EditText) release.findViewById(R.id.et)).setText("两张图");
        release.findViewById(R.id.tv_right).performClick();
        assertEquals(MainActivity.class.getName(), waitStarted(release).getComponent().getClassName());
        // Both pictures, the first one and the one added later, are stored on the note.
        assertEquals(2, newestNote().getJSONArray("SOCIAL_MEDIA_LIST").length());
    }
}
