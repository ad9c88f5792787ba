/*
 * Draws a settings row: a wrapped text label plus a switch painted by hand, with the switch placed
 * on the end side, or on the start side when the layout is right-to-left. measureHeight lays out
 * the text and computes all switch geometry, and drawContent paints it. The thumb is positioned by
 * thumbX, an offset from trackLeft that runs between offPosition and onPosition. A click, a
 * finished drag or setIsOn changes checked and then animateThumb slides thumbX, rebuilding the
 * thumb rectangles on every frame. Click and drag also notify the listener. setEnabled fades a
 * shared alpha that drawContent applies to the paints on each draw.
 */
package SettingsPackage;

import resources.StyleableIds;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import util.FeedbackUtils;

import zaltara.percentagecalculator.R;

public class SettingsToggle extends SettingsItem {

    boolean checked;
    float thumbX;
    Paint currentPaint;
    float trackLeft;
    float trackWidth;
    float thumbSize;
    float thumbInset;    // Inset for the thumb's inner rect
    float touchStartX;
    float onPosition; // Left position when switch is on (ltr)
    float offPosition; //  Left position when switch is off (ltr)
    final float minDelta = 0.01f;
    boolean dragging = false;
    /**
     * Current drawing alpha, from 0 to 255. alphaAnimator moves it and drawContent applies it.
     */
    int alpha = 255;
    /**
     * One animator is reused for every enable or disable, so a new call restarts it from the
     * current alpha.
     */
    ValueAnimator alphaAnimator = new ValueAnimator();
    Paint onPaint;
    Paint offPaint;
    Paint borderPaint;
    Paint coverPaint;

    int toggleColor; // Color of the thumb when it is on.
    RectF trackRect;
    RectF thumbOuterRect;
    RectF thumbInnerRect;


    public SettingsToggle(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        mode = 2;

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attributeSet, StyleableIds.SettingsToggle, 0, 0);

        try {
            checked = typedArray.getBoolean(0, false);
            // Styleable index 0 is the initial checked state and index 1 is the on colour, which
            // defaults to the theme red.
            toggleColor = typedArray.getInt(1, getContext().getResources().getColor(R.color.red_theme));
        } finally {
            typedArray.recycle();
        }

        onPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        onPaint.setColor(toggleColor);
        onPaint.setStyle(Paint.Style.FILL);

        offPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        offPaint.setColor(Color.LTGRAY);
        offPaint.setStyle(Paint.Style.FILL);

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(Color.GRAY);
        borderPaint.setStyle(Paint.Style.FILL);

        coverPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        coverPaint.setStyle(Paint.Style.FILL);
        coverPaint.setColor(getContext().getResources().getColor(R.color.standardBackground));



        trackRect = new RectF();
        thumbInnerRect = new RectF();
        thumbOuterRect = new RectF();

        // Taps that do not start a drag reach onClick below, which flips the state.
        setOnClickListener(this);

