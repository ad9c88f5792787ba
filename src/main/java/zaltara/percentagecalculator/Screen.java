/*
 * Draws one line of text inside a horizontal scroll parent, with a blinking cursor, a translucent
 * selection highlight and two floating anchor handles for dragging a selection. Taps collapse the
 * cursor to a character boundary, a long press enters editing mode, and anchor drags or D-pad keys
 * extend the selection, each change being reported through ScreenListener. leftLimit and
 * rightLimit hold the visible slice of the parent in view coordinates and are shared by scrolling,
 * clamping and anchor visibility checks. attachParent must run before the first size change or
 * detach, because setLimits, scrollParent and onDetachedFromWindow all read parent.
 */
package zaltara.percentagecalculator;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

public class Screen extends View implements FloatingIcon.FloatingIconListener {
    /**
     * Horizontal offset reported by the held anchor icon, added to the finger x so the handle tip
     * rather than the finger picks the character.
     */
    float anchorOffset;
    int currentCursorColor;
    int cursorColor;
    int cursorEnd;
    int cursorPosition;
    int cursorStart;
    float endAnchorPosX;
    float endAnchorPosY;
    float halfHeight;
    int height;
    /**
     * Last character index reached while dragging; pointerMoved skips all work while the finger
     * stays on the same index.
     */
    int lastTempPos;
    /**
     * leftLimit and rightLimit are the parent's scroll x and scroll x plus parent width, so they
     * bracket the visible part of this view.
     */
    float leftLimit;
    int maxTextHeight;
    MyHorizontalScrollView parent;
    float rightLimit;
    ScreenListener screenListener;
    float startAnchorPosX;
    float startAnchorPosY;
    int textColor;
    int textWidth;
    float touchPosition;
    float vertPosition;
    int width;
    String text = "";
    boolean hasCursor = false;
    Handler myHandler = new Handler();
    CursorRunnable cursorRunnable = new CursorRunnable();
    boolean editing = false;
    boolean pointerDown = false;
    int anchorDown = START_ANCHOR;
    /**
     * Filled by getLocationInWindow in drawPointers and by getLocationOnScreen in the anchor
     * callbacks, so its meaning depends on the caller that ran last.
     */
    int[] windowLocation = new int[2];
    /**
     * True while a dragged anchor has crossed the fixed end, so the start anchor is drawn at
     * cursorEnd and the end anchor at cursorStart.
     */
    boolean reverse = false;
    public static final int START_ANCHOR = 0;
    public static final int END_ANCHOR = 1;
    /**
     * Replaced by the view height in onSizeChanged and used as the margin when auto-scrolling
     * during an anchor drag.
     */
    float scrollIndent = 20;
    /**
     * Field initializers run before the constructor body, so both anchors already exist when the
     * constructor registers itself as their listener.
     */
    final int anchorSize = getResources().getDimensionPixelSize(R.dimen.anchor_size);
    AnchorIcon startAnchor = new AnchorIcon(getContext(), anchorSize, anchorSize, START_ANCHOR);
    AnchorIcon endAnchor = new AnchorIcon(getContext(), anchorSize, anchorSize, END_ANCHOR);
    GestureDetector detector;
    Paint textPaint;
    Paint paint;
    Paint cursorPaint;
    Paint selectedPaint;
    float cursorWidth;
    float textSizeMultiplier;
    int transparent;

    public Screen(Context context, AttributeSet attrs) {
        super(context, attrs);

        startAnchor.setOnFloatingIconListener(this);
        endAnchor.setOnFloatingIconListener(this);

        startAnchor.setDirection(START_ANCHOR);
        endAnchor.setDirection(END_ANCHOR);

        detector = new GestureDetector(context, new Detector());
        detector.setIsLongpressEnabled(true);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint = new Paint(textPaint);
        cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cursorWidth = getContext().getResources().getDimensionPixelSize(R.dimen.cursor_width);
        cursorPaint.setStrokeWidth(cursorWidth);
        textSizeMultiplier = 1.0f;
        transparent = getContext().getResources().getColor(R.color.transparent);

        // Starts the blink loop; CursorRunnable reposts itself every 500 ms until
        // onDetachedFromWindow removes it.
        myHandler.postDelayed(cursorRunnable, 500);

        setFocusable(false);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts the blink loop again after a detach; the constructor's post may still be pending.
        myHandler.removeCallbacks(cursorRunnable);
        myHandler.postDelayed(cursorRunnable, 500);
    }

