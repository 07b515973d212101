/*
 * Base screen for choosing a source photo. Subclasses supply the chooser launch, the request code,
 * how the URI is read from the result, and the button label. This class shows the picked image and
 * enables Next once its bitmap is loaded into the application's shared state through BaseActivity.
 * On a fresh launch with no image, the chooser opens at once and the screen stays hidden until it
 * answers.
 */
package bizo.face_old.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

abstract public class AbstractSourceActivity extends BaseActivity {
	protected ImageView image;
	protected TextFitTextView choose;
	protected TextFitTextView next;
	private AdView adViewFb;

	@Override
	protected void onTaskComplete(TaskResult taskResult) {
		// The superclass first stores the loaded bitmap on the application, so getImageBitmap
		// below returns the new image.
		super.onTaskComplete(taskResult);
		if (currentTask instanceof LoadImageTask) {
			if (taskResult.isSuccessful()) {
				image.setImageBitmap(getImageBitmap());
				next.setEnabled(true);
			} else {
				next.setEnabled(false);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.choose);
		// These two views are looked up before super.onCreate, which may start a reload whose
		// completion handler writes to them.
		image = (ImageView) findViewById(R.id.choose_image);
		next = (TextFitTextView) findViewById(R.id.choose_next);
		super.onCreate(savedInstanceState);
		choose = (TextFitTextView) findViewById(R.id.choose_choose);
		choose.setText(getChooseStringId());
		choose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				startSourceChooser();
			}
		});

		next.setEnabled(false);
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(AbstractSourceActivity.this, HelpActivity.class);
				startActivity(intent);
			}
		});

		// Only a fresh launch with no shared image opens the chooser; on recreation with no saved
		// URI nothing is started here.
		if (getImageUri() == null) {
			if (savedInstanceState == null) {
				// hide the screen until the source chooser returns
				findViewById(android.R.id.content).setVisibility(View.INVISIBLE);
				startSourceChooser();
			}
		} else {
			// An image kept from an earlier screen is shown at once; if its bitmap is still
			// reloading, onTaskComplete shows it later.
			Bitmap b = getImageBitmap();
			if (b != null) {
				image.setImageBitmap(b);
				next.setEnabled(true);
			}
		}
		final LinearLayout adViewContainer = (LinearLayout) findViewById(R.id.choose_adView);
		adViewFb = new AdView(this, "FACEBOOK_PLACEMENT_ID", AdSize.BANNER_320_50);
		adViewContainer.addView(adViewFb);
		adViewFb.loadAd();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (image != null) {
			// Only detaches the bitmap from the view; the bitmap belongs to the application object
			// and is not recycled here.
			image.setImageBitmap(null);
		}
	}

	@Override
	public void onBackPressed() {
		((EyeColorApp) getApplication()).setImageUri(null);
		((EyeColorApp) getApplication()).setImageBitmap(null);
		super.onBackPressed();
	}

	protected abstract int getSourceRequestCode();

	protected abstract void startSourceChooser();

	protected abstract Uri getImageUriFromResultIntent(Intent imageReturnedIntent);

	protected abstract int getChooseStringId();

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
		findViewById(android.R.id.content).setVisibility(View.VISIBLE);
		if (requestCode == getSourceRequestCode()) {
			if (resultCode == RESULT_OK && imageReturnedIntent != null) {
				// The view is cleared before the old bitmap is recycled so it never draws a
				// recycled bitmap.
				image.setImageBitmap(null);

				EyeColorApp app = ((EyeColorApp) getApplication());
				Bitmap bitmap = app.getImageBitmap();
				if (bitmap != null) {
					bitmap.recycle();
					app.setImageBitmap(null);
				}

				app.setImageUri(null);
				Uri imageUri = getImageUriFromResultIntent(imageReturnedIntent);
				if (imageUri != null) {
					loadImageFromUri(imageUri);
				} else {
					onLoadingError();
					finish();
				}

			} else if (getImageUri() == null) {
				// Reached when the chooser is cancelled or fails while no image was ever chosen:
				// the screen closes, and only a non-cancel result shows an error. If an image
				// already exists, it is kept.
				if (resultCode != RESULT_CANCELED) {
					onLoadingError();
				}
				finish();
			}
		}
	}

	protected void onLoadingError() {
		Toast.makeText(this, "Error while loading image", Toast.LENGTH_LONG).show();
	}

}
