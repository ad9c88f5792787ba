/*
 * Draws one title centred on the theme background color, shrinking the text size to fit the space
 * the parent allows. onMeasure resets the paint to the base size and measures the unwrapped title
 * width. fitLayout then scales the size down by the width ratio and builds a centred StaticLayout.
 * If that layout is still taller than the allowed height, scaleAndLayout shrinks the size again by
 * the height ratio. After measuring, a vertical offset is set that centres the layout when drawn.
 * Title text comes from LanguageManager by resource id, read from styled attribute index 2 or
 * passed to setTitle, or it is set directly.
 */
package ZendaTix;

import resources.StyleableIds;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import app.ui.ThemeColors;
import app.ui.LanguageManager;

import zaltara.percentagecalculator.R;

public class TitleView extends View {
    StaticLayout layout;
    float offsetY;
    TextPaint paint;
    /**
     * Size last applied by fitLayout or scaleAndLayout; scaleAndLayout multiplies this value, so
     * fitLayout must run before it within a measure.
     */
    float scaledTextSize;
    int textColor = Color.BLACK;
    /**
     * Height of the current layout, used as the desired content height; it stays 0 until the first
     * measure.
     */
    int textHeight;
    float textSize = 10.0f;
    CharSequence title;

    public TitleView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.textColor = ThemeColors.getInstance().themeTextColor;
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attributeSet, StyleableIds.TitleView, 0, 0);
        try {
            int resourceId = typedArray.getResourceId(2, -1);
            if (resourceId != -1) {
                this.title = LanguageManager.getInstance().getString(resourceId);
            }
            this.textSize = typedArray.getDimension(0, this.textSize);
            this.textColor = typedArray.getColor(1, this.textColor);
        } finally {
            typedArray.recycle();
        }
        initPaint();
    }

    private int measureSize(int defaultSize, int measureSpec) {
        int size = MeasureSpec.getSize(measureSpec);
        int mode = MeasureSpec.getMode(measureSpec);
        if (mode == MeasureSpec.EXACTLY) {
            return size;
        }
        return mode == MeasureSpec.AT_MOST ? Math.min(defaultSize, size) : defaultSize;
    }

    private void initPaint() {
        if (this.title == null) {
            // Gives the first measure a non-null title to lay out.
            this.title = "";
        }
        this.paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        this.paint.setTextSize(this.textSize);
        this.paint.setColor(this.textColor);
        setBackgroundColor(ThemeColors.getInstance().themeColor);
        // Replaces any padding from attributes with the dimension on both sides and zero on top
        // and bottom.
        int sidePadding = getResources().getDimensionPixelSize(R.dimen.title_view_padding);
        setPadding(sidePadding, 0, sidePadding, 0);
    }

    private int getDesiredHeight() {
        return this.textHeight;
    }

    private int getDesiredWidth() {
        return ((int) Layout.getDesiredWidth(this.title, this.paint)) + 1;
    }

    public void scaleAndLayout(int availableHeight, int wantedHeight, int width) {
        // Shrinks by the height ratio with a 1% margin: a scaled size of 20, with 40 available and
        // 50 wanted, becomes 20×0.99×40/50=15.84.
        float size = ((this.scaledTextSize * 0.99f) * availableHeight) / wantedHeight;
        this.scaledTextSize = size;
        this.paint.setTextSize(size);
        this.layout = new StaticLayout(this.title, this.paint, width, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
        this.textHeight = this.layout.getHeight();
    }

    public void fitLayout(int availableWidth, int wantedWidth) {
        float size;
        // Example: base size 30 with 150 available and 200 wanted gives 30×0.99×0.75=22.275; when
        // the title fits, the base size is used unchanged.
        if (availableWidth < wantedWidth) {
            size = ((this.textSize * 0.99f) * availableWidth) / wantedWidth;
        } else {
            size = this.textSize;
        }
        this.scaledTextSize = size;
        this.paint.setTextSize(this.scaledTextSize);
        this.layout = new StaticLayout(this.title, this.paint, availableWidth, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
        this.textHeight = this.layout.getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Text starts at the left padding; the offsetY set in onMeasure centres the layout
        // vertically.
        canvas.translate(getPaddingLeft(), this.offsetY);
        this.layout.draw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The wanted width is taken at the base size, not at a size an earlier measure shrank to.
        this.paint.setTextSize(this.textSize);
        int desiredWidth = getDesiredWidth() + getPaddingLeft() + getPaddingRight();
        int width = measureSize(desiredWidth, widthMeasureSpec);
        fitLayout((width - getPaddingLeft()) - getPaddingRight(), (desiredWidth - getPaddingLeft()) - getPaddingRight());
        int desiredHeight = getDesiredHeight() + getPaddingTop() + getPaddingBottom();
        int height = measureSize(desiredHeight, heightMeasureSpec);
        if (height < desiredHeight) {
            scaleAndLayout((height - getPaddingTop()) - getPaddingBottom(), (desiredHeight - getPaddingTop()) - getPaddingBottom(), (width - getPaddingLeft()) - getPaddingRight());
        }
        setMeasuredDimension(width, height);
        // Example: a measured height of 48 and a layout height of 30 give an offset of 9.
        this.offsetY = (getMeasuredHeight() - this.textHeight) * 0.5f;
    }

    public void setTextColor(int color) {
        this.textColor = color;
        this.paint.setColor(color);
        invalidate();
    }

    /**
     * Only the base size is stored; the next measure applies it and may shrink it again.
     */
    public void setTextSize(float size) {
        this.textSize = size;
        requestLayout();
    }

    public void setTitle(CharSequence title) {
        this.title = title;
        requestLayout();
    }

    public void setTitle(int resId) {
        this.title = LanguageManager.getInstance().getString(resId);
        requestLayout();
    }
}
