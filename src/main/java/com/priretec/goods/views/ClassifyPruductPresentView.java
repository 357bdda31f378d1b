/*
 * Holds a row container for product cells. It inflates a layout, fixes its height to half the
 * screen width minus 15 px plus 100 dp, and lets callers append ClassifyProductView cells into its
 * inner LinearLayout.
 */
package com.priretec.goods.views;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.priretec.goods.R;
import com.priretec.goods.Utils.MallUtil;

public class ClassifyPruductPresentView extends LinearLayout {


	LinearLayout linearLayout;
	View view;
	private int screenWidth;
	private int density;
 
	private Context mContext;
	
	public ClassifyPruductPresentView(Context context) {
		super(context);

		mContext = context;
		initView();
	}

	private void initView () {
		screenWidth = MallUtil.screenWidth(mContext);
		density = (int) MallUtil.screenDensity(getContext());
		view =LayoutInflater.from(mContext).inflate(R.layout.classify_product_item,null);
		linearLayout=(LinearLayout)view.findViewById(R.id.ll_main);
		DisplayMetrics dm;
		dm = getResources().getDisplayMetrics();
		// This row is 4 dp taller than a ClassifyProductView cell, which uses 96 dp over the same
		// image height.
		LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (dm.widthPixels-15 )/ 2 + MallUtil.dp2px(mContext, 100));
		view.setLayoutParams(layoutParams);
		addView(view);

	}

	public View getView(){
		return view;
	}

	public void addChildView(ClassifyProductView cv){
		// Cells go into ll_main of the inflated layout, not directly into this view.
		linearLayout.addView(cv);
	}
}
