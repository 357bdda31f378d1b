/*
 * Drives the notes screens under Robolectric against seeded community data: each test signs in as
 * a seeded user or stays signed out, opens the notes tab or starts a screen with its extras, and
 * taps views found by their visible text. Checks cover the views and also the stored data, read
 * back through note(), page() and post(). A tap that starts a screen is followed by follow() or
 * next() to reach the started activity or its intent. settle() and layout() run after actions that
 * send requests or change a list, so the assertions see the finished state.
 */
package com.priretec.goods.note;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priretec.goods.MainActivity;
import com.priretec.goods.R;
import com.priretec.goods.Utils.UserInfo;
import com.priretec.goods.login.TFLoginActivity;
import com.priretec.goods.main.NoteConcernBean;
import com.priretec.goods.main.NotePersonalActivity;
import com.priretec.goods.module.photoChoose.CommentMainActivity;
import com.priretec.goods.module.photoChoose.NoteDetialsActivity;
import com.priretec.goods.module.photoChoose.PhotoChooseActivity;
import com.priretec.goods.module.photoChoose.videoplay.VideoPlayActivity;
import com.priretec.goods.note.activity.MoreTopicActivity;
import com.priretec.goods.note.mineNote.MineNoteActivity;
import com.priretec.goods.note.noteTopic.NoteTopicActivity;
import com.priretec.goods.user.UserInfoActivity;
import com.priretec.goods.note.activity.NoteTvListActivity;
import com.priretec.goods.note.activity.detail.NoteTVDetailActivity;
import com.priretec.goods.note.noteDiscover.NoteDetailCellCountView;
import com.priretec.goods.product.TFProductActivity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reading the notes community from the notes tab: discover, brand videos, notes, comments, topics, profiles. */
public class NotesTest extends NoteCase {

    @Test
    public void discoverShowsHotTopicsAndTheCategoryWaterfall() throws Exception {
        // Signed in as the first seeded user; the later category tap and list checks run on that
        // user's notes tab.
        login("13800000001");
        MainActivity main = notesTab();
        View tab = main.findViewById(R.id.main_tab_container);
        // Each topic name is also the assertion message, so a failure names the missing topic.
        for (String topic : new String[]{"夏日穿搭", "好物分享", "我的厨房"}) {
            assertNotNull(topic, text(tab, topic));
        }
        // "推荐" lists every note; the category "穿搭" only its own
        assertNotNull(text(tab, "周末炖一锅汤"));
        assertNotNull(text(tab, "这口锅的素材图"));
        tap(tab, "穿搭");
        // The category tap replaces the list's rows, and layout binds the new rows before text()
        // searches them.
        layout(main);
        assertNotNull(text(tab, "白T配亚麻衬衫"));
        // The soup note showed under "推荐" above, so its absence here proves the category list
        // replaced the rows instead of adding to them.
        assertNull(text(tab, "周末炖一锅汤"));
    }

    @Test
    public void brandVideosPlayWithRecommendationsAndLeadToProducts() throws Exception {
        // No login: brand videos and their detail open for a signed-out user.
        MainActivity main = notesTab();
        View tab = main.findViewById(R.id.main_tab_container);
        tap(tab, "什物TV");
        // The video list must be loaded and bound before its title can be found and tapped.
        advance(600);
        layout(main);
        tap(tab, "一件T恤的诞生");
        NoteTVDetailActivity detail = follow(main, NoteTVDetailActivity.class);
        assertNotNull(text(detail, "棉语旗舰店"));
        assertNotNull(text(detail, "纯棉圆领T恤"));
        // the recommendation below opens that video in the same screen
        TextView other = text(detail.findViewById(R.id.tv_detail_list_view), "铸铁锅开锅指南");
        assertNotNull(other);
        android.widget.ListView list = detail.findViewById(R.id.tv_detail_list_view);
        // Climbs from the title's TextView to the list's direct child, because performItemClick
        // needs that row and its position from getPositionForView.
        View row = (View) other.getParent();
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        list.performItemClick(row, list.getPositionForView(row), 0);
        // The item click loads the other video into the same detail activity, so its store name
        // replaces the first one.
        settle();
        layout(detail);
        assertNotNull(text(detail, "木作家居馆"));
        tap(detail.findViewById(R.id.note_detail_header_good), "珐琅铸铁汤锅");
        // The product id arrives as a String extra, while the video detail below takes an int id.
        assertEquals("105", next(detail, TFProductActivity.class).getStringExtra("id"));
        // each opened video counts a view
        assertEquals(121, page("BrandCategoryNoteFilter", 1, 10, json("CATEGORY_ID", 1)).getJSONObject("DATA").getJSONArray("NOTES").getJSONObject(0).getInt("VIEW_COUNT"));
    }

