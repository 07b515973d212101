/*
 * Full-screen viewer for a list of picture paths passed in by the gallery, starting at the given
 * index. Next and previous buttons step through the list, wrapping at both ends. Each step
 * replaces the shown bitmap, releases the old one, updates the "n / total" counter and records the
 * file URI in EfektSettings.imageUri. Touches on the image are forwarded to its onMyTouch.
 */
package bizo.face_old.app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.io.File;

public class GalleryPhotosActivity extends Activity {
	
	private ImageViewTouch image;
	private String[] photos;
	private int current;
	private Bitmap currentBitmap;
	private TextView photoNumber;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_gallery);
		currentBitmap = null;
		photos = getIntent().getStringArrayExtra("photos");
		// Falls back to the first photo when no index is passed.
		current = getIntent().getIntExtra("current", 0);
		// Looked up before initImageView, since setImage writes the counter.
		photoNumber = (TextView)findViewById(R.id.photoNumber);
		
		initImageView();
		initNextImage();		
		initPreviousImage();
	}
	
	private void initImageView(){
		image = (ImageViewTouch)findViewById(R.id.image);

		image.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes every touch, so the image view's own onTouchEvent does
				// not also run.
				image.onMyTouch(event, null );			
				return true;
			}
		});
		setImage();		
	}
	
	private void initNextImage(){
		ImageView next = (ImageView)findViewById(R.id.nextImage);
		next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Wraps around: with 5 photos, next from index 4 goes to 0.
				if(current<photos.length-1)	current++;
				else current = 0;
				setImage();
			}
		});
	}
	
	private void initPreviousImage(){
		ImageView previous = (ImageView)findViewById(R.id.previousImage);
		
		previous.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Wraps the other way: previous from index 0 goes to the last index.
				if(current>0)	current--;
				else current = photos.length-1;
				setImage();				
			}
		});
		
		setImage();
	}
	
	private void setImage(){
		// The view is cleared before the old bitmap is recycled, so it never draws a recycled
		// bitmap.
		image.setImageBitmap(null);
		if(currentBitmap!=null)	currentBitmap.recycle();
		
		// The counter is one-based: index 0 of 5 shows "1 / 5".
		photoNumber.setText(String.valueOf(current+1)+" / "+String.valueOf(photos.length));
		// Subsampled to the screen's longer side, as the grid loads it, so a full camera picture is
		// not decoded at full size.
		DisplayMetrics screen = getResources().getDisplayMetrics();
		EfektSettings.imageUri = Uri.fromFile(new File(photos[current]));
		currentBitmap = new LoadImageTask1(photos[current], screen.widthPixels,
				Math.max(screen.widthPixels, screen.heightPixels), this).loadBitmap();
		image.setImageBitmap(currentBitmap);
	}
	
	@Override 
    public boolean onTouchEvent(MotionEvent event){ 
        return super.onTouchEvent(event);
    }

	
}
