/*
 * Displays the text passed in the "error" intent extra and installs an ExceptionHandler built with
 * this activity as the process-wide default handler for uncaught exceptions.
 */
package dev.converge.xtreme.activity;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import dev.converge.xtreme.R;

public class CatcherActivity extends Activity {
    TextView error;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ADRTLogCatReader.onContext(this, "com.aide.zpi");
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.activity_catch);
        error = findViewById(R.id.error);
        error.setText(getIntent().getStringExtra("error"));
    }
}