    @Test
    public void theLatestVideosListOpensABrandVideo() throws Exception {
        // as the home tab's "最新视频" block opens it
        NoteTvListActivity list = start(NoteTvListActivity.class, new Intent().putExtra("code", "container_03"));
        layout(list);
        assertNotNull(text(list, "一件T恤的诞生"));
        // the play mark on the video's cover
        ViewGroup tile = (ViewGroup) text(list.findViewById(R.id.note_tv_list_recycle), "铸铁锅开锅指南").getParent();
        ((ViewGroup) tile.getChildAt(0)).getChildAt(1).performClick();
        assertEquals(2, next(list, NoteTVDetailActivity.class).getIntExtra("id", 0));
    }

    @Test
    public void aNoteShowsItsTaggedImagesAndTakesLikesCollectsAndComments() throws Exception {
        login("13800000001");
        MainActivity main = notesTab();
        tap(main.findViewById(R.id.main_tab_container), "白T配亚麻衬衫");
        NoteDetialsActivity detail = follow(main, NoteDetialsActivity.class);
        assertEquals("白T配亚麻衬衫，通勤也清爽", ((TextView) detail.findViewById(R.id.note_friend_content_view)).getText().toString());
        // the tag on the first image opens its product
        touch(text(detail.findViewById(R.id.tag_content), "纯棉圆领T恤"));
        assertEquals("101", next(detail, TFProductActivity.class).getStringExtra("id"));

        // Children of the count row by index: 0 opens a dialog, 1 likes, 2 collects, and 3 opens
        // the comment thread, as the later tests use it.
        ViewGroup counts = detail.findViewById(R.id.note_friend_cell_count);
        counts.getChildAt(1).performClick();
        settle();
        counts.getChildAt(2).performClick();
        settle();
        // The collect click shows up as IS_FOLLOWED on note 301, and the like click as IS_LIKED.
        JSONObject note = note(301);
        assertEquals(1, note.getInt("IS_LIKED"));
        assertEquals(1, note.getInt("IS_FOLLOWED"));
        // Both counters read "1" after one click each; count() reads the second child of a
        // counter.
        assertEquals("1", count(counts, 1));
        assertEquals("1", count(counts, 2));

        counts.getChildAt(0).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Dismissing this dialog matters: the comment sheet is found below through
        // getLatestDialog.
        ShadowDialog.getLatestDialog().dismiss();

        detail.findViewById(R.id.note_friend_cell_bottom_view).performClick();
        settle();
        // The sheet is reached through the dialog's root view, which holds both the input and the
        // commit button.
        View sheet = ShadowDialog.getLatestDialog().findViewById(R.id.et_comment).getRootView();
        ((TextView) sheet.findViewById(R.id.et_comment)).setText("请问尺码偏大吗");
        sheet.findViewById(R.id.tv_commit).performClick();
        settle();
        assertNotNull(text(detail.findViewById(R.id.note_friend_cell_comment), "请问尺码偏大吗"));
        // The signed-out test still sees 2 after its refused comment, so this one comment takes
        // the count from 2 to 3.
        assertEquals(3, note(301).getInt("TOTAL_COMMENT_COUNT"));
    }

    @Test
    public void videoNotesPlayInAVerticalFeedWithLikesCommentsAndProducts() throws Exception {
        login("13800000001");
        MainActivity main = notesTab();
        tap(main.findViewById(R.id.main_tab_container), "亚麻衬衫上身看看");
        VideoPlayActivity feed = follow(main, VideoPlayActivity.class);
        RecyclerView rows = feed.findViewById(R.id.recyclerview);
        // the tapped video first, then the other video notes
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals("亚麻衬衫上身看看", ((TextView) feed.findViewById(R.id.text_video_content)).getText().toString());
        feed.findViewById(R.id.img_video_favor).performClick();
        settle();
        assertEquals(1, note(304).getInt("IS_LIKED"));
        // The good detail opens product 102, the product of video note 304.
        feed.findViewById(R.id.text_video_good_detail).performClick();
        assertEquals("102", next(feed, TFProductActivity.class).getStringExtra("id"));
        feed.findViewById(R.id.img_video_comment).performClick();
        assertEquals(304, next(feed, CommentMainActivity.class).getIntExtra("id", 0));
    }

