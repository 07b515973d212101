// Stand-in for the app library's cookies notice: the notice is always required, and its OK is
// kept in SharedPreferences. No outside service is rebuilt here.
package com.mobile.bizo.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Always reports the cookies notice as required, and stores the dialog's OK in private
 * SharedPreferences, where isCookiesAccepted reads it back.
 */
public class AppLibraryActivity {
    private static final String PREFS = "AppLibraryPrefs";
    private static final String ACCEPTED = "cookies_accepted";

    public static boolean isCookiesRequired(Context context) {
        return true;
    }

    public static boolean isCookiesAccepted(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(ACCEPTED, false);
    }

    public static Dialog createCookiesInfoDialog(final Activity activity) {
        return new AlertDialog.Builder(activity)
                .setMessage("This app and its ads use cookies.")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(ACCEPTED, true)
                                .apply();
                    }
                }).create();
    }
}
