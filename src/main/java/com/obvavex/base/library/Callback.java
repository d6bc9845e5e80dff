/*
 * Single-method callback that hands one typed result back to the caller.
 */
package com.obvavex.base.library;

/**
 * 通用回调
 */
public interface Callback<T> {

    void onResult(T data);

}
