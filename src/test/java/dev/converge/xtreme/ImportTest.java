/*
 * Tests the import flow end to end. Setup builds a zip in memory and encrypts it the way
 * MvpnCipher decrypts: a 16-byte IV, then AES/CBC under a SHA-256 key of the password. It writes
 * that file and a plain text file to storage, then opens Import config. The tests drive the file
 * browser by tapping labels and fill the password dialog through its custom view.
 */
package dev.converge.xtreme;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import dev.converge.xtreme.activity.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ImportTest {

    private Activity screen;

    /** Storage holds configs/settings.mvpn (password "secret") and notes.txt; Import config is open. */
    @Before
    public void openImport() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            // The second entry names a path that climbs out of the target folder; the first test
            // checks that it is not written beside the files directory.
            for (String name : new String[] {"server.conf", "../outside"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(("content of " + name).getBytes());
            }
        }
        // The IV is written in clear ahead of the ciphertext, matching the 16 bytes the reader
        // takes first.
        byte[] iv = "0123456789abcdef".getBytes();
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        byte[] key = MessageDigest.getInstance("SHA-256").digest("secret".getBytes());
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        File configs = new File(Environment.getExternalStorageDirectory(), "configs");
        configs.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(configs, "settings.mvpn"))) {
            out.write(iv);
            out.write(cipher.doFinal(zip.toByteArray()));
        }
        Files.writeString(new File(Environment.getExternalStorageDirectory(), "notes.txt").toPath(), "notes");
        // Async tasks run inline, so idling the main looper after each step finishes the work that
        // step started.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        screen = Screens.open(Screens.launch(), R.id.importConfig);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rightPasswordUnpacksTheConfigAndReloadRestartsTheApp() throws Exception {
        // At the root the browser has no ".." row, so tap finds nothing.
        assertEquals(-1, tap("..")); // at the storage root
        tap("configs/");
        // Inside configs the ".." row comes first, at position 0, and tapping it goes back to the
        // root.
        assertEquals(0, tap(".."));
        tap("configs/");
        tap("settings.mvpn");
        enterPassword("secret");
        File filesDir = RuntimeEnvironment.getApplication().getFilesDir();
        assertEquals("content of server.conf", Files.readString(new File(filesDir, "server.conf").toPath()));
        // The files directory's parent is where "../outside" would resolve, so the entry must not
        // have been written there.
        assertFalse(new File(filesDir.getParentFile(), "outside").exists());
        AlertDialog reload = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("New Settings Detected", ((TextView) reload.findViewById(R.id.alertTitle)).getText().toString());
        // Accepting the reload prompt must start MainActivity with the same new-task and
        // clear-task flags that MaterialStyles.restart sets.
        reload.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
    }

    @Test
    public void wrongPasswordWritesNothing() {
        tap("configs/");
        tap("settings.mvpn");
        enterPassword("wrong");
        // A wrong password must leave the files directory empty and the password dialog closed.
        assertArrayEquals(new String[0], RuntimeEnvironment.getApplication().getFilesDir().list());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void otherFileIsRefused() {
        tap("notes.txt");
        shadowOf(Looper.getMainLooper()).idle();
        // A plain text file is refused with a snackbar message once the looper has run.
        assertEquals("Please choose valid file", ((TextView) screen.findViewById(R.id.snackbar_text)).getText().toString());
    }

    /** Taps the browser's entry with that text; returns its position, or -1 where there is none. */
    private int tap(String text) {
        // The fragment's ListView is the container's first child. Labels are compared with the
        // adapter's strings, including the "/" added to folders.
        ListView list = (ListView) ((ViewGroup) screen.findViewById(R.id.fragment_container)).getChildAt(0);
        for (int i = 0; i < list.getCount(); i++) {
            if (text.equals(list.getItemAtPosition(i))) {
                shadowOf(list).performItemClick(i);
                return i;
            }
        }
        return -1;
    }

    private void enterPassword(String password) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
