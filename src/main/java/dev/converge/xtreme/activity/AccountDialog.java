/*
 * Shows a translucent full-screen form for editing the saved username and password, and can fetch
 * account details for the typed username and show them in a dialog. The form reads and writes the
 * "mUser" and "mPass" keys of the SharedPreferences object held in MainActivity.sp, so that field
 * must be set before this activity starts. statusClick starts an accInfo task, which fetches JSON
 * off the main thread into its string fields. Its onPostExecute then parses the two expiration
 * stamps, builds an HTML summary and shows it in an AlertDialog.
 */
package dev.converge.xtreme.activity;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import dev.converge.xtreme.R;
import dev.converge.xtreme.view.styles.ShowHidePasswordEditText;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Account Management Activity
 */
public class AccountDialog extends Activity {

    private EditText edUser;
    private ShowHidePasswordEditText edPass;
    private Button saveButton;
    /**
     * Borrowed from MainActivity rather than opened here, so saves land in the same preferences
     * object the rest of the app reads.
     */
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ADRTLogCatReader.onContext(this, "com.aide.zpi");
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // A transparent window background lets only the layout's own views appear over the screen
        // underneath.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.layout_account);

        saveButton = findViewById(R.id.save);
        // If MainActivity.sp is still null here, the getString call below throws.
        sp = MainActivity.sp;

