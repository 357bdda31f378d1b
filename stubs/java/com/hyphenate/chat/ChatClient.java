// Stand-in for the Easemob customer-service SDK with its EaseUI, not served by any registry; the
// chat service cannot be had, so login succeeds on this device alone and is remembered until
// logout.
package com.hyphenate.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.hyphenate.helpdesk.callback.Callback;

public class ChatClient {

    private static final ChatClient instance = new ChatClient();
    private static final String KEY_USER = "user";

    private final ChatManager chatManager = new ChatManager();
    private SharedPreferences prefs;

    public static ChatClient getInstance() {
        return instance;
    }

    public static class Options {
        String appkey;
        String tenantId;

        public void setAppkey(String appkey) {
            this.appkey = appkey;
        }

        public void setTenantId(String tenantId) {
            this.tenantId = tenantId;
        }
    }

    public interface ConnectionListener {
    }

    public boolean init(Context context, Options options) {
        if (TextUtils.isEmpty(options.appkey) || TextUtils.isEmpty(options.tenantId)) {
            return false;
        }
        prefs = context.getSharedPreferences("hyphenate_chat", Context.MODE_PRIVATE);
        return true;
    }

    public void login(String userName, String password, Callback callback) {
        if (prefs == null) {
            callback.onError(1, "ChatClient is not initialized");
            return;
        }
        prefs.edit().putString(KEY_USER, userName).apply();
        callback.onSuccess();
    }

    /**
     * unbindToken is ignored, as there is no push token here; in the SDK it decides whether logout
     * also unbinds the device's push token.
     */
    public void logout(boolean unbindToken, Callback callback) {
        if (prefs != null) {
            prefs.edit().remove(KEY_USER).apply();
        }
        callback.onSuccess();
    }

    public boolean isLoggedInBefore() {
        return currentUserName() != null;
    }

    String currentUserName() {
        return prefs == null ? null : prefs.getString(KEY_USER, null);
    }

    public ChatManager chatManager() {
        return chatManager;
    }
}
