package com.quamedex.autologin.func.tool.vm;

/**
 * Represents the view state of ready.
 */
public final class ReadyState extends ViewState {
    public static final ReadyState INSTANCE = new ReadyState();
}
