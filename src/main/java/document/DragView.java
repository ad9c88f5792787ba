/*
 * Shows a dragged FileItemView as a 70% opaque copy in its own PopupWindow. setView must come
 * before start, which opens the popup; move shifts it and end closes it. The popup takes no
 * touches, and with clipping off it may reach past the screen edges.
 */
package document;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import BrareRo.FileItemView;

/**
 * A see-through copy of a dragged file tile, floating over the window; start, move and end take
 * the window position of its top left corner.
 */
public class DragView extends android.view.View {
    FileItemView item;
    final PopupWindow popup;

    public DragView(Context context) {
        super(context);
        popup = new PopupWindow(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setClippingEnabled(false);
        popup.setTouchable(false);
        setAlpha(0.7f);
    }

    public void setView(FileItemView item) {
        this.item = item;
    }

    public void start(float x, float y) {
        // The tile serves only as the anchor view for showAtLocation; the position comes from x
        // and y.
        popup.showAtLocation(item, Gravity.NO_GRAVITY, (int) x, (int) y);
    }

    public void move(float x, float y) {
        popup.update((int) x, (int) y, -1, -1);
    }

    public void end() {
        popup.dismiss();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The copy takes the tile's current laid-out size, so it matches the tile exactly.
        setMeasuredDimension(item.getWidth(), item.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        item.drawContent(canvas);
    }
}
