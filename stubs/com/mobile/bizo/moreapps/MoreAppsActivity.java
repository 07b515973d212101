// Stand-in for the cross-promotion library's "more apps" screen: no promotion server is rebuilt
// here, so nothing is downloaded and the screen is plain.
package com.mobile.bizo.moreapps;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

public class MoreAppsActivity extends Activity {

    public static void downloadData(Context context) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("More apps");
        setContentView(text);
    }
}
