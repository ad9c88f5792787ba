package zaltara.percentagecalculator;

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

/** This is the title at the top of the menu page. It is a View containing
 * just a string with an image above it. Font styles and image are
 * set in the code, initially from the styled attributes.
 */
public class TitleView extends View {

    int height, width;

    // Image drawn above the title:
    Bitmap image;
    RectF drawRect = new RectF();

    String title;
    int titleColor;

    Rect textRect = new Rect();
    Paint titlePaint;

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);

        titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // Enable bitmap to be set as mutable, erase colour and redraw onto it:
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The bitmap must be mutable because setMenuTitle draws on it through a Canvas, and Canvas
        // will not wrap an immutable bitmap.
        options.inMutable = true;

        // Attributes from the TitleView styleable:
        TypedArray attrsArray = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.TitleView, 0, 0);

        try {
            title = attrsArray.getString(R.styleable.TitleView_titleName);
            titleColor = attrsArray.getInt(R.styleable.TitleView_titleNameColor, Color.WHITE);
            int backgroundColor = attrsArray.getInt(R.styleable.TitleView_titleBackground,
                    Color.RED);
            image = BitmapFactory.decodeResource(getResources(),
                    attrsArray.getResourceId(R.styleable.TitleView_titleImage, 0), options);
            setMenuTitle(backgroundColor, titleColor);
        } finally {
            attrsArray.recycle();
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Get parameters chosen in container:
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Width and height depends on measurements and selected mode.
        int maxHeight = (int) (widthSize * 0.5625f);
        if (widthMode == MeasureSpec.EXACTLY) width = widthSize;
        else if (widthMode == MeasureSpec.AT_MOST) width = Math.min(widthSize, widthSize);
        else width = widthSize;
        if (heightMode == MeasureSpec.EXACTLY) height = heightSize;
        else if (heightMode == MeasureSpec.AT_MOST) height = Math.min(maxHeight, heightSize);
        else height = maxHeight;

        // Set dimensions:
        setMeasuredDimension(width, height);

    }

    public void setTitle(String string) {
        title = string;
        setTextSize();
        invalidate();
    }

    public void setFont(Typeface tf) {
        titlePaint.setTypeface(tf);
        setTextSize();
        invalidate();
    }

    public void setTitleColor(int color) {
        titleColor = color;
        titlePaint.setColor(color);
        invalidate();
    }

    /**
     * The text must fit within 90% of the width and 15% of the height. It uses the current size,
     * so onSizeChanged calls it again once the real size is known. A copy of the paint is passed,
     * so titlePaint changes only through the returned size.
     */
    public void setTextSize() {
        titlePaint.setTextSize(TextSize.textSizeForRect(title, new Paint(titlePaint),
                0.90f * width, 0.15f * height));
        // onDraw centres the text using textRect, so this must be refreshed whenever the title,
        // typeface or size changes.
        titlePaint.getTextBounds(title, 0, title.length(), textRect);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.height = h;
        this.width = w;
        setBitmapRect();
        setTextSize();
    }

    private void setBitmapRect() {
        if (image != null) {
            // Aspect ratio of image is preserved and drawRect calculated:
            float top = 0.05f * height;
            float bottom = 0.65f * height;
            float halfWidth = 0.5f * (bottom - top);
            float left = 0.5f * width - halfWidth * image.getWidth() / image.getHeight();
            float right = 0.5f * width + halfWidth * image.getWidth() / image.getHeight();
            drawRect.set(left, top, right, bottom);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draw image into its rectangle on the view:
        canvas.drawBitmap(image, null, drawRect, null);
        // Draw name of menu:
        canvas.drawText(title, 0.5f * width - textRect.centerX(),
                0.825f * height - textRect.centerY(), titlePaint);
    }

    public void setMenuTitle(int backgroundColor, int textColour) {

        // Recolours the image according to text colour:
        Bitmap changedBitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(),
                Bitmap.Config.ARGB_8888);
        // This is a solid block of the text colour. SRC_IN keeps it only where image has alpha, so
        // the shape stays and every visible pixel takes the new colour.
        changedBitmap.eraseColor(textColour);
        Canvas canvas = new Canvas(image);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        // SRC_IN keeps the new colour only where the image is already drawn:
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The colour is painted into image itself. Repeat calls recolour the already-recoloured
        // image, which works because only its alpha is used.
        canvas.drawBitmap(changedBitmap, 0f, 0f, paint);
        changedBitmap.recycle();

        // The rect depends on the current width and height, which are 0 until onSizeChanged runs.
        setBitmapRect();
        setBackgroundColor(backgroundColor);
        setTitleColor(textColour);

    }

}
