package regex

import util.coerceIn

class MatchRangeSequence(
    val input: CharSequence,
    val startIndex: Int,
    val limit: Int,
    val nextMatcher: (CharSequence, Int) -> Pair<Int, Int>?,
) : Sequence<IntRange> {
    /**
     * Each call starts a fresh search, so the sequence can be iterated more than once.
     */
    override fun iterator(): Iterator<IntRange> = object : Iterator<IntRange> {

        private var state = -1 // 0 = finished, 1 = have a next value, -1 = unknown need to calculate
        private var current: IntRange? = null
        private var matchCount: Int = 0
        // Point at which we should start the next search (or -1 if there is no next match)
        private var nextSearch: Int = startIndex.coerceIn(0, input.length)
        // Point at which the next range starts
        private var searchStart: Int = nextSearch

        private fun calculateNext() {
            if (nextSearch < 0) {
                state = 0
                current = null
                return
            }

            // Once limit - 1 matches have split the input, or a zero-length match has stepped past
            // the end, the remainder becomes the last range. matchCount only counts when limit is
            // positive, so limit 2 yields at most two ranges.
            if ((limit > 0) && (++matchCount >= limit) || nextSearch > input.length) {
                state = 1
                current = searchStart..input.lastIndex
                nextSearch = -1
                return
            }

            // Find the next match
            val (indexBeyondCurrentMatch, matchLength) = nextMatcher(input, nextSearch)
                ?: run {
                    // With no further match, the rest of the input is the final range. That range
                    // is empty when the last match ended at the end of the input.
                    state = 1
                    current = searchStart..input.lastIndex
                    nextSearch = -1
                    return
                }

            // The matcher's first value is used as the match start. The range ends just before the
            // match, so adjacent matches yield empty ranges.
            current = searchStart..<indexBeyondCurrentMatch
            searchStart = indexBeyondCurrentMatch + matchLength
            // Deal with 0-length matches
            nextSearch = searchStart + (if (matchLength == 0) 1 else 0)

            state = 1
        }

        override fun next(): IntRange {
            if (state == -1) calculateNext()

            if (state == 0) throw NoSuchElementException()

            // State 1 always comes with a non-null current, so this cast holds.
            val result = current as IntRange
            current = null
            state = -1
            return result
        }

        override fun hasNext(): Boolean {
            if (state == -1) calculateNext()

            return state == 1
        }
    }
}
