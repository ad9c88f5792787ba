/*
 * A settings row that shows only its title and sends onMenuAction(index, settingKey) with click
 * feedback when tapped. measureHeight builds the title layout and keeps the row at least 0.875 of
 * the given size tall, centring the text; setEnabled fades the text between alpha 255 and 50 over
 * 300 ms.
 */
package SettingsPackage;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.view.View;

import util.FeedbackUtils;

public class SettingsButton extends SettingsItem {
    ValueAnimator fadeAnimator;
    /**
     * Current text alpha, moved by fadeAnimator and applied on each draw.
     */
    int alpha = 255;

    public SettingsButton(Context context, AttributeSet atts) {
        super(context, atts);

        setOnClickListener(this);

        fadeAnimator = new ValueAnimator();
        fadeAnimator.setDuration(300);

        fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                alpha = (int) animator.getAnimatedValue();
                invalidate();
            }
        });
    }

    @Override
    protected void drawContent(Canvas canvas) {
        textPaint.setAlpha(alpha);

        canvas.save();
        canvas.translate(leftPadding, topPadding);

        titleLayout.draw(canvas);

        canvas.restore();
    }

    /**
     * For a size of 160 the minimum row height is 140.
     */
    @Override
    protected int measureHeight(int size, int width) {
        rowHeight = (int) (size * 0.875f);

        setLayouts((int) (width - leftPadding - rightPadding));

        int result = (int) (topPadding + titleLayout.getHeight() + bottomPadding);

        // Keep at least the row height and centre the text vertically in it
        if (rowHeight > result) {
            result = rowHeight;
            // For rowHeight 140 and text height 60, each padding becomes 40. onMeasure restores
            // the base paddings before the next measure.
            topPadding = bottomPadding = (rowHeight - titleLayout.getHeight()) * 0.5f;
        }

        return result;
    }

    @Override
    public void onClick(View v) {
        FeedbackUtils.playClick();

        if (listener != null) {
            listener.onMenuAction(index, settingKey);
        }
    }

    @Override
    protected void reset() {

    }

    @Override
    public void setEnabled(boolean isEnabled) {
        int targetAlpha;

        if (isEnabled) {
            targetAlpha = 255;
            setFocusable(true);
        }
        else {
            targetAlpha = 50;
            setFocusable(false);
        }

        // Starting from the current alpha means a toggle during a fade continues from where it is
        // instead of jumping.
        fadeAnimator.setIntValues(alpha, targetAlpha);
        fadeAnimator.start();

        super.setEnabled(isEnabled);
    }

    /**
     * The typeface changes text metrics, so the row is measured again.
     */
    @Override
    public void setFont(Typeface typeface) {
        textPaint.setTypeface(typeface);
        requestLayout();
    }

    /**
     * Rebuilds the title layout at the given width each time, refreshing rtl from the current
     * layout direction.
     */
    public void setLayouts(int width) {
        if (getLayoutDirection() == LAYOUT_DIRECTION_RTL)
            rtl = true;
        else
            rtl = false;

        // Prefix with a direction mark so the text follows the layout direction
        if (rtl) {
            layoutText = "\u200F" + title;
        } else {
            layoutText = "\u200E" + title;
        }

        // No extra line spacing and no added font padding, so the layout height is just the text
        // lines.
        titleLayout = new StaticLayout(layoutText, textPaint, width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
    }

    /**
     * There is no second line to colour, so this does nothing.
     */
    @Override
    public void setSmallTextColor(int color) { }
}
