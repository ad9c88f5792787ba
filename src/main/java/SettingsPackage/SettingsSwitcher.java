package SettingsPackage;

import resources.StyleableIds;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import util.FeedbackUtils;

/******************************************************************************
 Secondary text value that cycles through an array on click
 ******************************************************************************/

public class SettingsSwitcher extends SettingsItem
{
    
    // Variables
    String valueText; // Can change
    /**
     * Set only through setValueTexts. onClick and setValueTextIndex index into it, so it must be
     * set before either runs.
     */
    String[] valueTexts;
    float textSize;
    StaticLayout valueLayout; // TextLayout with multiline wrapping
    /**
     * The position of valueText within valueTexts.
     */
    int valueIndex;
    
    TextPaint textPaint;
    int textColor;
    
    
    
    // Constructor
    public SettingsSwitcher (Context context,
                             AttributeSet attrs) {
        
        super (context, attrs);
        
        // Set kind - simple text only button
        kind = 0;
        
        // Get XML values if we have any
        TypedArray a = context.getTheme().obtainStyledAttributes (attrs, StyleableIds.SETTINGS_SWITCHER, 0, 0);
        try {
            
            // Get text of secondary label
            valueText = a.getString (1);
            
            // Get the array index
            valueIndex = a.getInt (2, 0);
            
            // Get text color - default gray
            textColor = a.getInt (0, Color.GRAY);
            
        }
        finally {
            a.recycle();
        }
        
        
        // Create paint
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    
        // Set color
        textPaint.setColor (textColor);
        
        // Add click listener
        setOnClickListener (this);
        
    }
    
    
    /**
     * Needs mainLayout and valueLayout from a finished measure.
     */
    @Override
    protected void drawContent (Canvas canvas) {
        
        // Draw over translated canvas
        canvas.save();
        
        // Send the canvas translated
        canvas.translate (paddingStart, paddingTop);
        
        // Send the text to the canvas with layout coordinates
        mainLayout.draw (canvas);
        
        // Sent second line layout
        canvas.translate (0, mainLayout.getHeight() + spacing);
        valueLayout.draw (canvas);
        
        canvas.restore();
        
    }
    
    
    @Override
    protected int measureHeight (int viewHeight, int viewWidth) {
        
        // Save view height
        this.viewHeight = viewHeight;
        
        // Set needed text size
        textSize = baseTextSize * 0.9f;
        // Set before setLayouts so valueLayout wraps at this size.
        textPaint.setTextSize (textSize);
        
        // Set the new layout
        setLayouts ((int) (viewWidth - paddingStart - paddingEnd));
        
        // Save and return final height
        return (int) (paddingTop
                      + mainLayout.getHeight()
                      + spacing
                      + valueLayout.getHeight()
                      + paddingBottom);
        
    }
    
    
    @Override
    protected void onReset() {
        
    }
    
    
    /**
     * Cycles through the values and wraps at the end. With three entries, index 2 moves to 3 and
     * wraps to 0.
     */
    @Override
    public void onClick(View v) {
        
        FeedbackUtils.playClick();
        
        // Increase index and set new value text
        valueIndex ++;
        
        // Reset if outside bounds
        if (valueIndex >= valueTexts.length)
            valueIndex = 0;
        
        // Updates valueText before the listener reads it.
        setValueTextIndex (valueIndex);
        
        // Listener
        if (listener != null)
            listener.onChoiceSelected(position, itemId, valueIndex, valueText);
        
    }
    
    
    
    /**
     * An index past the end is clamped to the last entry. For example, with 3 entries, index 5
     * gives 2.
     */
    @Override
    public void setValueTexts (String[] valuesArray,
                               int currentIndex) {
        
        valueTexts = valuesArray;
        valueIndex = currentIndex;
        
        // Set the current value
        // If index exceeds bounds, set to max
        if (valueIndex >= valueTexts.length)
            valueIndex = valueTexts.length-1;
        
        valueText = valueTexts[valueIndex];
        
        // The new value shows after the layout pass rebuilds valueLayout.
        requestLayout();
        
    }
    
    
    @Override
    public void setFont (Typeface font) {
        
        // Set font for paints
        mainPaint.setTypeface (font);
        // Both layouts are remeasured with the new font on the requested layout pass.
        textPaint.setTypeface (font);
        
        // Set the new layout
        requestLayout();
        
    }
    
    
    
    public void setLayouts (int widthLimit) {
        
        // Set is rtl
        isRtl = getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        
        // Create the main label layout
        if (isRtl) {
            directedText = "\u200F" + mainText;
        } else {
            directedText = "\u200E" + mainText;
        }
        
        // Create first layout
        mainLayout = new StaticLayout(directedText,
                                      mainPaint,
                                      widthLimit,
                                      Layout.Alignment.ALIGN_NORMAL,
                                      1.0f,
                                      0.0f,
                                      false);
        
        
        // Create the second label layout
        if (isRtl) {
            // The mark sets the paragraph direction so the value starts on the same side as the
            // label.
            directedText = "\u200F" + valueText;
        } else {
            directedText = "\u200E" + valueText;
        }
        
        // Limit width to the remainder of the layout
        valueLayout = new StaticLayout(directedText,
                                       textPaint,
                                       widthLimit,
                                       Layout.Alignment.ALIGN_NORMAL,
                                       1.0f,
                                       0.0f,
                                       false);
        
    }
    
    
    
    /**
     * A colour change needs no new layout, so only a redraw is requested.
     */
    @Override
    public void setSmallTextColor (int color) {
        
        // Save new value
        textColor = color;
        
        // Set to paint
        textPaint.setColor (textColor);
        
        // Invalidate to force redraw
        invalidate();
        
    }
    
    
    
    /**
     * Clamps only the upper end. It does not call the listener; only onClick does.
     */
    @Override
    public void setValueTextIndex (int index) {
        
        valueIndex = index;
        
        // Set the current value
        // If index exceeds bounds, set to max
        if (valueIndex >= valueTexts.length)
            valueIndex = valueTexts.length-1;
        
        valueText = valueTexts[valueIndex];
        
        requestLayout();
        
    }
    
    
}
