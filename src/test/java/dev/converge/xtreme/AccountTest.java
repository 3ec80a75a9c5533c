/*
 * Runs the Account screen under Robolectric against an account server process that starts once per
 * class. The server reads a temp accounts file whose dates are computed from today, so the
 * expected text is built from the same dates. One test covers the password toggle and checks that
 * saved details reappear. The other reads the status dialog for a running reseller, an expired
 * account and an unknown name.
 */
package dev.converge.xtreme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * One format is for the dates stored on the server, the other for the dates the status dialog
     * shows. Both pin Locale.US so month names match.
     */
    private static final SimpleDateFormat SERVER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    private static final SimpleDateFormat SHOWN = new SimpleDateFormat("MMMM dd, yyyy", Locale.US);
    private static Process server;
    private static Date premium;
    private static Date vip;

    /** Starts the account server stand-in with a running reseller and an expired account. */
    @BeforeClass
    public static void startServer() throws Exception {
        Calendar calendar = Calendar.getInstance();
        // Premium ends ten days from now, so it is still running.
        calendar.add(Calendar.DAY_OF_MONTH, 10);
        premium = calendar.getTime();
        // VIP ends on September 15 of the year after the premium date and keeps that date's time
        // of day.
        calendar.set(calendar.get(Calendar.YEAR) + 1, Calendar.SEPTEMBER, 15);
        vip = calendar.getTime();
        // Three years before the VIP date is already past; this one date is used for both of the
        // expired account's tiers.
        calendar.add(Calendar.YEAR, -3);
        String past = SERVER.format(calendar.getTime());
        // Each line is name, reseller flag, tokens, premium expiry and VIP expiry. The flag is 1
        // for the running account and 0 for the expired one.
        Path accounts = Files.writeString(Files.createTempFile("accounts", ".txt"),
                "seller one,1,42," + SERVER.format(premium) + "," + SERVER.format(vip) + "\nold,0,0," + past + "," + past + "\n");
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/account-server/AccountServer.java", accounts.toString()).start();
        // Blocks until the server prints its first line, so no test calls it before it is
        // listening.
        new BufferedReader(new InputStreamReader(server.getInputStream())).readLine(); // ready
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    @Test
    public void savedDetailsShowWhenOpenedAgain() {
        Activity main = Screens.launch();
        Activity account = Screens.open(main, R.id.account);
        EditText password = account.findViewById(R.id.mPassword);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        // An ACTION_UP one pixel inside the right edge lands on the toggle icon and unmasks the
        // text.
        password.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, password.getWidth() - 1, 1, 0));
        assertNull(password.getTransformationMethod());

        ((EditText) account.findViewById(R.id.mUsername)).setText("alice");
        password.setText("s3cret");
        account.findViewById(R.id.save).performClick();
        assertTrue(account.isFinishing());
        // Reopening builds a fresh activity, so matching text shows the saved values were loaded
        // again rather than kept in old views.
        account = Screens.open(main, R.id.account);
        assertEquals("alice", ((EditText) account.findViewById(R.id.mUsername)).getText().toString());
        assertEquals("s3cret", ((EditText) account.findViewById(R.id.mPassword)).getText().toString());
    }

    @Test
    public void statusShowsTiersTokensAndRunningExpirations() {
        String status = status("seller one");
        assertTrue(status, status.startsWith("Username: seller one\nAccount Type: Premium, VIP, Reseller\nTokens: 42\n"));
        assertTrue(status, status.contains("Premium Expiration: " + SHOWN.format(premium) + "\nRemaining Days: "));
        assertTrue(status, status.contains("VIP Expiration: " + SHOWN.format(vip) + "\nRemaining Days: "));
        // An expired account shows only its type, with no token or expiry lines.
        assertEquals("Username: old\nAccount Type: Expired", status("old").trim());
        // A name the server does not hold produces no dialog at all.
        assertNull(status("nobody"));
    }

    /** Types the name on the Account screen, clicks Status, and returns the dialog's message. */
    private static String status(String name) {
        ShadowDialog.reset();
        // Async tasks run inline and the looper is idled after the click, so any posted dialog
        // exists by the time it is looked up.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Activity account = Screens.open(Screens.launch(), R.id.account);
        ((EditText) account.findViewById(R.id.mUsername)).setText(name);
        account.findViewById(R.id.status).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null) {
            return null;
        }
        assertEquals("Account Status", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
