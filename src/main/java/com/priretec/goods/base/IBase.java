/*
 * Declares hooks for a layout id, view setup and context-driven work.
 */
package com.priretec.goods.base;

import android.content.Context;
import android.view.View;

public interface IBase {

    int bindLayout();

    void initView(View view);

    void doBusiness(Context mContext);

}
