package app.handler

import android.os.Handler
import domain.executor.Dispatcher

class MainThreadDispatcher(val handler: Handler) : Dispatcher {
    override fun dispatch(action: () -> Unit) {
        // Runs on the handler's looper thread; if post returns false, the action is never run.
        handler.post(ActionRunnable(action))
    }

    /**
     * Wrapper around a closure to be able to dispatch it to a handler
     */
    private class ActionRunnable(private val action: () -> Unit) : Runnable {
        override fun run() {
            action()
        }
    }
}
