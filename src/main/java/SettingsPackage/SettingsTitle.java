/*
 * Draws a settings header: a tinted image in the upper part of the view and a single title line
 * below it, both sized from the view's current width and height. The constructor reads the title,
 * the colors and an image resource, then recolors the image once through
 * applyBackgroundAndTitleColor. onMeasure picks a height of 0.5625 times the width unless the
 * parent forces one. onSizeChanged then fits the image rectangle and the text size, and onDraw
 * only paints those cached results. The title setters re-fit the text and redraw.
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
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import zaltara.percentagecalculator.TextSize;

public class SettingsTitle extends View {

    String title;
    int titleColor;
    RectF bitmapRect;
    Bitmap bitmap;
    Paint textPaint;
    Rect textBounds;
    int viewWidth;
    int viewHeight;

    public SettingsTitle(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        int backgroundColor;

        // Decode the image so that we can change its color.
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The image must be mutable because applyBackgroundAndTitleColor paints into it through a
        // Canvas, and Android rejects a Canvas on an immutable bitmap.
        options.inMutable = true;

        bitmapRect = new RectF();
        textBounds = new Rect();
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attributeSet, StyleableIds.SettingsTitle, 0, 0);

        try {
            // Styleable entries are read by index: 2 is the title, 3 the title color (white by
            // default), 0 the background color (red by default) and 1 the image resource.
            title = typedArray.getString(2);
            titleColor = typedArray.getInt(3, Color.WHITE);
            backgroundColor = typedArray.getInt(0, Color.RED);

            bitmap = BitmapFactory.decodeResource(getResources(), typedArray.getResourceId(1, 0), options);

            // At this point viewWidth and viewHeight are still zero, so the rectangle computed
            // here is empty until onSizeChanged computes it again.
            applyBackgroundAndTitleColor(backgroundColor, titleColor);
        } finally {
            typedArray.recycle();
        }
    }

    private void computeBitmapRect() {
        if (bitmap != null) {
            float marginHeightRatio = 0.05f;
            float heightRatio = 0.65f;

            // Scale the image to fit the proportion given by marginHeightRatio and heightRatio
            float top = viewHeight * marginHeightRatio;
            float bottom = viewHeight * heightRatio;

            // This is half the drawn width, scaled from the band height so the image keeps its
            // aspect ratio. For example, with a 400x200 view and a 100x50 image, top=10 and
            // bottom=130, so the half width is 0.5*120*100/50=120. That gives left=80 and
            // right=320, a 240x120 rectangle centred horizontally.
            float width = 0.5f * (bottom - top) * bitmap.getWidth() / (float)bitmap.getHeight();

            float left = 0.5f * viewWidth - width;
            float right = 0.5f * viewWidth + width;

            bitmapRect.set(left, top, right, bottom);
        }
    }

    /**
     * Needs a non-null bitmap, because the fill is sized from it.
     */
    public void applyBackgroundAndTitleColor(int backgroundColor, int titleColor) {
        // Create a bitmap filled with the title color that will be used to tint the original bitmap.
        Bitmap tmpBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        tmpBitmap.eraseColor(titleColor);

        // Use the filled bitmap to change pixels of the original bitmap.
        Canvas bitmapCanvas = new Canvas(bitmap);
        Paint tmpPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tmpPaint.setColor(Color.BLACK);
        // SRC_IN keeps the fill only where the original image has alpha, so the picture keeps its
        // shape but every visible pixel becomes titleColor.
        tmpPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        bitmapCanvas.drawBitmap(tmpBitmap, 0.0f, 0.0f, tmpPaint);

        tmpBitmap.recycle();
        computeBitmapRect();

        setBackgroundColor(backgroundColor);
        setTitleColor(titleColor);
    }

    public void updateTextSize() {
        // Measuring works on a copy so that the fitting search cannot change textPaint's state;
        // only the final size is copied back. The title must be non-null, because title.length()
        // is called below.
        Paint measuredPaint = new Paint(textPaint);
        float textSize = TextSize.textSizeForRect(title, measuredPaint, 0.9f * viewWidth, 0.15f * viewHeight);
        textPaint.setTextSize(textSize);
        // textBounds is cached so onDraw can centre the text without measuring it again.
        textPaint.getTextBounds(title, 0, title.length(), textBounds);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float textRatio = 0.825f; // Where in the y axis the text center is positioned. Given as a fraction of the height.

        canvas.drawBitmap(bitmap, null, bitmapRect, null);
        // Subtracting the bounds' centre puts the text centre at the point chosen. For example,
        // with viewWidth 400 and bounds centreX 50, drawing starts at x=150.
        canvas.drawText(title, 0.5f * viewWidth - textBounds.centerX(), textRatio * viewHeight - textBounds.centerY(), textPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width;
        int height;

        // Measure height of the view
        int baseHeight = (int)(widthSize * 0.5625f); // Height of the view is 0.5625 * width

        // Decide what the measured width will be
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(widthSize, widthSize);
        } else {
            width = widthSize;
        }

        // Decide what the measured height will be
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(baseHeight, heightSize);
        } else {
            height = baseHeight;
        }

        viewWidth = width;
        viewHeight = height;

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        viewHeight = h;
        viewWidth = w;

        // The image rectangle and the text size both depend on the final size, so both are
        // recomputed here before the next draw.
        computeBitmapRect();
        updateTextSize();
    }

    public void setFont(Typeface typeface) {
        textPaint.setTypeface(typeface);
        updateTextSize();
        invalidate();
    }

    public void setTitle(String mTitle) {
        title = mTitle;
        updateTextSize();
        invalidate();
    }

    public void setTitleColor(int color) {
        titleColor = color;
        // Only the text colour changes here; the image keeps its old tint until
        // applyBackgroundAndTitleColor runs again.
        textPaint.setColor(titleColor);
        invalidate();
    }
}
