package dev.converge.xtreme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Process;
import android.widget.TextView;

import dev.converge.xtreme.activity.CatcherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class CrashTest {

    @Test
    public void uncaughtExceptionShowsItsTraceOnTheCrashScreen() {
        // Launching runs MainActivity.onCreate, which installs the handler called below.
        Activity main = Screens.launch();
        // Called directly rather than thrown, so the test thread survives; the kill is only
        // recorded.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // The handler starts the crash screen from the activity it holds, which is this launched
        // one.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CatcherActivity.class.getName(), intent.getComponent().getClassName());
        Activity catcher = Screens.start(intent);
        String shown = ((TextView) catcher.findViewById(R.id.error)).getText().toString();
        assertTrue(shown, shown.startsWith("java.lang.IllegalStateException: boom"));
        // The exception was built in this method, so its frame heads the trace.
        assertTrue(shown, shown.contains("at dev.converge.xtreme.CrashTest.uncaughtExceptionShowsItsTraceOnTheCrashScreen"));
    }
}
