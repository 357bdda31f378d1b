// Stand-in for the Easemob customer-service SDK with its EaseUI, not served by any registry: the
// chat screen. It lists the conversation with the service number of its arguments (see
// IntentBuilder) and sends what is typed into it; rows get nick and avatar from the UIProvider.
package com.hyphenate.helpdesk.easeui.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.chat.ChatClient;
import com.hyphenate.chat.ChatManager;
import com.hyphenate.chat.Conversation;
import com.hyphenate.chat.Message;
import com.hyphenate.helpdesk.callback.Callback;
import com.hyphenate.helpdesk.easeui.UIProvider;
import com.hyphenate.helpdesk.easeui.util.IntentBuilder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Builds its whole screen in code: a title, a list of the conversation's messages as text-only
 * rows, and an input bar that sends the trimmed text to the conversation's service number. The
 * fragment listens to the ChatManager from view creation until onDestroyView, and each sent or
 * updated message redraws the list and scrolls to its last row.
 */
public class ChatFragment extends Fragment implements ChatManager.MessageListener {

    private Conversation conversation;
    private BaseAdapter adapter;
    private ListView list;
    private String visitorNick;
    private boolean showNick;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Context context = inflater.getContext();
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        final String serviceNumber = args.getString(IntentBuilder.EXTRA_SERVICE_IM_NUMBER);
        showNick = args.getBoolean(IntentBuilder.EXTRA_SHOW_NICK);
        try {
            String visitor = args.getString(IntentBuilder.EXTRA_VISITOR_INFO);
            visitorNick = visitor == null ? null : new JSONObject(visitor).optString("nickName");
        } catch (JSONException e) {
            visitorNick = null;
        }
        final ChatManager chatManager = ChatClient.getInstance().chatManager();
        conversation = chatManager.getConversation(serviceNumber);
        chatManager.addMessageListener(this);

        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);

        TextView title = new TextView(context);
        title.setText(args.getString(IntentBuilder.EXTRA_TITLE_NAME));
        title.setTextSize(17);
        title.setGravity(Gravity.CENTER);
        title.setPadding(padding, padding * 2, padding, padding * 2);
        layout.addView(title, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        list = new ListView(context);
        list.setDivider(null);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return conversation.getAllMessages().size();
            }

            @Override
            public Object getItem(int position) {
                return conversation.getAllMessages().get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return row(context, (Message) getItem(position));
            }
        };
        list.setAdapter(adapter);
        layout.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout inputBar = new LinearLayout(context);
        inputBar.setPadding(padding, padding, padding, padding);
        final EditText input = new EditText(context);
        inputBar.addView(input, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(context);
        send.setText("Send");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    return;
                }
                // This stub's ChatManager stores the message and calls onSuccess at once, so the
                // field is cleared before the list redraws and the error toast never shows; the
                // real SDK sends over the network, where onError can be called.
                chatManager.sendMessage(Message.createTxtSendMessage(text, serviceNumber), new Callback() {
                    @Override
                    public void onSuccess() {
                        input.setText("");
                    }

                    @Override
                    public void onError(int code, String error) {
                        Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onProgress(int progress, String status) {
                    }
                });
            }
        });
        inputBar.addView(send, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.addView(inputBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    // avatar, nick over text; own messages on the right
    private View row(Context context, Message message) {
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        boolean sent = message.direct() == Message.Direct.SEND;
        LinearLayout row = new LinearLayout(context);
        row.setPadding(padding, padding, padding, padding);
        row.setGravity(sent ? Gravity.END : Gravity.START);
        ImageView avatar = new ImageView(context);
        avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LinearLayout bubble = new LinearLayout(context);
        bubble.setOrientation(LinearLayout.VERTICAL);
        bubble.setGravity(sent ? Gravity.END : Gravity.START);
        bubble.setPadding(padding, 0, padding, 0);
        TextView nick = new TextView(context);
        nick.setTextSize(12);
        nick.setText(sent && !TextUtils.isEmpty(visitorNick) ? visitorNick : message.from());
        nick.setVisibility(showNick ? View.VISIBLE : View.GONE);
        TextView text = new TextView(context);
        text.setText(message.getText());
        bubble.addView(nick);
        bubble.addView(text);
        int avatarSize = padding * 5;
        if (sent) {
            row.addView(bubble);
            row.addView(avatar, avatarSize, avatarSize);
        } else {
            row.addView(avatar, avatarSize, avatarSize);
            row.addView(bubble);
        }
        UIProvider.UserProfileProvider profiles = UIProvider.getInstance().getUserProfileProvider();
        if (profiles != null) {
            profiles.setNickAndAvatar(context, message, avatar, nick);
        }
        return row;
    }

    private void showMessages() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            list.setSelection(adapter.getCount() - 1);
        }
    }

    @Override
    public void onDestroyView() {
        ChatClient.getInstance().chatManager().removeMessageListener(this);
        adapter = null;
        super.onDestroyView();
    }

    @Override
    public void onMessage(List<Message> messages) {
        showMessages();
    }

    @Override
    public void onCmdMessage(List<Message> messages) {
    }

    @Override
    public void onMessageStatusUpdate() {
        showMessages();
    }

    @Override
    public void onMessageSent() {
        showMessages();
    }
}
