/*
 * Every public method hands a fixed logcat priority to write, and the class itself filters nothing
 * by level. write prints to logcat first and only then, when save is true, calls appendToFile.
 * appendToFile does blocking file I/O on the calling thread, one file per day, each entry stamped
 * to the millisecond with its level letter. The two date formats are shared state that only the
 * appendToFile lock guards.
 */
package com.netease.cc.common.log;

import com.netease.cclivetv.constants.StorageConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * App logger. Every call goes to logcat; a call whose save flag is true also appends one entry to
 * the day's file under StorageConfig.logDir, the directory LogFileUploader zips and uploads.
 * a, e, error and the exception forms log as errors, b and debug as debug, c, i, info, notice
 * and print as info, d and warn as warnings.
 */
public class Log {

    /**
     * SimpleDateFormat keeps mutable state between format calls; both instances are used only
     * inside the synchronized appendToFile, so only one thread formats at a time. dayFormat names
     * the file and timeFormat stamps the entry.
     */
    private static final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    /**
     * Logs at ERROR, the same as e, so a saved entry carries the letter E.
     */
    public static void a(String tag, String msg, boolean save) {
        write(android.util.Log.ERROR, tag, msg, null, save);
    }

    public static void b(String tag, String msg) {
        write(android.util.Log.DEBUG, tag, msg, null, false);
    }

    public static void b(String tag, String msg, boolean save) {
        write(android.util.Log.DEBUG, tag, msg, null, save);
    }

    /**
     * With no message the text becomes an empty first line followed by the stack trace, since
     * write joins the message and the trace with a newline.
     */
    public static void b(String tag, Throwable t, boolean save) {
        write(android.util.Log.DEBUG, tag, "", t, save);
    }

    public static void c(String tag, String msg) {
        write(android.util.Log.INFO, tag, msg, null, false);
    }

    public static void c(String tag, String msg, boolean save) {
        write(android.util.Log.INFO, tag, msg, null, save);
    }

    public static void c(String tag, String msg, Throwable t, boolean save) {
        write(android.util.Log.INFO, tag, msg, t, save);
    }

    /**
     * Logs at WARN, so a saved entry carries the letter W.
     */
    public static void d(String tag, String msg, boolean save) {
        write(android.util.Log.WARN, tag, msg, null, save);
    }

    public static void e(String tag, String msg) {
        write(android.util.Log.ERROR, tag, msg, null, false);
    }

    public static void e(String tag, String msg, boolean save) {
        write(android.util.Log.ERROR, tag, msg, null, save);
    }

    public static void i(String tag, String msg) {
        write(android.util.Log.INFO, tag, msg, null, false);
    }

    public static void i(String tag, String msg, boolean save) {
        write(android.util.Log.INFO, tag, msg, null, save);
    }

    public static void debug(String tag, String msg) {
        write(android.util.Log.DEBUG, tag, msg, null, false);
    }

    public static void debug(String tag, String msg, boolean save) {
        write(android.util.Log.DEBUG, tag, msg, null, save);
    }

    public static void debug(String tag, Throwable t, boolean save) {
        write(android.util.Log.DEBUG, tag, "", t, save);
    }

    public static void info(String tag, String msg) {
        write(android.util.Log.INFO, tag, msg, null, false);
    }

    public static void info(String tag, String msg, boolean save) {
        write(android.util.Log.INFO, tag, msg, null, save);
    }

    public static void info(String tag, String msg, Throwable t, boolean save) {
        write(android.util.Log.INFO, tag, msg, t, save);
    }

    public static void warn(String tag, String msg) {
        write(android.util.Log.WARN, tag, msg, null, false);
    }

    public static void warn(String tag, String msg, boolean save) {
        write(android.util.Log.WARN, tag, msg, null, save);
    }

    public static void warn(String tag, Throwable t, boolean save) {
        write(android.util.Log.WARN, tag, "", t, save);
    }

    public static void warn(String tag, String msg, Throwable t, boolean save) {
        write(android.util.Log.WARN, tag, msg, t, save);
    }

