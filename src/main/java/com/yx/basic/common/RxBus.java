package com.yx.basic.common;

import com.trello.rxlifecycle4.LifecycleProvider;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.PublishSubject;
import io.reactivex.rxjava3.subjects.Subject;

/**
 * Process-wide event bus: posted objects reach every subscriber of their class.
 */
public class RxBus {

    private final Subject<Object> bus = PublishSubject.create().toSerialized();

    public void post(Object event) {
        bus.onNext(event);
    }

    public <T> Observable<T> toObservable(Class<T> eventType) {
        return bus.ofType(eventType);
    }

    /**
     * Events of the class until the owner's lifecycle ends.
     */
    public <T, E> Observable<T> toAutoLifecycleObservable(LifecycleProvider<E> owner, Class<T> eventType) {
        return toObservable(eventType).compose(owner.bindToLifecycle());
    }

    /**
     * Events of the class until the owner reaches the given lifecycle event.
     */
    public <T, E> Observable<T> toAutoLifecycleObservable(LifecycleProvider<E> owner, Class<T> eventType, E untilEvent) {
        return toObservable(eventType).compose(owner.bindUntilEvent(untilEvent));
    }
}
