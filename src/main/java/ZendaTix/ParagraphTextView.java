/*
 * A custom view that lays out a list of styled text blocks one below another and turns touches on
 * their spans into pressed states and clicks. Measuring sizes the view from the widest block's
 * unwrapped width, builds each block's StaticLayout at the padded inner width, and then sums the
 * layout heights. Drawing stacks the blocks from the top padding, and each block records where it
 * was drawn. Touch and click handling subtract that recorded origin to reach layout coordinates,
 * so before the first draw the offsets are zero. A span watcher attached to each block's text
 * requests a new layout or a redraw when its spans change.
 */
package ZendaTix;

import resources.StyleableIds;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.SpanWatcher;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.UpdateAppearance;
import android.text.style.UpdateLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import i.PressableSpan;
import i.MarkerSpan;

import java.util.ArrayList;
import java.util.Iterator;

public class ParagraphTextView extends View {
    /**
     * Blocks in top-to-bottom order; measuring and drawing skip null entries.
     */
    ArrayList<ParagraphBlock> blocks = new ArrayList<>();
    /**
     * Defaults that setText passes to each new block; the constructor replaces them with the
     * styled attributes at indices 0 and 1 when present.
     */
    float textSize = 10;
    int textColor = 0xFF000000;
    /**
     * Position of the last ACTION_UP in view coordinates, read when performClick dispatches to the
     * blocks.
     */
    private float touchX;
    private float touchY;

