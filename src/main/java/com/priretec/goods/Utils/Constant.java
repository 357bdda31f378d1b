package com.priretec.goods.Utils;

/**
 * Qiniu upload keys: QNHandler signs its upload tokens with them.
 */
public class Constant {

    public static String AK = "YOUR_QINIU_AK";
    public static String SK = "YOUR_QINIU_SK";
}
