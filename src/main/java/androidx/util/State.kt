package androidx.util

import android.util.Log

/**
 * The app's logging front. Lines, saved states and exceptions go to logcat and, once the
 * application has injected them, to the crash-report hooks.
 */
object State {
    private var logger: ((String) -> Any?)? = null
    private var stateSaver: ((String, Any) -> Any?)? = null
    private var exceptionRecorder: ((Throwable) -> Any?)? = null

    fun injectLoggerImpl(impl: (String) -> Any?) {
        logger = impl
    }

    fun injectStateSaverImpl(impl: (String, Any) -> Any?) {
        stateSaver = impl
    }

    fun injectExceptionRecorderImpl(impl: (Throwable) -> Any?) {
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
