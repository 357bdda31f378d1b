/*
 * A single callback that carries an event code and an arbitrary payload object.
 */
package com.priretec.goods.kefu;

public interface IListener {
    void notifyEvent(String eventCode, Object obj);
}
