// Stand-in for AlphaPlayer's IPlayerController (not served here); the in-tree IPlayerControllerExt uses none of its members.
package com.ss.ugc.android.alpha_player.controller;

public interface IPlayerController {
}
