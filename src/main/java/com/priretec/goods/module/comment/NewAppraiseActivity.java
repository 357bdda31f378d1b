/*
 * Opens a screen with a title bar and a container into which a comment view for a given id is
 * added at run time. start passes the id as an Intent extra and plays a slide transition.
 * doBusiness later reads that extra and, only when it is present, builds the comment view, loads
 * it for that id and stretches it to fill the container.
 */
package com.priretec.goods.module.comment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.priretec.goods.R;
import com.priretec.goods.Utils.Topbar;
import com.priretec.goods.base.BaseActivity;
import com.priretec.goods.module.comment.view.CommentMainView;

public class NewAppraiseActivity extends BaseActivity {
    private Topbar topbar;
    private String id;
    private LinearLayout llMain;
    private CommentMainView commentMainView;

    public static void start(Context context, String id) {
        Intent intent = new Intent(context, NewAppraiseActivity.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_new_appraise;
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        llMain = (LinearLayout) findViewById(R.id.ll_main);
        topbar = (Topbar) findViewById(R.id.topBar);
        topbar.setTitle(getResources().getString(R.string.user_appraise));
        // The left button closes the screen; the right button does nothing.
        topbar.setOnTopbarClick(new Topbar.topbarClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {

            }
        });
    }

    @Override
    public void doBusiness(Context mContext) {
        // Relies on llMain having been set in initView. Without the id extra, the container stays
        // empty.
        if (getIntent() != null && getIntent().hasExtra("id")) {
            id = getIntent().getStringExtra("id");
            commentMainView = new CommentMainView(this, false);
            commentMainView.refresh(false, id);
            llMain.addView(commentMainView);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            commentMainView.setLayoutParams(layoutParams);
        }
    }
}
