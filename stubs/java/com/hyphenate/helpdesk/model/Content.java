// Stand-in for the Easemob customer-service SDK with its EaseUI, not served by any registry: the
// JSON behind the visitor, goods and queue details.
package com.hyphenate.helpdesk.model;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Content {

    private final JSONObject content;

    Content(JSONObject content) {
        this.content = content == null ? new JSONObject() : content;
    }

    void put(String name, String value) {
        try {
            content.put(name, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public JSONObject getContent() {
        return content;
    }
}
