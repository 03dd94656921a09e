/*
 * Feeds a RebindWindowController popup from a CountDownTimer. Every 300 ms it passes the elapsed
 * time and a rotating message to updateCountdown. On finish it cancels the timer stored on the
 * popup and closes the popup's EasyWindow.
 */
package com.quamedex.autologin.qrscan.ui;

import android.os.CountDownTimer;
import android.text.TextUtils;

import com.hjq.window.EasyWindow;

import java.util.List;

public final class WindowCountdownTimer extends CountDownTimer {
    public final List<String> messages;
    public final String defaultMessage;
    public final long totalMillis;
    public final RebindWindowController popup;
    public final long startTimeMillis;

    public WindowCountdownTimer(long totalMillis, RebindWindowController popup, long startTimeMillis, List<String> messages, String defaultMessage) {
        // totalMillis is kept because onTick reports the time remaining, and the elapsed time
        // shown is derived from it.
        super(totalMillis, 300L);
        this.totalMillis = totalMillis;
        this.popup = popup;
        this.startTimeMillis = startTimeMillis;
        this.messages = messages;
        this.defaultMessage = defaultMessage;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        long elapsedMillis = this.totalMillis - millisUntilFinished;
        // rotate through the messages, switching every 5 seconds
        int index = (int) (((System.currentTimeMillis() - this.startTimeMillis) / 5000.0f) % this.messages.size());
        String message = "";
        if (index < this.messages.size()) {
            message = this.messages.get(index);
        }
        // An empty or null entry falls back to defaultMessage.
        if (TextUtils.isEmpty(message)) {
            RebindWindowController.updateCountdown(this.popup, elapsedMillis, this.defaultMessage);
        } else {
            RebindWindowController.updateCountdown(this.popup, elapsedMillis, message);
        }
    }

    @Override
    public void onFinish() {
        // Both references are null-checked because the popup may hold neither.
        CountDownTimer countDownTimer = popup.countDownTimer;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        EasyWindow easyWindow = popup.window;
        if (easyWindow != null) {
            easyWindow.cancel();
        }
    }
}
