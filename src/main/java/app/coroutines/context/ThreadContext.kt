/*
 * Saves and restores the thread-local state of every ThreadContextElement in a coroutine context.
 * updateThreadContext first counts elements with the countAll fold, then does nothing, delegates
 * to the single element, or folds all elements into a ThreadState holding each element and the
 * value it replaced. restoreThreadContext takes whatever update returned and undoes it, so the two
 * must be called as a pair with the same context.
 */
package app.coroutines.context

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ThreadContextElement

// Updates every thread context element of the context and returns the state needed to restore them.
internal fun updateThreadContext(context: CoroutineContext, oldState: Any?): Any?
{
	// A non-null oldState is reused as the count or single element, which skips the counting fold.
	@Suppress("NullChecksToSafeCall") val countOrElement = oldState ?: context.fold(0, countAll)!!
	return when {
		countOrElement == 0 -> NO_THREAD_ELEMENTS
		// Example: two elements give count 2, so a ThreadState sized 2 is filled in fold order.
		countOrElement is Int -> context.fold(ThreadState(context, countOrElement), collectThreadContextElements)
		else -> (countOrElement as ThreadContextElement<*>).updateThreadContext(context)
	}
}

internal fun restoreThreadContext(context: CoroutineContext, oldState: Any?)
{
	// Update found no elements, so nothing was changed.
	if (oldState === NO_THREAD_ELEMENTS) return
	if (oldState is ThreadState)
	{
		// Restore in the reverse order of the update
		for (idx in oldState.elements.indices.reversed()) oldState.elements[idx]!!.restoreThreadContext(context, oldState.values[idx])
		return
	}
	// Otherwise oldState came from one element's own update, and that element is found again as
	// the first ThreadContextElement in fold order.
	@Suppress("UNCHECKED_CAST") val element = context.fold(null, findOne) as ThreadContextElement<Any?>
	element.restoreThreadContext(context, oldState)
}

// Yields 0 for no element, the element itself for exactly one, else the element count.
private val countAll: (Any?, CoroutineContext.Element) -> Any? = { countOrElement, element ->
	when (element) {
		is ThreadContextElement<*> ->
		{
			// The accumulator starts at Int 0, becomes the element itself at the first hit, and
			// as? Int then gives 1; for A, B, C it goes 0, A, 2, 3.
			val count = countOrElement as? Int ?: 1
			if (count == 0) element else count + 1
		}
		else -> countOrElement
	}
}
/**
 * Keeps the first ThreadContextElement and ignores any later ones.
 */
private val findOne: (ThreadContextElement<*>?, CoroutineContext.Element) -> ThreadContextElement<*>? = { found, element ->
	found ?: (element as? ThreadContextElement<*>)
}
@Suppress("UNCHECKED_CAST")
private val collectThreadContextElements: (ThreadState, CoroutineContext.Element) -> ThreadState = { state, element ->
	when (element) {
		is ThreadContextElement<*> ->
		{
			val oldValue = element.updateThreadContext(state.context)
			val index = state.index
			// values and elements share one index, so restore can pair each element with the value
			// it replaced.
			state.values[index] = oldValue
			state.index = index + 1
			state.elements[index] = element as ThreadContextElement<Any?>
			state
		}
		else -> state
	}
}
private val NO_THREAD_ELEMENTS = Symbol("NO_THREAD_ELEMENTS")
