// Stand-in for the Easemob customer-service SDK with its EaseUI, not served by any registry; the
// chat service cannot be had: a text message with JSON attributes.
package com.hyphenate.chat;

import com.hyphenate.helpdesk.model.OrderInfo;
import com.hyphenate.helpdesk.model.VisitorTrack;

import org.json.JSONException;
import org.json.JSONObject;

public class Message {

    public enum Direct {
        SEND, RECEIVE
    }

    public enum Type {
        TXT
    }

    private final Direct direct;
    private final String from;
    private final String to;
    private final String text;
    private final JSONObject attributes = new JSONObject();

    private Message(Direct direct, String from, String to, String text) {
        this.direct = direct;
        this.from = from;
        this.to = to;
        this.text = text;
    }

    public static Message createTxtSendMessage(String text, String to) {
        return new Message(Direct.SEND, ChatClient.getInstance().currentUserName(), to, text);
    }

    // goods attached to a message travel in its "msgtype" attribute
    public void addContent(OrderInfo info) {
        putMsgType("order", info.getContent());
    }

    public void addContent(VisitorTrack track) {
        putMsgType("track", track.getContent());
    }

    private void putMsgType(String name, JSONObject content) {
        try {
            attributes.put("msgtype", new JSONObject().put(name, content));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public Direct direct() {
        return direct;
    }

    public String from() {
        return from;
    }

    public String to() {
        return to;
    }

    public Type getType() {
        return Type.TXT;
    }

    public String getText() {
        return text;
    }

    // null when the message has no such attribute
    public JSONObject getJSONObjectAttribute(String name) {
        return attributes.optJSONObject(name);
    }
}
