package dev.converge.xtreme.view.styles;

import android.app.Application;
import android.content.Intent;

import dev.converge.xtreme.activity.MainActivity;

/**
 * The application, kept in {@link #instance} while the app runs.
 */
public class MaterialStyles extends Application {

    public static MaterialStyles instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set only here, so it is null until Application.onCreate has run.
        instance = this;
    }

    /** Starts the main screen afresh, as a new task that clears the old one. */
    public void restart() {
        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK is needed to start from a non-activity context, and CLEAR_TASK takes effect
        // only together with it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
