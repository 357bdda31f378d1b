/*
 * Declares an empty class with no fields or methods.
 */
package com.priretec.goods.module.photoChoose.videoplay;

public class VideoPlayModel {
}
