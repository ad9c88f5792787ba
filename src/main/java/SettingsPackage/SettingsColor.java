/*
 * A settings row showing its title next to a colour swatch; tapping it opens a colour picker popup
 * placed near the swatch, and every colour picked there is stored and reported through
 * onColorChanged(index, settingKey, color). setValueColor pushes a colour set from outside into
 * the row and into the picker while it is open. measureHeight lays the title out in the width left
 * beside the swatch, centres a swatch half a row tall on the end side, and adds extra height from
 * pressProgress. setEnabled fades text and swatch between alpha 255 and 50, and calls hide on an
 * open picker when disabling.
 */
package SettingsPackage;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import resources.StyleableIds;

import app.ui.ColorPickerPopup;

import zaltara.percentagecalculator.BaseColorActivity;
import zaltara.percentagecalculator.R;

import zaltara.percentagecalculator.DimenConverter;
import util.FeedbackUtils;

public class SettingsColor extends SettingsItem {
    Paint backgroundPaint;
    Paint borderPaint;
    Paint valuePaint;
    Paint colorPaint;
    Paint darkPaint;
    Paint lightPaint;
    Paint shadowPaint;
    Paint alphaPaint;
    Paint tintPaint;
    Paint strokePaint;
    Paint outlinePaint;
    Path outlinePath;
    Drawable background;
    RectF hueRect;
    RectF valueRect;
    RectF saturationRect;
    RectF swatchRect;
    ValueAnimator fadeInAnimator;
    ValueAnimator fadeOutAnimator;
    ValueAnimator alphaAnimator;
    /**
     * Alpha for the text, the swatch and its stroke, moved by alphaAnimator.
     */
    int alpha = 255;
    /**
     * Current colour; starts from styled attribute index 0, defaulting to 0 when unset.
     */
    int color;
    int accentColor;
    /**
     * Reused on every click to read the view's window position.
     */
    int[] locationInWindow;
    float[] hsv;
    float cornerRadius;
    float swatchWidth;
    /**
     * Starts at 0; each unit adds 3.5 row heights to the measured height.
     */
    float pressProgress;
    /**
     * Non-null only between a click and the popup's dismissal.
     */
    ColorPickerPopup picker;
    boolean wasPressed;
    boolean animating;

    public SettingsColor(Context context, AttributeSet atts) {
        super(context, atts);

        // Type 3 rows are the ones Settings.resetItems collapses and the only type setValueColor
        // accepts.
        type = 3;

        hsv = new float[3];
        pressProgress = 0;
        wasPressed = false;
        animating = false;
        swatchRect = new RectF();

        fadeInAnimator = new ValueAnimator();
        fadeOutAnimator = new ValueAnimator();
        alphaAnimator = new ValueAnimator();

        locationInWindow = new int[2];

        TypedArray attributes = context.getTheme().obtainStyledAttributes(atts, StyleableIds.settingsColor, 0, 0);

        try {
            color = attributes.getInt(0, 0);
        } finally {
            attributes.recycle();
        }

        Color.colorToHSV(color, hsv);

        hueRect = new RectF();
        valueRect = new RectF();
        saturationRect = new RectF();

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(Color.GRAY);
        backgroundPaint.setStyle(Paint.Style.FILL);

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.GRAY);

        valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // A gray with the same brightness as the colour: hue and saturation are dropped, value
        // kept.
        valuePaint.setColor(Color.HSVToColor(new float[] {0, 0, hsv[2]}));
        valuePaint.setStyle(Paint.Style.FILL);

        colorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        colorPaint.setColor(color);
        colorPaint.setStyle(Paint.Style.FILL);

        lightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        lightPaint.setColor(ResourcesCompat.getColor(getResources(), R.color.translucent, null));

        darkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        darkPaint.setColor(ResourcesCompat.getColor(getResources(), R.color.dark_translucent, null));

