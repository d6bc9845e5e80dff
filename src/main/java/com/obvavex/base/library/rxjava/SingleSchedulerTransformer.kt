/*
 * The Single form of the io-subscribe and main-thread-observe pairing; ThirdApi composes it before
 * subscribing, so its observer runs on the main thread.
 */
package com.obvavex.base.library.rxjava

import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.SingleTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 在io线程订阅，主线程回调
 */
class SingleSchedulerTransformer<T> : SingleTransformer<T, T> {

    override fun apply(upstream: Single<T>): SingleSource<T> {
        return upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

}
