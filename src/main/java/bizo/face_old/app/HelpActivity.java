/*
 * Shows the help screen, puts a banner ad into the layout's ad container, and opens the eye
 * selection screen when the "next" view is tapped.
 */
package bizo.face_old.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

public class HelpActivity extends BaseActivity {
	private AdView adViewFb;
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		//banner
		LinearLayout adViewContainer = (LinearLayout) findViewById(R.id.help_adView);
		// Create the adView
		adViewFb = new AdView(this, "YOUR_PLACEMENT_ID", AdSize.BANNER_320_50);
		// The ad view is added to the container first and only then asked to load, so the banner
		// has its place in the layout.
		adViewContainer.addView(adViewFb);
	
			// Request an ad
			adViewFb.loadAd();
		TextFitTextView helpNext =  (TextFitTextView) findViewById(R.id.help_next);
		helpNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The help screen is not finished here, so Back from the new screen returns to it.
				Intent intent = new Intent(getApplicationContext(),
						EyeSelectActivity.class);
				startActivity(intent);
       
			}
		});
	}


}
