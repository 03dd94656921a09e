package com.quamedex.autologin.func.help.ingame;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quamedex.autologin.core.utils.permission.StringBuilderUtils;

/**
 * Represents the helper timer state of finished or resolved.
 *
 * @property progress The completed progress.
 * @property launchGame Whether the associated game should be launched.
 */
public final class FinishedState  extends GameAssistEvent {
    public final int progress;
    public final boolean launchGame;

    public FinishedState( int progress, boolean launchGame) {
        this.progress = progress;
        this.launchGame = launchGame;
    }

    @NonNull
    @Override
    public String toString() {
        String stringBuilder = "Finish(progress=" + progress +
                ", launchGame=";
        return StringBuilderUtils.appendBoolAndChar(new StringBuilder(stringBuilder), launchGame, ')');
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) return true;
        if (!(other instanceof FinishedState)) return false;

        FinishedState state = (FinishedState) other;
        if (progress != state.progress) return false;
        return launchGame == state.launchGame;
    }

    @Override
    public int hashCode() {
        int result = progress;
        result = 31 * result + (launchGame ? 1 : 0);
        return result;
    }
}
