/*
 * Shows a message dialog that cannot be cancelled. The text resource id comes in the "messageText"
 * argument, the colours come from fields of the hosting MainActivity, and CalculatorTexts fills in
 * the strings. After the first layout, the title text is shrunk to fit the title bar, and onStart
 * places the window near the top of the screen, centred horizontally. The close button is the only
 * way out: it plays a click sound, notifies the registered InterMessageListener and dismisses. A
 * dialog rebuilt from saved state dismisses itself straight away.
 */
package zaltara.percentagecalculator;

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
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

public class InterMessageDialogFragment extends DialogFragment implements View.OnClickListener{

    /**
     * Notified when the close button is pressed; if it is null, closing just dismisses.
     */
    InterMessageListener sendBack;
    int messageText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialogtheme);

        // Arguments must be set before showing; a bundle without the "messageText" key gives 0
        // here.
        messageText = getArguments().getInt("messageText");

        // Back presses and outside touches are ignored, so onClick is the single close path.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.dialog_inter_message, container, false);

        Typeface tface = Typeface.createFromAsset(getActivity().getAssets(),
                "Roboto-Regular.ttf");

        v.findViewById(R.id.closeHelp).setOnClickListener(this);

        ((TextView) v.findViewById(R.id.closeHelp)).setTypeface(tface);

        TextView titleBar = (TextView) v.findViewById(R.id.titleBar);

        ((TextView) v.findViewById(R.id.helpText)).setTypeface(tface);

        // The host must be a MainActivity, because the theme colours are read from its fields.
        MainActivity mainActivity = (MainActivity) getActivity();

        ((TextView) v.findViewById(R.id.helpText)).setTextColor(mainActivity.dialogText);
        v.findViewById(R.id.dialogtopInterMess).setBackgroundColor(mainActivity.dialogBackground);
        titleBar.setBackgroundColor(mainActivity.themeColor);
        titleBar.setTextColor(mainActivity.themeTextColor);
        v.findViewById(R.id.dialogDiv1).setBackgroundColor(mainActivity.dialogDividers);
        ((TextView) v.findViewById(R.id.closeHelp)).setTextColor(mainActivity.dialogText);

        titleBar.setTypeface(tface);

        CalculatorTexts.getInstance().setInterMessageTexts(v, messageText);

        titleBar.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {

                // The listener removes itself first because setTextSize causes another layout, and
                // the resize must run only once.
                v.removeOnLayoutChangeListener(this);

                TextView tv = (TextView) v;

                Paint paint = new Paint();
                paint.set(tv.getPaint());

                // The target box is 90% of the bar's width and half its height. The result is in
                // pixels, so it is divided by scaledDensity to get the sp unit setTextSize(float)
                // expects; for example, 30 px at scaledDensity 2 becomes 15 sp.
                float textSize = TextSize.textSizeForRect(tv.getText().toString(), paint,
                        v.getWidth() * 0.9f, v.getHeight() * 0.5f);

                tv.setTextSize(textSize / MainActivity.scaledDensity);
            }
                });

        if (savedInstanceState != null) {
            // Nothing is restored; a recreated dialog is dismissed
            dismissAllowingStateLoss();
        }

        return v;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        
        if (getDialog() == null) {
            setShowsDialog(false); // no dialog available, so don't try to show one
        }
        
        super.onActivityCreated(savedInstanceState);
    }

    public void onStart() {
        super.onStart();
        
        Point size = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getSize(size);
        
        // getDialog() is assumed non-null here; onActivityCreated turns dialog showing off when
        // there is none.
        Window window = getDialog().getWindow();
        
        WindowManager.LayoutParams windowParams = window.getAttributes();
        
        window.setGravity(Gravity.TOP | Gravity.LEFT);

        window.setDimAmount(0.35f);

        windowParams.width = getActivity().getResources().getDimensionPixelSize(R.dimen.help_dialog_width);

        // With LEFT gravity, x is an offset from the left edge, so half the spare width centres
        // the window: a 1080 px screen and an 800 px dialog give x = 140. y puts the top a quarter
        // of the way down, e.g. 480 on a 1920 px screen.
        windowParams.x = (int) (0.5f * (size.x - windowParams.width));
        windowParams.y = (int) (0.25f * (size.y));
        
        window.setAttributes(windowParams);
    }

    public void setInterMessageListener(InterMessageListener listener) {
        sendBack = listener;
    }

    public void onClick(View v) {

        ButtonClick.playSound();

        // The listener is told before dismiss() runs, while the fragment is still attached.
        if (sendBack != null)
            sendBack.onInterMessageClose();

        dismiss();
    }

    public interface InterMessageListener {
        public void onInterMessageClose();
    }
}
