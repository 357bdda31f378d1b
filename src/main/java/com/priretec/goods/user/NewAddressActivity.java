/*
 * Shows a form for a delivery address that either edits the address passed in the launching intent
 * under "info" or creates a new one. Without that extra, the account is put in the phone field and
 * the device location is posted to "LocationFilter", so the first match can pre-fill the area and
 * detail. The shared editAddressMap carries id, province, city and county between the area picker,
 * the location lookup and the submit step. Submit posts to "ReceiverAdd" when the id is 0 and to
 * "ReceiverModify" when it is above 0. Each request shows a loading dialog that its response
 * handler cancels.
 */
package com.priretec.goods.user;

import android.app.Dialog;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.priretec.goods.R;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.LocationUtils;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.Utils.Topbar;
import com.priretec.goods.module.photoChoose.bean.TagLocationBean;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class NewAddressActivity extends AppCompatActivity {


    /**
     * Bottom dialog holding the area picker; kept as a field so the picker's confirm callback can
     * dismiss it.
     */
    private Dialog areaDialog;
    private EditText nameField,phoneField,detailField;

    private TextView areaField;

    private ImageView imageView;
    /**
     * Toggled by tapping the describe text and sent as ISDEFAULT 1 or 0.
     */
    private boolean isDefault;

    /**
     * Holds id, province, city and county for submission (plus name, phone, address and isDefault
     * when editing); the area text field is only a label, and the values actually sent are read
     * from this map.
     */
    private HashMap editAddressMap;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_address);

        Topbar topbar = findViewById(R.id.new_address_topbar);
        topbar.setTitle("新增收货地址");
        topbar.setOnTopbarClick(new Topbar.topbarClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {

            }
        });

        nameField = findViewById(R.id.new_address_name);
        phoneField = findViewById(R.id.new_address_phone);
        areaField = findViewById(R.id.new_address_area);
        areaField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseArae();
            }
        });
        detailField = findViewById(R.id.new_address_detail);
        imageView = findViewById(R.id.new_address_default_image);
        isDefault = false;
        TextView describe = findViewById(R.id.new_address_describe);
        describe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isDefault = !isDefault;
                if (isDefault)
                {
                    imageView.setImageResource(R.drawable.select);
                }else
                {
                    imageView.setImageResource(R.drawable.unselect);
                }
            }
        });
        Button button = findViewById(R.id.new_address_add);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addNewAddress();
            }
        });


        // Non-null only when an existing address is being edited; null sends control to the
        // new-address branch below.
        editAddressMap = (HashMap) getIntent().getSerializableExtra("info");
        if(editAddressMap != null){
            nameField.setText((String)editAddressMap.get("name"));
            phoneField.setText((String)editAddressMap.get("phone"));
            detailField.setText((String)editAddressMap.get("address"));
            // Joins the three parts with single spaces, the same label format used by the picker
            // and the location lookup.
            String areaString =  editAddressMap.get("province") +" " + editAddressMap.get("city") +" " +editAddressMap.get("county");
            areaField.setText(areaString);
            // The default flag arrives as an int, where 1 means default; only the selected image
            // is set here.
            isDefault = (int)editAddressMap.get("isDefault") == 1 ? true:false;
            if(isDefault){
                imageView.setImageResource(R.drawable.select);
            }
        }else {
            if (MallUtil.getAccount(this)!= null){
                String account = MallUtil.getAccount(this);
                phoneField.setText(account);
            }
            // Runs only for a new address, so an edited address is never overwritten by the
            // location lookup.
            getDefaultAddress();
        }
    }


    /**
     * Asks LocationUtils for a position, then posts its longitude and latitude; success passes the
     * body with an empty error and failure passes an empty body with the error, both to
     * getDefaultAddressResponse. The loading dialog appears only once a location has arrived.
     */
    private void getDefaultAddress(){

        LocationUtils.getInstance(this).getLngAndLat(new LocationUtils.OnLocationResultListener() {
            @Override
            public void onLocationResult(Location location) {
                try {
                    JSONObject object = new JSONObject();
                    object.put("LONGITUDE",location.getLongitude());
                    object.put("LATITUDE",location.getLatitude());
                    LoadingDialog.make(NewAddressActivity.this).show();
                    HttpClient.getInstance(NewAddressActivity.this).requestAsyn("LocationFilter", HttpClient.TYPE_POST_JOSN, object, new HttpClient.ReqCallBack() {
                        @Override
                        public void onReqSuccess(String result) {
                            getDefaultAddressResponse(result, "");

                        }

                        @Override
                        public void onReqFailed(String errorMsg) {
                            getDefaultAddressResponse("",errorMsg);

                        }
                    });

                }catch (Exception e)
                {
                    // Building the request failed, so no callback will cancel the dialog; it is
                    // cancelled here instead.
                    LoadingDialog.cancel();
                    e.printStackTrace();
                }
            }

            @Override
            public void OnLocationChange(Location location) {

            }
        });
    }


    /**
     * Builds a fresh bottom dialog on every call, sized to the full screen width and 70% of its
     * height (a 2000 px tall screen gives 1400 px), and loads the list only after the dialog is
     * shown.
     */
    private void chooseArae() {

        areaDialog = new Dialog(this, R.style.BottomDialog);

        AreaView areaView = new AreaView(this);
        areaView.setOnAreaViewListener(new AreaView.OnAreaViewListener() {
            @Override
            public void confirmArea(HashMap areaMap) {
                // For a new address the map is created with id 0, which later selects ReceiverAdd;
                // an edited address keeps its own id, so picking a new area still leads to
                // ReceiverModify.
                if (editAddressMap == null){
                    editAddressMap = new HashMap();
                    editAddressMap.put("id",0);

                }
                String province = (String) areaMap.get("province");
                String cityString = (String) areaMap.get("city");
                String areaString = (String) areaMap.get("county");

                editAddressMap.put("province", province);
                editAddressMap.put("city", cityString);
                editAddressMap.put("county", areaString);
                areaDialog.dismiss();
                String areaStr = province + " " +cityString +" " +areaString;
                areaField.setText(areaStr);
            }
        });
        areaDialog.setContentView(areaView);
        Window dialogWindow = areaDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;

        lp.width = getResources().getDisplayMetrics().widthPixels;
        areaView.measure(0, 0);
        lp.height = (int) (getResources().getDisplayMetrics().heightPixels * 0.7);
        lp.alpha = 9f; // 透明度
        dialogWindow.setAttributes(lp);
        areaDialog.show();

        areaView.featchAreaList("1");

    }
    /**
     * Checks fields in order (name, non-empty phone, phone format via MallUtil.isMobileNO, area
     * label, detail); the first failure shows a toast and returns before any request or dialog.
     */
    private void addNewAddress()
    {
        String name = String.valueOf(nameField.getText());
        if (TextUtils.isEmpty(name))
        {
            Toast.makeText(this,"请输入收货人",Toast.LENGTH_SHORT).show();
            return;
        }

        String phone = String.valueOf(phoneField.getText());
        if (TextUtils.isEmpty(phone))
        {
            Toast.makeText(this,"请输入收货人手机号",Toast.LENGTH_SHORT).show();
            return;
        }
        if (!MallUtil.isMobileNO(phone))
        {
            Toast.makeText(this,"请输入正确手机号",Toast.LENGTH_SHORT).show();
            return;
        }
        // Every path here that sets the area label (the edit extra, the picker, the location
        // lookup) also fills editAddressMap, which is what the province, city and county reads
        // below rely on.
        String area =(String) areaField.getText();
        if (TextUtils.isEmpty(area))
        {
            Toast.makeText(this,"请选择所在区域",Toast.LENGTH_SHORT).show();
            return;
        }
        String detail = String.valueOf(detailField.getText());
        if (TextUtils.isEmpty(detail))
        {
            Toast.makeText(this,"请输入详细地址",Toast.LENGTH_SHORT).show();
            return;
        }
        LoadingDialog.make(this).show();
        try {
            JSONObject object = new JSONObject();
            object.put("NAME",name);
            object.put("ADDRESS",detail);
            object.put("PHONENO",phone);
            object.put("ISDEFAULT",isDefault ? 1:0);
            object.put("PROVINCE",editAddressMap.get("province"));
            object.put("CITY",editAddressMap.get("city"));
            object.put("COUNTY",editAddressMap.get("county"));
            String url = "ReceiverAdd";
            // An id of 0 keeps the add endpoint; a positive id, e.g. 12 from an edited address,
            // adds ID 12 and switches to ReceiverModify.
            int id = (int)editAddressMap.get("id");
            if (id > 0)
            {
                object.put("ID",id);
                url = "ReceiverModify";
            }
            Log.i("addNewAddress: ", String.valueOf(object));
            HttpClient.getInstance(this).requestAsyn(url, HttpClient.TYPE_POST_JOSN, object, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    addressResponse(result,"");
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    addressResponse("",errorMsg);
                }
            });
        }catch (Exception e)
        {
            // The request was never sent, so the dialog is cancelled here rather than in
            // addressResponse.
            LoadingDialog.cancel();
            e.printStackTrace();
        }

    }


    /**
     * The message shown prefers the server's ERROR, then the transport message, then a fixed text.
     */
    private void getDefaultAddressResponse(String response,String errorMsg)
    {
        LoadingDialog.cancel();
        try {
            // An empty body from the failure path becomes "{}" so parsing does not throw, and CODE
            // falls back to 0.
            JSONObject jsonObject = new JSONObject(TextUtils.isEmpty(response) ? "{}" : response);
            int code = jsonObject.optInt("CODE", 0);
            if (code != ResponseCodeUtils.CODE_SUCCESS)
            {
                String errorStr = jsonObject.optString("ERROR");
                String tips  = "";
                if (TextUtils.isEmpty(errorStr))
                {
                    if (TextUtils.isEmpty(errorMsg))
                    {
                        tips  = "获取默认地址失败，请稍后重试";
                    }else {
                        tips = errorMsg;
                    }
                }else {
                    tips = errorStr;
                }
                Toast.makeText(this,tips, Toast.LENGTH_SHORT).show();

            }else {
                 // Only the first DATA entry is used: its province, city and district fill the
                 // area label, its location plus name fill the detail, and the map is replaced
                 // with id 0 so submitting adds a new address.
                 if (JSON.parseObject(response).getJSONArray("DATA") != null && JSON.parseObject(response).getJSONArray("DATA").size() >0) {
                     List<TagLocationBean> taglist = JSON.parseArray(String.valueOf(JSON.parseObject(response).getJSONArray("DATA")), TagLocationBean.class);
                     if (taglist != null && taglist.size() >0) {
                         TagLocationBean bean = taglist.get(0);
                         String areaStr = bean.getPROVINCE() + " " +bean.getCITY() + " " +bean.getDISTRICT();
                         areaField.setText(areaStr);
                         detailField.setText(bean.getLOCATION() + " " +bean.getNAME());
                         editAddressMap = new HashMap();
                         editAddressMap.put("id",0);
                         editAddressMap.put("province",bean.getPROVINCE());
                         editAddressMap.put("city",bean.getCITY());
                         editAddressMap.put("county",bean.getDISTRICT());
                     }

                 }
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Shows messages with the same precedence as getDefaultAddressResponse, using its own fallback
     * text; on success it toasts and finishes the screen after 1*1000 ms so the toast can be seen.
     */
    private void addressResponse(String response,String errorMsg){
        LoadingDialog.cancel();
        try {
            JSONObject jsonObject = new JSONObject(TextUtils.isEmpty(response) ? "{}" : response);
            int code = jsonObject.optInt("CODE", 0);
            if (code != ResponseCodeUtils.CODE_SUCCESS)
            {
                String errorStr = jsonObject.optString("ERROR");
                String tips  = "";
                if (TextUtils.isEmpty(errorStr))
                {
                    if (TextUtils.isEmpty(errorMsg))
                    {
                        tips  = "收货地址上传失败，请稍后重试";
                    }else {
                        tips = errorMsg;
                    }
                }else {
                    tips = errorStr;
                }
                Toast.makeText(this,tips, Toast.LENGTH_SHORT).show();

            }else
            {
                Toast.makeText(this,"地址上传成功", Toast.LENGTH_SHORT).show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 1*1000);

            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

}
