/*
 * A settings row with a title and a smaller second line below it, both set from styled attributes,
 * which sends onMenuAction(index, settingKey) with click feedback when tapped. measureHeight sets
 * the second line's text size, builds both layouts and returns their stacked height plus line
 * spacing and paddings, with no minimum row height. setEnabled fades both lines between alpha 255
 * and 100; setSmallButtonText and setSmallTextColor change the second line.
 */
package SettingsPackage;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import resources.StyleableIds;

import util.FeedbackUtils;

public class SettingsDoubleLineButton extends SettingsItem {
    int smallTextColor;
    float textSize;
    String smallText;
    StaticLayout smallLayout;
    TextPaint smallPaint;
    ValueAnimator fadeAnimator;
    int alpha = 255;

    public SettingsDoubleLineButton(Context context, AttributeSet atts) {
        super(context, atts);

        type = 5;

        TypedArray attributes = context.getTheme().obtainStyledAttributes(atts, StyleableIds.settingsDoubleLineButton, 0, 0);

        try {
        // Styled attribute index 0 gives the second line's text and index 1 its colour, gray when
        // unset.
        smallText = attributes.getString(0);
        smallTextColor = attributes.getInt(1, Color.GRAY);
        } finally {
            attributes.recycle();
        }

        // A missing text becomes empty; otherwise the string concatenation in setLayouts would
        // render the word null.
        if(smallText == null)
            smallText = "";

        smallPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        smallPaint.setColor(smallTextColor);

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
        smallPaint.setAlpha(alpha);

        canvas.save();
        canvas.translate(leftPadding, topPadding);

        titleLayout.draw(canvas);
        // Moves down past the title and the gap so the second line starts beneath it.
        canvas.translate(0, titleLayout.getHeight() + lineSpacing);

        smallLayout.draw(canvas);

        canvas.restore();
    }

    @Override
    protected int measureHeight(int size, int width) {
        rowHeight = size;
        textSize = titleTextSize * 0.9f;
        // Set before setLayouts, since StaticLayout measures with the paint's current size; the
        // second line is 90% of the title size.
        smallPaint.setTextSize(textSize);

        setLayouts((int) (width - leftPadding - rightPadding));

        return (int) (topPadding + titleLayout.getHeight() + lineSpacing + smallLayout.getHeight() + bottomPadding);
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

    /**
     * Unlike the single-line button, focusability is left unchanged and disabled text keeps alpha
     * 100.
     */
    @Override
    public void setEnabled(boolean isEnabled) {
        int targetAlpha;

        if (isEnabled) {
            targetAlpha = 255;
        }
        else {
            targetAlpha = 100;
        }

        fadeAnimator.setIntValues(alpha, targetAlpha);
        fadeAnimator.start();

        super.setEnabled(isEnabled);
    }

    @Override
    public void setFont(Typeface typeface) {
        textPaint.setTypeface(typeface);
        smallPaint.setTypeface(typeface);
        requestLayout();
    }

    /**
     * layoutText is reused for both lines, so each layout is built right after its text is
     * prepared.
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

        titleLayout = new StaticLayout(layoutText, textPaint, width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);

        if (rtl) {
            layoutText = "\u200F" + smallText;
        } else {
            layoutText = "\u200E" + smallText;
        }

        smallLayout = new StaticLayout(layoutText, smallPaint, width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
    }

    public void setSmallButtonText(String text) {
        smallText = text;
        // requestLayout makes measureHeight rebuild the second layout with the new text and
        // height.
        invalidate();
        requestLayout();
    }

    /**
     * Only the colour changes, so a redraw is enough without remeasuring.
     */
    @Override
    public void setSmallTextColor(int color) {
        smallTextColor = color;
        smallPaint.setColor(color);
        invalidate();
    }
}
