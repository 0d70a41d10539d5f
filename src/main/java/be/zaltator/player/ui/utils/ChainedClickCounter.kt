package be.zaltator.player.ui.utils

import android.os.SystemClock

/**
 * Counts clicks that each follow the previous one within delay milliseconds; a slower click
 * starts a new chain at 1.
 */
class ChainedClickCounter(private val delay: Long) {

    private var count = 0
    private var lastClickAt = 0L

    fun click(): Int {
        val now = SystemClock.uptimeMillis()
        count = if (count > 0 && now - lastClickAt <= delay) count + 1 else 1
        lastClickAt = now
        return count
    }

    fun reset() {
        count = 0
    }
}
