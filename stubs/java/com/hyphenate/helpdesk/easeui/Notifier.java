// Stand-in for the Easemob customer-service SDK with its EaseUI, not served by any registry:
// status-bar notices of received messages. Only the service sends messages to the visitor, so none
// arrive and no notice is ever shown, and the app's provider is not needed.
package com.hyphenate.helpdesk.easeui;

import android.content.Intent;

import com.hyphenate.chat.Message;

public class Notifier {

    public interface NotificationInfoProvider {
        String getDisplayedText(Message message);

        String getLatestText(Message message, int fromUsersNum, int messageNum);

        String getTitle(Message message);

        int getSmallIcon(Message message);

        Intent getLaunchIntent(Message message);
    }

    public void setNotificationInfoProvider(NotificationInfoProvider provider) {
    }
}
