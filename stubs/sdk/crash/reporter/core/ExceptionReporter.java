/*
 * Stand-in for the crash-reporting SDK the app links (the class also appears under the package
 * name crash.reporting.sdk; callers use this one). It does the reporter's local part: register
 * installs an uncaught-exception handler that writes a report (user id, breadcrumbs, stack trace)
 * to files/crash_reports/ and hands the crash on to the previous handler; handled exceptions and
 * breadcrumbs go to the same place. Nothing is sent anywhere.
 */
package crash.reporter.core;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public final class ExceptionReporter {
    private static final int MAX_BREADCRUMBS = 50;
    private static File reportDir;
    private static String userId = "";
    private static final List<String> breadcrumbs = new ArrayList<String>();

    private ExceptionReporter() {
    }

    public static synchronized void register(Context context) {
        if (reportDir != null) {
            return;
        }
        reportDir = new File(context.getFilesDir(), "crash_reports");
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                write("crash", e);
                if (previous != null) {
                    previous.uncaughtException(thread, e);
                }
            }
        });
    }

    public static synchronized void setUserId(String id) {
        userId = id == null ? "" : id;
    }

    public static synchronized void leaveBreadcrumb(String message) {
        if (breadcrumbs.size() == MAX_BREADCRUMBS) {
            breadcrumbs.remove(0);
        }
        breadcrumbs.add(message);
    }

    public static void logHandledException(Throwable e) {
        write("handled", e);
    }

    private static synchronized void write(String kind, Throwable e) {
        if (reportDir == null || (!reportDir.isDirectory() && !reportDir.mkdirs())) {
            return;
        }
        File file = new File(reportDir, kind + "_" + System.currentTimeMillis() + ".txt");
        PrintWriter out = null;
        try {
            out = new PrintWriter(new FileWriter(file));
            out.println("user: " + userId);
            for (String crumb : breadcrumbs) {
                out.println("breadcrumb: " + crumb);
            }
            e.printStackTrace(out);
        } catch (IOException ignored) {
            // a report that cannot be written is dropped
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }
}
