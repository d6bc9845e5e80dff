/*
 * Callback that passes any number of untyped results, which the receiver must cast.
 */
package com.obvavex.base.library;

/**
 * 可变参数回调
 */
public interface VarargCallback {

    void onResult(Object... args);

}
