/*
 * Static helpers shared by screens: the app's private preferences file, a connectivity check and a
 * one-button alert.
 */
package nsl.tb.com.mymind.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import nsl.tb.com.mymind.R;

public class CommonUtil {

    public static SharedPreferences getSharedPref(Context context) {
        // Every caller gets the same file, named mymind; the tests read the user and points keys
        // from it.
        return context.getSharedPreferences("mymind", Context.MODE_PRIVATE);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A null network counts as offline, and so does a network that is not yet connected.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static void showOkDialog(Context context, String title, String message) {
        // The OK button has no listener, so pressing it only dismisses the dialog.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(context.getString(R.string.ok), null)
                .show();
    }
}
