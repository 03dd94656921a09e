/*
 * A compound LinearLayout that shows hours, minutes and seconds in three text views and counts a
 * stored duration down. setTimer writes both the views and remainingMillis, start passes that
 * value and the finish callback to a TimerCountDown, and stop cancels it.
 */
package com.quamedex.autologin.func.tool.widget

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.quamedex.autologin.thirdsdk.R

class CustomTimerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    private val hoursView: TextView
    private val minutesView: TextView
    private val secondsView: TextView
    /**
     * start reads this when it is called, so set it with setTimer first.
     */
    @JvmField
    var remainingMillis: Long = 0
    /**
     * Holds the running timer so stop can cancel it; it is null when none is running.
     */
    var countDownTimer: CountDownTimer? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.ql_view_cus_timer, this, true)
        hoursView = findViewById(R.id.hours)
        minutesView = findViewById(R.id.minutes)
        secondsView = findViewById(R.id.seconds)
        // Sample values for the layout editor preview
        if (isInEditMode) {
            setTimer(12, 34, 56)
        }
    }

    /**
     * Getters parse the shown text back to an Int. Setters clamp negatives to 0 and pad to two
     * digits: 7 shows as 07, and -3 as 00.
     */
    var hours: Int
        get() = hoursView.text.toString().toInt()
        set(hours) {
            hoursView.text = String.format("%02d", hours.coerceAtLeast(0))
        }
    var minutes: Int
        get() = minutesView.text.toString().toInt()
        set(minutes) {
            minutesView.text = String.format("%02d", minutes.coerceAtLeast(0))
        }
    var seconds: Int
        get() = secondsView.text.toString().toInt()
        set(seconds) {
            secondsView.text = String.format("%02d", seconds.coerceAtLeast(0))
        }

    /** Shows the time and keeps it as the remaining time that start counts down. */
    fun setTimer(hours: Int, minutes: Int, seconds: Int) {
        this.hours = hours
        this.minutes = minutes
        this.seconds = seconds
        // For example, setTimer(1, 2, 3) gives (3600 + 120 + 3) * 1000 = 3723000 ms. The Long
        // literals make the math run in Long, not Int.
        remainingMillis = ((hours * 3600L) + minutes * 60L + seconds) * 1000L
    }

    /** Counts the remaining time down on screen; onFinish runs when it reaches zero. */
    fun start(onFinish: () -> Unit) {
        // Cancels any earlier timer so two never run at once.
        stop()
        countDownTimer = TimerCountDown(this, onFinish, remainingMillis).start()
    }

    fun stop() {
        countDownTimer?.cancel()
        countDownTimer = null
    }
}
