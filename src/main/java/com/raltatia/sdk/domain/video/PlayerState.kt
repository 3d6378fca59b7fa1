package com.raltatia.sdk.domain.video

/** A video player's playback state. */
enum class PlayerState { IDLE, BUFFERING, READY, ENDED, UNKNOWN }
