/*
 * Drives the invitation screens through the UI as logged-in accounts and checks the results
 * against the screen text, the started intents, the clipboard and the dialogs. qrCodes walks a
 * view tree and decodes each bitmap-backed ImageView, so the share screen's QR codes can be
 * compared with the expected share URL. clipboard reads back what a copy button put there. Each
 * test logs in first, because the account decides what the earn tool opens, whether the grade
 * check lets the invite through and whether the privilege-code button appears.
 */
package com.priretec.goods.earn;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.priretec.goods.AppUrl;
import com.priretec.goods.MainActivity;
import com.priretec.goods.R;
import com.priretec.goods.WeChatApp;
import com.priretec.goods.invite.InviteMemberActivity;
import com.priretec.goods.invite.InviteProgressActivity;
import com.priretec.goods.invite.InviteShareActivity;
import com.priretec.goods.views.HeaderGridView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Membership upgrade, the invitation task progress, and invitation posters with QR codes and privilege codes. */
public class InviteTest extends EarnTestCase {

    /**
     * Takes the first item of the primary clip as text; the tests call it only after a copy button
     * has been pressed or a privilege code has been generated.
     */
    private String clipboard() {
        return ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** The texts of the QR codes drawn in this view tree. */
    private static List<String> qrCodes(View v, List<String> found) throws Exception {
        // Only bitmap drawables can be decoded, so other drawables are skipped. A bitmap that
        // qrText cannot read throws ReaderException, which is swallowed so ordinary pictures do
        // not end the walk.
        if (v instanceof ImageView && ((ImageView) v).getDrawable() instanceof BitmapDrawable) {
            try {
                found.add(qrText(((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap()));
            } catch (com.google.zxing.ReaderException e) {
                // a picture, not a code
            }
        }
        // Recurses depth-first in child order, so codes are collected in layout order.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                qrCodes(((ViewGroup) v).getChildAt(i), found);
            }
        }
        // Returns the list it was given, so the caller can pass a fresh ArrayList and use the
        // result directly.
        return found;
    }

    @Test
    public void upgradeMembershipByAPackageProduct() throws Exception {
        login("13800000002");
        Intent intent = tapTool("赚钱");
        // Checks the upgrade code the tool attaches, then opens the screen from that same intent.
        assertEquals("UPGRADE_EQUITY_MEMBER_LV2", intent.getStringExtra("code"));
        InviteMemberActivity upgrade = follow(intent);
        String shown = texts(upgrade);
        assertTrue(shown, shown.contains("升级黄金会员"));
        assertTrue(shown.contains("亚麻短袖衬衫 | ¥159.00 | 送365天团长权益 | 天丝四件套（拼团） | ¥329.00 | 送365天团长权益"));
        HeaderGridView grid = upgrade.findViewById(R.id.invite_member_grid_view);
        // Child index, position and id are all 2. The started product intent is read back rather
        // than followed, and it must carry id 102.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        Intent product = shadowOf(upgrade).getNextStartedActivity();
        assertEquals("102", product.getStringExtra("id"));
    }

    @Test
    public void invitationPostersCarryMyQrCodeAndShareToWeChat() throws Exception {
        login("13800000001");
        WeChatApp.install();
        MainActivity main = mainTab(4);
        tap(withText(main, "邀请团长"));
        InviteShareActivity share = follow(shadowOf(main).getNextStartedActivity());
        assertTrue(texts(share).contains("我的邀请码： | 100001 | 复制 | 生成特权邀请码 | 邀请码:100001 | 邀请码:100001 | 复制邀请码 | 分享海报"));
        // The expected URL is the OAuth URL with a share code and type 2 appended; both posters
        // must encode exactly this string.
        String url = AppUrl.OauthUrl() + "&shareCode=10001&type=2";
        List<String> codes = qrCodes(share.getWindow().getDecorView(), new ArrayList<>());
        // Exactly two decodable codes are expected, so any other bitmap on the screen that decoded
        // as a code would break this count.
        assertEquals(2, codes.size());
        assertEquals(url, codes.get(0));
        assertEquals(url, codes.get(1));
        share.findViewById(R.id.invite_share_bottom_copy).performClick();
        assertEquals("100001", clipboard());

        // settle() runs before the clipboard is read, because the privilege code appears there
        // only after the generation completes.
        tap(withText(share, "生成特权邀请码"));
        settle();
        String code = clipboard();
        // Only the leading P is fixed. The dialog message is therefore checked by splicing in
        // whatever code was copied.
        assertTrue(code.startsWith("P"));
        assertEquals("亲，您的特权邀请码:" + code + "已为你复制到剪切板",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        share.findViewById(R.id.invite_share_bottom_share).performClick();
        // The share dialog lists destinations, and the moments entry is tapped. The WeChat intent
        // is started on the Application, not on the activity, so the test waits on the
        // Application's shadow until something has been started.
        tap(shown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "朋友圈"));
        Application app = (Application) context;
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent wx = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm.sdk.openapi.WXImageObject", wx.getStringExtra("_wxobject_identifier_"));
        // Scene 1 is the timeline scene in the WeChat SDK request. A non-empty image payload shows
        // that the poster bitmap was produced and encoded.
        assertEquals(1, wx.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        assertTrue(wx.getByteArrayExtra("_wximageobject_imageData").length > 0);
    }

    @Test
    public void invitationsFollowTheGradeAndTheTaskProgress() throws Exception {
        login("13800000002");
        MainActivity main = mainTab(4);
        tap(withText(main, "邀请团长"));
        // For this account the tap is refused: no activity starts, and a toast says this grade
        // cannot invite that level yet.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("您暂时不能邀请该级别会员，快去升级会员权限吧~", ShadowToast.getTextOfLatestToast());

        // The membership-card tool leads to the task progress instead. This account has invited 0
        // of 3 people and reached 0 of 500.00 in sales.
        InviteProgressActivity progress = follow(tapTool("尊享会员卡"));
        String shown = texts(progress);
        assertTrue(shown, shown.contains("已经邀请0人，还差3人，加油哦~ | 0/3人 | 销售业绩已完成0%，加油哦~ | 0.00/500.00元 | 立即邀请好友"));
        tap(withText(progress, "立即邀请好友"));
        Intent intent = shadowOf(progress).getNextStartedActivity();
        // The progress screen passes level 1 to the share screen. At that level the invite code is
        // still shown, but the privilege-code button is absent.
        assertEquals(1, intent.getIntExtra("level", 0));
        InviteShareActivity share = follow(intent);
        shown = texts(share);
        assertTrue(shown, shown.contains("我的邀请码： | 100002 | 复制 | 邀请码:100002"));
        assertFalse(shown.contains("生成特权邀请码"));
    }
}
