/*
 * Checks that the CrashHandler installed when the app starts turns an uncaught exception into a
 * crash-*.log file in the app's files directory and then passes the same throwable on to the
 * handler it wraps. The wrapped handler is read and replaced by reflection only for the duration
 * of the call.
 */
package com.bravario.aircarowner.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bravario.aircarowner.testsupport.AppTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class CrashHandlerTest {

    @Test
    public void anUncaughtExceptionIsWrittenToALogFileAndHandedOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
        // The test runner's application start must already have made a CrashHandler the JVM's
        // default handler; the message shows what was found instead.
        assertTrue("installed at start: " + installed, installed instanceof CrashHandler);

        // What it hands on to belongs to the test JVM (and may end it): a recorder takes its place here.
        Field next = CrashHandler.class.getDeclaredField("mDefaultHandler");
        next.setAccessible(true);
        Object previous = next.get(installed);
        List<Throwable> handedOn = new ArrayList<>();
        next.set(installed, (Thread.UncaughtExceptionHandler) (t, e) -> handedOn.add(e));
        IllegalStateException crash = new IllegalStateException("boom in the car list");
        try {
            installed.uncaughtException(Thread.currentThread(), crash);
        } finally {
            // Restoring in finally puts the JVM's own handler back even if uncaughtException
            // throws, so later tests in the same JVM do not keep the recorder.
            next.set(installed, previous);
        }

        assertEquals(List.of(crash), handedOn);
        // Exactly one log must match, so no earlier crash log may be left in the files directory;
        // the name filter keeps only files named crash-*.log.
        File[] logs = app.getFilesDir().listFiles((dir, name) -> name.startsWith("crash-") && name.endsWith(".log"));
        assertEquals(1, logs.length);
        String log = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(log, log.contains("versionName: 1.0.0"));
        assertTrue(log, log.contains("java.lang.IllegalStateException: boom in the car list"));
        // The exception was created inside this method, so the logged stack trace must name this
        // test method.
        assertTrue(log, log.contains("CrashHandlerTest.anUncaughtExceptionIsWrittenToALogFileAndHandedOn"));
    }
}
