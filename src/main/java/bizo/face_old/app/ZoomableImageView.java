/*
 * An ImageView that owns its image matrix: a bitmap given to setImageBitmap is fitted and centred
 * once the view has a nonzero size, and afterwards one-finger drags translate that matrix and
 * two-finger pinches scale it within limits derived from the fit. Both setImageBitmap and onLayout
 * call scaleAndCenter, which refreshes the zoom limits every time but builds a new matrix only
 * while matrix is null. setImageBitmap clears the matrix when a different bitmap replaces the
 * current one. The matrix outlives state saving as nine floats in a Bundle that also wraps the
 * superclass state.
 */
package bizo.face_old.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.widget.ImageView;

public class ZoomableImageView extends ImageView {
	private static final String MATRIX_SAVE = "matrix_save";

	private static final String INSTANCE_STATE_SAVE = "ZoomableImageView_save";

	/**
	 * Snapshot taken when a gesture starts; every move restarts from it, so offsets and pinch
	 * ratios are measured from the gesture's start rather than piling up.
	 */
	private Matrix savedMatrix = new Matrix();
	/**
	 * Null until both a bitmap and a nonzero view size are known, or until state is restored.
	 */
	private Matrix matrix;

	private Matrix inverseMatrix = new Matrix();

	private static enum Mode { NONE, DRAG, ZOOM };
	private Mode moveMode = Mode.NONE;
	private PointF zoomStart = new PointF();
	private PointF zoomMid = new PointF();

	/**
	 * Finger spacing when the second finger went down; the current spacing divided by this gives
	 * the pinch factor.
	 */
	private float zoomOldDist = 1f;

	private int bitmapWidth;

	private int bitmapHeight;

	protected Bitmap bitmap;

	private float minScale;

	private float maxScale;

	protected float scale;

	/**
	 * Shared scratch array for matrix values, also the array handed to the Bundle when state is
	 * saved.
	 */
	private float[] values = new float[9];

	private float[] borders = new float[4];

	public ZoomableImageView(final Context context) {
		super(context);
	}

	public ZoomableImageView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public ZoomableImageView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Maps the view corners (0,0) and (w-1,h-1) back into bitmap pixels and divides by the bitmap
	 * size. For example, a 200x100 bitmap shown 1:1 in a 200x100 view gives about (0, 0, 0.995,
	 * 0.99). Values fall outside 0..1 where the view shows space beyond the bitmap, and matrix
	 * must not be null.
	 */
	public RectF getBitmapVisibleRelRect() {
	    // pozycja i rozmiar aktualnie widocznor obszaru w układzie współrzędnych bitmapy
	    matrix.invert(inverseMatrix);
	    float[] values = new float[]{0,0,getWidth()-1,getHeight()-1};
	    inverseMatrix.mapPoints(values);

	    return new RectF(values[0] / bitmapWidth, values[1] / bitmapHeight, values[2] / bitmapWidth, values[3] / bitmapHeight);
	}

	protected Matrix getInvertMatrix(){
		this.matrix.invert(inverseMatrix);
		return this.inverseMatrix;
	}

    @Override
    protected void onRestoreInstanceState(final Parcelable state) {
        if (state instanceof Bundle) {
            final Bundle stateBundle = (Bundle) state;

            // no matrix is saved while no picture was fitted yet
            if (stateBundle.containsKey(MATRIX_SAVE)) {
                matrix = new Matrix();
                matrix.setValues(stateBundle.getFloatArray(MATRIX_SAVE));
                // update scale
                updateScalingParams();
                setImageMatrix(matrix);
            }

            super.onRestoreInstanceState(stateBundle.getParcelable(INSTANCE_STATE_SAVE));
        }
    }

