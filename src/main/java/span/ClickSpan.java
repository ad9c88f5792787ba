package span;

import android.text.style.ClickableSpan;
import android.view.View;

import i.PressableSpan;

/**
 * A link span that runs its listener when clicked and keeps a pressed state for the text view.
 */
public class ClickSpan extends ClickableSpan implements PressableSpan {
    public interface ClickListener {
        void onClick();
    }

    final ClickListener listener;
    boolean pressed;

    public ClickSpan(ClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        listener.onClick();
    }

    @Override
    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }

    @Override
    public boolean isPressed() {
        return pressed;
    }
}
