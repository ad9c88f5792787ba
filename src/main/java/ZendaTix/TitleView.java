package ZendaTix;

import resources.StyleableIds;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import app.ui.ThemeColors;
import app.ui.LanguageManager;

/**
 * A single centred title whose text shrinks when the width or height it gets is less than it
 * wants.
 */
public class TitleView extends View {
    StaticLayout layout;
    float offsetY;
    TextPaint paint;
    float scaledTextSize;
    int textColor = -16777216;
    int textHeight;
    float textSize = 10.0f;
    CharSequence title;

    public TitleView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // The theme colour is only a default. The attribute read below overrides it.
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
        if (mode == 1073741824) {
            return size;
        }
        return mode == Integer.MIN_VALUE ? Math.min(defaultSize, size) : defaultSize;
    }

    private void initPaint() {
        if (this.title == null) {
            this.title = "";
        }
        this.paint = new TextPaint(1);
        this.paint.setTextSize(this.textSize);
        this.paint.setColor(this.textColor);
        setBackgroundColor(ThemeColors.getInstance().themeColor);
        int dimensionPixelSize = getResources().getDimensionPixelSize(2131099870);
        // Replaces any horizontal padding from XML. Top and bottom padding are zero.
        setPadding(dimensionPixelSize, 0, dimensionPixelSize, 0);
    }

    private int getDesiredHeight() {
        return this.textHeight;
    }

    private int getDesiredWidth() {
        return ((int) Layout.getDesiredWidth(this.title, this.paint)) + 1;
    }

    public void scaleAndLayout(int i, int i2, int i3) {
        // Shrinks the current scaled size by the available/wanted height ratio with a 1% margin.
        // Example: 20 × 0.99 × 30/40 = 14.85.
        float f = ((this.scaledTextSize * 0.99f) * ((float) i)) / ((float) i2);
        this.scaledTextSize = f;
        this.paint.setTextSize(f);
        this.layout = new StaticLayout(this.title, this.paint, i3, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
        this.textHeight = this.layout.getHeight();
    }

    /**
     * Always starts from textSize, so repeated measures do not compound. Example: size 20 with 150
     * of 200 px wide gives 20 × 0.99 × 150/200 = 14.85. Full width keeps 20.
     */
    public void fitLayout(int i, int i2) {
        float f;
        if (i < i2) {
            f = ((this.textSize * 0.99f) * ((float) i)) / ((float) i2);
        } else {
            f = this.textSize;
        }
        this.scaledTextSize = f;
        this.paint.setTextSize(this.scaledTextSize);
        this.layout = new StaticLayout(this.title, this.paint, i, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
        this.textHeight = this.layout.getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.translate((float) getPaddingLeft(), this.offsetY);
        this.layout.draw(canvas);
    }

    @Override
    protected void onMeasure(int i, int i2) {
        // The wanted width is taken at the base size, not at a size an earlier measure shrank to.
        this.paint.setTextSize(this.textSize);
        int desiredWidth = getDesiredWidth() + getPaddingLeft() + getPaddingRight();
        int resolveSize = measureSize(desiredWidth, i);
        // The width pass comes first because it sets textHeight, which getDesiredHeight reads
        // next.
        fitLayout((resolveSize - getPaddingLeft()) - getPaddingRight(), (desiredWidth - getPaddingLeft()) - getPaddingRight());
        int desiredHeight = getDesiredHeight() + getPaddingTop() + getPaddingBottom();
        int resolveSize2 = measureSize(desiredHeight, i2);
        // Shrinks only when the height spec is below the need, starting from the size already
        // fitted to the width.
        if (resolveSize2 < desiredHeight) {
            scaleAndLayout((resolveSize2 - getPaddingTop()) - getPaddingBottom(), (desiredHeight - getPaddingTop()) - getPaddingBottom(), (resolveSize - getPaddingLeft()) - getPaddingRight());
        }
        setMeasuredDimension(resolveSize, resolveSize2);
        // Centres the text vertically within the measured height.
        this.offsetY = ((float) (getMeasuredHeight() - this.textHeight)) * 0.5f;
    }

    public void setTextColor(int i) {
        this.textColor = i;
        this.paint.setColor(i);
        invalidate();
    }

    public void setTextSize(float f) {
        // Only the base size changes here. The new measure applies it.
        this.textSize = f;
        requestLayout();
    }

    public void setTitle(CharSequence charSequence) {
        this.title = charSequence;
        requestLayout();
    }

    public void setTitle(int i) {
        this.title = LanguageManager.getInstance().getString(i);
        requestLayout();
    }
}
