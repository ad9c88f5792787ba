/*
 * Shows one of two anchor drawables, chosen by setDirection, and reports a horizontal offset of
 * half its width whose sign follows the direction; drawing and sizing come from FloatingIcon.
 */
package zaltara.percentagecalculator;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

public class AnchorIcon extends FloatingIcon {
    public static final int LEFT_ANCHOR = 0;
    public static final int RIGHT_ANCHOR = 1;

    int direction = LEFT_ANCHOR;
    Drawable leftAnchorDrawable;
    Drawable rightAnchorDrawable;

    public AnchorIcon(Context context) {
        super(context);
    }

    public AnchorIcon(Context context, int width, int height, int ID) {
        super(context, width, height, ID);

        // mutate() gives each drawable its own state, so the color filters set below do not alter
        // other drawables loaded from the same resource.
        leftAnchorDrawable =  AppCompatResources.getDrawable(context, R.drawable.ic_left_anchor).mutate();
        rightAnchorDrawable =  AppCompatResources.getDrawable(context, R.drawable.ic_right_anchor).mutate();
        leftAnchorDrawable.setBounds(0,0, width,height);
        rightAnchorDrawable.setBounds(0,0, width,height);
        drawable = leftAnchorDrawable;
    }

    @Override
    public void setIconColor(int newColor) {
        // Both drawables are tinted so the color holds after the direction switches.
        leftAnchorDrawable.setColorFilter(newColor, PorterDuff.Mode.SRC_IN);
        rightAnchorDrawable.setColorFilter(newColor, PorterDuff.Mode.SRC_IN);
    }

    public void setDirection(int newDirection) {
        direction = newDirection;
        // Any value other than LEFT_ANCHOR selects the right drawable.
        if (direction == LEFT_ANCHOR) {
            drawable = leftAnchorDrawable;
        } else {
            drawable = rightAnchorDrawable;
        }

        invalidate();
    }

    public int getDirection() {
        return direction;
    }

    public float getOffset() {
        // With setWidth 40, a left anchor gives 20 and a right anchor gives -20.
        float dirFactor = LEFT_ANCHOR == direction ? 0.5f : -0.5f;
        return dirFactor * setWidth;
    }
}
