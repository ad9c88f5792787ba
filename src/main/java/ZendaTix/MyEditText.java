/*
 * An edit text built on a themed context that shows its own hint only while empty, opens the soft
 * keyboard on focus and hides it on blur, and lets the Back key clear focus. hintText holds the
 * wanted hint and showBackgroundText decides whether it shows; the text watcher and both setters
 * keep the real hint in step with them. On Android 10 and later, the selection handles and cursor
 * are mutated at construction so setAnchorColors can tint them for this field alone.
 */
package ZendaTix;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatEditText;

import app.ui.ThemeColors;

public class MyEditText extends AppCompatEditText {

    boolean allowClearFocus = true;
    boolean showBackgroundText = true;
    boolean openKeyboardOnFocus = true;
    String hintText = "";

    private void initListeners(){
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, so the hint disappears as soon as any text exists and
                // returns when the field is emptied.
                if(s.length()<=0 && showBackgroundText){
                    MyEditText.this.setHint(hintText);
                } else {
                    MyEditText.this.setHint("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Clears the padding that comes with the default edit text background.
        setPadding(0, 0, 0, 0);

        // The getters for the handle and cursor drawables exist only from API level 29.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Drawable d = getTextSelectHandleLeft();
            if(d!=null){
                d.mutate();
            }
            d = getTextSelectHandleRight();
            if(d!=null){
                d.mutate();
            }
            d = getTextSelectHandle();
            if(d!=null){
                d.mutate();
            }
            d = getTextCursorDrawable();
            if(d!=null){
                d.mutate();
            }
        }
    }
    public MyEditText(Context context) {
        // The theme wrapper is applied before the superclass reads any styling from the context.
        super(ThemeColors.getInstance().createThemedContext(context));
        initListeners();
    }
    public MyEditText(Context context, AttributeSet attr){
        super(ThemeColors.getInstance().createThemedContext(context),attr);
        initListeners();
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }

    public void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm != null) {
            imm.showSoftInput(this, InputMethodManager.SHOW_FORCED);
        }
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // Focus alone drives the keyboard: gaining focus opens it when openKeyboardOnFocus allows,
        // and losing focus always hides it.
        if(gainFocus){
            if(openKeyboardOnFocus) {
                showKeyboard();
            }
        } else {
            hideKeyboard();
        }
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Read before the super call so the check sees the selection as it was when the key
        // arrived.
        boolean selected = hasSelection();
        boolean val = super.onKeyPreIme(keyCode, event);
        // Only an unconsumed Back release clears focus, and only with no text selected and
        // allowClearFocus set; losing focus then hides the keyboard through onFocusChanged.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && !val) {
            if(!selected){
                if(allowClearFocus) {
                    clearFocus();
                }
            }
        }

        return val;
    }

    @Override
    public void setTextSize(float sizePx) {
        // The one-argument form is read as pixels here, not as scaled points.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePx);
    }

    public void setAllowClearFocus(boolean allow){
        allowClearFocus = allow;
    }

    public void setAnchorColors(int color){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            Drawable d = getTextSelectHandleLeft();
            if(d!=null) {
                d.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
            }
            d = getTextSelectHandleRight();
            if(d!=null){
                d.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
            }
            d = getTextSelectHandle();
            if(d!=null) {
                d.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
            }
            d = getTextCursorDrawable();
            if(d!=null) {
                d.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
            }
        }
        // The highlight uses the same RGB at alpha 80 of 255, so a pure red anchor gives a
        // translucent red selection.
        setHighlightColor(Color.argb(80,Color.red(color),Color.green(color),Color.blue(color)));
    }

    public void setBackgroundText(String text){
        hintText = text;
        // When text is present or hints are off, the string is only stored until the field is
        // empty again.
        if(length()==0 && showBackgroundText){
            setHint(text);
        }
    }

    public void setOpenKeyboardOnFocus(boolean open){
        openKeyboardOnFocus = open;
    }

    public void setShowBackgroundText(boolean show){
        showBackgroundText = show;
        if(length()<=0 && showBackgroundText){
            setHint(hintText);
        } else {
            setHint("");
        }
    }

    public void setOnTextChangedListener(TextChangedListener l){
    }

    public interface TextChangedListener{
    }
}
