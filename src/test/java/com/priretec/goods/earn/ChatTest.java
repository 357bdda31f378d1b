/*
 * Opens the customer-service chat from a product page, the Mine tab's service entry, a template
 * jump and an order's service button. It checks the card each one offers, the messages that land
 * in ChatClient's conversation, and that a login is required first. The chat screen is started
 * from the application context, so chatStarted reads that context's started-activity queue.
 * KeFuHelper's login flag and chat model are reset before every test.
 */
package com.priretec.goods.earn;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.hyphenate.chat.ChatClient;
import com.hyphenate.chat.Message;
import com.priretec.goods.MainActivity;
import com.priretec.goods.R;
import com.priretec.goods.Utils.UserInfo;
import com.priretec.goods.extra.TemplateJumpParser;
import com.priretec.goods.kefu.ChatActivity;
import com.priretec.goods.kefu.ChatConfig;
import com.priretec.goods.kefu.KeFuHelper;
import com.priretec.goods.login.TFLoginActivity;
import com.priretec.goods.product.TFProductActivity;
import com.priretec.goods.setting.SettingActivity;
import com.priretec.goods.user.OrderDetailActivity;
import com.priretec.goods.user.OrderInfo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Customer-service chat (the Easemob stand-in) from a product, an order, the Mine tools and template links. */
public class ChatTest extends EarnTestCase {

    @Before
    public void chatLoggedOut() {
        // the helper outlives the test's application
        KeFuHelper.getInstance().isLogin = false;
        // Clearing isLogin and the chat model stops a card or sign-in left by one test from
        // showing in the next.
        KeFuHelper.getInstance().configChatModel(null);
    }

    /** The chat screen the app started (from its application context). */
    private ChatActivity chatStarted() throws Exception {
        Intent intent = shadowOf((Application) context).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
        return follow(intent);
    }

    /** The last message sent to customer service. */
    private static Message last() {
        // The conversation is looked up under CHAT_CHAT_IM, and its last message is the one the
        // screen just sent; an empty list makes get(-1) throw.
        List<Message> all = ChatClient.getInstance().chatManager().getConversation(ChatConfig.CHAT_CHAT_IM).getAllMessages();
        return all.get(all.size() - 1);
    }

    @Test
    public void chatAboutAProductSendsItsCard() throws Exception {
        login("13800000002");
        mainTab(4);
        // logged in, the app took chat credentials from EasemobRegister and signed in with them
        assertEquals("goods_10002", UserInfo.instance().getChatName());
        // The product page's service button opens chat with a product card that shows the title,
        // the price and a send-link button.
        TFProductActivity product = start(TFProductActivity.class, new Intent().putExtra("id", "101"));
        tap(withText(product, "客服"));
        ChatActivity chat = chatStarted();
        assertTrue(texts(chat).contains("纯棉圆领T恤 | ¥79.00 | 发送链接"));

        // Sending the link replaces the button with a sent note and puts the title and price into
        // the message's msgtype track attribute.
        tap(withText(chat, "发送链接"));
        settle();
        String shown = texts(chat);
        assertTrue(shown, shown.contains("商品信息已发送"));
        assertFalse(shown.contains("发送链接"));
        JSONObject track = last().getJSONObjectAttribute("msgtype").getJSONObject("track");
        assertEquals("纯棉圆领T恤", track.getString("title"));
        assertEquals("79.00", track.getString("price"));

        // The input box is child 0 of the Send button's parent. Its text goes out as a text
        // message from the user's chat name.
        Button send = (Button) withText(chat, "Send");
        ((EditText) ((ViewGroup) send.getParent()).getChildAt(0)).setText("有M码吗");
        send.performClick();
        assertEquals("有M码吗", last().getText());
        assertEquals("goods_10002", last().from());
        assertTrue(texts(chat).contains("商品信息已发送 | 有M码吗 | Send"));
    }

    @Test
    public void chatAboutAnOrderFromTheMineToolsAndFromATemplateLink() throws Exception {
        login("13800000001");
        MainActivity main = mainTab(4);
        tap(withText(main, "客服中心"));
        // Chat opened from the Mine tools carries no card, and a template jump opens a chat as
        // well.
        ChatActivity plain = chatStarted();
        assertFalse(texts(plain).contains("发送链接"));
        TemplateJumpParser.parse(main, 14, new JSONObject());
        chatStarted();

        // The first order with STATUS "3" is shown in its detail screen. Its service button opens
        // chat with an order card, and the order ID appears both on screen and as orderTitle in
        // the sent message.
        JSONObject order = page("OrderFilter", 0, 20, json("STATUS", "3")).getJSONObject("DATA").getJSONArray("ORDER_LIST").getJSONObject(0);
        OrderDetailActivity detail = start(OrderDetailActivity.class, new Intent().putExtra("info", new OrderInfo(order)));
        detail.findViewById(R.id.order_status_server).performClick();
        ChatActivity chat = chatStarted();
        String shown = texts(chat);
        assertTrue(shown, shown.contains(order.getString("ID") + " | "));
        tap(withText(chat, "发送链接"));
        settle();
        assertEquals("订单信息已发送", last().getText());
        assertEquals(order.getString("ID"), last().getJSONObjectAttribute("msgtype").getJSONObject("order").getString("orderTitle"));
    }

    @Test
    public void anotherUserDoesNotSeeTheFirstUsersChat() throws Exception {
        login("13800000001");
        tap(withText(mainTab(4), "客服中心"));
        Button send = (Button) withText(chatStarted(), "Send");
        ((EditText) ((ViewGroup) send.getParent()).getChildAt(0)).setText("我是张小棉");
        send.performClick();
        // Logs out through settings before the second login; the second account's chat must not
        // list the first account's message.
        start(SettingActivity.class, null).findViewById(R.id.setting_logout).performClick();

        login("13800000002");
        tap(withText(mainTab(4), "客服中心"));
        assertEquals("goods_10002", UserInfo.instance().getChatName());
        assertFalse(texts(chatStarted()).contains("我是张小棉"));
    }

    @Test
    public void chatNeedsALogin() throws Exception {
        MainActivity main = mainTab(4);
        tap(withText(main, "客服中心"));
        // Logged out, both the service entry and the template jump lead to TFLoginActivity, and no
        // chat name gets assigned.
        assertEquals(TFLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        TemplateJumpParser.parse(main, 14, new JSONObject());
        assertEquals(TFLoginActivity.class.getName(), shadowOf((Application) context).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", UserInfo.instance().getChatName());
    }
}
