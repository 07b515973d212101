// Stand-in for the mColorPicker library's colour panel, written from the app's calls: its colour
// inside a border, a thicker black border while it is active.
package afzkl.development.mColorPicker.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ColorPanelView extends View {
    private int color = Color.BLACK;
    private int borderColor = Color.GRAY;
    private boolean active;
    private ColorPickerView.OnColorChangedListener listener;
    private final Paint paint = new Paint();

    public ColorPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
        if (listener != null) {
            listener.onColorChanged(color);
        }
    }

    public int getColor() {
        return color;
    }

    public void setBorderColor(int color) {
        borderColor = color;
        invalidate();
    }

    public void setOnColorChangedListener(ColorPickerView.OnColorChangedListener listener) {
        this.listener = listener;
    }

    public void activate() {
        active = true;
        invalidate();
    }

    public void unactive() {
        active = false;
        invalidate();
    }

    public boolean isClicked() {
        return active;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float border = active ? 6 : 2;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawRect(border, border, getWidth() - border, getHeight() - border, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(border);
        paint.setColor(active ? Color.BLACK : borderColor);
        canvas.drawRect(border / 2, border / 2, getWidth() - border / 2, getHeight() - border / 2,
                paint);
    }
}
