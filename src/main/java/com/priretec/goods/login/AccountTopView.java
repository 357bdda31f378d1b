/*
 * Header bar for account screens that inflates account_top_view into itself and loads the login
 * icon through Glide. It forwards taps on the back image to an OnAccountViewListener. Both
 * constructors run initView, so a view built in code and one inflated from XML get the same
 * content.
 */
package com.priretec.goods.login;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.priretec.goods.R;
import com.priretec.goods.Utils.GlideApp;

public class AccountTopView extends LinearLayout {

    private Context mContext;
    private OnAccountViewListener listener;

    public interface OnAccountViewListener{
        public void accountBack();
    }

    public AccountTopView(Context context){
        super(context);
        mContext = context;
        initView();
    }

    public AccountTopView(Context context, @Nullable AttributeSet attrs){
        super(context,attrs);
        mContext = context;
        initView();
    }

    private void initView(){
        LayoutInflater.from(mContext).inflate(R.layout.account_top_view,this, true);

        final ImageView backView = findViewById(R.id.account_top_back);
        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps made before a listener is set are ignored.
                if(null != listener) listener.accountBack();
            }
        });

        ImageView img = findViewById(R.id.account_top_icon);

        // override fixes the decoded size at 150x150 pixels instead of the view's measured size.
        GlideApp.with(mContext).load(R.drawable.login_icon).override(150,150).into(img);
    }

    public void setOnAccountViewListener(OnAccountViewListener listener){
        this.listener = listener;
    }
}
