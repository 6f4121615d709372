/*
 * Checks that Log writes an entry to the files under StorageConfig.logDir only when the call's
 * save flag is true; the two-argument debug call must stay out of the files as well.
 */
package com.netease.cc.common.log;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.netease.cclivetv.constants.StorageConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LogTest {

    /**
     * Joins the UTF-8 text of every file in the log directory in listFiles order; if the directory
     * is missing, listFiles gives null and the result is an empty string, so the assertTrue checks
     * below fail.
     */
    private static String readLogDir() throws IOException {
        StringBuilder text = new StringBuilder();
        File[] files = new File(StorageConfig.logDir).listFiles();
        if (files != null) {
            for (File file : files) {
                text.append(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            }
        }
        return text.toString();
    }

    @Test
    public void writesTheLogFileOnlyWhenAskedToSave() throws IOException {
        Log.info("LogTest", "saved entry", true);
        Log.info("LogTest", "logcat only entry", false);
        Log.debug("LogTest", "two-argument entry");
        Log.error("LogTest", "saved failure", new IllegalStateException("boom"), true);

        String text = readLogDir();
        // The text is passed as the assertion message so the whole log shows up when a check
        // fails.
        assertTrue(text, text.contains("I/LogTest: saved entry\n"));
        // A saved error is expected as "E/tag: message", then the exception's toString on the next
        // line.
        assertTrue(text, text.contains("E/LogTest: saved failure\njava.lang.IllegalStateException: boom"));
        assertFalse(text, text.contains("logcat only entry"));
        assertFalse(text, text.contains("two-argument entry"));
    }
}
