package com.quamedex.autologin.func.help.ingame;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Represents the helper timer state of running.
 *
 * @property elapsedTime The remaining time (milliseconds) until the helper timer finishes.
 */
public final class RunningState extends GameAssistEvent {
    public final long elapsedTime;

    public RunningState(long elapsedTime) {
        this.elapsedTime = elapsedTime;
    }

    @NonNull
    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder("Running(time=")
                .append(elapsedTime)
                .append(')');
        return stringBuilder.toString();
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) return true;
        if (!(other instanceof RunningState)) return false;
        return elapsedTime == ((RunningState) other).elapsedTime;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(elapsedTime);
    }
}
