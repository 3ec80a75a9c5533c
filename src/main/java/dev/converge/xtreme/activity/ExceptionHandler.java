/*
 * Formats an uncaught throwable's full stack trace as text, passes it to CatcherActivity under the
 * "error" extra through the activity held since construction, and then kills its own process
 * rather than letting the crashed state go on.
 */
package dev.converge.xtreme.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Process;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Shows an uncaught exception's stack trace in CatcherActivity, then ends the process.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Activity activity;

    public ExceptionHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable exception) {
        StringWriter trace = new StringWriter();
        exception.printStackTrace(new PrintWriter(trace));
        Intent intent = new Intent(activity, CatcherActivity.class);
        intent.putExtra("error", trace.toString());
        activity.startActivity(intent);
        // Comes after startActivity, so the report screen is requested before the process ends.
        Process.killProcess(Process.myPid());
    }
}
