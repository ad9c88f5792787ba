package UtilitiesPackage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * An invisible view in the activity layout that counts the SlidingPanels shown over the activity
 * and tells its listener when the first one opens and the last one closes.
 */
public class PopupWindowHolder extends View {
    public interface PopupWindowHolderListener {
        void displayOverlay();
        void hideOverlay();
    }

    PopupWindowHolderListener listener;
    int shown;

    public PopupWindowHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPopupWindowHolderListener(PopupWindowHolderListener listener) {
        this.listener = listener;
    }

    void popupShown() {
        if (shown++ == 0 && listener != null)
            listener.displayOverlay();
    }

    void popupHidden() {
        if (shown > 0 && --shown == 0 && listener != null)
            listener.hideOverlay();
    }
}
