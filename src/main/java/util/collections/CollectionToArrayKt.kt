/*
 * Copies a collection into arrays using size only as a first guess and then following the
 * iterator, trimming when fewer elements arrive and growing when more do. The typed variant fills
 * the caller's array when it is big enough, else a new array of the same component type.
 */
package util.collections

import java.util.Arrays

fun Collection<*>.toArray(): Array<Any?> {
    val size = size
    if (size == 0) return EMPTY_ARRAY

    val iterator = iterator()
    if (!iterator.hasNext()) return EMPTY_ARRAY

    @Suppress("UNCHECKED_CAST")
    var destination = arrayOfNulls<Any>(size) as Array<Any?>
    var index = 0

    while (true) {
        destination[index++] = iterator.next()
        if (index < destination.size) {
            if (!iterator.hasNext()) {
                @Suppress("UNCHECKED_AND_CAST")
                return destination.copyOf(index) as Array<Any?> // Trim the array to the size of the collection
            }
        } else {
            if (!iterator.hasNext()) return destination
            // Grows by about half: at index 10, 31 ushr 1 gives 15. If the arithmetic wraps and
            // the result is not above index, the size becomes Int.MAX_VALUE - 2, or
            // OutOfMemoryError is thrown once index reaches that.
            var newSize = (index * 3 + 1).ushr(1)
            if (newSize <= index) {
                if (index >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                newSize = Int.MAX_VALUE - 2
            }
            @Suppress("UNCHECKED_CAST")
            destination = destination.copyOf(newSize) as Array<Any?> // Grow the array for new elements
        }
    }
}

fun <T> Collection<*>.toArray(array: Array<T>): Array<T> {
    val size = size
    // An empty collection returns the caller's array, with slot 0 nulled when it exists.
    if (size == 0) {
        if (array.isNotEmpty()) {
            array[0] = null as T
        }
        return array
    }

    val iterator = iterator()
    if (!iterator.hasNext()) {
        if (array.isNotEmpty()) {
            array[0] = null as T
        }
        return array
    }

    var destination = if (size <= array.size) array else copyToNewArray(array, size)
    var index = 0

    while (true) {
        destination[index++] = iterator.next() as T
        if (index < destination.size) {
            if (!iterator.hasNext()) {
                return if (destination === array) {
                    // Three elements into a length-5 array set index 3 to null.
                    array[index] = null as T // null-terminate
                    array
                } else {
                    Arrays.copyOf(destination, index)
                }
            }
        } else {
            if (!iterator.hasNext()) return destination
            var newSize = (index * 3 + 1).ushr(1)
            if (newSize <= index) {
                if (index >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                newSize = Int.MAX_VALUE - 2
            }
            destination = Arrays.copyOf(destination, newSize)
        }
    }
}

private fun <T> copyToNewArray(array: Array<T>, size: Int): Array<T> {
    @Suppress("UNCHECKED_CAST")
    return java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<T>
}

/**
 * Shared zero-length result for every empty untyped copy.
 */
val EMPTY_ARRAY = arrayOfNulls<Any?>(0)
