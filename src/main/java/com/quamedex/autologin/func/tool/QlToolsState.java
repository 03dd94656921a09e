package com.quamedex.autologin.func.tool;

import com.hjq.window.EasyWindow;

import java.util.LinkedHashMap;

import kotlinx.coroutines.Job;

public abstract class QlToolsState {
    public final static QlTools.Companion companion = QlTools.Companion;
    public final static LinkedHashMap windowMap = new LinkedHashMap();

    public static Job job = null;

    public static EasyWindow floatWindow = null;
}
