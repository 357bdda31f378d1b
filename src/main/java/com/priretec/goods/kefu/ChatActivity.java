/*
 * Hosts the helpdesk SDK's ChatFragment. When the launching intent carries a ChatModel under
 * "extra", it also overlays a product or order card above the chat. onCreate adds the fragment and
 * reads the model, onResume builds the card once, and tapping its "发送链接" bar calls
 * sendOrderOrTrack. That method sends either order info or a visitor track through ChatClient,
 * depending on whether getFromOrder() is "1", then removes the card and clears both fields. The
 * send callbacks either remove any remaining card or show a "发送失败" toast.
 */
package com.priretec.goods.kefu;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priretec.goods.R;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.MallUtil;
import com.hyphenate.chat.ChatClient;
import com.hyphenate.chat.Message;
import com.hyphenate.helpdesk.callback.Callback;
import com.hyphenate.helpdesk.easeui.ui.ChatFragment;

public class ChatActivity extends AppCompatActivity {

    /**
     * Card data from the intent. It is null when the extra was absent or once the card has been
     * sent, which keeps onResume from rebuilding it.
     */
    private ChatModel chatModel;
    /**
     * Root of the card while it is shown, otherwise null.
     */
    private LinearLayout linkLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        ChatFragment chatFragment = new ChatFragment();
        // The fragment receives the launching intent's whole extras bundle as its arguments.
        chatFragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().add(R.id.chat_fragment, chatFragment).commit();

