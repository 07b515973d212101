/*
 * A promotion activity gated by a stored flag: on a first run it stores "1", and when the flag
 * already reads "1" it calls finish. A background thread reads a text file from a fixed server,
 * splits it on "|" into four key#value fields expected in the order czy, obrazek, link, pakiet,
 * and downloads the image named by obrazek. The image is then posted to the picview ImageView on
 * the UI thread, and tapping it opens link when link is not empty. Any exception during fetching
 * or parsing finishes the activity, and button1 finishes it too.
 */
package bizo.face_old.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;

public class zmasowany extends Activity{
	ImageView iv;
	String link,obrazek,pakiet,czy;
	final String textSource = "http://promo-server.example/playMarket/zmasowany.txt";
	/** Called when the activity is first created. */
	@Override
    
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.zmasowany);

		// The preference defaults to "0"; any value other than "0" or "1" neither changes the flag
		// nor finishes.
		SharedPreferences settings1 = getSharedPreferences("zmasowanySett", MODE_PRIVATE);
		String shownFlag = settings1.getString("zmasowany", "0");
		if(shownFlag.equalsIgnoreCase("0")){
			SharedPreferences.Editor editor = settings1.edit();
		        editor.putString("zmasowany", "1");
		        editor.commit();
		}else if(shownFlag.equalsIgnoreCase("1"))
		{
			finish();
		}
		iv = (ImageView)findViewById(R.id.picview);
		ImageButton b1=(ImageButton)findViewById(R.id.button1);
		b1.setOnClickListener(c_Click);
		// the promotion is fetched off the main thread, where the platform forbids network access
		new Thread(new Runnable() { public void run() {
		try {
			URL textUrl = new URL(textSource);
			BufferedReader bufferReader = new BufferedReader(new InputStreamReader(textUrl.openStream()));
			String line = "", stringText = "";

			try {
				// readLine strips line breaks, so the lines are joined with nothing between them.
				while ((line = bufferReader.readLine()) != null) {
					stringText = stringText + line;
				}
			} finally {
				bufferReader.close();
			}

			// expected format: czy#..|obrazek#..|link#..|pakiet#..
			if (stringText != "") {
				// A field missing from the text makes nextToken throw, which ends in the catch-all
				// handler below that finishes the activity.
				final StringTokenizer tokens = new StringTokenizer(stringText, "|");
				String field = tokens.nextToken();
				StringTokenizer keyAndValue = new StringTokenizer(field, "#");
				String key = keyAndValue.nextToken();

				// A first field with another key leaves czy null, so the check below throws and
				// the activity finishes through the catch-all handler.
				if (key.equalsIgnoreCase("czy"))
				{
					czy = keyAndValue.nextToken();
				}
				if(!czy.equalsIgnoreCase("1"))
				{

				 finish();
				}

				field = tokens.nextToken();
				keyAndValue = new StringTokenizer(field, "#");
				key = keyAndValue.nextToken();

				if (key.equalsIgnoreCase("obrazek"))
				{
					obrazek = keyAndValue.nextToken();
				}

				field = tokens.nextToken();
				keyAndValue = new StringTokenizer(field, "#");
				key = keyAndValue.nextToken();

				if (key.equalsIgnoreCase("link"))
				{
					link = keyAndValue.nextToken();
				}

				field = tokens.nextToken();
				keyAndValue = new StringTokenizer(field, "#");
				key = keyAndValue.nextToken();

				if (key.equalsIgnoreCase("pakiet"))
				{
					pakiet = keyAndValue.nextToken();
				}

			 // A pakiet equal to this package name also finishes the activity.
			 if(pakiet.equalsIgnoreCase("bizo.eye.colorBooth")){
				 finish();
			}
				 InputStream content = (InputStream) new URL(obrazek).getContent();
		    	 final Drawable d = Drawable.createFromStream(content, "src");
		    	 content.close();
		    	 // The decoded image is set on the UI thread, since views may only be touched
		    	 // there.
		    	 runOnUiThread(new Runnable() { public void run() {
		    	 iv.setImageDrawable(d);
				if(link != null && link.length() > 0){
					iv.setOnClickListener(b_Click);
				}
		    	 }});
			}

		 }
		 catch (MalformedURLException err) {
		        err.printStackTrace();
		        finish();
		  }
		  catch (IOException err) {
		      err.printStackTrace();
		      finish();
		  }
		  catch (Exception err) {
		      err.printStackTrace();
		      finish();
		  }
		}}).start();
		}
		/**
		 * Opens link with a generic view intent; when no activity can handle it, the exception is
		 * swallowed and nothing happens.
		 */
		private View.OnClickListener b_Click = new View.OnClickListener(){
			public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(link));
				    try {
				        startActivity(intent);
				    }
				    catch(ActivityNotFoundException e) {
				    }
			}
		};
		private View.OnClickListener c_Click = new View.OnClickListener(){
			public void onClick(View v) {
				finish();
			}
		};
		}
