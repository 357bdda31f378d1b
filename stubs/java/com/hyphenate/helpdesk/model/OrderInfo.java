// Stand-in for the Easemob customer-service SDK with its EaseUI, not served by any registry: an
// order sent into the chat.
package com.hyphenate.helpdesk.model;

import org.json.JSONObject;

public class OrderInfo extends Content {

    OrderInfo(JSONObject content) {
        super(content);
    }

    public OrderInfo title(String title) {
        put("title", title);
        return this;
    }

    public OrderInfo orderTitle(String orderTitle) {
        put("orderTitle", orderTitle);
        return this;
    }

    public OrderInfo price(String price) {
        put("price", price);
        return this;
    }

    public OrderInfo imageUrl(String imageUrl) {
        put("imageUrl", imageUrl);
        return this;
    }

    public OrderInfo itemUrl(String itemUrl) {
        put("itemUrl", itemUrl);
        return this;
    }
}
