package com.priretec.goods.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import org.simple.eventbus.EventBus;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Screens built on IBase: bindLayout() gives the content view (window features may be requested in
 * it), the @BindView fields are bound and @Subscriber methods registered, then initView(content view)
 * and doBusiness(this) run.
 */
public abstract class BaseActivity extends AppCompatActivity implements IBase {

    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = getLayoutInflater().inflate(bindLayout(), null);
        setContentView(view);
        unbinder = ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        initView(view);
        doBusiness(this);
    }

    @Override
    public void initView(View view) {
    }

    public FragmentActivity getActivity() {
        return this;
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroy();
    }
}
