/*
 * A process-wide publish/subscribe hub that maps event name strings to RxJava Subjects. A name
 * gets its Subject lazily, as a PublishSubject on first publish or subscribe, unless
 * registerSubject placed one there earlier. APPLICATION_CREATE, ACTIVITY_CREATE and
 * ACTIVITY_DESTROY are preloaded as ReplaySubjects, so observers that subscribe late still get
 * earlier values. The static methods all reach the map through the singleton, which is created on
 * first use.
 */
package com.alritra.gamesdk.event;

import com.alritra.gamesdk.util.SDKLog;

import java.util.HashMap;
import java.util.Map;

import rx.Scheduler;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.PublishSubject;
import rx.subjects.ReplaySubject;
import rx.subjects.Subject;

public class EventBus {

    /**
     * One Subject per event name. registerSubject replaces an existing entry, which leaves earlier
     * subscribers attached to the old Subject.
     */
    private Map<String, Subject> subjectMap = new HashMap<>();

    private static EventBus instance;

    /**
     * Creating the instance also installs the replaying subjects before any event can be looked
     * up.
     */
    private static EventBus getInstance() {
        if (instance == null) {
            instance = new EventBus();
            instance.loadSubject();
        }
        return instance;
    }

    @SuppressWarnings("unchecked")
    private <T> Subject<T, T> getObservable(String method) {
        Subject subject = getInstance().subjectMap.get(method);
        if (subject == null) {
            subject = PublishSubject.create();

            getInstance().subjectMap.put(method, subject);
        }
        return (Subject<T, T>) subject;
    }

    private void loadSubject() {
        //缓存事件，之后订阅的观察者也能收到
        registerSubject(EventConsts.APPLICATION_CREATE, ReplaySubject.create());
        registerSubject(EventConsts.ACTIVITY_CREATE, ReplaySubject.create());
        registerSubject(EventConsts.ACTIVITY_DESTROY, ReplaySubject.create());
    }

    public static void registerSubject(String method, Subject subject) {
        getInstance().subjectMap.put(method, subject);
    }

    @SuppressWarnings("unchecked")
    public static <T> void publish(String method, T t) {
        Subject sub = getSubject(method);
        // With no observers the value is dropped and only logged, except on a ReplaySubject, which
        // caches it for later subscribers.
        if (sub.hasObservers() || sub instanceof ReplaySubject) {
            sub.onNext(t);
        } else {
            SDKLog.w("there is no Observers subscribed this event:[" + method + "]");
        }
    }

    public static Subscription subscribe(String method, EventHandler next) {
        return subscribe(method, 500, next);
    }

    /**
     * Handlers run on the Android main thread, so delivery happens after publish returns, not
     * inside it.
     */
    public static Subscription subscribe(String method, long seconds, EventHandler next) {
        return getSubject(method).observeOn(AndroidSchedulers.mainThread()).subscribe(next);
    }

    /**
     * Lets the caller choose both the thread that handlers run on and the thread that subscribes.
     */
    public static Subscription subscribe(String method, Scheduler observeScheduler,
                                         Scheduler subscribeScheduler, EventHandler next) {
        return getSubject(method).observeOn(observeScheduler)
                .subscribeOn(subscribeScheduler).subscribe(next);
    }

    @SuppressWarnings("unchecked")

    private static <T> Subject<T, T> getSubject(String method) {
        return getInstance().getObservable(method);
    }

    /**
     * Without observeOn, next and error run on the thread that calls publish, or on the
     * subscribing thread for replayed values.
     */
    public static Subscription subscribe(String method, EventHandler next, EventHandler<Throwable> error) {
        return getSubject(method).subscribe(next, error);
    }

}
