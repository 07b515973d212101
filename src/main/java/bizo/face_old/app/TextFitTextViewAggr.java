package bizo.face_old.app;

import java.util.ArrayList;
import java.util.List;

/**
 * Gives the views added to it one common text size: the largest that fits them all, and no more
 * than the given maximum in pixels.
 */
public class TextFitTextViewAggr {
	private final int maxTextSize;
	private final List<TextFitTextView> views = new ArrayList<TextFitTextView>();

	public TextFitTextViewAggr(int maxTextSize) {
		this.maxTextSize = maxTextSize;
	}

	public void addView(TextFitTextView view) {
		views.add(view);
		view.setAggr(this);
		fit();
	}

	void fit() {
		float size = maxTextSize;
		for (TextFitTextView view : views) {
			size = Math.min(size, view.getFittingTextSize(size));
		}
		for (TextFitTextView view : views) {
			view.applyTextSize(size);
		}
	}
}
