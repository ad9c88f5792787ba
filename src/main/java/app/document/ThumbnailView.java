package app.document;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * A file tile's picture: the type icon, or the file's thumbnail once one is set, fading in over
 * the icon. Overlay 1 marks a video (a play triangle), 2 an audio file (a dot), in a dark circle
 * at the lower right.
 */
public class ThumbnailView extends View {
    Drawable drawable;
    Bitmap image;
    int overlay;
    float imageAlpha = 1;
    ValueAnimator fade;
    Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    Rect source = new Rect();
    RectF target = new RectF();
    Path triangle = new Path();

    public ThumbnailView(Context context) {
        super(context);
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        invalidate();
    }

    public void setOverlay(int overlay) {
        this.overlay = overlay;
        invalidate();
    }

    /** Shows the image, fading it in over the icon. */
    public void setImage(Bitmap image) {
        replaceImage(image);
        fade = ValueAnimator.ofFloat(0, 1).setDuration(200);
        fade.addUpdateListener(animation -> {
            imageAlpha = (float) animation.getAnimatedValue();
            invalidate();
        });
        fade.start();
    }

    /** Shows the image, or the icon for null, at once. */
    public void replaceImage(Bitmap image) {
        if (fade != null)
            fade.cancel();
        this.image = image;
        imageAlpha = 1;
        invalidate();
    }

    public void reset() {
        replaceImage(null);
    }

    public boolean hasImage() {
        return image != null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        if ((image == null || imageAlpha < 1) && drawable != null) {
            drawable.setBounds(0, 0, w, h);
            drawable.draw(canvas);
        }

        if (image != null) {
            // The centre square of the image fills the view.
            int side = Math.min(image.getWidth(), image.getHeight());
            source.set((image.getWidth() - side) / 2, (image.getHeight() - side) / 2, (image.getWidth() + side) / 2, (image.getHeight() + side) / 2);
            target.set(0, 0, w, h);
            paint.setAlpha((int) (255 * imageAlpha));
            canvas.drawBitmap(image, source, target, paint);
            paint.setAlpha(255);
        }

        if (overlay == 1 || overlay == 2) {
            float r = Math.min(w, h) / 6f, cx = w - r * 1.2f, cy = h - r * 1.2f;
            paint.setColor(0x99000000);
            canvas.drawCircle(cx, cy, r, paint);
            paint.setColor(Color.WHITE);
            if (overlay == 1) {
                triangle.reset();
                triangle.moveTo(cx - r * 0.35f, cy - r * 0.5f);
                triangle.lineTo(cx + r * 0.5f, cy);
                triangle.lineTo(cx - r * 0.35f, cy + r * 0.5f);
                triangle.close();
                canvas.drawPath(triangle, paint);
            } else {
                canvas.drawCircle(cx, cy, r * 0.35f, paint);
            }
        }
    }
}
