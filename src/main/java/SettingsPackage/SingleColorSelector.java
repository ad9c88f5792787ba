/*
 * Custom Android view for picking one color, with a title row showing a swatch of the current
 * color, a hue/saturation wheel drawn from a bitmap, and a vertical brightness slider. The current
 * color lives in hsv and valueColor. Touch drags and shift plus D-pad keys move the wheel
 * crosshair or the slider knob, then updateColorFromHue or updateColorFromValue recompute the
 * color, notify colorListener and redraw. onMeasure derives all geometry from the width, and
 * onSizeChanged derives the wheel radius and slider clip path from it, so both must run before
 * onDraw. Both bitmaps are static, built once and shared by all instances.
 */
package SettingsPackage;

import resources.StyleableIds;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import zaltara.percentagecalculator.DimenConverter;
import zaltara.percentagecalculator.R;

public class SingleColorSelector extends View {

    /**
     * Receives each color change made by touch or key input, together with colorIndex and the view
     * id captured in initPaints, so one listener can tell several selectors apart.
     */
    public interface ColorChangeListener {
        void onColorChanged(int colorIndex, int viewId, int newColor);
    }

    /**
     * Built only by setLayouts, which onMeasure calls, so onMeasure must run before onDraw, which
     * reads its size and draws it.
     */
    StaticLayout titleLayout;

    TextPaint textPaint;

    /**
     * Width and height of the color swatch rectangle in the title row, as onDraw uses them.
     */
    float arrowWidth, arrowHeight;
    int arrowSize;
    float leftPadding, margin;

    Paint swatchPaint, borderFillPaint, strokePaint, focusPaint, focusHighlightPaint, overlayPaint, tickPaint;
    float borderWidth, borderScale;
    float textSize;

    /**
     * Half the wheel width, set in onSizeChanged; a crosshair this far from the wheel center means
     * saturation 1.
     */
    float hueRadius;

    public ColorChangeListener colorListener;

    /**
     * Rounded rectangle matching sliderRect, used to clip the square gradient bitmap so the slider
     * gets rounded ends.
     */
    Path clipPath;
    RectF sliderRect;
    RectF innerSliderRect, outerSliderRect;
    Paint knobPaint;
    float insetSize;
    /**
     * sliderValue is the knob offset in pixels from the top of sliderRect, kept between 0 and
     * sliderRect.height() minus sliderRect.width().
     */
    float sliderHeight, sliderValue, sliderWidth;
    final float sliderDivisor = 5.0f;


    String titleText;

    //variables for dimensioning
    float padding, unitSize, rowHeight;

    /**
     * Static, so they are created lazily once and then reused by every instance of the view.
     */
    static Bitmap valueBitmap, hueBitmap;

    //for touch handling
    float touchStartY;

    int colorIndex;
    int viewId, viewHeight, viewWidth;
    int textColor, valueColor;

    /**
     * Hue in degrees 0 to 360, saturation 0 to 1 and brightness 0 to 1; the knob position, the
     * overlay darkness and the crosshair are derived from it when drawing.
     */
    float[] hsv = new float[3];

    /**
     * Set when a press starts in the title row, so the rest of that gesture goes to the default
     * View click handling instead of the color controls.
     */
    boolean titleBandPressed;
    boolean hueDragging, valueDragging;
    RectF hueRect;
    RectF hueOuterRect;

    /**
     * focusMode picks which control key input addresses and which part of the view the focus
     * rectangle covers.
     */
    final int focusValueIndex = 0, focusHueIndex = 1;
    int focusMode = 0;

    /**
     * Crosshair position in view pixels; NaN means onDraw recomputes it from hsv before drawing.
     */
    float thumbX = Float.NaN, thumbY = Float.NaN, crosshairHalfLength;
    /**
     * Pixels moved per shift plus arrow press. It grows by one on each repeated press up to 10 and
     * is reset to 1 on any key release.
     */
    int stepSize = 1;
    /**
     * tmpHsv keeps hue and saturation at zero, so copying only the brightness into it yields a
     * gray of the current brightness.
     */
    float[] blackHsv = {0f, 0f, 0f};
    float[] tmpHsv = new float[] { 0f, 0f, 0f};

