/*
 * Shows a help text in a dialog that cannot be cancelled, with a close button and a check box for
 * not showing help again. onCreate reads a help text resource id and an index from the arguments,
 * and onCreateView fills and colours the layout from MainActivity fields and shrinks the title and
 * check box text to fit after first layout. onStart places the window, and closing reports the
 * check box state and the index to the listener set through setHelpListener.
 */
package zaltara.percentagecalculator;

import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.widget.CompoundButtonCompat;
import androidx.fragment.app.DialogFragment;

/**
 * Shows help text in a dialog.
 *
*/
public class HelpDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * dontShowHelp is the check box state at the moment of closing; index is passed back unchanged
     * from the arguments so the caller can tell which help was shown.
     */
    public interface HelpListener {
        void onHelpClose(boolean dontShowHelp, int index);
    }

    //Listener notified when the help dialog is closed.
    HelpListener sendBack;
    CheckBox checkBox;

    /**
     * Resource id of the help text and a caller-chosen index; both stay 0 when no arguments were
     * given.
     */
    int helpText;
    int index;

    @Override
    public void onCreate(Bundle inst){
        super.onCreate(inst);
        setStyle(STYLE_NORMAL, R.style.Dialogtheme);

        Bundle args = getArguments();
        if (args != null){
            helpText = args.getInt("helpText");
            index = args.getInt("index");
        }

        // The back key cannot close the dialog, so a normal close goes through onClick, which
        // reports the check box state.
        setCancelable(false);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle inst){

        View view = inflater.inflate(R.layout.dialog_help, container, false);
        final Typeface roboto = Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Regular.ttf");

        TextView closeHelp = view.findViewById(R.id.closeHelp);
        closeHelp.setOnClickListener(this);
        ((TextView)view.findViewById(R.id.closeHelp)).setTypeface(roboto);

        TextView titleText = view.findViewById(R.id.titleBar);

        checkBox = view.findViewById(R.id.dontShowHelp);
        checkBox.setTypeface(roboto);
        // Check box clicks only play a sound; its checked state is read later, when the close
        // button is pressed.
        checkBox.setOnClickListener(new CheckBoxClick());

        ((TextView)view.findViewById(R.id.helpText)).setTypeface(roboto);

        MainActivity act = (MainActivity)getActivity();

        //Alters the check box tint
        CompoundButtonCompat.setButtonTintList(checkBox, ColorStateList.valueOf(act.themeColor));

        ((TextView)view.findViewById(R.id.helpText)).setTextColor(act.dialogText);
        checkBox.setTextColor(act.dialogCheckText);

        view.findViewById(R.id.dialogtophelp).setBackgroundColor(act.dialogBackground);
        titleText.setBackgroundColor(act.themeColor);
        titleText.setTextColor(act.themeTextColor);
        view.findViewById(R.id.dialogDiv1).setBackgroundColor(act.dialogDividers);
        ((TextView)view.findViewById(R.id.closeHelp)).setTextColor(act.dialogText);

        titleText.setTypeface(roboto);

        //Set the help texts of the dialog.
        CalculatorTexts calcText = CalculatorTexts.getInstance();
        calcText.setHelpTexts(view, helpText);

        //Calculate text size to fit maximum possible size into available area of text view.
        titleText.addOnLayoutChangeListener(new View.OnLayoutChangeListener(){
            public void onLayoutChange (View v, int left, int top, int right, int bottom,
                                        int oldLeft, int oldTop, int oldRight, int oldBottom){
                v.removeOnLayoutChangeListener(this);
                TextView titleText = (TextView)v;

                Paint myPaint = new Paint();
                myPaint.set(titleText.getPaint());//get paint of text view.

                // The title is fitted into a box of 90% of its width by half its height, then
                // converted to sp by dividing by MainActivity.scaledDensity.
                float textSize = TextSize.textSizeForRect(titleText.getText().toString(), myPaint, v.getWidth() * 0.9f, v.getHeight() * 0.5f);
                titleText.setTextSize(textSize/MainActivity.scaledDensity);
            }
        });

        //Calculate text size to fit maximum possible size into available area.
        checkBox.addOnLayoutChangeListener(new View.OnLayoutChangeListener(){
            public void onLayoutChange (View v, int left, int top, int right, int bottom,
                                        int oldLeft, int oldTop, int oldRight, int oldBottom){
                v.removeOnLayoutChangeListener(this);
                CheckBox box = (CheckBox)v;

                Paint p = new Paint(); p.set(box.getPaint());//Initialize to the paint of current text view.
                float size = box.getTextSize();

                // The available width is the box width minus the compound padding on both sides,
                // which includes the check mark, times 0.97; a 500 px box with 60 px and 10 px of
                // padding gives 417.1 px, and if the current size is 48 px and the fitted one 40
                // px the text becomes 40 px.
                float newSize =  TextSize.textSizeForWidth(box.getText().toString(), p,
                        (box.getWidth() - box.getCompoundPaddingLeft() - box.getCompoundPaddingRight()) * 0.97f );

                //Use Math.min to ensure that text size is only ever reduced down to the space
                // available and not otherwise increased.
                float pix = Math.min(size, newSize);
                ((TextView)v).setTextSize(pix/MainActivity.scaledDensity);
            }
        });

        // On re-creation from saved state the listener field is null in the new instance, so the
        // dialog closes itself without reporting anything.
        if (inst != null){
            //Dismiss the dialog when it is being re-created from a saved state.
            dismissAllowingStateLoss();
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle inst) {
        // When no dialog was created, showsDialog is turned off before the superclass call so that
        // it skips attaching the view to a dialog.
        if(getDialog() == null) setShowsDialog(false);
        super.onActivityCreated(inst);
    }

    //Called immediately after onActivityCreated().
    @Override
    public void onStart(){
        super.onStart();

        Point range = new Point();

        getActivity().getWindowManager().getDefaultDisplay().getSize(range);

        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();

        // With TOP|LEFT gravity, params.x and params.y are offsets from the top-left corner: the
        // window is centred horizontally with its top a quarter of the way down; for a 1080x1920
        // display and a 900 px width, x is 90 and y is 480.
        window.setGravity(Gravity.TOP | Gravity.LEFT);
        window.setDimAmount(0.35f);

        int dialogWt = getActivity().getResources().getDimensionPixelSize(R.dimen.help_dialog_width);

        params.width = dialogWt;

        params.x = (int)(0.5f * (range.x - dialogWt));
        params.y = (int)(0.25f * range.y);

        window.setAttributes(params);
    }

    @Override
    public void onClick(View view){
        //Sound on button-click.
        ButtonClick.playSound();

        // The listener is told before dismiss; with no listener the check box choice is not kept.
        if (sendBack != null){
            sendBack.onHelpClose(checkBox.isChecked(), index);
        }
        dismiss();
    }

    public void setHelpListener(HelpListener l){
        sendBack = l;
    }

    /**
     * Gives check box clicks the same click sound as the buttons without changing the checked
     * state.
     */
    public class CheckBoxClick implements View.OnClickListener{

        @Override
        public void onClick(View view) {

            //Sound on button-click.
            ButtonClick.playSound();
        }
    }
}
