/*
 * Draws a rectangle with rounded corners that fills its inset bounds, with an optional stroke. It
 * reports an outline of the same shape, which ShadowDrawable uses for shadows.
 */
package shape;

import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Paint;

public class RoundRectShape2 extends BoundedShape {

	/**
	 * Used for both the x and y corner radii, in drawing and in the outline.
	 */
	protected final float radius;

	public RoundRectShape2(float strokeWidth, float radius) {
		super(strokeWidth);
		this.radius = radius;
	}

	@Override
	public void draw(Canvas canvas, Paint paint, Paint stroke) {
		// The fill is drawn first so the stroke lies on top of it.
		canvas.drawRoundRect(bounds, radius, radius, paint);

		if (strokeWidth > 0) {
			stroke.setStrokeWidth(strokeWidth);
			canvas.drawRoundRect(bounds, radius, radius, stroke);
		}
	}

	@Override
	public void buildOutline(Outline outline) {
		// The outline extends half a stroke past the bounds, with its edges rounded inward to
		// whole pixels, and keeps the same corner radius as the drawn shape.
		float inset = Math.max(0, strokeWidth * 0.5f);
		int left = (int) Math.ceil(bounds.left - inset);
		int top = (int) Math.ceil(bounds.top - inset);
		int right = (int) Math.floor(bounds.right + inset);
		int bottom = (int) Math.floor(bounds.bottom + inset);

		outline.setRoundRect(left, top, right, bottom, radius);
	}
}
