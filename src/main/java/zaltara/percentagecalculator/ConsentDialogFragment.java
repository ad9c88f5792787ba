/*
 * Builds a dialog that cannot be cancelled and asks the user to choose personalised ads,
 * non-personalised ads or ad-free. It also offers two links that open privacy policies in a
 * browser. onCreate fixes the style and cancelability, and onCreateView inflates the layout,
 * routes each clickable view to this fragment's onClick and colours it from fields read off the
 * hosting MainActivity. onStart then sizes the window to 90% of the screen width. onClick reports
 * a chosen option through the listener given to setConsentListener and then dismisses; link clicks
 * leave the dialog open.
 */
package zaltara.percentagecalculator;


import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.StateSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;

/**
 * Shows options for user to specify whether their data may
 * be shared with Google for personalised or non-personalised advertising.
*/
public class ConsentDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Callbacks for the three choices; a single button press calls exactly one of them, and only
     * when a listener has been set.
     */
    public interface ConsentListener {
        void setPersonalised();
        void setUnpersonalised();
        void setAdFree();
    }

    //Variable to listen for when consent dialog is dismissed by user.
    ConsentListener listener;

    /**
     * The style is applied here, before the dialog is built, and setCancelable(false) stops the
     * back key from closing it, so the user has to press one of the three option buttons.
     */
    @Override
    public void onCreate(Bundle inst){
        super.onCreate(inst);
        setStyle(STYLE_NORMAL, R.style.Dialogtheme);
        setCancelable(false);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle inst){

        View view = inflater.inflate(R.layout.dialog_consent, container, false);
        // The cast requires the host to be MainActivity, whose colour fields are read throughout
        // this method.
        MainActivity act = (MainActivity)getActivity();

        // Without an attached activity there are no assets to load the font from, so the default
        // normal typeface is used and every text view below still gets a typeface.
        final Typeface roboto;
        if (act != null)
            roboto = Typeface.createFromAsset(act.getAssets(), "Roboto-Regular.ttf");
        else roboto = Typeface.defaultFromStyle(Typeface.NORMAL);

        TextView consentGoogleLink = view.findViewById(R.id.consentGoogleLink);
        consentGoogleLink.setOnClickListener(this);

        TextView consentPrivacyLink = view.findViewById(R.id.consentPrivacyLink);
        consentPrivacyLink.setOnClickListener(this);

        TextView consentButtonPersonalized = view.findViewById(R.id.consentButtonPersonalized);
        consentButtonPersonalized.setOnClickListener(this);

        TextView consentButtonUnpersonalized = view.findViewById(R.id.consentButtonUnpersonalized);
        consentButtonUnpersonalized.setOnClickListener(this);

        TextView consentButtonAdfree = view.findViewById(R.id.consentButtonAdfree);
        consentButtonAdfree.setOnClickListener(this);

        TextView titleText = view.findViewById(R.id.titleBar);

        // getDialog can return null, hence the guard; blocking outside touches adds to
        // setCancelable(false), which covers the back key.
        Dialog dialog = getDialog();
        if (dialog != null){
            dialog.setCanceledOnTouchOutside(false);
        }

        TextView terms = view.findViewById(R.id.consentDescription);
        terms.setTypeface(roboto);
        consentGoogleLink.setTypeface(roboto);
        consentPrivacyLink.setTypeface(roboto);
        consentButtonPersonalized.setTypeface(roboto);
        consentButtonUnpersonalized.setTypeface(roboto);
        consentButtonAdfree.setTypeface(roboto);

        // The dialog body takes the activity's dialogBackground colour.
        view.findViewById(R.id.dialogtopconsent).setBackgroundColor(act.dialogBackground);

        // ColorStateList uses the first state set that matches, so pressed wins over focused, and
        // the final StateSet.NOTHING entry is the fallback colour for any other state.
        ColorStateList colorStateList = new ColorStateList(
            new int[][] {
                new int[] {android.R.attr.state_pressed},
                new int[] {android.R.attr.state_focused},
                StateSet.NOTHING
            },
            new int[] {
                act.dialogLinkPressed,
                act.dialogLinkFocused,
                act.dialogLink})
        ;

        ((TextView)view.findViewById(R.id.consentPrivacyLink)).setTextColor(colorStateList);
        ((TextView)view.findViewById(R.id.consentGoogleLink)).setTextColor(colorStateList);

        titleText.setBackgroundColor(act.themeColor);
        titleText.setTextColor(act.themeTextColor);

        ((TextView)view.findViewById(R.id.consentDescription)).setTextColor(act.dialogText);
        ((TextView)view.findViewById(R.id.consentButtonPersonalized)).setTextColor(act.dialogText);
        ((TextView)view.findViewById(R.id.consentButtonUnpersonalized)).setTextColor(act.dialogText);
        ((TextView) view.findViewById(R.id.consentButtonAdfree)).setTextColor(act.dialogText);

        // createBackground is called once per button, so each view gets its own drawable instance
        // rather than one shared between three views.
        view.findViewById(R.id.consentButtonPersonalized).setBackground(createBackground(act));
        view.findViewById(R.id.consentButtonUnpersonalized).setBackground(createBackground(act));
        view.findViewById(R.id.consentButtonAdfree).setBackground(createBackground(act));

        titleText.setTypeface(roboto);

        //Retrieve texts based on user's language
        CalculatorTexts calcTexts = CalculatorTexts.getInstance();
        ((TextView)view.findViewById(R.id.titleBar)).setText(calcTexts.getString(R.string.app_title));
        ((TextView)view.findViewById(R.id.consentDescription)).setText(calcTexts.getString(R.string.consent_description));
        ((TextView)view.findViewById(R.id.consentPrivacyLink)).setText(calcTexts.getString(R.string.consent_privacy_policy));

        //Align the Google link to the end in right-to-left rendered languages.
        if (calcTexts.getString(R.string.left_right).equals("RTL")) {
            // Only the Google link's gravity changes, and only when the localised left_right
            // string is exactly "RTL".
            TextView consentGooglelink = view.findViewById(R.id.consentGoogleLink);
            consentGooglelink.setGravity(Gravity.END);
        }

        ((TextView)view.findViewById(R.id.consentGoogleLink)).setText(calcTexts.getString(R.string.consent_google_link));
        ((TextView)view.findViewById(R.id.consentButtonPersonalized)).setText(calcTexts.getString(R.string.consent_personalized));
        ((TextView)view.findViewById(R.id.consentButtonUnpersonalized)).setText(calcTexts.getString(R.string.consent_unpersonalized));
        ((TextView)view.findViewById(R.id.consentButtonAdfree)).setText(calcTexts.getString(R.string.consent_adfree));

        //Calculate text size to fit maximum possible size into available area of text view.
        titleText.addOnLayoutChangeListener(new View.OnLayoutChangeListener(){
            // Runs after the first layout, when the title's width and height are known; the
            // listener removes itself first because setTextSize triggers another layout, and the
            // sizing should happen only once.
            public void onLayoutChange (View v, int left, int top, int right, int bottom,
                                        int oldLeft, int oldTop, int oldRight, int oldBottom){
                v.removeOnLayoutChangeListener(this);
                TextView titleText = (TextView)v;

                Paint myPaint = new Paint();
                myPaint.set(titleText.getPaint());//get paint of text view.

                // The text is fitted into a box of 90% of the view width and half its height; a
                // 400x100 pixel title gives a 360x50 pixel box.
                float textSize = TextSize.textSizeForRect(titleText.getText().toString(), myPaint,
                        v.getWidth() * 0.9f, v.getHeight() * 0.5f);
                // setTextSize(float) takes scaled pixels, so the pixel result is divided by
                // scaledDensity; 60 px with scaledDensity 3 sets 20 sp.
                titleText.setTextSize(textSize/DimenConverter.scaledDensity);
            }
        });

        // inst is non-null only when the fragment is re-created from saved state, and the listener
        // field, set only through setConsentListener, would be null in that new instance, so the
        // dialog closes itself instead.
        if (inst != null){
            //Dismiss the dialog when it is being re-created from a saved state.
            dismissAllowingStateLoss();
        }

        return view;
    }

    //Called immediately after onActivityCreated().
    @Override
    public void onStart(){
        super.onStart();

        Point range = new Point();

        // With no activity or no dialog there is no window to size, so the fragment dismisses
        // itself and stops here.
        Activity act = getActivity();
        Dialog dialog = getDialog();
        if (dialog == null || act == null) {
            dismissAllowingStateLoss();
            return;
        }

        // range.x receives the display width in pixels.
        act.getWindowManager().getDefaultDisplay().getSize(range);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The window is centred and the content behind it is dimmed by 35%.
        window.setGravity(Gravity.CENTER);
        window.setDimAmount(0.35f);

        // The width is 90% of the display: on a 1080-pixel-wide screen params.width becomes 972,
        // and the height stays as the theme sets it.
        float dialogWt = 0.9f;
        params.width = (int)(range.x * dialogWt);
        window.setAttributes(params);
    }

    public void setConsentListener(ConsentListener l) {
        this.listener = l;
    }

    @Override
    public void onClick(View view){
        //Sound on button-click.
        ButtonClick.playSound();

        // Dispatches on the view id: the two links start a browser intent and keep the dialog
        // open, while the three option buttons notify the listener and then dismiss.
        int id = view.getId();

        if (id == R.id.consentGoogleLink) {

            //Open link to Google Privacy Policy
            Intent browserIntent;
            // The address comes from a string resource and is opened by whatever app handles
            // ACTION_VIEW for it.
            browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.google_privacy_policy)));
            startActivity(browserIntent);
        }
        else if (id == R.id.consentPrivacyLink) {

            //Open link to Calculator Privacy Policy
            Intent browserIntent;
            browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_statement)));
            startActivity(browserIntent);
        }
        else if (id == R.id.consentButtonPersonalized) {
            // With no listener the choice is dropped, but the dialog still closes.
            if (listener != null) listener.setPersonalised();
            dismiss();
        }
        else if (id == R.id.consentButtonUnpersonalized) {
            if (listener != null) listener.setUnpersonalised();
            dismiss();
        }
        else if (id == R.id.consentButtonAdfree) {
            if (listener != null) listener.setAdFree();
            dismiss();
        }
    }

    /**
     * Builds three rounded rectangles with the same radius and divider-coloured stroke that differ
     * only in fill: consentselect when pressed, transparentfocus when focused, transparent
     * otherwise. StateListDrawable picks the first added state that matches, so pressed is added
     * before focused, and the catch-all StateSet.NOTHING goes last; added first, it would hide the
     * other two.
     */
    public StateListDrawable createBackground(MainActivity act) {

        Drawable drawable;

        StateListDrawable sld = new StateListDrawable();

        drawable = new GradientDrawable();
        ((GradientDrawable) drawable).setShape(GradientDrawable.RECTANGLE);
        ((GradientDrawable) drawable).setCornerRadius(getResources().getDimension(R.dimen.radius));
        ((GradientDrawable) drawable).setColor(ResourcesCompat.getColor(getResources(), R.color.consentselect, null));
        ((GradientDrawable) drawable).setStroke((int) (getResources().getDimension(R.dimen.stroke)), act.dialogDividers);
        sld.addState(new int[]{android.R.attr.state_pressed}, drawable);

        drawable = new GradientDrawable();
        ((GradientDrawable) drawable).setShape(GradientDrawable.RECTANGLE);
        ((GradientDrawable) drawable).setCornerRadius(getResources().getDimension(R.dimen.radius));
        ((GradientDrawable) drawable).setColor(ResourcesCompat.getColor(getResources(), R.color.transparentfocus, null));
        ((GradientDrawable) drawable).setStroke((int) (getResources().getDimension(R.dimen.stroke)), act.dialogDividers);
        sld.addState(new int[]{android.R.attr.state_focused}, drawable);

        drawable = new GradientDrawable();
        ((GradientDrawable) drawable).setShape(GradientDrawable.RECTANGLE);
        ((GradientDrawable) drawable).setCornerRadius(getResources().getDimension(R.dimen.radius));
        ((GradientDrawable) drawable).setColor(Color.TRANSPARENT);
        ((GradientDrawable) drawable).setStroke((int) (getResources().getDimension(R.dimen.stroke)), act.dialogDividers);
        sld.addState(StateSet.NOTHING, drawable);

        return sld;
    }
}
