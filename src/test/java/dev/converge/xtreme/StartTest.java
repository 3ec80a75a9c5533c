/*
 * Checks that launching sets the static preferences, and that the account and import buttons, each
 * clicked on the same launched main screen, start AccountDialog and FileSelectActivity.
 */
package dev.converge.xtreme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import dev.converge.xtreme.activity.AccountDialog;
import dev.converge.xtreme.activity.FileSelectActivity;
import dev.converge.xtreme.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherSetsPrefsAndOpensBothScreens() {
        Activity main = Screens.launch();
        assertNotNull(MainActivity.sp);
        assertEquals(AccountDialog.class, Screens.open(main, R.id.account).getClass());
        assertEquals(FileSelectActivity.class, Screens.open(main, R.id.importConfig).getClass());
    }
}
