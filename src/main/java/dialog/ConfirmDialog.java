/*
 * Shows a yes/cancel confirmation whose title comes from a string resource, or from the text field
 * when that is set, and reports the choice to a ResultListener along with the caller's position.
 * The listener is called either at once from onClick or, with deferResult set, from onDismiss
 * after the panel closes. Each click records touched and schedules dismiss after dismissDelay.
 * applyTheme rebuilds the panel background and colors from ThemeColors and sets the button labels
 * from LanguageManager.
 */
package dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import UtilitiesPackage.BaseDialog;
import util.FeedbackUtils;
import shape.RoundRectShape2;
import shape.ShadowDrawable;
import app.ui.LanguageManager;
import app.ui.ThemeColors;
import zaltara.percentagecalculator.R;

public class ConfirmDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Receives true for the ok button and false for cancel, plus the position given to the
     * constructor.
     */
    public interface ResultListener {
        void onResult(boolean positive, int position);
    }

    int messageId;
    /**
     * Opaque to this dialog: it is passed back unchanged to every onResult call.
     */
    int position;
    ResultListener listener;
    /**
     * When true, the choice is held in result and delivered only once the dialog has been
     * dismissed.
     */
    boolean deferResult = false;
    /**
     * Marks that a button was clicked, so onDismiss reports nothing when the dialog closes by any
     * other path.
     */
    boolean touched;
    boolean result;
    String text = null;
    View contentView;

    public ConfirmDialog(Context context, int messageId, int position) {
        super(context);
        this.messageId = messageId;
        this.position = position;

        initViews(context);
    }

    public void initViews(Context context) {
        contentView = inflateLayout(R.layout.confirm_dialog);
        contentView.findViewById(R.id.cancel_button).setOnClickListener(this);
        contentView.findViewById(R.id.ok_button).setOnClickListener(this);
    }

    public void setDeferResult(boolean deferResult) {
        this.deferResult = deferResult;
    }

    public void setShowCancelButton(boolean show) {
        contentView.findViewById(R.id.cancel_button).setVisibility(show ? View.VISIBLE : View.GONE);
        contentView.findViewById(R.id.actionDividerV).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void applyTheme() {
        // A click recorded before the theme is applied again is forgotten, so an earlier choice is
        // not reported on a later dismiss.
        touched = false;
        ThemeColors colors = ThemeColors.getInstance();

        // One pixel is added to the dimension, so a 2 px resource gives a 3 px stroke.
        float strokeWidth = contentView.getResources().getDimensionPixelSize(R.dimen.dialog_background_stroke_width) + 1;
        float cornerRadius = contentView.getResources().getDimensionPixelSize(R.dimen.dialog_background_radius);

        RoundRectShape2 shape = new RoundRectShape2(strokeWidth, cornerRadius);

        ShadowDrawable dr = new ShadowDrawable(shape);
        dr.setFillColor(colors.dialogBackground);
        dr.setStrokeColor(colors.themeColor);
        setPanelBackground(dr);

        ((TextView)contentView.findViewById(R.id.dialogTitle)).setTextColor(colors.dialogText);
        contentView.findViewById(R.id.actionDividerH).setBackgroundColor(colors.dialogDividers);

        contentView.findViewById(R.id.actionDividerV).setBackgroundColor(colors.dialogDividers);
        ((TextView)contentView.findViewById(R.id.cancel_text)).setTextColor(colors.dialogText);
        ((TextView)contentView.findViewById(R.id.ok_text)).setTextColor(colors.dialogText);

        LanguageManager lm = LanguageManager.getInstance();

        // A non-null text overrides messageId as the title.
        if(text != null)
            ((TextView)contentView.findViewById(R.id.dialogTitle)).setText(text);
        else
            ((TextView)contentView.findViewById(R.id.dialogTitle)).setText(lm.getString(messageId));
        ((TextView)contentView.findViewById(R.id.ok_text)).setText(lm.getString(R.string.yes));
        ((TextView)contentView.findViewById(R.id.cancel_text)).setText(lm.getString(R.string.cancel));
    }

    @Override
    public void onClick(View v) {
        FeedbackUtils.playClick();
        touched = true;

        // Any view other than the ok button, here the cancel button, counts as a negative answer.
        boolean positive = v.getId() == R.id.ok_button;

        // Without a listener and without deferral the choice is simply dropped; the dialog still
        // closes.
        if (deferResult)
            result = positive;
        else if (listener != null)
            listener.onResult(positive, position);

        // Dismissal is posted through the content view, so it runs on the UI thread after
        // dismissDelay rather than inside the click.
        contentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, dismissDelay);
    }

    @Override
    public void onDismiss() {
        // The deferred result is sent before the base dismiss handling runs.
        if(deferResult && listener != null && touched) {
            listener.onResult(result, position);
        }

        super.onDismiss();
    }
}
