/*
 * Runs the app's main menu: it loads a banner ad and an interstitial ad, then wires three buttons
 * that lead to the gallery, camera and folder screens. The gallery and photo buttons first show
 * the interstitial when it has loaded and a network exists, and record the tapped button in
 * coNacisnal so that onInterstitialDismissed can continue to the same screen. ShowAd reads a
 * remote '|'-separated text of key#value fields and may show a promo dialog with a downloaded
 * image. The "zmasowany" preference flag limits that dialog, and onKeyDown resets the flag to "0"
 * on Back and Home.
 */
package bizo.face_old.app;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import torromex.FeedbackLib.GoBack;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.mobile.bizo.ads.AdsWindowActivity;
import com.mobile.bizo.common.AppLibraryActivity;
import com.mobile.bizo.moreapps.MoreAppsActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;
import java.util.StringTokenizer;

public class MenuActivity extends AdsWindowActivity implements InterstitialAdListener{

	
	public Handler mHandler = new Handler();
	
	public String textSource = "http://promo-server.example/playMarket/zmasowany.txt";
	
	public String app_id = "bizo.face_old.app";
	
	/**
	 * Filled by ShowAd from the remote fields: czy gates the dialog, obrazek is the image URL,
	 * link is the click target, and pakiet is compared with app_id.
	 */
	public String obrazek, link, pakiet, czy;
	
	public Dialog imageDialog;
	
	/**
	 * Read by onKeyDown: while it is false, the low random branch calls ShowExitAd; otherwise it
	 * goes to the rate dialog or the more-apps exit.
	 */
	public Boolean exitShown = false;
	
	private static final String PREFS_NAME = "EyeColorPrefs";
	
	/** Ads */
	private AdView adViewFb;
	private InterstitialAd interstitialAdFb;
	/**
	 * Button tapped just before the interstitial was shown ("gallery" or "photo"), or "" when none
	 * is pending; onInterstitialDismissed reads it.
	 */
	String coNacisnal  = "";
	/**
	 * Set to 1 by onAdLoaded and back to 0 by przejdzGallery and przejdzPhoto, so a loaded ad is
	 * offered for one navigation only.
	 */
	int adReady = 0;
	private final int GALLERY_CODE = 2;
	private int reklamaGotowa = 0;
	/** Other */
	private TextFitTextView gallery;
	private TextFitTextView photo;
	private TextFitTextView gallery1;
	
    private final Runnable showad_runnable = new Runnable() { 
        public void run() {
    	}
    };
	
	/**
	 * Loading is asynchronous, and this activity is the listener, so readiness arrives later
	 * through onAdLoaded.
	 */
	private void loadInterstitialAd() {
		interstitialAdFb = new InterstitialAd(this, "YOUR_FB_INTERSTITIAL_PLACEMENT_ID");
        interstitialAdFb.setAdListener(this);
        interstitialAdFb.loadAd();
	}
	