    @Override
    protected void onDetachedFromWindow() {
        myHandler.removeCallbacks(cursorRunnable);
        startAnchor.hide();
        endAnchor.hide();
        parent.setMyScrollChangedListener(null);
        super.onDetachedFromWindow();
    }

    public void attachParent(MyHorizontalScrollView scrollView) {
        parent = scrollView;
        parent.setMyScrollChangedListener(new ScrollListener());
    }

    public void setLimits() {
        leftLimit = parent.getScrollX();
        rightLimit = parent.getScrollX() + parent.getWidth();
    }

    public void hidePointers() {
        startAnchor.hide();
        endAnchor.hide();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        int wSize = MeasureSpec.getSize(widthMeasureSpec);
        int hMode = MeasureSpec.getMode(heightMeasureSpec);
        int hSize = MeasureSpec.getSize(heightMeasureSpec);

        // Preferred width is the full text width plus one cursor width, so a cursor after the last
        // character is not cut off.
        final int desiredWidth = (int)Math.nextUp(textPaint.measureText(text) + getContext().getResources().getDimension(R.dimen.cursor_width));
        // The height request is always taken as given, so in every mode height ends up equal to
        // hSize.
        final int desiredHeight = hSize;

        if (wMode == MeasureSpec.EXACTLY) {
            width = wSize;
        } else if (wMode == MeasureSpec.AT_MOST) {
            width = Math.min(desiredWidth, wSize);
        } else {
            width = desiredWidth;
        }

        if (hMode == MeasureSpec.EXACTLY) {
            height = hSize;
        } else if (hMode == MeasureSpec.AT_MOST) {
            height = Math.min(desiredHeight, hSize);
        } else {
            height = desiredHeight;
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldWidth, int oldHeight) {
        super.onSizeChanged(w, h, oldWidth, oldHeight);

        width = w;
        height = h;
        // Height doubles as the drag scroll margin, so taller views start scrolling further from
        // the edge.
        scrollIndent = h;
        // maxTextHeight must be computed before setTextHeight, which scales it by
        // textSizeMultiplier.
        setMaxTextHeight();
        setTextHeight();
        setLimits();
    }

    public void setTextSizeMultiplier(float multiplier) {
        textSizeMultiplier = multiplier;
    }

    public void setTextHeight() {
        // Bounds of "H" give a cap height: vertPosition subtracts its (negative) centerY from the
        // view centre so capitals sit vertically centred, halfHeight sizes the cursor and
        // highlight, and textWidth is the edge margin used by scrollParent.
        textPaint.setTextSize((float) maxTextHeight * textSizeMultiplier);
        Rect bounds = new Rect();
        textPaint.getTextBounds("H", 0, 1, bounds);
        halfHeight = bounds.height() * 0.5f;
        textWidth = (int) textPaint.measureText("H");
        vertPosition = ((float) height * 0.5f) - (float) bounds.centerY();
        invalidate();
    }

    // finds the largest text size whose line height stays below 80% of the view height
    private void setMaxTextHeight() {
        // Searches by decades: from 1000 it backs off one step and divides the step by ten each
        // time the 80% limit is hit. If size 88 is the first to reach it: 1000 fails, then 100
        // fails, 10..80 pass, 90 fails, 81..87 pass, 88 fails with step 1, so maxTextHeight is 87.
        // A height of 0 makes every size fail and gives 0.
        int increment = 1000;
        int textSize = increment;

        while (true) {
            paint.setTextSize(textSize);
            if (paint.descent() - paint.ascent() >= (float) height * 0.8f) {
                if (increment == 1) {
                    maxTextHeight = textSize - 1;
                    break;
                }
                textSize -= increment;
                increment /= 10;
            }
            textSize += increment;
        }
    }

    public void setFont(Typeface font) {
        textPaint.setTypeface(font);
        paint.setTypeface(font);
    }

    public void setText(String newText) {
        // Indices are clamped to the new length so later substring and measure calls stay in
        // range; requestLayout is needed because the measured width follows the text.
        text = newText;
        if (cursorPosition > text.length())
            cursorPosition = text.length();
        if (cursorStart > text.length())
            cursorStart = text.length();
        if (cursorEnd > text.length())
            cursorEnd = text.length();
        requestLayout();
    }

    /**
     * Returns the unscaled size, without textSizeMultiplier applied.
     */
    public float getTextSize() {
        return maxTextHeight;
    }

    public void setTextColor(int color) {
        textColor = color;
        textPaint.setColor(textColor);
        selectedPaint.setColor(textColor);
        selectedPaint.setAlpha(100);
        paint.setColor(textColor);
    }

    public void setCursorColor(int color) {
        cursorColor = color;
        currentCursorColor = color;
        cursorPaint.setColor(cursorColor);
        startAnchor.setIconColor(color);
        endAnchor.setIconColor(color);
        invalidate();
    }

    public void updateScreen() {
        invalidate();
    }

    /**
     * Places start and end directly; cursorPosition only moves with resetEditing. hasCursor is set
     * after scrollParent, so the very first call does not scroll, and no redraw is requested here.
     */
    public void setCursorPosition(int start, int end, boolean resetEditing) {
        cursorStart = start;
        cursorEnd = end;
        if (resetEditing) {
            editing = false;
            cursorPosition = start;
        }
        scrollParent();
        hasCursor = true;
    }

    public void setCursorSelection(int start, int end) {
        cursorStart = start;
        cursorEnd = end;
        cursorPosition = cursorEnd;
        invalidate();
    }

    /**
     * Collapses any selection onto cursorPosition and leaves editing mode, reporting with
     * doValidation true.
     */
    public void clearEditing() {
        editing = false;
        cursorStart = cursorPosition;
        cursorEnd = cursorPosition;
        scrollParent();
        if (screenListener != null) {
            screenListener.onCursorChanged(cursorStart, cursorEnd, getId(), true);
        }
        invalidate();
    }

    /**
     * Scrolls only when the cursorEnd x lies within one "H" width of either visible edge, then
     * animates over 300 ms so x lands at the parent's centre. With width 400, scroll 0 and
     * textWidth 20, x of 390 triggers a scroll to 190.
     */
    private void scrollParent() {
        if (hasCursor) {
            final float x = findCursorScreenPosition(cursorEnd);
            boolean needToScroll;
            needToScroll = x > parent.getScrollX() + (parent.getWidth() - textWidth);
            needToScroll = needToScroll || (x < parent.getScrollX() + textWidth);

            if (needToScroll) {
                ValueAnimator animator = ValueAnimator.ofInt(parent.getScrollX(),
                        (int) (x - (parent.getWidth() * 0.5f)));
                animator.setDuration(300);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        int animatedValue = (int) valueAnimator.getAnimatedValue();
                        parent.scrollTo(animatedValue, 0);
                    }
                });
                animator.start();
            }
        }
    }

    private float measureForCursorPos(int index) {
        // Width of characters 0..index inclusive, i.e. the right edge of character index.
        return textPaint.measureText(text, 0, index + 1);
    }

    /**
     * Index 0 returns half the cursor width so the stroke, which is centred on x, is not clipped
     * at the left edge; other indices return the width of the text before them.
     */
    private float findCursorScreenPosition(int startPos) {
        if (startPos == 0)
            return getContext().getResources().getDimension(R.dimen.cursor_width) * 0.5f;
        else
            return textPaint.measureText(text.substring(0, startPos));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The highlight is drawn before the text so the glyphs stay on top; it spans 1.2 times the
        // half cap height above and below centre.
        if (hasCursor) {
            if (cursorEnd > cursorStart) {
                float left = findCursorScreenPosition(cursorStart);
                float right = findCursorScreenPosition(cursorEnd);
                canvas.drawRect(left, ((float)height * 0.5f) - (halfHeight * 1.2f), right, (float)height * 0.5f + (halfHeight * 1.2f), selectedPaint);
            }
        }

        canvas.drawText(text, 0, vertPosition, textPaint);

        // Anchors are shown only in editing mode; the cursor line appears only when nothing is
        // selected, and its colour alternates through CursorRunnable.
        if (hasCursor) {
            if (editing) {
                drawPointers(reverse, cursorStart, cursorEnd, true);
            } else {
                hidePointers();
            }

            if (cursorStart == cursorEnd) {
                float x = findCursorScreenPosition(cursorEnd);
                canvas.drawLine(x, ((float) height * 0.5f) + (halfHeight * 1.2f), x, (float) height * 0.5f - (halfHeight * 1.2f), cursorPaint);
            }
        } else {
            hidePointers();
        }
    }

    /**
     * Converts character indices to window coordinates for the floating anchors and drops both
     * anchors 1.2 half-heights below the centre line. The start anchor is shifted left by its own
     * width so its right edge meets the selection start.
     */
    public void drawPointers(boolean reverse, int cStart, int cEnd, boolean limit) {
        getLocationInWindow(windowLocation);
        float y = ((float) height * 0.5f) + (halfHeight * 1.2f) + windowLocation[1];
        float startX = findCursorScreenPosition(cStart) + windowLocation[0];
        float endX = findCursorScreenPosition(cEnd) + windowLocation[0];
        if (reverse) {
            startAnchorPosX = endX;
            endAnchorPosX = startX;
        } else {
            startAnchorPosX = startX;
            endAnchorPosX = endX;
        }

        startAnchorPosY = y;
        endAnchorPosY = y;
        // While an anchor is held, only that anchor is clamped to the visible range and the parent
        // is auto-scrolled toward the finger; ScrollListener passes limit false, so a
        // scroll-driven redraw does not start further scrolling.
        if (pointerDown && limit) {
            if (anchorDown == START_ANCHOR) {
                startAnchorPosX = Math.max(startAnchorPosX, windowLocation[0] + leftLimit);
                startAnchorPosX = Math.min(startAnchorPosX, windowLocation[0] + rightLimit);
            } else {
                endAnchorPosX = Math.max(endAnchorPosX, windowLocation[0] + leftLimit);
                endAnchorPosX = Math.min(endAnchorPosX, windowLocation[0] + rightLimit);
            }
            setSelectScroll(touchPosition, anchorOffset, scrollIndent);
        }

        // An anchor outside the visible range still has its position updated before it is hidden.
        if (inside(startAnchorPosX)) {
            startAnchor.showAt((int) (startAnchorPosX - startAnchor.getSetWidth()), (int) (startAnchorPosY), this);
        } else {
            startAnchor.update((int) (startAnchorPosX - startAnchor.getSetWidth()), (int) (startAnchorPosY));
            startAnchor.hide();
        }
        if (inside(endAnchorPosX)) {
            endAnchor.showAt((int) endAnchorPosX, (int) endAnchorPosY, this);
        } else {
            endAnchor.update((int) endAnchorPosX, (int) endAnchorPosY);
            endAnchor.hide();
        }
    }

    /**
     * UP selects from the start of the text to the cursor, DOWN from the cursor to the end, and A
     * selects everything. LEFT and RIGHT move cursorPosition one character while keeping the other
     * selection end fixed.
     */
    public void setSelectionFromKeyboard(int keyCode) {
        boolean update = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                cursorStart = 0;
                cursorEnd = cursorPosition;
                update = true;
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                cursorStart = cursorPosition;
                cursorEnd = text.length();
                update = true;
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (cursorPosition > 0) {
                    // The fixed end is whichever selection end the cursor is not on; if the
                    // selection is collapsed both ends are equal.
                    int end = cursorPosition == cursorStart ? cursorEnd : cursorStart;
                    --cursorPosition;
                    if (cursorPosition > 0) {
                        // When Validity.isSpacer reports the character before the new position,
                        // the cursor moves one more step so it never rests just after that
                        // character.
                        if (Validity.isSpacer(text.substring(cursorPosition - 1, cursorPosition))) {
                            --cursorPosition;
                        }
                    }
                    // Reorders so cursorStart never exceeds cursorEnd. With "12+3", selection 1..3
                    // and cursor at 3, RIGHT keeps end 1 and moves the cursor to 4, giving 1..4.
                    if (cursorPosition < end) {
                        cursorStart = cursorPosition;
                        cursorEnd = end;
                    } else {
                        cursorStart = end;
                        cursorEnd = cursorPosition;
                    }
                    update = true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (cursorPosition < text.length()) {
                    int end = cursorPosition == cursorStart ? cursorEnd : cursorStart;
                    ++cursorPosition;
                    if (cursorPosition < text.length() && Validity.isSpacer(text.substring(cursorPosition - 1, cursorPosition))) {
                        ++cursorPosition;
                    }
                    if (cursorPosition < end) {
                        cursorStart = cursorPosition;
                        cursorEnd = end;
                    } else {
                        cursorStart = end;
                        cursorEnd = cursorPosition;
                    }
                    update = true;
                }
                break;
            case KeyEvent.KEYCODE_A:
                cursorPosition = cursorEnd = text.length();
                cursorStart = 0;
                update = true;
                break;
            default:
                break;
        }
        if (update) {
            // A left margin of 1 and no indent keep the cursor just inside the visible range.
            setSelectScroll(findCursorScreenPosition(cursorPosition), 0, 1);
            if (screenListener != null)
                screenListener.onCursorChanged(cursorStart, cursorEnd, getId(), true);
            invalidate();
        }
    }

    /**
     * Scrolls left when position plus indent lies less than leftIndent past leftLimit, otherwise
     * scrolls right when it lies beyond rightLimit minus leftIndent. With limits 100..500, indent
     * 0 and leftIndent 1, position 90 scrolls by -11 and position 520 scrolls by 21; the limits
     * themselves are refreshed later by ScrollListener.
     */
    public void setSelectScroll(float position, float indent, float leftIndent) {
        float difference = position - leftLimit + indent - leftIndent;
        if (difference < 0) {
            scrollBy(difference);
        } else {
            difference = position + indent - (rightLimit - leftIndent);
            if (difference > 0) {
                scrollBy(difference);
            }
        }
    }

    /**
     * location is in window coordinates, so the view's window x is added to both limits.
     */
    public boolean inside(float location) {
        return (location >= windowLocation[0] + leftLimit) && (location <= windowLocation[0] + rightLimit);
    }

    public void scrollBy(float v) {
        parent.scrollBy((int) v, 0);
    }

    /**
     * The finger x plus the anchor offset is clamped to the view width before being mapped to an
     * index. When the dragged anchor crosses the fixed end, that end becomes the other bound and
     * reverse flips, so the selection stays ordered.
     */
    public void pointerMoved() {
        float location = touchPosition;
        int theAnchor = anchorDown;
        if (editing) {
            int newStart = cursorStart;
            int newEnd = cursorEnd;
            int position = getCursorPosition(Math.min(Math.max(location + anchorOffset, 0), getWidth()));
            if (position != lastTempPos) {
                // Example: selection 2..5, start anchor dragged to 7 without reverse gives
                // newStart 5 and reverse true, so the result is 5..7 with the start anchor now
                // drawn at 7.
                if (theAnchor == START_ANCHOR) {
                    if (reverse) {
                        if (position <= newStart) {
                            newEnd = newStart;
                            reverse = false;
                        }
                    } else {
                        if (position > newEnd) {
                            newStart = newEnd;
                            reverse = true;
                        }
                    }
                } else {
                    if (reverse) {
                        if (position >= newEnd) {
                            newStart = newEnd;
                            reverse = false;
                        }
                    } else {
                        if (position < newStart) {
                            newEnd = newStart;
                            reverse = true;
                        }
                    }
                }
                if(theAnchor == START_ANCHOR) {
                    if(reverse) {
                        cursorStart = newStart;
                        cursorEnd = position;
                    } else {
                        cursorStart = position;
                        cursorEnd = newEnd;
                    }
                } else {
                    if(reverse) {
                        cursorStart = position;
                        cursorEnd = newEnd;
                    } else {
                        cursorStart = newStart;
                        cursorEnd = position;
                    }
                }
                lastTempPos = position;
                cursorPosition = position;

                // Drag updates report with doValidation false.
                if(screenListener != null)
                    screenListener.onCursorChanged(cursorStart, cursorEnd, getId(), false);

                invalidate();
            }
        }
    }

    @Override
    public void onIconDown(float x, float y, int anchor) {
        // touchPosition is the finger x relative to this view's screen position.
        getLocationOnScreen(windowLocation);
        touchPosition = x - windowLocation[0];
        pointerDown = true;
        anchorDown = anchor;
        anchorOffset = 0;
        // Any other anchor leaves the offset at 0.
        if(anchor == START_ANCHOR) {
            anchorOffset = startAnchor.getOffset();
        } if(anchor == END_ANCHOR) {
            anchorOffset = endAnchor.getOffset();
        }
        invalidate();
    }

    @Override
    public void onIconMove(float x, float y, int anchor) {
        getLocationOnScreen(windowLocation);
        touchPosition = x - windowLocation[0];
        pointerMoved();
    }

    /**
     * Clearing reverse after release means the anchors return to start-at-cursorStart order, which
     * holds because pointerMoved keeps cursorStart at or below cursorEnd.
     */
    @Override
    public void onIconUp(float x, float y, int anchor) {
        pointerDown = false;
        reverse = false;
        invalidate();
    }

    @Override
    public void onIconCancel(int anchor) {
        pointerDown = false;
        reverse = false;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch goes to the gesture detector; no events reach the default View handling.
        return detector.onTouchEvent(event);
    }

    public class Detector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Taps are ignored while an anchor is held so a tap cannot collapse a selection being
            // dragged.
            if (!pointerDown) {
                float x = e.getX();
                editing = false;
                cursorStart = getCursorPosition(x);
                cursorEnd = cursorStart;
                cursorPosition = cursorStart;

                if (screenListener != null)
                    screenListener.onCursorChanged(cursorStart, cursorEnd, getId(), true);

                invalidate();
            }
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (!pointerDown) {
                // Refreshes the visible range before editing starts, since drawPointers clamps and
                // tests anchor visibility against it.
                setLimits();
                float x = e.getX();
                int position = getCursorPosition(x);
                lastTempPos = position;
                editing = true;
                cursorPosition = position;
                cursorStart = position;
                cursorEnd = position;
                reverse = false;

                if (screenListener != null)
                    screenListener.onCursorChanged(cursorStart, cursorEnd, getId(), false);

                invalidate();
            }
        }
    }

    /**
     * Finds the first character whose right edge passes x and rounds to the nearer side of it; x
     * beyond all text gives the text length. With "12" at 10 px per digit, x 14 gives 1 and x 16
     * gives 2.
     */
    public int getCursorPosition(float x) {
        int position = 0;
        float rightEdge, previousEdge = 0;

        for (position = 0; position < text.length(); ++position) {
            rightEdge = measureForCursorPos(position);
            if (rightEdge > x) {
                if (!(previousEdge + ((rightEdge - previousEdge) / 2) > x))
                    ++position;
                break;
            }
            previousEdge = rightEdge;
        }

        if (position > text.length())
            position = text.length();

        if (position < 0)
            position = 0;

        // Inside the text, a position just after a character that Validity.isSpacer accepts moves
        // back one, matching the keyboard movement rule.
        if (position > 0 && position < text.length()) {
            if (Validity.isSpacer(text.substring(position - 1, position))) {
                --position;
            }
        }

        return position;
    }

    /**
     * doValidation is true for taps, keyboard moves and clearEditing, and false for long press and
     * anchor drags.
     */
    public interface ScreenListener {
        public void onCursorChanged(int newStart, int newEnd, int viewID, boolean doValidation);
    }

    public void setScreenListener(ScreenListener screenListener) {
        this.screenListener = screenListener;
    }

    /**
     * Toggles between the cursor colour and transparent, then reposts itself so the blink
     * continues at 500 ms intervals.
     */
    public class CursorRunnable implements Runnable {
        public void run() {
            if (currentCursorColor == transparent)
                currentCursorColor = cursorColor;
            else
                currentCursorColor = transparent;
            cursorPaint.setColor(currentCursorColor);
            myHandler.postDelayed(cursorRunnable, 500);
            invalidate();
        }
    }

    /**
     * Keeps the limits in step with the parent's scroll and, while editing, repositions the
     * anchors without clamping or further scrolling.
     */
    public class ScrollListener implements MyHorizontalScrollView.MyScrollChangedListener {
        @Override
        public void onScrollChanged() {
            setLimits();
            if (hasCursor && editing)
                drawPointers(reverse, cursorStart, cursorEnd, false);
        }
    }
}
