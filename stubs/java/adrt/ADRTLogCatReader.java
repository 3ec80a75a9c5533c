package adrt;

import android.content.Context;

/**
 * Stand-in for AIDE's debug hook, which hands the app's logcat to the AIDE IDE. The IDE is not
 * here, so this does nothing.
 */
public class ADRTLogCatReader {

    public static void onContext(Context context, String ideName) {
    }
}