	/**
	 * Returns true when the promo text was read and processed. The flag works as a latch: "0" is
	 * switched to "1" and the method continues, while "1" returns false at once, so the dialog
	 * shows at most once until onKeyDown writes "0" again. Any other stored value passes through
	 * unchanged. Lines are joined without separators before parsing, and any exception during
	 * download or parsing ends in false.
	 */
	public boolean ShowAd(){
		if(this.isNetworkAvailable()){
			SharedPreferences settings = getSharedPreferences("zmasowanySett", MODE_PRIVATE);
        	String shownFlag = settings.getString("zmasowany", "0");
        	if(shownFlag.equalsIgnoreCase("0")){
    			SharedPreferences.Editor editor = settings.edit();
    		    editor.putString("zmasowany", "1");
    		    editor.commit();
        	}
        	else if(shownFlag.equalsIgnoreCase("1")){
        		return false;
        	}
			try{
				URL textUrl = new URL(textSource);
				BufferedReader bufferReader = new BufferedReader(new InputStreamReader(textUrl.openStream()));
				String line;
				String stringText = "";
				try {
					while ((line = bufferReader.readLine()) != null) {
						stringText += line;
					}
				} finally {
					bufferReader.close();
				}
				if(stringText != ""){
					// Fields must come in the fixed order czy, obrazek, link, pakiet, for example
					// "czy#1|obrazek#…|link#…|pakiet#com.pakiet.pakiet2". A missing token throws
					// and is caught below as false. When a key does not match, its field keeps its
					// earlier value.
					StringTokenizer tokens = new StringTokenizer(stringText, "|");
					String field = tokens.nextToken();// "czy#1";
					StringTokenizer keyAndValue = new StringTokenizer(field, "#");
					String key = keyAndValue.nextToken();
					if(key.equalsIgnoreCase("czy")){
						czy = keyAndValue.nextToken();
					}
					// Only a czy value of "1", in any letter case, lets the dialog appear.
					if(!czy.equalsIgnoreCase("1")){
						return false;
					}
					field = tokens.nextToken();// "obrazek#http;//asdsa.png";
					keyAndValue = new StringTokenizer(field, "#");
					key = keyAndValue.nextToken();
					if(key.equalsIgnoreCase("obrazek")){
						obrazek = keyAndValue.nextToken();
					}
					field = tokens.nextToken();// "link#http;//asdsa.png";
					keyAndValue = new StringTokenizer(field, "#");
					key = keyAndValue.nextToken();
					if(key.equalsIgnoreCase("link")){
						link = keyAndValue.nextToken();
					}
					field = tokens.nextToken();// "pakiet#com.pakiet.pakiet2";
					keyAndValue = new StringTokenizer(field, "#");
					key = keyAndValue.nextToken();
					// sprawdz jakie pakiety blokujemy
					if(key.equalsIgnoreCase("pakiet")){
						pakiet = keyAndValue.nextToken();
					}
					// No promo is shown for this app's own package.
					if(pakiet.equalsIgnoreCase(app_id)){
						return false;
					}
					// The dialog is shown before the image is fetched, and the drawable is set
					// into it afterwards.
					imageDialog = new Dialog( this);
					LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View layout = inflater.inflate(R.layout.ad_dialog, (ViewGroup) findViewById(R.id.layout_root));
					ImageView iv = (ImageView)layout.findViewById(R.id.picview);
					imageDialog.setContentView(layout);
					ImageButton b1 = (ImageButton)layout.findViewById(R.id.button1);
					b1.setOnClickListener(c_Click);
					imageDialog.show();
					InputStream content = (InputStream)new URL(obrazek).getContent();
					Drawable d = Drawable.createFromStream(content , "src");
					content.close();
					iv.setImageDrawable(d);
					// The picture becomes clickable only when a non-empty link was given.
					if(link != null && link.length() > 0){
						iv.setOnClickListener(b_Click);
					}
				}
				return true;
			}
			catch(MalformedURLException e){
				e.printStackTrace();
				return false;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			catch(Exception e){
				e.printStackTrace();
				return false;
			}
		}
		else{
			return false;
		}
	}
	/**
	 * Closes the dialog, then opens the link with ACTION_VIEW; if no app can handle it, the
	 * exception is ignored.
	 */
	private OnClickListener b_Click = new OnClickListener(){
		public void onClick(View v){
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(link));
	        try{
	        	imageDialog.dismiss();
	        	startActivity(intent);
			}catch(ActivityNotFoundException anfe){}
	    }
	};
	private OnClickListener c_Click = new OnClickListener(){
		public void onClick(View v){
			imageDialog.dismiss();
	    }
	};
	public void ShowExitAd(){
	}

	/**
	 * If the "show" counter in EyeColorPrefs is above 0, all keys get default handling. Back
	 * resets the promo flag and draws i1 from 0 to 10. For example, i1=4 with exitShown false
	 * calls ShowExitAd and then falls through to super.onKeyDown. i1=8 shows the rate dialog when
	 * the hide flag is not set, and otherwise opens MoreAppsActivity and ends the process.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		SharedPreferences settings = getSharedPreferences("zmasowanySett", MODE_PRIVATE);
		SharedPreferences settings1 = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		int rate_window = settings1.getInt("show", 0);
		if (rate_window > 0)
			return super.onKeyDown(keyCode, event);
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		SharedPreferences.Editor editor = settings.edit();
		    editor.putString("zmasowany", "0");
		    editor.commit();
    		int min = 0;
    	    int max = 10;
    		Random r = new Random();
    	    // nextInt(11) gives 0..10, so the i1 < 6 branch covers 6 of 11 values.
    	    int i1 = r.nextInt(max - min + 1) + min;
    	    if(i1 < 6){
    	    	if(!exitShown){
    	    		ShowExitAd();
    	    	}
    	    	else{
    	    		if(!isHideFlagSet()){
    	    			showRateDialog(true);
    	    			return true;
    	    		}
    	    		else{
    	    			Intent myIntent2 = new Intent(MenuActivity.this, MoreAppsActivity.class);
    	    	 		startActivity(myIntent2);
    	    	 		System.exit(0);
    	    		}
        		}
        	}
        	else if(!isHideFlagSet()){
        		showRateDialog(true);
        		return true;
	    	}
        	else{
        		Intent myIntent2 = new Intent(MenuActivity.this, MoreAppsActivity.class);
		 		startActivity(myIntent2);
		 		System.exit(0);
        	}
    	}
    	// Home resets the flag, starts GoBack with two package names and the prefs name, and ends
    	// the process.
    	if (keyCode == KeyEvent.KEYCODE_HOME) {
    		SharedPreferences.Editor editor = settings.edit();
		    editor.putString("zmasowany", "0");
		    editor.commit();
	    	Intent myIntent2 = new Intent(MenuActivity.this, GoBack.class);
	    	Bundle bundle = new Bundle();
	 		bundle.putString("url", "bizo.eye.colorBooth");
	 		bundle.putString("urlpro", "bizo.eye.colorBoothPro");
	 		bundle.putString("prefs", PREFS_NAME);
	 		myIntent2.putExtras(bundle);
	 		startActivity(myIntent2);
	 		System.exit(0);
	 		return false;
	    }
    	else{
    		return super.onKeyDown(keyCode, event);
    	}
    }
	/**
	 * Creates OldFace under the external storage root if it is absent; the result of mkdir is not
	 * checked.
	 */
	private void createApplicationFolder() { 
	    File f = null; 
	    String path = null; 
	    path = Environment.getExternalStorageDirectory().getAbsolutePath(); 
	    f = new File(path + "/OldFace"); 
	    if (!f.exists()) {
	        f.mkdir(); 
	    } 
	}
	@Override
    public void onCreate(Bundle savedInstanceState){
		
		// Called before super.onCreate and before the layout is set.
		MoreAppsActivity.downloadData(this);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu);
		
