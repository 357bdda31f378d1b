// Stand-in for the Easemob customer-service SDK with its EaseUI, not served by any registry: the
// Intent that opens a chat screen; its extras are the ChatFragment's arguments.
package com.hyphenate.helpdesk.easeui.util;

import android.content.Context;
import android.content.Intent;

import com.hyphenate.helpdesk.model.VisitorInfo;

/**
 * Collects the chat screen's settings as extras on one Intent, which build() returns; ChatFragment
 * reads the same keys from its arguments.
 */
public class IntentBuilder {

    public static final String EXTRA_SERVICE_IM_NUMBER = "im_number";
    public static final String EXTRA_TITLE_NAME = "title_name";
    public static final String EXTRA_VISITOR_INFO = "visitor_info";
    public static final String EXTRA_SHOW_NICK = "show_nick";

    private final Context context;
    private final Intent intent = new Intent();

    public IntentBuilder(Context context) {
        this.context = context;
    }

    public IntentBuilder setTargetClass(Class<?> targetClass) {
        intent.setClass(context, targetClass);
        return this;
    }

    public IntentBuilder setVisitorInfo(VisitorInfo visitorInfo) {
        intent.putExtra(EXTRA_VISITOR_INFO, visitorInfo.getContent().toString());
        return this;
    }

    public IntentBuilder setTitleName(String titleName) {
        intent.putExtra(EXTRA_TITLE_NAME, titleName);
        return this;
    }

    public IntentBuilder setServiceIMNumber(String number) {
        intent.putExtra(EXTRA_SERVICE_IM_NUMBER, number);
        return this;
    }

    public IntentBuilder setShowUserNick(boolean show) {
        intent.putExtra(EXTRA_SHOW_NICK, show);
        return this;
    }

    public Intent build() {
        return intent;
    }
}
