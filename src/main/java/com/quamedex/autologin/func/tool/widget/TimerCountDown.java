/*
 * Drives a CustomTimerView from an Android CountDownTimer. Once started, each tick of about one
 * second splits the remaining milliseconds into hours, minutes and seconds and pushes them into
 * the view. When the count reaches zero, the optional callback runs.
 */
package com.quamedex.autologin.func.tool.widget;

import android.os.CountDownTimer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quamedex.autologin.common.ext.AppLogger;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class TimerCountDown extends CountDownTimer {
    public final CustomTimerView timerView;
    public final Function0<Unit> onFinishCallback;
    
    /**
     * 构造函数
     *
     * @param timerView 要控制的计时器视图
     * @param onFinishCallback 计时结束的回调
     * @param duration 总时长（毫秒）
     */
    public TimerCountDown(@NonNull CustomTimerView timerView, 
                          @Nullable Function0<Unit> onFinishCallback, 
                          long duration) {
        // Ticks are requested every 1000 ms, so the view changes about once a second, and only
        // after start() has been called on the timer.
        super(duration, 1000);
        this.timerView = timerView;
        this.onFinishCallback = onFinishCallback;
    }
    
    /**
     * 计时结束时调用
     */
    @Override
    public void onFinish() {
        // Logs first, then runs the callback if one was given; a null callback just ends the
        // count.
        AppLogger.INSTANCE.i("Countdown finished");
        if (onFinishCallback != null) {
            onFinishCallback.invoke();
        }
    }
    
    /**
     * 每秒更新一次剩余时间
     *
     * @param millisUntilFinished 剩余时间（毫秒）
     */
    @Override
    public void onTick(long millisUntilFinished) {
        timerView.remainingMillis = millisUntilFinished;
        // Integer division drops the partial second: e.g. 3,725,400 ms becomes 3725 s, which the
        // next lines split into 1 h, 2 min and 5 s.
        int secondsTotal = (int) (millisUntilFinished / 1000);
        int hours = secondsTotal / 3600;
        int minutes = (secondsTotal % 3600) / 60;
        int seconds = secondsTotal % 60;
        
        timerView.setHours(hours);
        timerView.setMinutes(minutes);
        timerView.setSeconds(seconds);
    }
}
