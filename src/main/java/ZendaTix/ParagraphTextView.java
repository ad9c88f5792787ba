package ZendaTix;

import resources.StyleableIds;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.SpanWatcher;
import android.text.Spannable;
import android.text.SpannableString;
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

/**
 * A view that stacks paragraph blocks top to bottom, each with its own StaticLayout, and passes
 * presses and clicks to spans inside them.
 */
public class ParagraphTextView extends View {
    ArrayList<ParagraphBlock> blocks = new ArrayList<>();
    float textSize = 10;
    int textColor = 0xFF000000;
    private float touchX;
    private float touchY;

    public ParagraphTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attributeSet, StyleableIds.ParagraphTextView, 0, 0);
        try {
            textSize = typedArray.getDimension(0, textSize);
            textColor = typedArray.getColor(1, textColor);
        } finally {
            typedArray.recycle();
        }
        init();
    }

    /**
     * EXACTLY (1073741824) returns the spec size, AT_MOST (Integer.MIN_VALUE) caps the wanted
     * size, and UNSPECIFIED returns the wanted size. For example, wanting 300 under AT_MOST 200
     * gives 200.
     */
    private int measureSize(int i, int i2) {
        int size = MeasureSpec.getSize(i2);
        int mode = MeasureSpec.getMode(i2);
        if (mode == 1073741824) {
            return size;
        }
        return mode == Integer.MIN_VALUE ? Math.min(i, size) : i;
    }

    private void init() {
    }

    /**
     * Null blocks and blocks without a layout add nothing. A non-zero total is truncated, then one
     * pixel is added, so 120.4 gives 121. An empty list gives 0.
     */
    private int getDesiredHeight() {
        float f = 0.0f;
        Iterator<ParagraphBlock> it = this.blocks.iterator();
        while (it.hasNext()) {
            ParagraphBlock next = it.next();
            if (next != null) {
                f += next.measureHeight();
            }
        }
        return f == 0.0f ? 0 : ((int) f) + 1;
    }

    /**
     * The widest unwrapped paragraph, so the view asks for enough width to keep every paragraph on
     * one line.
     */
    private int getDesiredWidth() {
        int i = 0;
        for (ParagraphBlock paragraphBlock: this.blocks) {
            if (paragraphBlock != null) {
                i = Math.max(i, paragraphBlock.measureWidth());
            }
        }
        return i;
    }

    private void setTextLayouts(int i) {
        Iterator<ParagraphBlock> it = this.blocks.iterator();
        while (it.hasNext()) {
            ParagraphBlock next = it.next();
            if (next != null) {
                next.createLayout(i);
            }
        }
    }

    /**
     * The second value becomes the only drawable-state entry of each block's paint. This does not
     * redraw by itself.
     */
    public void setLinkColors(int i, int i2) {
        Iterator<ParagraphBlock> it = this.blocks.iterator();
        while (it.hasNext()) {
            it.next().applyLinkColors(i, i2);
        }
    }

    /**
     * Each block is drawn below the ones before it, starting at the padded origin.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float paddingLeft = (float) getPaddingLeft();
        float paddingTop = (float) getPaddingTop();
        for (int i = 0; i < this.blocks.size(); i++) {
            ParagraphBlock paragraphBlock = this.blocks.get(i);
            if (paragraphBlock != null) {
                paragraphBlock.draw(canvas, paddingLeft, paddingTop);
                paddingTop += paragraphBlock.measureHeight();
            }
        }
    }

    @Override
    protected void onMeasure(int i, int i2) {
        int measureSize = measureSize(getDesiredWidth() + getPaddingLeft() + getPaddingRight(), i);
        // Layouts are rebuilt at the final content width before the height pass, because
        // getDesiredHeight reads each layout's height.
        setTextLayouts((measureSize - getPaddingLeft()) - getPaddingRight());
        setMeasuredDimension(measureSize, measureSize(getDesiredHeight() + getPaddingTop() + getPaddingBottom(), i2));
    }

    public boolean onTouchEvent(MotionEvent motionEvent) {
        // The up position (action 1) is kept for performClick, which the base View calls on a
        // completed tap when the view is clickable.
        if (motionEvent.getAction() == 1) {
            this.touchX = motionEvent.getX();
            this.touchY = motionEvent.getY();
        }
        // Every block sees the event, and one redraw covers any pressed-state change.
        boolean z = false;
        for (int i = 0;  i < this.blocks.size(); i++) {
            z |= blocks.get(i).onTouch(motionEvent);
        }
        if (z) {
            invalidate();
        }
        return super.onTouchEvent(motionEvent);
    }

    public boolean performClick() {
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
     * Also becomes the default for later setText calls. No redraw is requested here.
     */
    public void setTextColor(int i) {
        this.textColor = i;
        Iterator<ParagraphBlock> it = this.blocks.iterator();
        while (it.hasNext()) {
            it.next().applyTextColor(i);
        }
    }

    /**
     * The next measure rebuilds the layouts with the new metrics.
     */
    public void setTextSize(float f) {
        this.textSize = f;
        Iterator<ParagraphBlock> it = this.blocks.iterator();
        while (it.hasNext()) {
            it.next().applyTextSize(f);
        }
        requestLayout();
    }

    public void setTypeface(Typeface typeface) {
        Iterator<ParagraphBlock> it = this.blocks.iterator();
        while (it.hasNext()) {
            it.next().applyTypeface(typeface);
        }
        requestLayout();
    }

    /**
     * One paragraph with its text, paint and layout. Path, Region and RectF are reused by every
     * hit test, so touches do not allocate.
     */
    public class ParagraphBlock {
        private final Path path = new Path();
        Region hitRegion;
        Region clipRegion;
        RectF pathBounds;
        private final RectF bounds = new RectF();
        Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
        boolean includePad = false;
        float offsetX;
        float offsetY;
        /**
         * Every line gets one extra pixel on top of its normal height.
         */
        float spacingAdd = 1.0f;
        float spacingMult = 1.0f;
        StaticLayout layout;
        TextPaint paint;
        SpannableString text;

        public ParagraphBlock(SpannableString spannableString, int i, float f) {
            this.hitRegion = new Region();
            this.clipRegion = new Region();
            this.pathBounds = new RectF();
            setup(spannableString, i, f);
        }

        private void setup(SpannableString spannableString, int i, float f) {
            this.text = spannableString;
            // Flags 18 is SPAN_INCLUSIVE_INCLUSIVE. The watcher covers the whole text, so span
            // changes anywhere reach the view.
            this.text.setSpan(new SpanInvalidator(), 0, this.text.length(), 18);
            // Flag 1 is ANTI_ALIAS_FLAG.
            this.paint = new TextPaint(1);
            this.paint.setColor(i);
            this.paint.setTextSize(f);
        }

        /**
         * The point is in layout coordinates. The path's bounding box is the clip, so the region
         * is exactly the span's selection area. Coordinates are truncated to whole pixels. A
         * layout must already exist.
         */
        private boolean hitsSpan(Object obj, float f, float f2) {
            this.layout.getSelectionPath(this.text.getSpanStart(obj), this.text.getSpanEnd(obj), this.path);
            this.path.computeBounds(this.pathBounds, false);
            this.clipRegion.set((int) this.pathBounds.left, (int) this.pathBounds.top, (int) this.pathBounds.right, (int) this.pathBounds.bottom);
            this.hitRegion.setPath(this.path, this.clipRegion);
            return this.hitRegion.contains((int) f, (int) f2);
        }

        public void draw(Canvas canvas, float f, float f2) {
            this.offsetX = f;
            this.offsetY = f2;
            // Restoring undoes the translate, so the next block starts again from the view's
            // origin.
            canvas.save();
            canvas.translate(f, f2);
            this.layout.draw(canvas);
            canvas.restore();
        }

        public int measureWidth() {
            int i = 0;
            if (this.text != null) {
                // One pixel is added to cover truncation, e.g. 99.6 gives 100.
                i = ((int) Layout.getDesiredWidth(this.text, this.paint)) + 1;
            }
            return i;
        }

        public float measureHeight() {
            if (this.text == null || this.layout == null) {
                return 0.0f;
            }
            return (float) this.layout.getHeight();
        }

        /**
         * Every clickable span containing the point fires, so overlapping spans all receive
         * onClick.
         */
        public void dispatchClick(View view, float f, float f2) {
            SpannableString spannableString = this.text;
            Object[] spans = spannableString.getSpans(0, spannableString.length(), Object.class);
            for (Object span : spans) {
                if ((span instanceof ClickableSpan) && hitsSpan(span, f - this.offsetX, f2 - this.offsetY)) {
                    ((ClickableSpan) span).onClick(view);
                }
            }
        }

        public void createLayout(int i) {
            SpannableString spannableString = this.text;
            MarkerSpan[] markerSpanArr = (MarkerSpan[]) spannableString.getSpans(0, spannableString.length(), MarkerSpan.class);
            if (markerSpanArr.length > 0) {
                throw null;
            }
            this.layout = new StaticLayout(this.text, this.paint, i, this.alignment, this.spacingMult, this.spacingAdd, this.includePad);
        }

        public void applyLinkColors(int i, int i2) {
            this.paint.linkColor = i;
            this.paint.drawableState = new int[]{i2};
        }

        public void applyTextColor(int i) {
            this.paint.setColor(i);
        }

        public void applyTextSize(float f) {
            this.paint.setTextSize(f);
        }

        public void applyTypeface(Typeface typeface) {
            this.paint.setTypeface(typeface);
        }

        /**
         * Returns true only when some pressed state changed, which tells the view to redraw.
         */
        public boolean onTouch(MotionEvent motionEvent) {
            // From view to layout coordinates, by the offset this block was last drawn at.
            float x = motionEvent.getX() - this.offsetX;
            float y = motionEvent.getY() - this.offsetY;
            boolean z = false;
            SpannableString spannableString = this.text;
            Object[] spans = spannableString.getSpans(0, spannableString.length(), Object.class);
            for (Object obj: spans) {
                if (obj instanceof PressableSpan) {
                    switch (motionEvent.getAction()) {
                        case 0:
                            if (hitsSpan(obj, x, y)) {
                                ((PressableSpan) obj).setPressed(true);
                                z = true;
                            }
                            break;
                        case 1:
                        case 3:
                            PressableSpan pressableSpan = (PressableSpan) obj;
                            if (pressableSpan.isPressed()) {
                                pressableSpan.setPressed(false);
                                z = true;
                            }
                            break;
                        case 2:
                            // Release the span once the pointer moves out of it
                            PressableSpan pressableSpan2 = (PressableSpan) obj;
                            if (pressableSpan2.isPressed() && !hitsSpan(obj, x, y)) {
                                pressableSpan2.setPressed(false);
                                z = true;
                            }
                            break;
                    }
                }
            }
            return z;
        }
    }

    /**
     * Turns span edits into view updates. UpdateLayout is tested first because it extends
     * UpdateAppearance, so reversing the branches would only redraw.
     */
    public class SpanInvalidator implements SpanWatcher {
        public void onSpanAdded(Spannable spannable, Object obj, int i, int i2) {
            // Metric-changing spans need a new measure, which rebuilds the layouts.
            if (obj instanceof UpdateLayout) {
                ParagraphTextView.this.requestLayout();
            } else if (obj instanceof UpdateAppearance) {
                ParagraphTextView.this.invalidate();
            }
        }

        public void onSpanChanged(Spannable spannable, Object obj, int i, int i2, int i3, int i4) {
            if (obj instanceof UpdateLayout) {
                ParagraphTextView.this.requestLayout();
            } else if (obj instanceof UpdateAppearance) {
                ParagraphTextView.this.invalidate();
            }
        }

        public void onSpanRemoved(Spannable spannable, Object obj, int i, int i2) {
            if (obj instanceof UpdateLayout) {
                ParagraphTextView.this.requestLayout();
            } else if (obj instanceof UpdateAppearance) {
                ParagraphTextView.this.invalidate();
            }
        }
    }
}
