/*
 * Keeps one component per integer id, made by the subclass's createComponent on first request, and
 * on onDestroy destroys those that implement LifeCycleInterface before forgetting them all.
 */
package com.galnotra.sdk.base;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Creates each component of a centre on first use and keeps it under its id.
 */
public abstract class ComponentCenter<T> implements LifeCycleInterface {

    protected final Map<Integer, T> mComponentMap = new ConcurrentHashMap<>();

    public T getComponent(int type) {
        // Double-checked: a lock-free read first, then a second read under the lock so two threads
        // cannot both create the same id.
        T component = mComponentMap.get(type);
        if (component == null) {
            synchronized (this) {
                component = mComponentMap.get(type);
                if (component == null) {
                    component = createComponent(type);
                    // A null result is not stored, so the next request for that id tries to create
                    // it again.
                    if (component != null) {
                        mComponentMap.put(type, component);
                    }
                }
            }
        }
        return component;
    }

    protected abstract T createComponent(int type);

    @Override
    public void onCreate() {
    }

    @Override
    public void onDestroy() {
        for (T component : mComponentMap.values()) {
            if (component instanceof LifeCycleInterface) {
                ((LifeCycleInterface) component).onDestroy();
            }
        }
        mComponentMap.clear();
    }
}
