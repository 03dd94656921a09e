package com.quamedex.autologin.func.tool.vm;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quamedex.autologin.core.utils.permission.StringBuilderUtils;

/**
 * Represents the view state of loading.
 *
 * @property show Whether to display loading state.
 */
public final class LoadingState extends ViewState {
    public final boolean show;

    public LoadingState(boolean show) {
        this.show = show;
    }

    @NonNull
    @Override
    public String toString() {
        String builderStr = "Loading(show=";
        return StringBuilderUtils.appendBoolAndChar(new StringBuilder(builderStr), show, ')');
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) return true;
        if (!(other instanceof LoadingState)) return false;
        return show == ((LoadingState) other).show;
    }

    @Override
    public int hashCode() {
        return show ? 1 : 0;
    }
}
