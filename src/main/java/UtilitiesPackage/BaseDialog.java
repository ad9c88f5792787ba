package UtilitiesPackage;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Base of the app's dialogs: a focusable SlidingPanel holding one inflated layout. The panel is
 * placed with its gravity point (centre by default) on the anchor point, moved by the offset and
 * kept inside the window; without an anchor it is centred. While it shows, it is placed again
 * whenever the activity's layout changes, asking the position listener for a new anchor first.
 */
public class BaseDialog {
    protected SlidingPanel window;
    protected View rootView;
    protected Context hostContext;
    protected Handler handler = new Handler(Looper.getMainLooper());
    /** Pause between a button tap and the dialog closing, so the tap is seen. */
    protected int dismissDelay = 150;
    Popup.PositionListener positionListener;
    Popup.DismissListener dismissListener;
    float anchorX = -1, anchorY = -1, offsetX, offsetY;
    int gravity = Gravity.CENTER, width, height;
    boolean returnFocus;
    View focusedView;
    ViewTreeObserver.OnGlobalLayoutListener relayout = this::refreshLayout;

    public BaseDialog(Context context) {
        hostContext = context;
        window = new SlidingPanel(context);
        window.setFocusable(true);
        window.setEnterDuration(200);
        window.setExitDuration(150);
        window.setListener(new SlidingPanel.Listener() {
            @Override
            public void onDismiss() {
                onHide();
                BaseDialog.this.onDismiss();
            }
        });
    }

    public View inflateLayout(int layoutId) {
        rootView = window.inflateContent(layoutId);
        return rootView;
    }

    public void setPanelBackground(Drawable background) {
        window.setBackgroundDrawable(background);
    }

    /** Colours and texts; runs each time before the dialog shows. */
    public void applyTheme() {
    }

    /** Runs when the dialog has closed, before onDismiss. */
    public void onHide() {
    }

    public void onDismiss() {
        decor().getViewTreeObserver().removeOnGlobalLayoutListener(relayout);

        if (returnFocus && focusedView != null)
            focusedView.requestFocus();

        if (dismissListener != null)
            dismissListener.onDismiss();
    }

    public void setDimBehind(boolean dim) {
        window.setDimBehind(dim);
    }

    public void setCancelOnTouchOutside(boolean cancel) {
        window.setOutsideTouchable(cancel);
    }

    public void setCancelable(boolean cancelable) {
        window.setCancelable(cancelable);
    }

    public void setAnimated(boolean animated) {
        window.setAnimated(animated);
    }

    public void setAnchorX(float x) {
        anchorX = x;
    }

    public void setAnchorY(float y) {
        anchorY = y;
    }

    /** Which point of the dialog sits on the anchor, as Gravity flags. */
    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    /** How the anchor point is read: 0 as the dialog's centre, otherwise as its top left corner. */
    public void setAnchorMode(int mode) {
        gravity = mode == 0 ? Gravity.CENTER : Gravity.TOP | Gravity.LEFT;
    }

    public void setOffset(float x, float y) {
        offsetX = x;
        offsetY = y;
    }

    /** Puts the top left corner at x, y; needs the size from measure(). */
    public void setPosition(float x, float y) {
        anchorX = x + width * 0.5f;
        anchorY = y + height * 0.5f;
    }

    public void setPositionListener(Popup.PositionListener listener) {
        positionListener = listener;
    }

    public void setDismissListener(Popup.DismissListener listener) {
        dismissListener = listener;
    }

    /** Gives the focus back to the view that had it when the dialog opened. */
    public void setReturnFocus(boolean returnFocus) {
        this.returnFocus = returnFocus;
    }

    public void measure() {
        window.measureFrame();
        width = window.frame.getMeasuredWidth();
        height = window.frame.getMeasuredHeight();
    }

    public int getPopupWidth() {
        return width;
    }

    public int getPopupHeight() {
        return height;
    }

    public void show() {
        applyTheme();
        focusedView = ((Activity) hostContext).getCurrentFocus();
        place();
        decor().getViewTreeObserver().addOnGlobalLayoutListener(relayout);
    }

    public void refreshLayout() {
        if (window.isShowing())
            place();
    }

    public void dismiss() {
        window.dismiss();
    }

    View decor() {
        return ((Activity) hostContext).getWindow().getDecorView();
    }

    void place() {
        if (positionListener != null)
            positionListener.onUpdatePosition();

        measure();
        View decor = decor();
        float x = anchorX < 0 ? decor.getWidth() * 0.5f : anchorX;
        float y = anchorY < 0 ? decor.getHeight() * 0.5f : anchorY;
        window.setAnchorX(x);
        window.setAnchorY(y);

        int horizontal = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        int vertical = gravity & Gravity.VERTICAL_GRAVITY_MASK;
        x += offsetX - (horizontal == Gravity.LEFT ? 0 : horizontal == Gravity.RIGHT ? width : width * 0.5f);
        y += offsetY - (vertical == Gravity.TOP ? 0 : vertical == Gravity.BOTTOM ? height : height * 0.5f);
        x = Math.max(0, Math.min(x, decor.getWidth() - width));
        y = Math.max(0, Math.min(y, decor.getHeight() - height));
        window.show(Gravity.NO_GRAVITY, x, y);
    }
}
