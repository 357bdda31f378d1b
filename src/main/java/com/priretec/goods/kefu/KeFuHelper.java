/*
 * Wraps the customer-service chat SDK for the app: init sets up the chat client, the EaseUI
 * provider and a message listener, and the other public methods log the visitor in and open the
 * chat screen. Login happens in layers: startChat first needs an app user from UserInfo, then a
 * chat login. chatAutoLogin reuses an earlier SDK session, or logs in with stored chat
 * credentials, or first fetches them from the server through featchChatAccount and chatResponse.
 * The isLogin flag is shared state: the login and logout callbacks set it, and startChat reads it.
 * Ticket-status and comment notifications that arrive on the chat are forwarded to
 * ListenerManager.
 */
package com.priretec.goods.kefu;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.priretec.goods.R;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.Utils.UserInfo;
import com.priretec.goods.login.TFLoginActivity;
import com.hyphenate.chat.ChatClient;
import com.hyphenate.chat.ChatManager;
import com.hyphenate.chat.Conversation;
import com.hyphenate.chat.Message;
import com.hyphenate.helpdesk.callback.Callback;
import com.hyphenate.helpdesk.easeui.Notifier;
import com.hyphenate.helpdesk.easeui.UIProvider;
import com.hyphenate.helpdesk.easeui.util.CommonUtils;
import com.hyphenate.helpdesk.easeui.util.IntentBuilder;
import com.hyphenate.helpdesk.model.AgentInfo;
import com.hyphenate.helpdesk.model.MessageHelper;
import com.hyphenate.helpdesk.model.VisitorInfo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps one instance for the whole process; init must run before startChat or any login, since
 * those use appContext for intents, toasts and HTTP calls.
 */
public class KeFuHelper {

    /**
     * Set by init and used for every intent, toast, Glide load and HTTP request, so it must be
     * non-null before any other method runs.
     */
    private Context appContext; //全局Context
    /**
     * Optional product data attached to the chat intent when non-null; it stays until
     * configChatModel replaces it.
     */
    private ChatModel chatModel; //商品留言
    /**
     * True after a chat login succeeds or when the SDK reports an earlier session; only a
     * successful chatLogout clears it.
     */
    public boolean isLogin = false; //是否ChatLogin
    protected ChatManager.MessageListener messageListener; //工单监听，主要监听留言，评价

    private UIProvider provider; //EaseUI
    private ChatClient.ConnectionListener connectionListener; //链接监听

    /**
     * Created eagerly when the class loads, so getInstance returns this same object on every call.
     */
    public static KeFuHelper instance = new KeFuHelper();
    private KeFuHelper(){}
    public static synchronized KeFuHelper getInstance() {
        return instance;
    }

    /**
     * 客服设置
     * @param context
     */
    public void init(Context context) {
        // Stored before the SDK init, so the context is kept even when init fails and the method
        // returns early.
        appContext = context;
        ChatClient.Options options = new ChatClient.Options();
        options.setAppkey("YOUR_ORG#YOUR_APP");
        options.setTenantId("YOUR_TENANT_ID");
        boolean success = ChatClient.getInstance().init(context, options);
        // When SDK init fails, the UI provider and listeners are not set up; setEaseUIProvider
        // calls provider.getNotifier, so these steps must follow a successful init.
        if (!success){
            return;
        }
        provider = provider.getInstance();
        provider.init(context);
        setEaseUIProvider();
        setGlobalListeners();
    }
    public void configChatModel(ChatModel chatModel) {
        this.chatModel = chatModel;
    }

