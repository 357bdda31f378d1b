// Stand-in for the Easemob customer-service SDK with its EaseUI, not served by any registry; the
// chat service cannot be had: a sent message is kept in its conversation (in memory), per signed-in user.
package com.hyphenate.chat;

import com.hyphenate.helpdesk.callback.Callback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatManager {

    private final Map<String, Conversation> conversations = new HashMap<>();
    private final List<MessageListener> listeners = new ArrayList<>();

    public interface MessageListener {
        void onMessage(List<Message> messages);

        void onCmdMessage(List<Message> messages);

        void onMessageStatusUpdate();

        void onMessageSent();
    }

    public void addMessageListener(MessageListener listener) {
        listeners.add(listener);
    }

    public void removeMessageListener(MessageListener listener) {
        listeners.remove(listener);
    }

    public Conversation getConversation(String id) {
        String key = ChatClient.getInstance().currentUserName() + "/" + id;
        Conversation conversation = conversations.get(key);
        if (conversation == null) {
            conversation = new Conversation(id);
            conversations.put(key, conversation);
        }
        return conversation;
    }

    public void sendMessage(Message message, Callback callback) {
        getConversation(message.to()).messages.add(message);
        callback.onSuccess();
        for (MessageListener listener : new ArrayList<>(listeners)) {
            listener.onMessageSent();
        }
    }
}
