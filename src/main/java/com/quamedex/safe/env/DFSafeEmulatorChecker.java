/*
 * Static heuristics that guess whether the app runs on an emulator or inside a virtual app
 * container. isEmulator counts four independent signals: no Bluetooth adapter name, no light
 * sensor, emulator-like Build fields, and intel or amd text in /proc/cpuinfo. It needs at least
 * two, and isVirtualInfo reports the same four as a digit string. checkVirtual looks separately at
 * running process names and the cache path.
 */
package com.quamedex.safe.env;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

public class DFSafeEmulatorChecker {

    /**
     * 一些常见虚机环境的检查:x86 或 amd 环境
     *
     * @return true:虚机环境 false:非虚机环境
     */
    public static boolean checkIsNotRealPhone() {
        String cpuInfo = readCpuInfo();
        // readCpuInfo lower-cases its output, so these lowercase tests match any case; an empty
        // result from a failed read gives false.
        if ((cpuInfo.contains("intel") || cpuInfo.contains("amd"))) {
            return true;
        }
        return false;
    }

    /**
     * 检查设备是否是虚拟设备
     * return true:虚拟设备
     */
    public static boolean checkVirtual(Context context) {
        // Any exception, including a null process list, makes the check return false.
        try {
            // 获取当前运行的进程信息
            final ActivityManager activityManager = (ActivityManager)context.getSystemService(
                    Context.ACTIVITY_SERVICE);
            final List<ActivityManager.RunningAppProcessInfo> runningList = activityManager.getRunningAppProcesses();

            int processCount = 0;
            for (ActivityManager.RunningAppProcessInfo process : runningList) {
                String processName = process.processName;
                // Counts processes whose name ends with :x or contains the checked package name;
                // two such processes already reach the threshold below.
                if (processName.endsWith(":x") || processName.contains("io.virtualapp")) {
                    processCount++;
                }
            }
            boolean cacheDir = false;

            // 默认缓存路径检测
            final String cache = context.getCacheDir().getAbsolutePath();
            if (cache.contains("io.virtualapp") || cache.contains("virtual")) {
                cacheDir = true;
            }

            // Both signals are required, at least two matching processes and a matching cache
            // path, so either alone returns false.
            if (processCount >= 2 && cacheDir) {
                return true;
            }

        } catch (Exception e) {
            return false;
        }

        return false;
    }

    /**
     * 模拟器检测
     */
    public static boolean isEmulator(Context context) {
        int runner = 0;
        if (DFSafeEmulatorChecker.notHasBlueTooth()) {
            runner++;
        }
        if (DFSafeEmulatorChecker.notHasLightSensorManager(context)) {
            runner++;
        }
        if (DFSafeEmulatorChecker.isFeatures()) {
            runner++;
        }
        if (DFSafeEmulatorChecker.checkIsNotRealPhone()) {
            runner++;
        }
        // Two of the four signals are enough: e.g. a device with no light sensor and a fingerprint
        // starting with generic counts 2 and is reported as an emulator.
        if (runner >= 2) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * 模拟器特征检测
     */
    public static boolean isFeatures() {
        // True when any single Build field matches a marker. Two FINGERPRINT tests run on a
        // lower-cased copy, while the startsWith generic tests are case-sensitive.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.toLowerCase().contains("vbox") // Oracle popular virtualbox
                || Build.FINGERPRINT.toLowerCase().contains("test-keys")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT);
    }

    /**
     * 获取虚拟机信息
     */
    public static String isVirtualInfo(Context context) {
        // Digits follow isEmulator's signal order, with 1 meaning the signal is present: e.g. no
        // Bluetooth name plus an intel CPU gives 1001.
        int emulator1 = (DFSafeEmulatorChecker.notHasBlueTooth()) ? 1 : 0;
        int emulator2 = (DFSafeEmulatorChecker.notHasLightSensorManager(context)) ? 1 : 0;
        int emulator3 = (DFSafeEmulatorChecker.isFeatures()) ? 1 : 0;
        int emulator4 = (DFSafeEmulatorChecker.checkIsNotRealPhone()) ? 1 : 0;
        StringBuffer sbf = new StringBuffer();
        sbf.append(emulator1 + "");
        sbf.append(emulator2 + "");
        sbf.append(emulator3 + "");
        sbf.append(emulator4 + "");
        return sbf.toString();
    }

    /**
     * 没有蓝牙
     */
    public static boolean notHasBlueTooth() {
        try {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter == null)
                return true;

            // An adapter that exists but reports an empty or null name still counts as no
            // Bluetooth.
            return TextUtils.isEmpty(bluetoothAdapter.getName());

        } catch (Exception e) {
            // A thrown exception counts as Bluetooth present, so the signal is not raised.
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 没有光线传感器
     */
    public static Boolean notHasLightSensorManager(Context context) {

        try {
            SensorManager sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
            Sensor lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
            // A missing light sensor raises the signal; a failure while reaching the sensor
            // service returns false instead.
            return (lightSensor == null) ? true : false;

        } catch (Exception e) {
            return false;
        }

    }

    /**
     * 获得设备硬件信息
     */
    public static String readCpuInfo() {

        String result = "";
        try {
            String[] args = {"/system/bin/cat", "/proc/cpuinfo"};

            // Runs cat as a child process and reads its output until end of stream.
            ProcessBuilder cmd = new ProcessBuilder(args);
            Process process = cmd.start();
            StringBuffer sb = new StringBuffer();
            String readLine = "";
            BufferedReader responseReader = new BufferedReader(new InputStreamReader(process.getInputStream(), "utf-8"));
            while ((readLine = responseReader.readLine()) != null) {
                // readLine strips line breaks, so the lines are joined with no separator between
                // them.
                sb.append(readLine);
            }
            responseReader.close();
            process.destroy();
            result = sb.toString().toLowerCase();

        } catch (IOException ex) {}

        // Only IOException is swallowed; the result then stays empty, which the intel or amd test
        // treats as a real CPU.
        return result;
    }

}
