package jalbenia.iphringtone.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Values shared across the screens.
 */
public class Const {
    /** Preference key that the online fetch clears once a list has come in. */
    public static String data = "data";
    /** The file and show name of the tone last chosen for a contact, kept while permission is asked. */
    public static String selFile;
    public static String selTone;

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
