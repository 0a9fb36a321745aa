/*
 * Reimplements Kotlin standard-library helpers: starting a suspend function with a receiver as a
 * raw continuation, intercepting continuations, rethrowing failed results, building compact lists
 * and sets, closing resources with suppressed exceptions, and integer arithmetic for ranges and
 * progressions. The file-level suppression gives access to stdlib internals such as
 * Result.Failure, EmptyList and the continuation base classes.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package util

import java.io.Closeable
import java.util.Collections
import kotlin.collections.EmptyList
import kotlin.collections.EmptySet
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.jvm.internal.BaseContinuationImpl
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl
import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.reflect.KClass

/**
 * Wraps this suspending function and its [receiver] into a continuation that runs it
 * when resumed, without interception.
 */
fun <R, T> (suspend R.() -> T).createCoroutineUnintercepted(
    receiver: R,
    completion: Continuation<T>
): Continuation<Unit> {
    // Compiled suspend lambdas already extend BaseContinuationImpl and build their own state
    // machine through create.
    if (this is BaseContinuationImpl) return create(receiver, completion)
    val context = completion.context
    // An empty context needs no interceptor, so the lighter RestrictedContinuationImpl is used;
    // otherwise ContinuationImpl keeps the context for intercepted.
    return if (context === EmptyCoroutineContext)
        object : RestrictedContinuationImpl(completion as Continuation<Any?>) {
            private var label = 0

            override fun invokeSuspend(result: Result<Any?>): Any? =
                when (label) {
                    // The first resume runs the function with this object as its continuation; if
                    // it suspends, the next resume goes to label 1 and returns its result, and any
                    // later resume throws.
                    0 -> {
                        label = 1
                        throwOnFailure(result.value)
                        (this@createCoroutineUnintercepted as Function2<R, Continuation<T>, Any?>).invoke(receiver, this)
                    }
                    1 -> {
                        label = 2
                        throwOnFailure(result.value)
                        result.value
                    }
                    else -> throw IllegalStateException("This coroutine had already completed")
                }
        }
    else
        object : ContinuationImpl(completion as Continuation<Any?>, context) {
            private var label = 0

            override fun invokeSuspend(result: Result<Any?>): Any? =
                when (label) {
                    0 -> {
                        label = 1
                        throwOnFailure(result.value)
                        (this@createCoroutineUnintercepted as Function2<R, Continuation<T>, Any?>).invoke(receiver, this)
                    }
                    1 -> {
                        label = 2
                        throwOnFailure(result.value)
                        result.value
                    }
                    else -> throw IllegalStateException("This coroutine had already completed")
                }
        }
}

/**
 * Throwable.addSuppressed rejects suppressing an exception into itself, so that case is skipped.
 */
fun Throwable.addSuppressedThrowable(other: Throwable) {
    if (this !== other) addSuppressed(other)
}

fun <T> arrayListOf(vararg elements: T): ArrayList<T> =
    if (elements.isEmpty()) ArrayList() else ArrayList(elements.asList())

/**
 * Throws IllegalArgumentException with no message.
 */
fun check(value: Boolean) {
    if (!value) {
        throw IllegalArgumentException()
    }
}

/**
 * With no pending cause a close error propagates; with one, it is attached as suppressed so the
 * original stays the thrown exception.
 */
fun Closeable?.closeFinally(cause: Throwable?) = when {
    this == null -> {}
    cause == null -> close()
    else ->
        try {
            close()
        } catch (closeException: Throwable) {
            cause.addSuppressedThrowable(closeException)
        }
}

/**
 * For example 7.coerceIn(0, 5) gives 5 and -2.coerceIn(0, 5) gives 0.
 */
fun Int.coerceIn(minimumValue: Int, maximumValue: Int): Int {
    if (minimumValue > maximumValue) throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $maximumValue is less than minimum $minimumValue.")
    return when {
        this < minimumValue -> minimumValue
        this > maximumValue -> maximumValue
        else -> this
    }
}

fun createFailure(exception: Throwable): Any =
    Result.Failure(exception)

val <T : Any> KClass<T>.java: Class<T>
    get() = (this as ClassBasedDeclarationContainer).jClass as Class<T>

