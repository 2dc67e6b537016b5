/*
 * Forwards ServerTimeResolver callbacks to a delegate on the Android main thread, posting each
 * result through one Handler bound to the main Looper.
 */
package com.vk.utils.time.wrappers

import android.os.Handler
import android.os.Looper

import com.vk.utils.time.ServerTimeResolver

internal class MainThreadWrapper(private val delegate: ServerTimeResolver.Callback) :
    ServerTimeResolver.Callback {

    private val mainHandler = Handler(Looper.getMainLooper())
    override fun onTimeResolvingFailed() {
        // Posts even when called on the main thread, so the delegate never runs synchronously
        // inside this call.
        mainHandler.post {
            delegate.onTimeResolvingFailed()
        }
    }

    override fun onTimeResolvingSuccess(time: Long) {
        mainHandler.post {
            delegate.onTimeResolvingSuccess(time)
        }
    }
}
