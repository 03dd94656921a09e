/*
 * Singleton StepState value marking the failure outcome of a step.
 */
package com.quamedex.autologin.qrscan.ui;

public final class FailureStepState extends StepState {
    public static final FailureStepState INSTANCE = new FailureStepState();
}
