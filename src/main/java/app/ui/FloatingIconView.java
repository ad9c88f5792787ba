package app.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;

// A base class for icons shown in their own popup window
public abstract class FloatingIconView extends View {

    // Callbacks for press, drag, release, and cancel gestures (position identifies the icon)
    public interface FloatingIconListener {

        void onPress(float x, float y, int position);
        void onDrag(float x, float y, int position);
        void onRelease(float x, float y, int position);
        void onCancel(int position);

    }

    // The position of the icon, passed to the listener callbacks
    protected int position;

    // The sizes of the icon
    protected int width, height;

    // The icon contents of the view
    protected Drawable icon;

    // True if the view is being dragged, false otherwise
    private boolean dragging;

    // True if the view is hiding
    boolean hiding;

    // The popup used to show the view
    private PopupWindow popup;

    // The listener for gesture callbacks
    private FloatingIconListener listener;

    /**
     * Width and height are fixed here and are the only size onMeasure reports, whatever the parent
     * asks.
     */
    protected FloatingIconView(Context context, int width, int height, int position) {
        super(context);
        this.width = width;
        this.height = height;
        setup(context, position);
    }

    /**
     * Runs once per view. The popup holds this view as its content, so each icon owns exactly one
     * popup.
     */
    private void setup(Context context, int position) {
        // Save the position
        this.position = position;

        // Create the popup
        popup = new PopupWindow(context);
        // Touches are not split to other windows, so a gesture that starts on this icon stays with
        // it.
        popup.setSplitTouchEnabled(false);
        // Clipping is off so the icon can be placed partly past the screen edges.
        popup.setClippingEnabled(false);
        popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setContentView(this);
        // Transparent so that only the drawn icon shows, with no popup frame around it.
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Make the view background transparent
        setBackgroundColor(Color.TRANSPARENT);
    }

    // Removes the view from the screen with an animated fade
    public void hide() {
        // The flag makes repeated calls start only one fade. The popup is dismissed when the fade
        // ends, not immediately.
        if (!hiding) {
            hiding = true;
            animate().alpha(0).setDuration(200).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    popup.dismiss();
                }
            });
        }
    }

    // Shows the view on the screen with an animated fade
    public void show(int x, int y, View anchor) {
        // A fade-out still running from hide() is turned back, and its dismiss callback cleared.
        if (hiding) animate().alpha(1.0f).setDuration(200).setListener(null);
        hiding = false;
        if (!popup.isShowing()) {   // Checks if the view is already showing
            setAlpha(0);
            popup.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
            // Clearing the listener removes the dismiss callback left by hide(). Otherwise this
            // fade-in would dismiss the popup when it ends.
            animate().alpha(1.0f).setDuration(200).setListener(null);
        }
        else {
            move(x, y);
        }
    }

    // Moves the view to the specified position
    public void move(int x, int y) {
        // A size of -1 keeps the current width and height, so only the location changes.
        popup.update(x, y, -1, -1);
    }

    // Returns the height the view was given
    public int getSetHeight() {
        return height;
    }

    // Returns the width the view was given
    public int getSetWidth() {
        return width;
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        // The subclass must assign icon before the first draw or setIconColor call.
        super.onDraw(canvas);
        // Draw the icon
        icon.draw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Always exactly the constructor size; the measure specs are ignored.
        setMeasuredDimension(width, height);
    }

    /**
     * Every action returns true, including ACTION_DOWN, which keeps the rest of the gesture coming
     * to this view. Secondary-pointer actions match no case and are ignored.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Get the action
        int action = event.getAction();

        // Handle the action
        switch(action) {
            case MotionEvent.ACTION_DOWN:
                // Raw coordinates are screen-based, so they stay valid while the popup itself
                // moves.
                if (listener != null) listener.onPress(event.getRawX(),
                        event.getRawY(), position);
                dragging = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // Drag, release and cancel are reported only after a press was seen.
                if (dragging && listener != null) listener.onDrag(event.getRawX(),
                        event.getRawY(), position);
                break;
            case MotionEvent.ACTION_UP:
                if (dragging && listener != null) listener.onRelease(event.getRawX(),
                        event.getRawY(), position);
                dragging = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                if (dragging && listener != null) listener.onCancel(position);
                dragging = false;
                // Bring the view to the front if it is canceled
                bringToFront();
                break;
        }
        // Return true to indicate that the event was consumed
        return true;
    }

    public void setIconColor(int color) {
        // Change the color of the icon
        icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public void setOnFloatingIconListener(FloatingIconListener listener) {
        this.listener = listener;
    }

}
