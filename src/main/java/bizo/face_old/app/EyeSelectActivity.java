/*
 * Both selections use one pointer view. Once a LoadImageTask succeeds, the bitmap is given to the
 * zoomable image view a single time. Each press of next reads the pointer against the part of the
 * bitmap that view reports as visible. It rejects a rectangle lying wholly off the picture and
 * clamps the rest into 0 to 1; the first press also resets the pointer and changes the prompt.
 * Back undoes the first choice, and both choices survive recreation through saved state.
 */
package bizo.face_old.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

/**
 * Picks the first eye, then the second, as fractions of the bitmap, and passes both to
 * EffectActivity.
 */
public class EyeSelectActivity extends BaseActivity {

    /**
     * These keys serve both for saved instance state and for the intent extras sent to
     * EffectActivity.
     */
    public static final String LEFT_EYE_POS = "left_eye_pos";
    public static final String RIGHT_EYE_POS = "right_eye_pos";
    private static final String FACEBOOK_AD_PLACEMENT_ID = "YOUR_PLACEMENT_ID";
    
    private ZoomableImageView pictureImage;
    private EyePointerView pointerView;
    private TextFitTextView nextButton;
    private TextView instructionText;
    private RectF leftEyePos, rightEyePos;
    /**
     * Guards handleImages so the bitmap reaches the image view at most once, whether onCreate or
     * the task result gets there first.
     */
    private boolean bitmapSet = false;
    private AdView adViewFb;

    @Override
    protected void onTaskComplete(TaskResult result) {
        super.onTaskComplete(result);
        // Only a successful image load matters here; other task results are left to the base
        // activity.
        if (currentTask instanceof LoadImageTask && result.isSuccessful()) {
            handleImages();
        }
    }
    
    private void handleImages() {
        Bitmap imageBitmap = getImageBitmap();
        if (!bitmapSet && imageBitmap != null) {
            pictureImage.setImageBitmap(imageBitmap);
            bitmapSet = true;
        }
    }
    
    /**
     * True only when the rectangle does not overlap the 0 to 1 range at all: a right edge at 0 or
     * less, or a left edge at 1 or more, and likewise for bottom and top. A rectangle from -0.1 to
     * 0.2 overlaps, so it passes and is clamped instead.
     */
    private boolean isEyePosOutsideBitmap(RectF eyePos) {
        return  eyePos.right <= 0.0f || eyePos.bottom <= 0.0f
                || eyePos.left >= 1.0f || eyePos.top >= 1.0f;
    }
    
    /**
     * Trims a partly outside rectangle in place: left -0.1 and right 0.2 become 0 and 0.2.
     */
    private void correctEyePos(RectF eyePos) {
        eyePos.left = Math.max(0.0f, eyePos.left);
        eyePos.top = Math.max(0.0f, eyePos.top);
        eyePos.right = Math.min(1.0f, eyePos.right);
        eyePos.bottom = Math.min(1.0f, eyePos.bottom);
    }
    
    private void onIncorrectEyePos() {
        Toast toast = Toast.makeText(this, 
                "Please select an area inside the picture", Toast.LENGTH_LONG);
        toast.show();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.select_eyes);
        pictureImage = (ZoomableImageView) findViewById(R.id.select_image);
        pointerView = (EyePointerView) findViewById(R.id.select_pointer);
        
        super.onCreate(savedInstanceState);
        
        handleImages();
        
        LinearLayout adViewContainer = (LinearLayout) findViewById(R.id.select_adView);    
        adViewFb = new AdView(this, FACEBOOK_AD_PLACEMENT_ID, AdSize.BANNER_320_50);
        adViewContainer.addView(adViewFb);
        adViewFb.loadAd();
        
        nextButton = (TextFitTextView) findViewById(R.id.select_next);
        instructionText = (TextView) findViewById(R.id.select_text);
        
        if (savedInstanceState != null) {
            // Either entry may be null, since both are saved even when unset.
            leftEyePos = savedInstanceState.getParcelable(LEFT_EYE_POS);
            rightEyePos = savedInstanceState.getParcelable(RIGHT_EYE_POS);
            // A stored first eye means the screen was on its second step, so the second-eye prompt
            // is shown again.
            if (leftEyePos != null) {
                instructionText.setText(getString(R.string.select_s_eye));
                instructionText.setBackgroundColor(Color.WHITE);
                instructionText.setTextColor(Color.BLACK);
            }
        }
        
        nextButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // A null leftEyePos means the first step; once it is set, every press goes to the
                // second branch.
                if (leftEyePos == null) {
                    RectF pos = pointerView.getRelEyePosRect(pictureImage.getBitmapVisibleRelRect());
                    Log.d("EyeSelect", "left: " + pos.toString());
                    if (isEyePosOutsideBitmap(pos)) {
                        onIncorrectEyePos();
                        return;
                    }
                    correctEyePos(pos);
                    leftEyePos = pos;
                    // The pointer returns to its starting place so the second eye is marked from
                    // scratch.
                    pointerView.resetPosition();
                    instructionText.setText(getString(R.string.select_s_eye));
                    instructionText.setBackgroundColor(Color.WHITE);
                    instructionText.setTextColor(Color.BLACK);
                } else {
                    RectF pos = pointerView.getRelEyePosRect(pictureImage.getBitmapVisibleRelRect());
                    Log.d("EyeSelect", "right: " + pos.toString());
                    if (isEyePosOutsideBitmap(pos)) {
                        onIncorrectEyePos();
                        return;
                    }
                    correctEyePos(pos);
                    // leftEyePos stays set, so coming back here and pressing next again only
                    // re-picks the second eye.
                    rightEyePos = pos;
                    Intent intent = new Intent(EyeSelectActivity.this,
                                                EffectActivity.class);
                    intent.putExtra(LEFT_EYE_POS, leftEyePos);
                    intent.putExtra(RIGHT_EYE_POS, rightEyePos);
                    startActivity(intent);
                }
            }
        });
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(LEFT_EYE_POS, leftEyePos);
        outState.putParcelable(RIGHT_EYE_POS, rightEyePos);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // On the second step, back returns to the first step instead of leaving the screen.
        if (leftEyePos != null) {
            instructionText.setText(getString(R.string.select_f_eye));
            leftEyePos = null;
            pointerView.resetPosition();
        } else {
            super.onBackPressed();
        }
    }
    
}