    /**
     * The matrix is written only when it exists, which matches the containsKey check on restore.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        final Bundle stateBundle = new Bundle();

        stateBundle.putParcelable(INSTANCE_STATE_SAVE, super.onSaveInstanceState());

        if (matrix != null) {
            matrix.getValues(values);

            stateBundle.putFloatArray(MATRIX_SAVE, values);
        }

        return stateBundle;
    }

	private void updateScalingParams() {
		this.matrix.invert(this.inverseMatrix);
		this.matrix.getValues(values);
		// Only MSCALE_X is read; all scaling here uses one factor for both axes, so it stands for
		// both.
		scale = values[Matrix.MSCALE_X];
	}

	private void scaleAndCenter(){
		int width = getWidth();
		int height = getHeight();
		if (bitmapWidth != 0 && bitmapHeight != 0 && width != 0 && height != 0) {
			// the zoom limits follow the current size, also for a matrix restored after a rotation
			float fitScale = Math.min((float)width / bitmapWidth, (float)height / bitmapHeight);
			minScale = fitScale;
			// Example: a 2000x1000 bitmap in a 1080x1920 view gives min(0.54, 1.92) = 0.54, so
			// maxScale = max(1.08, 5) = 5.
			maxScale = Math.max(fitScale * 2, 5);
			// An existing or restored matrix is kept as it is; only the limits above change.
			if (matrix != null) return;
			scale = fitScale;
			matrix = new Matrix();matrix.postScale(scale, scale, 0, 0);
			// Continuing the example, 1080 - 1080 gives a 0 offset in x, and 960 - 270 gives 690
			// in y.
			float transXToCenter = width / 2f - (scale * bitmapWidth / 2f);
			float transYToCenter = height / 2f - (scale * bitmapHeight / 2f);
			matrix.postTranslate(transXToCenter, transYToCenter);
			updateScalingParams();
			setImageMatrix(matrix);
		}
	}

	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		// a picture that replaces another is fitted and centred again
		if (this.bitmap != null && this.bitmap != bm) matrix = null;
		this.bitmap = bm;
		bitmapWidth = bm.getWidth();
		bitmapHeight = bm.getHeight();
		scaleAndCenter();
	}

	protected void onLayout (boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		scaleAndCenter();
	}

	private void zoom(Matrix matrix, float scale, float mx, float my){
		  matrix.getValues(values);
		  float oldScale = values[Matrix.MSCALE_X];
		  // Clamps the total scale rather than the step: with oldScale 4, step 1.5 and maxScale 5,
		  // the step becomes 1.25 so the result lands on 5.
		  if(oldScale * scale < minScale){
			  // skorygowac, minimalny rozmiar obrazka
			  scale = minScale / oldScale;
		  }else if(oldScale * scale > maxScale){
			  scale = maxScale / oldScale;
		  }
		  matrix.postScale(scale, scale, mx, my);
	}

	/** Determine the space between the first two fingers */
	private float spacing(MotionEvent event) {
	   float x = event.getX(0) - event.getX(1);
	   float y = event.getY(0) - event.getY(1);
	   return FloatMath.sqrt(x * x + y * y);
	}

	/** Calculate the mid point of the first two fingers */
	private void midPoint(PointF point, MotionEvent event) {
	   float x = event.getX(0) + event.getX(1);
	   float y = event.getY(0) + event.getY(1);
	   point.set(x / 2, y / 2);
	}

	/**
	 * Shifts the matrix so the bitmap reaches into the middle half of the view. With an 800 px
	 * wide view, a left edge at 700 is past 600 and moves 100 px left.
	 */
	private void correctDrag(Matrix matrix){
		 borders[0] = 0;
		 borders[1] = 0;
		 borders[2] = bitmapWidth - 1;
		 borders[3] = bitmapHeight - 1;
		 matrix.mapPoints(borders);

		 if(borders[0] > getWidth() * 3 / 4)
			 matrix.postTranslate(getWidth() * 3 / 4 - borders[0], 0);
		 else if(borders[2] < getWidth() / 4)
			 matrix.postTranslate(getWidth() / 4 - borders[2], 0);
		 if(borders[1] > getHeight() * 3 / 4)
			 matrix.postTranslate(0, getHeight() * 3 / 4 - borders[1]);
		 else if(borders[3] < getHeight() / 4)
			 matrix.postTranslate(0, getHeight() / 4 - borders[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// nothing to move until a picture has been fitted
		if (matrix == null) return true;
		 // Masking drops the pointer index, so a second or later finger going down or up matches
		 // the POINTER cases.
		 switch (event.getAction() & MotionEvent.ACTION_MASK) {
		   case MotionEvent.ACTION_DOWN:
			   savedMatrix.set(matrix);
		       zoomStart.set(event.getX(), event.getY());
		       moveMode = Mode.DRAG;
		       break;
		   case MotionEvent.ACTION_POINTER_DOWN:
		       zoomOldDist = spacing(event);
		       // Pinches under 10 px are ignored, since a tiny starting distance would make the
		       // ratio jump wildly.
		       if (zoomOldDist > 10f) {
		          savedMatrix.set(matrix);
		          midPoint(zoomMid, event);
		          moveMode = Mode.ZOOM;
		       }
		       break;
		   case MotionEvent.ACTION_UP:
		   case MotionEvent.ACTION_POINTER_UP:
		       // Lifting any finger ends the gesture, so the remaining finger moves nothing until
		       // a fresh ACTION_DOWN.
		       moveMode = Mode.NONE;
		       break;
		   case MotionEvent.ACTION_MOVE:
		       if(moveMode == Mode.DRAG){
		    	   matrix.set(savedMatrix);
		    	   matrix.postTranslate(event.getX() - zoomStart.x, event.getY() - zoomStart.y);
		       }
		       else if(moveMode == Mode.ZOOM){
		          float zoomNewDist = spacing(event);
		          if (zoomNewDist > 10f) {
		             matrix.set(savedMatrix);
		             float scale = zoomNewDist / zoomOldDist;
		             zoom(matrix, scale, zoomMid.x, zoomMid.y);
		          }
		       }
		       // Runs on every move, also in NONE mode, keeping the bitmap within reach after each
		       // step.
		       correctDrag(matrix);
		       break;
		 }

		// Applies the updated matrix for every event type.
		setImageMatrix(matrix);
		return true;
	}

}
