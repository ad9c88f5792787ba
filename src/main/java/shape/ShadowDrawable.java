/*
 * A Drawable that paints a BaseShape with a fill paint and a stroke paint. The shape is sized to
 * the drawable bounds minus four insets, and it is drawn with the canvas moved to the inset
 * top-left corner. The drawable's own alpha is combined with each paint's alpha only while
 * drawing. The shape's outline is moved to the same corner, so views can cast shadows from it.
 */
package shape;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class ShadowDrawable extends Drawable {
	int alpha = 255;
	Paint strokePaint;
	Paint fillPaint;
	Rect padding;
	BaseShape shape;

	float insetLeft = 0, insetRight = 0, insetTop = 0, insetBottom = 0;

	public ShadowDrawable(BaseShape shape) {
		super();
		this.shape = shape;

		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint.setStyle(Paint.Style.STROKE);
	}

	/**
	 * Scales a paint alpha by the drawable alpha. Adding alpha >>> 7 turns 255 into 256, so full
	 * alpha leaves the value as it is: 200 with 255 gives 200, with 128 gives 200 * 129 >>> 8 =
	 * 100, with 0 gives 0.
	 */
	private static int multiplyAlpha(int paintAlpha, int alpha) {
		return (paintAlpha * (alpha + (alpha >>> 7))) >>> 8;
	}

	private void updateShapeBounds() {
		if (shape != null) {
			Rect bounds = getBounds();

			// Shape size is the bounds minus the insets; a negative result is clamped to 0 by
			// setSize.
			float width = bounds.width() - insetLeft - insetRight;
			float height = bounds.height() - insetTop - insetBottom;

			shape.setSize(width, height);
		}
	}

	public void setFillColor(int color) {
		// A new fill color drops any color filter that setColorFilter applied.
		fillPaint.setColorFilter(null);
		fillPaint.setColor(color);
		invalidateSelf();
	}

	public void setInsets(float left, float top, float right, float bottom) {
		this.insetLeft = left;
		this.insetTop = top;
		this.insetRight = right;
		this.insetBottom = bottom;

		updateShapeBounds();
		invalidateSelf();
	}

	public void setStrokeColor(int color) {
		strokePaint.setColorFilter(null);
		strokePaint.setColor(color);
		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();

		// The original paint alphas are saved so they can be put back after drawing; otherwise
		// they would shrink with every frame.
		int fillAlpha = this.fillPaint.getAlpha();
		int newFillAlpha = multiplyAlpha(fillAlpha, this.alpha);

		int strokeAlpha = this.strokePaint.getAlpha();
		int newStrokeAlpha = multiplyAlpha(strokeAlpha, this.alpha);

		this.fillPaint.setAlpha(newFillAlpha);
		this.strokePaint.setAlpha(newStrokeAlpha);

		// Nothing is drawn when both scaled alphas are zero or there is no shape.
		if ((newFillAlpha != 0 || newStrokeAlpha != 0) && shape != null) {
			int saveCount = canvas.save();

			// Moves the canvas to the inset corner, because shapes draw from (0, 0).
			canvas.translate(bounds.left + insetLeft, bounds.top + insetTop);
			shape.draw(canvas, fillPaint, strokePaint);
			// Undoes the translation, and any clipping a shape applied, before the paints are
			// restored.
			canvas.restoreToCount(saveCount);
		}

		this.fillPaint.setAlpha(fillAlpha);
		this.strokePaint.setAlpha(strokeAlpha);
	}

	@Override
	public int getAlpha() {
		return alpha;
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void getOutline(Outline outline) {
		if (shape != null) {
			shape.buildOutline(outline);
			// Moved to the inset corner, as draw moves the canvas.
			outline.offset((int) (getBounds().left + insetLeft), (int) (getBounds().top + insetTop));
			// The outline alpha follows the drawable alpha, so 128 gives about 0.5.
			outline.setAlpha(getAlpha() / 255f);
		}
	}

	@Override
	public boolean getPadding(Rect padding) {
		// When padding is null, the platform default is returned.
		if (this.padding != null) {
			padding.set(this.padding);
			return true;
		} else {
			return super.getPadding(padding);
		}
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		// Keeps the shape's size in step with the drawable whenever the view changes the bounds.
		updateShapeBounds();
	}

	@Override
	public void setAlpha(int alpha) {
		this.alpha = alpha;
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		// The filter applies only to the fill; the stroke keeps its own color.
		fillPaint.setColorFilter(cf);
		invalidateSelf();
	}

}
