/*
 * Builds a closed Path for a panel inset by notchSize on every side, with a pointed tab reaching
 * out to a corner or to the middle of the top or bottom edge. Mode picks where the tab goes.
 * Corners are square when cornerRadius is 0 and rounded otherwise, and any other mode gives a
 * plain rounded rectangle. The path is rebuilt in updatePath whenever the size changes, then
 * filled and stroked inside a clip. On Android R and later the same path serves as the outline.
 */
package shape;

import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;

public class TabPathShape extends BaseShape {

    public static final int TAB_MODE_TOP_CENTER = 1;
    public static final int TAB_MODE_TOP_LEFT = 0;
    public static final int TAB_MODE_TOP_RIGHT = 2;
    /**
     * Width and height of the square box each corner arc is drawn in.
     */
    final float cornerDiameter;
    int mode;
    Path path = new Path();
    /**
     * One rectangle reused for every arc call, so no new object is made per corner.
     */
    RectF bounds = new RectF();
    float cornerRadius;
    float notchSize;

    public TabPathShape(float strokeWidth, int mode, float cornerRadius, float notchSize) {
        // The stroke is doubled because draw clips to the path before stroking. The outer half of
        // the stroke is cut off, which leaves a stroke of the requested width inside the edge.
        super(strokeWidth * 2);

        this.mode = mode;
        this.cornerRadius = cornerRadius;
        this.notchSize = notchSize;
        this.cornerDiameter = 2 * cornerRadius;
    }

    /**
     * Like the other helpers, this reads the width and height fields, which setSize assigns before
     * calling updatePath. arcTo first draws a straight line from the current point to the start of
     * the arc.
     */
    private void addBottomLeftArc(Path path) {
        bounds.set(notchSize, height - notchSize - cornerDiameter, notchSize + cornerDiameter, height - notchSize);
        // Each arc turns 90 degrees clockwise on screen: 0 to 90 is bottom right, 90 to 180 bottom
        // left, 180 to 270 top left, and 270 to 360 top right.
        path.arcTo(bounds, 90, 90);
    }

    private void addBottomRightArc(Path path) {
        bounds.set(width - notchSize - cornerDiameter, height - notchSize - cornerDiameter, width - notchSize, height - notchSize);
        path.arcTo(bounds, 0, 90);
    }

    private void addTopLeftArc(Path path) {
        bounds.set(notchSize, notchSize, cornerDiameter + notchSize, notchSize + cornerDiameter);
        path.arcTo(bounds, 180, 90);
    }

    private void addTopRightArc(Path path) {
        bounds.set(width - notchSize - cornerDiameter, notchSize, width - notchSize, notchSize + cornerDiameter);
        path.arcTo(bounds, 270, 90);
    }

    private void lineToBottomLeft(Path path) {
        path.lineTo(notchSize, height - notchSize);
    }

    private void lineToBottomRight(Path path) {
        path.lineTo(width - notchSize, height - notchSize);
    }

    private void lineToTopLeft(Path path) {
        path.lineTo(notchSize, notchSize);
    }

    private void lineToTopRight(Path path) {
        path.lineTo(width - notchSize, notchSize);
    }

    @Override
    public void draw(Canvas canvas, Paint paint, Paint stroke) {
        canvas.drawPath(path, paint);
        if (strokeWidth > 0) {
            stroke.setStrokeWidth(strokeWidth);
            // The clip stays on the canvas after this method; ShadowDrawable removes it with
            // restoreToCount.
            canvas.clipPath(path);
            canvas.drawPath(path, stroke);
        }
    }

    @Override
    public void buildOutline(Outline outline) {
        // Before Android R the outline is only the rounded body, so the tab casts no shadow there.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            outline.setPath(path);
        else
            outline.setRoundRect(Math.round(notchSize), Math.round(notchSize), Math.round(width - notchSize), Math.round(height - notchSize), cornerRadius);
    }

