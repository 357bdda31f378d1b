// Stand-in for the Easemob customer-service SDK with its EaseUI, not served by any registry: reads
// the service's "weichat" attribute of a message.
package com.hyphenate.helpdesk.model;

import com.hyphenate.chat.Message;

import org.json.JSONObject;

public final class MessageHelper {

    private MessageHelper() {
    }

    // null when the message names no agent
    public static AgentInfo getAgentInfo(Message message) {
        JSONObject weichat = message.getJSONObjectAttribute("weichat");
        JSONObject agent = weichat == null ? null : weichat.optJSONObject("agent");
        return agent == null ? null : new AgentInfo(agent);
    }

    // the service tells of events (tickets, comments) in messages carrying weichat.event
    public static boolean isNotificationMessage(Message message) {
        JSONObject weichat = message.getJSONObjectAttribute("weichat");
        return weichat != null && weichat.has("event");
    }
}
