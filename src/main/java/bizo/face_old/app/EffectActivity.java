/*
 * Lets the user choose iris and pupil colours and previews them live on both eyes. The eye
 * rectangles come from the launching intent and the photo from the application's shared bitmap;
 * prepareEyes hands both, plus two drawable textures, to the two EyePreview views. One colour
 * picker edits whichever colour panel is active, and each panel's change listener repaints both
 * previews. OK forwards the incoming extras with both colours to ResultActivity. Panel colours,
 * picker colour and the active panel are kept across recreation.
 */
package bizo.face_old.app;

import afzkl.development.mColorPicker.views.ColorPanelView;
import afzkl.development.mColorPicker.views.ColorPickerView;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;

public class EffectActivity extends BaseActivity {

	private EyePreview leftEyeImage;
	private EyePreview rightEyeImage;

	private ColorPickerView mColorPickerView;
	private ColorPanelView irisColor;
	private ColorPanelView pupilColor;
	private TextFitTextView okButton;
	private TextFitTextView cancelButton;
	private RectF leftEyePos;
	private RectF rightEyePos;

	public static final String IRIS_COLOR = "iris_color";
	public static final String PUPIL_COLOR = "pupil_color";

	private static final String IRIS_ACTIVE = "iris_active";
	private static final String PICKER_COLOR = "picker_color";

	protected void onTaskComplete(TaskResult taskResult) {
		super.onTaskComplete(taskResult);
		// In this activity a load starts only when BaseActivity.onCreate reloads a lost bitmap, so
		// this gives the previews their data once it arrives.
		if ((currentTask instanceof LoadImageTask) && taskResult.isSuccessful()) {
			prepareEyes(getImageBitmap());
		}
	}