    @Test
    public void aCommentThreadTakesCommentsAndReplies() throws Exception {
        // Signed in as the second seeded user, the writer of note 301.
        login("13800000002");
        MainActivity main = notesTab();
        tap(main.findViewById(R.id.main_tab_container), "白T配亚麻衬衫");
        NoteDetialsActivity detail = follow(main, NoteDetialsActivity.class);
        ((ViewGroup) detail.findViewById(R.id.note_friend_cell_count)).getChildAt(3).performClick();
        CommentMainActivity thread = follow(detail, CommentMainActivity.class);
        assertNotNull(text(thread, "衬衫是什么颜色？"));
        // Replies show as "writer: text" under their parent comment.
        assertNotNull(text(thread, "李木木: 雾蓝色哦"));

        // a reply to the seed comment, the list's first row, goes to its writer and shows under it
        tap(thread.findViewById(R.id.recycleView), "衬衫是什么颜色？");
        View sheet = ShadowDialog.getLatestDialog().findViewById(R.id.et_comment).getRootView();
        ((TextView) sheet.findViewById(R.id.et_comment)).setText("偏冷一点的蓝");
        sheet.findViewById(R.id.tv_commit).performClick();
        settle();
        assertNotNull(text(thread, "李木木: 偏冷一点的蓝"));
        // Replies to comment 401 on note 301, newest first, so index 0 is the one just sent.
        JSONArray replies = page("SocialChatFilter", 1, 10, json("SOURCE_ID", 301, "PARENT_ID", 401)).getJSONArray("DATA");
        assertEquals("偏冷一点的蓝", replies.getJSONObject(0).getString("TEXT_CONTENT"));
        // The reply goes to user 10001, the writer of comment 401, not to the note's writer.
        assertEquals("10001", replies.getJSONObject(0).getString("TO_USER_ID"));

        ((TextView) thread.findViewById(R.id.et_comment)).setText("是浅雾蓝");
        thread.findViewById(R.id.tv_commit).performClick();
        settle();
        assertNotNull(text(thread.findViewById(R.id.recycleView), "是浅雾蓝"));

        // the whole thread under the seed comment
        tap(thread.findViewById(R.id.recycleView), "查看2条回复");
        CommentMainActivity replyThread = follow(thread, CommentMainActivity.class);
        assertNotNull(text(replyThread, "雾蓝色哦"));
        assertNotNull(text(replyThread, "偏冷一点的蓝"));
    }

    @Test
    public void topicsAreFollowedListTheirNotesAndTakeNewOnes() throws Exception {
        login("13800000001");
        // Storage and camera permissions let the post button below reach PhotoChooseActivity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        MainActivity main = notesTab();
        tap(main.findViewById(R.id.main_tab_container), "查看更多");
        // Rows go into the table before follow() builds the screen, so its first request already
        // sees them.
        List<com.alibaba.fastjson.JSONObject> topics = table("topics");
        for (int i = 0; i < 8; i++) {
            // Each copy is a cloned map, so putting a new ID and NAME leaves the seed topic
            // unchanged.
            com.alibaba.fastjson.JSONObject extra = (com.alibaba.fastjson.JSONObject) topics.get(0).clone();
            extra.put("ID", 100 + i);
            extra.put("NAME", "话题" + i);
            topics.add(extra);
        }
        MoreTopicActivity more = follow(main, MoreTopicActivity.class);
        RecyclerView moreList = more.findViewById(R.id.more_topic_recycle);
        // Page size 10: the seed's three topics plus eight copies make 11, so the first page shows
        // 10.
        assertEquals(10, moreList.getAdapter().getItemCount());
        // at the end, a pull up adds the next page, not the first one again
        moreList.scrollToPosition(9);
        layout(more);
        pullUp(more.findViewById(R.id.more_topic_refresh));
        // 11 = 10 + the one topic on page 2; reloading page 1 would give 20.
        assertEquals(11, moreList.getAdapter().getItemCount());
        // Back to the top so the "好物分享" row is laid out and can be tapped.
        moreList.scrollToPosition(0);
        layout(more);
        tap(moreList, "好物分享");
        NoteTopicActivity topic = follow(more, NoteTopicActivity.class);
        assertNotNull(text(topic, "用过才推荐"));
        assertNotNull(text(topic.findViewById(R.id.note_topic_recycler), "这口锅的素材图"));
        // The topic's list holds only notes tagged with it, so the note under another topic is
        // absent.
        assertNull(text(topic.findViewById(R.id.note_topic_recycler), "白T配亚麻衬衫"));

        topic.findViewById(R.id.topic_follow_button).performClick();
        settle();
        assertEquals("已关注", ((TextView) topic.findViewById(R.id.topic_follow_button)).getText().toString());
        assertEquals("共有1人关注", ((TextView) topic.findViewById(R.id.topic_follow_count)).getText().toString());
        // Topic 2 is the one opened above, and its stored row now reads followed.
        assertTrue(page("SocialTopicFilter", 1, 10, json("SOCIAL_TOPIC_ID", 2)).getJSONArray("DATA").getJSONObject(0).getBoolean("IS_FOLLOWED"));

        // posting from the topic page carries the topic on to the release screens
        topic.findViewById(R.id.note_topic_issue).performClick();
        next(topic, PhotoChooseActivity.class);
        // The post button stores the topic in the UserInfo singleton's map, where the release
        // screens read it; the id is stored as an int.
        assertEquals("好物分享", UserInfo.instance().getIssueTopicMap().get("title"));
        assertEquals(2, UserInfo.instance().getIssueTopicMap().get("id"));
    }

