/*
 * Lets the user pick one of four icon rows and marks the current row with a filled selection icon.
 * The constructor's type marks the starting row. Each tap goes through selectOption, which moves
 * the mark, stores the pick and schedules dismissal. onDismiss then reports the pick to the
 * SelectionListener. Rows map by position: option n is icon_text_view n+1.
 */
package dialog;

import ZendaTix.DialogIconText;

import android.content.Context;
import android.view.View;

import UtilitiesPackage.BaseDialog;
import app.ui.ThemeColors;
import util.FeedbackUtils;
import shape.RoundRectShape2;
import shape.ShadowDrawable;
import zaltara.percentagecalculator.R;

public class IconChoiceDialog extends BaseDialog {
    /**
     * selected stays -1 until a tap, which is how onDismiss tells a pick from a plain close; type
     * is the option marked at start.
     */
    int selected = -1, type;
    SelectionListener listener;

    /**
     * initViews needs type already stored, because it marks the starting row from it.
     */
    public IconChoiceDialog(Context context, int type) {
        super(context);
        this.type = type;
        initViews(context);
    }

    /**
     * Unmarks the option picked last (the one given as type until a pick) and marks option. A
     * value outside 0..3 marks nothing, but it is still stored and reported on dismiss if it is
     * not negative.
     */
    public void selectOption(final int option) {
        // Example: with type 2, a tap on row 0 unmarks view3 (selected is still -1), marks view1
        // and sets selected to 0. A second tap on row 1 before dismissal then unmarks view1.
        FeedbackUtils.playClick();
        // Clear the mark on the previously selected option
        switch (selected >= 0 ? selected : type) {
            case 0:
                ((ZendaTix.DialogIconText) rootView.findViewById(R.id.icon_text_view1)).setIcon(
                        R.drawable.ic_selection);
                break;
            case 1:
                ((ZendaTix.DialogIconText) rootView.findViewById(R.id.icon_text_view2)).setIcon(
                        R.drawable.ic_selection);
                break;
            case 2:
                ((ZendaTix.DialogIconText) rootView.findViewById(R.id.icon_text_view3)).setIcon(
                        R.drawable.ic_selection);
                break;
            case 3:
                ((ZendaTix.DialogIconText) rootView.findViewById(R.id.icon_text_view4)).setIcon(
                        R.drawable.ic_selection);
                break;
        }
        switch (option) {
            case 0:
                ((ZendaTix.DialogIconText) rootView.findViewById(R.id.icon_text_view1)).setIcon(
                        R.drawable.ic_selection_selected);
                break;
            case 1:
                ((ZendaTix.DialogIconText) rootView.findViewById(R.id.icon_text_view2)).setIcon(
                        R.drawable.ic_selection_selected);
                break;
            case 2:
                ((ZendaTix.DialogIconText) rootView.findViewById(R.id.icon_text_view3)).setIcon(
                        R.drawable.ic_selection_selected);
                break;
            case 3:
                ((ZendaTix.DialogIconText) rootView.findViewById(R.id.icon_text_view4)).setIcon(
                        R.drawable.ic_selection_selected);
                break;
        }
        // Stored after both switches, because the clearing switch must still see the previous
        // pick.
        selected = option;
        // Waits twice dismissDelay. Every tap posts its own dismiss, so quick repeated taps queue
        // several.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, dismissDelay * 2);
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces rootView with the inflated layout, so it must run before selectOption can find the
     * rows.
     */
    public void initViews(Context context) {
        rootView = inflateLayout(R.layout.icon_selection_dialog);

        // Each row passes its fixed index; these four listeners are the only callers of
        // selectOption in this class.
        rootView.findViewById(R.id.icon_text_view1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectOption(0);
            }
        });
        rootView.findViewById(R.id.icon_text_view2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectOption(1);
            }
        });
        rootView.findViewById(R.id.icon_text_view3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectOption(2);
            }
        });
        rootView.findViewById(R.id.icon_text_view4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectOption(3);
            }
        });

        // Marks the starting row. A type outside 0..3 leaves every row unmarked, and the first tap
        // then clears nothing.
        switch (type) {
            case 0:
                ((ZendaTix.DialogIconText) rootView.findViewById(R.id.icon_text_view1)).setIcon(
                        R.drawable.ic_selection_selected);
                break;
            case 1:
                ((ZendaTix.DialogIconText) rootView.findViewById(R.id.icon_text_view2)).setIcon(
                        R.drawable.ic_selection_selected);
                break;
            case 2:
                ((ZendaTix.DialogIconText) rootView.findViewById(R.id.icon_text_view3)).setIcon(
                        R.drawable.ic_selection_selected);
                break;
            case 3:
                ((ZendaTix.DialogIconText) rootView.findViewById(R.id.icon_text_view4)).setIcon(
                        R.drawable.ic_selection_selected);
                break;
        }
    }

    @Override
    public void applyTheme() {
        ThemeColors res = ThemeColors.getInstance();
        float strokeWidth = rootView.getResources().getDimensionPixelSize(R.dimen.shadow_blur) + 1;
        float cornerRadius = rootView.getResources().getDimensionPixelSize(R.dimen.reg_blur_radius);
        RoundRectShape2 rectShape = new RoundRectShape2(strokeWidth, cornerRadius);
        ShadowDrawable bg = new ShadowDrawable(rectShape);
        bg.setFillColor(res.dialogBackground);
        bg.setStrokeColor(res.themeColor);
        setPanelBackground(bg);
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        // Dismissing without a tap reports nothing, even though type's row was marked; picking the
        // same row as type is still reported.
        if (listener != null && selected >= 0) {
            listener.onSelect(selected);
        }
    }

    public interface SelectionListener {
        void onSelect(int choice);
    }
}
