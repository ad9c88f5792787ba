package UtilitiesPackage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import zaltara.percentagecalculator.R;

/**
 * A popup window over the activity whose content fades and scales in from an anchor point and out
 * again. The content sits in a frame that can be clipped to rounded corners and dragged. While it
 * shows, the activity's PopupWindowHolder (id menuPopupHolder), if any, counts it.
 */
public class SlidingPanel extends PopupWindow {
    /** Open and show come when it appears, opened after the enter animation, close and dismiss as it goes. */
    public interface Listener {
        default void onShow() { }
        default void onOpen() { }
        default void onOpened() { }
        default void onClose() { }
        default void onDismiss() { }
    }

    /** While true, closing reports nothing to the listener. */
    public boolean suppressCallbacks;
    Context context;
    Listener listener;
    FrameLayout frame;
    PopupWindowHolder holder;
    int enterDuration, exitDuration, availableHeight;
    boolean animated, dimBehind, cancelable = true, draggable, closing;
    float anchorX = -1, anchorY = -1, cornerRadius, x, y, dragX, dragY;

    public SlidingPanel(Context context) {
        super(context);
        this.context = context;
        frame = new FrameLayout(context) {
            @Override
            public boolean dispatchKeyEventPreIme(KeyEvent event) {
                return (event.getKeyCode() == KeyEvent.KEYCODE_BACK && !cancelable) || super.dispatchKeyEventPreIme(event);
            }
        };
        frame.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), cornerRadius);
            }
        });
        frame.setOnTouchListener(this::drag);
        super.setContentView(frame);
        // A touch outside a touch-modal panel closes it only while outside touches are allowed.
        setTouchInterceptor((view, event) -> !isOutsideTouchable() && (event.getAction() == MotionEvent.ACTION_OUTSIDE
                || (event.getAction() == MotionEvent.ACTION_DOWN && (event.getX() < 0 || event.getY() < 0
                || event.getX() >= view.getWidth() || event.getY() >= view.getHeight()))));
        super.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /** A background set while the panel shows replaces the one it was shown with. */
    @Override
    public void setBackgroundDrawable(Drawable background) {
        super.setBackgroundDrawable(background);
        if (isShowing())
            ((View) frame.getParent()).setBackground(background);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void setContentView(View view) {
        if (frame == null) {
            super.setContentView(view);
            return;
        }
        frame.removeAllViews();
        frame.addView(view);
    }

    public View inflateContent(int layoutId) {
        View view = LayoutInflater.from(context).inflate(layoutId, frame, false);
        setContentView(view);
        return view;
    }

    public void setEnterDuration(int ms) {
        enterDuration = ms;
    }

    public void setExitDuration(int ms) {
        exitDuration = ms;
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    /** The window point the content grows from and shrinks to. */
    public void setAnchorX(float x) {
        anchorX = x;
    }

    public void setAnchorY(float y) {
        anchorY = y;
    }

    public void setDimBehind(boolean dim) {
        dimBehind = dim;
    }

    /** Whether Back closes the panel; Back reaches it only while it is focusable. */
    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setCornerRadius(float radius) {
        cornerRadius = radius;
    }

    public void setClipToOutline(boolean clip) {
        frame.setClipToOutline(clip);
    }

    public void setElevated(boolean elevated) {
        if (!elevated)
            setElevation(0);
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public void setFullWidth(boolean full) {
        setWidth(full ? FrameLayout.LayoutParams.MATCH_PARENT : FrameLayout.LayoutParams.WRAP_CONTENT);
    }

    /** The panel is never taller than this. */
    public void setAvailableHeight(int height) {
        availableHeight = height;
    }

    /** The height the content needs. */
    public int getContentHeight() {
        measureFrame();
        return frame.getMeasuredHeight();
    }

    /** The width the content needs; callers take half of it to centre the panel on a point. */
    public int getContentWidth() {
        measureFrame();
        return frame.getMeasuredWidth();
    }

    void measureFrame() {
        View decor = ((Activity) context).getWindow().getDecorView();
        int height = availableHeight > 0 ? availableHeight : decor.getHeight();
        frame.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Content taller than the room is narrowed, as its rows take their heights from its width.
        View content = frame.getChildAt(0);
        if (content != null && frame.getMeasuredHeight() > height) {
            content.getLayoutParams().width = content.getMeasuredWidth() * height / frame.getMeasuredHeight();
            content.requestLayout();
        }
        frame.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
    }

    /** Shows the panel centred in the window. */
    public void show() {
        measureFrame();
        View decor = ((Activity) context).getWindow().getDecorView();
        show(Gravity.NO_GRAVITY, (decor.getWidth() - frame.getMeasuredWidth()) * 0.5f, (decor.getHeight() - frame.getMeasuredHeight()) * 0.5f);
    }

    /** Shows the panel at x, y (the top left corner with NO_GRAVITY), or moves it there while it shows. */
    public void show(int gravity, float x, float y) {
        if (gravity == Gravity.NO_GRAVITY) { // on the screen, where a device's window manager keeps a popup
            View decor = ((Activity) context).getWindow().getDecorView();
            measureFrame();
            x = Math.max(0, Math.min(x, decor.getWidth() - frame.getMeasuredWidth()));
            y = Math.max(0, Math.min(y, decor.getHeight() - frame.getMeasuredHeight()));
        }
        this.x = x;
        this.y = y;
        if (isShowing()) {
            update((int) x, (int) y, -1, -1);
            return;
        }

        Activity activity = (Activity) context;
        showAtLocation(activity.getWindow().getDecorView(), gravity, (int) x, (int) y);

        if (dimBehind) {
            View root = frame.getRootView();
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) root.getLayoutParams();
            params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            params.dimAmount = 0.4f;
            activity.getWindowManager().updateViewLayout(root, params);
        }

        View found = activity.findViewById(R.id.menuPopupHolder);
        holder = found instanceof PopupWindowHolder ? (PopupWindowHolder) found : null;
        if (holder != null)
            holder.popupShown();

        if (listener != null) {
            listener.onShow();
            listener.onOpen();
        }

        if (gravity == Gravity.NO_GRAVITY && anchorX >= 0 && anchorY >= 0) {
            frame.setPivotX(anchorX - x);
            frame.setPivotY(anchorY - y);
        }

        if (animated) {
            frame.setAlpha(0f);
            frame.setScaleX(0.8f);
            frame.setScaleY(0.8f);
            frame.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(enterDuration).withEndAction(this::opened).start();
        } else {
            frame.post(this::opened);
        }
    }

    void opened() {
        if (listener != null && isShowing())
            listener.onOpened();
    }

    @Override
    public void dismiss() {
        if (!isShowing() || closing)
            return;

        final boolean quiet = suppressCallbacks;
        if (!quiet && listener != null)
            listener.onClose();

        if (animated) {
            closing = true;
            frame.animate().alpha(0f).scaleX(0.8f).scaleY(0.8f).setDuration(exitDuration).withEndAction(() -> finish(quiet)).start();
        } else {
            finish(quiet);
        }
    }

    void finish(boolean quiet) {
        closing = false;
        super.dismiss();

        if (holder != null)
            holder.popupHidden();

        if (!quiet && listener != null)
            listener.onDismiss();
    }

    boolean drag(View view, MotionEvent event) {
        if (!draggable)
            return false;

        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            dragX = event.getRawX() - x;
            dragY = event.getRawY() - y;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            x = event.getRawX() - dragX;
            y = event.getRawY() - dragY;
            update((int) x, (int) y, -1, -1);
        }
        return true;
    }
}
