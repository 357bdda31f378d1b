// Stand-in for the Easemob customer-service SDK with its EaseUI, not served by any registry; the
// chat service cannot be had: the messages with one service number.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class Conversation {

    private final String id;
    final List<Message> messages = new ArrayList<>();

    Conversation(String id) {
        this.id = id;
    }

    public String conversationId() {
        return id;
    }

    // which official account serves the conversation is told by the service: none here
    public OfficialAccount officialAccount() {
        return null;
    }

    public List<Message> getAllMessages() {
        return messages;
    }
}
