/*
 * Draws a single drawable scaled to fit inside the padded area with its aspect ratio kept,
 * optionally tinted with one color. The drawable comes from the resource id at styled attribute
 * index 0 or from setDrawable. updateBounds computes its bounds on every size change, and
 * setDrawable calls it too once the view has a nonzero size. setColor keeps its filter, so a
 * drawable set later is tinted as well.
 */
package ZendaTix;

import resources.StyleableIds;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import util.DrawableLoader;

public class SimpleImageView extends View {
    ColorFilter colorFilter;
    Drawable drawable;

    public SimpleImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attributeSet, StyleableIds.SimpleImageView, 0, 0);
        drawable = DrawableLoader.getDrawable(context, typedArray.getResourceId(0, -1));
        typedArray.recycle();
    }

    private void updateBounds() {
        if (drawable != null) {
            int width = (getWidth() - getPaddingLeft()) - getPaddingRight();
            int height = (getHeight() - getPaddingTop()) - getPaddingBottom();
            // Example: a 200×100 padded area and a 50×50 drawable give widthScale 4 and
            // heightScale 2.
            float widthScale = ((float) width) / ((float) drawable.getIntrinsicWidth());
            float heightScale = ((float) height) / ((float) drawable.getIntrinsicHeight());
            // Fit inside the padded area, keeping the aspect ratio and centring on the free axis
            if (widthScale > heightScale) {
                int inset = (int) ((width - (int) (heightScale * drawable.getIntrinsicWidth())) * 0.5f);
                drawable.setBounds(getPaddingLeft() + inset, getPaddingTop(), (getPaddingLeft() + width) - inset, getPaddingTop() + height);
                return;
            }
            int inset = (int) ((height - (int) (widthScale * drawable.getIntrinsicHeight())) * 0.5f);
            drawable.setBounds(getPaddingLeft(), getPaddingTop() + inset, getPaddingLeft() + width, (getPaddingTop() + height) - inset);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawable != null) {
            drawable.draw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        updateBounds();
    }

    public void setColor(int color) {
        // SRC_IN keeps the drawable's alpha and replaces its colors, so the shape is drawn in the
        // flat tint.
        colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
        if (drawable != null) {
            drawable.setColorFilter(colorFilter);
        }
        invalidate();
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        if (colorFilter != null) {
            drawable.setColorFilter(colorFilter);
        }
        // Before the first layout the size is zero; onSizeChanged sets the bounds then.
        if (getWidth() > 0) {
            if (getHeight() > 0) {
                updateBounds();
            }
        }
        invalidate();
    }
}
