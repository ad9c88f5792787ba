/*
 * Shows the rate-app prompt as a dialog that cannot be cancelled. It has a rate button, a close
 * button and a don't-show checkbox, styled from the hosting MainActivity's theme fields and filled
 * in by CalculatorTexts. One-shot layout listeners shrink text to fit: the title to its bar, the
 * checkbox label to its width, and both buttons to one shared size. Either button plays a click
 * sound, reports the checkbox state and whether rate was pressed to the RateAppListener, then
 * dismisses. onStart sets the window width and puts it a quarter of the screen height from the
 * top.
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

public class RateAppDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * May be null; the buttons then only dismiss.
     */
    RateAppListener sendBack;

    CheckBox checkBox;

    /**
     * Set only by the rate button. The dialog dismisses on that same click, so the flag is read
     * once.
     */
    boolean rateApp = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialogtheme);

        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.dialog_rate_app, container, false);

        Typeface tface = Typeface.createFromAsset(getActivity().getAssets(),
                "Roboto-Regular.ttf");

        v.findViewById(R.id.closeRate).setOnClickListener(this);
        // Both buttons share onClick, which tells them apart by view id.
        v.findViewById(R.id.rateButton).setOnClickListener(this);

        TextView rateButton = (TextView) v.findViewById(R.id.rateButton);
        TextView closeButton = (TextView) v.findViewById(R.id.closeRate);
        rateButton.setTypeface(tface);
        closeButton.setTypeface(tface);

        final TextView titleBar = (TextView) v.findViewById(R.id.titleBar);

        checkBox = (CheckBox) v.findViewById(R.id.dontShowRate);
        checkBox.setTypeface(tface);
        // The checkbox click only plays the sound; its checked state is read later in onClick.
        checkBox.setOnClickListener(new CheckBoxClick());

        ((TextView) v.findViewById(R.id.rateText)).setTypeface(tface);

        // The host must be a MainActivity; the colours below are its fields.
        MainActivity mainActivity = (MainActivity) getActivity();
        
        // Tints the checkbox box itself with the theme colour, not just its label.
        CompoundButtonCompat.setButtonTintList(checkBox, ColorStateList.valueOf(mainActivity.themeColor));

        ((TextView) v.findViewById(R.id.rateText)).setTextColor(mainActivity.dialogText);
        checkBox.setTextColor(mainActivity.dialogCheckText);
        v.findViewById(R.id.dialogtoprate).setBackgroundColor(mainActivity.dialogBackground);
        titleBar.setBackgroundColor(mainActivity.themeColor);
        titleBar.setTextColor(mainActivity.themeTextColor);
        v.findViewById(R.id.rateDialogDiv1).setBackgroundColor(mainActivity.dialogDividers);
        v.findViewById(R.id.rateDialogDiv2).setBackgroundColor(mainActivity.dialogDividers);
        ((TextView) v.findViewById(R.id.rateButton)).setTextColor(mainActivity.dialogText);
        ((TextView) v.findViewById(R.id.closeRate)).setTextColor(mainActivity.dialogText);

        titleBar.setTypeface(tface);

        CalculatorTexts.getInstance().setRateAppTexts(v);

        titleBar.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {

                // The listener removes itself so the size change, which triggers a new layout,
                // does not rerun it.
                v.removeOnLayoutChangeListener(this);

                TextView tv = (TextView) v;

                Paint paint = new Paint();
                paint.set(tv.getPaint());

                // Fits the title into 75% of the bar's width and half its height. The pixel result
                // is divided by scaledDensity because setTextSize(float) takes sp.
                float textSize = TextSize.textSizeForRect(tv.getText().toString(), paint,
                        v.getWidth() * 0.75f, v.getHeight() * 0.5f);

                tv.setTextSize(textSize / MainActivity.scaledDensity);
            }
        });

        checkBox.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {

                v.removeOnLayoutChangeListener(this);

                CheckBox cb = (CheckBox) v;

                Paint paint = new Paint();
                paint.set(cb.getPaint());

                // The usable width leaves out the compound padding, where the box drawable sits,
                // and keeps a 3% margin.
                float textSize = TextSize.textSizeForWidth(cb.getText().toString(), paint,
                        (cb.getWidth() - cb.getCompoundPaddingLeft() - cb.getCompoundPaddingRight()) * 0.97f);

                // Both values are in pixels; taking the minimum means the label can shrink but
                // never grow past its layout size.
                textSize = Math.min(cb.getTextSize(), textSize);

                ((TextView) v).setTextSize(textSize / MainActivity.scaledDensity);
            }
        });

        rateButton.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {

                v.removeOnLayoutChangeListener(this);

                TextView tv = (TextView) v;

                Paint paint = new Paint();
                paint.set(tv.getPaint());

                // Both sizes are turned into sp before comparing. For example, at scaledDensity 3
                // a current size of 48 px is 16 sp and a fit of 39 px is 13 sp, so 13 sp is used.
                float size1 = tv.getTextSize() / MainActivity.scaledDensity;
                float textSize = TextSize.textSizeForRect(tv.getText().toString(), paint,
                        v.getWidth() * 0.9f, v.getHeight() * 0.5f);
                textSize /= MainActivity.scaledDensity;

                float finalSize = Math.min(size1, textSize);

                // Both buttons get the same size. The listener that runs second reads the size the
                // first one set, so the result is no larger than either button's fit.
                rateButton.setTextSize(finalSize);
                closeButton.setTextSize(finalSize);
            }
        });

        closeButton.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {

                v.removeOnLayoutChangeListener(this);

                TextView tv = (TextView) v;

                Paint paint = new Paint();
                paint.set(tv.getPaint());

                float size1 = tv.getTextSize() / MainActivity.scaledDensity;
                float textSize = TextSize.textSizeForRect(tv.getText().toString(), paint,
                        v.getWidth() * 0.9f, v.getHeight() * 0.5f);
                textSize /= MainActivity.scaledDensity;

                float finalSize = Math.min(size1, textSize);

                rateButton.setTextSize(finalSize);
                closeButton.setTextSize(finalSize);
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

        // getDialog() is assumed non-null here.
        Window window = getDialog().getWindow();

        WindowManager.LayoutParams windowParams = window.getAttributes();

        window.setGravity(Gravity.TOP);

        window.setDimAmount(0.35f);

        windowParams.width = getActivity().getResources().getDimensionPixelSize(R.dimen.rate_dialog_width);

        // With TOP gravity, y is measured from the top edge, e.g. 480 px on a 1920 px tall screen.
        windowParams.y = (int) (0.25f * (size.y));

        window.setAttributes(windowParams);
    }

    public void setRateAppListener(RateAppListener listener) {
        sendBack = listener;
    }

    public class CheckBoxClick implements View.OnClickListener {

        public void onClick(View v) {

            ButtonClick.playSound();
        }
    }

    public void onClick(View v) {

        ButtonClick.playSound();

        // Only the rate button sets the flag; the close button leaves it false.
        if ( v.getId() == R.id.rateButton )
            rateApp = true;

        // The checkbox state is passed as dontShow; the listener turns the prompt off when either
        // argument is true.
        if (sendBack != null)
            sendBack.onRateClose( checkBox.isChecked(), rateApp );

        dismiss();
    }

    public interface RateAppListener {
        public void onRateClose(boolean dontShow, boolean rateApp);
    }
}
