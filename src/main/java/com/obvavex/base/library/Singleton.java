/*
 * get locks on this object, so concurrent callers share the one instance create builds; a null
 * from create is retried on the next get.
 */
package com.obvavex.base.library;

/**
 * 懒加载单例，首次get时调用create创建
 */
public abstract class Singleton<T> {

    private T mInstance;

    protected abstract T create();

    public final T get() {
        synchronized (this) {
            if (mInstance == null) {
                mInstance = create();
            }
            return mInstance;
        }
    }
}