        // getParcelableExtra yields null when no "extra" is present, and then no card is built.
        chatModel = getIntent().getParcelableExtra("extra");

    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the activity resumes again, for example on return from another screen, linkLayout
        // is already set, so no second card is added.
        if (chatModel != null && linkLayout == null) {
            // Builds the card once, until it is sent.
            loadLinkView();
        }
    }

    private void loadLinkView() {
        // A vertical card with a gray rounded background and 5dp padding on every side. Its
        // children are an optional order row, the product bar and the send bar, in that order.
        linkLayout = new LinearLayout(this);
        linkLayout.setOrientation(LinearLayout.VERTICAL);
        linkLayout.setBackground(getResources().getDrawable(R.drawable.corner_gray));
        linkLayout.setPadding(MallUtil.dp2px(this, 5), MallUtil.dp2px(this, 5),
                MallUtil.dp2px(this, 5), MallUtil.dp2px(this, 5));

        // The top margin goes through dp2px, like the other sizes here.
        int topMargin = MallUtil.dp2px(ChatActivity.this, 60);
        // FrameLayout params match the chat_fragment container the card is added to. The card
        // spans the width minus 10dp on each side and sits 60dp from the top.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(MallUtil.dp2px(this, 10), topMargin, MallUtil.dp2px(this, 10), 0);
        ((FrameLayout)findViewById(R.id.chat_fragment)).addView(linkLayout, params);

        // Only order cards ("1") get this header row, with the order id on the left and the order
        // time right-aligned. Each has width 0 and weight 1, so they split the 30dp row in half.
        if (chatModel.getFromOrder().equals("1")) {
            LinearLayout linearLayout = new LinearLayout(this);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MallUtil.dp2px(this, 30));
            params1.setMargins(MallUtil.dp2px(this, 10), 0, MallUtil.dp2px(this, 10), 0);
            linkLayout.addView(linearLayout, params1);

            TextView orderView = new TextView(this);
            orderView.setTextColor(getResources().getColor(R.color.colorLightGray));
            orderView.setTextSize(12);
            orderView.setGravity(Gravity.CENTER_VERTICAL);
            LinearLayout.LayoutParams orderParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            orderParams.weight = 1;
            linearLayout.addView(orderView, orderParams);
            orderView.setText(chatModel.getOrderId());

            TextView orderTimeView = new TextView(this);
            orderTimeView.setTextSize(12);
            orderTimeView.setTextColor(getResources().getColor(R.color.colorLightGray));
            orderTimeView.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
            LinearLayout.LayoutParams orderTimeParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            orderTimeParams.weight = 1;
            linearLayout.addView(orderTimeView, orderTimeParams);
            orderTimeView.setText(chatModel.getOrderTime());
        }


        // A white 50dp bar holding the product image and, to its right, a column with the title
        // and the price row.
        LinearLayout barImageLayout = new LinearLayout(this);
        barImageLayout.setBackgroundColor(Color.WHITE);
        barImageLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MallUtil.dp2px(this, 50));
        imageLayoutParams.setMargins(MallUtil.dp2px(this, 10), 0, MallUtil.dp2px(this, 10), 0);
        linkLayout.addView(barImageLayout, imageLayoutParams);


        ImageView mallImageView = new ImageView(this);
        mallImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(MallUtil.dp2px(this, 50), MallUtil.dp2px(this, 50));
        imageParams.setMarginEnd(MallUtil.dp2px(this, 10));
        barImageLayout.addView(mallImageView, imageParams);

        // The image is requested at 50x50, while the view is 50dp square.
        String imageUrl = MallUtil.qnUrl(chatModel.getImageUrl(), 50, 50);
        // placehold_main is shown while Glide loads the product image.
        GlideApp.with(this)
                .load(imageUrl)
                .placeholder(getResources().getDrawable(R.drawable.placehold_main))
                .into(mallImageView);

        LinearLayout itemNameLayout = new LinearLayout(this);
        itemNameLayout.setOrientation(LinearLayout.VERTICAL);
        barImageLayout.addView(itemNameLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView nameTextView = new TextView(this);
        nameTextView.setTextColor(getResources().getColor(R.color.textNormal));
        nameTextView.setTextSize(12);
        nameTextView.setGravity(Gravity.CENTER_VERTICAL);
        itemNameLayout.addView(nameTextView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        nameTextView.setText(chatModel.getTitle());

        // A 20dp price row under the title.
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        itemNameLayout.addView(linearLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MallUtil.dp2px(this, 20)));

        TextView costTextView = new TextView(this);
        costTextView.setTextColor(getResources().getColor(R.color.banner_red));
        costTextView.setTextSize(13);
        costTextView.setGravity(Gravity.CENTER_VERTICAL);
        // A base width of 1px with weight 1 lets the price take all the space the status badge
        // leaves, pushing the badge to the row's end.
        LinearLayout.LayoutParams costParams = new LinearLayout.LayoutParams(1, MallUtil.dp2px(this, 20));
        costParams.weight = 1;
        linearLayout.addView(costTextView, costParams);
        costTextView.setText("¥" + chatModel.getPrice());

        // The same flag adds a red status badge for order cards only.
        if (chatModel.getFromOrder().equals("1")) {
            TextView stateView = new TextView(this);
            stateView.setBackground(getResources().getDrawable(R.drawable.corner_red_bg));
            stateView.setTextSize(11);
            stateView.setTextColor(Color.WHITE);
            stateView.setPadding(MallUtil.dp2px(this, 5), 0, MallUtil.dp2px(this, 5), 0);
            stateView.setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL);
            linearLayout.addView(stateView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            stateView.setText(chatModel.getStatus());
        }

        // The whole 30dp bottom bar is the tap target, placed 5dp below the product bar.
        LinearLayout bottomLayout = new LinearLayout(this);
        bottomLayout.setOrientation(LinearLayout.HORIZONTAL);
        bottomLayout.setGravity(Gravity.CENTER);
        bottomLayout.setBackground(getResources().getDrawable(R.drawable.view_top_line));
        bottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendOrderOrTrack();
            }
        });
        LinearLayout.LayoutParams bottomLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MallUtil.dp2px(this, 30));
        bottomLayoutParams.setMargins(0, MallUtil.dp2px(this, 5), 0, 0);
        linkLayout.addView(bottomLayout, bottomLayoutParams);

        TextView orderTextView = new TextView(this);
        orderTextView.setTextSize(12);
        orderTextView.setTextColor(getResources().getColor(R.color.banner_red));
        orderTextView.setGravity(Gravity.CENTER_VERTICAL);
        orderTextView.setText("发送链接");
        bottomLayout.addView(orderTextView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, MallUtil.dp2px(this, 40)));

        ImageView enterView = new ImageView(this);
        enterView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        enterView.setImageDrawable(getResources().getDrawable(R.drawable.right_arrow_red));
        bottomLayout.addView(enterView, new LinearLayout.LayoutParams(MallUtil.dp2px(this, 15), MallUtil.dp2px(this, 15)));

    }


    /**
     * Chooses the message by the same "1" flag, then removes the card and clears both fields at
     * once, without waiting for the send result. The model is handed to the send method first, so
     * clearing chatModel afterwards does not affect the message. With chatModel null, onResume
     * builds no new card, even after a failed send.
     */
    private void sendOrderOrTrack() {
        if (chatModel.getFromOrder().equals("1")) {
            sendOrderMessage(chatModel);
        } else {
            sendTraceMessage(chatModel);
        }
        ((FrameLayout)findViewById(R.id.chat_fragment)).removeView(linkLayout);
        linkLayout = null;
        chatModel = null;
    }

    private void sendOrderMessage(ChatModel model) {
        // A text message with this body is addressed to CHAT_CHAT_IM, and the order details from
        // KeFuMessageHelper are added to it.
        Message message = Message.createTxtSendMessage("订单信息已发送", ChatConfig.CHAT_CHAT_IM);
        message.addContent(KeFuMessageHelper.createOrderInfo(model));
        ChatClient.getInstance().chatManager().sendMessage(message, new Callback() {
            @Override
            public void onSuccess() {
                traceSendSuccess();
            }

            @Override
            public void onError(int error, String errorMsg) {
                // A failed send only shows a short toast, and nothing is retried.
                Toast.makeText(ChatActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
            }

            // Upload progress is not shown.
            @Override
            public void onProgress(int progress, String status) {

            }
        });
    }

    private void sendTraceMessage(ChatModel model) {
        // Same flow as sendOrderMessage, but it carries a visitor track of the product instead of
        // order info, with its own body text.
        Message message = Message.createTxtSendMessage("商品信息已发送", ChatConfig.CHAT_CHAT_IM);
        message.addContent(KeFuMessageHelper.createVisitorTrack(model));
        ChatClient.getInstance().chatManager().sendMessage(message, new Callback() {
            @Override
            public void onSuccess() {
                traceSendSuccess();
            }

            @Override
            public void onError(int error, String errorMsg) {
                Toast.makeText(ChatActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onProgress(int progress, String status) {

            }
        });
    }

    private void traceSendSuccess() {
        // sendOrderOrTrack removes the card right after starting the send, so this null check
        // skips the removal whenever that has already happened. Otherwise it removes the card that
        // is still attached.
        if (linkLayout != null) {
            ((FrameLayout)findViewById(R.id.chat_fragment)).removeView(linkLayout);
            linkLayout = null;
        }
    }

}
