// Stand-in for the feedback library's farewell screen, started with the extras url, urlpro and
// prefs: a plain screen. The library's R of the first commit stays beside it, unused here.
package torromex.FeedbackLib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class GoBack extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Thank you for using " + getIntent().getStringExtra("url"));
        setContentView(text);
    }
}
