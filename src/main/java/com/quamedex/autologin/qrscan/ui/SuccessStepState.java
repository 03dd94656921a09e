/*
 * Singleton StepState value marking the success outcome of a step.
 */
package com.quamedex.autologin.qrscan.ui;

public final class SuccessStepState extends StepState {
    public static final SuccessStepState INSTANCE = new SuccessStepState();
}
