package bizo.face_old.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the shared image with both eyes coloured in the layers that EyePreview previews, and
 * saves it as a JPEG into the OldFace folder. The intent carries the eye rects of
 * EyeSelectActivity and the colours of EffectActivity.
 */
public class ResultActivity extends BaseActivity {
	private ImageView image;
	private Bitmap result;

	@Override
	protected void onTaskComplete(TaskResult taskResult) {
		super.onTaskComplete(taskResult);
		// After a reload, build the picture that onCreate skipped because the bitmap was null.
		if (currentTask instanceof LoadImageTask && taskResult.isSuccessful()) {
			showResult(getImageBitmap());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The image view is set before super.onCreate, which may start a reload of the image.
		setContentView(R.layout.result);
		image = (ImageView) findViewById(R.id.result_image);
		super.onCreate(savedInstanceState);
		showResult(getImageBitmap());
		findViewById(R.id.result_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	private void showResult(Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}
		Intent intent = getIntent();
		result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(result);
		Bitmap texture = BitmapFactory.decodeResource(getResources(), R.drawable.textura1);
		Bitmap iris = BitmapFactory.decodeResource(getResources(), R.drawable.irisimage);
		Paint pupilPaint = new Paint();
		pupilPaint.setColorFilter(new PorterDuffColorFilter(
				intent.getIntExtra(EffectActivity.PUPIL_COLOR, 0), PorterDuff.Mode.SRC_IN));
		Paint irisPaint = new Paint();
		irisPaint.setColorFilter(new PorterDuffColorFilter(
				intent.getIntExtra(EffectActivity.IRIS_COLOR, 0), PorterDuff.Mode.SRC_IN));
		for (String key : new String[] { EyeSelectActivity.LEFT_EYE_POS,
				EyeSelectActivity.RIGHT_EYE_POS }) {
			RectF pos = intent.getParcelableExtra(key);
			// fractions of the bitmap turned into its pixels
			RectF eye = new RectF(pos.left * result.getWidth(), pos.top * result.getHeight(),
					pos.right * result.getWidth(), pos.bottom * result.getHeight());
			EyePreview.drawEye(canvas, texture, iris, eye, pupilPaint, irisPaint);
		}
		image.setImageBitmap(result);
	}

	private void save() {
		if (result == null) {
			return;
		}
		File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/OldFace");
		folder.mkdirs();
		File file = new File(folder, "OldFace_" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				if (!result.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
					throw new IOException("JPEG compression failed");
				}
			} finally {
				out.close();
			}
			Toast.makeText(this, "Saved to " + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
		} catch (IOException e) {
			Toast.makeText(this, "Could not save the picture", Toast.LENGTH_LONG).show();
		}
	}
}
