package i;

/**
 * A span that shows a pressed state while a touch rests on it.
 */
public interface PressableSpan {
    void setPressed(boolean pressed);

    boolean isPressed();
}
