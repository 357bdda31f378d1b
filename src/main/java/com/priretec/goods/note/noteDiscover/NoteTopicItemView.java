/*
 * Compound view for one topic: it inflates its layout into itself, then showItem fills the
 * category title, topic name and image from a JSON object and keeps the topic ID for callers to
 * read through getTopicID.
 */
package com.priretec.goods.note.noteDiscover;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.priretec.goods.R;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.MallUtil;

import org.json.JSONObject;

public class NoteTopicItemView extends FrameLayout {

    private ImageView imageView;
    private TextView titleView;
    private TextView valueView;

    private int topicID;

    public NoteTopicItemView(@NonNull Context context) {
        super(context);

        initView();
    }

    public NoteTopicItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    private void initView() {

        View rootView = View.inflate(getContext(), R.layout.note_topic_item_view, this);
        imageView = (ImageView) rootView.findViewById(R.id.note_topic_item_image);
        titleView = (TextView) rootView.findViewById(R.id.note_topic_item_title);
        valueView = (TextView) rootView.findViewById(R.id.note_topic_item_content);
    }

    public void showItem(JSONObject jsObj) {

        // Example: category "Food" shows "——Food——", and a missing category shows the four dashes
        // alone.
        String title = "——" + jsObj.optString("TOPIC_CATEGORY_NAME", "") + "——";
        titleView.setText(title);

        valueView.setText(jsObj.optString("NAME", ""));

        String imgURL = jsObj.optString("PIC_URL");

        // Passes the view's current size, which is 0 by 0 if showItem runs before the first layout
        // pass.
        String imageUrl = MallUtil.qnUrl(imgURL, imageView.getWidth(), imageView.getHeight());

        GlideApp.with(getContext())
                .load(imageUrl)
                .placeholder(getResources().getDrawable(R.drawable.placehold_main))
                .into(imageView);

        // optInt gives 0 when ID is missing or not numeric, so getTopicID then returns 0.
        topicID = jsObj.optInt("ID");
    }

    public int getTopicID() {
        return topicID;
    }
}
