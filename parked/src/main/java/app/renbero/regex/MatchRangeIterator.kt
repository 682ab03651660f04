/*
 * Splits input.text into the index ranges that lie between matches returned by input.finder.
 * hasNext computes the next range lazily, and next hands it over and resets state so the following
 * hasNext computes again. After the last match, or once the limit is reached, the tail from the
 * last match end to the end of the text is yielded, and then iteration stops.
 */
package app.renbero.regex

import java.util.NoSuchElementException

class MatchRangeIterator(val input: RegexSearch) : Iterator<IntRange> {
    private var searchIndex = 0
    private var lastEnd = 0
    private var matchCount = 0

    // -1: not computed yet, 0: no more ranges, 1: nextRange is ready
    private var state = -1
    private var nextRange: IntRange? = null

    init {
        // Searching always starts at index 0, so the first range begins at the start of the text.
        searchIndex = 0.coerceIn(0, input.text.length)
        lastEnd = searchIndex
    }

    private fun calculateNextMatch() {
        if (searchIndex < 0) {
            state = 0
            nextRange = null
            return
        }

        val search = input
        // A positive limit n makes the n-th call return the whole remaining tail. For example,
        // "a,b,c" split on "," with limit 2 yields 0..0, then 2..4. A limit of zero or less means
        // no limit.
        if (search.limit > 0 && ++matchCount >= search.limit) {
            state = 1
            nextRange = lastEnd..input.text.lastIndex
            searchIndex = -1
            return
        }

        // After an empty match at the end, the search position can pass the text length; the tail
        // is emitted instead of searching again.
        if (searchIndex > input.text.length) {
            state = 1
            nextRange = lastEnd..input.text.lastIndex
            searchIndex = -1
            return
        }

        val match = input.finder(input.text, searchIndex)

        if (match == null) {
            state = 1
            // If the text ends with a match, lastEnd equals the length and the final range is
            // empty, for example 5..4, but it is still yielded.
            nextRange = lastEnd..input.text.lastIndex
            searchIndex = -1
        } else {
            val (index, length) = match
            state = 1
            nextRange = lastEnd until index
            lastEnd = index + length
            // An empty match must still advance the search position.
            searchIndex = if (length == 0) lastEnd + 1 else lastEnd
        }
    }

    override fun hasNext(): Boolean {
        if (state == -1) {
            calculateNextMatch()
        }
        return state == 1
    }

    override fun next(): IntRange {
        // next throws if the range has already been consumed and nothing further remains.
        if (state == -1 && !hasNext()) throw NoSuchElementException()
        if (state == 0) throw NoSuchElementException()
        val result = nextRange as IntRange
        nextRange = null
        state = -1
        return result
    }
}
