/*
 * Supplies a transformer, used through compose, that runs upstream work on the RxJava io scheduler
 * and delivers results on the Android main thread.
 */
package com.dallarex.ahome.util;

import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;

public class RxSchedulers {

    /**
     * Subscription and unsubscription share one scheduler. Downstream observes on
     * AndroidSchedulers.mainThread().
     */
    public static <T> ObservableTransformer<T, T> ioMainTransformer() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(io.reactivex.Observable<T> upstream) {
                // observeOn comes last, so only operators placed after compose run on the main
                // thread. The position of subscribeOn does not change where subscription happens.
                return upstream.unsubscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
            }
        };
    }
}
