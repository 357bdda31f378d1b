// Stand-in for the Easemob customer-service SDK with its EaseUI, not served by any registry: the
// agent who wrote a received message.
package com.hyphenate.helpdesk.model;

import org.json.JSONObject;

public class AgentInfo {

    private final JSONObject agent;

    AgentInfo(JSONObject agent) {
        this.agent = agent;
    }

    public String getName() {
        return agent.optString("userNickname");
    }

    public String getAvatar() {
        return agent.optString("avatar");
    }
}
