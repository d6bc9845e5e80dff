/*
 * Redeclares all three SingleObserver callbacks as abstract, so each subclass must supply
 * onSubscribe, onSuccess and onError.
 */
package com.obvavex.base.library.rxjava;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

/**
 * Single请求观察者基类，以自身hashCode作为Disposable的key
 */
public abstract class SingleDefaultObserver<T> implements SingleObserver<T> {

    @Override
    public abstract void onSubscribe(Disposable d);

    @Override
    public abstract void onSuccess(T t);

    @Override
    public abstract void onError(Throwable e);
}
