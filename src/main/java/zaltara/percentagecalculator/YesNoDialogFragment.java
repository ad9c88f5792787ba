/*
 * Shows a modal Yes/No question whose text resource and reply code arrive in the arguments Bundle,
 * and which takes its colours from the hosting MainActivity. The first tap on Yes or No plays a
 * click sound. After a 100 ms delay it reports the choice with the reply code to the listener set
 * through setYesNoListener, then dismisses itself. If it is rebuilt from saved state it dismisses
 * at once, since the listener is a plain field set after construction and is not kept across
 * recreation.
 */
package zaltara.percentagecalculator;

import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

// Dialog for Yes or No:
public class YesNoDialogFragment extends DialogFragment
        implements View.OnClickListener {

    /**
     * Callers tell several dialogs apart by the yesNoCode handed back with the answer.
     */
    public interface YesNoListener {
        void onYesNoSelect(boolean yes, int yesNoCode);
    }
    YesNoListener listener;

    public void setYesNoListener (YesNoListener listener) {
        this.listener = listener;
    }

    /**
     * textInt is a string resource id for the question and yesNoCode is echoed back to the
     * listener; both are read in onCreate.
     */
    int textInt, yesNoCode;
    boolean centreText;
    // Set by the first Yes or No tap.
    boolean answered;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NORMAL, R.style.Dialogtheme);
        // getArguments() must not be null, so the dialog has to be created with a Bundle; missing
        // keys fall back to the "no" string, code -1 and left-aligned text.
        textInt = getArguments().getInt("textInt", R.string.no);
        yesNoCode = getArguments().getInt("yesNoCode", -1);
        centreText = getArguments().getBoolean("centreText", false);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Set Content view:
        View view = inflater.inflate(R.layout.dialog_yes_no, container, false);

        // Load typeface from asset:
        Typeface typeface = Typeface.createFromAsset(getActivity()
                .getAssets(), "Roboto-Regular.ttf");

        // Set listeners:
        view.findViewById(R.id.no).setOnClickListener(this);
        view.findViewById(R.id.yes).setOnClickListener(this);

        TextView topView = view.findViewById(R.id.titleBar);
        ((TextView) view.findViewById(R.id.no)).setTypeface(typeface);
        ((TextView) view.findViewById(R.id.yes)).setTypeface(typeface);
        ((TextView) view.findViewById(R.id.yesNoText)).setTypeface(typeface);
        if (centreText) ((TextView) view.findViewById(R.id.yesNoText))
                .setGravity(Gravity.CENTER);

        // The cast needs the host to be MainActivity, whose colour fields style the dialog.
        MainActivity activity = (MainActivity) getActivity();
        // Set colours to those of activity:
        ((TextView)view.findViewById(R.id.yesNoText)).setTextColor(activity.dialogText);
        view.findViewById(R.id.dialogtopyesno).setBackgroundColor(activity.dialogBackground);
        topView.setBackgroundColor(activity.themeColor);
        topView.setTextColor(activity.themeTextColor);
        view.findViewById(R.id.yesNoDialogDiv1).setBackgroundColor(activity.dialogDividers);
        view.findViewById(R.id.yesNoDialogDiv2).setBackgroundColor(activity.dialogDividers);
        ((TextView)view.findViewById(R.id.no)).setTextColor(activity.dialogText);
        ((TextView)view.findViewById(R.id.yes)).setTextColor(activity.dialogText);
        topView.setTypeface(typeface);

        // Fills in the question and button labels, given the question's resource id.
        CalculatorTexts.getInstance().setYesNoTexts(view, textInt);

        // Fit title text size to the title bar once laid out:
        topView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Removing the listener first makes the fit run only once, on the first layout.
                v.removeOnLayoutChangeListener(this);
                TextView topView = (TextView) v;
                Paint paint = new Paint();
                // Measuring works on a copy of the title's paint, so trying sizes leaves the
                // view's own paint alone.
                paint.set(topView.getPaint());
                float pixelSize = TextSize.textSizeForRect(topView.getText().toString(), paint,
                        0.75f * v.getWidth(), 0.5f * v.getHeight());
                // TextSize gives pixels but TextView.setTextSize(float) takes sp, so the size is
                // divided by scaledDensity; for example 48 px at a scaledDensity of 3 becomes 16
                // sp.
                topView.setTextSize(pixelSize / MainActivity.scaledDensity);

            }
        });

        // Dismiss when recreated from a saved state:
        if (savedInstanceState != null) dismissAllowingStateLoss();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // With no dialog, for instance when the fragment is embedded, showing is turned off before
        // the superclass runs, so it does not try to put the view into a dialog that is absent.
        if(getDialog() == null) {
            setShowsDialog(false);
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Get display size:
        Point size = new Point();
        // Only the display height in size.y is used below, to work out the vertical offset.
        getActivity().getWindowManager().getDefaultDisplay().getSize(size);

        // Place dialog near the top of the screen:
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        window.setGravity(Gravity.TOP);
        window.setDimAmount(0.35f); //0f for no dimming
        windowParams.width = getActivity().getResources()
                .getDimensionPixelSize(R.dimen.rate_dialog_width);
        // With TOP gravity, y moves the dialog down a quarter of the screen height, for example
        // 480 px on a 1920 px tall display.
        windowParams.y = ((int) (size.y * 0.25f));

        // Attach window settings:
        window.setAttributes(windowParams);

    }

    @Override
    public void onClick(final View view) {

        // Only the first tap counts, so the result is sent once.
        if (answered) return;
        // Set before the delayed send, so a second tap during the 100 ms wait cannot send a second
        // answer or dismiss twice.
        answered = true;

        ButtonClick.playSound();

        final boolean yesSend = view.getId() == R.id.yes;

        // The short delay lets the click sound and button feedback start before the dialog is
        // dismissed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                sendBack(yesSend);
            }
        }, 100);


    }

    /**
     * Can also be called directly; a null listener still lets the dialog close, with no answer
     * sent.
     */
    public void sendBack(boolean yes) {
        // Send back value:
        if (listener != null) listener.onYesNoSelect(yes, yesNoCode);

        // End dialog:
        dismiss();
    }

}
