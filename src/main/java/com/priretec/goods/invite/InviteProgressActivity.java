/*
 * Fills a vertical container on a member-invite screen from three chained asynchronous POST
 * requests: a top template page for the user's next grade level, the user's task progress, and a
 * lower template page for the same level. Each response handler appends its views to wrapView and
 * only then starts the next request, so the sections stack as top, tasks, lower. A failed request
 * passes an empty string to its handler. Parsing that string throws and is caught, so only that
 * section is left out and the chain goes on. Template components send taps through
 * TemplateJumpParser, and the invite button opens InviteShareActivity.
 */
package com.priretec.goods.invite;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priretec.goods.R;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.Utils.Topbar;
import com.priretec.goods.Utils.UserInfo;
import com.priretec.goods.extra.TemplateJumpParser;
import com.priretec.goods.main.tf.TFTemplateInfo;
import com.priretec.goods.views.TemplateView;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class InviteProgressActivity extends AppCompatActivity {

    private Topbar                      topbar;
    private LinearLayout                wrapView;

    /**
     * Parsed components for the top and lower template pages; they are only appended to, and they
     * are filled once per activity instance because the fetch chain starts only from onCreate.
     */
    private ArrayList<TFTemplateInfo>   topArr, blowArr;
    /**
     * False until the first onResume, so the return animation is skipped when the screen first
     * opens.
     */
    private boolean                     isAnim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_progress);
        topbar = (Topbar) findViewById(R.id.invite_progress_top_bar);
        topbar.setOnTopbarClick(new Topbar.topbarClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {

            }
        });
        wrapView = (LinearLayout)findViewById(R.id.invite_progress_wrap_view);
        topArr = new ArrayList<>();
        blowArr = new ArrayList<>();

        fetchTopData();
    }

    @Override
    protected void onResume() {
        // Later resumes, such as coming back from InviteShareActivity, play the reverse of the
        // slide used in invitePeople.
        if(!isAnim)
            isAnim = true;
        else
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        super.onResume();
    }

    private void fetchTopData() {
        // The dialog covers only this first request; topResponse cancels it before parsing.
        LoadingDialog.make(this).show();
        try {
            // Asks for the page one level above the current grade, e.g. grade 2 requests the code
            // ending in LV3.
            String templateCode = "FREEACCESS_TOP_EQUITY_MEMBER_LV"+ (UserInfo.instance().getGradeLevel()+1);
            JSONObject parJson = new JSONObject();
            parJson.put("CODE", templateCode);
            HttpClient.getInstance(this).requestAsynPost("PattenFilter", parJson, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    topResponse(result);
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    // An empty string makes the JSONObject constructor in topResponse throw, which
                    // skips the top data but still reaches fetchUserTask.
                    topResponse("");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void topResponse(String result) {
        // Cancelled before parsing so the dialog closes even when the response is malformed.
        LoadingDialog.cancel();
        try {
            JSONObject rootJson = new JSONObject(result);
            int resultCode = rootJson.optInt("CODE");
            if(resultCode==ResponseCodeUtils.CODE_SUCCESS){
                JSONObject dataJson = rootJson.optJSONObject("DATA");
                // Falls back to a fixed title when DATA has no NAME; a missing DATA object throws
                // here and is caught below.
                String titleName = dataJson.optString("NAME", "邀请");
                topbar.setTitle(titleName);

                JSONArray compArr = dataJson.optJSONArray("COMPONENT_LIST");
                if(compArr!=null && compArr.length()>0){
                    for(int i=0; i<compArr.length(); i++){
                        TFTemplateInfo info = new TFTemplateInfo(compArr.getJSONObject(i));
                        topArr.add(info);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Rendering sits outside the try, so components parsed before a failure still show; if the
        // third component throws, the first two are drawn.
        if(topArr.size()>0){
            for(TFTemplateInfo info : topArr){
                TemplateView tv = new TemplateView(this);
                LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                wrapView.addView(tv, lp1);
                tv.addTemplateView(info);
                tv.setOnTemplateViewListener(new TemplateView.OnTemplateViewListener() {
                    @Override
                    public void jumpActivity(int jumpEnum, JSONObject jumpData) {
                        jumpTemplate(jumpEnum, jumpData);
                    }
                });
            }
        }

        // The task request starts only after the top views are added, which keeps the task section
        // below them.
        fetchUserTask();
    }

    private void fetchUserTask() {
        try {
            JSONObject parJson = new JSONObject();
            parJson.put("USER_ID", UserInfo.instance().getUserId());
            parJson.put("QUERY_TASK_TYPE", 2);
            HttpClient.getInstance(this).requestAsynPost("UserTaskProgressFilter", parJson, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    taskResponse(result);
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    taskResponse("");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a period separator, one view per task and an invite button, then loads the lower page.
     */
    private void taskResponse(String result) {
        try {
            JSONObject rootJson = new JSONObject(result);
            int resultCode = rootJson.optInt("CODE");
            if(resultCode==ResponseCodeUtils.CODE_SUCCESS){
                JSONArray paraArr = rootJson.optJSONArray("DATA");
                // A missing or empty DATA list shows no period, tasks or invite button. The lower
                // page still loads, and the return stops fetchBlowData from being called twice.
                if(paraArr==null || paraArr.length()==0){
                    fetchBlowData();
                    return;
                }

                // The period shown for the whole list comes from the first task's BEGIN_TIME and
                // END_TIME.
                JSONObject firstTaskJson = paraArr.optJSONObject(0);
                String beginTime = MallUtil.timeDate(firstTaskJson.optString("BEGIN_TIME"), false);
                String endTime = MallUtil.timeDate(firstTaskJson.optString("END_TIME"), false);
                addSeprateView(beginTime, endTime);

                for(int i=0; i<paraArr.length(); i++){
                    JSONObject taskJson = paraArr.optJSONObject(i);
                    int taskSource = taskJson.optInt("TASK_SOURCE_TYPE");
                    // Type 2 gets a sales view. Any other value, including a missing field (optInt
                    // gives 0), gets a progress view.
                    if(taskSource==2){
                        UserSaleView saleView = new UserSaleView(this);
                        wrapView.addView(saleView);
                        saleView.showSaleView(taskJson);
                    } else {
                        UserProgressView progressView = new UserProgressView(this);
                        wrapView.addView(progressView);
                        progressView.showInvite(taskJson);
                    }
                }
                // Reached only when at least one task exists, and placed after all task views.
                addInviteView(endTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after a success, a non-success code, or a caught exception, so the lower page loads
        // in each case.
        fetchBlowData();
    }

    /**
     * Adds a fixed-height band with a centered label over a horizontal line, followed by a row
     * holding the date range.
     */
    private void addSeprateView(String startTime, String endTime) {
        // All sizes come from dim10: band height 4*dim10, line thickness dim10/10, date row
        // 2*dim10. Integer division rounds the line down, so a dim10 of 25 gives a line of 2.
        int dim10 = MallUtil.dp2px(this, 10);
        FrameLayout fl = new FrameLayout(this);
        fl.setPadding(dim10, 0, dim10, 0);
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 4*dim10);
        wrapView.addView(fl, lp1);

        TextView lineTv = new TextView(this);
        lineTv.setBackgroundColor(getResources().getColor(R.color.colorLine));
        FrameLayout.LayoutParams fp0 = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, dim10/10);
        fp0.gravity = Gravity.CENTER;
        fl.addView(lineTv, fp0);

        TextView tagTv = new TextView(this);
        // The white background is drawn over the line because this view is added after it, so the
        // line looks broken around the label.
        tagTv.setBackgroundColor(Color.WHITE);
        tagTv.setTextSize(16);
        tagTv.setTextColor(getResources().getColor(R.color.textNormal));
        tagTv.setGravity(Gravity.CENTER);
        tagTv.setPadding(dim10,0,dim10,0);
        FrameLayout.LayoutParams fp1 = new FrameLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        fp1.gravity = Gravity.CENTER;
        fl.addView(tagTv, fp1);
        tagTv.setText("当前任务周期");

        TextView timeTv = new TextView(this);
        timeTv.setTextSize(12);
        timeTv.setTextColor(getResources().getColor(R.color.colorLightGray));
        timeTv.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 2*dim10);
        wrapView.addView(timeTv, lp2);
        timeTv.setText(startTime+"——"+endTime);
    }

    private void addInviteView(String endTime) {
        // The top margin is dim40/4 and the date row is 3*(dim40/4). With a dim40 of 120 these
        // give 30 and 90, and with 121 they still give 30 and 90 because of rounding down.
        int dim40 = MallUtil.dp2px(this, 40);
        TextView inviteTv = new TextView(this);
        inviteTv.setTextSize(14);
        inviteTv.setTextColor(getResources().getColor(R.color.textNormal));
        inviteTv.setGravity(Gravity.CENTER);
        inviteTv.setBackground(getResources().getDrawable(R.drawable.corner_brown_20));
        inviteTv.setPadding(dim40,0,dim40,0);
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, dim40);
        lp1.gravity = Gravity.CENTER_HORIZONTAL;
        lp1.setMargins(0, dim40/4, 0, 0);
        wrapView.addView(inviteTv, lp1);
        inviteTv.setText("立即邀请好友");
        // The click goes to invitePeople, which opens the share screen.
        inviteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                invitePeople();
            }
        });

        TextView timeTv = new TextView(this);
        timeTv.setTextSize(12);
        timeTv.setTextColor(getResources().getColor(R.color.colorLightGray));
        timeTv.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 3*(dim40/4));
        wrapView.addView(timeTv, lp2);
        // Uses the same formatted end date as the separator, telling the user when the next task
        // period starts.
        timeTv.setText(endTime+"开始下一个周期任务，记得准时邀请哦~");
    }

    /**
     * Last request in the chain, made whatever the task request returned.
     */
    private void fetchBlowData() {
        try {
            // Same level rule as the top page, e.g. grade 2 asks for the LV3 page, but with a
            // template code that lacks the TOP segment.
            String templateCode = "FREEACCESS_EQUITY_MEMBER_LV"+ (UserInfo.instance().getGradeLevel()+1);
            JSONObject parJson = new JSONObject();
            parJson.put("CODE", templateCode);
            HttpClient.getInstance(this).requestAsynPost("PattenFilter", parJson, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    blowResponse(result);
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    // As with the other requests, the empty string is caught during parsing and no
                    // lower components are added.
                    blowResponse("");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses and renders the same way as topResponse, but leaves the title as it is and starts no
     * further request.
     */
    private void blowResponse(String result) {
        try {
            JSONObject rootJson = new JSONObject(result);
            int resultCode = rootJson.optInt("CODE");
            if(resultCode==ResponseCodeUtils.CODE_SUCCESS){
                JSONObject dataJson = rootJson.optJSONObject("DATA");
                JSONArray compArr = dataJson.optJSONArray("COMPONENT_LIST");
                if(compArr!=null && compArr.length()>0){
                    for(int i=0; i<compArr.length(); i++){
                        TFTemplateInfo info = new TFTemplateInfo(compArr.getJSONObject(i));
                        blowArr.add(info);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(blowArr.size()>0){
            for(TFTemplateInfo info : blowArr){
                TemplateView tv = new TemplateView(this);
                LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                wrapView.addView(tv, lp1);
                tv.addTemplateView(info);
                tv.setOnTemplateViewListener(new TemplateView.OnTemplateViewListener() {
                    @Override
                    public void jumpActivity(int jumpEnum, JSONObject jumpData) {
                        jumpTemplate(jumpEnum, jumpData);
                    }
                });
            }
        }
    }

    /**
     * Shared by every TemplateView on the screen, so top and lower components handle jumps the
     * same way.
     */
    private void jumpTemplate(int jumpEnum, JSONObject jumpData){
        TemplateJumpParser.parse(this, jumpEnum, jumpData);
    }

    private void invitePeople() {
        // Passes the current grade, not the next level used for the template codes.
        int grade = UserInfo.instance().getGradeLevel();
        Intent inviteIntent = new Intent(this, InviteShareActivity.class);
        inviteIntent.putExtra("level", grade);
        startActivity(inviteIntent);
        // Outgoing slide, matched by the reverse transition in onResume when the user comes back.
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }
}
