/*
 * A RippleDrawable whose color is the given color in the pressed, focused or enabled state and
 * transparent otherwise. One constructor takes separate content and mask drawables. The other uses
 * its drawable only as the mask, so the ripple takes that drawable's shape but nothing else is
 * drawn.
 */
package shape;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.util.StateSet;

public class TintedRippleDrawable extends RippleDrawable {

    public TintedRippleDrawable(int color, Drawable content, Drawable mask) {
        super(createColorStateList(Color.TRANSPARENT, color), content, mask);
    }

    public TintedRippleDrawable(int color, Drawable content) {
        // Content is null and the drawable is the mask, so only the ripple is visible, clipped to
        // the drawable.
        super(createColorStateList(Color.TRANSPARENT, color), null, content);
    }

    private static ColorStateList createColorStateList(int defaultColor, int rippleColor) {
        // ColorStateList uses the first entry whose states all match, so the order matters. Any
        // enabled view gets the ripple color, and StateSet.NOTHING matches what is left, which is
        // a disabled view that is neither pressed nor focused.
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_pressed }, // pressed
                new int[] { android.R.attr.state_focused }, // focused
                new int[] { android.R.attr.state_enabled }, // enabled
                StateSet.NOTHING // default
        };
        int[] colors = new int[] {
                rippleColor,
                rippleColor,
                rippleColor,
                defaultColor
        };
        return new ColorStateList(states, colors);
    }
}
