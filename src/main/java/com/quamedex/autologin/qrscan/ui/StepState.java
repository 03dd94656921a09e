/*
 * Empty abstract base for step outcomes such as SuccessStepState and FailureStepState.
 */
package com.quamedex.autologin.qrscan.ui;

public abstract class StepState {
}
