/*
 * Callback told when an animation stops, with possibly null params.
 */
package com.obvavex.base.components

interface AnimStatusCallback {

    fun onStop(params: AnimationParams?)
}
