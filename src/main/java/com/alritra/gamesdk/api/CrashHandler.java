/*
 * Installs itself as the process's default handler for uncaught exceptions and keeps the handler
 * that was there before. On a crash it writes a log file under a crash folder in LogManager's log
 * directory. The file holds device, user and client fields, then the stack trace and each cause.
 * If a file path comes back, every activity is finished and the process exits. Otherwise the
 * earlier handler, if any, takes the crash. With no earlier handler the process exits.
 */
package com.alritra.gamesdk.api;

import android.text.TextUtils;

import com.alritra.gamesdk.activity.ActivityStack;
import com.alritra.gamesdk.log.LogManager;
import com.alritra.gamesdk.util.SDKLog;
import com.alritra.gamesdk.util.AlriTraUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.HashMap;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "crash";

    private Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler;

    /**
     * JVM class initialization creates HANDLER once, on the first get().
     */
    private static final class CREATOR {
        private static final CrashHandler HANDLER = new CrashHandler();
    }

    public static CrashHandler get() {
        return CREATOR.HANDLER;
    }

    /**
     * Must run before a crash to take effect. The handler in place at this moment becomes the
     * fallback.
     */
    public void init() {
        SDKLog.i("crash handler init");
        defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // Three cases. Log written: exit. No log but an earlier handler: that handler runs
        // instead. No log and no earlier handler: exit.
        if (!handleException(e) && defaultUncaughtExceptionHandler != null) {
            SDKLog.i("crash handled by default handler " + defaultUncaughtExceptionHandler.getClass().getName());
            defaultUncaughtExceptionHandler.uncaughtException(t, e);
        } else {
            exit();
        }
    }

    private boolean handleException(Throwable ex) {

        // A null throwable counts as not handled.
        if (ex == null) {
            return false;
        }

        SDKLog.e(TAG, " uncaughtException");
        SDKLog.e(ex.getMessage(), ex);

        String logPath = writeFileLog(ex);
        SDKLog.e("crash log : " + logPath);
        // Handled means writeFileLog returned a non-empty path.
        return !TextUtils.isEmpty(logPath);
    }

    private String writeFileLog(Throwable ex) {
        String logDir = LogManager.getInstance().getLogDir();
        File logDirFile = new File(logDir);
        // If the base directory cannot be made, null is returned and the crash goes to the
        // fallback.
        if (!logDirFile.exists()) {
            if (!logDirFile.mkdirs()) {
                return null;
            }
        }
        File logsFile = new File(logDir + File.separator + "crash", System.currentTimeMillis() + ".log");
        // A failure to make the crash subfolder is not reported here. Opening the FileWriter then
        // fails and the catch below returns null.
        if (!logsFile.getParentFile().exists()) {
            if (logsFile.getParentFile().mkdirs()) {
                SDKLog.i("create crash log files dir");
            }
        }
        try {
            FileWriter fileWriter = new FileWriter(logsFile);
            PrintWriter printWriter = new PrintWriter(fileWriter);
            gatherInfos(printWriter);
            ex.printStackTrace(printWriter);
            printWriter.println();
            // Each cause in the chain is then printed as its own trace, with a blank line after
            // each.
            Throwable cause = ex.getCause();
            while (cause != null) {
                cause.printStackTrace(printWriter);
                printWriter.println();
                cause = cause.getCause();
            }
            printWriter.flush();
            fileWriter.flush();
            printWriter.close();
            fileWriter.close();
        } catch (Exception e) {
            SDKLog.e("write crash log failed !", e);
            return null;
        }
        return logsFile.getAbsolutePath();
    }

    private void gatherInfos(PrintWriter writer) {

        // Keys missing from the map print as "null".
        HashMap<String, String> staticBiInfos = LogManager.getInstance().getStaticBiInfo();
        writer.println("cloud_id=" + staticBiInfos.get("cloud_id"));
        writer.println("event_time=" + String.valueOf(System.currentTimeMillis()));
        writer.println("user_id=" + SDKWrapper.getInstance().getUid());
        writer.println("game_id=" + staticBiInfos.get("game_id"));
        writer.println("client_id_init=" + SDKWrapper.getInstance().getClientId());
        writer.println("client_id_pkg=" + SDKWrapper.getInstance().getStringData("alritra_clientId"));
        writer.println("device_id=" + staticBiInfos.get("device_id"));
        writer.println("network_type=" + String.valueOf(AlriTraUtil.getNetworkType4BiLog()));
        writer.println("phone_maker=" + staticBiInfos.get("phone_maker"));
        writer.println("phone_model=" + staticBiInfos.get("phone_model"));
        writer.println("phone_carrier=" + staticBiInfos.get("phone_carrier"));
    }

    /**
     * Finishes every activity on the stack before ending the process with status 0.
     */
    private void exit() {
        SDKLog.i("crash exit");
        ActivityStack.getInstance().finishAll();
        System.exit(0);
    }
}
