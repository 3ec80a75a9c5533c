/*
 * Every onCreate installs the crash handler for the whole process and refreshes the preferences
 * kept in the static sp field, which other code reads as MainActivity.sp. Each of the two click
 * handlers starts its own screen.
 */
package dev.converge.xtreme.activity;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import dev.converge.xtreme.R;

/**
 * The launcher: opens the Account and Import config screens.
 */
public class MainActivity extends Activity {

    public static SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ADRTLogCatReader.onContext(this, "com.aide.zpi");
        super.onCreate(savedInstanceState);
        // Set before the layout is inflated, so a failure inside setContentView is already caught
        // and reported.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        setContentView(R.layout.activity_main);
    }

    public void accountClick(View view) {
        startActivity(new Intent(this, AccountDialog.class));
    }

    public void importClick(View view) {
        startActivity(new Intent(this, FileSelectActivity.class));
    }
}
