/*
 * Reports errors to the backend by building a map that holds a "GET" part with action
 * HandleException and a "POST" payload, then queuing it with
 * MRGSTransferManager.addToSendingBuffer. Manual reports go through sendHandleException. subscribe
 * installs a per-thread uncaught-exception handler that logs a dump of every live thread, queues a
 * crash report, and then passes the exception on to the default handler it captured. Crash reports
 * are queued only while crash reporting is enabled in MRGService.
 */
package games.my.mrgs;

import androidx.annotation.NonNull;

import games.my.mrgs.internal.MRGSTransferManager;

import java.io.PrintWriter;
import java.io.StringWriter;

public class MRGSCrashReports {

    /**
     * Отправляет ошибку
     *
     * @param errorDescription Описание ошибки
     */
    public static void sendHandleException(String errorDescription) {
        // Manual reports without an explicit reason are tagged "UserException".
        sendHandleException(errorDescription, "UserException");
    }

    /**
     * Отправляет ошибку
     *
     * @param errorDescription Описание ошибки
     * @param reason           Причина ошибки
     */
    public static void sendHandleException(String errorDescription, String reason) {
        MRGSMap fullInfo = new MRGSMap();
        fullInfo.put("GET", new MRGSMap("action", "HandleException"));
        MRGSMap values = new MRGSMap();
        values.put("Description", errorDescription);
        values.put("Reason", reason);
        fullInfo.put("POST", values);

        MRGSTransferManager.addToSendingBuffer(fullInfo);
    }

    /**
     * Подписка на падения потока
     *
     * @param thread поток, который нужно мониторить
     */
    public static void subscribe(Thread thread) {
        // The default handler is read once, at subscribe time, so a default handler installed
        // later is not chained.
        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(@NonNull final Thread t, @NonNull Throwable e) {
                logAndSendException(t, e);
                // Chaining keeps the platform's default crash behaviour after the report is
                // queued; with no default handler, the exception is only logged and reported.
                if (defaultHandler != null) {
                    defaultHandler.uncaughtException(t, e);
                }
            }
        });
    }

    private static void logAndSendException(Thread t, Throwable e) {
        MRGSLog.error("[UncaughtException] " + e.getLocalizedMessage(), e);

        MRGSMap threadList = new MRGSMap();
        // Thread.getAllStackTraces gives a snapshot of the live threads, and each one is keyed by
        // its name.
        for (Thread thr : Thread.getAllStackTraces().keySet()) {
            String stackTrace = "";
            for (StackTraceElement stack : thr.getStackTrace()) {
                // Each frame is followed by a newline, so a thread with no frames yields an empty
                // string.
                stackTrace = stackTrace + stack + "\n";
            }

            MRGSMap thrDesc = new MRGSMap();
            thrDesc.addObject("name", thr.getName());
            thrDesc.addObject("priority", thr.getPriority());
            thrDesc.addObject("state", thr.getState().toString());
            thrDesc.addObject("stackTrace", stackTrace);
            threadList.addObject(thr.getName(), thrDesc);
        }
        // The thread dump is logged even when crash reporting is disabled.
        MRGSLog.v(threadList.toString());

        if (MRGService.getInstance().isCrashReportEnabled()) {
            final StringWriter stringWriter = new StringWriter();
            e.printStackTrace(new PrintWriter(stringWriter));

            MRGSMap errorMap = new MRGSMap();
            // getMessage may be null for exceptions created without a message, while the full
            // trace is still captured in ExceptionBacktrace.
            errorMap.addObject("ExceptionReason", e.getMessage());
            errorMap.addObject("ExceptionBacktrace", stringWriter.toString());
            errorMap.addObject("threadName", t.getName());
            errorMap.addObject("threadPriority", t.getPriority());
            errorMap.addObject("threadState", t.getState().toString());
            errorMap.addObject("otherThreads", threadList);
            errorMap.addObject("Reason", "UncaughtException");

            MRGSMap fullInfo = new MRGSMap();
            fullInfo.put("GET", new MRGSMap("action", "HandleException"));
            fullInfo.put("POST", errorMap);
            // Unlike the manual report, this entry carries SENDING_PARAMS with SEND_NOW set to
            // false.
            fullInfo.put("SENDING_PARAMS", new MRGSMap("SEND_NOW", false));

            MRGSTransferManager.addToSendingBuffer(fullInfo);
        }
    }
}
