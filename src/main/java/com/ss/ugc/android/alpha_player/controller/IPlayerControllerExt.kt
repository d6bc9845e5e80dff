/*
 * Extends IPlayerController with a hook that receives a Surface, which may be null.
 */
package com.ss.ugc.android.alpha_player.controller

import android.view.Surface

interface IPlayerControllerExt: IPlayerController {
    fun surfacePrepared(surface: Surface?)
}
