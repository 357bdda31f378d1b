/*
 * End-to-end tests of the account screens: the login hub, phone login by SMS code or password,
 * registration, choosing an inviter, binding WeChat and resetting the password. Screens are
 * chained with helpers: open starts a screen, tap clicks a view and takes the screen it started,
 * and next takes the screen already started. The WeChat app is simulated by WeChatApp.install, and
 * wechatAnswers sends WeChat's reply back to a screen. The server the screens talk to is also
 * queried directly with post and webPage, and sentCode reads the SMS code issued to a phone. The
 * fixture accounts used are 13800000001 (user 10001, 张小棉, also inviter 100001) and 13800000002
 * (user 10002).
 */
package com.priretec.goods.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.priretec.goods.AppUrl;
import com.priretec.goods.MainActivity;
import com.priretec.goods.R;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.UserInfo;
import com.priretec.goods.WeChatApp;
import com.priretec.goods.login.InviteBindActivity;
import com.priretec.goods.login.InviteCodeListActivity;
import com.priretec.goods.login.PhoneLoginActivity;
import com.priretec.goods.login.ResetSecretActivity;
import com.priretec.goods.login.TFLoginActivity;
import com.priretec.goods.login.TFRegisterActivity;
import com.priretec.goods.setting.AboutUSActivity;
import com.priretec.goods.webview.NormalWebActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs H: the login hub, phone login, register, inviter and account creation, password reset. */
public class AccountTest extends AccountTestCase {

    @Test
    public void wechatSignInFromTheMineTab() throws Exception {
        // mineTab gives a MainActivity on the personal tab with nobody logged in, so the header
        // shows its placeholder, which opens the login hub.
        ActivityController<MainActivity> main = mineTab();
        ActivityController<TFLoginActivity> hub = tap(main.get(), main.get().findViewById(R.id.personal_header_none), TFLoginActivity.class);
        // WeChat is installed after the hub opens but before its button is tapped, so the SDK
        // finds the app when the tap happens.
        WeChatApp.install();
        click(hub.get(), R.id.wx_login);
        // the code WeChat gives stands for the WeChat account wx_demo of 13800000002
        wechatAnswers(hub, 0, "demo");
        // Login completes asynchronously; the hub finishing is the sign that it is done.
        waitFor(hub.get()::isFinishing);

        assertEquals("10002", UserInfo.instance().getUserId());
        assertTrue(hub.get().isFinishing());
        // Pausing and resuming makes the personal tab show the logged-in user, so 10002's nickname
        // appears and the placeholder is hidden.
        main.pause().resume();
        settle();
        assertEquals("李木木", text(main.get().findViewById(R.id.personal_header_nick_name)));
        assertEquals(View.GONE, main.get().findViewById(R.id.personal_header_none).getVisibility());
    }

    @Test
    public void agreementAndPrivacyLinksOpenTheBackendsPages() throws Exception {
        ActivityController<MainActivity> main = mineTab();
        ActivityController<TFLoginActivity> hub = tap(main.get(), main.get().findViewById(R.id.personal_header_none), TFLoginActivity.class);
        TextView consent = (TextView) byText(hub.get(), "登录即代表同意" + MallUtil.getSimpleAppName(context) + "用户协议和隐私政策");
        // The two spans come in text order: the agreement link first, then the privacy link.
        ClickableSpan[] links = ((Spanned) consent.getText()).getSpans(0, consent.length(), ClickableSpan.class);
        links[0].onClick(consent);
        // Each link starts a NormalWebActivity whose url extra is the page address; next takes
        // that started screen.
        String agreement = next(hub.get(), NormalWebActivity.class).get().getIntent().getStringExtra("url");
        links[1].onClick(consent);
        String privacy = next(hub.get(), NormalWebActivity.class).get().getIntent().getStringExtra("url");
        assertTrue(agreement, agreement.startsWith(AppUrl.httpUrl() + "/page/") && privacy.startsWith(AppUrl.httpUrl() + "/page/"));
        // The 6 characters of "/page/" are skipped, leaving the path that webPage fetches from the
        // server to check each page's heading.
        assertTrue(webPage(agreement.substring(agreement.indexOf("/page/") + 6)).contains("<h2>用户协议</h2>"));
        assertTrue(webPage(privacy.substring(privacy.indexOf("/page/") + 6)).contains("<h2>隐私政策</h2>"));
        // About's 用户协议 opens the same page
        ActivityController<AboutUSActivity> about = open(AboutUSActivity.class, new Intent());
        assertEquals(agreement, tap(about.get(), about.get().findViewById(R.id.about_us_protocol), NormalWebActivity.class).get().getIntent().getStringExtra("url"));
    }

