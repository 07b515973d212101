package bizo.face_old.app;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView whose text size shrinks until its text fits the view's width and height. Views added
 * to a TextFitTextViewAggr share the size that the aggregator works out.
 */
public class TextFitTextView extends TextView {
	private float maxTextSize;
	private TextFitTextViewAggr aggr;

	public TextFitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		maxTextSize = getTextSize();
	}

	void setAggr(TextFitTextViewAggr aggr) {
		this.aggr = aggr;
	}

	/**
	 * The largest text size, at most max pixels, at which the text fits; max while the view has
	 * no size yet.
	 */
	float getFittingTextSize(float max) {
		float width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
		float height = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
		if (width <= 0 || height <= 0) {
			return max;
		}
		TextPaint paint = new TextPaint(getPaint());
		String text = getText().toString();
		float size = max;
		while (size > 1) {
			paint.setTextSize(size);
			Paint.FontMetrics metrics = paint.getFontMetrics();
			if (paint.measureText(text) <= width && metrics.descent - metrics.ascent <= height) {
				break;
			}
			size--;
		}
		return size;
	}

	void applyTextSize(float size) {
		if (size != getTextSize()) {
			setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
	}

	private void fit() {
		if (aggr != null) {
			aggr.fit();
		} else if (maxTextSize > 0) {
			applyTextSize(getFittingTextSize(maxTextSize));
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int before, int after) {
		super.onTextChanged(text, start, before, after);
		fit();
	}
}