	private void prepareEyes(Bitmap bitmap) {
		// A null bitmap means it is still being reloaded; onTaskComplete calls this again when it
		// arrives.
		if (bitmap != null) {
			Bitmap textureBitmap = BitmapFactory.decodeResource(
					EffectActivity.this.getResources(), R.drawable.textura1);
			Bitmap irisBitmap = BitmapFactory.decodeResource(EffectActivity.this.getResources(),
					R.drawable.irisimage);
			leftEyeImage.setImageData(bitmap, textureBitmap, irisBitmap, leftEyePos);
			rightEyeImage.setImageData(bitmap, textureBitmap, irisBitmap, rightEyePos);
			setPupilColor();
			setIrisColor();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().setFormat(PixelFormat.RGBA_8888);

		setContentView(R.layout.color_picker);
		// getExtras is not null-checked, so the launching intent must carry both eye rectangles.
		leftEyePos = getIntent().getExtras().getParcelable(EyeSelectActivity.LEFT_EYE_POS);
		rightEyePos = getIntent().getExtras().getParcelable(EyeSelectActivity.RIGHT_EYE_POS);

		leftEyeImage = (EyePreview) findViewById(R.id.color_leftEye);
		rightEyeImage = (EyePreview) findViewById(R.id.color_rightEye);

		setUp(Color.BLACK);
		// Restored values override the defaults set in setUp; a missing IRIS_ACTIVE reads as
		// false, which makes the pupil panel active.
		if (savedInstanceState != null) {
			irisColor.setColor(savedInstanceState.getInt(IRIS_COLOR));
			pupilColor.setColor(savedInstanceState.getInt(PUPIL_COLOR));
			mColorPickerView.setColor(savedInstanceState.getInt(PICKER_COLOR), false);
			if (savedInstanceState.getBoolean(IRIS_ACTIVE)) {
				irisColor.activate();
				pupilColor.unactive();
			} else {
				irisColor.unactive();
				pupilColor.activate();
			}
		}
		prepareEyes(getImageBitmap());
		// super.onCreate runs last: it may start a bitmap reload whose completion calls
		// prepareEyes, which needs the views found above.
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (irisColor != null) {
			outState.putInt(IRIS_COLOR, irisColor.getColor());
			outState.putBoolean(IRIS_ACTIVE, irisColor.isClicked());
		}
		if (pupilColor != null) {
			outState.putInt(PUPIL_COLOR, pupilColor.getColor());
		}
		if (mColorPickerView != null) {
			outState.putInt(PICKER_COLOR, mColorPickerView.getColor());
		}
	}

	private void setUp(final int backColor) {
		mColorPickerView = (ColorPickerView) findViewById(R.id.color_picker_view);
		irisColor = (ColorPanelView) findViewById(R.id.color_leftColor);
		pupilColor = (ColorPanelView) findViewById(R.id.color_rightColor);
		pupilColor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!pupilColor.isClicked()) {
					pupilColor.activate();
					irisColor.unactive();
				}
			}
		});
		irisColor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!irisColor.isClicked()) {
					irisColor.activate();
					pupilColor.unactive();
				}
			}
		});
		okButton = (TextFitTextView) findViewById(R.id.color_ok);
		cancelButton = (TextFitTextView) findViewById(R.id.color_cancel);
		TextFitTextViewAggr af = new TextFitTextViewAggr(50);
		af.addView(okButton);
		af.addView(cancelButton);

		// the picker edits whichever panel is currently active
		mColorPickerView.setOnColorChangedListener(new ColorPickerView.OnColorChangedListener() {
			@Override
			public void onColorChanged(int color) {
				// Each panel's click handler deactivates the other, so at most one is active; if
				// neither is, the picked colour is dropped.
				if (pupilColor.isClicked()) {
					pupilColor.setColor(color);
				} else if (irisColor.isClicked()) {
					irisColor.setColor(color);
				}
			}
		});

		// The picker seeds the defaults: it is set to the pupil default and copied to the pupil
		// panel, then set to the iris default, so it ends up showing the iris colour. Both
		// defaults have alpha 30 of 255, so they are mostly transparent.
		int cl = Color.argb(30, 96, 163, 216);
		mColorPickerView.setColor(cl, true);
		pupilColor.setColor(mColorPickerView.getColor());
		// Attached after the panel's default is set, so that first setColor does not reach the
		// previews.
		pupilColor.setOnColorChangedListener(new ColorPickerView.OnColorChangedListener() {
			@Override
			public void onColorChanged(int color) {
				setPupilColor();
			}
		});

		int c2 = Color.argb(30, 40, 103, 157);
		mColorPickerView.setColor(c2, true);
		irisColor.setColor(mColorPickerView.getColor());
		irisColor.setOnColorChangedListener(new ColorPickerView.OnColorChangedListener() {
			@Override
			public void onColorChanged(int color) {
				setIrisColor();
			}
		});
		mColorPickerView.setAlphaSliderVisible(true);
		mColorPickerView.setSliderTrackerColor(0xFFCECECE);
		mColorPickerView.setBorderColor(0xFF7E7E7E);
		irisColor.setBorderColor(mColorPickerView.getBorderColor());
		pupilColor.setBorderColor(mColorPickerView.getBorderColor());
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getApplicationContext(), ResultActivity.class);
				// Copies the incoming extras, including both eye rectangles, then adds the two
				// ARGB colours.
				intent.putExtras(getIntent());
				intent.putExtra(IRIS_COLOR, irisColor.getColor());
				intent.putExtra(PUPIL_COLOR, pupilColor.getColor());
				startActivity(intent);
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		// The pupil panel starts active; onCreate may switch this when it restores state.
		pupilColor.activate();

	}

	private void setPupilColor() {
		// Both previews always share one pupil colour; setIrisColor does the same for the iris.
		leftEyeImage.setPupilColor(pupilColor.getColor());
		rightEyeImage.setPupilColor(pupilColor.getColor());
	}

	private void setIrisColor() {
		leftEyeImage.setIrisColor(irisColor.getColor());
		rightEyeImage.setIrisColor(irisColor.getColor());
	}

}
