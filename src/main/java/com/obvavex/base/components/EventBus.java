/*
 * A main-thread publish/subscribe hub keyed by integer event ids. Observers register for an id
 * with addObserver, and post hands the id and its arguments to each observer registered for that
 * id. All observer lists live in one SparseArray inside the singleton returned by get(). post,
 * addObserver and both removeObserver overloads throw unless they run on the looper thread of the
 * app handler. That check is what keeps the unsynchronized lists on a single thread.
 */
package com.obvavex.base.components;

import android.util.SparseArray;

import com.obvavex.base.app.AppProxy;

import java.util.ArrayList;
import java.util.List;

public class EventBus {

    /**
     * Ids are handed out in declaration order starting at 1: userInfoChanged 1, updateBalance 2,
     * webReload 3, bindInvite 4, createRecommend 5, which leaves totalEvents at 6. A new id must
     * be declared below this field so that it is initialized after the counter.
     */
    public static int totalEvents = 1;
    public final static int userInfoChanged = totalEvents++;
    public final static int updateBalance = totalEvents++;
    public final static int webReload = totalEvents++;
    public final static int bindInvite = totalEvents++;
    public final static int createRecommend = totalEvents++;

    private final SparseArray<ArrayList<EventObserver>> observers = new SparseArray<>();
    /**
     * It is volatile so the double-checked locking in get() never hands out a partly constructed
     * instance.
     */
    private volatile static EventBus globalInstance = null;

    public static EventBus get(){
        if(globalInstance == null){
            synchronized (EventBus.class){
                if(globalInstance == null){
                    globalInstance = new EventBus();
                }
            }
        }
        return globalInstance;
    }

    public void post(int id, Object... args){
        if(Thread.currentThread()!= AppProxy.INSTANCE.getAppHandler().getLooper().getThread()){
            throw  new RuntimeException("postNotification allowed only from MAIN thread");
        }
        ArrayList<EventObserver> objects = observers.get(id);
        if(objects!=null&&!objects.isEmpty()) {
            // The loop walks a copy, so an observer may add or remove observers inside didReceived
            // without a ConcurrentModificationException. An observer removed during dispatch still
            // receives this post.
            for (EventObserver observer : new ArrayList<>(objects))
                observer.didReceived(id, args);
        }
    }

    public void addObserver(int id, EventObserver eventObserver){
        if(Thread.currentThread()!= AppProxy.INSTANCE.getAppHandler().getLooper().getThread()){
            throw  new RuntimeException("addObserver allowed only from MAIN thread");
        }
        ArrayList<EventObserver> objects = observers.get(id);
        if (objects == null){
            observers.put(id, (objects = new ArrayList<>()));
        }
        // A duplicate registration is ignored, so an observer gets a given id at most once per
        // post.
        if (objects.contains(eventObserver)) {
            return;
        }
        objects.add(eventObserver);
    }

    public void removeObserver(int id, EventObserver eventObserver){
        if(Thread.currentThread()!= AppProxy.INSTANCE.getAppHandler().getLooper().getThread()){
            throw  new RuntimeException("removeObserver allowed only from MAIN thread");
        }
        ArrayList<EventObserver> objects = observers.get(id);
        if (objects != null) {
            objects.remove(eventObserver);
            // An emptied list is dropped from the map, so hasObservers only sees ids that still
            // have observers.
            if (objects.isEmpty()) observers.remove(id);
        }
    }

    public void removeObserver(int id,List<EventObserver> eventObservers){
        if(Thread.currentThread()!= AppProxy.INSTANCE.getAppHandler().getLooper().getThread()){
            throw  new RuntimeException("removeObserver allowed only from MAIN thread");
        }
        ArrayList<EventObserver> objects = observers.get(id);
        if (objects != null && eventObservers != null) {
            // removeAll drops every entry that equals any element of eventObservers.
            objects.removeAll(eventObservers);
            if (objects.isEmpty()) observers.remove(id);
        }
    }


    /**
     * Unlike the other mutators, this method has no main-thread check.
     */
    public void removeAllObserver(int id) {
        ArrayList<EventObserver> objects = observers.get(id);
        if (objects != null) {
            objects.clear();
            observers.remove(id);
        }
    }


    public boolean hasObservers(int id) {
        // An entry exists only while its list is non-empty, so this is true exactly when at least
        // one observer is registered.
        return observers.indexOfKey(id) >= 0;
    }

    public interface EventObserver{
        void didReceived(int id, Object... args);
    }
}
