/*
 * Holds 200, the HTTP OK status, as the success response code.
 */
package com.priretec.goods.Utils;

public class ResponseCodeUtils {
    public static final int CODE_SUCCESS = 200;
}
