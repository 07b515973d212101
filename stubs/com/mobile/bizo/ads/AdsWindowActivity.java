// Stand-in for the ads library's base activity: only its "rate this app" dialog, with its
// never-show-again flag kept in SharedPreferences. No ad service is rebuilt here.
package com.mobile.bizo.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class AdsWindowActivity extends Activity {
    private static final String PREFS = "AdsWindowPrefs";
    private static final String HIDE_FLAG = "rate_hide";

    private SharedPreferences prefs() {
        return getSharedPreferences(PREFS, MODE_PRIVATE);
    }

    public boolean isHideFlagSet() {
        return prefs().getBoolean(HIDE_FLAG, false);
    }

    /** Each button closes the dialog and, with finishOnClose, this activity too. */
    public void showRateDialog(final boolean finishOnClose) {
        DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + getPackageName())));
                    } catch (ActivityNotFoundException e) {
                    }
                } else if (which == DialogInterface.BUTTON_NEUTRAL) {
                    prefs().edit().putBoolean(HIDE_FLAG, true).apply();
                }
                if (finishOnClose) {
                    finish();
                }
            }
        };
        new AlertDialog.Builder(this).setMessage("Do you like this app? Please rate it.")
                .setPositiveButton("Rate", onClick).setNegativeButton("Later", onClick)
                .setNeutralButton("Never", onClick).show();
    }
}