    @Test
    public void unknownWechatBindsAPhoneAndCreatesTheAccount() throws Exception {
        // The hub is opened on its own, with no MainActivity behind it.
        ActivityController<TFLoginActivity> hub = open(TFLoginActivity.class, new Intent());
        WeChatApp.install();
        click(hub.get(), R.id.wx_login);
        // "newbie" answers with a WeChat account that has no account yet, so the hub starts
        // another screen instead of finishing.
        wechatAnswers(hub, 0, "newbie");
        runUntil(() -> started(hub.get()));

        ActivityController<TFRegisterActivity> reg = next(hub.get(), TFRegisterActivity.class);
        // The unionId extra is the WeChat code prefixed with "wx_", and the register screen's
        // button reads as binding a phone rather than registering.
        assertEquals("wx_newbie", reg.get().getIntent().getStringExtra("unionId"));
        assertEquals("绑定手机号", text(reg.get().findViewById(R.id.account_action_view)));
        type(reg.get(), R.id.phone_login_phone_num, "13900000009");
        click(reg.get(), R.id.phone_login_fetch_code);
        type(reg.get(), R.id.phone_login_code, sentCode("13900000009"));
        click(reg.get(), R.id.account_action_view);

        ActivityController<InviteBindActivity> invite = next(reg.get(), InviteBindActivity.class);
        confirmInviter(invite, "100001");
        assertEquals(MainActivity.class.getName(), shadowOf(invite.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(invite.get().isFinishing());
        assertEquals("13900000009", UserInfo.instance().getPhoneNo());
        String id = UserInfo.instance().getUserId();
        // Logging in by the same UNION_ID now returns the new account, which shows that WeChat was
        // bound to it at creation.
        assertEquals(id, post("Login", json("UNION_ID", "wx_newbie")).getJSONObject("DATA").getString("USER_ID"));
        assertTrue(webPage("member?userId=" + id).contains("我的邀请人：张小棉"));
    }

    @Test
    public void phoneLoginByPasswordClosesTheHub() throws Exception {
        ActivityController<TFLoginActivity> hub = open(TFLoginActivity.class, new Intent());
        ActivityController<PhoneLoginActivity> phone = tap(hub.get(), hub.get().findViewById(R.id.phone_login), PhoneLoginActivity.class);
        // Switches the screen from SMS code to password mode.
        byText(phone.get(), "密码登录").performClick();
        type(phone.get(), R.id.phone_login_phone_num, "13800000001");
        type(phone.get(), R.id.login_secret_field, "123456");
        click(phone.get(), R.id.account_action_view);
        // The bind prompt appears only after a successful login for an account with no WeChat
        // bound, which is why the test waits for it.
        waitFor(() -> phone.get().findViewById(R.id.tf_login_not_bind_button) != null);

        assertEquals("张小棉", UserInfo.instance().getNickName());
        // the account has no WeChat yet: binding is offered, and declined
        click(phone.get(), R.id.tf_login_not_bind_button);
        assertTrue(phone.get().isFinishing());
        assertEquals(100, shadowOf(phone.get()).getResultCode());
        // The phone screen's result is handed back to the hub by hand. Result 100 makes the hub
        // finish too, and the user id stays stored.
        shadowOf(hub.get()).receiveResult(phone.get().getIntent(), 100, null);
        assertTrue(hub.get().isFinishing());
        assertEquals("10001", MallUtil.getUserId(context));
    }

    @Test
    public void newPhoneChoosesAnInviterFromTheListAndLandsOnMain() throws Exception {
        // 13900000008 matches no account, so a code login leads on to choosing an inviter.
        ActivityController<PhoneLoginActivity> phone = open(PhoneLoginActivity.class, new Intent());
        type(phone.get(), R.id.phone_login_phone_num, "13900000008");
        click(phone.get(), R.id.phone_login_fetch_code);
        String code = sentCode("13900000008");
        type(phone.get(), R.id.phone_login_code, code);
        click(phone.get(), R.id.account_action_view);

        waitFor(() -> started(phone.get()));
        ActivityController<InviteBindActivity> invite = next(phone.get(), InviteBindActivity.class);
        ActivityController<InviteCodeListActivity> list = tap(invite.get(), invite.get().findViewById(R.id.tv_no_person), InviteCodeListActivity.class);
        RecyclerView rows = list.get().findViewById(R.id.recycleView);
        // The list's adapter is set only after its data loads, and the layout pass is needed
        // before its rows exist as children.
        waitFor(() -> rows.getAdapter() != null);
        layout(list.get());
        assertEquals("张小棉", text(rows.getChildAt(0).findViewById(R.id.tv_name)));
        rows.getChildAt(0).findViewById(R.id.tv_choose).performClick();
        // Choosing a row starts the bind screen again, carrying the chosen inviter's code.
        Intent chosen = shadowOf(list.get()).getNextStartedActivity();
        // the open bind screen (singleTask) takes the choice; its extras stay
        ActivityInfo info = context.getPackageManager().getActivityInfo(chosen.getComponent(), 0);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
        // Delivering the intent to the bind screen that is already open is what singleTask does;
        // its code field is then filled from the choice.
        invite.newIntent(chosen);
        assertEquals("100001", text(invite.get().findViewById(R.id.et_code)));

        WeChatApp.install();
        // The id is null here because the code field already holds the choice.
        confirmInviter(invite, null);
        assertTrue(UserInfo.instance().isLogin());
        // registered without WeChat: binding it is asked of WeChat, which is refused
        wechatAnswers(invite, BaseResp.ErrCode.ERR_USER_CANCEL, null);
        // Even when WeChat refuses the binding, the flow goes on to MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(invite.get()).getNextStartedActivity().getComponent().getClassName());
        // The new account accepts the MD5 of the SMS code it registered with as its password.
        assertEquals(200, post("Login", json("TEL_PHONE", "13900000008", "PASSWORD", MallUtil.md5(code))).getInt("CODE"));
        assertTrue(webPage("member?userId=" + UserInfo.instance().getUserId()).contains("我的邀请人：张小棉"));
    }

    @Test
    public void resetPasswordThenLogInWithIt() throws Exception {
        ActivityController<PhoneLoginActivity> phone = open(PhoneLoginActivity.class, new Intent());
        byText(phone.get(), "密码登录").performClick();
        ActivityController<ResetSecretActivity> reset = tap(phone.get(), byText(phone.get(), "忘记密码"), ResetSecretActivity.class);
        type(reset.get(), R.id.reset_secret_phone, "13800000002");
        click(reset.get(), R.id.reset_fetch_code);
        // The fetch button stays disabled during the countdown; 61 seconds takes the clock past
        // it.
        assertFalse(reset.get().findViewById(R.id.reset_fetch_code).isEnabled());
        advance(61_000);
        // after the countdown another code can be asked for
        assertTrue(reset.get().findViewById(R.id.reset_fetch_code).isEnabled());
        type(reset.get(), R.id.reset_secret_code, sentCode("13800000002"));
        type(reset.get(), R.id.reset_secret_password, "abc8888");
        click(reset.get(), R.id.account_action_view);
        // On success the reset screen finishes, back to the phone login, which is still in
        // password mode.
        waitFor(reset.get()::isFinishing);

        type(phone.get(), R.id.phone_login_phone_num, "13800000002");
        type(phone.get(), R.id.login_secret_field, "abc8888");
        click(phone.get(), R.id.account_action_view);
        waitFor(phone.get()::isFinishing);
        assertEquals("10002", UserInfo.instance().getUserId());
        // The old password is now refused with code 4002.
        assertEquals(4002, post("Login", json("TEL_PHONE", "13800000002", "PASSWORD", MallUtil.md5("123456"))).getInt("CODE"));
    }

    @Test
    public void registerFromTheHubRefusesAKnownPhone() throws Exception {
        ActivityController<TFLoginActivity> hub = open(TFLoginActivity.class, new Intent());
        ActivityController<TFRegisterActivity> reg = tap(hub.get(), hub.get().findViewById(R.id.login_register_view), TFRegisterActivity.class);
        assertEquals("注册", text(reg.get().findViewById(R.id.account_action_view)));
        // The checks run in order: an empty phone, then a phone too short to be valid, then a
        // missing code; each must pass before the next is reached.
        submitShows(reg.get(), "请输入手机号");
        type(reg.get(), R.id.phone_login_phone_num, "1380000");
        submitShows(reg.get(), "手机号格式不正确");
        type(reg.get(), R.id.phone_login_phone_num, "13800000002");
        submitShows(reg.get(), "请输入验证码");
        click(reg.get(), R.id.phone_login_fetch_code);
        assertFalse(reg.get().findViewById(R.id.phone_login_fetch_code).isEnabled());
        type(reg.get(), R.id.phone_login_code, sentCode("13800000002"));
        click(reg.get(), R.id.account_action_view);

        ActivityController<InviteBindActivity> invite = next(reg.get(), InviteBindActivity.class);
        // A registration without WeChat passes an empty unionId, not a missing one.
        assertEquals("", invite.get().getIntent().getStringExtra("unionId"));
        type(invite.get(), R.id.et_code, "100001");
        click(invite.get(), R.id.tv_bind);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        // The known phone is refused only at account creation, after the inviter is confirmed;
        // nobody is logged in and the bind screen stays open.
        waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(UserInfo.instance().isLogin());
        assertFalse(invite.get().isFinishing());
    }

    @Test
    public void phoneLoginChecksItsFieldsAndTheReply() throws Exception {
        ActivityController<PhoneLoginActivity> phone = open(PhoneLoginActivity.class, new Intent());
        PhoneLoginActivity a = phone.get();
        submitShows(a, "请输入手机号");
        type(a, R.id.phone_login_phone_num, "1380000");
        submitShows(a, "手机号格式不正确");
        type(a, R.id.phone_login_phone_num, "13800000002");
        submitShows(a, "请输入验证码");
        type(a, R.id.phone_login_code, "000000");
        // A well-formed but wrong code is caught by the server reply, not by a field check.
        submitShows(a, "验证码错误");

        byText(a, "密码登录").performClick();
        submitShows(a, "请输入密码");
        type(a, R.id.login_secret_field, "12345");
        // Five characters is below the six-to-twelve range. The six-character password that
        // follows is checked against the server, which refuses it for this phone.
        submitShows(a, "密码长度为6到12位");
        type(a, R.id.login_secret_field, "654321");
        submitShows(a, "手机号或密码错误");
        assertFalse(UserInfo.instance().isLogin());

        // by SMS code; the account has WeChat already, so the screen closes at once
        byText(a, "验证码登录").performClick();
        click(a, R.id.phone_login_fetch_code);
        type(a, R.id.phone_login_code, sentCode("13800000002"));
        click(a, R.id.account_action_view);
        waitFor(a::isFinishing);
        assertEquals("10002", UserInfo.instance().getUserId());
        assertEquals(100, shadowOf(a).getResultCode());
    }

    @Test
    public void wechatIsBoundAfterPhoneLoginUnlessItHasAnotherAccount() throws Exception {
        // WeChat is installed first, so the screen offers binding after the login.
        WeChatApp.install();
        ActivityController<PhoneLoginActivity> phone = open(PhoneLoginActivity.class, new Intent());
        type(phone.get(), R.id.phone_login_phone_num, "13800000001");
        click(phone.get(), R.id.phone_login_fetch_code);
        type(phone.get(), R.id.phone_login_code, sentCode("13800000001"));
        click(phone.get(), R.id.account_action_view);
        waitFor(() -> phone.get().findViewById(R.id.tf_login_bind_button) != null);

        click(phone.get(), R.id.tf_login_bind_button);
        // "demo" belongs to account 10002 already, so binding is refused with a toast, the screen
        // stays open, and binding can be tried again.
        wechatAnswers(phone, 0, "demo");
        waitFor(() -> "该微信已绑定其他账号".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(phone.get().isFinishing());
        click(phone.get(), R.id.tf_login_bind_button);
        // "zhang" has no account, so binding succeeds and the screen closes with result 100.
        wechatAnswers(phone, 0, "zhang");
        runUntil(phone.get()::isFinishing);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals(100, shadowOf(phone.get()).getResultCode());
        assertEquals("10001", post("Login", json("UNION_ID", "wx_zhang")).getJSONObject("DATA").getString("USER_ID"));
    }

    @Test
    public void wechatAbsentOrRefusedLeavesTheHub() throws Exception {
        ActivityController<TFLoginActivity> hub = open(TFLoginActivity.class, new Intent());
        click(hub.get(), R.id.wx_login);
        // With no WeChat installed, the button only shows a toast and starts nothing.
        assertEquals("该设备未安装微信", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(hub.get()).getNextStartedActivity());

        WeChatApp.install();
        click(hub.get(), R.id.wx_login);
        wechatAnswers(hub, BaseResp.ErrCode.ERR_AUTH_DENIED, null);
        // The refusal's toast appears only after the clock moves on.
        advance(500);
        assertEquals("发送被拒绝", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(hub.get()).getNextStartedActivity());
        assertFalse(UserInfo.instance().isLogin());
        assertFalse(hub.get().isFinishing());
    }

    @Test
    public void inviterLookupAndPasswordChangeChecks() throws Exception {
        ActivityController<InviteBindActivity> invite = open(InviteBindActivity.class, new Intent());
        click(invite.get(), R.id.tv_bind);
        // An empty code is caught before any lookup is made.
        assertEquals("填写邀请码", ShadowToast.getTextOfLatestToast());
        type(invite.get(), R.id.et_code, "999999");
        click(invite.get(), R.id.tv_bind);
        waitFor(() -> "未查询到此ID的相关数据".equals(ShadowToast.getTextOfLatestToast()));

        // from the settings the logged-in phone is used
        login("13800000002");
        ActivityController<ResetSecretActivity> reset = open(ResetSecretActivity.class, new Intent());
        assertEquals("13800000002", text(reset.get().findViewById(R.id.reset_secret_phone)));
        // With someone logged in, the phone field is filled in and locked.
        assertFalse(reset.get().findViewById(R.id.reset_secret_phone).isEnabled());
        type(reset.get(), R.id.reset_secret_code, "000000");
        type(reset.get(), R.id.reset_secret_password, "abc");
        // The password length is checked before the code: "abc" reports the length even though the
        // code is also wrong, and only a valid password brings the wrong code to light.
        submitShows(reset.get(), "密码长度为6到12位");
        type(reset.get(), R.id.reset_secret_password, "abc8888");
        submitShows(reset.get(), "验证码错误");
        assertFalse(reset.get().isFinishing());
    }

    /**
     * Some checks wait for a server reply, so this polls until the newest toast matches rather
     * than checking right after the click.
     */
    private static void submitShows(Activity a, String toast) throws InterruptedException {
        click(a, R.id.account_action_view);
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Types the inviter's ID (unless given already), looks it up and confirms it in the dialog. */
    private void confirmInviter(ActivityController<InviteBindActivity> invite, String id) throws Exception {
        if (id != null) {
            type(invite.get(), R.id.et_code, id);
        }
        click(invite.get(), R.id.tv_bind);
        // The confirm dialog is built only after the lookup answers, so the test waits for its
        // confirm button to exist.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog shows the inviter's name and "ID:" followed by the code.
        assertEquals("张小棉", text(dialog.findViewById(R.id.tv_name)));
        assertEquals("ID:100001", text(dialog.findViewById(R.id.tv_code)));
        dialog.findViewById(R.id.tv_confirm).performClick();
        // registered, bound to the inviter; then on to main, or to WeChat
        waitFor(() -> started(invite.get()));
        // The toast confirms the account was created before the flow moves on.
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
    }
}
