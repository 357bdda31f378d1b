/*
 * A full-panel view that lists addresses near the device and reports which one the user picks.
 * Every constructor runs initView, which inflates the layout, creates a
 * GetAddressByLocationPresenter around this view and sets up the RecyclerView and back button. It
 * then starts the location request, so each new instance queries once. The presenter calls back
 * into the IGetAddressByLocationView methods here to show or hide the loading dialog, show toasts
 * and fill the adapter. Picks and closes go out through AddressSelectListener.
 */
package com.priretec.goods.Utils.getAddressByLocation;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.priretec.goods.R;
import com.priretec.goods.adapter.BaseRecyclerAdapter;
import com.priretec.goods.module.photoChoose.bean.TagLocationBean;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;

import java.util.List;

/**
 * 根据地理位置获取相关地址
 *
 */
public class GetAddressByLocationView extends LinearLayout implements IGetAddressByLocationView{
    private GetAddressByLocationPresenter presenter;
    private RecyclerView recyclerView;
    private BaseRecyclerAdapter<TagLocationBean> adapter;
    private LinearLayout layoutAddressBylocation;
    private ImageView imgBack;
    private AddressSelectListener addressSelectListener;
    /**
     * Callbacks for the host: either a tapped row's TagLocationBean, or a request from the back
     * button to close the panel.
     */
    public interface AddressSelectListener{
        void onAddressSelectListener(TagLocationBean tagLocationBean);
        void onCloseAddressSelectListener();
    }

    /**
     * Until this is set, row taps and the back button do nothing, because both check for a null
     * listener.
     */
    public void setAddressSelectListener(AddressSelectListener addressSelectListener) {
        this.addressSelectListener = addressSelectListener;
    }

    public GetAddressByLocationView(Context context) {
        super(context);
        initView();
    }

    public GetAddressByLocationView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public GetAddressByLocationView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_get_address_by_location,this);
        presenter = new GetAddressByLocationPresenter(this,getContext());
        recyclerView = view.findViewById(R.id.recyclerview);
        layoutAddressBylocation = view.findViewById(R.id.layout_address_by_location);
        layoutAddressBylocation.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                //do nothing ,不允许点击穿透
            }
        });
        imgBack = view.findViewById(R.id.img_back);
        initRecyclerView();
        imgBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(addressSelectListener!=null){
                    addressSelectListener.onCloseAddressSelectListener();
                }
            }
        });
        // The request starts after the adapter exists, so rendAddressData always has an adapter to
        // fill.
        presenter.getAddressByLocation();
    }

    private void initRecyclerView() {
        // The adapter builds every row as an AddressItemView. initiateType returns 0 for every
        // item, so there is a single view type, and long clicks are ignored.
        adapter = new BaseRecyclerAdapter<TagLocationBean>(new BaseRecyclerAdapter.BaseRecyclerListener<TagLocationBean>() {
            @Override
            public void onItemClick(TagLocationBean tagLocationBean, int position) {
                if(addressSelectListener!=null){
                    addressSelectListener.onAddressSelectListener(tagLocationBean);
                }
            }

            @Override
            public void onItemLongClick(TagLocationBean tagLocationBean, int position) {

            }

            @Override
            public BaseRecyclerAdapter.BaseRecyclerItem<TagLocationBean> initiateView(Context context, int type) {
                return new AddressItemView(context);
            }

            @Override
            public int initiateType(TagLocationBean tagLocationBean, int position) {
                return 0;
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(),DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void rendAddressData(List<TagLocationBean> list) {
        // Replaces the adapter's contents with the presenter's parsed list, which is never null or
        // empty when this is called.
        adapter.setContentList(list);
    }

    @Override
    public void showLoading(Context context) {
        LoadingDialog.make(context).show();
    }

    @Override
    public void hideLoading(Context context) {
        // The context argument is unused, since LoadingDialog.cancel is a static call that needs
        // no dialog reference.
        LoadingDialog.cancel();
    }

    @Override
    public void showToast(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
