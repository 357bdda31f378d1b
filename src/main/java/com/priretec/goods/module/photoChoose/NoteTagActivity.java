/*
 * Shows the activity_note_tag layout through BaseActivity and does no other work, because
 * doBusiness is empty.
 */
package com.priretec.goods.module.photoChoose;

import android.content.Context;

import com.priretec.goods.R;
import com.priretec.goods.base.BaseActivity;

/**
 * 笔记 标签
 */
public class NoteTagActivity extends BaseActivity {
  @Override
  public int bindLayout() {
    return R.layout.activity_note_tag;
  }

  @Override
  public void doBusiness(Context mContext) {

  }
}
