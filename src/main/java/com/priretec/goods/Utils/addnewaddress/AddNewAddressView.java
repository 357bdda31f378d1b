/*
 * Custom LinearLayout holding the add-address form: name, phone, region and street detail, plus
 * save and close controls. It creates its own AddNewAddressPresenter and implements the view
 * callbacks the presenter calls. Region picking, closing and post-save handling go to an optional
 * AddNewAddressViewListener that the host sets. The host supplies the chosen region through
 * setArea or setTagLocation. Both update the region label and the province, city and county fields
 * that the save button later sends.
 */
package com.priretec.goods.Utils.addnewaddress;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priretec.goods.R;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.module.photoChoose.bean.TagLocationBean;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;

import java.util.HashMap;

public class AddNewAddressView extends LinearLayout implements IAddNewAddressView {

    private LinearLayout layoutAddAddress;
    private EditText editName;
    private EditText editPhone;
    private EditText editAddressDetail;
    private Button btnSave;
    private ImageView imgClose;
    private LinearLayout layoutLocation;
    private TextView textSelectArea;
    private AddNewAddressPresenter presenter;
    private AddNewAddressViewListener addNewAddressViewListener;

    /**
     * Region parts sent on save. They are assigned only through setAreaData and stay null until a
     * region is supplied.
     */
    private String city;
    private String province;
    private String county;

    public AddNewAddressView(Context context) {
        super(context);
        initView();
    }

    public AddNewAddressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AddNewAddressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();

    }

    public void setAddNewAddressViewListener(AddNewAddressViewListener addNewAddressViewListener) {
        this.addNewAddressViewListener = addNewAddressViewListener;
    }

    public void initView(){
        // Inflates with this view as the root, so the layout's children attach directly to this
        // LinearLayout and are looked up from it.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_add_address_view,this);
        layoutAddAddress = view.findViewById(R.id.layout_add_address);
        editName = view.findViewById(R.id.edit_address_name);
        editPhone = view.findViewById(R.id.edit_address_phone);
        textSelectArea = view.findViewById(R.id.text_select_area);
        editAddressDetail = view.findViewById(R.id.edit_address_detail);
        btnSave = view.findViewById(R.id.btn_save);
        layoutLocation = view.findViewById(R.id.layout_location);

        // Pre-fills the phone field with the stored account value when there is one.
        if (MallUtil.getAccount(getContext()) != null) {
            String users = MallUtil.getAccount(getContext());
            editPhone.setText(users);
        }

        imgClose = view.findViewById(R.id.img_close);

        // The presenter receives this view as its IAddNewAddressView, so its loading, toast and
        // success calls come back here.
        presenter = new AddNewAddressPresenter(getContext(),this);

        // An empty listener still makes the container clickable, so taps on the form are consumed
        // instead of passing to the views behind it.
        layoutAddAddress.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        textSelectArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Host callbacks are optional; with no listener set, these clicks do nothing.
                if (addNewAddressViewListener != null) {
                    addNewAddressViewListener.onSelectAreaListener();
                }
            }
        });
        layoutLocation.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addNewAddressViewListener != null) {
                    addNewAddressViewListener.onSelectArreaByLocation();
                }
            }
        });
        btnSave.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in the order name, empty phone, phone format, region, detail. The
                // first failure toasts and stops, so only a fully filled form reaches the
                // presenter.
                String name = String.valueOf(editName.getText());
                if (TextUtils.isEmpty(name)) {
                    showToast("请输入收货人");
                    return;
                }
                String phone = String.valueOf(editPhone.getText());
                if (TextUtils.isEmpty(phone)) {
                    showToast("请输入收货人手机号");
                    return;
                }
                if(!MallUtil.isMobileNO(phone)){
                    showToast("请输入正确手机号");
                    return;
                }


                String selectArea = (String) textSelectArea.getText();
                // A region label still showing its placeholder text "选择地区" counts as no region
                // chosen.
                if (TextUtils.isEmpty(selectArea) || selectArea.equals("选择地区")) {
                    showToast("请选择所在区域");
                    return;
                }

                String detail =  String.valueOf(editAddressDetail.getText());
                if (TextUtils.isEmpty(detail)) {
                    showToast("请输入详细地址");
                    return;
                }

                // isDefault is always false from this form. Province, city and county come from
                // the last setAreaData call.
                presenter.addNewAddess(name,phone,selectArea,detail,false,province,city,county);




            }
        });
        imgClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addNewAddressViewListener != null) {
                    addNewAddressViewListener.onCloseAddAddressListener();
                }
            }
        });
        editAddressDetail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Only the background follows the detail length; the button stays clickable, and
                // the save checks still reject an empty detail.
                if (charSequence.length() > 0) {
                    btnSave.setBackgroundResource(R.drawable.corner_red);
                } else {
                    btnSave.setBackgroundResource(R.drawable.corner_red_unclick);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    public void showLoading(Context context) {
        // Uses the context passed in by the presenter, which is the same context this view was
        // built with.
        LoadingDialog.make(context).show();

    }

    @Override
    public void hideLoading(Context context) {
        // Closes the dialog through LoadingDialog's static cancel, with no reference to the dialog
        // shown above.
        LoadingDialog.cancel();
    }

    @Override
    public void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void addAddressSuccess() {
        // Forwards the presenter's success report to the host, if one is listening.
        if(addNewAddressViewListener!=null){
            addNewAddressViewListener.onAddAddressSuccessListener();
        }
    }

    /**
     * 设置区域
     */
    public void setArea(HashMap map) {
        // Reads the "province", "city" and "county" entries; a missing key yields null, which
        // appears as "null" in the label. For example, "A", "B" and "C" show as "A B C".
        String pro = (String) map.get("province");
        String cit = (String) map.get("city");
        String cou = (String) map.get("county");
        String str = pro + " " + cit + " " + cou;
        textSelectArea.setText(str);
        // Clearing the detail also switches the save button to its unclick background through the
        // text watcher.
        editAddressDetail.setText("");
        setAreaData(pro, cit, cou);
    }

    /**
     * 设置选择的地址
     *
     * @param bean
     */
    public void setTagLocation(TagLocationBean bean) {
        // The location's district fills the county slot, and its NAME pre-fills the street detail.
        textSelectArea.setText(bean.getPROVINCE() + " " + bean.getCITY() + " " + bean.getDISTRICT());
        editAddressDetail.setText(bean.getNAME());
        setAreaData(bean.getPROVINCE(), bean.getCITY(), bean.getDISTRICT());
    }

    public void setAreaData(String province, String city, String county){
        this.province = province;
        this.city = city;
        this.county = county;

    }

    /**
     * Implemented by the host to handle close, saved, pick-region and locate-region events from
     * this form.
     */
    public interface AddNewAddressViewListener {
        void onCloseAddAddressListener();
        void onAddAddressSuccessListener();
        void onSelectAreaListener();//点击选择地区
        void onSelectArreaByLocation();//点击根据定位选择地区
    }


}
