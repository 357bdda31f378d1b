/*
 * Event type with no fields; posting it is the whole signal.
 */
package com.priretec.goods.event;

/*相册界面选择事件*/

public class PhotoChooseEvent {

    public PhotoChooseEvent() {
    }
}