        edUser = findViewById(R.id.mUsername);
        // The empty-string default leaves the field blank when nothing has been saved yet.
        edUser.setText(sp.getString("mUser", ""));
        edPass = findViewById(R.id.mPassword);
        edPass.setText(sp.getString("mPass", ""));
        saveButton.setOnClickListener(new SaveClickListener());
    }

    public void statusClick(View view) {
        // A new task is created on each tap because an AsyncTask instance can be executed only
        // once.
        new accInfo(this).execute();
    }

    class SaveClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            String user = edUser.getText().toString();
            String pass = edPass.getText().toString();
            // commit writes synchronously, so both values are stored before finish closes the
            // screen and the next open reads them back.
            sp.edit().putString("mUser", user).commit();
            sp.edit().putString("mPass", pass).commit();
            finish();
        }
    }

    /**
     * Fetches account details in the background, then builds and shows the status dialog on the UI
     * thread.
     */
    private class accInfo extends AsyncTask<Void, Void, Void> {

        private String TAG;
        /**
         * Empty-string defaults keep onPostExecute from meeting nulls when the fetch or parse
         * fails.
         */
        private String username = "";
        private String reseller = "";
        private String token = "";
        private String premexp = "";
        private String vipexp = "";
        Activity activity;

        accInfo(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            HttpHandler sh = new HttpHandler();
            String user = edUser.getText().toString();
            // Uri.encode percent-escapes the username, so characters such as spaces or '&' cannot
            // break the query string.
            String jsonStr = sh.makeServiceCall("https://www.vpnservice.example/mat_userInfo?username=" + Uri.encode(user));
            Log.e(TAG, "Response from url: " + jsonStr);
            // A null result is treated as no response; the fields keep their empty defaults.
            if (jsonStr != null) {
                try {
                    // getString throws JSONException on a missing key, so fields after the missing
                    // one keep their earlier values.
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    username = jsonObject.getString("Username");
                    reseller = jsonObject.getString("Reseller");
                    token = jsonObject.getString("Tokens");
                    premexp = jsonObject.getString("PremiumExpiration");
                    vipexp = jsonObject.getString("VIPExpiration");
                } catch (final JSONException e) {
                    Log.e(TAG, "Json parsing error: " + e.getMessage());
                    activity.runOnUiThread(new JsonErrorRunnable());
                }
            } else {
                Log.e(TAG, "Couldn't get json from server.");
                activity.runOnUiThread(new NoResponseRunnable());
            }
            return null;
        }

        class JsonErrorRunnable implements Runnable {

            @Override
            public void run() {
            }
        }

        class NoResponseRunnable implements Runnable {

            @Override
            public void run() {
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                // Each stamp is split on the space into date and time, then on '-' and ':' into
                // year, month, day and hour, minute, second; a stamp with no space makes index 1
                // throw, and the catch below then leaves no dialog shown.
                String[] premExp = premexp.split(" ");
                String[] premExpDate = premExp[0].split("-");
                String[] premExpTime = premExp[1].split(":");
                String[] vipExp = vipexp.split(" ");
                String[] vipExpDate = vipExp[0].split("-");
                String[] vipExpTime = vipExp[1].split(":");
                String info = "";
                info += "<b>" + "Username:" + "</b> " + username;
                info += "<br><b>" + "Account Type:" + "</b> ";
                // GregorianCalendar months are zero-based, so the parsed month is reduced by one:
                // a month of 3 becomes 2, which is March.
                GregorianCalendar premExpiry = new GregorianCalendar(Integer.valueOf(premExpDate[0]), Integer.valueOf(premExpDate[1]) - 1, Integer.valueOf(premExpDate[2]), Integer.valueOf(premExpTime[0]), Integer.valueOf(premExpTime[1]), Integer.valueOf(premExpTime[2]));
                GregorianCalendar vipExpiry = new GregorianCalendar(Integer.valueOf(vipExpDate[0]), Integer.valueOf(vipExpDate[1]) - 1, Integer.valueOf(vipExpDate[2]), Integer.valueOf(vipExpTime[0]), Integer.valueOf(vipExpTime[1]), Integer.valueOf(vipExpTime[2]));
                GregorianCalendar dateNow = new GregorianCalendar();
                //check premium
                if (dateNow.after(premExpiry))
                    info += "Expired";
                else
                    info += "Premium";
                // VIP is tested on its own, so the text can read "Expired, VIP"; after() is
                // strict, so an expiry equal to now still counts as active.
                if (!dateNow.after(vipExpiry))
                    info += ", VIP";
                // The reseller flag is compared as the string "1"; only resellers get the token
                // count.
                if (reseller.equals("1"))
                    info += ", Reseller<br><b>" + "Tokens:" + "</b> " + token;
                info += "<br>";
                // Expiration and remaining-day lines appear only for plans that are not yet past.
                if (!dateNow.after(premExpiry)) {
                    info += "<b>" + "Premium Expiration:" + "</b> " + convertedDate(premexp);
                    info += "<br><b>" + "Remaining Days:" + "</b> " + RemainDays(premexp);
                }
                if (!dateNow.after(vipExpiry)) {
                    info += "<br><b>" + "VIP Expiration:" + "</b> " + convertedDate(vipexp);
                    info += "<br><b>" + "Remaining Days:" + "</b> " + RemainDays(vipexp);
                }
                // AccountDialog.this is used as the context because the dialog must be attached to
                // the activity's window, not to the task.
                AlertDialog.Builder builder = new AlertDialog.Builder(AccountDialog.this, R.style.AppCompatAlertDialogStyle);
                builder.setTitle("Account Status");
                builder.setIcon(R.drawable.ic_launcher);
                builder.setMessage(Html.fromHtml(info));
                builder.setPositiveButton("OKAY", new DismissClickListener());
                builder.create().show();
            } catch (Exception e) {
            }
        }

        class DismissClickListener implements DialogInterface.OnClickListener {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    Log.e(TAG, e + "");
                }
            }
        }

        /**
         * Only year, month and day are set, so the expiry keeps the current clock time from
         * getInstance and the difference counts days from now to the same time on the expiry date.
         */
        private long RemainDays(String str) {
            String[] premExp = str.split(" ");
            String[] premExpDate = premExp[0].split("-");
            Calendar mCalendar = Calendar.getInstance();
            mCalendar.set(Integer.valueOf(premExpDate[0]), Integer.valueOf(premExpDate[1]) - 1, Integer.valueOf(premExpDate[2]));
            Calendar curCalendar = Calendar.getInstance();
            long curMillis = curCalendar.getTimeInMillis();
            long dateMillis = mCalendar.getTimeInMillis();
            long diff = dateMillis - curMillis;
            // One day is 86,400,000 ms, which fits in an int; the division truncates, so 36 hours
            // gives 1 and anything under 24 hours gives 0.
            long dayCount = diff / (24 * 60 * 60 * 1000);
            return dayCount;
        }

        /**
         * Builds "Month D, Y" from the date part: the month number picks the English name, while
         * day and year are copied as written, so a day of "05" keeps its leading zero.
         */
        private String convertedDate(String str) {
            String[] premExp = str.split(" ");
            String[] premExpDate = premExp[0].split("-");
            String res = "";

            // Integer.valueOf accepts leading zeros, so "07" gives 7; a value outside 1 to 12
            // matches no case and leaves the month name out.
            switch (Integer.valueOf(premExpDate[1])) {
                case 1:
                    res += "January ";
                    break;

                case 2:
                    res += "February ";
                    break;

                case 3:
                    res += "March ";
                    break;

                case 4:
                    res += "April ";
                    break;

                case 5:
                    res += "May ";
                    break;

                case 6:
                    res += "June ";
                    break;

                case 7:
                    res += "July ";
                    break;

                case 8:
                    res += "August ";
                    break;

                case 9:
                    res += "September ";
                    break;

                case 10:
                    res += "October ";
                    break;

                case 11:
                    res += "November ";
                    break;

                case 12:
                    res += "December ";
                    break;
            }
            res += premExpDate[2] + ", " + premExpDate[0];
            return res;
        }


    }
}
