package ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import app.ui.FloatingIconView;

import util.DrawableLoader;

import zaltara.percentagecalculator.R;

/**
 * A selection handle: a floating icon that shows the left anchor (direction 0, the start handle)
 * or the right anchor (direction 1, the end handle).
 */
public class SettingsBaseView extends FloatingIconView {
    int direction;
    Drawable leftAnchor, rightAnchor;

    public SettingsBaseView(Context context, int width, int height, int position) {
        super(context, width, height, position);
        leftAnchor = DrawableLoader.getDrawable(context, R.drawable.ic_left_anchor);
        rightAnchor = DrawableLoader.getDrawable(context, R.drawable.ic_right_anchor);
        leftAnchor.setBounds(0, 0, width, height);
        rightAnchor.setBounds(0, 0, width, height);
        icon = leftAnchor;
    }

    public void setDirection(int direction) {
        this.direction = direction;
        icon = direction == 0 ? leftAnchor : rightAnchor;
        invalidate();
    }

    /** Half the width, positive for the left anchor and negative for the right one. */
    public float getOffset() {
        return (direction == 0 ? 0.5f : -0.5f) * width;
    }

    @Override
    public void setIconColor(int color) {
        leftAnchor.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        rightAnchor.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
}