        alphaAnimator.setDuration(300);
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                alpha = (int)animation.getAnimatedValue();
                invalidate();
            }
        });
    }

    @Override
    protected void drawContent(Canvas canvas) {
        // Alpha is reapplied on every draw so a running enable fade shows on each frame.
        // coverPaint keeps its own alpha.
        textPaint.setAlpha(alpha);
        borderPaint.setAlpha(alpha);
        onPaint.setAlpha(alpha);
        offPaint.setAlpha(alpha);

        // The thumb rectangles are rebuilt from contentHeight so they follow the current thumbX.
        setToggleRects(contentHeight);

        if(isRtl) {
            canvas.save();
            // In right-to-left layout the switch sits at the start edge, so the text is shifted
            // past the switch's width plus a second padding gap.
            canvas.translate(paddingStart + trackWidth + paddingStart, paddingTop);
            textLayout.draw(canvas);
            canvas.restore();
        } else {
            canvas.save();
            canvas.translate(paddingStart, paddingTop);
            textLayout.draw(canvas);
            canvas.restore();
        }

        canvas.drawRoundRect(trackRect, 0.2f * trackHeight, 0.2f * trackHeight, borderPaint);
        // The cover oval in the background colour hides the track line under the thumb before the
        // border oval is drawn over it.
        canvas.drawOval(thumbOuterRect, coverPaint);
        canvas.drawOval(thumbOuterRect, borderPaint);

        if (checked) {
            currentPaint = onPaint;
        } else {
            currentPaint = offPaint;
        }

        canvas.drawOval(thumbInnerRect, currentPaint);
    }

    @Override
    protected int measureHeight(int size, int width) {
        int measuredHeight;
        // For example, size 80 gives a trackHeight of 70 and a trackWidth of 56.
        trackHeight = (int) (size * 0.875f);
        trackWidth = trackHeight * 0.8f;

        // The text gets the width left after both paddings, the switch and an extra start padding
        // that acts as a gap between text and switch.
        int measureWidth = (int) (width - paddingStart - paddingEnd - trackWidth - paddingStart);
        setLayouts(measureWidth);

        measuredHeight = (int) (paddingTop + textLayout.getHeight() + paddingBottom);

        if(trackHeight > measuredHeight) {
            // When the text is shorter than the switch, the row takes the switch's height and the
            // padding is split evenly so the text is centred vertically. This rewrites paddingTop
            // and paddingBottom.
            paddingTop = paddingBottom = (trackHeight - textLayout.getHeight()) * 0.5f;
            measuredHeight = trackHeight;
        }

        if(isRtl) {
            trackLeft = paddingStart;
        } else {
            trackLeft = width - paddingEnd - trackWidth;
        }

        thumbInset = Math.max(1f, measuredSize * 0.01f);
        // The visible track spans the middle 80% of trackWidth and is 30% of trackHeight tall,
        // centred on the row.
        trackRect = new RectF(trackLeft + 0.1f * trackWidth, measuredHeight * 0.5f - trackHeight * 0.15f, trackLeft + 0.9f * trackWidth, measuredHeight * 0.5f + trackHeight * 0.15f);
        thumbSize = trackHeight * 0.5f;

        if(isRtl) {
            // The thumb travels 0.3*trackHeight and is 0.5*trackHeight wide, and together these
            // equal trackWidth (0.8*trackHeight). At either end the thumb therefore reaches
            // exactly one edge of the switch area. With trackHeight 70 it travels 21 and is 35
            // wide. In right-to-left layout the directions swap, so a smaller thumbX means on.
            offPosition = trackHeight * 0.3f;
            onPosition = 0;
        } else {
            offPosition = 0f;
            onPosition = trackHeight * 0.3f;
        }

        // The thumb jumps straight to its resting position on layout, without animation.
        if (checked) {
            thumbX = onPosition;
        } else {
            thumbX = offPosition;
        }

        setToggleRects(measuredHeight);

        return measuredHeight;
    }

    @Override
    protected void resetState() {

    }

    @Override
    public void setSmallTextColor(int color) {
    }

    @Override
    public void onClick(View view) {
        // Simple toggle on click
        FeedbackUtils.playClick();
        // The listener is told the new state before the thumb has finished moving.
        checked = !checked;

        if(listener != null) {
            listener.onToggleChanged(position, key, checked);
        }

        animateThumb();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Check if enabled before continuing execution
        if (isEnabled()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    // Only touches inside the thumb's horizontal range start a drag; the vertical
                    // position is not checked. Any other touch goes to the normal View handling,
                    // which produces the click.
                    if (isTouchOnThumb(event)) {
                        touchStartX = event.getX();
                        dragging = true;
                        // This stops the parent from taking over the gesture, for example for
                        // scrolling, while the thumb is being dragged.
                        parentView.requestDisallowInterceptTouchEvent(true);
                        return true;
                    }

                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    if (dragging) {
                        // The thumb moves by the change since the last event, and the reference
                        // point is reset each time.
                        thumbX = thumbX + event.getX() - touchStartX;
                        touchStartX = event.getX();

                        // Make sure the thumb is bounded between the two positions defined when layouting.
                        if (isRtl) {
                            if (thumbX < onPosition) {
                                thumbX = onPosition;
                            }
                            if (thumbX > offPosition) {
                                thumbX = offPosition;
                            }
                        } else {
                            if (thumbX > onPosition) {
                                thumbX = onPosition;
                            }
                            if (thumbX < offPosition) {
                                thumbX = offPosition;
                            }
                        }

                        invalidate();
                        return true;
                    }

                    break;
                }

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    if (dragging) {
                        dragging = false;

                        if (isRtl) {
                            // Releasing the thumb snaps it to the nearer end using the midpoint of
                            // the travel. For example, in left-to-right layout with onPosition 21,
                            // a release at 11 is at least 10.5, so the switch ends up checked.
                            if (thumbX <= 0.5f * offPosition) {
                                checked = true;
                            } else {
                                checked = false;
                            }
                        } else {
                            if (thumbX >= 0.5f * onPosition) {
                                checked = true;
                            } else {
                                checked = false;
                            }
                        }

                        if(listener != null) {
                            listener.onToggleChanged(position, key, checked);
                        }

                        animateThumb();
                        // Returning true without calling super means a drag never also fires
                        // onClick.
                        return true;
                    }
                }
            }
        }

        return super.onTouchEvent(event);
    }

    public void setCoverPaint(int color) {
        coverPaint.setColor(color);
    }

    @Override
    public void setEnabled(boolean enabled) {
        int targetAlpha;

        if (enabled) {
            setFocusable(true);
            targetAlpha = 255;
        } else {
            setFocusable(false);
            targetAlpha = 50;
        }

        // The fade starts from the current alpha, so reversing it midway does not jump. A disabled
        // switch fades to 50.
        alphaAnimator.setIntValues(alpha, targetAlpha);
        alphaAnimator.start();
        super.setEnabled(enabled);
    }

    @Override
    public void setFont(Typeface typeface) {
        textPaint.setTypeface(typeface);
        // A new typeface can change the text's height, so a full relayout is requested to run
        // measureHeight again.
        requestLayout();
    }

    @Override
    public void setIsOn(boolean value) {
        // Unlike a click or a drag, this does not notify the listener.
        checked = value;
        animateThumb();
    }

    public void setLayouts(int width) {

        if (getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
            isRtl = true;
        } else {
            isRtl = false;
        }

        if (isRtl) {
            // A right-to-left or left-to-right mark is put in front of the text so StaticLayout
            // uses the paragraph direction that matches the view, even when the text starts with
            // neutral characters.
            layoutText = "\u200F" + text;
        } else {
            layoutText = "\u200E" + text;
        }

        textLayout = new StaticLayout(layoutText, textPaint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0f, false);
    }

    @Override
    public void setToggleColor(int color) {
        toggleColor = color;
        onPaint.setColor(color);
        invalidate();
    }

    public void setToggleOffColor(int color) {
        offPaint.setColor(color);
        invalidate();
    }

    public void setToggleRects(int height) {
        // The outer thumb is a thumbSize square centred vertically in the given height, with its
        // left edge at trackLeft plus thumbX. The inner fill is inset by thumbInset on every side.
        thumbOuterRect = new RectF(trackLeft + thumbX, (height - thumbSize) * 0.5f, trackLeft + thumbSize + thumbX, (height + thumbSize) * 0.5f);
        thumbInnerRect = new RectF(thumbOuterRect.left + thumbInset, thumbOuterRect.top + thumbInset, thumbOuterRect.right - thumbInset, thumbOuterRect.bottom - thumbInset);
    }

    public boolean isTouchOnThumb(MotionEvent event) {
        return trackLeft + thumbX < event.getX() && trackLeft + thumbX + thumbSize > event.getX();
    }

    public void animateThumb() {
        float destX;

        if(checked) {
            destX = onPosition;
        } else {
            destX = offPosition;
        }

        ValueAnimator valueAnimator = ValueAnimator.ofFloat(thumbX, destX);
        // The duration is in proportion to the distance left over the full travel. With a travel
        // of 21, a full move takes 250 ms, half a move 125 ms, and none 0 ms. Before layout both
        // positions are zero, so the 0/0 ratio is NaN and the long cast turns it into 0.
        long duration = (long)(250 * Math.abs((destX - thumbX)/(Math.max(offPosition, onPosition)))); // Max duration is 250
        valueAnimator.setDuration(duration);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                thumbX = (float)animation.getAnimatedValue();
                setToggleRects(contentHeight);
                invalidate();
            }
        });

        valueAnimator.start();
    }
}