// Maps a primitive class to its boxed counterpart
val <T : Any> KClass<T>.javaObjectType: Class<T>
    get() {
        val thisJClass = (this as ClassBasedDeclarationContainer).jClass
        if (!thisJClass.isPrimitive) return thisJClass as Class<T>
        return when (thisJClass.name) {
            "double" -> java.lang.Double::class.java
            "int" -> java.lang.Integer::class.java
            "byte" -> java.lang.Byte::class.java
            "char" -> java.lang.Character::class.java
            "long" -> java.lang.Long::class.java
            "void" -> java.lang.Void::class.java
            "boolean" -> java.lang.Boolean::class.java
            "float" -> java.lang.Float::class.java
            "short" -> java.lang.Short::class.java
            else -> thisJClass
        } as Class<T>
    }

/**
 * Only ContinuationImpl carries an interceptor; other continuations are returned unchanged.
 */
fun <T> Continuation<T>.intercepted(): Continuation<T> =
    ((this as? ContinuationImpl)?.intercepted() ?: this) as Continuation<T>

/**
 * Creates a new instance of the [Lazy] class that uses the specified initialization
 * function [initializer] and the thread-safety mode [LazyThreadSafetyMode.SYNCHRONIZED].
 */
fun <T> lazyValue(initializer: () -> T): Lazy<T> =
    kotlin.lazy(LazyThreadSafetyMode.SYNCHRONIZED, initializer)

fun <T> listOfSingle(element: T): List<T> =
    Collections.singletonList(element)

/**
 * asList wraps the vararg array without copying it.
 */
fun <T> listOfElements(vararg elements: T): List<T> =
    if (elements.size > 0) elements.asList() else EmptyList

fun <T> List<T>.compacted(): List<T> = when {
    isEmpty() -> EmptyList
    size == 1 -> listOfSingle(get(0))
    else -> this
}

// Initial capacity of a hash-based collection expected to hold this many elements
fun Int.increaseCapacity(): Int = when {
    // Sizes below 3 get one extra slot, larger ones are divided by the 0.75 load factor, so 12
    // gives 17, and sizes from 2^30 up are capped at Int.MAX_VALUE.
    this < 0 -> this
    this < 3 -> this + 1
    this < 1073741824 -> ((this / 0.75f) + 1.0f).toInt()
    else -> Int.MAX_VALUE
}

/* floor(a / b) * b + (a mod b) == a */
fun Int.floorMod(other: Int): Int {
    // A negative remainder is shifted by the divisor, so -7.floorMod(3) gives 2 instead of -1.
    val mod = this % other
    return when {
        mod < 0 -> mod + other
        else -> mod
    }
}

fun Float.roundToInt(): Int {
    if (isNaN()) throw IllegalArgumentException("Cannot round NaN value.")
    // Math.round rounds halves upward, so 2.5 gives 3 and -2.5 gives -2.
    return Math.round(this)
}

fun <T> singletonSet(element: T): Set<T> =
    Collections.singleton(element)

fun <T> setOf(vararg elements: T): Set<T> =
    if (elements.size > 0) {
        when (elements.size) {
            0 -> EmptySet
            1 -> singletonSet(elements[0])
            else -> elements.toCollection(LinkedHashSet<T>(elements.size.increaseCapacity()))
        }
    } else {
        EmptySet
    }

// Throws the exception held by a failed result value.
fun throwOnFailure(result: Any?) {
    if (result is Result.Failure) throw result.exception
}

/**
 * Calculates the larger number `b <= end` such that `(b - first) % step == 0`,
 * `first` being the initial element. Note that this number may not be equal to [end].
 */
fun Int.progressionLastElement(end: Int, step: Int): Int = when {
    // Moves end back into step with the start: 1.progressionLastElement(10, 4) gives 10 - 1 = 9,
    // the last of 1, 5, 9.
    step > 0 -> if (this >= end) end else end - (end.floorMod(step) - this.floorMod(step)).floorMod(step)
    // 10.progressionLastElement(1, -4) gives 1 + 1 = 2, the last of 10, 6, 2.
    step < 0 -> if (this <= end) end else end + (this.floorMod(-step) - end.floorMod(-step)).floorMod(-step)
    else -> throw IllegalArgumentException("Step is zero.")
}
