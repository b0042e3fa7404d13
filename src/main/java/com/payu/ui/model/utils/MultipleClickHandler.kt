package com.payu.ui.model.utils

import android.os.SystemClock

/**
 * Drops taps that come within half a second of the last accepted one.
 */
object MultipleClickHandler {

    private const val MIN_CLICK_INTERVAL_MS = 500L

    /**
     * Shared by all callers, so an accepted tap anywhere blocks taps everywhere for the interval.
     */
    private var lastClickTime: Long? = null

    fun isSafeOnClickListener(): Boolean {
        val now = SystemClock.elapsedRealtime()
        val last = lastClickTime
        // Rejected taps don't restart the interval; the first call is always accepted.
        if (last != null && now - last < MIN_CLICK_INTERVAL_MS) return false
        lastClickTime = now
        return true
    }
}
