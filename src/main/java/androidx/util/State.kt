package androidx.util

import android.util.Log

/**
 * The app's logging front. Lines, saved states and exceptions go to logcat and, once the
 * application has injected them, to the crash-report hooks.
 */
object State {
    private var logger: ((String) -> Unit)? = null
    private var stateSaver: ((String, Any) -> Unit)? = null
    private var exceptionRecorder: ((Throwable) -> Unit)? = null

    fun injectLoggerImpl(impl: (String) -> Unit) {
        logger = impl
    }

    fun injectStateSaverImpl(impl: (String, Any) -> Unit) {
        stateSaver = impl
    }

    fun injectExceptionRecorderImpl(impl: (Throwable) -> Unit) {
        exceptionRecorder = impl
    }

    fun log(msg: String) {
        Log.d("State", msg)
        logger?.invoke(msg)
    }

    fun save(key: String, value: Any) {
        Log.d("State", "$key: $value")
        stateSaver?.invoke(key, value)
    }

    fun recordException(e: Throwable) {
        Log.w("State", e)
        exceptionRecorder?.invoke(e)
    }
}
