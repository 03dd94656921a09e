package com.quamedex.autologin.func.tool.vm;

/**
 * Represents the view state of idle.
 */
public final class IdleState extends ViewState {
    public static final IdleState INSTANCE = new IdleState();
}
