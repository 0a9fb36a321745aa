/*
 * Throws e only after suspending the caller. The resume is dispatched on Dispatchers.Default
 * through the intercepted continuation, and returning COROUTINE_SUSPENDED makes the caller wait
 * for it.
 */
package app.retrofit

import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.coroutines.resumeWithException

internal suspend fun suspendAndThrow(e: Exception): Nothing =
    suspendCoroutineUninterceptedOrReturn<Nothing> {
        Dispatchers.Default.dispatch(it.context) { it.intercepted().resumeWithException(e) }
        COROUTINE_SUSPENDED
    }
