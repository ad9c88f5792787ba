package zaltara.percentagecalculator;

import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Finds the largest text size, in px, at which a text fits a width, a height or both. The Paint
 * passed in is left at the size tried last. An empty text or a size of 0 gives 0.
 */
public class TextSize {

	public static float textSizeForWidth(String text, Paint paint, float maxWidth) {
		return largestFit(text, paint, maxWidth, Float.MAX_VALUE);
	}

	public static float textSizeForHeight(String text, Paint paint, float maxHeight) {
		return largestFit(text, paint, Float.MAX_VALUE, maxHeight);
	}

	public static float textSizeForRect(String text, Paint paint, float maxWidth, float maxHeight) {
		return largestFit(text, paint, maxWidth, maxHeight);
	}

	/**
	 * Once the view is laid out, shrinks its text size so that its text fits inside the padding on
	 * one line; text that already fits keeps its size.
	 */
	public static void measure(final TextView view) {
		view.post(new Runnable() {
			@Override
			public void run() {
				float size = textSizeForRect(view.getText().toString(), new TextPaint(view.getPaint()),
						view.getWidth() - view.getPaddingLeft() - view.getPaddingRight(),
						view.getHeight() - view.getPaddingTop() - view.getPaddingBottom());
				if (size > 0 && size < view.getTextSize())
					view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			}
		});
	}

	private static float largestFit(String text, Paint paint, float maxWidth, float maxHeight) {
		if (text == null || text.length() == 0 || !(maxWidth > 0) || !(maxHeight > 0))
			return 0;

		// Text width and height grow about linearly with the size, so a size measured at 100 px
		// gives a first guess; twice that bounds the search from above.
		Rect bounds = new Rect();
		paint.setTextSize(100);
		paint.getTextBounds(text, 0, text.length(), bounds);
		float width = paint.measureText(text);
		float guess = Math.min(width > 0 ? 100 * maxWidth / width : Float.MAX_VALUE,
				bounds.height() > 0 ? 100 * maxHeight / bounds.height() : Float.MAX_VALUE);
		if (guess == Float.MAX_VALUE)
			return 0;

		float low = 0, high = guess * 2;
		for (int i = 0; i < 20; i++) {
			float size = (low + high) / 2;
			paint.setTextSize(size);
			paint.getTextBounds(text, 0, text.length(), bounds);
			if (paint.measureText(text) <= maxWidth && bounds.height() <= maxHeight)
				low = size;
			else
				high = size;
		}
		paint.setTextSize(low);
		return low;
	}
}
