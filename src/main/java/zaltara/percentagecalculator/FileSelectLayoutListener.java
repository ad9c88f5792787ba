package zaltara.percentagecalculator;

import android.util.TypedValue;
import android.view.ViewTreeObserver;

public class FileSelectLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{
    FileSelectActivity activity;

    FileSelectLayoutListener( FileSelectActivity activity )
    {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout()
    {
        // runs once, when the layout has been measured: size the help button
        // text from its width.
        activity.rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener( this );
        // The removal keeps this to a single run.
        activity.layoutReady = true;

        // For example, a 400px wide button gets 22px text.
        float textSize = activity.helpButton.getWidth() * 0.055f;
        activity.helpButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        activity.setMessageTextSize( textSize );
    }
}
