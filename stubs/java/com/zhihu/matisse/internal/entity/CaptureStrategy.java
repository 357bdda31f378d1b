// Stand-in for Zhihu's Matisse (com.zhihu.android:matisse), not served by any registry: where a
// captured photo would be kept (the stand-in chooser offers no camera).
package com.zhihu.matisse.internal.entity;

public class CaptureStrategy {

    public CaptureStrategy(boolean isPublic, String authority) {
    }
}
