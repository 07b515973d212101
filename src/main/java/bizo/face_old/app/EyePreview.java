/*
 * Shows a zoomed view of one eye region of a photo, with the eye layers painted over it.
 * setImageData converts the eye rectangle from fractions of the photo into photo pixels. onDraw
 * then builds a matrix that fits that region into the view's visible area, clips to it and draws
 * the photo through the matrix, so only the region shows, enlarged. The pupil and iris colours are
 * colour filters on the two paints passed to drawEye, and each setter triggers a redraw.
 */
package bizo.face_old.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class EyePreview extends ImageView {

    private Bitmap imageBitmap, eyeBitmap, irisBitmap;
    private RectF eyePos;
    private Rect localRect = new Rect();
    private RectF localRectF = new RectF();
    private Matrix matrix = new Matrix();
    private Paint pupilPaint, irisPaint;
    
    public EyePreview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        pupilPaint = new Paint();
        irisPaint = new Paint();
    }

    public EyePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        pupilPaint = new Paint();
        irisPaint = new Paint();
    }

    public EyePreview(Context context) {
        super(context);
        pupilPaint = new Paint();
        irisPaint = new Paint();
    }
    
    public void setImageData(Bitmap bitmap, Bitmap eyeBitmap, 
            Bitmap irisBitmap, RectF eyePos) {
        this.imageBitmap = bitmap;
        // Fractions become pixels: on an 800 by 600 photo, a left of 0.25 becomes 200 and a top of
        // 0.5 becomes 300.
        this.eyePos = new RectF(eyePos.left * bitmap.getWidth(), 
                                eyePos.top * bitmap.getHeight(), 
                                eyePos.right * bitmap.getWidth(), 
                                eyePos.bottom * bitmap.getHeight());
        this.irisBitmap = irisBitmap;
        this.eyeBitmap = eyeBitmap;
        super.setImageBitmap(bitmap);
    }
 
    public void setPupilColor(int color) {
        pupilPaint.setColorFilter(
                new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        invalidate();
    }
    
    public void setIrisColor(int color) {
        irisPaint.setColorFilter(
                new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        invalidate();
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        // The ImageView's own drawing is never used, so the view stays blank until setImageData
        // has run.
        if (imageBitmap == null || eyePos == null) {
            return;
        }
        getLocalVisibleRect(localRect);
        localRectF.set(localRect);
        // CENTER keeps the region's aspect ratio and centres it, so it may not fill the view.
        // Mapping eyePos through the same matrix gives exactly the rectangle it occupies, which
        // the clip and the eye layers then use.
        matrix.setRectToRect(eyePos, localRectF, Matrix.ScaleToFit.CENTER);
        matrix.mapRect(localRectF, eyePos);
        canvas.clipRect(localRectF);
        canvas.drawBitmap(imageBitmap, matrix, null);
        drawEye(canvas, eyeBitmap, irisBitmap, localRectF, pupilPaint, irisPaint);
    }

    /** Draws the eye layers over the photo already on the canvas, fitted into rect. */
    static void drawEye(Canvas canvas, Bitmap eyeBitmap, Bitmap irisBitmap, RectF rect,
            Paint pupilPaint, Paint irisPaint) {
        canvas.drawBitmap(eyeBitmap, null, rect, null);
        canvas.drawOval(rect, pupilPaint);
        canvas.drawBitmap(irisBitmap, null, rect, irisPaint);
    }

}
