/*
 * Base for shapes drawn by ShadowDrawable. It keeps a size and a stroke width, and rebuilds its
 * geometry through updatePath only when setSize gets a new size. Subclasses draw in local
 * coordinates starting at (0, 0) and describe the same area to an Outline for shadows.
 */
package shape;

import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Paint;

public abstract class BaseShape {
	protected float width;
	protected float height;
	protected float strokeWidth;

	public BaseShape(float strokeWidth) {
		this.strokeWidth = strokeWidth;
	}

	/**
	 * Negative sizes are clamped to 0. Width and height start at 0, so setSize(0, 0) on a new
	 * shape never calls updatePath, and the geometry keeps its initial state.
	 */
	public final void setSize(float width, float height) {
		if (width < 0)
			width = 0;
		if (height < 0)
			height = 0;

		if (this.width == width && this.height == height)
			return;

		// The fields are set before updatePath, because subclasses read them while building the
		// path.
		this.width = width;
		this.height = height;
		updatePath(width, height);
	}

	protected abstract void updatePath(float width, float height);

	public abstract void draw(Canvas canvas, Paint paint, Paint stroke);

	public abstract void buildOutline(Outline outline);
}
