package UtilitiesPackage;

/**
 * Callbacks of the popups (BaseDialog and its dialogs).
 */
public class Popup {
    /** Called before a popup is placed, so the caller can set its anchor point again. */
    public interface PositionListener {
        void onUpdatePosition();
    }

    public interface DismissListener {
        void onDismiss();
    }
}
