/*
 * String constants for the chat SDK; ChatActivity addresses its outgoing messages to CHAT_CHAT_IM.
 */
package com.priretec.goods.kefu;

public class ChatConfig {

    public static final String CHAT_APP_KEY = "YOUR_APP_KEY";
    public static final String CHAT_TENANT_ID = "YOUR_TENANT_ID";
    public static final String CHAT_CHAT_IM = "YOUR_IM_SERVICE_ID";
}
