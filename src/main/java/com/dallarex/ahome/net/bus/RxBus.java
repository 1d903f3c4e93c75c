/*
 * Process-wide event bus: each posted object reaches every current subscriber whose requested type
 * matches it, and later subscribers get no replay.
 */
package com.dallarex.ahome.net.bus;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * 描述: rx数据总线
 */
public class RxBus {

    private final Subject<Object> bus;

    private RxBus() {
        // Serialized so that post may be called from several threads, such as Netty event loops.
        bus = PublishSubject.create().toSerialized();
    }

    public static RxBus getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        private static final RxBus INSTANCE = new RxBus();
    }

    public void post(Object o) {
        bus.onNext(o);
    }

    public <T> Observable<T> observe(Class<T> eventType) {
        return bus.ofType(eventType);
    }
}
