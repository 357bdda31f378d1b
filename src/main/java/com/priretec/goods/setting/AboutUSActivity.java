package com.priretec.goods.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priretec.goods.AppUrl;
import com.priretec.goods.R;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.SPTools;
import com.priretec.goods.Utils.Topbar;
import com.priretec.goods.views.CellArrowView;
import com.priretec.goods.webview.NormalWebActivity;

import java.util.Calendar;
import java.util.TimeZone;

public class AboutUSActivity extends AppCompatActivity {

    private View tipView;
    private RelativeLayout rlVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        Topbar topbar = findViewById(R.id.about_us_topbar);
        tipView = findViewById(R.id.view_need_update);
        rlVersion = findViewById(R.id.rl_version);
        // The default of false keeps the marker hidden until the flag has been stored as true.
        boolean showTip = SPTools.getBoolean("needUpDate",false);
        tipView.setVisibility(showTip?View.VISIBLE:View.GONE);
        topbar.setTitle("\u5173\u4e8e\u6211\u4eec");
        topbar.setOnTopbarClick(new Topbar.topbarClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {

            }
        });


        rlVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both versions are compared as plain strings, so "1.2.0" and "1.2" count as
                // different.
                String currentCode = MallUtil.packageCode(AboutUSActivity.this);
                String latestVersionName = SPTools.getString("version","");
                showUpdateAlert(latestVersionName,currentCode);
            }
        });

        CellArrowView protocol = findViewById(R.id.about_us_protocol);
        protocol.setCellContent("\u7528\u6237\u534f\u8bae","");
        protocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AboutUSActivity.this, NormalWebActivity.class);
                // "1" is appended to the base address from AppUrl.AgreementUrl; NormalWebActivity
                // reads the url and title extras.
                intent.putExtra("url",AppUrl.AgreementUrl() + "1");
                intent.putExtra("title","\u7528\u6237\u534f\u8bae");
                startActivity(intent);
                // The slide animation is applied to the transition started just above, so it has
                // to come after startActivity.
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }
        });


        TextView versionNum = findViewById(R.id.about_version_num);
        versionNum.setText("v"+MallUtil.packageCode(this));


        TextView copyright = findViewById(R.id.about_us_rights);
        // The year comes from a calendar in the device's default time zone.
        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getDefault());
        copyright.setText("Copyright@"+String.valueOf(c.get(Calendar.YEAR)));

        TextView company = findViewById(R.id.about_us_company);
        company.setText("\u7248\u6743\u6240\u6709\u00a9\ufe0f" + getResources().getString(R.string.company_name));


    }

    // Offers an update when the stored latest version differs from the installed one
    private void showUpdateAlert(String latestVersionName,String currentVersionCode) {
        // An empty stored version or one equal to the installed version returns without a dialog.
        // Example: stored "2.0" with installed "1.9" shows the dialog, while stored "" shows
        // nothing.
        if (TextUtils.isEmpty(latestVersionName) || latestVersionName.equals(currentVersionCode)) {
            return;
        }
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle("\u66f4\u65b0APP");
        b.setMessage("\u53d1\u73b0\u65b0\u7248\u672c" + latestVersionName + ",\u5f53\u524d\u7248\u672c" + currentVersionCode + ",\u662f\u5426\u66f4\u65b0?");
        // The positive button only closes the dialog.
        b.setPositiveButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        // The negative button opens the download page in a browser the user picks from a chooser.
        b.setNegativeButton("\u66f4\u65b0", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent action = new Intent();
                action.setAction("android.intent.action.VIEW");
                Uri uri = Uri.parse("https://download.example/download/mall.html");
                action.setData(uri);
                // Without this check, startActivity would throw ActivityNotFoundException when no
                // app can handle the VIEW intent; with it, the tap just does nothing.
                if (action.resolveActivity(getPackageManager()) != null) {
                    startActivity(Intent.createChooser(action, "\u8bf7\u9009\u62e9\u6d4f\u89c8\u5668"));
                }
            }
        });
        b.show();
    }
}
