package com.raltatia.sdk.ui.binder

/**
 * Lists the kinds of binder: job result and video.
 */
enum class BinderType {
    JOB_RESULT, VIDEO;

    companion object
}
