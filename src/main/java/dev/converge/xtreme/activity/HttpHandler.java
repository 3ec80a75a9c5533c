package dev.converge.xtreme.activity;

import android.util.Log;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

/**
 * Fetches a URL's response body.
 */
public class HttpHandler {

    private static final String TAG = "HttpHandler";

    /** Returns the body of a GET of reqUrl, or null when no answer comes. */
    public String makeServiceCall(String reqUrl) {
        try (InputStream in = new URL(reqUrl).openStream()) {
            // \\A matches only at the start, so next() returns the whole body; an empty body gives
            // "", never null.
            Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
            return scanner.hasNext() ? scanner.next() : "";
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
            // Null thus means only that the call failed.
            return null;
        }
    }
}