    public static void error(String tag, String msg) {
        write(android.util.Log.ERROR, tag, msg, null, false);
    }

    public static void error(String tag, String msg, boolean save) {
        write(android.util.Log.ERROR, tag, msg, null, save);
    }

    public static void error(String tag, Throwable t, boolean save) {
        write(android.util.Log.ERROR, tag, "", t, save);
    }

    public static void error(String tag, String msg, Throwable t, boolean save) {
        write(android.util.Log.ERROR, tag, msg, t, save);
    }

    public static void exception(String tag, Throwable t, boolean save) {
        write(android.util.Log.ERROR, tag, "", t, save);
    }

    public static void exception(String tag, String msg, Throwable t, boolean save) {
        write(android.util.Log.ERROR, tag, msg, t, save);
    }

    /**
     * Unlike exception and logException, which log the trace at ERROR, this one logs it at DEBUG.
     */
    public static void debugException(String tag, Throwable t, boolean save) {
        write(android.util.Log.DEBUG, tag, "", t, save);
    }

    public static void logException(String tag, Throwable t, boolean save) {
        write(android.util.Log.ERROR, tag, "", t, save);
    }

    /**
     * The first argument is the message; the entry goes out under the tag "CC".
     */
    public static void exceptionUntagged(String msg, Throwable t, boolean save) {
        write(android.util.Log.ERROR, "CC", msg, t, save);
    }

    public static void notice(String tag, String msg, boolean save) {
        write(android.util.Log.INFO, tag, msg, null, save);
    }

    public static void verbose(String tag, String msg, boolean save) {
        // The only VERBOSE entry point; a saved entry carries the letter V.
        write(android.util.Log.VERBOSE, tag, msg, null, save);
    }

    public static void print(String tag, String msg) {
        write(android.util.Log.INFO, tag, msg, null, false);
    }

    private static void write(int priority, String tag, String msg, Throwable t, boolean save) {
        // logcat refuses a null message, so null is written as the text "null".
        String text = t == null ? String.valueOf(msg) : msg + "\n" + android.util.Log.getStackTraceString(t);
        // Logcat always gets the entry; the file copy is added to it when save is set and never
        // replaces it.
        android.util.Log.println(priority, tag, text);
        if (save) {
            // Runs on the caller's thread, so a saving call from the main thread waits for the
            // disk write and for any other thread that holds the lock.
            appendToFile(priority, tag, text);
        }
    }

    /**
     * Synchronized so that entries from different threads do not interleave. Nothing is written
     * while StorageConfig is still being set up (logDir is null then).
     */
    private static synchronized void appendToFile(int priority, String tag, String text) {
        String dir = StorageConfig.logDir;
        // Read on every call rather than cached, so entries start reaching disk as soon as logDir
        // is assigned.
        if (dir == null) {
            return;
        }
        Date now = new Date();
        // The day and the timestamp come from the same Date, so an entry always lands in the file
        // of the day its stamp shows; the name is cc_ followed by yyyy-MM-dd and .log.
        File file = new File(dir, "cc_" + dayFormat.format(now) + ".log");
        // mkdirs returns false when the directory already exists, so its result is not needed
        // here; if the directory cannot be made, FileOutputStream throws and the catch below
        // reports it.
        file.getParentFile().mkdirs();
        // Opened in append mode and closed after each entry, so the file is never held open
        // between calls.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8")) {
            // The level letter is chosen by using the android.util.Log priority as an index:
            // VERBOSE 2 gives V, DEBUG 3 D, INFO 4 I, WARN 5 W, ERROR 6 E, ASSERT 7 A. Indexes 0
            // and 1 are unused, which is what the two question marks fill. A WARN entry reads as
            // the timestamp, then W/tag: text.
            writer.write(timeFormat.format(now) + " " + "??VDIWEA".charAt(priority) + "/" + tag + ": " + text + "\n");
        } catch (IOException e) {
            // Reported straight to logcat rather than through this class, so a failing write
            // cannot re-enter appendToFile.
            android.util.Log.w("Log", "cannot write " + file, e);
        }
    }
}
