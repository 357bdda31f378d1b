// Stand-in for the Easemob customer-service SDK with its EaseUI, not served by any registry: goods
// the visitor looked at, sent into the chat.
package com.hyphenate.helpdesk.model;

import org.json.JSONObject;

public class VisitorTrack extends Content {

    VisitorTrack(JSONObject content) {
        super(content);
    }

    public VisitorTrack title(String title) {
        put("title", title);
        return this;
    }

    public VisitorTrack price(String price) {
        put("price", price);
        return this;
    }

    public VisitorTrack desc(String desc) {
        put("desc", desc);
        return this;
    }

    public VisitorTrack imageUrl(String imageUrl) {
        put("imageUrl", imageUrl);
        return this;
    }

    public VisitorTrack itemUrl(String itemUrl) {
        put("itemUrl", itemUrl);
        return this;
    }
}
