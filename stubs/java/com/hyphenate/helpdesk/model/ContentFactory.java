// Stand-in for the Easemob customer-service SDK with its EaseUI, not served by any registry: makes
// the details, empty or over the JSON given.
package com.hyphenate.helpdesk.model;

import org.json.JSONObject;

public final class ContentFactory {

    private ContentFactory() {
    }

    public static VisitorInfo createVisitorInfo(JSONObject content) {
        return new VisitorInfo(content);
    }

    public static OrderInfo createOrderInfo(JSONObject content) {
        return new OrderInfo(content);
    }

    public static VisitorTrack createVisitorTrack(JSONObject content) {
        return new VisitorTrack(content);
    }

    public static QueueIdentityInfo createQueueIdentityInfo(JSONObject content) {
        return new QueueIdentityInfo(content);
    }
}
