/*
 * Bridges an RxJava Observer to ResultCallback, optionally driving a loading box through
 * LoadingHandler messages. onSubscribe stores the disposable and posts message 1 to show the box,
 * and each onNext goes to onSuccess. onError or onComplete posts message 2 to hide the box, drops
 * the handler and disposes. onError then maps the throwable to code 1, 2 or 3. A cancel from the
 * loading box, through CancelCallback, disposes the upstream request.
 */
package com.dallarex.rxhttp.callback;

import android.content.Context;

import com.dallarex.rxhttp.loading.CancelCallback;
import com.dallarex.rxhttp.loading.LoadingHandler;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

/**
 * 请求结果观察
 */
public class RequestObserver<T> implements CancelCallback, Observer<T> {
    private LoadingHandler loadingHandler;
    private ResultCallback<T> callback;
    private Disposable disposable;

    /**
     * Without showLoading the handler stays null, so show and hide post nothing; disposal still
     * happens.
     */
    public RequestObserver(ResultCallback<T> callBack, Context context, boolean showLoading) {
        this.callback = callBack;
        if (showLoading) {
            loadingHandler = new LoadingHandler(context, this, true);
        }
    }

    private void showLoading() {
        if (loadingHandler != null) {
            loadingHandler.obtainMessage(1).sendToTarget();             //显示加载框
        }
    }

    private void hideLoading() {
        if (loadingHandler != null) {
            loadingHandler.obtainMessage(2).sendToTarget();             //隐藏加载框
            // Nulling the handler means a later hide posts message 2 no more than once.
            loadingHandler = null;
        }
        dispose();
    }

    @Override
    public void onCancel() {
        dispose();
    }

    @Override
    public void onSubscribe(Disposable d) {
        // Accepts d only while no disposable is stored, so the loading box is shown once per
        // subscription.
        if (DisposableHelper.validate(disposable, d)) {
            disposable = d;
            beginRequest();
        }
    }

    private void dispose() {
        Disposable d = disposable;
        // Swaps in the DISPOSED marker, so a second call disposes that marker, which does nothing.
        disposable = DisposableHelper.DISPOSED;
        d.dispose();
    }

    private void beginRequest() {
        showLoading();
    }

    @Override
    public void onNext(T t) {
        if (callback != null) {
            callback.onSuccess(t);                                          //请求成功
        }
    }

    @Override
    public void onError(Throwable e) {
        hideLoading();
        // Codes: 1 for a timeout, 2 for a refused or failed connection, 3 for anything else.
        if (e instanceof SocketTimeoutException) {                          //请求超时
            if (callback != null) {
                callback.onFailure(1, e.getLocalizedMessage());
            }
        } else if (e instanceof ConnectException) {
            if (callback != null) {
                callback.onFailure(2, e.getLocalizedMessage());
            }
        } else {
            if (callback != null) {
                callback.onFailure(3, e.getLocalizedMessage());
            }
        }
    }

    @Override
    public void onComplete() {
        hideLoading();
    }
}
