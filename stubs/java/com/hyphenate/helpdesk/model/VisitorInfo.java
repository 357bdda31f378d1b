// Stand-in for the Easemob customer-service SDK with its EaseUI, not served by any registry: who
// the visitor is.
package com.hyphenate.helpdesk.model;

import org.json.JSONObject;

/**
 * Each setter stores its string under a fixed key in the JSON and returns this.
 */
public class VisitorInfo extends Content {

    VisitorInfo(JSONObject content) {
        super(content);
    }

    public VisitorInfo nickName(String nickName) {
        put("nickName", nickName);
        return this;
    }

    public VisitorInfo name(String name) {
        put("name", name);
        return this;
    }

    public VisitorInfo qq(String qq) {
        put("qq", qq);
        return this;
    }

    public VisitorInfo phone(String phone) {
        put("phone", phone);
        return this;
    }

    public VisitorInfo companyName(String companyName) {
        put("companyName", companyName);
        return this;
    }

    public VisitorInfo description(String description) {
        put("description", description);
        return this;
    }

    public VisitorInfo email(String email) {
        put("email", email);
        return this;
    }
}
