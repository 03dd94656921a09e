package com.quamedex.autologin.func.tool.vm;

/**
 * Base type of the tool view states.
 */
public abstract class ViewState {
}
