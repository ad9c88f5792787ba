/*
 * Asks a yes/no question under a title and hands the answer, together with the caller's
 * firstChoiceValue, to a ChoiceListener. The constructor stores both values before initViews,
 * which sets the title and wires both buttons. onClick then waits dismissDelay, notifies the
 * listener and dismisses.
 */
package dialog;

import ZendaTix.TitleView;

import android.content.Context;
import android.view.View;

import UtilitiesPackage.BaseDialog;
import app.ui.ThemeColors;
import util.FeedbackUtils;
import shape.RoundRectShape2;
import shape.ShadowDrawable;
import zaltara.percentagecalculator.R;

public class ChoiceDialog extends BaseDialog
        implements View.OnClickListener {
    ChoiceListener listener;
    TitleView titleView;
    /**
     * firstChoiceValue is not interpreted; it comes back unchanged as the id argument of onChoose.
     */
    int firstChoiceValue, titleResId;

    public ChoiceDialog(Context context, int firstChoiceValue, int titleResId) {
        super(context);
        this.firstChoiceValue = firstChoiceValue;
        this.titleResId = titleResId;
        initViews(context);
    }

    public void initViews(Context context) {
        rootView = inflateLayout(R.layout.yes_no_dialog);
        titleView = rootView.findViewById(R.id.app_title);
        titleView.setTitle(titleResId);

        rootView.findViewById(R.id.yes_dialog_action).setOnClickListener(this);
        rootView.findViewById(R.id.no_dialog_action).setOnClickListener(this);
    }

    public void setListener(ChoiceListener listener) {
        this.listener = listener;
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
        titleView.setBackgroundColor(res.themeColor);
    }

    @Override
    public void onClick(View view) {
        FeedbackUtils.playClick();
        // The yes button gives 0 and any other clicked view gives 1; only the two buttons are
        // wired, so no yields 1.
        final int index = view.getId() == R.id.yes_dialog_action ? 0 : 1;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The listener runs inside the delayed task just before dismiss, so closing the
                // dialog without a tap calls nothing.
                if (listener != null) {
                    listener.onChoose(index, firstChoiceValue);
                }
                dismiss();
            }
        }, dismissDelay);
    }

    public interface ChoiceListener {
        void onChoose(int choice, int id);
    }
}
