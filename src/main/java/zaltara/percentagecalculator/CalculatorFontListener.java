/*
 * Sets the font and text sizes of the calculator screen once its layout has been measured, since
 * each size is worked out from a view's measured width or height. onGlobalLayout unregisters
 * itself, loads the typeface and fits each control's text to a fraction of that control's size.
 * The digit, arrow, backspace, enter and decimal point buttons then take the clear button's size
 * through applyFontToView, which reads the shared typeface and textSize fields. After that, the
 * activity fits and refreshes its screens and applies its theme.
 */
package zaltara.percentagecalculator;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.ViewTreeObserver;
import android.widget.TextView;

public class CalculatorFontListener implements ViewTreeObserver.OnGlobalLayoutListener
{
    CalculatorActivity activity;

    /**
     * Shared with applyFontToView, which uses whatever typeface and textSize were set last, so it
     * must only run after both have been assigned.
     */
    TextView currentTextView;
    float textSize;
    Typeface typeface;


    //--------------------------------------------------------------------------
    // Once the calculator layout is measured, this sets the font and the text
    // sizes of its views.
    //--------------------------------------------------------------------------

    public CalculatorFontListener( CalculatorActivity activity )
    {
        this.activity = activity;
    }

    /**
     * Sets the view's typeface and sets its text size in pixels, not scaled units, from the shared
     * fields.
     */
    public void applyFontToView(int viewId)
    {
        currentTextView = (TextView) activity.findViewById(viewId);
        currentTextView.setTypeface(typeface);
        currentTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    @Override
    public void onGlobalLayout()
    {
        // only needed once
        activity.findViewById(R.id.outside_view).getViewTreeObserver().removeOnGlobalLayoutListener(this);

        // The typeface is loaded from the app's assets each time this runs; the listener removal
        // above limits that to once per registration.
        typeface = Typeface.createFromAsset(activity.getAssets(), "Roboto-Regular.ttf");

        activity.firstScreen.setFont( typeface );
        activity.secondScreen.setFont( typeface );
        activity.thirdScreen.setFont( typeface );
        activity.fourthScreen.setFont( typeface );
        activity.firstLabel.setTypeface(typeface);
        activity.secondLabel.setTypeface(typeface);
        activity.thirdLabel.setTypeface(typeface);
        activity.fourthLabel.setTypeface(typeface);

        Paint measurer = new Paint();

        // hint box
        activity.plusMinusModeButton.setTypeface( typeface );
        // setTypeface comes before copying the paint, so the measurement uses the new font. The
        // target height is 30% of the button's height, so a 100 px button aims for 30 px.
        measurer.set( activity.plusMinusModeButton.getPaint() );
        textSize = TextSize.textSizeForHeight(activity.plusMinusModeButton.getText().toString(), measurer, activity.plusMinusModeButton.getHeight() * 0.3f );
        activity.plusMinusModeButton.setTextSize( TypedValue.COMPLEX_UNIT_PX, textSize );

        // sign toggle
        activity.signToggle.setTypeface( typeface );
        measurer.set( activity.signToggle.getPaint() );
        // Measures a fixed "H" instead of the toggle's own text, so the size does not depend on
        // which label is showing.
        textSize = TextSize.textSizeForHeight( "H", measurer, activity.signToggle.getHeight() * 0.3f );
        activity.signToggle.setTextSize( TypedValue.COMPLEX_UNIT_PX, textSize );

        // decimal point

        if( activity.settings.decimalMarker == 0 )
        {
            ((TextView) activity.findViewById(R.id.decimal_point)).setText( "\u00b7" );
        }
        else
        {
            ((TextView) activity.findViewById(R.id.decimal_point)).setText( "\u1808" );
        }

        // clear button
        currentTextView = activity.findViewById(R.id.clear_entry);
        currentTextView.setTypeface(typeface);
        measurer.set( currentTextView.getPaint() );
        // "AC" must fit within 40% of the width and 30% of the height. The result stays in
        // textSize for the buttons below.
        textSize = TextSize.textSizeForRect( "AC", measurer, currentTextView.getWidth() * 0.4f, currentTextView.getHeight() * 0.3f);
        currentTextView.setTextSize( TypedValue.COMPLEX_UNIT_PX, textSize );

        // the other buttons use the same font and the size of the clear button
        applyFontToView(R.id.btn_0);
        applyFontToView(R.id.btn_1);
        applyFontToView(R.id.btn_2);
        applyFontToView(R.id.btn_3);
        applyFontToView(R.id.btn_4);
        applyFontToView(R.id.btn_5);
        applyFontToView(R.id.btn_6);
        applyFontToView(R.id.btn_7);
        applyFontToView(R.id.btn_8);
        applyFontToView(R.id.btn_9);
        applyFontToView(R.id.backspaceButton);
        applyFontToView(R.id.enterButton);
        applyFontToView(R.id.decimal_point);
        applyFontToView(R.id.leftArrowButton);
        applyFontToView(R.id.rightArrowButton);

        // The activity's fitting, refresh and focus updates run only after every font above has
        // been applied.
        activity.fitTextSize();

        activity.RefreshScreens( true );
        activity.updateSignLabel();
        activity.updateFocusChain();

        // the help button text size is a fixed ratio of its width.
        textSize = activity.helpButton.getWidth() * 0.055f;
        activity.helpButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        // The messages get the help button's size: a 200 px wide button gives 11 px for both.
        activity.setMessageTextSize( textSize );

        activity.colorScheme.applyCalculatorTheme( activity );
    }
}
