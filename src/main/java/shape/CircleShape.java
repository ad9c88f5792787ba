/*
 * Draws an oval that fills its inset bounds, with an optional stroke, and reports a matching oval
 * outline.
 */
package shape;

import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Paint;

public class CircleShape extends BoundedShape {

	public CircleShape(float strokeWidth) {
		super(strokeWidth);
	}

	@Override
	public void draw(Canvas canvas, Paint paint, Paint stroke) {
		canvas.drawOval(bounds, paint);
		if (strokeWidth > 0) {
			// The stroke paint is shared through ShadowDrawable, so its width is set again on
			// every draw.
			stroke.setStrokeWidth(strokeWidth);
			canvas.drawOval(bounds, stroke);
		}
	}

	@Override
	public void buildOutline(Outline outline) {
		// Widens the bounds back by half the stroke so the outline covers the stroke's outer edge.
		// Rounding is inward: ceil for left and top, floor for right and bottom. A right edge of
		// 100.4 becomes 100.
		float inset = Math.max(0, strokeWidth * 0.5f);
		int left = (int) Math.ceil(bounds.left - inset);
		int top = (int) Math.ceil(bounds.top - inset);
		int right = (int) Math.floor(bounds.right + inset);
		int bottom = (int) Math.floor(bounds.bottom + inset);

		outline.setOval(left, top, right, bottom);
	}
}
