/*
 * Draws a clickable row with one of three tinted icons on the start side and a colour swatch on
 * the end side, and reports a click to a listener as the pair (type, valueColor). Sizes flow from
 * onMeasure, which makes the height a third of the width unless the height is fixed, into
 * onSizeChanged, which derives the paddings and the icon size and then calls layoutIcons to place
 * both rectangles. onDraw picks the icon by type and paints the swatch fill, then its gray border;
 * setType, setValueColor and setIconColor change state and redraw.
 */
package SettingsPackage;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import util.DrawableLoader;

import zaltara.percentagecalculator.R;

import util.FeedbackUtils;

public class CopyPasteColors extends View implements View.OnClickListener {
    /**
     * May stay null; a click then only plays the click feedback.
     */
    OnValueSelectedListener listener;
    /**
     * Chooses the icon in onDraw: 0 left, 1 center, 2 right; any other value draws the swatch
     * alone.
     */
    int type;
    RectF iconRect = new RectF();
    RectF swatchRect = new RectF();
    float leftPadding;
    float rightPadding;
    float topPadding;
    float bottomPadding;
    int viewWidth;
    int viewHeight;
    /**
     * Side length used for both the icon and the swatch, so each is a square the full inner height
     * tall.
     */
    float iconSize;
    int valueColor;
    int iconColor;
    Drawable leftIcon;
    Drawable centerIcon;
    Drawable rightIcon;
    Paint valuePaint;
    Paint borderPaint;

    final float spacing = 3f;

    public interface OnValueSelectedListener {
        void onValueSelected(int type, int value);
    }

    /**
     * valueColor is still 0 when the fill paint takes it, so the swatch fill is fully transparent
     * until setValueColor is called.
     */
    public CopyPasteColors(Context context, AttributeSet atts) {
        super(context, atts);

        valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        valuePaint.setColor(valueColor);
        valuePaint.setStyle(Paint.Style.FILL);

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.GRAY);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;

        leftIcon = DrawableLoader.getDrawable(context, R.drawable.paste_left);
        centerIcon = DrawableLoader.getDrawable(context, R.drawable.paste_center);
        rightIcon = DrawableLoader.getDrawable(context, R.drawable.paste_right);
        // Must follow the three loads, since it tints every icon.
        setIconColor(Color.BLACK);

        setClickable(true);
        setFocusable(true);
        setOnClickListener(this);
    }

    public void setListener(OnValueSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Writes the icon's centre in window coordinates into point[0] and point[1], so point needs at
     * least two slots; a view at window position (100, 200) with an icon centre of (100, 100)
     * gives (200, 300).
     */
    public void getCenterInWindow(float[] point) {
        int[] location = new int[2];
        getLocationInWindow(location);

        point[0] = location[0] + iconRect.centerX();
        point[1] = location[1] + iconRect.centerY();
    }

    /**
     * Reads the sizes set by onSizeChanged, so it gives useful rectangles only after the first
     * size change.
     */
    public void layoutIcons() {
        // The icon sits at the start side, the colour swatch at the end side
        if (getLayoutDirection() == LAYOUT_DIRECTION_LTR) {
            swatchRect.set(viewWidth - rightPadding - iconSize, topPadding, viewWidth - rightPadding, viewHeight - bottomPadding);
            iconRect.set(leftPadding, topPadding, leftPadding + iconSize, viewHeight - bottomPadding);
        } else {
            swatchRect.set(leftPadding, topPadding, leftPadding + iconSize, viewHeight - bottomPadding);
            iconRect.set(viewWidth - rightPadding - iconSize, topPadding, viewWidth - rightPadding, viewHeight - bottomPadding);
        }

        // Drawable bounds are integers, so the float rectangle is rounded; all three icons share
        // it, so changing type needs no relayout.
        leftIcon.setBounds(Math.round(iconRect.left), Math.round(iconRect.top), Math.round(iconRect.right), Math.round(iconRect.bottom));
        centerIcon.setBounds(Math.round(iconRect.left), Math.round(iconRect.top), Math.round(iconRect.right), Math.round(iconRect.bottom));
        rightIcon.setBounds(Math.round(iconRect.left), Math.round(iconRect.top), Math.round(iconRect.right), Math.round(iconRect.bottom));
    }

    @Override
    public void onClick(View v) {
        FeedbackUtils.playClick();

        if (listener != null) {
            listener.onValueSelected(type, valueColor);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        switch (type) {
            case 0:
                leftIcon.draw(canvas);
                break;
            case 1:
                centerIcon.draw(canvas);
                break;
            case 2:
                rightIcon.draw(canvas);
                break;
        }

        // Fill before border so the stroke stays visible on top of the colour.
        canvas.drawRect(swatchRect, valuePaint);
        canvas.drawRect(swatchRect, borderPaint);
    }

    /**
     * Every width mode takes the offered width as is. The wanted height is a third of it: for
     * width 600 that is 200, cut to 150 under an AT_MOST limit of 150, and kept at 200 when
     * unspecified.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int desiredWidth = widthSize;
        int desiredHeight = (int) (desiredWidth / 3f);

        if (widthMode == MeasureSpec.EXACTLY) {
            viewWidth = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            viewWidth = widthSize;
        } else {
            viewWidth = widthSize;
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            viewHeight = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            viewHeight = Math.min(desiredHeight, heightSize);
        } else {
            viewHeight = desiredHeight;
        }

        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        viewWidth = w;
        viewHeight = h;

        // All four paddings are 5% of the width, the vertical ones too. For 600 by 200 each
        // padding is 30 and iconSize is 140, so in left-to-right layout the icon spans 30 to 170
        // and the swatch 430 to 570.
        leftPadding = w * 0.05f;
        rightPadding = w * 0.05f;

        topPadding = w * 0.05f;
        bottomPadding = w * 0.05f;

        iconSize = h - bottomPadding - topPadding;

        layoutIcons();

        // The border is 1% of the height but never under 1 pixel; a height of 200 gives 2.
        borderPaint.setStrokeWidth(Math.max(1, viewHeight * 0.01f));
    }

    public void setIconColor(int color) {
        iconColor = color;

        // SRC_IN keeps each icon's shape and replaces its colour with the given one.
        leftIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        centerIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        rightIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN);

        invalidate();
    }

    public void setType(int type) {
        this.type = type;
        invalidate();
    }

    public void setValueColor(int color) {
        valueColor = color;
        valuePaint.setColor(color);
        invalidate();
    }
}
