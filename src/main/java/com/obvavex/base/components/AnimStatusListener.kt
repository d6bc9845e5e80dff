/*
 * Base listener whose empty start and end hooks subclasses override.
 */
package com.obvavex.base.components

abstract class AnimStatusListener {
    open fun onStart(params: AnimationParams) {}
    open fun onEnd(params: AnimationParams) {}
}
