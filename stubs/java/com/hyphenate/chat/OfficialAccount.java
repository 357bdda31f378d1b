// Stand-in for the Easemob customer-service SDK with its EaseUI, not served by any registry; the
// chat service cannot be had: the account serving a conversation.
package com.hyphenate.chat;

public class OfficialAccount {

    // Conversation hands out none, so there is no name to give.
    public String getName() {
        return null;
    }
}
