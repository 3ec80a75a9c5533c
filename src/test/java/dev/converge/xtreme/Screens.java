package dev.converge.xtreme;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts screens the way the app does: the launcher from its intent, the rest from a click. */
class Screens {

    static Activity launch() {
        // The launch intent comes from the manifest's launcher entry for this package.
        return start(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("dev.converge.xtreme"));
    }

    /** Clicks the view with that id and starts the screen that the click asks for. */
    static Activity open(Activity from, int id) {
        from.findViewById(id).performClick();
        // Takes the oldest started intent not yet read; a click that started nothing fails inside
        // start.
        return start(shadowOf(from).getNextStartedActivity());
    }

    @SuppressWarnings("unchecked")
    static Activity start(Intent intent) {
        try {
            // The named class must be an Activity, or the cast fails.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup runs create, start, resume and makes the window visible.
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            // A missing class fails the test instead of forcing each caller to catch.
            throw new AssertionError(e);
        }
    }
}
