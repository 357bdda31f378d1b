package com.priretec.goods.Utils;

import com.bumptech.glide.module.AppGlideModule;

public class MyGlideApp extends AppGlideModule {

}
