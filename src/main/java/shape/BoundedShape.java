/*
 * Keeps a bounds rectangle inset by half the stroke width, so a stroke centered on that edge stays
 * inside the shape's size.
 */
package shape;

import android.graphics.RectF;

public abstract class BoundedShape extends BaseShape {

    protected final RectF bounds = new RectF();

    public BoundedShape(float strokeWidth) {
        super(strokeWidth);
    }

    @Override
    protected void updatePath(float width, float height) {
        float inset = Math.max(0, strokeWidth * 0.5f);
        // With stroke 3 and size 100 x 50 this gives (1.5, 1.5, 98.5, 48.5). When the size is
        // smaller than the stroke, right can fall below left.
        bounds.set(inset, inset, width - inset, height - inset);
    }
}
