/*
 * Keeps the latest inset readings in public fields, and paints the bottom, left and right
 * system-bar strips with a paint that starts transparent. onApplyWindowInsets updates the fields,
 * calls invalidate so that onDraw uses the new widths, then passes the same insets to every child
 * and returns them unchanged.
 */
package UtilitiesPackage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.DisplayCutout;
import android.view.RoundedCorner;
import android.view.WindowInsets;
import android.widget.FrameLayout;

/**
 * A frame that records the window insets (system bars, rounded corners, display cutout) and hands
 * them on to its children unconsumed. It paints the navigation bar areas in the colour given to
 * setNavigationBackground.
 */
public class PassAllInsetsFrameLayout extends FrameLayout {
    public int leftInset, topInset, rightInset, bottomInset;
    public int topLeftCornerInset, topRightCornerInset, bottomLeftCornerInset, bottomRightCornerInset;
    public int cutoutInset;
    Paint navigationPaint = new Paint();

    public PassAllInsetsFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FrameLayout skips onDraw by default; without this call the bar strips would never be
        // painted.
        setWillNotDraw(false);
        navigationPaint.setColor(Color.TRANSPARENT);
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        leftInset = insets.getSystemWindowInsetLeft();
        topInset = insets.getSystemWindowInsetTop();
        rightInset = insets.getSystemWindowInsetRight();
        bottomInset = insets.getSystemWindowInsetBottom();

        // Rounded corners exist only from API 31; on older releases the corner fields stay 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            topLeftCornerInset = cornerRadius(insets.getRoundedCorner(RoundedCorner.POSITION_TOP_LEFT));
            topRightCornerInset = cornerRadius(insets.getRoundedCorner(RoundedCorner.POSITION_TOP_RIGHT));
            bottomLeftCornerInset = cornerRadius(insets.getRoundedCorner(RoundedCorner.POSITION_BOTTOM_LEFT));
            bottomRightCornerInset = cornerRadius(insets.getRoundedCorner(RoundedCorner.POSITION_BOTTOM_RIGHT));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            DisplayCutout cutout = insets.getDisplayCutout();
            // The cutout becomes one number, the largest of its four safe insets: left 0, top 80,
            // right 0 and bottom 0 give 80. No cutout gives 0.
            cutoutInset = cutout == null ? 0 : Math.max(Math.max(cutout.getSafeInsetLeft(), cutout.getSafeInsetTop()),
                    Math.max(cutout.getSafeInsetRight(), cutout.getSafeInsetBottom()));
        }

        invalidate();

        // Each child gets the same insets object, so no child sees what another child consumed.
        for (int i = 0; i < getChildCount(); i++)
            getChildAt(i).dispatchApplyWindowInsets(insets);

        return insets;
    }

    static int cornerRadius(RoundedCorner corner) {
        return corner == null ? 0 : corner.getRadius();
    }

    public void setNavigationBackground(int color) {
        navigationPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only the bottom, left and right strips are painted; the top status-bar area is left as
        // it is.
        canvas.drawRect(0, getHeight() - bottomInset, getWidth(), getHeight(), navigationPaint);
        canvas.drawRect(0, 0, leftInset, getHeight(), navigationPaint);
        canvas.drawRect(getWidth() - rightInset, 0, getWidth(), getHeight(), navigationPaint);
    }
}
