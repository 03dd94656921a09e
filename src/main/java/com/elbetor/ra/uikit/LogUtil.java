/*
 * A static logger whose level and file are shared by all callers. write, init, exportLogcat and
 * clearLogcat are all synchronized on the class, so appends, reads and deletion of the file never
 * interleave. Until init sets the file, messages go to logcat only. Each file entry is a
 * timestamp, a one-letter level, the tag and the text.
 */
package com.elbetor.ra.uikit;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's log: each line at or above the log level goes to logcat and to the client log file,
 * which the page can export by tag and clear.
 */
public class LogUtil {
    /**
     * The levels are ordered so that write can drop anything below logLevel; the level minus one
     * picks the letter D, I, W or E written to the file.
     */
    public static final int DEBUG = 1;
    public static final int INFO = 2;
    public static final int WARNING = 3;
    public static final int ERROR = 4;

    /**
     * The default of INFO drops debug messages.
     */
    private static int logLevel = INFO;
    private static File logFile;

    /** Where the client log file lives; App sets it at start. */
    public static synchronized void init(File dir) {
        logFile = new File(dir, "client.log");
    }

    /**
     * Any int is accepted: for example, ERROR (4) keeps only errors, and a value above 4 silences
     * every level.
     */
    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void debug(String tag, String msg) {
        write(DEBUG, tag, msg, null);
    }

    public static void info(String tag, String msg) {
        write(INFO, tag, msg, null);
    }

    public static void warning(String tag, String msg) {
        write(WARNING, tag, msg, null);
    }

    public static void warning(String tag, String msg, Throwable e) {
        write(WARNING, tag, msg, e);
    }

    public static void error(String tag, String msg) {
        write(ERROR, tag, msg, null);
    }

    public static void error(String tag, String msg, Throwable e) {
        write(ERROR, tag, msg, e);
    }

    /** The file's lines logged under tag, one a line; "" when there are none. */
    public static synchronized String exportLogcat(String tag) {
        if (logFile == null || !logFile.exists()) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        try {
            for (String line : Files.readAllLines(logFile.toPath(), StandardCharsets.UTF_8)) {
                // Keeps any line that contains " tag: " anywhere. For example, the tag
                // rentapp.NetworkUtil matches the entry headers that write produced for that tag.
                if (line.contains(" " + tag + ": ")) {
                    out.append(line).append('\n');
                }
            }
        } catch (IOException e) {
            // readAllLines fails before the loop starts, so after a read error only logcat gets
            // the report and the result is empty.
            Log.e("LogUtil", "cannot read " + logFile, e);
        }
        return out.toString();
    }

    public static synchronized void clearLogcat() {
        // Deleting the file clears the log; the next write creates a new file.
        if (logFile != null && logFile.exists() && !logFile.delete()) {
            Log.e("LogUtil", "cannot delete " + logFile);
        }
    }

    private static synchronized void write(int level, String tag, String msg, Throwable e) {
        if (level < logLevel) {
            return;
        }
        // String.valueOf turns a null message into "null"; with a throwable, the stack trace
        // follows on new lines.
        String text = e == null ? String.valueOf(msg) : msg + "\n" + Log.getStackTraceString(e);
        // Maps the four app levels to Android log priorities.
        Log.println(level == DEBUG ? Log.DEBUG : level == INFO ? Log.INFO : level == WARNING ? Log.WARN : Log.ERROR, tag, text);
        if (logFile == null) {
            return;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        // The file is opened in append mode and closed after every entry, so it keeps growing
        // until clearLogcat deletes it.
        try (FileWriter writer = new FileWriter(logFile, true)) {
            // Each newline becomes newline plus tab, so the extra lines of an entry sit indented
            // under its header line.
            writer.write(time + " " + "DIWE".charAt(level - 1) + " " + tag + ": " + text.replace("\n", "\n\t") + "\n");
        } catch (IOException io) {
            Log.e("LogUtil", "cannot write " + logFile, io);
        }
    }
}
