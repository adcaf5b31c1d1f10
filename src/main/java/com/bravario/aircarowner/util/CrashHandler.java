package com.bravario.aircarowner.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes each uncaught exception, with the time and the app's version, to crash-<time>.log in the
 * app's files folder, then hands it on to the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";

    private static CrashHandler sInstance = new CrashHandler();

    private Context mContext;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return sInstance;
    }

    public void init(Context context) {
        mContext = context;
        // A second init in one process (a new Application, as in tests) must not chain this
        // handler to itself.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        if (previous != this) {
            mDefaultHandler = previous;
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        String time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        printWriter.println("time: " + time);
        try {
            PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            printWriter.println("versionName: " + info.versionName + " versionCode: " + info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            printWriter.println("versionName: unknown");
        }
        ex.printStackTrace(printWriter);
        printWriter.close();
        try {
            FileOutputStream fos = new FileOutputStream(new File(mContext.getFilesDir(), "crash-" + time + ".log"));
            fos.write(writer.toString().getBytes("UTF-8"));
            fos.close();
        } catch (IOException e) {
            LogUtil.e(TAG, "write crash log met an err:" + e);
        }
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
