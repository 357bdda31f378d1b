// Stand-in for the Easemob customer-service SDK with its EaseUI, not served by any registry; the
// chat service cannot be had: the account serving a conversation.
package com.hyphenate.chat;

public class OfficialAccount {

    private final String name;

    OfficialAccount(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