    @Override
    protected void updatePath(float width, float height) {
        // rewind clears the path but keeps its storage for reuse.
        path.rewind();

        switch(mode) {
            // The tab tip sits at the outer corner (0, 0) and joins the body at two points on its
            // top and left edges. With notchSize 10 these are (23, 10) and (10, 23). The top-left
            // corner is left out, since the tab takes its place.
            case TAB_MODE_TOP_LEFT:
                path.moveTo(0, 0);
                path.lineTo(2.3f * notchSize, notchSize);
                if (cornerRadius == 0) {
                    lineToTopRight(path);
                    lineToBottomRight(path);
                    lineToBottomLeft(path);
                } else {
                    addTopRightArc(path);
                    addBottomRightArc(path);
                    addBottomLeftArc(path);
                }
                path.lineTo(notchSize, 2.3f * notchSize);
                break;
            case TAB_MODE_TOP_CENTER:
                // The tip is at the middle of the top edge, and the tab's base spans 0.75
                // notchSize each side. With width 200 and notchSize 10 the path runs (100, 0) to
                // (107.5, 10), goes round all four corners, and returns to (92.5, 10).
                path.moveTo(0.5f * width, 0);
                path.lineTo(0.5f * width + 0.75f * notchSize, notchSize);
                if (cornerRadius == 0) {
                    lineToTopRight(path);
                    lineToBottomRight(path);
                    lineToBottomLeft(path);
                    lineToTopLeft(path);
                } else {
                   addTopRightArc(path);
                   addBottomRightArc(path);
                   addBottomLeftArc(path);
                   addTopLeftArc(path);
                }
                path.lineTo(0.5f * width - 0.75f * notchSize, notchSize);
                break;
            case TAB_MODE_TOP_RIGHT:
                // Mirror of the top-left tab: the tip is at (width, 0) and the top-right corner is
                // left out.
                path.moveTo(width, 0);
                path.lineTo(width - notchSize, notchSize * 2.3f);
                if (cornerRadius == 0) {
                    lineToBottomRight(path);
                    lineToBottomLeft(path);
                    lineToTopLeft(path);
                } else {
                    addBottomRightArc(path);
                    addBottomLeftArc(path);
                    addTopLeftArc(path);
                }
                path.lineTo(width - 2.3f * notchSize, notchSize);
                break;
            // Tip at the bottom-left corner (0, height), which replaces that corner; the body is
            // traced clockwise from the left edge.
            case 3:
                path.moveTo(0, height);
                path.lineTo(notchSize, height - 2.3f * notchSize);
                if (cornerRadius == 0) {
                    lineToTopLeft(path);
                    lineToTopRight(path);
                    lineToBottomRight(path);
                } else {
                    addTopLeftArc(path);
                    addTopRightArc(path);
                    addBottomRightArc(path);
                }
                path.lineTo(2.3f * notchSize, height - notchSize);
                break;
            case 4:
                // Tip at the middle of the bottom edge, with its base 0.75 notchSize each side of
                // center; all four corners are drawn.
                path.moveTo(0.5f * width, height);
                path.lineTo(0.5f * width - 0.75f * notchSize, height - notchSize);
                if (cornerRadius == 0) {
                    lineToBottomLeft(path);
                    lineToTopLeft(path);
                    lineToTopRight(path);
                    lineToBottomRight(path);
                } else {
                    addBottomLeftArc(path);
                    addTopLeftArc(path);
                    addTopRightArc(path);
                    addBottomRightArc(path);
                }
                path.lineTo(0.5f * width + 0.75f * notchSize, height - notchSize);
                break;
            case 5:
                // Tip at the bottom-right corner (width, height), which replaces that corner.
                path.moveTo(width, height);
                path.lineTo(width - 2.3f * notchSize, height - notchSize);
                if (cornerRadius == 0) {
                    lineToBottomLeft(path);
                    lineToTopLeft(path);
                    lineToTopRight(path);
                } else {
                    addBottomLeftArc(path);
                    addTopLeftArc(path);
                    addTopRightArc(path);
                }
                path.lineTo(width - notchSize, height - 2.3f * notchSize);
                break;
            default:
                // No tab: the body rectangle has its edges rounded to whole pixels, with corners
                // of cornerRadius.
                path.addRoundRect(
                        Math.round(notchSize),
                        Math.round(notchSize),
                        Math.round(width - notchSize),
                        Math.round(height - notchSize),
                        cornerRadius, cornerRadius,
                        Path.Direction.CW);
                break;
        }
        // Closes the outline back to its start, which for every tab mode is the tip.
        path.close();
    }
}
