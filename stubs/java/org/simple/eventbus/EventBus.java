// Stand-in for AndroidEventBus (org.simple.eventbus), which no registry serves: delivers a posted event to
// every registered @Subscriber method whose parameter type accepts it, on the main thread (the one mode).
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class EventBus {

    private static final EventBus DEFAULT = new EventBus();

    private final List<Object> subscribers = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public synchronized void register(Object subscriber) {
        if (!subscribers.contains(subscriber)) {
            subscribers.add(subscriber);
        }
    }

    public synchronized void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    public void post(final Object event) {
        List<Object> targets;
        synchronized (this) {
            targets = new ArrayList<>(subscribers);
        }
        for (final Object target : targets) {
            for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                for (final Method method : c.getDeclaredMethods()) {
                    if (method.getAnnotation(Subscriber.class) == null || method.getParameterTypes().length != 1
                            || !method.getParameterTypes()[0].isInstance(event)) {
                        continue;
                    }
                    Runnable call = new Runnable() {
                        @Override
                        public void run() {
                            invoke(target, method, event);
                        }
                    };
                    if (Looper.myLooper() != Looper.getMainLooper()) {
                        mainHandler.post(call);
                    } else {
                        call.run();
                    }
                }
            }
        }
    }

    private static void invoke(Object target, Method method, Object event) {
        try {
            method.setAccessible(true);
            method.invoke(target, event);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
