/*
 * Stacks tinted drawables in one view, each scaled to fit the padded area with its aspect ratio
 * kept and centred, and draws them in insertion order so later layers paint over earlier ones.
 * drawables and colors are parallel lists indexed by layer; bounds are recomputed on each size
 * change and on addLayer once the view has a size.
 */
package ZendaTix;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class LayeredImageView extends View {

    ArrayList drawables = new ArrayList();
    ArrayList colors = new ArrayList();

    public LayeredImageView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    private void updateLayerBounds(){
        for (int i = 0; i < drawables.size(); i++) {
            Drawable d = (Drawable) drawables.get(i);
            int maxWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            int maxHeight = getHeight() - getPaddingTop() - getPaddingBottom();
            float widthRatio = (float) maxWidth / d.getIntrinsicWidth();
            float heightRatio = (float) maxHeight / d.getIntrinsicHeight();

            // The smaller ratio is the limiting axis. For a 100x50 area and a 20x20 drawable, the
            // ratios are 5 and 2.5, so the width is 50, left is 25, and the drawable spans x from
            // paddingLeft + 25 to paddingLeft + 75.
            if (widthRatio > heightRatio) {

                int width = (int) (heightRatio * d.getIntrinsicWidth());
                int left = (int) (0.5f*((float)maxWidth - width));
                d.setBounds(getPaddingLeft() + left, getPaddingTop(), getPaddingLeft() + maxWidth - left, getPaddingTop() + maxHeight);

            } else {

                int height = (int) (widthRatio * d.getIntrinsicHeight());
                int top = (int) (0.5f*((float)maxHeight - height));
                d.setBounds(getPaddingLeft(), getPaddingTop() + top, getPaddingLeft() + maxWidth , getPaddingTop() + maxHeight - top);

            }
        }
    }

    public void addLayer(Drawable drawable, int color){
        drawables.add(drawable);
        colors.add(color);
        // SRC_IN replaces each layer's colours with the given one while keeping its shape.
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        // Before layout the size is zero; onSizeChanged sets the bounds later.
        if(getWidth()>0 && getHeight()>0){
            updateLayerBounds();
        }
        invalidate();
    }

    public void setLayerColor(int color,int layer){
        // A layer index at or beyond the layer count changes nothing but still triggers a redraw.
        if(drawables.size()>layer){
            colors.set(layer,color);
            ((Drawable)drawables.get(layer)).setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for(int i=0;i<drawables.size();i++){
            Drawable drawable = (Drawable) drawables.get(i);
            if(drawable!=null){
                drawable.draw(canvas);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateLayerBounds();
    }
}
