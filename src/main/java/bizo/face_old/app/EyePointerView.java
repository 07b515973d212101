/*
 * Draws a movable, resizable marker over a picture: a large position bitmap placed by a Matrix,
 * and a small handle drawn at its top-right corner. A touch that starts on the marker drags it,
 * and one that starts on the handle rescales it about its centre. The touched part switches from
 * its gray bitmap to its red one until the finger lifts. The matrix is created at the first layout
 * or on state restore, so drawing, touch handling and getRelEyePosRect all need a layout pass
 * first. getRelEyePosRect turns the marker's view rectangle into fractions of whatever part of a
 * picture the caller says is visible.
 */
package bizo.face_old.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class EyePointerView extends View {

    private static final String MATRIX_SAVE = "matrix_save";
    private static final String INSTANCE_STATE_SAVE = "instance_state_save";
    /**
     * NONE means the gesture did not start on the marker or the handle, so its events go to the
     * base View.
     */
    private enum Mode { MOVE, SCALE, NONE };

    /**
     * matrix maps the position bitmap into view coordinates, and this class only ever translates
     * and scales it. savedMatrix is its copy from the start of the current gesture, so each move
     * is applied to that snapshot rather than piled onto the last one.
     */
    private Matrix matrix, savedMatrix;
    private Bitmap currentPosBitmap, grayPosBitmap, redPosBitmap;
    private Bitmap currentSizeBitmap, graySizeBitmap, redSizeBitmap;
    private Mode currentMode;
    private PointF touchStartPoint;
    /**
     * Scratch array for Matrix.getValues, shared by several methods, so its contents are valid
     * only right after the call that filled it.
     */
    private float[] values;
    /**
     * Reused result objects: getCurrentPosRect and getCurrentSizeRect overwrite and return these,
     * so a caller that keeps a rectangle must copy it.
     */
    private RectF posRect, sizeRect;

    public EyePointerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        savedMatrix = new Matrix();
        currentMode = Mode.NONE;
        touchStartPoint = new PointF();

        values = new float[9];

        posRect = new RectF();
        sizeRect = new RectF();

        loadBitmaps();
    }

    public EyePointerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        savedMatrix = new Matrix();
        currentMode = Mode.NONE;
        touchStartPoint = new PointF();

        values = new float[9];

        posRect = new RectF();
        sizeRect = new RectF();

        loadBitmaps();
    }

    public EyePointerView(Context context) {
        super(context);
        savedMatrix = new Matrix();
        currentMode = Mode.NONE;
        touchStartPoint = new PointF();

        values = new float[9];

        posRect = new RectF();
        sizeRect = new RectF();

        loadBitmaps();
    }

    /**
     * Discards any drag or scale: a fresh matrix has scale 1, then the marker is placed a quarter
     * of the view's width and height in from the top-left corner.
     */
    public void resetPosition() {
        matrix = new Matrix();
        matrix.postTranslate(getWidth() / 4.0f, getHeight() / 4.0f);
        invalidate();
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if(state instanceof Bundle) {
             Bundle bundle = (Bundle) state;

             // The saved array holds all nine matrix values, so scale and position come back
             // exactly as they were saved.
             matrix = new Matrix();
             matrix.setValues(bundle.getFloatArray(MATRIX_SAVE));
             // Reloading also puts both parts back to their gray bitmaps.
             loadBitmaps();
             super.onRestoreInstanceState(bundle.getParcelable(INSTANCE_STATE_SAVE));
             return;
         }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable(INSTANCE_STATE_SAVE, super.onSaveInstanceState());
        // The matrix is created only by layout or restore, so saving before the first layout would
        // fail here.
        matrix.getValues(values);
        bundle.putFloatArray(MATRIX_SAVE, values);
        return bundle;
    }

    private void loadBitmaps() {
        // Sizes follow the screen width, not the view's width: on a screen 1080 pixels wide the
        // marker bitmap is 360 pixels square and the handle is 120.
        int posSize = getResources().getDisplayMetrics().widthPixels / 3;
        Bitmap tempBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.bump_pos1);
        grayPosBitmap = Bitmap.createScaledBitmap(
                tempBitmap, posSize, posSize, true);
        // The decoded resource only serves as the source for the scaled copy, so its pixels are
        // released straight away.
        tempBitmap.recycle();
        tempBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.bump_pos2);
        redPosBitmap = Bitmap.createScaledBitmap(tempBitmap, posSize, posSize,
                true);
        tempBitmap.recycle();

        int sizeSize = posSize / 3;
        tempBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.bump_size1);
        graySizeBitmap = Bitmap.createScaledBitmap(tempBitmap, sizeSize,
                sizeSize, true);
        tempBitmap.recycle();
        tempBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.bump_size2);
        redSizeBitmap = Bitmap.createScaledBitmap(tempBitmap, sizeSize,
                sizeSize, true);
        tempBitmap.recycle();

        currentPosBitmap = grayPosBitmap;
        currentSizeBitmap = graySizeBitmap;
    }

    /**
     * Builds a new rectangle, so the shared posRect field is left untouched. Each edge is taken as
     * a fraction of the view's size and laid onto bitmapRelRect. Example: the view is 1000 pixels
     * wide and the marker is at left 250, 360 wide; the visible range starts at 0.1 and is 0.5
     * wide. Then left becomes 0.1 + 0.25 × 0.5 = 0.225, and right becomes 0.225 + 0.36 × 0.5 =
     * 0.405.
     */
    public RectF getRelEyePosRect(RectF bitmapRelRect) {
        RectF posRect = new RectF(getCurrentPosRect());
        float saveWidth = posRect.width();
        float saveHeight = posRect.height();
        posRect.left = bitmapRelRect.left
                + (posRect.left / getWidth()) * bitmapRelRect.width();
        posRect.top = bitmapRelRect.top
                + (posRect.top / getHeight()) * bitmapRelRect.height();
        posRect.right = posRect.left
                + (saveWidth / getWidth()) * bitmapRelRect.width();
        posRect.bottom = posRect.top
                + (saveHeight / getHeight()) * bitmapRelRect.height();
        return posRect;
    }

    /**
     * Reads the marker's bounds straight from translation and scale, which is enough because the
     * matrix never holds rotation or skew.
     */
    private RectF getCurrentPosRect() {
        matrix.getValues(values);
        posRect.left = values[Matrix.MTRANS_X];
        posRect.top = values[Matrix.MTRANS_Y];
        posRect.right = posRect.left + currentPosBitmap.getWidth()
                * values[Matrix.MSCALE_X];
        posRect.bottom = posRect.top + currentPosBitmap.getHeight()
                * values[Matrix.MSCALE_Y];
        return posRect;
    }

    /**
     * The handle keeps its own size whatever the marker's scale, and sits just right of the
     * marker's top-right corner, outside it.
     */
    private RectF getCurrentSizeRect() {
        RectF posRect = getCurrentPosRect();
        sizeRect.left = posRect.right;
        sizeRect.top = posRect.top;
        sizeRect.right = sizeRect.left + currentSizeBitmap.getWidth();
        sizeRect.bottom = sizeRect.top + currentSizeBitmap.getHeight();

        return sizeRect;
    }

    private Mode determineModeFromTouch(float x, float y) {
        // The marker is checked first, so a touch on the edge the two share counts as a move.
        if (getCurrentPosRect().contains(x, y)) {
            return Mode.MOVE;
        } else if (getCurrentSizeRect().contains(x, y)) {
            return Mode.SCALE;
        }
        return Mode.NONE;
    }

    /**
     * Shows the active part in red and the other in gray; NONE turns both gray.
     */
    private void updateBitmapsType(Mode mode) {
        switch (mode) {
        case MOVE:
            currentPosBitmap = redPosBitmap;
            currentSizeBitmap = graySizeBitmap;
            break;
        case SCALE:
            currentPosBitmap = grayPosBitmap;
            currentSizeBitmap = redSizeBitmap;
            break;
        case NONE:
            currentPosBitmap = grayPosBitmap;
            currentSizeBitmap = graySizeBitmap;
            break;
        }
        invalidate();
    }

    /**
     * Converts drag distance into a scale change measured in units of twice the handle's size.
     * With a 120-pixel handle, dragging 240 pixels right gives +1.0 in x.
     */
    private PointF getScaleDiffFromTouch(PointF startTouch, float x, float y) {
        float dx = x - startTouch.x;
        float dy = y - startTouch.y;
        return new PointF(dx / currentSizeBitmap.getWidth() / 2.0f, dy
                / currentSizeBitmap.getHeight() / 2.0f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The handle is drawn after the marker, so it lies on top where the two meet.
        canvas.drawBitmap(currentPosBitmap, matrix, null);
        canvas.drawBitmap(currentSizeBitmap, null, getCurrentSizeRect(), null);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Only the first layout places the marker; later layouts, and a matrix restored from saved
        // state, keep their position.
        if (matrix == null) {
            matrix = new Matrix();
            matrix.postTranslate((right - left) / 4.0f, (bottom - top) / 4.0f);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            // The mode is fixed at the down event and holds for the whole gesture.
            currentMode = determineModeFromTouch(event.getX(), event.getY());
            if (currentMode != Mode.NONE) {
                // Snapshot the matrix and the start point; every later move is computed from
                // these.
                savedMatrix.set(matrix);
                touchStartPoint.set(event.getX(), event.getY());
                updateBitmapsType(currentMode);
            } else {
                // Touches that miss the marker are left to the base View.
                return super.onTouchEvent(event);
            }
            break;
        case MotionEvent.ACTION_UP:
            if (currentMode != Mode.NONE) {
                currentMode = Mode.NONE;
                updateBitmapsType(currentMode);
            } else {
                return super.onTouchEvent(event);
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (currentMode == Mode.MOVE) {
                // Restarting from the snapshot and adding the total offset since the start keeps
                // the marker under the finger without drift.
                matrix.set(savedMatrix);
                matrix.postTranslate(event.getX() - touchStartPoint.x,
                        event.getY() - touchStartPoint.y);
            } else if (currentMode == Mode.SCALE) {
                // Rewinding first means that values and posRect below describe the marker as it
                // was when the gesture started, so its centre stays fixed.
                matrix.set(savedMatrix);
                RectF posRect = getCurrentPosRect();
                PointF scaleDiff = getScaleDiffFromTouch(touchStartPoint,
                        event.getX(), event.getY());
                matrix.getValues(values);
                // Dragging right widens the marker and dragging up heightens it, since dy is
                // subtracted; each scale is kept at 0.1 or more. From scale 1 with a 120-pixel
                // handle, moving 120 pixels right and 60 up gives 1.5 by 1.25.
                float newScaleX = Math.max(0.1f, values[Matrix.MSCALE_X]
                        + scaleDiff.x);
                float newScaleY = Math.max(0.1f, values[Matrix.MSCALE_Y]
                        - scaleDiff.y);
                // postScale multiplies, so the ratio of new to saved scale is applied about the
                // saved centre, and the marker grows evenly on both sides.
                matrix.postScale(newScaleX / values[Matrix.MSCALE_X], newScaleY
                        / values[Matrix.MSCALE_Y], posRect.centerX(),
                        posRect.centerY());
            } else {
                return super.onTouchEvent(event);
            }
            break;
        default:
            return super.onTouchEvent(event);
        }
        // Any event handled here redraws the view and is consumed.
        invalidate();
        return true;
    }

}
