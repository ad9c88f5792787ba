package SettingsPackage;

import resources.StyleableIds;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;

import app.ui.AppSettings;
import util.FeedbackUtils;

/******************************************************************************
 Set a number with + and - symbols - could have a value text below, e.g. on/off.
 ******************************************************************************/

public class SettingsNumber
        extends SettingsItem
{
    
    // Variables
    int minValue, maxValue, value;
    /**
     * When either flag is set, each step writes the value into AppSettings (volume for the first,
     * vibLength for the second) and the listener is not called.
     */
    boolean persistFirst, persistSecond;
    float textSize;
    StaticLayout valueLayout; // TextLayout with multiline wrapping
    
    /**
     * The value is 255 when enabled and fades to 50 when disabled. It is applied to all three
     * paints on every draw.
     */
    int alpha; // Disabled transparency
    ValueAnimator animator; // Animator for disabled transparency
    
    Paint plusMinusPaint;
    float minusWidth, plusWidth;
    float plusBaseline, minusBaseline;
    float gap;
    
    /**
     * repeatDelay is the 100 ms period between held steps. repeatInterval is the 500 ms wait after
     * ACTION_DOWN before the first repeat.
     */
    final long repeatDelay = 100;
    final long repeatInterval = 500;
    Handler handler = new Handler();
    // Hold down repeat functionality
    boolean touchingPlus = false;
    boolean touchingMinus = false;
    /**
     * These flags are false once a held repeat has stepped, so the release does not add one more
     * step.
     */
    boolean plusRepeatAllowed = true;
    boolean minusRepeatAllowed = true;
    RectF plusBounds, minusBounds;
    PlusRepeater plusRepeater;
    MinusRepeater minusRepeater;
    /**
     * This x coordinate divides the touch area between the two buttons, because their boxes
     * overlap.
     */
    float centerX;
    
    // Focus variables
    Rect focusRect; // Bounds of the focused button
    /**
     * Chooses which button Enter steps. It also decides where the focus background is drawn.
     */
    boolean plusFocused;
    
    Rect textBoundsRect;
    
    // Text appended to the value
    String supplementalText;
    
    boolean wrapAround;
    TextPaint valuePaint;
    int textColor;
    
    Drawable backgroundDrawable;
    
    
    
    public SettingsNumber (Context context,
                           AttributeSet attrs) {
        
        super (context, attrs);
        
        // Defaults
        supplementalText = "";
    
        // Animator init
        animator = new ValueAnimator();
        alpha = 255;
        
        // Set the kind of listener it needs
        kind = 1;
        
        // Get XML values if we have any
        TypedArray a = context.getTheme().obtainStyledAttributes (attrs,
                                                                  StyleableIds.SETTINGS_NUMBER,
                                                                  0, 0);
        try {
            
            // Get starting value (can also set it dynamically)
            value = a.getInt (6, 0);
            
            // Get max value (can also set it dynamically)
            maxValue = a.getInt (3, 10);
            
            // Get min value (can also set it dynamically)
            minValue = a.getInt (4, 0);
            
            // Get wrap around
            wrapAround = a.getBoolean (2, false);
            
            // Get text color
            textColor = a.getInt (5, Color.GRAY);
            
            // Persist settings
            persistFirst = a.getBoolean (1, false);
            persistSecond = a.getBoolean (0, false);
            
        }
        finally {
            a.recycle();
        }
    
            
            
            // Create paint
            valuePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        
            // Set color
            valuePaint.setColor (textColor);
        
            // Plus and minus paint and text width
            plusMinusPaint = new Paint (Paint.ANTI_ALIAS_FLAG);
            
            // Set gray color
            plusMinusPaint.setColor (Color.DKGRAY);
            
            // Hold down repeat functionality
            minusRepeater = new MinusRepeater();
            // Single reused instances, so removeCallbacks can cancel any pending post.
            plusRepeater = new PlusRepeater();
            
            // Receives the rounded bounds of whichever button was last touched or focused. The
            // background drawable is drawn there.
            focusRect = new Rect();
            
            // Rectangle for text bounds
            textBoundsRect = new Rect();
            
            
            // Get background from parent
            backgroundDrawable = getBackground();
            
            // Init animator
            animator.setDuration (300);
            animator.addUpdateListener (new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate (ValueAnimator animation) {
                    
                    // Because setIntValues is used, the animated value is an Integer. Each frame
                    // redraws with the new alpha.
                    alpha = (int) animation.getAnimatedValue();
                    invalidate();
                    
                }
            });
        
    }
    
    
    // Runnable for the hold plus button functionality
    private class PlusRepeater
            implements Runnable
    {
        @Override
        public void run()
        {
            // While the plus is held, this posts itself every repeatDelay. Once touchingPlus is
            // cleared, its next run ends the loop.
            if (touchingPlus)
            {
                plusRepeatAllowed = false;
                
                // Increase value
                increment();
                
                // Run again
                handler.postDelayed (plusRepeater, repeatDelay);
            }
            else
                // Allow repeat in case user touches up sooner
                plusRepeatAllowed = true;
        }
    }
    
    
    // Runnable for the hold minus button functionality
    private class MinusRepeater
            implements Runnable {
        @Override
        public void run() {
            // Mirrors PlusRepeater for the minus button.
            if (touchingMinus) {
                minusRepeatAllowed = false;
                
                // Decrease value
                decrement();
                
                // Run again
                handler.postDelayed (minusRepeater, repeatDelay);
            } else {
                // Allow repeat in case user touches up sooner
                minusRepeatAllowed = true;
            }
        }
    }
    
    /**
     * Going below minValue wraps to maxValue or clamps. With 0 to 10 and value 0, the result is 10
     * with wrapAround and 0 without.
     */
    private void decrement() {
        
        // Decrease value
        value--;
        
        // Check
        if (value < minValue)
            value = wrapAround ? maxValue : minValue;
        
        // Clamps again and requests layout so the value text and height are rebuilt.
        setValueNumber (value);
        
        // Check for persistence
        if (persistFirst)
            AppSettings.volume = value;
        if (persistSecond)
            AppSettings.vibLength = value;
    
        // Listener - n.a. if we persist value already, or if null
        if (persistFirst || persistSecond || listener == null)
            ; // Do nothing
        else
            listener.onValueChanged (position, itemId, value);
        
        // Play click feedback
        FeedbackUtils.playClick();
        
        // Invalidate to redraw
        invalidate();
    }
    
    /**
     * Going above maxValue wraps to minValue or clamps. With 0 to 10 and value 10, the result is 0
     * with wrapAround and 10 without.
     */
    private void increment() {
        
        // Increase value
        value ++;
        
        // Check
        if (value > maxValue)
            value = wrapAround ? minValue : maxValue;
        
        setValueNumber (value);
        
        // Check for persistence
        if (persistFirst)
            AppSettings.volume = value;
        if (persistSecond)
            AppSettings.vibLength = value;
        
        // Listener - n.a. if we persist value already, or if null
        if (persistFirst || persistSecond || listener == null)
            ; // Do nothing
        else
            listener.onValueChanged (position, itemId, value);
        
        // Play click feedback
        FeedbackUtils.playClick();
        
        // Invalidate to redraw
        invalidate();
    }
    
    
    
    /**
     * Empty because steps come from onTouchEvent and onKeyDown.
     */
    @Override
    public void onClick(View v)
    {
    
    }
    
    
    
    // Test if click is on the minus, either in RTL mode or LTR
    private boolean isTouchOnMinus (MotionEvent event) {
        
        // One horizontal limit is centerX, so the overlapping boxes split at that line. All
        // comparisons are strict, so points exactly on an edge miss.
        if (isRtl)
            return event.getX() > centerX
                   && event.getX() < minusBounds.right
                   && event.getY() > minusBounds.top
                   && event.getY() < minusBounds.bottom;
        else
            return event.getX() > minusBounds.left
                   && event.getX() < centerX
                   && event.getY() > minusBounds.top
                   && event.getY() < minusBounds.bottom;
        
    }
    
    
    // Test if click is on the plus, either in RTL mode or LTR
    private boolean isTouchOnPlus (MotionEvent event) {
        
        // Uses the same centerX split as the minus test, on the opposite side.
        if (isRtl)
            return event.getX() > plusBounds.left
                   && event.getX() < centerX
                   && event.getY() > plusBounds.top
                   && event.getY() < plusBounds.bottom;
        else
            return event.getX() > centerX
                   && event.getX() < plusBounds.right
                   && event.getY() > plusBounds.top
                   && event.getY() < plusBounds.bottom;
        
    }
    
    
    
    /**
     * Uses the glyph widths, baselines and layouts from measureHeight, so it must not run before a
     * measure.
     */
    @Override
    protected void drawContent (Canvas canvas) {
        
        // Set the alpha values
        mainPaint.setAlpha (this.alpha);
        valuePaint.setAlpha (this.alpha);
        // Paint.setAlpha replaces the alpha part of the colour, so any alpha in a colour given to
        // setPlusMinusColor is overridden here.
        plusMinusPaint.setAlpha (this.alpha);
        
        
        // Set the background bounds to the focused button
        backgroundDrawable.setBounds (focusRect);
        
        
        // Draw
        if (isRtl) {
            
            
            // Draw over translated canvas
            canvas.save();
            
            // Send the canvas to the first label
            // Send the canvas translated
            canvas.translate (paddingStart * 2 + plusWidth + minusWidth + gap, paddingTop);
            
            
            // Send the text to the canvas with layout coordinates
            mainLayout.draw (canvas);
            
            // Sent second line layout
            canvas.translate (0, mainLayout.getHeight() + spacing);
            valueLayout.draw (canvas);
            
            canvas.restore();
            
            // Draw plus and minus
            canvas.drawText("+", paddingStart, plusBaseline, plusMinusPaint);
            // The minus is U+2212, not a hyphen. measureHeight measures the same character, so its
            // width and baseline match what is drawn.
            canvas.drawText("\u2212", paddingStart + plusWidth + gap, minusBaseline,
                            plusMinusPaint);
            
        }
        // LTR
        else {
            // Send the text to the canvas with layout coordinates
            canvas.save();
            canvas.translate (paddingStart, paddingTop);
            
            mainLayout.draw (canvas);
            
            // Sent second line layout
            canvas.translate (0, mainLayout.getHeight() + spacing);
            valueLayout.draw (canvas);
            
            canvas.restore();
            
            // Draw plus and minus
            canvas.drawText("+", viewWidth - paddingEnd - plusWidth, plusBaseline, plusMinusPaint);
            // In LTR the plus sits just inside paddingEnd, and the minus sits one gap further
            // toward the start.
            canvas.drawText("\u2212", viewWidth - paddingEnd - plusWidth - gap - minusWidth,
                            minusBaseline, plusMinusPaint);
        }
        
    }
    
    
    /**
     * The gap is 7% of the width and the glyphs are half the row height. The text width subtracts
     * paddingStart twice, paddingEnd, both glyph widths and the gap.
     */
    @Override
    protected int measureHeight (int viewHeight, int viewWidth) {
        
        // Save view height
        this.viewHeight = viewHeight;
        
        // Set needed text size
        textSize = baseTextSize * 0.9f;
        valuePaint.setTextSize (textSize);
        
        // Find the gap between the main text and the +/-
        gap = viewWidth * 0.07f;
        
        // Set the plus and minus size
        plusMinusPaint.setTextSize (this.viewHeight * 0.5f);
        plusWidth = plusMinusPaint.measureText("+");
        // Measured after setTextSize so the widths match the drawn size.
        minusWidth = plusMinusPaint.measureText("\u2212");
        
        // Set the new layout
        setLayouts ((int) (viewWidth - paddingStart - paddingEnd - plusWidth - minusWidth - gap - paddingStart)); // Layout because of the size
        
        // Save new height
        int newHeight = (int) (paddingTop
                + mainLayout.getHeight() + spacing
                + valueLayout.getHeight()
                + paddingBottom);
        
        // Set baselines for plus and minus, vertically centered
        plusMinusPaint.getTextBounds ("+", 0, 1, textBoundsRect);
        // centerY is negative above the baseline. For example, newHeight 200 and bounds from -40
        // to 0 give a baseline of 120, so the glyph spans 80 to 120, centred on 100.
        plusBaseline = newHeight * 0.5f - textBoundsRect.centerY();
    
        plusMinusPaint.getTextBounds ("\u2212", 0, 1, textBoundsRect);
        minusBaseline = newHeight * 0.5f - textBoundsRect.centerY();
        
        
        // Set double offset because the touch area goes to the middle on either side
        if (isRtl) {
            // Each box is 4 * paddingStart wide and tall. It is centred on the glyph's horizontal
            // centre and on half of viewHeight. For example, paddingStart 20 gives an 80 x 80 box.
            plusBounds = new RectF (-paddingStart + plusWidth * 0.5f,
                                    viewHeight * 0.5f - paddingStart * 2,
                                    paddingStart * 3 + plusWidth * 0.5f, // Adding right padding for wider touch area
                                    viewHeight * 0.5f + paddingStart * 2);
            
            minusBounds = new RectF (-paddingStart + plusWidth + gap + minusWidth * 0.5f,
                                     viewHeight * 0.5f - paddingStart * 2,
                                     paddingStart * 3 + plusWidth + gap + minusWidth * 0.5f,
                                     viewHeight * 0.5f + paddingStart * 2);
            
            // Set center X for touch
            centerX = paddingStart + plusWidth + gap * 0.5f;
        }
        else {
            // The plus glyph centre is viewWidth - paddingEnd - plusWidth / 2. The box reaches 2 *
            // paddingEnd to either side of it.
            plusBounds = new RectF(viewWidth - paddingEnd * 3 - plusWidth * 0.5f,
                                   viewHeight * 0.5f - paddingEnd * 2,
                                   viewWidth + paddingEnd - plusWidth * 0.5f,
                                   viewHeight * 0.5f + paddingEnd * 2);
    
            // The minus box is built the same way around its own glyph centre. Where it overlaps
            // the plus box, centerX decides which button a point belongs to.
            minusBounds = new RectF(viewWidth - 3 * paddingEnd - plusWidth - gap - minusWidth * 0.5f,
                                   viewHeight * 0.5f - paddingEnd * 2,
                                   viewWidth + paddingEnd - plusWidth - gap - minusWidth * 0.5f,
                                   viewHeight * 0.5f + paddingEnd * 2);
            
            // Set center X for touch
            centerX = viewWidth - paddingEnd - plusWidth - gap * 0.5f;
        }
        
        
        // Return height that we need
        return newHeight;
        
    }
    
    
    @Override
    protected void onReset() {
        
    }
    
    
    /**
     * Stops pending repeat posts so they do not step a detached view.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        
        // Remove any pending repeat loop
        handler.removeCallbacks (minusRepeater);
        handler.removeCallbacks (plusRepeater);
        
    }
    
    
    
    @Override
    protected void onFocusChanged (boolean focused, int direction,
                                   Rect previouslyFocusedRect) {
        
        // Entering backward focuses the plus and any other direction focuses the minus. The focus
        // background follows the chosen button.
        super.onFocusChanged (focused, direction, previouslyFocusedRect);
        
        // Mark which button gets the focus
        if (focused) {
            if (direction == View.FOCUS_BACKWARD) {
                plusBounds.round (focusRect);
                plusFocused = true;
            }
            else {
                minusBounds.round (focusRect);
                plusFocused = false;
            }
            
        }
        
    }
    
    
    /**
     * Enter steps the focused button and still falls through to super. With no modifiers, left and
     * right arrows are always consumed, so they move only between the two buttons.
     */
    @Override
    public boolean onKeyDown (int keyCode, KeyEvent event) {
        
        // Listen to enter key
        if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
            if (plusFocused)
                increment();
            else
                decrement();
        }
        
        // Also listen to arrows for focus
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
            && event.hasNoModifiers()) {
            
            // In LTR, right moves to the plus. In RTL the minus is on the right, so right moves to
            // it.
            if (getLayoutDirection() == LAYOUT_DIRECTION_LTR && ! plusFocused) {
                plusFocused = true;
                plusBounds.round (focusRect);
                
                // playSoundEffect plays only while sound effects are enabled, so they are turned
                // on just around the call.
                setSoundEffectsEnabled (true);
                playSoundEffect (SoundEffectConstants.NAVIGATION_RIGHT);
                setSoundEffectsEnabled (false);
            }
            if (getLayoutDirection() == LAYOUT_DIRECTION_RTL && plusFocused) {
                plusFocused = false;
                minusBounds.round (focusRect);
                
                setSoundEffectsEnabled (true);
                playSoundEffect (SoundEffectConstants.NAVIGATION_RIGHT);
                setSoundEffectsEnabled (false);
            }
            
            invalidate();
            return true;
        }
        
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT
            && event.hasNoModifiers()) {
            
            if (getLayoutDirection() == LAYOUT_DIRECTION_LTR && plusFocused) {
                plusFocused = false;
                minusBounds.round (focusRect);
                
                setSoundEffectsEnabled (true);
                playSoundEffect (SoundEffectConstants.NAVIGATION_LEFT);
                setSoundEffectsEnabled (false);
            }
            
            if (getLayoutDirection() == LAYOUT_DIRECTION_RTL && ! plusFocused) {
                plusFocused = true;
                plusBounds.round (focusRect);
                
                setSoundEffectsEnabled (true);
                playSoundEffect (SoundEffectConstants.NAVIGATION_LEFT);
                setSoundEffectsEnabled (false);
            }
            
            invalidate();
            return true;
        }
        
        
        // Tab key moves the focus between minus and plus
        if (keyCode == KeyEvent.KEYCODE_TAB) {
            
            // Tab focus
            if (event.hasNoModifiers() && ! plusFocused) {
                // Tab from the minus moves to the plus and is consumed. Tab from the plus falls
                // through to super. Shift+Tab does the reverse.
                plusFocused = true;
                plusBounds.round (focusRect);
                
                setSoundEffectsEnabled (true);
                playSoundEffect (SoundEffectConstants.getContantForFocusDirection (View.FOCUS_FORWARD));
                setSoundEffectsEnabled (false);
                
                invalidate();
                return true;
            }
            
            // Shift + Tab focus
            if (event.hasModifiers (KeyEvent.META_SHIFT_ON) && plusFocused) {
                plusFocused = false;
                minusBounds.round (focusRect);
                
                setSoundEffectsEnabled (true);
                playSoundEffect (SoundEffectConstants.getContantForFocusDirection (View.FOCUS_BACKWARD));
                setSoundEffectsEnabled (false);
                
                invalidate();
                return true;
            }
        }
        
        
        // Default
        return super.onKeyDown (keyCode, event);
    }
    
    
    /**
     * A step fires on release, or on hold after 500 ms and then every 100 ms. A 1 s hold gives
     * steps at 500, 600, 700, 800, 900 and 1000 ms, and the release adds none. A tap released
     * before 500 ms steps once on release.
     */
    @Override
    public boolean onTouchEvent (MotionEvent event) {
        
        switch (event.getAction()) {
            
            case MotionEvent.ACTION_DOWN:
                if (isTouchOnPlus (event)) {
                    // Remove other callbacks, otherwise they start hammering
                    handler.removeCallbacks (plusRepeater);
                    handler.removeCallbacks (minusRepeater);
                    
                    touchingPlus = true;
                    // Don't allow the parent to intercept this motion event
                    parentView.requestDisallowInterceptTouchEvent(true);
                    // The first repeat waits for the hold delay. A release before then steps
                    // through ACTION_UP instead.
                    handler.postDelayed (plusRepeater, repeatInterval);
                    
                    // Set background rectangle to plus side
                    plusBounds.round (focusRect);
                    return super.onTouchEvent (event);
                }
                else if (isTouchOnMinus (event)) {
                    // Remove other callbacks, otherwise they start hammering
                    handler.removeCallbacks (plusRepeater);
                    handler.removeCallbacks (minusRepeater);
                    
                    touchingMinus = true;
                    parentView.requestDisallowInterceptTouchEvent (true);
                    handler.postDelayed (minusRepeater, repeatInterval);
    
                    // Set background rectangle to minus side
                    minusBounds.round (focusRect);
                    return super.onTouchEvent (event);
                }
                
                // Otherwise it is in the middle, so not a target of the click event
                break;
                
            // Leaving a button clears its touch flag, and the pending repeat ends on its next run.
            case MotionEvent.ACTION_MOVE:
                // Check if no longer over + or -
                if (touchingPlus && ! isTouchOnPlus (event)) {
                    // Disable touch, will be re-enabled if on button again
                    touchingPlus = false;
                    plusRepeatAllowed = true; // Allows repeater to finish
                }
                if (touchingMinus && ! isTouchOnMinus (event)) {
                    touchingMinus = false;
                    minusRepeatAllowed = true; // allows repeater to finish
                }
                
                return super.onTouchEvent (event);
                
            // Steps only if the release is still over a button and no held repeat has stepped. The
            // flags are cleared afterwards so a queued repeater stops.
            case MotionEvent.ACTION_UP:
                // These will set repeats to stop if still queued up from repeat
                //  and increment only if user is still on that button
                if (isTouchOnPlus (event) && plusRepeatAllowed) {
                    increment();
                }
                if (isTouchOnMinus (event) && minusRepeatAllowed) {
                    decrement();
                }
                
                // Disable all touches for good measure
                touchingPlus = false;
                touchingMinus = false;
                plusRepeatAllowed = true; // allows repeater to finish
                minusRepeatAllowed = true; // allows repeater to finish
                
                return super.onTouchEvent (event);
                
            // Cancel resets the flags without a step.
            case MotionEvent.ACTION_CANCEL:
                // Disable all touches
                touchingPlus = false;
                touchingMinus = false;
                plusRepeatAllowed = true; // allows repeater to finish
                minusRepeatAllowed = true; // allows repeater to finish
                
                return super.onTouchEvent (event);
                
        }
        
        // Consume any other event
        return true;
        
    }
    
    
    // To be used if set max; it checks that the value is not outside of bounds
    @Override
    public void setValueAndMax (int newValue, int newMax) {
        
        // The checks use newValue, against the new max and the existing min. For example, min 0,
        // newMax 5 and newValue 8 give 5.
        value = newValue;
        maxValue = newMax;
        
        // Check bounds
        if (newValue > newMax)
            value = newMax;
        if (newValue < minValue)
            value = minValue;
        
        requestLayout();
        
    }
    
    
    /**
     * Clamps to the new range. For example, 2 to 9 with newValue 12 gives 9. Neither the listener
     * nor AppSettings is updated.
     */
    @Override
    public void setValueRange (int newValue, int newMin, int newMax) {
        
        value = newValue;
        maxValue = newMax;
        minValue = newMin;
    
        // Check bounds
        if (newValue > newMax)
            value = newMax;
        if (newValue < newMin)
            value = newMin;
    
        requestLayout();
    
    }
    
    
    @Override
    public void setEnabled (boolean enabled) {
        
        // Animate fadeout to disabled state
        if (enabled) {
            setFocusable (true);
            // The fade starts from the current alpha, so an interrupted fade continues smoothly.
            // It takes 300 ms to 255 or to 50.
            animator.setIntValues (alpha, 255);
        }
        else {
            setFocusable (false);
            animator.setIntValues (alpha, 50);
        }
        
        // Start animation
        animator.start();
        
        super.setEnabled (enabled);
        
    }
    
    
    @Override
    public void setFont (Typeface font) {
        
        // Set font for paints
        mainPaint.setTypeface (font);
        valuePaint.setTypeface (font);
        // The glyph widths and baselines depend on this font, and the next measure recomputes
        // them.
        plusMinusPaint.setTypeface (font);
        
        // Set the new layout
        requestLayout();
        
    }
    
    
    
    public void setLayouts (int widthLimit) {
        
        // Set is rtl
        isRtl = getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        
        // Create the main label layout
        if (isRtl) {
            directedText = "\u200F" + mainText;
        } else {
            directedText = "\u200E" + mainText;
        }
        
        mainLayout = new StaticLayout(directedText,
                                      mainPaint,
                                      widthLimit,
                                      Layout.Alignment.ALIGN_NORMAL,
                                      1.0f,
                                      0.0f,
                                      false);
        
        
        // Create the Supplemental label
        if  (isRtl) {
            // The value text is the number followed by supplementalText. For example, 7 and " %"
            // give "7 %".
            directedText = "\u200F" + value + supplementalText;
        } else {
            directedText = "\u200E" + value + supplementalText;
        }
        
        // Limit width to the remainder of the layout
        valueLayout = new StaticLayout(directedText,
                                       valuePaint,
                                       widthLimit,
                                       Layout.Alignment.ALIGN_NORMAL,
                                       1.0f,
                                       0.0f,
                                       false);
        
    }
    
    
    /**
     * No invalidate here, so the colour shows on the next draw.
     */
    public void setPlusMinusColor (int color) {
        
        // Save
        plusMinusPaint.setColor (color);
        
    }
    
    
    
    @Override
    public void setSmallTextColor (int color) {
        
        // Save new value
        textColor = color;
        
        // Set to paint
        valuePaint.setColor (textColor);
        
        // Invalidate to force redraw
        invalidate();
        
    }
    
    
    
    /**
     * The text is appended after the number once the layout is rebuilt.
     */
    public void setSuplementalText (String newText) {
        
        // Set new
        supplementalText = newText;
        
        // Request new layout
        requestLayout ();
        
    }
    
    
    
    /**
     * Clamps to the current range. For example, with 0 to 10, 15 gives 10 and -3 gives 0. It does
     * not persist the value or notify the listener.
     */
    @Override
    public void setValueNumber (int valueNumber) {
        
        value = valueNumber;
    
        // Check bounds
        if (valueNumber > maxValue)
            value = maxValue;
        if (valueNumber < minValue)
            value = minValue;
    
        // Request new layout
        requestLayout ();
        
    }
    
    
}
