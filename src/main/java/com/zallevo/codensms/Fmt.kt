package com.zallevo.codensms

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/** Timestamp formatting for the list and threads. */
object Fmt {

    /**
     * A fresh instance per call, so callers never share mutable Calendar state.
     */
    private fun cal(ms: Long): Calendar = Calendar.getInstance().apply { timeInMillis = ms }

    /**
     * Both fields are needed: DAY_OF_YEAR alone would match the same date in another year.
     */
    private fun sameDay(a: Calendar, b: Calendar) =
        a.get(Calendar.YEAR) == b.get(Calendar.YEAR) &&
            a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR)

    /**
     * A new formatter per call, since SimpleDateFormat is not thread-safe; output follows the
     * device locale.
     */
    private fun fmt(pattern: String, ms: Long) =
        SimpleDateFormat(pattern, Locale.getDefault()).format(Date(ms))

    /** Short label: the clock time today, day and month this year, otherwise the full date. */
    fun short(ms: Long): String {
        val now = Calendar.getInstance()
        val c = cal(ms)
        return when {
            sameDay(now, c) -> fmt("h:mm a", ms)
            now.get(Calendar.YEAR) == c.get(Calendar.YEAR) -> fmt("d MMM", ms)
            else -> fmt("d MMM yyyy", ms)
        }
    }

    /** A bare clock time, used inside a thread. */
    fun time(ms: Long) = fmt("h:mm a", ms)

    /** A day header in a thread: Today, Yesterday, weekday with date, or a full date. */
    fun day(ms: Long): String {
        val now = Calendar.getInstance()
        val c = cal(ms)
        // Subtracting a day via Calendar rolls across month and year boundaries, so 1 January
        // still finds 31 December.
        val yesterday = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -1) }
        return when {
            sameDay(now, c) -> "Today"
            sameDay(yesterday, c) -> "Yesterday"
            now.get(Calendar.YEAR) == c.get(Calendar.YEAR) -> fmt("EEE, d MMM", ms)
            else -> fmt("d MMM yyyy", ms)
        }
    }

    /**
     * Sortable and unique per calendar day, e.g. 5 March 2024 gives "20240305"; suited to
     * grouping, not display.
     */
    fun dayKey(ms: Long) = fmt("yyyyMMdd", ms)

    /**
     * Only 1 is singular, so 0 gives "0 messages"; plurals just append "s".
     */
    fun count(n: Int, word: String) = if (n == 1) "1 $word" else "$n ${word}s"
}