    //开始留言
    public void startChat() {

        // With no app user, the login screen opens instead of the chat; FLAG_ACTIVITY_NEW_TASK
        // lets the start work from a Context that is not an Activity.
        if (!UserInfo.instance().isLogin()){
            Intent intent = new Intent(appContext, TFLoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(intent);
            return;
        }
        // When not chat-logged-in, chatLogin(true) calls startChat again on success, so the chat
        // opens once login completes; if no chat credentials are stored, chatLogin returns and
        // nothing opens.
        if (!isLogin){
            chatLogin(true);
            return;
        }

        if (TextUtils.isEmpty(appContext.getPackageName())){
            return;
        }
        // Visitor details are built from the current UserInfo and sent with the chat request to
        // service number CHAT_CHAT_IM under the title "客服".
        VisitorInfo visitorInfo = KeFuMessageHelper.createVisitorInfo();
        Intent intent = new IntentBuilder(appContext).setTargetClass(ChatActivity.class)
                .setVisitorInfo(visitorInfo)
                .setTitleName("客服")
                .setServiceIMNumber(ChatConfig.CHAT_CHAT_IM).build();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The product data is passed under the key "extra" only when configChatModel was given a
        // non-null model.
        if (chatModel != null){
            intent.putExtra("extra",chatModel);
        }
        appContext.startActivity(intent);
    }

    //退出登录
    public void chatLogout() {
        // isLogin is cleared only in onSuccess; after a logout error it stays true.
        ChatClient.getInstance().logout(true, new Callback() {
            @Override
            public void onSuccess() {
                isLogin = false;
            }
            @Override
            public void onError(int i, String s) {
            }
            @Override
            public void onProgress(int i, String s) {
            }
        });
    }
    //自动登录
    public void chatAutoLogin() {
        // There are three outcomes: an earlier SDK session only marks isLogin; with no stored chat
        // name the account is fetched from the server, which logs in after storing it; otherwise
        // the stored credentials are used. Login here passes false, so no chat screen opens.
        boolean isLogined = ChatClient.getInstance().isLoggedInBefore();
        if (!isLogined){
            if (TextUtils.isEmpty(UserInfo.instance().getChatName())){
                featchChatAccount();
                return;
            }
            chatLogin(false);
            return;
        }
        isLogin = true;
    }

    //获取Chat账号
    private void featchChatAccount(){
        try{
            // The request body is {"USER_ID": current app user id}, posted as JSON to
            // EasemobRegister.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("USER_ID",UserInfo.instance().getUserId());
            HttpClient.getInstance(appContext).requestAsyn("EasemobRegister", HttpClient.TYPE_POST_JOSN, jsonObject, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String s) {
                    // Both outcomes go through chatResponse; on failure the body is empty and the
                    // error text is passed separately.
                    chatResponse(s,"");
                }

                @Override
                public void onReqFailed(String s) {
                    chatResponse("",s);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    private void chatResponse(String s,String error){
        try {
            // An empty body, as on the failure path, makes this constructor throw a JSONException
            // that is caught below, so a failed request stores nothing and does not log in.
            JSONObject jsonObject = new JSONObject(s);
            // A missing CODE counts as 0, and the response proceeds only when CODE equals
            // ResponseCodeUtils.CODE_SUCCESS.
            int code = jsonObject.optInt("CODE",0);

            if (code != ResponseCodeUtils.CODE_SUCCESS){
                String errorMessage = jsonObject.optString("ERROR","");
                if (TextUtils.isEmpty(errorMessage)){
                    TextUtils.isEmpty(errorMessage);
                }
                return;
            }
            // The expected shape is DATA.EASEMOB_USER_NAME and DATA.EASEMOB_USER_CODE; both must
            // be non-empty before anything is stored.
            JSONObject data = jsonObject.optJSONObject("DATA");
            String name = data.optString("EASEMOB_USER_NAME","");
            String chatPassword = data.optString("EASEMOB_USER_CODE","");

            if (TextUtils.isEmpty(name) || TextUtils.isEmpty(chatPassword)){

                return;
            }
            // Credentials are saved before the login, so a later chatAutoLogin can log in without
            // another server call.
            UserInfo.instance().setChatName(name);
            UserInfo.instance().setChatPassWord(chatPassword);

            chatLogin(false);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    //Chat登录
    private void chatLogin(final boolean isChat){
        // isChat decides whether a successful login opens the chat screen right away.
        String userName = UserInfo.instance().getChatName();
        String password =  UserInfo.instance().getChatPassWord();
        // Missing credentials end the attempt silently, with no toast and isLogin unchanged.
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)){
            return;
        }

        ChatClient.getInstance().login(userName, password, new Callback() {
            @Override
            public void onSuccess() {
                // The flag is set before startChat runs, so its isLogin check passes instead of
                // calling chatLogin again.
                isLogin = true;

                if (isChat){
                    startChat();
                }
            }

            @Override
            public void onError(final int i, final String s) {
                // Toasts are shown on the main thread, so the error handling is posted to a
                // Handler on the main looper.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    public void run() {
                        // Codes 2, 202 and 205 show fixed messages, code 203 shows nothing, and
                        // any other code shows the SDK's error text s.
                        if (i == 2) {
                            Toast.makeText(appContext, "网络错位", Toast.LENGTH_SHORT).show();
                        } else if (i == 203) {
                            // 203 不提示
                        } else if (i == 202) {
                            Toast.makeText(appContext, "用户授权失败", Toast.LENGTH_SHORT).show();
                        } else if (i == 205) {
                            Toast.makeText(appContext, "用户同意条款", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(appContext, s, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onProgress(int i, String s) {
            }
        });
    }

    private void setEaseUIProvider(){
        // UserProfile
        UIProvider.getInstance().setUserProfileProvider(
                (context, message, avatar, nickname) -> {
                    // For received messages, the nickname and avatar come from the agent info in
                    // the message; sent messages only get the default avatar and keep their
                    // nickname as it is.
                    if(message.direct() == Message.Direct.RECEIVE) {
                        AgentInfo agentInfo = MessageHelper.getAgentInfo(message);
                        if(nickname != null) {
                            String name = agentInfo.getName();

                            // Falls back to the sender id when the agent info has no name.
                            nickname.setText(TextUtils.isEmpty(name) ? message.from() : name);
                        }
                        if(avatar != null) {
                            String urlString = agentInfo.getAvatar();
                            if(TextUtils.isEmpty(urlString)) {
                                avatar.setImageResource(R.drawable.hd_default_avatar);
                            } else {
                                // Addresses that start with "//" get "http:" prepended so Glide
                                // can load them; addresses already starting with "http", including
                                // https, are kept as they are.
                                if(!urlString.startsWith("http")) {
                                    urlString = "http:" + urlString;
                                }

                                GlideApp.with(appContext)
                                        .load(urlString)
                                        .into(avatar);
                            }
                        }
                    } else {
                        if(avatar != null) {
                            avatar.setImageResource(R.drawable.hd_default_avatar);
                        }
                    }
                });

        // Status-bar notifications: title, small icon and latest text return null or 0 here, while
        // the displayed text and the launch intent are built from the message.
        provider.getNotifier().setNotificationInfoProvider(
                new Notifier.NotificationInfoProvider() {
                    @Override
                    public String getTitle(Message msg) {
                        return null;
                    }

                    @Override
                    public int getSmallIcon(Message msg) {
                        return 0;
                    }

                    @Override
                    public String getDisplayedText(Message message) {
                        // 设置状态栏的消息提示，可以根据message的类型做相应提示
                        String digest = CommonUtils.getMessageDigest(message, appContext);
                        if(message.getType() == Message.Type.TXT) {
                                // Bracketed tokens of 2 or 3 characters become "[表情]", so "ok[ab]"
                                // turns into "ok[表情]"; brackets with other lengths are kept.
                                digest = digest.replaceAll("\\[.{2,3}\\]", "[表情]");
                        }
                        // The result has the form "sender:digest".
                        return message.from() + ":" + digest;
                    }

                    @Override
                    public String getLatestText(Message message, int fromUsersNum,
                                                int messageNum) {
                        return null;
                    }

                    @Override
                    public Intent getLaunchIntent(Message message) {

                        //设置点击通知栏跳转事件
                        Conversation conversation = ChatClient.getInstance().chatManager().getConversation(message.from());
                        String titleName = null;
                        if(conversation.officialAccount() != null) {
                            titleName = conversation.officialAccount().getName();
                        }
                        Intent intent = new IntentBuilder(appContext)
                                .setTargetClass(ChatActivity.class)
                                .setServiceIMNumber(conversation.conversationId())
                                .setTitleName(titleName)
                                .setShowUserNick(true)
                                .build();
                        return intent;
                    }
                });
    }
    /**
     * Registers the message listener once, during init; no removal is done in this class.
     */
    private void setGlobalListeners(){
        registerEventListener();
    }
    private void registerEventListener(){
        //定义接收消息的监听器
        messageListener = new ChatManager.MessageListener() {

            @Override
            public void onMessage(List<Message> messages) {
                // Only notification messages whose event is TicketStatusChangedEvent or
                // CommentCreatedEvent are forwarded; all others are ignored.
                for (Message msg : messages) {
                    if (MessageHelper.isNotificationMessage(msg)) {
                        String eventName = getEventNameByNotification(msg);
                        if (!TextUtils.isEmpty(eventName)) {
                            if(eventName.equals("TicketStatusChangedEvent")
                                    || eventName.equals("CommentCreatedEvent")) {
                                // 工单状态变化或新评论通知
                                JSONObject ticket = null;
                                try {
                                    // If any level of weichat.event.ticket is missing, the
                                    // exception is swallowed and the broadcast still goes out with
                                    // a null ticket.
                                    ticket = msg.getJSONObjectAttribute("weichat").getJSONObject("event").getJSONObject("ticket");
                                }catch (Exception e) {
                                }
                                // Every registered IListener receives the event name together with
                                // the ticket JSON.
                                ListenerManager.getInstance().sendBroadCast(eventName, ticket);
                            }
                        }
                    }
                }
            }

            @Override
            public void onCmdMessage(List<Message> list) {
            }

            @Override
            public void onMessageSent() {
            }

            @Override
            public void onMessageStatusUpdate() {
            }
        };
        ChatClient.getInstance().chatManager().addMessageListener(messageListener);
    }

    /**
     * 取得当前事件名称
     *
     * @param message
     * @return
     */
    private String getEventNameByNotification(Message message) {
        // Returns null when weichat, event or eventName is absent or reading throws; the caller
        // treats null like an empty name through TextUtils.isEmpty.
        String eventName = null;
        try {
            JSONObject weichatJson = message.getJSONObjectAttribute("weichat");
            if (weichatJson != null) {
                if (weichatJson.has("event")) {
                    JSONObject eventJson = weichatJson.getJSONObject("event");
                    if (eventJson != null) {
                        if (eventJson.has("eventName")) {
                            eventName = eventJson.getString("eventName");
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return eventName;
    }
}