    @Test
    public void myNotesCollectionsAndLikesWithTheSignature() throws Exception {
        login("13800000002");
        // The first two posts are the second user's own actions, on note 302 and on writer 10001.
        post("FavoriteModify", json("USER_ID", "10002", "SOURCE_ID", 302, "SOURCE_TYPE", 5));
        post("FavoriteModify", json("USER_ID", "10002", "FOLLOWED_USER_ID", "10001", "SOURCE_TYPE", 8));
        // These two are the first user's actions on notes 301 and 303, which the 获赞与收藏 count of 2
        // below is checked against.
        post("FavoriteModify", json("USER_ID", "10001", "SOURCE_ID", 301, "SOURCE_TYPE", 9));
        post("FavoriteModify", json("USER_ID", "10001", "SOURCE_ID", 303, "SOURCE_TYPE", 5));
        MainActivity main = mainTab(4);
        main.findViewById(R.id.personal_header_portrait).performClick();
        MineNoteActivity mine = follow(main, MineNoteActivity.class);
        // The header counts the second user's three notes.
        assertNotNull(text(mine, "所有笔记∙3"));
        // 关注 counts the writers followed; 获赞与收藏 the likes and collections of the own notes
        assertNotNull(text(mine.findViewById(R.id.mine_note_attention), "1"));
        assertNotNull(text(mine.findViewById(R.id.mine_note_collection), "2"));
        View pager = mine.findViewById(R.id.mine_note_view_pager);
        assertNotNull(text(pager, "亚麻衬衫上身看看"));
        // The soup note is not the user's own, so it appears only on the collected tab.
        assertNull(text(pager, "周末炖一锅汤"));
        tap(mine.findViewById(R.id.mine_note_segment), "收藏");
        layout(mine);
        assertNotNull(text(pager, "周末炖一锅汤"));
        // a pull up on the collected and the liked list asks for the next page, not the first again
        tap(mine.findViewById(R.id.mine_note_segment), "赞过");
        layout(mine);
        // Pager children 1 and 2 are the collected and the liked list; each holds one row, and a
        // repeated first page would show 2.
        for (int i = 1; i < 3; i++) {
            View list = ((ViewGroup) pager).getChildAt(i);
            pullUp(list.findViewById(R.id.refresh_recycle_view_refresh));
            assertEquals(1, ((RecyclerView) list.findViewById(R.id.refresh_recycle_view_recycle)).getAdapter().getItemCount());
        }

        // The signature opens an input dialog, and its ensure button saves the text.
        mine.findViewById(R.id.mine_note_describe).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.input_edit_view)).setText("爱穿亚麻");
        dialog.findViewById(R.id.input_text_ensure).performClick();
        settle();
        assertEquals("爱穿亚麻", ((TextView) mine.findViewById(R.id.mine_note_describe)).getText().toString());
        // The new text is stored as the profile's DESCRIPTION, not only shown on the screen.
        assertEquals("爱穿亚麻", post("SocialProfileFilter", json("USER_ID", "10002")).getJSONArray("DATA").getJSONObject(0).getString("DESCRIPTION"));

        mine.findViewById(R.id.mine_note_header_button).performClick();
        next(mine, UserInfoActivity.class);
    }

    @Test
    public void anAuthorsProfileShowsTheirCountsAndNotes() throws Exception {
        login("13800000001");
        // The note's JSON is parsed into the bean; the Parcelable cast picks the putExtra overload
        // that takes a Parcelable.
        NoteConcernBean author = com.alibaba.fastjson.JSON.parseObject(note(301).toString(), NoteConcernBean.class);
        Intent intent = new Intent(context, NotePersonalActivity.class).putExtra("data", (Parcelable) author);
        NotePersonalActivity profile = start(NotePersonalActivity.class, intent);
        layout(profile);
        // 10001 follows 10002
        assertEquals("1", ((TextView) profile.findViewById(R.id.tv_fs)).getText().toString());
        View notes = profile.findViewById(R.id.viewPager);
        assertNotNull(text(notes, "白T配亚麻衬衫"));
        // The profile lists only the author's notes, so another writer's soup note is absent.
        assertNull(text(notes, "周末炖一锅汤"));
    }

    @Test
    public void theFollowedChannelAndNoteActionsAskASignedOutUserToSignIn() throws Exception {
        // Signed out: every action below that needs a user leads to the login screen.
        MainActivity main = notesTab();
        View tab = main.findViewById(R.id.main_tab_container);
        tap(tab, "关注");
        tap(tab, "登录");
        next(main, TFLoginActivity.class);

        // Back to "推荐" so the note can be found and tapped.
        tap(tab, "推荐");
        tap(tab, "白T配亚麻衬衫");
        NoteDetialsActivity detail = follow(main, NoteDetialsActivity.class);
        ((ViewGroup) detail.findViewById(R.id.note_friend_cell_count)).getChildAt(1).performClick();
        next(detail, TFLoginActivity.class);
        detail.findViewById(R.id.note_friend_cell_bottom_view).performClick();
        next(detail, TFLoginActivity.class);
        // The like attempt sent nothing, so the stored like count stays 0.
        assertEquals(0, note(301).getInt("TOTAL_LIKED"));

        // the thread's own input is refused by the backend, and an empty one is not sent
        ((ViewGroup) detail.findViewById(R.id.note_friend_cell_count)).getChildAt(3).performClick();
        CommentMainActivity thread = follow(detail, CommentMainActivity.class);
        thread.findViewById(R.id.tv_commit).performClick();
        // An empty input only shows the toast; no request goes out.
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        ((TextView) thread.findViewById(R.id.et_comment)).setText("路过");
        thread.findViewById(R.id.tv_commit).performClick();
        settle();
        // The backend refused the comment, so the count stays at its seeded 2.
        assertEquals(2, note(301).getInt("TOTAL_COMMENT_COUNT"));
    }

    @Test
    public void theFollowedChannelListsFollowedWritersAndOwnNotes() throws Exception {
        login("13800000002");
        MainActivity main = notesTab();
        View tab = main.findViewById(R.id.main_tab_container);
        tap(tab, "关注");
        RecyclerView followed = main.findViewById(R.id.note_friend_view_list);
        // 李木木 follows nobody: only the own three notes, newest first
        assertEquals(3, followed.getAdapter().getItemCount());
        // The second user's own newest note is among the three.
        assertNotNull(text(followed, "亚麻衬衫上身看看"));
        // once the writer is followed, a pull brings in the writer's notes
        post("FavoriteModify", json("USER_ID", "10002", "FOLLOWED_USER_ID", "10001", "SOURCE_TYPE", 8));
        pullDown(main.findViewById(R.id.note_friend_view_refresh_layout));
        // 4 = the own three notes + the one note of writer 10001 followed above.
        assertEquals(4, followed.getAdapter().getItemCount());
    }

    /** The number a counter of a note's count row shows. */
    private static String count(ViewGroup counts, int index) {
        // A counter's second child is its number's TextView; its first child is not read here.
        return ((TextView) ((ViewGroup) counts.getChildAt(index)).getChildAt(1)).getText().toString();
    }
}