        outlinePath = new Path();

        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setStyle(Paint.Style.FILL);
        // Black whose opacity grows as the colour darkens: value 1 gives alpha 0, value 0.2 gives
        // round(0.8 × 255) = 204.
        shadowPaint.setColor(Color.HSVToColor(Math.round((1f - hsv[2]) * 255), new float[] {0, 0, 0}));

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.GRAY);

        accentColor = getResources().getColor(R.color.appColor);

        alphaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        alphaPaint.setStyle(Paint.Style.FILL);
        alphaPaint.setColor(accentColor);

        tintPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tintPaint.setStyle(Paint.Style.FILL);
        tintPaint.setColor(accentColor);

        outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outlinePaint.setStyle(Paint.Style.STROKE);
        // Stroke width is given in dp and converted to pixels.
        outlinePaint.setStrokeWidth(DimenConverter.dpToPx(1.4f));
        outlinePaint.setColor(Color.BLACK);

        cornerRadius = getResources().getDimension(R.dimen.cornerRadius);

        setOnClickListener(this);
        background = getBackground();

        alphaAnimator.setDuration(300);

        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                alpha = (int) animator.getAnimatedValue();
                invalidate();
            }
        });
    }

    @Override
    protected void drawContent(Canvas canvas) {
        // Reset on every draw because the picker callback changes only the color field; the alpha
        // calls must follow, as setColor also replaces the paint's alpha with the colour's own.
        colorPaint.setColor(color);

        textPaint.setAlpha(alpha);
        colorPaint.setAlpha(alpha);
        strokePaint.setAlpha(alpha);

        // In right-to-left layout the swatch is on the left, so the text starts after a padding,
        // the swatch and another padding; otherwise it starts at the left padding.
        if (rtl) {
            canvas.save();
            canvas.translate(leftPadding * 2 + swatchWidth, topPadding);

            titleLayout.draw(canvas);

            canvas.restore();
        } else {
            canvas.save();
            canvas.translate(leftPadding, topPadding);

            titleLayout.draw(canvas);

            canvas.restore();
        }

        canvas.drawRect(swatchRect, colorPaint);
        canvas.drawRect(swatchRect, strokePaint);
    }

    @Override
    protected int measureHeight(int size, int width) {
        // Example: size 160 gives rowHeight 140 and swatchWidth 112; with width 1000 and paddings
        // of 20 the title gets 1000 − 20 − 20 − 112 − 20 = 828 pixels.
        rowHeight = (int) (size * 0.875f);
        swatchWidth = rowHeight * 0.8f;

        setLayouts((int) (width - leftPadding - rightPadding - swatchWidth - leftPadding));

        int result = (int) (topPadding + titleLayout.getHeight() + bottomPadding);

        // Keep at least the row height and centre the text vertically in it
        if (rowHeight > result) {
            result = rowHeight;
            topPadding = bottomPadding = (result - titleLayout.getHeight()) * 0.5f;
        }

        float swatchLeft;

        if (rtl) {
            swatchLeft = leftPadding;
        } else {
            swatchLeft = width - rightPadding - swatchWidth;
        }

        // The swatch is half a row tall and centred in the measured height: with result and
        // rowHeight both 140 it spans 35 to 105.
        swatchRect.set(swatchLeft, (result - rowHeight * 0.5f) * 0.5f, swatchLeft + swatchWidth, (result + rowHeight * 0.5f) * 0.5f);

        // Added after the swatch is placed, so the extra height lies below the swatch and the
        // text.
        result += Math.round(pressProgress * rowHeight * 3.5f);
        strokePaint.setStrokeWidth(Math.min(1, rowHeight * 0.01f));

        return result;
    }

    @Override
    public void onClick(View v) {
        // A new popup is built on each click; its listener keeps this row's colour and the
        // settings listener in step with the picker.
        FeedbackUtils.playClick();

        picker = new ColorPickerPopup(getContext());

        picker.setListener(new ColorPickerPopup.ColorListener() {
            @Override
            public void onColorChanged(int newColor) {
                color = newColor;

                if (listener != null)
                    listener.onColorChanged(index, settingKey, newColor);

                invalidate();
            }

            @Override
            public void onShow() {
            }

            @Override
            public void onDismiss() {
                // Dropping the reference stops setValueColor and setEnabled from reaching a
                // dismissed popup.
                picker = null;
            }
        });

        picker.setTitle(title);
        // Shown before its content size is read for positioning below.
        picker.show();

        getLocationInWindow(locationInWindow);

        // Centre the picker on the swatch, keeping it on the swatch's half of the screen
        float topPoint = locationInWindow[1] + swatchRect.centerY() - picker.getContentHeight() * 0.5f;
        float leftPoint;

        // The popup's horizontal centre is held on the swatch's side of the screen centre: with a
        // saved width of 1080, a swatch centre at 900 and a popup 400 wide, left-to-right gives
        // min(540, 900) − 200 = 340.
        if(rtl) {
            leftPoint = Math.max(BaseColorActivity.savedViewWidth * 0.5f, locationInWindow[0] + swatchRect.centerX()) - picker.getContentWidth() * 0.5f;
        } else {
            leftPoint = Math.min(BaseColorActivity.savedViewWidth * 0.5f, locationInWindow[0] + swatchRect.centerX()) - picker.getContentWidth() * 0.5f;
        }

        picker.setColorAndPosition(color, locationInWindow[0] + swatchRect.centerX(), locationInWindow[1] + swatchRect.centerY(), leftPoint, topPoint);
    }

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
    }

    @Override
    public void setValueColor(int newColor) {
        // An unchanged colour is ignored, so echoing the picker's own colour back causes no extra
        // update.
        if (type == 3 && newColor != color) {
            color = newColor;
            colorPaint.setColor(newColor);

            if (picker != null) {
                // Keeps an open picker showing the new colour.
                picker.setColor(newColor);
            }

            invalidate();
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

            // Disabling closes the picker so no colour can be picked while disabled.
            if(picker != null)
                picker.hide();
        }

        alphaAnimator.setIntValues(alpha, targetAlpha);
        alphaAnimator.start();

        // While a press highlight is shown or animating, alphaPaint fades back up to 255 over a
        // time proportional to the distance left: from alpha 102 that takes 300 × 153 / 255 = 180
        // ms.
        if(animating || wasPressed) {
            animating = true;

            // Both are cancelled first so an older fade cannot overwrite the new one.
            fadeInAnimator.cancel();
            fadeOutAnimator.cancel();

            fadeInAnimator = ValueAnimator.ofInt(alphaPaint.getAlpha(), 255);
            fadeInAnimator.setDuration((long) ((300 * (255.0f - alphaPaint.getAlpha())) / 255.0f));

            fadeInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    alphaPaint.setAlpha((int) animator.getAnimatedValue());
                    invalidate();
                }
            });

            fadeInAnimator.start();
        }

        super.setEnabled(isEnabled);
    }

    @Override
    public void setFont(Typeface typeface) {
        textPaint.setTypeface(typeface);
        requestLayout();
    }

    /**
     * The row has no second line, so this does nothing.
     */
    @Override
    public void setSmallTextColor(int color) { }
}
