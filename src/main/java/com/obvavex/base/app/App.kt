/*
 * Forwards the application's create and terminate callbacks to AppProxy after calling the
 * superclass.
 */
package com.obvavex.base.app

import android.app.Application

open class App : Application() {

    override fun onCreate() {
        super.onCreate()
        AppProxy.onCreate(this)
    }

    override fun onTerminate() {
        super.onTerminate()
        AppProxy.onTerminate()
    }

}
