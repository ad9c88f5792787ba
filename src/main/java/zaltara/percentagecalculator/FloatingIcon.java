package zaltara.percentagecalculator;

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

import androidx.annotation.ColorInt;

/**
 * View class shown in a popup window
 * which may be moved anywhere on the screen.
 */
public class FloatingIcon extends View {

    //Drawing container for this view
    PopupWindow container;

    //Drawable icon for this view
    Drawable drawable;
    //Icon dimensions
    int setWidth, setHeight;

    //Interface variable for tracking movement of the FloatingIcon.
    FloatingIconListener listener;
    //ID assigned to this Icon if needed.
    int ID;

    //Whether the user is currently touching this icon.
    boolean down;

    //Used for tracking animation status
    boolean hidden;

    /**
     * This constructor skips init(), so no popup container or ID is set and no drawable is
     * attached.
     */
    FloatingIcon(Context c) {
        super(c);
    }

    //Creates an icon of size setWidth, setHeight without a drawable.
    FloatingIcon(Context c, int setWidth, int setHeight, int ID) {
        super(c);

        this.setWidth = setWidth;
        this.setHeight = setHeight;
        init(c, ID);
    }

    //In this case, the specified icon will be displayed. When setWidth, setHeight are
    // either 0 or negative, the size set will be same size as the drawable being passed.
    FloatingIcon(Context c, Drawable d, int setWidth, int setHeight, int ID) {

        super(c);

        drawable = d;

        // Non-positive sizes fall back to the drawable's own size. For example, passing 0 for a 48
        // px wide drawable gives 48.
        if (setWidth > 0) this.setWidth = setWidth;
        else this.setWidth = drawable.getIntrinsicWidth();

        if (setHeight > 0) this.setHeight = setHeight;
        else this.setHeight = drawable.getIntrinsicHeight();

        // The drawable is drawn at the view's origin using these bounds.
        drawable.setBounds(0, 0, this.setWidth, this.setHeight);
        init(c, ID);
    }

    private void init(Context context, int ID){

        this.ID = ID;

        container = new PopupWindow(context);
        // The whole gesture stays with this icon, and with clipping off the popup may be placed
        // partly beyond the screen edge.
        container.setSplitTouchEnabled(false);
        container.setClippingEnabled(false);

        // Wrap content lets the popup take the fixed size reported by onMeasure.
        container.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        container.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        container.setContentView(this);

        container.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setBackgroundColor(Color.TRANSPARENT);
    }

    //Sets icon color.
    public void setIconColor(@ColorInt int color){
        // SRC_IN keeps the drawable's shape and alpha and replaces only its colour.
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public void showAt(int x, int y, View v) {

        // A fade-out of hide() still running is turned back, its dismiss listener cleared first:
        // starting the new alpha animation cancels the old one, which calls that listener.
        if (hidden && container.isShowing()) this.animate().setListener(null).alpha(1.0f).setDuration(200);

        // Clearing hidden lets a later hide() fade out again.
        this.hidden = false;

        if (container.isShowing()) update(x, y);

        else {
            this.setAlpha(0.0f);
            container.showAtLocation(v, Gravity.NO_GRAVITY, x, y);
            // setListener(null) clears the dismiss listener left by hide(). The animator is
            // reused, so that listener would otherwise dismiss the popup when this fade-in ends.
            this.animate().alpha(1.0f).setDuration(200).setListener(null);
        }
    }

    public void update(int x, int y) {
        // -1 keeps the popup's current width and height.
        container.update(x, y, -1, -1);
    }

    public void hide(){

        // The flag stops repeated calls from restarting the fade. The popup is dismissed only
        // after the 200 ms fade ends.
        if (!hidden) {
            hidden = true;
            this.animate().alpha(0.0f).setDuration(200).setListener(
                new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        container.dismiss();
                    }
                }
            );
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Parent constraints are ignored, and the icon is always exactly its set size.
        setMeasuredDimension(setWidth, setHeight);
    }

    public int getSetWidth() {
        return setWidth;
    }

    public int getSetHeight() {
        return setHeight;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent){

        // getAction() is not masked, so secondary-pointer events match no case and are ignored.
        switch(motionEvent.getAction()) {

            case MotionEvent.ACTION_DOWN:

                // Raw screen coordinates are used because the popup itself moves under the finger.
                if (listener != null) listener.onIconDown(motionEvent.getRawX(), motionEvent.getRawY(), ID);
                down = true;
                break;

            case MotionEvent.ACTION_MOVE:
                // Only gestures that started on this icon are reported.
                if (down) {
                    if (listener != null) listener.onIconMove(motionEvent.getRawX(), motionEvent.getRawY(), ID);
                }
                break;

            case MotionEvent.ACTION_UP:

                if (down) {
                    if (listener != null) listener.onIconUp(motionEvent.getRawX(), motionEvent.getRawY(), ID);
                }
                down = false;
                break;

            case MotionEvent.ACTION_CANCEL:

                if (down) {
                    if (listener != null) listener.onIconCancel(ID);
                }
                down = false;
                bringToFront();
                break;
        }
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas c){
        super.onDraw(c);

        //Drawing of icon; one made with the size-only constructor has none.
       if (drawable != null) drawable.draw(c);
    }

    public interface FloatingIconListener {
        void onIconDown(float rawX, float rawY, int ID);
        void onIconUp(float rawX, float rawY, int ID);
        void onIconMove(float rawX, float rawY, int ID);
        void onIconCancel(int ID);
    }

    public void setOnFloatingIconListener(FloatingIconListener l) {
        this.listener = l;
    }
}
