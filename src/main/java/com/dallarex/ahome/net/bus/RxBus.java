package com.dallarex.ahome.net.bus;

import io.reactivex.k;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.c;

/**
 * 描述: rx数据总线
 */
public class RxBus {

    private final c<Object> bus;

    private RxBus() {
        bus = PublishSubject.a().b();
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

    public <T> k<T> observe(Class<T> eventType) {
        return bus.ofType(eventType);
    }
}