    Paint crosshairPaint;
    RectF focusRect;
    /**
     * True while a shift key is held, which draws an extra highlight over the focused control.
     */
    boolean keyHighlighted = false;

    public SingleColorSelector(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        sliderRect = new RectF();
        innerSliderRect = new RectF();
        outerSliderRect = new RectF();
        hueRect = new RectF();
        hueOuterRect = new RectF();
        focusRect = new RectF();

        // The attributes are read by index into the styleable array, and recycling in finally
        // releases the TypedArray even if a read throws.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, StyleableIds.SINGLE_COLOR_SELECTOR,
                0, 0);

        try {
            titleText = a.getString(1);

            textColor = a.getInt(0, Color.BLACK);
            valueColor = a.getInt(2, Color.TRANSPARENT);


        } finally {
            a.recycle();
        }

        // A missing title attribute yields null, which is replaced so setLayouts always has text
        // to lay out.
        if (titleText == null) {
            titleText = "";
        }

        // Runs after the attribute reads because initPaints converts valueColor to hsv and colors
        // the text with textColor.
        initPaints();

    }

    /**
     * Returns the direction of the vector from (x2, y2) to (x, y) in degrees 0 to 360, with screen
     * y growing downward. acos of x over the length gives 0 to 180, and a negative y mirrors it to
     * 360 minus that. Example: vector (0, -10) gives length 10, acos(0) = 90, and since y < 0 the
     * result is 270. A zero-length vector returns 0 rather than dividing by zero.
     */
    private float angleBetween(float x, float y, float x2, float y2) {
        x-=x2;
        y-=y2;

        float h = hypot(x,y);

        if (h == 0f) {
            return 0;
        }

        // Capping x at h keeps the ratio at most 1 under float rounding, so acos never sees a
        // value above 1.
        float res = (float) (Math.acos(Math.min(x, h) / h) * 180 / Math.PI);

        if (y < 0) {
            return 360 - res;
        } else {
            return res;
        }
    }

    /**
     * Distance in units of the radius, so 1 is the wheel rim: with radius 100, a point 50 px away
     * gives 0.5.
     */
    private float distanceRatio(float x, float y, float x2, float y2, float radius) {
        return hypot(x - x2, y - y2) / radius;
    }

    private float hypot(float x, float y) {

        return (float)Math.sqrt(x*x + y*y);

    }

    /**
     * The title band is the top strip of height sliderHeight across the full width; the
     * comparisons are strict, so points on its edges count as outside.
     */
    private boolean isInsideTitleBand(MotionEvent event) {
        return (
                event.getX() > 0 &&
                event.getX() < viewWidth &&
                event.getY() > 0 &&
                event.getY() < sliderHeight
                );
    }
    /**
     * Compares squared distances with the radius widened by margin, so touches just outside the
     * rim still grab the wheel.
     */
    private boolean isInsideHueCircle(MotionEvent event) {

        return (Math.pow(event.getX() - hueRect.centerX(), 2) + Math.pow(event.getY() - hueRect.centerY(), 2) < (hueRadius + margin) * (hueRadius + margin));
    }

    /**
     * Tests against the knob rectangle grown by margin on each side, so only touches near the knob
     * start a value drag.
     */
    private boolean isInsideValueSlider(MotionEvent event) {

        return (
                event.getX() > outerSliderRect.left - margin &&
                event.getX() < outerSliderRect.right + margin &&
                event.getY() > outerSliderRect.top - margin &&
                event.getY() < outerSliderRect.bottom + margin
        );

    }

    public void initPaints() {

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

        textPaint.setColor(textColor);
        // The id is captured once here; a later setId does not reach the listener callbacks.
        viewId = getId();
        android.graphics.Color.colorToHSV(valueColor, hsv);

        borderFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderFillPaint.setColor(Color.GRAY);
        borderFillPaint.setStyle(Paint.Style.FILL);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.GRAY);

        knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The knob shows only the brightness, as a gray with hue and saturation zero.
        knobPaint.setColor(android.graphics.Color.HSVToColor(new float[]{0, 0, hsv[2]}));

        knobPaint.setStyle(Paint.Style.FILL);

        focusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        focusPaint.setColor(ResourcesCompat.getColor(getResources(), R.color.selectorFocus, null));

        focusHighlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        focusHighlightPaint.setColor(ResourcesCompat.getColor(getResources(), R.color.selectorFocusHighlight, null));


        swatchPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        swatchPaint.setColor(valueColor);
        swatchPaint.setStyle(Paint.Style.FILL);

        initValueBitmap();
        loadHueBitmap();

        clipPath = new Path();

        overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        overlayPaint.setStyle(Paint.Style.FILL);
        // Black with alpha 255 times (1 − brightness) darkens the wheel to match: brightness 1
        // gives a transparent overlay, and 0.5 gives alpha 128.
        overlayPaint.setColor(
                android.graphics.Color.HSVToColor(
                        Math.round(255 * (1f-hsv[2])),
                        new float[] {0f, 0f, 0f}
                ));

        tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tickPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setColor(Color.GRAY);
        // Clickable and focusable let the title band use the default click handling and let the
        // view take key focus.
        setClickable(true);
        setFocusable(true);

        arrowSize = getResources().getColor(R.color.standardBackground);

        crosshairPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        crosshairPaint.setStyle(Paint.Style.STROKE);
        crosshairPaint.setStrokeWidth(DimenConverter.dpToPx(1.4f));
        crosshairPaint.setColor(Color.BLACK);
        crosshairHalfLength = getResources().getDimension(R.dimen.crosshair_half_length);
    }

    /**
     * Decoded only while the shared static bitmap is still null, so later instances reuse it.
     */
    public void loadHueBitmap() {
        if (hueBitmap ==null) {
            hueBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.hue_wheel);

        }
    }

    /**
     * Turns the crosshair position into hue (its angle around the wheel center) and saturation
     * (its distance ratio), keeping the brightness in hsv[2]. A crosshair outside the rim is
     * projected back onto the rim along the same angle. Example: radius 100 and thumb 150 px right
     * of center give angle 0 and ratio 1.5, so the thumb moves to 100 px right with hue 0 and
     * saturation 1.
     */
    public void updateColorFromHue() {
        float angle = angleBetween(thumbX, thumbY, hueRect.centerX(), hueRect.centerY());
        float distRatio = distanceRatio(thumbX, thumbY, hueRect.centerX(), hueRect.centerY(), hueRadius);

        if (distRatio > 1) {
            thumbX = (float) (hueRect.centerX() + hueRadius * 1f *
                    Math.cos(angle * Math.PI / 180));
            thumbY = (float) (hueRect.centerY() + hueRadius * 1f *
                    Math.sin(angle * Math.PI / 180));
            distRatio = 1f;
        }

        hsv[0] = angle;
        hsv[1] = distRatio;
        valueColor = android.graphics.Color.HSVToColor(hsv);

        if (colorListener != null) {
            colorListener.onColorChanged(colorIndex, viewId, valueColor);
        }

        invalidate();

    }

    /**
     * Called from onDraw on each frame, so it follows layout direction and size. The rectangle
     * spans from just above the wheel rows to the bottom: for the value control it covers the
     * slider side, the left 19 percent in LTR and the right 19 percent in RTL, and for the hue
     * control it covers the rest.
     */
    public void updateFocusRect() {
        switch (focusMode) {
            case focusValueIndex:
                if (getLayoutDirection() == LAYOUT_DIRECTION_LTR) {
                    focusRect.set(0f, sliderHeight * 0.9f , viewWidth * 0.19f, viewHeight);
                } else {
                    focusRect.set(viewWidth * 0.81f, sliderHeight * 0.9f , viewWidth, viewHeight);
                }
                break;
            case focusHueIndex:

                if (getLayoutDirection() == LAYOUT_DIRECTION_LTR) {
                    focusRect.set(viewWidth * 0.19f, sliderHeight * 0.9f , viewWidth , viewHeight);
                } else {
                    focusRect.set(0f, sliderHeight * 0.9f , viewWidth * 0.81f, viewHeight);
                }
                break;
        }
    }

    /**
     * Builds a 1×100 column whose row i has brightness i/100, black at the top and near white at
     * the bottom; onDraw stretches it over sliderRect, which matches sliderValue 0 meaning
     * brightness 0.
     */
    public void initValueBitmap() {
        if (valueBitmap ==null) {
            valueBitmap = Bitmap.createBitmap(1, 100, Bitmap.Config.ARGB_8888);
            for (int i=0; i < 100; i++) {
                valueBitmap.setPixel(0, i, android.graphics.Color.HSVToColor(new float[]{0, 0, i / 100f}));
            }
        }
    }

    /**
     * Clamps the knob offset to the travel length, the slider height minus its width, and divides
     * by that length to get brightness. Example: a slider 20 wide and 220 tall has a travel of
     * 200, so offset 50 gives brightness 0.25.
     */
    public void updateColorFromValue() {

        if (sliderValue < 0) {
            sliderValue = 0;
        }

        if (sliderValue > sliderRect.height() - sliderRect.width()) {
            sliderValue = sliderRect.height() - sliderRect.width();
        }

        hsv[2] = sliderValue / (sliderRect.height() - sliderRect.width());

        // At brightness 0 the saturation is zeroed and the crosshair goes to the wheel center,
        // matching how colorToHSV reports black.
        if (hsv[2] == 0f) {
            hsv[1] = 0f;
            thumbX = hueRect.centerX();
            thumbY = hueRect.centerY();

        }
        valueColor = android.graphics.Color.HSVToColor(hsv);

        if (colorListener != null) {
            colorListener.onColorChanged(colorIndex, viewId, valueColor);
        }
        invalidate();
    }

    /**
     * The knob is a square of side sliderWidth, twice the track width, centered horizontally on
     * the track. Its vertical center is the track top plus half the track width plus sliderValue,
     * so over the travel range it moves between the centers of the two rounded ends. The inner
     * rectangle is inset by borderWidth, leaving a gray ring of that thickness.
     */
    public void layoutValueSlider() {

        // reflect the current hsv value, also when it was not changed by the user
        sliderValue = (sliderRect.height() - sliderRect.width()) * hsv[2];

        outerSliderRect.set(
                sliderRect.left - sliderWidth * 0.25f,
                sliderRect.top - sliderWidth * 0.25f + sliderValue,
                sliderRect.right + sliderWidth * 0.25f,
                sliderRect.top + sliderWidth * 0.75f + sliderValue
        );
        innerSliderRect.set(
                outerSliderRect.left + borderWidth,
                outerSliderRect.top + borderWidth,
                outerSliderRect.right - borderWidth,
                outerSliderRect.bottom - borderWidth
        );
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);

        updateFocusRect();



        // Paints are refreshed from hsv on each draw, so changes from any path show without extra
        // bookkeeping.
        tmpHsv[2] = hsv[2];

        knobPaint.setColor(android.graphics.Color.HSVToColor(tmpHsv));
        overlayPaint.setColor(
                android.graphics.Color.HSVToColor(
                        Math.round(255 * (1f-hsv[2])),
                        blackHsv
                ));
        swatchPaint.setColor(valueColor);


        // In LTR the swatch sits at the right edge inset by margin and the label starts at
        // leftPadding; in RTL the swatch sits at the left and the label ends margin from the right
        // edge.
        if (getLayoutDirection() == LAYOUT_DIRECTION_LTR) {
            float drawLabelTop = padding + 0.5f * (rowHeight - titleLayout.getHeight());
            float arrowImageTop = padding + 0.5f * (rowHeight - arrowHeight);

            //color swatch

            canvas.drawRect(
                    viewWidth - margin - arrowWidth,
                    arrowImageTop,
                    viewWidth - margin,
                    arrowImageTop + arrowHeight,
                    swatchPaint
            );
            canvas.drawRect(
                    viewWidth - margin - arrowWidth,
                    arrowImageTop,
                    viewWidth - margin,
                    arrowImageTop + arrowHeight,
                    tickPaint
            );

            // The save is paired with the restore after titleLayout.draw, undoing the translate
            // before the controls are drawn.
            canvas.save();
            canvas.translate(leftPadding, drawLabelTop);

        } else {
            float drawLabelTop = padding + 0.5f * (rowHeight - titleLayout.getHeight());

            //color swatch
            canvas.drawRect(
                    leftPadding,
                    sliderHeight * 0.25f,
                    arrowWidth + leftPadding,
                    sliderHeight * 0.75f,
                    swatchPaint
            );
            canvas.drawRect(
                    leftPadding,
                    sliderHeight * 0.25f,
                    arrowWidth + leftPadding,
                    sliderHeight * 0.75f,
                    tickPaint
            );
            canvas.save();

            canvas.translate(
                    viewWidth - margin - (titleLayout.getWidth()),
                    drawLabelTop);


        }

        titleLayout.draw(canvas);

        canvas.restore();


        // The focus highlight is drawn before the wheel and slider, so it stays behind them.
        if (hasFocus()) {
            canvas.drawRect(focusRect, focusPaint);
            if (keyHighlighted) {
                canvas.drawRect(focusRect, focusHighlightPaint);
            }
        }

        // Recomputing the knob here moves it to the current brightness even after setValueColor.
        layoutValueSlider();

        //draw hue
        canvas.drawBitmap(hueBitmap, null, hueRect, null);


        //draw overlay
        canvas.drawOval(hueOuterRect, overlayPaint);

        //draw slider
        canvas.save();
        // Clipping to the rounded path gives the gradient bitmap the same rounded ends as the
        // stroke drawn next.
        canvas.clipPath(clipPath);
        canvas.drawBitmap(valueBitmap, null, sliderRect, null);
        canvas.restore();

        //draw stroke
        canvas.drawRoundRect(sliderRect, sliderRect.width() * 0.5f, sliderRect.width() * 0.5f,
                strokePaint);

        //draw knob border

        canvas.drawOval(outerSliderRect, borderFillPaint);

        //draw knob

        canvas.drawOval(innerSliderRect, knobPaint);


        // After a reset, the crosshair is placed from hsv in polar form around the wheel center.
        // Example: hue 90, saturation 0.5 and radius 100 put it 50 px below the center, since y
        // grows downward.
        if (Float.isNaN(thumbX) || Float.isNaN(thumbY)) {
            thumbX = (float) (hueRect.centerX() + hueRadius * hsv[1] * Math.cos(hsv[0] * Math.PI / 180));
            thumbY = (float) (hueRect.centerY() + hueRadius * hsv[1] * Math.sin(hsv[0] * Math.PI / 180));
        }
        // The crosshair is drawn last, so it lies on top of the wheel and its overlay.
        canvas.drawLine(thumbX - crosshairHalfLength, thumbY, thumbX + crosshairHalfLength, thumbY,
                crosshairPaint);
        canvas.drawLine(thumbX, thumbY - crosshairHalfLength, thumbX, thumbY + crosshairHalfLength,
                crosshairPaint);

    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, @Nullable Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

        // The value control is on the left in LTR and on the right in RTL, so focus arriving
        // downward, forward or toward the wheel side lands on the value control, and any other
        // direction lands on the hue control.
        if (gainFocus) {

            if (getLayoutDirection() == LAYOUT_DIRECTION_LTR) {
                if (direction == FOCUS_DOWN || direction == FOCUS_RIGHT || direction == FOCUS_FORWARD) {
                    setFocusMode(focusValueIndex);
                } else {
                    setFocusMode(focusHueIndex);
                }
            } else {
                if (direction == FOCUS_DOWN || direction == FOCUS_LEFT || direction == FOCUS_FORWARD) {
                    setFocusMode(focusValueIndex);
                } else {
                    setFocusMode(focusHueIndex);
                }
            }

        } else {
            //note, there is onKeyUp, but there is no corresponding focusLost event
            keyHighlighted = false;
        }
    }

    /**
     * Plain left and right arrows move between the two controls, and Tab and Shift+Tab do the
     * same. Shift with an arrow moves the crosshair or the knob by stepSize. Returning true
     * consumes the key, while break hands it to super so focus navigation can leave the view.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:

                // Repeated presses move the crosshair 1, 2, 3 and so on up to 10 px each;
                // shift+left on the value control falls through to super.
                if (focusMode == focusHueIndex && event.hasModifiers(KeyEvent.META_SHIFT_ON)) {
                    thumbX -= stepSize;
                    stepSize = Math.min(stepSize + 1, 10);
                    updateColorFromHue();
                    return true;

                }

                if (event.hasNoModifiers()) {
                    if (focusMode == focusHueIndex && getLayoutDirection() == LAYOUT_DIRECTION_LTR) {
                        setFocusMode(focusValueIndex);

                        // Sound effects are switched on only around playSoundEffect and left off
                        // afterward.
                        setSoundEffectsEnabled(true);
                        playSoundEffect(SoundEffectConstants.NAVIGATION_LEFT);
                        setSoundEffectsEnabled(false);
                        return true;
                    }

                    if (focusMode == focusValueIndex && getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
                        setFocusMode(focusHueIndex);

                        setSoundEffectsEnabled(true);
                        playSoundEffect(SoundEffectConstants.NAVIGATION_LEFT);
                        setSoundEffectsEnabled(false);
                        return true;
                    }
                    // The key points off the outer edge of the view here, so break lets the
                    // default handling move focus out.
                    if ((focusMode == focusValueIndex && getLayoutDirection() == LAYOUT_DIRECTION_LTR)
                        || (focusMode == focusHueIndex && getLayoutDirection() == LAYOUT_DIRECTION_RTL)){
                        break;
                    } else {
                        return true;
                    }

                }

                break;

            case KeyEvent.KEYCODE_DPAD_RIGHT:

                if (focusMode == focusHueIndex && event.hasModifiers(KeyEvent.META_SHIFT_ON)) {
                    thumbX += stepSize;
                    stepSize = Math.min(stepSize + 1, 10);
                    updateColorFromHue();
                    return true;


                }

                if(event.hasNoModifiers()) {
                    if (focusMode == focusValueIndex && getLayoutDirection() == LAYOUT_DIRECTION_LTR) {
                        setFocusMode(focusHueIndex);
                        setSoundEffectsEnabled(true);
                        playSoundEffect(SoundEffectConstants.NAVIGATION_RIGHT);
                        setSoundEffectsEnabled(false);
                        return true;
                    }

                    if (focusMode == focusHueIndex && getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
                        setFocusMode(focusValueIndex);
                        setSoundEffectsEnabled(true);
                        playSoundEffect(SoundEffectConstants.NAVIGATION_RIGHT);
                        setSoundEffectsEnabled(false);
                        return true;
                    }

                    if ((focusMode == focusHueIndex && getLayoutDirection() == LAYOUT_DIRECTION_LTR)
                    || (focusMode == focusValueIndex && getLayoutDirection() == LAYOUT_DIRECTION_RTL)){
                        break;
                    } else {
                        return true;
                    }

                }

                break;

            case KeyEvent.KEYCODE_DPAD_UP:

                // Up and down without shift pass on so normal focus navigation keeps working.
                if (!event.hasModifiers(KeyEvent.META_SHIFT_ON)) {
                    break;
                }

                if (focusMode == focusValueIndex) {
                    // Moving the knob up lowers the offset and so darkens the color;
                    // updateColorFromValue clamps the result.
                    sliderValue -= stepSize;
                    stepSize = Math.min(stepSize + 1, 10);
                    updateColorFromValue();
                    return true;
                }

                if (focusMode == focusHueIndex) {
                    thumbY -= stepSize;
                    stepSize = Math.min(stepSize + 1, 10);
                    updateColorFromHue();
                    return true;
                }

                break;

            case KeyEvent.KEYCODE_DPAD_DOWN:

                if (!event.hasModifiers(KeyEvent.META_SHIFT_ON)) {
                    break;
                }

                if (focusMode == focusValueIndex) {
                    sliderValue += stepSize;
                    stepSize = Math.min(stepSize + 1, 10);
                    updateColorFromValue();
                    return true;
                }

                if (focusMode == focusHueIndex) {
                    thumbY += stepSize;
                    stepSize = Math.min(stepSize + 1, 10);
                    updateColorFromHue();

                    return true;
                }

                break;

            // Shift only turns the highlight on; breaking lets super also see the key.
            case KeyEvent.KEYCODE_SHIFT_LEFT:
            case KeyEvent.KEYCODE_SHIFT_RIGHT:
                this.keyHighlighted = true;
                this.invalidate();
                break;

            case KeyEvent.KEYCODE_TAB:

                // Tab on the hue control, or Shift+Tab on the value control, reaches super so
                // focus can leave the view.
                if (event.hasNoModifiers() && focusMode == focusValueIndex) {
                    setFocusMode(focusHueIndex);

                    setSoundEffectsEnabled(true);
                    playSoundEffect(SoundEffectConstants.getContantForFocusDirection(View.FOCUS_FORWARD));
                    setSoundEffectsEnabled(false);

                    return true;
                }

                if (event.hasModifiers(KeyEvent.META_SHIFT_ON) && focusMode == focusHueIndex) {
                    setFocusMode(focusValueIndex);

                    setSoundEffectsEnabled(true);
                    playSoundEffect(SoundEffectConstants.getContantForFocusDirection(View.FOCUS_BACKWARD));
                    setSoundEffectsEnabled(false);

                    return true;
                }


        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_SHIFT_LEFT || keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT) {
            this.keyHighlighted = false;
            this.invalidate();
        }

        // Any key release restarts the acceleration, so the next shift plus arrow press moves 1 px
        // again.
        stepSize = 1;
        return super.onKeyUp(keyCode, event);
    }

    /**
     * All geometry comes from the width. Example: width 500 gives unitSize 100, sliderHeight 87.5,
     * a swatch of 70 × 43.75, padding 21.875, margins 25 and text size about 33.3. The wheel is a
     * 350 px square placed below the title row, and the slider track is half of sliderWidth wide
     * and inset by half of sliderWidth from the wheel's top and bottom. The width spec mode is not
     * consulted; its size is taken as given.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthWithoutPadding = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        int calculatedHeight;

        viewWidth = widthWithoutPadding;
        unitSize = viewWidth / 5f;
        sliderHeight = unitSize * 0.875f;

        arrowWidth = sliderHeight * 0.8f;
        arrowHeight = sliderHeight * 0.5f;
        padding = arrowHeight * 0.5f;
        leftPadding = viewWidth * 0.05f;
        margin = viewWidth * 0.05f;
        textSize = unitSize / 3f;
        textPaint.setTextSize(textSize);
        // The title wraps in the width left after both paddings, the margin and the swatch; a
        // taller wrapped title raises rowHeight and pushes the wheel down.
        setLayouts((int) (widthWithoutPadding - leftPadding - margin - arrowWidth - leftPadding));

        rowHeight = Math.max(arrowHeight, titleLayout.getHeight());

        // borderWidth is at least one pixel.
        borderWidth = Math.max(1, borderScale * unitSize);
        insetSize = sliderHeight * 0.3f;
        sliderWidth = sliderHeight * 0.6f;
        float size = viewWidth * 0.7f;

        if (getLayoutDirection() == LAYOUT_DIRECTION_LTR) {
            hueRect.set(
                    viewWidth - insetSize * 1.65f - size,
                    padding + rowHeight + padding,
                    viewWidth - insetSize * 1.65f,
                    rowHeight + padding + padding + size
            );
        } else {
            hueRect.set(
                    insetSize * 1.65f,
                    padding + rowHeight + padding,
                    insetSize * 1.65f + size,
                    rowHeight + padding + padding + size
            );
        }
        if (getLayoutDirection() == LAYOUT_DIRECTION_LTR) {
            sliderRect.set(
                    insetSize * 1.75f,
                    hueRect.top + sliderWidth * 0.5f,
                    insetSize * 1.75f + sliderWidth * 0.5f,
                    hueRect.bottom - sliderWidth * 0.5f
            );
        } else {
            sliderRect.set(
                    viewWidth - insetSize * 1.75f - sliderWidth * 0.5f,
                    hueRect.top + sliderWidth * 0.5f,
                    viewWidth - insetSize * 1.75f,
                    hueRect.bottom - sliderWidth * 0.5f
            );
        }
        // height of the title row, the hue circle and the paddings around them
        calculatedHeight = (int) (rowHeight + padding + padding + hueRect.height() + padding);

        // Honors an exact height and caps the computed height at an AT_MOST limit.
        if (heightMode == MeasureSpec.EXACTLY) {
            viewHeight = heightSpecSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            viewHeight = Math.min(calculatedHeight, heightSpecSize);
        } else {
            viewHeight = calculatedHeight;
        }

        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        this.viewWidth = width;
        this.viewHeight = height;

        // The overlay oval is one pixel larger than the wheel on each side, so the bitmap edge is
        // darkened too.
        hueOuterRect.set(hueRect.left - 1, hueRect.top - 1, hueRect.right + 1, hueRect.bottom + 1);

        hueRadius = hueRect.width() * 0.5f;

        // Rebuilt here because it depends on sliderRect, which onMeasure set for this size.
        clipPath.reset();
        clipPath.addRoundRect(sliderRect, sliderRect.width() * 0.5f, sliderRect.width() * 0.5f, Path.Direction.CW);

        sliderValue = sliderRect.height() * hsv[2];

        tickPaint.setStrokeWidth(Math.min(1, sliderHeight * 0.01f));

    }

    /**
     * Gestures that start in the title band go to the default View handling, and a move out of the
     * band becomes a cancel so no click fires. Other gestures drive the controls: a down inside
     * the wheel applies the touch at once, and a down near the knob records the start Y. Moves
     * then shift the knob by the relative change, so it follows the finger without jumping to the
     * touch point. Returning true keeps the rest of the gesture coming to this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (isInsideTitleBand(event)) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
               titleBandPressed = true;
               return super.onTouchEvent(event);
            }
        }
        // The flag is cleared on up or cancel, but the event still goes to super so a click can
        // complete.
        if (titleBandPressed) {
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                titleBandPressed = false;
            }
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (isInsideTitleBand(event)) {
                    //do nothing
                } else {
                    event.setAction(MotionEvent.ACTION_CANCEL);
                }
            }
            return super.onTouchEvent(event);
        } else {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (isInsideHueCircle(event)) {
                        hueDragging = true;
                        thumbX = event.getX();
                        thumbY = event.getY();
                        updateColorFromHue();
                    }

                    if (isInsideValueSlider(event)) {
                        valueDragging = true;
                        touchStartY = event.getY();
                    }
                    return true;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    hueDragging = false;
                    valueDragging = false;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (hueDragging) {
                        thumbX = event.getX();
                        thumbY = event.getY();
                        updateColorFromHue();

                    }
                    if (valueDragging) {
                        sliderValue = sliderValue + event.getY() - touchStartY;
                        touchStartY = event.getY();
                        updateColorFromValue();

                    }
                    return true;
            }

            return true;
        }
    }

    /**
     * The redraw makes onDraw recompute the focus rectangle for the new mode.
     */
    public void setFocusMode(int mode) {
        focusMode = mode;
        invalidate();
    }

    /**
     * A new typeface changes the title height, which changes rowHeight and all geometry derived in
     * onMeasure, so a new layout pass is requested.
     */
    public void setFont (Typeface typeface) {
        textPaint.setTypeface(typeface);
        forceLayout();
        requestLayout();
    }
    /**
     * Spacing multiplier 1, no extra spacing and no font padding; text longer than calcWidth wraps
     * onto more lines.
     */
    public void setLayouts(int calcWidth) {
        titleLayout = new StaticLayout(titleText, textPaint, calcWidth,
                Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false
        );
    }
    public void setTextColor(int color) {
        textColor = color;
        textPaint.setColor(textColor);
        invalidate();
    }

    /**
     * The new text is laid out only when the requested measure pass calls setLayouts.
     */
    public void setTitleText(String text) {
        titleText = text;
        forceLayout();
        requestLayout();
    }

    /**
     * Applies a color from outside without notifying colorListener, and does nothing if the color
     * is unchanged. Clearing the crosshair to NaN makes onDraw place it from the new hsv, and
     * layoutValueSlider moves the knob on the same draw.
     */
    public void setValueColor(int color) {
        if (color != valueColor) {
            valueColor = color;
            android.graphics.Color.colorToHSV(valueColor, hsv);
            knobPaint.setColor(android.graphics.Color.HSVToColor(new float[]{0, 0, hsv[2]}));
            overlayPaint.setColor(
                    android.graphics.Color.HSVToColor(
                            Math.round(255 * (1f - hsv[2])),
                            new float[]{0f, 0f, 0f}
                    ));
            swatchPaint.setColor(valueColor);
            thumbX = Float.NaN;
            thumbY = Float.NaN;
            invalidate();
        }
    }
}
