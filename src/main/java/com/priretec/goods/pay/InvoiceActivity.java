/*
 * Lets the user pick no invoice, a personal invoice or a company invoice, using three CheckButtons
 * that behave as one radio group whose selection lives only in viewID. The shared click listener
 * swaps the selection, enables or disables the two text fields, and stashes or restores the
 * company name and taxpayer number so they survive switching away and back. Submit validates the
 * current choice and hands it back to the caller as intent extras "title" and, for a company,
 * "code", under result code 200, then finishes.
 */
package com.priretec.goods.pay;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.priretec.goods.R;
import com.priretec.goods.Utils.Topbar;
import com.priretec.goods.views.CheckButton;

/**
 * 开具发票
 */
public class InvoiceActivity extends AppCompatActivity{
    private EditText titleView;     //公司名称
    private EditText codeView;      //纳税人识别号

    /**
     * Company name and taxpayer number kept while another option is selected, so that returning to
     * the company option puts back what was typed; submitInvoice also overwrites them with the
     * submitted text.
     */
    private String invoiceTitle;
    private String invoceCode;

    /**
     * Id of the selected CheckButton, read by both the listener and submitInvoice; it must always
     * name one of the three invoice buttons, because the listener looks the previous button up by
     * this id.
     */
    private int viewID;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_invoice);
        Topbar topbar = (Topbar) findViewById(R.id.invoice_activity_title);

        topbar.setTitle("开具发票");
        topbar
                .setOnTopbarClick(new Topbar.topbarClickListener() {
                    @Override
                    public void rightClick() {

                    }

                    @Override
                    public void leftClick() {
                        // Closes without calling setResult, so the caller receives the platform
                        // default cancelled result and no extras.
                        finish();
                    }
                });
        CheckButton buttonNone = (CheckButton) findViewById(R.id.invoice_type_none);
        buttonNone.setSelect(true);
        buttonNone.setTextViewTitle("不开发票");
        buttonNone.setOnClickListener(listener);
        // Set before any click can arrive, so the first switch can find and deselect the
        // no-invoice button.
        viewID = buttonNone.getId();

        CheckButton buttonPersonal = (CheckButton) findViewById(R.id.invoice_type_personal);
        buttonPersonal.setSelect(false);
        buttonPersonal.setTextViewTitle("个人");
        buttonPersonal.setOnClickListener(listener);

        CheckButton buttonCompany = (CheckButton) findViewById(R.id.invoice_type_company);
        buttonCompany.setSelect(false);
        buttonCompany.setTextViewTitle("公司");
        buttonCompany.setOnClickListener(listener);

        titleView = (EditText) findViewById(R.id.invoice_content_title);
        // Shows the same placeholder that the listener writes for the no-invoice option, matching
        // the button selected above.
        titleView.setText("无");
        codeView = (EditText) findViewById(R.id.invoice_content_code);

        invoiceTitle = "";
        invoceCode = "";

        TextView submit = (TextView) findViewById(R.id.invoice_submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitInvoice();
            }
        });
    }


    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A tap on the option already selected is ignored, so the cached company text is not
            // overwritten and the fields are not reset.
            if(viewID == view.getId())return;

            shutdownKeyboard();

            // Saves the typed company text before the switch below overwrites the fields; for
            // example, leaving the company option with a name typed and coming back shows that
            // name again.
            if(viewID == R.id.invoice_type_company){
                invoiceTitle = titleView.getText().toString();
                invoceCode = codeView.getText().toString();
            }

            // The old button is found again by its id, since only the id is stored.
            CheckButton beforeButton = (CheckButton) findViewById(viewID);
            beforeButton.setSelect(false);
            CheckButton nowButton = (CheckButton) view;
            nowButton.setSelect(true);
            viewID = nowButton.getId();

            switch (view.getId()){
                case R.id.invoice_type_company:
                    titleView.setEnabled(true);
                    codeView.setEnabled(true);
                    // Restores the text cached when company was last left; both fields are empty
                    // on the first visit, because the cache starts as empty strings.
                    titleView.setText(invoiceTitle);
                    codeView.setText(invoceCode);
                    titleView.setHint("请输入公司名称");
                    codeView.setHint("请输入纳税人识别号");
                    break;
                case R.id.invoice_type_personal:
                    // Personal and no-invoice both lock the fields and clear the code; they differ
                    // only in the fixed title text.
                    titleView.setText("明细");
                    codeView.setText("");
                    codeView.setHint("");
                    titleView.setEnabled(false);
                    codeView.setEnabled(false);
                    break;
                case R.id.invoice_type_none:
                    titleView.setText("无");
                    codeView.setText("");
                    codeView.setHint("");
                    titleView.setEnabled(false);
                    codeView.setEnabled(false);
                    break;
            }
        }
    };

    private void shutdownKeyboard() {
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * Builds the result from the selected option. For no invoice the intent carries no extras, and
     * for personal it carries only the fixed title. For company it reads the live fields, and if
     * either is empty it shows a toast and returns without setting a result or finishing, so the
     * user stays on the screen.
     */
    private void submitInvoice() {
        shutdownKeyboard();

        Intent intent = new Intent();
        if(viewID != R.id.invoice_type_none){
            if(viewID == R.id.invoice_type_personal){
                intent.putExtra("title", "明细");
            }else{
                invoiceTitle = titleView.getText().toString();
                invoceCode = codeView.getText().toString();
                if(TextUtils.isEmpty(invoiceTitle)){
                    Toast.makeText(this, "请输入公司名称", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(TextUtils.isEmpty(invoceCode)){
                    Toast.makeText(this, "请输入纳税人识别号", Toast.LENGTH_SHORT).show();
                    return;
                }
                intent.putExtra("title", invoiceTitle);
                intent.putExtra("code", invoceCode);
            }
        }

        // The caller has to check for result code 200 rather than RESULT_OK to recognise a
        // submitted choice.
        setResult(200, intent);
        finish();
    }
}
