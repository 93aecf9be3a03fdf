/*
 * Immutable retry bookkeeping for sending data: markSendTime records attempt times, backoff and
 * manualRetry switch the mode, and shouldTry decides from the mode and elapsed time whether to
 * send now. Each change returns a copy, so callers must keep and store the returned value.
 */
package com.obvobex.info.androidtracker.db

/**
 * Class to handle retries to send data.
 *
 * Encapsulate the logic to evaluate if we should retry to send data or if it should be
 * sent only after a manual retry.
 */
data class RetryState(
    val status: Status = Status.PENDING,
    private val state: Const = Const.NEW,
    private val firstTryTimestamp: Long? = null,
    private val lastTryTimestamp: Long? = null
) {

    fun getFirstTryTimestamp(): Long? {
        return firstTryTimestamp
    }

    fun getLastTryTimestamp(): Long? {
        return lastTryTimestamp
    }

    fun getState(): Const {
        return state
    }

    /**
     * Example: first try ten hours ago and last try thirty minutes ago falls in the six-hour band,
     * which needs over an hour since the last try, so this returns false.
     */
    fun shouldTry(now: Long = System.currentTimeMillis()): Boolean {
        // With either timestamp missing there is no attempt window yet, so sending is allowed
        // whatever the state.
        if (firstTryTimestamp == null || lastTryTimestamp == null) {
            return true
        }

        return when (state) {
            Const.NEW -> true
            Const.RETRY_WITH_BACKOFF -> {
                // the longer the sending has been failing, the longer the wait between tries
                when {
                    // After thirty days of backoff, retries stop, matching reachedMaxTimeToRetry.
                    now - firstTryTimestamp >= THIRTY_DAYS -> false
                    now - firstTryTimestamp > ONE_DAY ->
                            now - lastTryTimestamp > ONE_DAY
                    now - firstTryTimestamp > SIX_HOURS ->
                            now - lastTryTimestamp > ONE_HOUR
                    now - lastTryTimestamp > FIFTEEN_MINUTES -> true
                    else -> false
                }
            }
            // to retry manually, set state to NEW
            // and status to PENDING
            Const.MANUAL_RETRY_ONLY -> false
        }
    }

    fun isFirstTry(): Boolean {
        return state == Const.NEW
    }

    fun reachedMaxTimeToRetry(now: Long = System.currentTimeMillis()): Boolean {

        // A null first try counts as now, giving zero elapsed time and false.
        return now - (firstTryTimestamp ?: now) >= THIRTY_DAYS
    }

    /**
     * The first call sets both timestamps; later calls move only the last one.
     */
    fun markSendTime(now: Long = System.currentTimeMillis()): RetryState {
        return if (firstTryTimestamp == null) {
            copy(
                firstTryTimestamp = now,
                lastTryTimestamp = now
            )
        } else {
            copy(
                lastTryTimestamp = now
            )
        }
    }

    /**
     * ERROR with MANUAL_RETRY_ONLY makes shouldTry false until updateToPendingById resets the
     * stored row.
     */
    fun manualRetry(): RetryState {
        return copy(
            status = Status.ERROR,
            state = Const.MANUAL_RETRY_ONLY
        )
    }

    /**
     * Entering backoff restarts the thirty-day window from now; calling it again while already
     * backing off keeps the existing window.
     */
    fun backoff(): RetryState {
        return if (state != Const.RETRY_WITH_BACKOFF) {
            val now = System.currentTimeMillis()
            copy(
                state = Const.RETRY_WITH_BACKOFF,
                firstTryTimestamp = now
            )
        } else {
            this
        }
    }

    companion object {
        private const val ONE_MINUTE: Long = 60_000
        private const val FIFTEEN_MINUTES: Long = 15 * ONE_MINUTE
        private const val ONE_HOUR: Long = 60 * ONE_MINUTE
        private const val SIX_HOURS: Long = 6 * ONE_HOUR
        private const val ONE_DAY: Long = 24 * ONE_HOUR
        private const val THIRTY_DAYS: Long = 30 * ONE_DAY
    }

    enum class Status {
        OK, ERROR, PENDING
    }

    enum class Const {
        NEW, RETRY_WITH_BACKOFF, MANUAL_RETRY_ONLY
    }
}
