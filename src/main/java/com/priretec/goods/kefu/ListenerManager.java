/*
 * Fans chat events out to registered IListener objects: KeFuHelper's message listener calls
 * sendBroadCast, and each listener gets the event type and the data object.
 */
package com.priretec.goods.kefu;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ListenerManager {

    public static ListenerManager instance;

    /**
     * Copy-on-write means sendBroadCast iterates a snapshot, so listeners can register or
     * unregister during a broadcast without a ConcurrentModificationException.
     */
    private List<IListener> iListenerList = new CopyOnWriteArrayList<IListener>();

    /**
     * 获取单例
     * @return
     */
    public static ListenerManager getInstance() {
        if (instance == null) {
            instance = new ListenerManager();
        }
        return instance;
    }

    /**
     * 注册一个IListener
     */
    public void registerListener(IListener iListener) {
        // Duplicates are skipped by equals, so a listener is notified once per broadcast.
        if (!iListenerList.contains(iListener)) {
            iListenerList.add(iListener);
        }
    }

    /**
     * 删除已经注册的IListener
     */
    public void unRegisterListener(IListener iListener) {
        if (iListenerList.contains(iListener)) {
            iListenerList.remove(iListener);
        }
    }

    /**
     * 发送广播
     * @param eventType 事件类型名称
     * @param eventObject 事件数据对象
     */
    public void sendBroadCast(String eventType, Object eventObject) {
        Iterator iterator = iListenerList.iterator();
        while (iterator.hasNext()){
            IListener iListener = (IListener) iterator.next();
            // Listeners run one after another in registration order on the caller's thread.
            iListener.notifyEvent(eventType, eventObject);
        }
    }
}
