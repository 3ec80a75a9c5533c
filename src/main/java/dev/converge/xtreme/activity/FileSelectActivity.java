/*
 * Hosts a DirectoryFragment for picking a file and imports an encrypted ".mvpn" config from the
 * chosen path. The fragment reports the selection to SelectDelegate, which asks for a password.
 * The dialog's OK starts ImportCfg, which decrypts the file into a cache file, unpacks that
 * archive into the app's files directory and then offers a reload through MaterialStyles.instance.
 * Failures in either step show up as a Snackbar on the main layout.
 */
package dev.converge.xtreme.activity;

import adrt.ADRTLogCatReader;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.internal.MvpnCipher;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.widget.EditText;
import android.widget.LinearLayout;

import dev.converge.xtreme.R;
import dev.converge.xtreme.fragment.DirectoryFragment;
import dev.converge.xtreme.view.styles.MaterialStyles;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileSelectActivity extends AppCompatActivity {

    private DirectoryFragment mDirectoryFragment;
    private FragmentTransaction fragmentTransaction;
    private FragmentManager fragmentManager;
    private LinearLayout main;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ADRTLogCatReader.onContext(this, "com.aide.zpi");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_select);

        main = findViewById(R.id.mainV);

        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        mDirectoryFragment = new DirectoryFragment();
        mDirectoryFragment.setDelegate(new SelectDelegate());
        // The fragment's toString value serves as its tag in the manager.
        fragmentTransaction.add(R.id.fragment_container, mDirectoryFragment, mDirectoryFragment.toString());
        fragmentTransaction.commit();
    }

    class SelectDelegate implements DirectoryFragment.DocumentSelectActivityDelegate {
        /**
         * Kept in a field so PasswordOkListener reads the field shown in the latest dialog at
         * click time; a later selection replaces it.
         */
        private EditText edt;
        @Override
        public void didSelectFiles(DirectoryFragment fragment, final ArrayList<String> files) {
            // Only the first selected path is checked, and by substring, so any path containing
            // ".mvpn" anywhere passes.
            if (files.get(0).contains(".mvpn")) {
                try {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(FileSelectActivity.this, R.style.AppCompatAlertDialogStyle);
                    edt = new AppCompatEditText(FileSelectActivity.this);
                    // The edit box is inset 20 px left and right inside the dialog.
                    alertDialog
                            .setView(edt, 20, 0, 20, 0)
                            .setMessage("Enter password for mvpn config file")
                            .setPositiveButton("OK", new PasswordOkListener(files))
                            .setNegativeButton("Cancel", null)
                            .create()
                            .show();
                } catch (Exception e) {
                    Snackbar.make(main, "Error: " + e.getMessage(), Snackbar.LENGTH_LONG).show();
                }
            } else {
                Snackbar.make(main, "Please choose valid file", Snackbar.LENGTH_LONG).show();
            }
        }

        @Override
        public void startDocumentSelectActivity() {}

        @Override
        public void updateToolBarName(String title) {}

        class PasswordOkListener implements DialogInterface.OnClickListener {
            private final ArrayList<String> files;
            /**
             * Holds the selection list so the click imports the path chosen when the dialog
             * opened.
             */
            PasswordOkListener(ArrayList<String> files) {
                this.files = files;
            }
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String pass = edt.getText().toString();
                String file = files.get(0);
                // Arguments go in the order password, then path, matching strings[0] and
                // strings[1] in doInBackground.
                new ImportCfg().execute(pass, file);
            }
        }
    }

    /**
     * Returns null on success or an error message, which onPostExecute uses to pick between the
     * reload dialog and a Snackbar.
     */
    private class ImportCfg extends AsyncTask<String, Integer, String> {
        ProgressDialog pd;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created in onPreExecute, which runs on the UI thread before the background work
            // starts.
            pd = new ProgressDialog(FileSelectActivity.this);
            pd.setMessage("Please wait...");
            pd.show();
        }
        @Override
        protected String doInBackground(String... strings) {
            try {
                InputStream inputStream = new FileInputStream(strings[1]);
                // The decrypted data goes to a fixed cache file, data.tmp, which each import
                // overwrites.
                OutputStream outputStream = new FileOutputStream(getCacheDir().getAbsolutePath() + "/data.tmp");
                MvpnCipher.decrypt(strings[0], inputStream, outputStream);

                // The decrypted temporary file is reopened and read as a zip archive.
                InputStream inputStream2 = new FileInputStream(getCacheDir().getAbsolutePath() + "/data.tmp");
                try (ZipInputStream zipInputStream = new ZipInputStream(inputStream2)) {
                    ZipEntry zipEntry;
                    // A canonical path is needed so it compares correctly with the canonical entry
                    // targets below.
                    File filesDir = getFilesDir().getCanonicalFile();
                    while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                        File target = new File(filesDir, zipEntry.getName()).getCanonicalFile();
                        // Entries resolving outside the files directory, such as "../x", are
                        // skipped; the separator is appended so a sibling directory sharing the
                        // name as a prefix does not match.
                        if (!target.getPath().startsWith(filesDir.getPath() + File.separator)) {
                            zipInputStream.closeEntry();
                            continue;
                        }
                        // Parent directories are created first so nested entries can be written
                        // even when the archive lists no directory entries.
                        target.getParentFile().mkdirs();
                        if (zipEntry.isDirectory()) {
                            target.mkdir();
                            continue;
                        }
                        try (OutputStream out = new FileOutputStream(target)) {
                            // read returns -1 at the end of the current entry, not of the whole
                            // archive, so each file gets only its own bytes.
                            for (int b = zipInputStream.read(); b != -1; b = zipInputStream.read()) {
                                out.write(b);
                            }

                            zipInputStream.closeEntry();
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure, including a wrong password or a bad archive, ends up as this
                // message instead of crashing the task.
                return "Error: " + e.getMessage();
            }
            return null;
        }
        @Override
        protected void onPostExecute(String s) {
            // The progress dialog is dismissed before either outcome is shown.
            pd.dismiss();
            if (s != null) {
                Snackbar.make(main, s, Snackbar.LENGTH_LONG).show();
                return;
            }
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(FileSelectActivity.this, R.style.AppCompatAlertDialogStyle);
            alertDialog.setTitle("New Settings Detected");
            alertDialog.setIcon(R.drawable.ic_launcher);
            alertDialog.setMessage("Please Tap Reload to Apply New Settings");
            alertDialog.setPositiveButton("Reload", new ReloadClickListener());
            alertDialog.create().show();
        }
        class ReloadClickListener implements DialogInterface.OnClickListener {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The reload is delegated to the shared MaterialStyles instance so the imported
                // settings take effect.
                MaterialStyles.instance.restart();
            }
        }
    }
}
