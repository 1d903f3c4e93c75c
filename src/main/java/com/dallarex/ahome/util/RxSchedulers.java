package com.dallarex.ahome.util;

import io.reactivex.p;
import io.reactivex.q;

public class RxSchedulers {

    /**
     * Subscription and unsubscription share one scheduler. Downstream observes on
     * io.reactivex.a.b.a.a().
     */
    public static <T> q<T, T> ioMainTransformer() {
        return new q<T, T>() {
            @Override
            public p<T> a(io.reactivex.k<T> upstream) {
                return upstream.unsubscribeOn(io.reactivex.e.a.b())
                        .subscribeOn(io.reactivex.e.a.b())
                        .observeOn(io.reactivex.a.b.a.a());
            }
        };
    }
}
