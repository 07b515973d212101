// Stand-in for the mColorPicker library's colour picker, written from the app's calls: a colour
// field (hue across; white at the top, the pure hue in the middle, black at the bottom) and, when
// shown, an alpha slider below it. A touch picks the colour under the finger.
package afzkl.development.mColorPicker.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The library's picker draws a saturation-value square with a separate vertical hue bar beside it.
 * This stub folds both into one field with hue running across, so a touch maps to a different
 * colour than in the library.
 */
public class ColorPickerView extends View {

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    private static final int[] HUES = { Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN,
            Color.BLUE, Color.MAGENTA, Color.RED };

    private int color = Color.BLACK;
    private boolean alphaSliderVisible;
    private int sliderTrackerColor = Color.WHITE;
    private int borderColor = Color.GRAY;
    private OnColorChangedListener listener;
    private final Paint paint = new Paint();
    private final RectF field = new RectF();
    private final RectF slider = new RectF();
    private boolean touchingSlider;
    // the colour field's gradients, built when the areas are laid out
    private Shader hues, whiteTop, blackBottom;

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color, boolean callback) {
        this.color = color;
        invalidate();
        if (callback && listener != null) {
            listener.onColorChanged(color);
        }
    }

    public int getColor() {
        return color;
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    public void setAlphaSliderVisible(boolean visible) {
        alphaSliderVisible = visible;
        layoutAreas();
        invalidate();
    }

    public void setSliderTrackerColor(int color) {
        sliderTrackerColor = color;
        invalidate();
    }

    public void setBorderColor(int color) {
        borderColor = color;
        invalidate();
    }

    public int getBorderColor() {
        return borderColor;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        layoutAreas();
    }

    private void layoutAreas() {
        float sliderHeight = alphaSliderVisible ? getHeight() / 8f : 0;
        field.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom() - sliderHeight * 1.5f);
        slider.set(field.left, getHeight() - getPaddingBottom() - sliderHeight, field.right,
                getHeight() - getPaddingBottom());
        float middle = field.centerY();
        hues = new LinearGradient(field.left, 0, field.right, 0, HUES, null,
                Shader.TileMode.CLAMP);
        whiteTop = new LinearGradient(0, field.top, 0, middle, Color.WHITE, Color.TRANSPARENT,
                Shader.TileMode.CLAMP);
        blackBottom = new LinearGradient(0, middle, 0, field.bottom, Color.TRANSPARENT,
                Color.BLACK, Shader.TileMode.CLAMP);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (field.isEmpty()) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setShader(hues);
        canvas.drawRect(field, paint);
        float middle = field.centerY();
        paint.setShader(whiteTop);
        canvas.drawRect(field.left, field.top, field.right, middle, paint);
        paint.setShader(blackBottom);
        canvas.drawRect(field.left, middle, field.right, field.bottom, paint);
        paint.setShader(null);

        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        float y = hsv[2] < 1f ? 1f - hsv[2] / 2f : hsv[1] / 2f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(sliderTrackerColor);
        canvas.drawCircle(field.left + hsv[0] / 360f * field.width(),
                field.top + y * field.height(), 8, paint);
        paint.setColor(borderColor);
        canvas.drawRect(field, paint);

        if (alphaSliderVisible) {
            paint.setStyle(Paint.Style.FILL);
            paint.setShader(new LinearGradient(slider.left, 0, slider.right, 0,
                    color & 0x00FFFFFF, color | 0xFF000000, Shader.TileMode.CLAMP));
            canvas.drawRect(slider, paint);
            paint.setShader(null);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(borderColor);
            canvas.drawRect(slider, paint);
            float x = slider.left + Color.alpha(color) / 255f * slider.width();
            paint.setColor(sliderTrackerColor);
            canvas.drawRect(x - 3, slider.top, x + 3, slider.bottom, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchingSlider = alphaSliderVisible && y >= slider.top;
        }
        if (touchingSlider) {
            float alpha = clamp((x - slider.left) / slider.width());
            setColor((color & 0x00FFFFFF) | (Math.round(alpha * 255) << 24), true);
        } else {
            float hue = clamp((x - field.left) / field.width()) * 360f;
            float t = clamp((y - field.top) / field.height());
            float[] hsv = t < 0.5f ? new float[] { hue, 2 * t, 1 }
                    : new float[] { hue, 1, 2 * (1 - t) };
            setColor(Color.HSVToColor(Color.alpha(color), hsv), true);
        }
        return true;
    }

    private static float clamp(float value) {
        return Math.max(0f, Math.min(1f, value));
    }
}
