package app.sdk.core.data.handlers

import android.os.Handler
import android.os.Looper

class HandlerFactory {
    fun create(looper: Looper): Handler = Handler(looper)
}
