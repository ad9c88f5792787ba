/*
 * Draws one line of text, sized to the view height, with a blinking caret and a selection. The
 * selection changes by tap, long press, dragging two floating handle icons, or D-pad keys. The
 * view sits inside a MyHorizontalScrollView passed to setScrollView, which must be set before the
 * first size change because onSizeChanged reads its scroll bounds. Touches go through a
 * GestureDetector, and handle drags arrive through the FloatingIconListener callbacks and feed
 * updateDragSelection. During a drag, onDraw repositions the handles on every frame, and gesture,
 * drag, key and finishSelection changes are reported to the SelectionListener.
 */
package GarteTro;

import ZendaTix.MyHorizontalScrollView;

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

import app.ui.FloatingIconView;
import app.ui.NumberUtils;
import ui.SettingsBaseView;
import zaltara.percentagecalculator.R;

public class Screen extends View implements FloatingIconView.FloatingIconListener{
    public interface SelectionListener {
        /**
         * The touch flag is true for taps, keys and finishSelection, and false for long press and
         * handle drags.
         */
        void onSelectionChanged(int start,int end, int id,boolean touch);
    }

    public class BlinkTask implements Runnable {
        @Override
        public void run()
        {
            // Swaps between the two colors; a blinkColor matching neither of them, such as before
            // setCursorColor, moves to blinkAltColor first.
            blinkColor=blinkColor==blinkAltColor?cursorColor:blinkAltColor;
            cursorPaint.setColor(blinkColor);

            // Reposts itself so the toggle repeats every 500 ms, and invalidates so onDraw paints
            // the caret in the new color.
            handler.postDelayed(blinkTask,500);
            invalidate();

        }
    }

    public class GestureHandler extends GestureDetector.SimpleOnGestureListener {
        @Override
        public void onLongPress(MotionEvent e) {
            // A handle is being held, so a long press on the text must not reset the selection
            // under it.
            if (touchActive)
                return;
            updateScrollBounds();
            float eventX=e.getX();
            int index=charIndexAt(eventX);
            // Long press enters drag mode with an empty selection at the press point; onDraw then
            // shows the handles because dragging is true.
            dragIndex=index;
            dragging=true;
            cursorPos=index;
            selectionStart=index;
            selectionEnd=index;
            handleSwapped=false;

            if (screenListener != null)
                screenListener.onSelectionChanged(index,index,getId(),false);
            invalidate();
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true on the down event keeps the GestureDetector receiving the rest of the
            // gesture, so taps and long presses can be recognised.
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {

            if (touchActive)
                return true;

            float eventX=e.getX();
            // A tap leaves drag mode, so onDraw hides the handles and draws a plain caret at the
            // tapped index.
            dragging=false;
            selectionStart=charIndexAt(eventX);
            selectionEnd=selectionStart;
            cursorPos=selectionStart;

            if (screenListener!=null)
                screenListener.onSelectionChanged(selectionStart,selectionEnd,getId(),true);
            invalidate();
            return true;
        }
    }

    public class ScrollListener implements MyHorizontalScrollView.ScrollChangedListener {
        @Override
        public void onScrollChanged() {
            // Scrolling moves the visible window, so the handle positions are recomputed;
            // isDragging is false here so no further auto-scroll is triggered from inside a
            // scroll.
            updateScrollBounds();
            if (selectionEnabled && dragging) {
                updateHandles(handleSwapped,selectionStart,selectionEnd,false);
            }
        }
    }

    /**
     * Field initialisers run after the View super constructor, so getResources is already usable
     * here.
     */
    final int iconSize=getResources().getDimensionPixelSize(R.dimen.selector_icon_size);

    private float measurePrefix(int index)
    {
        // Index 0 returns half the cursor width instead of 0, so the caret stroke centred on that
        // x is not clipped by the left edge.
        if (index==0)
            return 0.5f*getContext().getResources().getDimension(R.dimen.cursor_width);
        else {
            return textPaint.measureText(text.substring(0, index));
        }
    }

    private float measureThrough(int index)
    {
        // Gives the right edge of the character at index, that is the width of characters 0
        // through index.
        return textPaint.measureText(text,0, index+1);
    }

