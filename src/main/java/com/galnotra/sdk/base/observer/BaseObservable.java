/*
 * Keeps a list of observers and sends integer-tagged events to them. Each notify call packs an
 * event id and its arguments into an Object[], copies the observer list under this instance's
 * lock, and then calls update on every copied observer outside the lock. Registration also sets
 * how an observer is delivered to, either by a thread-mode constant or by an explicit Handler.
 * Registering an observer that is already present changes only that delivery setting and adds no
 * duplicate. Adding, removing, containment checks and the copy all synchronize on this instance.
 */
package com.galnotra.sdk.base.observer;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class BaseObservable<T extends BaseObserver> {
    /**
     * Duplicates are kept out only by the containsObserver checks in addObserver, so the
     * observers' equals() decides what counts as the same observer.
     */
    List<T> observers = new ArrayList();

    public void addObserver(T o) {
        // Defaults to posting callbacks to a Handler on the main looper.
        this.addObserver((T) o, BaseObserver.TYPE_MAIN_THREAD_ASYNC);
    }

    public void addObserver(T o, int type) {
        if (o == null) {
            throw new NullPointerException("observer == null");
        } else {
            synchronized (this) {
                // setType runs even when o is already registered, so registering it again switches
                // its delivery mode.
                o.setType(type);
                if (!this.containsObserver(o)) {
                    this.observers.add(o);
                }
            }
        }
    }

    public void addObserver(T o, Handler handler) {
        if (o == null) {
            throw new NullPointerException("observer == null");
        } else {
            synchronized (this) {
                // A null handler here makes delivery synchronous on the notifying thread, because
                // BaseObserver.update calls straight through when its handler is null.
                o.setHandler(handler);
                if (!this.containsObserver(o)) {
                    this.observers.add(o);
                }
            }
        }
    }

    public int countObservers() {
        return this.observers.size();
    }

    public synchronized void deleteObserver(T o) {
        if (o == null) {
            return;
        }
        try {
            this.observers.remove(o);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every observer whose runtime class equals the class of cls; cls only supplies the
     * class and need not be registered itself.
     */
    public synchronized void deleteObserverByClass(T cls) {
        // Walks from the end so removals don't shift indexes still to be visited; with three
        // observers, i goes 2, 1, 0.
        int i = this.observers.size();

        while (true) {
            --i;
            if (i < 0) {
                return;
            }

            T bo = this.observers.get(i);
            if (bo.getClass().equals(cls.getClass())) {
                // deleteObserver takes the same lock again, which Java monitors allow on the same
                // thread.
                this.deleteObserver(bo);
            }
        }
    }

    public synchronized void deleteObservers() {
        this.observers.clear();
    }

    /**
     * Delivers (type, args...) to each observer as onUpdate(type, args).
     */
    public void notifyObservers(int type, Object... args) {
        // Example: notifyObservers(45, true, 200) builds {45, true, 200}; a null args array yields
        // just {type}.
        Object[] data = new Object[(args == null ? 0 : args.length) + 1];
        data[0] = type;
        if (args != null) {
            System.arraycopy(args, 0, data, 1, args.length);
        }
        notifyObservers(data);
    }

    /**
     * Data that is not an Object[] is wrapped into one, so notifyObservers(type) with a bare type
     * reaches observers as onUpdate(type, {}).
     */
    public void notifyObservers(Object data) {
        if (!(data instanceof Object[])) {
            data = new Object[]{data};
        }
        // The copy is made under the lock and iterated outside it, so a callback that adds or
        // removes observers does not change the list being walked.
        List dup;
        synchronized (this) {
            dup = new ArrayList();
            addAllObservers(dup, this.observers);
        }
        for (Object anArrDup : dup) {
            final BaseObserver observer = (BaseObserver) anArrDup;
            // With a null handler the callback runs here, before the next observer is reached;
            // otherwise it is only posted.
            observer.update(this, data);
        }
    }

    public synchronized boolean containsObserver(T o) {
        return o == null ? false : this.observers.contains(o);
    }


    /**
     * Null entries are dropped, so update is never called on null.
     */
    private void addAllObservers(List<T> dstObservers, List<T> observers) {
        if (dstObservers == null || observers == null) {
            return;
        }
        for (T observer : observers) {
            if (observer != null) {
                dstObservers.add(observer);
            }
        }
    }
}
