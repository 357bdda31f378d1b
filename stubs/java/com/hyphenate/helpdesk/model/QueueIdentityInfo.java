// Stand-in for the Easemob customer-service SDK with its EaseUI, not served by any registry: the
// queue to be served by.
package com.hyphenate.helpdesk.model;

import org.json.JSONObject;

public class QueueIdentityInfo extends Content {

    QueueIdentityInfo(JSONObject content) {
        super(content);
    }

    public QueueIdentityInfo queueName(String queueName) {
        put("queueName", queueName);
        return this;
    }
}