    private void animateScrollToCursor()
    {
        if (!selectionEnabled)
            return;

        float cursorX=measurePrefix(selectionEnd);

        // Scrolls only when the caret is outside the visible range or within one capWidth of
        // either edge. For example, with scrollX 0, width 400, capWidth 20 and caret x 390, 390 >
        // 380, so the target is 390 - 200 = 190, centring the caret over 300 ms.
        if (cursorX > scrollView.getScrollX()+(scrollView.getWidth()-capWidth ) || cursorX < scrollView.getScrollX()+capWidth) {
            int target = (int) (cursorX- 0.5f*scrollView.getWidth());

            ValueAnimator animation = ValueAnimator.ofInt(scrollView.getScrollX(), target);
            animation.setDuration(300);
            animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    scrollView.scrollTo((Integer) animation.getAnimatedValue(), 0);
                }
            });
            animation.start();
        }
    }

    SettingsBaseView startIcon;
    SettingsBaseView endIcon;

    MyHorizontalScrollView scrollView;

    String text="";
    int cursorPos;
    float startHandleX;
    int selectionStart,selectionEnd;
    GestureDetector gestureDetector;
    public boolean selectionEnabled=false;
    Handler handler = new Handler();
    BlinkTask blinkTask=new BlinkTask();

    Paint textPaint;
    Paint measurePaint;
    Paint cursorPaint;
    Paint highlightPaint;
    int capWidth;
    float strokeWidth;
    int viewWidth;
    int viewHeight;
    float textSizeMultiplier;
    int maxTextSize;
    SelectionListener screenListener;
     public boolean dragging=false;

     float baselineY;
     float halfTextHeight;
    float scrollLeft,scrollRight;

    boolean touchActive=false;
    /**
     * 0 means the start handle and 1 the end handle, matching the side values compared in onPress.
     */
    int touchSide=0;

    float touchX;

    int dragIndex;
    float touchOffset;
    /**
     * Shared buffer: onPress and onDrag fill it with screen coordinates, updateHandles with window
     * coordinates, and isInsideScroll reads whichever was written last.
     */
    int[] screenLocation=new int[2];

    /**
     * True while the dragged handle has crossed the other one, so the start icon sits at the right
     * bound and the end icon at the left.
     */
    boolean handleSwapped=false;

    float startHandleY;
    float endHandleX;
    float endHandleY;

    /**
     * Replaced by the view height in onSizeChanged.
     */
    float autoScrollMargin=20;

    // Returns the caret index closest to the given x position, stepping back over a trailing special character
    public int charIndexAt(float x) {
        float prevX = 0;
        int i = 0;
        for (; i < text.length(); i++) {
            // curX is the right edge of character i; the loop stops at the first character whose
            // right edge passes x.
            float curX = measureThrough(i);
            if (curX > x) {
                float charWidth = curX - prevX;
                float hit = charWidth / 2;
                // If x is in the left half of that character the caret goes before it, otherwise
                // after it. With 10 px characters, x = 14 gives 10 + 5 > 14, so index 1, while x =
                // 16 gives index 2.
                if (prevX + hit > x)
                    break;

                i++;


                break;
            }
            prevX = curX;
        }
        if (i > text.length())
            i = text.length();
        if (i < 0)
            i = 0;

        // The step back happens only when the caret is not at the end of the text.
        if (i > 0 && i < text.length())
            if (NumberUtils.isSpaceChar(text.substring(i-1,i)))
                i=i-1;
        return i;
    }

    public Screen(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The last argument, 0 or 1, matches the side values later passed to onPress and onDrag.
        startIcon=new SettingsBaseView(context,iconSize,iconSize,0);
        endIcon=new SettingsBaseView(context,iconSize,iconSize,1);
        startIcon.setOnFloatingIconListener(this);
        endIcon.setOnFloatingIconListener(this);
        startIcon.setDirection(0);
        endIcon.setDirection(1);

        gestureDetector=new GestureDetector(context,new GestureHandler());
        gestureDetector.setIsLongpressEnabled(true);

        textPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
        // A separate paint for the size search in computeTextSize, so trying sizes there does not
        // change textPaint.
        measurePaint=new Paint(textPaint);
        cursorPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
        highlightPaint=new Paint(Paint.ANTI_ALIAS_FLAG);

        strokeWidth=getContext().getResources().getDimensionPixelSize(R.dimen.cursor_width);
        cursorPaint.setStrokeWidth(strokeWidth);
        textSizeMultiplier=1;
        blinkAltColor=getContext().getResources().getColor(R.color.background_grey);

        // The blink reposts itself every 500 ms until onDetachedFromWindow removes it;
        // onAttachedToWindow starts it again.
        handler.postDelayed(blinkTask,500);
        setFocusable(false);

    }

    // Finds the largest text size whose line height stays below 80% of the view height
    private void computeTextSize() {
        // Coarse-to-fine search: it steps up by decDiff until the line height reaches 80% of
        // viewHeight, then backs off one step and divides the step by ten.
        int maxTextSizeCheck = 1000;
        int decDiff = 1000;
        while (true) {
            measurePaint.setTextSize(maxTextSizeCheck);
            float textHeightCheck = measurePaint.descent() - measurePaint.ascent();
            if (textHeightCheck >= viewHeight * 0.8f) {
                if (decDiff == 1) {
                    // The result is one less than the smallest integer size that reaches the
                    // limit. For viewHeight 100 and a line height of about 1.17 times the size, 69
                    // is the first size over 80, so maxTextSize becomes 68.
                    maxTextSize = maxTextSizeCheck - 1;
                    return;
                }
                maxTextSizeCheck -= decDiff;
                decDiff /= 10;
            }
            maxTextSizeCheck += decDiff;
        }
    }

    @Override
    public void onPress(float rawX, float y, int side) {

        getLocationOnScreen(screenLocation);
        // Converts the raw screen x into a view-local x, the same space as charIndexAt and the
        // scroll bounds.
        touchX=rawX-screenLocation[0];
        touchActive=true;
        touchSide=side;
        touchOffset=0;
        // The icon's own offset is added to every touch x in updateDragSelection and
        // autoScrollIfNeeded.
        if (side==0)
            touchOffset=startIcon.getOffset();

        if (side==1)
            touchOffset=endIcon.getOffset();

        invalidate();

    }

    @Override
    public void onDrag(float rawX, float y, int side) {
        getLocationOnScreen(screenLocation);
        touchX=rawX-screenLocation[0];

        updateDragSelection();

    }

    @Override
    public void onRelease(float x, float y, int side) {

        // Releasing a handle keeps dragging true, so the selection and handles stay visible until
        // finishSelection or a tap ends drag mode.
        touchActive=false;
        handleSwapped=false;
        invalidate();
    }

    @Override
    public void onCancel(int side) {
        touchActive=false;
        handleSwapped=false;
        invalidate();
    }

    public void setScrollView(MyHorizontalScrollView horizontalScrollView) {
      scrollView=horizontalScrollView;
        // This listener keeps the handles aligned while the scroll view moves;
        // onDetachedFromWindow clears it.
        scrollView.setMyScrollChangedListener(new ScrollListener());
    }

    public void finishSelection()
    {
        dragging=false;
        // The selection collapses to cursorPos, the index last moved by a drag or key.
        selectionStart=cursorPos;
        selectionEnd=cursorPos;
        animateScrollToCursor();
        if (screenListener!=null)
            screenListener.onSelectionChanged(selectionStart,selectionEnd,getId(),true);
        invalidate();
    }

    public void updateHandles(boolean handleSwapped, int leftBound, int rightBound, boolean isDragging) {
        getLocationInWindow(screenLocation);
        // Places both handles just below the text, at the same offset as the bottom of the
        // highlight and caret drawn in onDraw.
        float y=screenLocation[1]+0.5f*viewHeight+(1.2f)*halfTextHeight;
        float x1=screenLocation[0]+measurePrefix(leftBound);
        float x2=screenLocation[0]+measurePrefix(rightBound);
        if (handleSwapped) {
            startHandleX = x2;
            endHandleX = x1;
        }
        else {
            startHandleX = x1;
            endHandleX = x2;
        }
        startHandleY=y;
        endHandleY=y;

        // Only the handle under the finger is clamped into the visible scroll window, and the view
        // auto-scrolls when the finger nears an edge.
        if (touchActive && isDragging) {
            if (touchSide == 0)
                startHandleX=Math.min(Math.max(startHandleX, screenLocation[0] + scrollLeft), screenLocation[0] + scrollRight);
            else
                endHandleX=Math.min(Math.max(endHandleX, screenLocation[0] + scrollLeft), screenLocation[0] + scrollRight);
            autoScrollIfNeeded(touchX,touchOffset,autoScrollMargin);
        }

        if (isInsideScroll(startHandleX)) {
            // The start icon is shifted left by its width so it sits to the left of its caret
            // position, while the end icon starts at its own x.
            startIcon.show((int)(startHandleX-startIcon.getSetWidth()),(int)startHandleY,this);
        }
        else {
            // The icon is still moved while hidden, so its stored position follows the selection.
            startIcon.move((int) (startHandleX - startIcon.getSetWidth()), (int) startHandleY);
            startIcon.hide();
        }

        if (isInsideScroll(endHandleX)) {
            endIcon.show((int)endHandleX,(int)endHandleY,this);
        }
        else {
            endIcon.move((int) (endHandleX ), (int) endHandleY);
            endIcon.hide();
        }
    }


    public float getTextSize()
    {
        // Returns the fitted size without textSizeMultiplier applied.
        return maxTextSize;
    }

    public void hideHandles() {
        startIcon.hide();
        endIcon.hide();
    }

    public boolean isInsideScroll(float x)
    {
        // x must be in the coordinates last written to screenLocation plus the view-local scroll
        // range.
        return x>=screenLocation[0]+scrollLeft && x<=screenLocation[0]+scrollRight;
    }

    public void updateDragSelection() {
        float x=touchX;
        int side=touchSide;

        if (!dragging)
            return;
        int left=selectionStart;
        int right=selectionEnd;

        // The finger x plus the handle offset is clamped to the view width before it is turned
        // into an index.
        x=Math.min(Math.max(x+touchOffset,0),getWidth());
        int index = charIndexAt(x);

        // Skips the update when the index has not changed since the last drag step, avoiding
        // repeated listener calls.
        if (index==dragIndex) {
            return;
        }

        if (side == 0) {
            //reverse swiping from right to left - opposite
            if (handleSwapped) {
                if (index <= left) {
                    right=left;
                    handleSwapped = false;
                }
            }
            else {
                // The start handle passing the right bound makes the old right end the fixed
                // anchor. For example, with 3..7 and the start handle at 9, left becomes 7 and the
                // selection becomes 7..9.
                if (index > right) {
                    handleSwapped = true;
                    left=right;
                }
            }
        }
        else {
            //reverse swiping from left to right - opposite
            if (!handleSwapped) {
                if (index < left) {
                    right=left;
                    handleSwapped = true;
                }
            }
            else {
                if (index >= right) {
                    left=right;
                    handleSwapped = false;
                }
            }
        }


        // After any swap, the dragged index becomes whichever bound it now represents, so
        // selectionStart never exceeds selectionEnd here.
        if (side == 0) {
            if (handleSwapped) {
                selectionStart = left;
                selectionEnd = index;
            }
            else
            {
                selectionStart = index;
                selectionEnd = right;
            }
        } else {
            if (handleSwapped) {
                selectionStart = index;
                selectionEnd = right;
            }
            else
            {
                selectionStart = left;
                selectionEnd = index;
            }
        }

        dragIndex=index;
        // cursorPos follows the dragged index so finishSelection collapses the selection there.
        cursorPos=index;

        if (screenListener!=null)
            screenListener.onSelectionChanged(selectionStart,selectionEnd,getId(),false);
        invalidate();

    }



    public void scrollByDelta(float delta) {
       // The float delta is cast to int, so fractions of a pixel are dropped.
       scrollView.scrollBy((int) delta,0);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The constructor's post may still be pending, so it is removed before the new one.
        handler.removeCallbacks(blinkTask);
        handler.postDelayed(blinkTask,500);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(blinkTask);
        startIcon.hide();
        endIcon.hide();
        scrollView.setMyScrollChangedListener(null);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The highlight spans 1.2 times the half text height above and below the view's centre
        // line, the same band as the caret.
        if (selectionEnabled && selectionEnd>selectionStart) {
           canvas.drawRect(measurePrefix(selectionStart),0.5f*viewHeight-1.2f*halfTextHeight,measurePrefix(selectionEnd),0.5f*viewHeight+1.2f*halfTextHeight,highlightPaint);
        }

        canvas.drawText(text, 0, baselineY, textPaint);

        if (selectionEnabled) {
            if (dragging)
                updateHandles(handleSwapped,selectionStart,selectionEnd,true);
            else
                hideHandles();

            if (selectionStart==selectionEnd) {
                float x = measurePrefix(selectionEnd);
                canvas.drawLine(x, 0.5f * viewHeight + 1.2f * halfTextHeight, x, 0.5f * viewHeight - 1.2f * halfTextHeight, cursorPaint);
            }
        }
        else
            hideHandles();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int textWidth, vWidth, vHeight;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);


        // Adds one cursor width to the text width, leaving room for the caret stroke drawn at the
        // end of the text.
        textWidth = (int) Math.nextUp(textPaint.measureText(text) + getContext().getResources().getDimension(R.dimen.cursor_width));


        if (widthMode == MeasureSpec.EXACTLY) {
            vWidth = widthSize;
        }
        else if (widthMode == MeasureSpec.AT_MOST) {
            vWidth = Math.min(textWidth, widthSize);
        }
        else
            vWidth = textWidth;


        if (heightMode == MeasureSpec.EXACTLY) {
            vHeight = heightSize;
        }
        else if (heightMode == MeasureSpec.AT_MOST) {
            // In every height mode the measured height is the offered size.
            vHeight = Math.min(heightSize,heightSize);
        }
        else
            vHeight=heightSize;

        viewWidth = vWidth;
        viewHeight = vHeight;

        setMeasuredDimension(vWidth, vHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth=w;
        viewHeight=h;
        // Auto-scroll starts when the finger is within one view height of either visible edge.
        autoScrollMargin=h;

        // The order matters: computeTextSize needs the new viewHeight, and updateTextMetrics uses
        // the maxTextSize it finds.
        computeTextSize();
        updateTextMetrics();
        updateScrollBounds();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch event goes only to the GestureDetector, and its result is returned.
        return gestureDetector.onTouchEvent(event);

    }

    public void setSelectionRange(int start,int end,boolean resetCursor) {
        selectionStart=start;
        selectionEnd=end;
        if (resetCursor) {
            dragging = false;
            cursorPos = start;
        }
        // This animates to selectionEnd, not to cursorPos. selectionEnabled is set first, so a
        // screen that gets its selection now scrolls too.
        selectionEnabled=true;
        animateScrollToCursor();
    }

    /**
     * Unlike setSelectionRange, this neither scrolls nor calls the listener; the caret moves to
     * end.
     */
    public void setSelectionSilently(int start, int end) {
        selectionStart=start;
        selectionEnd=end;
        cursorPos=end;
        invalidate();
    }

    public void updateScrollBounds()
    {

        // The visible range in the scroll view's content coordinates, which are also this view's
        // local x, since the view is the scroll content.
        scrollLeft=scrollView.getScrollX();
        scrollRight=scrollView.getScrollX()+scrollView.getWidth();
    }
    int textColor;
    int blinkColor;
    int cursorColor;
    int blinkAltColor;

    public void setCursorColor(int color) {
       cursorColor=color;
       // Restarts the blink cycle from the new color, so the next toggle goes to blinkAltColor.
       blinkColor=color;
       cursorPaint.setColor(color);
       startIcon.setIconColor(color);
       endIcon.setIconColor(color);

        invalidate();
    }

    public void setFont(Typeface tf) {
        textPaint.setTypeface(tf);
        // measurePaint gets the typeface too, so the size search measures the same font that is
        // drawn.
        measurePaint.setTypeface(tf);
    }

    public void setScreenListener(SelectionListener listener)
    {
        screenListener =listener;
    }

    public void setSelectionFromKeyboard(int keyCode) {

        switch (keyCode)
        {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (cursorPos>0) {
                    int anchor=selectionStart;
                    // The anchor is the selection end the caret is not on. With 2..5 and the caret
                    // at 5, the anchor is 2; moving left gives the caret 4 and selection 2..4.
                    if (cursorPos == selectionStart)
                        anchor = selectionEnd;
                    cursorPos--;

                   // Like charIndexAt, this keeps the caret from resting right after a space
                   // character by moving one more step.
                   if (cursorPos>0 && NumberUtils.isSpaceChar(text.substring(cursorPos-1,cursorPos)))
                      cursorPos--;

                   if (cursorPos<anchor) {
                        selectionStart = cursorPos;
                        selectionEnd = anchor;

                    } else {
                        selectionStart = anchor;
                        selectionEnd = cursorPos;
                    }
                }
                else
                    return;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (cursorPos<text.length()) {
                    int anchor=selectionStart;
                    if (cursorPos == selectionStart)
                        anchor = selectionEnd;
                    cursorPos++;

                    // The extra step is skipped when it would go past the end of the text.
                    if (cursorPos<text.length() && NumberUtils.isSpaceChar(text.substring(cursorPos-1,cursorPos)))
                        cursorPos++;

                    if (cursorPos<anchor) {
                        selectionStart = cursorPos;
                        selectionEnd = anchor;

                    } else {
                        selectionStart = anchor;
                        selectionEnd = cursorPos;
                    }
                }
                else
                    return;
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                selectionStart=0;
                selectionEnd=cursorPos;
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                selectionStart=cursorPos;
                selectionEnd=text.length();
                break;
            // Selects the whole text, with the caret at its end.
            case KeyEvent.KEYCODE_A:
                selectionStart=0;
                cursorPos=text.length();
                selectionEnd=cursorPos;
                break;
            default:
                return;
        }

        // A margin of 1 px scrolls just enough to bring the caret into view.
        autoScrollIfNeeded(measurePrefix(cursorPos),0,1);
        if (screenListener!=null)
            screenListener.onSelectionChanged(selectionStart,selectionEnd,getId(),true);
        invalidate();
    }

    public void setText(String phrase) {
        text=phrase;
        // The caret and selection bounds are clamped to the new length, so later substring calls
        // on text stay in range.
        if (cursorPos>text.length())
            cursorPos=text.length();
        if (selectionStart>text.length())
            selectionStart=text.length();
        if (selectionEnd>text.length())
            selectionEnd=text.length();
        // A new layout is needed because the measured width depends on the text.
        requestLayout();
    }

    public void setTextColor(int color) {
        textColor=color;
        textPaint.setColor(color);
        highlightPaint.setColor(color);
        // Alpha is set after setColor because setColor also replaces the alpha.
        highlightPaint.setAlpha(100);
        measurePaint.setColor(color);
    }

    public void setTextSizeMultiplier(float size)
    {
        // The multiplier takes effect only at the next updateTextMetrics.
        textSizeMultiplier =size;
    }

   public void autoScrollIfNeeded(float x,float offset,float margin) {
        // xL is how far the point is left of the left margin. With scrollLeft 100, margin 50 and x
        // + offset = 120, xL = -30 and the view scrolls 30 px left. On the right, 480 against
        // scrollRight 500 gives xR = 30.
        float xL = x-scrollLeft + offset -margin;

        if (xL<0) {
            scrollByDelta(xL);
            return;
        }

        float xR = x+offset-(scrollRight-margin);
        if (xR>0) {
            scrollByDelta(xR);
            return;

        }
    }

    public void updateTextMetrics() {
        textPaint.setTextSize(maxTextSize*textSizeMultiplier);
        Rect rect=new Rect();
        // The bounds of "H" give the cap height, which sets halfTextHeight, and its width becomes
        // capWidth, the edge margin used in animateScrollToCursor.
        textPaint.getTextBounds("H",0,1,rect);
        halfTextHeight=rect.height()*0.5f;
        capWidth=(int)textPaint.measureText("H");

        // rect.centerY is negative because bounds are measured from the baseline. With bounds from
        // -50 to 0 and height 100, the baseline is at 75, so the H spans 25 to 75 and is centred.
        baselineY=(viewHeight*0.5f)-rect.centerY();
        invalidate();
    }


    public void redraw() {
        invalidate();
    }
}