    public ParagraphTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attributeSet, StyleableIds.ParagraphTextView, 0, 0);
        try {
            textSize = typedArray.getDimension(0, textSize);
            textColor = typedArray.getColor(1, textColor);
        } finally {
            // Recycling in finally returns the array even if reading an attribute throws.
            typedArray.recycle();
        }
        init();
    }

    /**
     * Resolves one dimension against its spec: EXACTLY returns the spec size, AT_MOST caps the
     * wanted size (wanted 300 against 200 gives 200), and UNSPECIFIED returns the wanted size
     * unchanged.
     */
    private int measureSize(int desiredSize, int measureSpec) {
        int size = MeasureSpec.getSize(measureSpec);
        int mode = MeasureSpec.getMode(measureSpec);
        if (mode == MeasureSpec.EXACTLY) {
            return size;
        }
        return mode == MeasureSpec.AT_MOST ? Math.min(desiredSize, size) : desiredSize;
    }

    private void init() {
    }

    private int getDesiredHeight() {
        float height = 0.0f;
        Iterator<ParagraphBlock> it = this.blocks.iterator();
        while (it.hasNext()) {
            ParagraphBlock next = it.next();
            if (next != null) {
                height += next.measureHeight();
            }
        }
        // Rounds up by adding one to the truncated sum, so 40.5 gives 41 and an exact 40.0 also
        // gives 41; an empty list or all-zero heights give 0.
        return height == 0.0f ? 0 : ((int) height) + 1;
    }

    private int getDesiredWidth() {
        int width = 0;
        for (ParagraphBlock paragraphBlock: this.blocks) {
            if (paragraphBlock != null) {
                // The view wants the width of its widest block, each measured as one unwrapped
                // line.
                width = Math.max(width, paragraphBlock.measureWidth());
            }
        }
        return width;
    }

    private void setTextLayouts(int width) {
        Iterator<ParagraphBlock> it = this.blocks.iterator();
        while (it.hasNext()) {
            ParagraphBlock next = it.next();
            if (next != null) {
                next.createLayout(width);
            }
        }
    }

    /**
     * Only the paints change and no redraw is requested, so the new colors appear at the next
     * draw.
     */
    public void setLinkColors(int linkColor, int drawableState) {
        Iterator<ParagraphBlock> it = this.blocks.iterator();
        while (it.hasNext()) {
            it.next().applyLinkColors(linkColor, drawableState);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        // Each block starts where the previous layout's height ended; draw stores that origin for
        // later hit tests.
        for (int i = 0; i < this.blocks.size(); i++) {
            ParagraphBlock paragraphBlock = this.blocks.get(i);
            if (paragraphBlock != null) {
                paragraphBlock.draw(canvas, left, top);
                top += paragraphBlock.measureHeight();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is settled first because the layouts must exist before their heights can be
        // summed.
        int width = measureSize(getDesiredWidth() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        // Layouts wrap at the inner width, e.g. 200 with 8 padding on each side wraps at 184;
        // measureHeight returns 0 until this has run.
        setTextLayouts((width - getPaddingLeft()) - getPaddingRight());
        setMeasuredDimension(width, measureSize(getDesiredHeight() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    public boolean onTouchEvent(MotionEvent motionEvent) {
        // The up position is kept for performClick, which the base View calls on a
        // completed tap when the view is clickable.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            this.touchX = motionEvent.getX();
            this.touchY = motionEvent.getY();
        }
        boolean changed = false;
        // Every block sees every event, and the results are OR-ed so a single invalidate covers
        // any pressed-state change.
        for (int i = 0;  i < this.blocks.size(); i++) {
            changed |= blocks.get(i).onTouch(motionEvent);
        }
        if (changed) {
            invalidate();
        }
        // The base View tracks clickability and calls performClick on a completed tap.
        return super.onTouchEvent(motionEvent);
    }

    public boolean performClick() {
        // Each block tests its clickable spans against the stored up position, and every span that
        // is hit receives this view in onClick.
        for (int i = 0; i < this.blocks.size(); i++) {
            this.blocks.get(i).dispatchClick(this, this.touchX, this.touchY);
        }
        return super.performClick();
    }

    /**
     * Replaces all blocks with a single one, on a copy of the text and its spans.
     */
    public void setText(CharSequence charSequence) {
        this.blocks.clear();
        this.blocks.add(new ParagraphBlock(new SpannableString(charSequence), this.textColor, this.textSize));
        requestLayout();
    }

    /**
     * Stores the color for blocks created by later setText calls and repaints existing paints; no
     * redraw is requested here.
     */
    public void setTextColor(int color) {
        this.textColor = color;
        Iterator<ParagraphBlock> it = this.blocks.iterator();
        while (it.hasNext()) {
            it.next().applyTextColor(color);
        }
    }

    /**
     * The next measure rebuilds the layouts with the new metrics.
     */
    public void setTextSize(float size) {
        this.textSize = size;
        Iterator<ParagraphBlock> it = this.blocks.iterator();
        while (it.hasNext()) {
            it.next().applyTextSize(size);
        }
        requestLayout();
    }

    /**
     * The typeface is not stored in the view, so blocks created by a later setText use the paint's
     * default typeface.
     */
    public void setTypeface(Typeface typeface) {
        Iterator<ParagraphBlock> it = this.blocks.iterator();
        while (it.hasNext()) {
            it.next().applyTypeface(typeface);
        }
        requestLayout();
    }

    /**
     * One paragraph: its spannable text, the paint it is laid out with, the StaticLayout built for
     * a width, and scratch geometry reused by span hit tests.
     */
    public class ParagraphBlock {
        /**
         * Path, regions and bounds are reused on each hitsSpan call instead of being allocated per
         * test.
         */
        private final Path path = new Path();
        Region hitRegion;
        Region clipRegion;
        RectF pathBounds;
        private final RectF bounds = new RectF();
        Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
        boolean includePad = false;
        /**
         * Origin of the last draw in view coordinates; touch handling subtracts it to get layout
         * coordinates.
         */
        float offsetX;
        float offsetY;
        /**
         * Passed to StaticLayout as spacingmult and spacingadd, so lines keep their natural
         * spacing plus one extra pixel.
         */
        float spacingAdd = 1.0f;
        float spacingMult = 1.0f;
        StaticLayout layout;
        TextPaint paint;
        SpannableString text;

        public ParagraphBlock(SpannableString spannableString, int color, float textSize) {
            this.hitRegion = new Region();
            this.clipRegion = new Region();
            this.pathBounds = new RectF();
            setup(spannableString, color, textSize);
        }

        private void setup(SpannableString spannableString, int color, float textSize) {
            this.text = spannableString;
            // The watcher covers the whole text, so span changes anywhere reach the view.
            this.text.setSpan(new SpanInvalidator(), 0, this.text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            // Anti-aliased paint carrying the block's color and size; measuring, layout and
            // drawing all read it.
            this.paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            this.paint.setColor(color);
            this.paint.setTextSize(textSize);
        }

        /**
         * Builds the selection outline of the span's character range and turns it into a region
         * clipped to the outline's bounding box, because Region.setPath keeps only the part inside
         * the clip. It then tests the point, which must be in layout coordinates; fractions are
         * truncated toward zero.
         */
        private boolean hitsSpan(Object span, float x, float y) {
            this.layout.getSelectionPath(this.text.getSpanStart(span), this.text.getSpanEnd(span), this.path);
            this.path.computeBounds(this.pathBounds, false);
            this.clipRegion.set((int) this.pathBounds.left, (int) this.pathBounds.top, (int) this.pathBounds.right, (int) this.pathBounds.bottom);
            this.hitRegion.setPath(this.path, this.clipRegion);
            return this.hitRegion.contains((int) x, (int) y);
        }

        /**
         * The origin is recorded before drawing, and save and restore keep the translation from
         * carrying over to the next block.
         */
        public void draw(Canvas canvas, float x, float y) {
            this.offsetX = x;
            this.offsetY = y;
            canvas.save();
            canvas.translate(x, y);
            this.layout.draw(canvas);
            canvas.restore();
        }

        public int measureWidth() {
            int width = 0;
            if (this.text != null) {
                // Width of the whole text on one line, plus one to cover truncation of the
                // fraction.
                width = ((int) Layout.getDesiredWidth(this.text, this.paint)) + 1;
            }
            return width;
        }

        public float measureHeight() {
            // Zero until createLayout has built a layout.
            if (this.text == null || this.layout == null) {
                return 0.0f;
            }
            return this.layout.getHeight();
        }

        /**
         * x and y are view coordinates. All spans are fetched and filtered, so every ClickableSpan
         * whose outline contains the point fires, overlapping ones included.
         */
        public void dispatchClick(View view, float x, float y) {
            SpannableString spannableString = this.text;
            Object[] spans = spannableString.getSpans(0, spannableString.length(), Object.class);
            for (Object span : spans) {
                if ((span instanceof ClickableSpan) && hitsSpan(span, x - this.offsetX, y - this.offsetY)) {
                    ((ClickableSpan) span).onClick(view);
                }
            }
        }

        public void createLayout(int width) {
            SpannableString spannableString = this.text;
            MarkerSpan[] markerSpans = spannableString.getSpans(0, spannableString.length(), MarkerSpan.class);
            if (markerSpans.length > 0) {
                throw null;
            }
            // Rebuilt on every measure at the given wrap width, using the block's current paint,
            // so size and typeface changes take effect here.
            this.layout = new StaticLayout(this.text, this.paint, width, this.alignment, this.spacingMult, this.spacingAdd, this.includePad);
        }

        public void applyLinkColors(int linkColor, int drawableState) {
            this.paint.linkColor = linkColor;
            this.paint.drawableState = new int[]{drawableState};
        }

        public void applyTextColor(int color) {
            this.paint.setColor(color);
        }

        public void applyTextSize(float size) {
            this.paint.setTextSize(size);
        }

        public void applyTypeface(Typeface typeface) {
            this.paint.setTypeface(typeface);
        }

        /**
         * Returns whether any PressableSpan changed state. DOWN presses spans under the point, UP
         * and CANCEL release every pressed span wherever the pointer is, and MOVE releases pressed
         * spans the pointer has left. Other actions change nothing.
         */
        public boolean onTouch(MotionEvent motionEvent) {
            // From view to layout coordinates, by the offset this block was last drawn at.
            float x = motionEvent.getX() - this.offsetX;
            float y = motionEvent.getY() - this.offsetY;
            boolean changed = false;
            SpannableString spannableString = this.text;
            Object[] spans = spannableString.getSpans(0, spannableString.length(), Object.class);
            for (Object span: spans) {
                if (span instanceof PressableSpan) {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            if (hitsSpan(span, x, y)) {
                                ((PressableSpan) span).setPressed(true);
                                changed = true;
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            PressableSpan pressableSpan = (PressableSpan) span;
                            if (pressableSpan.isPressed()) {
                                pressableSpan.setPressed(false);
                                changed = true;
                            }
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // Release the span once the pointer moves out of it
                            PressableSpan pressableSpan2 = (PressableSpan) span;
                            if (pressableSpan2.isPressed() && !hitsSpan(span, x, y)) {
                                pressableSpan2.setPressed(false);
                                changed = true;
                            }
                            break;
                    }
                }
            }
            return changed;
        }
    }

    /**
     * Turns span edits into refreshes. A span implementing UpdateLayout requests a new measure,
     * and that check comes first, so a span implementing both interfaces gets a layout pass. A
     * span implementing only UpdateAppearance gets a redraw, and any other span is ignored,
     * including this watcher itself when setup adds it.
     */
    public class SpanInvalidator implements SpanWatcher {
        public void onSpanAdded(Spannable spannable, Object span, int start, int end) {
            if (span instanceof UpdateLayout) {
                ParagraphTextView.this.requestLayout();
            } else if (span instanceof UpdateAppearance) {
                ParagraphTextView.this.invalidate();
            }
        }

        public void onSpanChanged(Spannable spannable, Object span, int oldStart, int oldEnd, int newStart, int newEnd) {
            if (span instanceof UpdateLayout) {
                ParagraphTextView.this.requestLayout();
            } else if (span instanceof UpdateAppearance) {
                ParagraphTextView.this.invalidate();
            }
        }

        public void onSpanRemoved(Spannable spannable, Object span, int start, int end) {
            if (span instanceof UpdateLayout) {
                ParagraphTextView.this.requestLayout();
            } else if (span instanceof UpdateAppearance) {
                ParagraphTextView.this.invalidate();
            }
        }
    }
}