		/** AppLibrary */
		if (savedInstanceState == null && AppLibraryActivity.isCookiesRequired(this) && !AppLibraryActivity.isCookiesAccepted(this)) {
			AppLibraryActivity.createCookiesInfoDialog(this).show();
		}

		/** Ads */
		loadInterstitialAd();
		
		LinearLayout adViewContainer = (LinearLayout)findViewById(R.id.main_adView);
		adViewFb = new AdView(MenuActivity.this, "YOUR_FB_BANNER_PLACEMENT_ID", AdSize.BANNER_320_50);
		adViewContainer.addView(adViewFb);
		adViewFb.loadAd();
        
    	gallery= (TextFitTextView) findViewById(R.id.main_gallery);
		gallery.setMaxLines(1);
		gallery.setOnClickListener(new OnClickListener() {
    		public void onClick(View v){
    			coNacisnal = "gallery";
    			// Navigation is deferred to onInterstitialDismissed only when the ad is shown;
    			// every other path goes to the gallery directly.
    			if(adReady == 1){
    				if(isNetworkAvailable() == true){
    					if(interstitialAdFb != null){
    						interstitialAdFb.show();
    					}
    					else{
    						przejdzGallery();
    					}
    				}
    				else{
    					przejdzGallery();
    				}
    			}
    			else{
    				przejdzGallery();
    			}
    	   }
       });
		
		photo= (TextFitTextView) findViewById(R.id.main_photo);
		photo.setMaxLines(1);
		photo.setOnClickListener(new OnClickListener() {
     		public void onClick(View v){
     			coNacisnal = "photo";
     			// Same decision as the gallery button, ending in przejdzPhoto.
     			if(adReady == 1){
     				if(isNetworkAvailable() == true){
     					if(interstitialAdFb != null){
     						interstitialAdFb.show();
     					}
     					else{
     						przejdzPhoto();
     					}
    				}
     				else{
     					przejdzPhoto();
     				}
     			}
     			else{
     				przejdzPhoto();
     			}
         }
	 	}); 
		
		gallery1= (TextFitTextView) findViewById(R.id.gallery1);
		gallery1.setMaxLines(1);
		gallery1.setOnClickListener(new OnClickListener() {
     		public void onClick(View v){
     			createApplicationFolder();
     			Intent intent = new Intent(getApplicationContext(), Gallery1Activity.class);
	    		startActivity(intent);
         }
	 	});
		
		// The three labels are grouped in one TextFitTextViewAggr built with 50.
		TextFitTextViewAggr aggr = new TextFitTextViewAggr(50);
        aggr.addView(gallery);
        aggr.addView(photo);
        aggr.addView(gallery1);
    }
	/**
	 * Clearing adReady sends later taps straight through until onAdLoaded fires again.
	 */
	public void przejdzGallery(){
		adReady = 0;
		coNacisnal = "";
		 Intent myIntent = new Intent(getApplicationContext(), GalleryActivity.class);
		 startActivity(myIntent);
	}
	
	public void przejdzPhoto(){
		adReady = 0;
		coNacisnal = "";
        // Without an app that handles image capture, a toast is shown instead of opening
        // PhotoActivity.
        if (PhotoActivity.isCameraAvailable(this)) {
            Intent myIntent = new Intent(getApplicationContext(), PhotoActivity.class);
        	startActivity(myIntent);
        } else {
            Toast.makeText(this, "camera unavailable", Toast.LENGTH_LONG).show();
        }
	}
	/**
	 * Only checks that an active network exists, not that it is connected.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null;
	}

    @Override
	public void onDestroy() {
		super.onDestroy();
	}
	public void launchMain(){
		
	}
	@Override
	public void onAdClicked(Ad arg0) {
		
	}
	@Override
	public void onAdLoaded(Ad arg0) {
		adReady = 1;
		
	}
	@Override
	public void onError(Ad arg0, AdError arg1) {
		
	}
	/**
	 * Resumes the navigation that the ad interrupted; any other coNacisnal value does nothing.
	 */
	@Override
	public void onInterstitialDismissed(Ad arg0) {
		if(coNacisnal == "photo"){
			przejdzPhoto();
		}
		else if(coNacisnal == "gallery"){
			przejdzGallery();
		}
	}
	@Override
	public void onInterstitialDisplayed(Ad arg0) {
		
	}
}
