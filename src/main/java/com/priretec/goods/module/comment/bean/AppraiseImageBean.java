package com.priretec.goods.module.comment.bean;

import com.priretec.goods.module.photoChoose.bean.ImageAddBean;

/**
 * A cell of the appraisal photo grid; the same shape as a note's ImageAddBean (type 1 = "add").
 */
public class AppraiseImageBean extends ImageAddBean {

    public AppraiseImageBean(String path, int type) {
        super(path, type);
    }
}
