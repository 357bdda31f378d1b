// Stand-in for the Easemob customer-service SDK with its EaseUI, not served by any registry: a
// message's text for notices.
package com.hyphenate.helpdesk.easeui.util;

import android.content.Context;

import com.hyphenate.chat.Message;

public final class CommonUtils {

    private CommonUtils() {
    }

    // every message of the stand-in is a text message
    public static String getMessageDigest(Message message, Context context) {
        return message.getText();
    }
}
