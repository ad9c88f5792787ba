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

/******************************************************************************
 Just a simple label - could have a secondary label with smaller text color.
 No touch, no click.
 ******************************************************************************/

public class SettingsLabel extends SettingsItem
{
    // Variables
    String secondLabel;
    /**
     * The values mean 0 start, 1 centre and 2 opposite, and any other value means start. The
     * second label defaults to 2.
     */
    int align, secondAlign;
    
    float textSize;
    StaticLayout secondLayout; // TextLayout with multiline wrapping
    
    TextPaint labelPaint;
    int textColor;
    
    
    
    // Constructor
    public SettingsLabel (Context context, AttributeSet attrs)
    {
        
        super (context, attrs);
        
        // Get XML values if we have any
        TypedArray a = context.getTheme().obtainStyledAttributes (attrs, StyleableIds.SETTINGS_LABEL, 0, 0);
        // Attributes are read inside try so the TypedArray is recycled even if a getter throws.
        try {
            
            // Get align
            align = a.getInt (0, 0);
            
            // Get text of secondary label
            secondLabel = a.getString (2);
            
            // Get align
            secondAlign = a.getInt (1, 2);
            
            // Get text color - default gray
            textColor = a.getInt (3, Color.GRAY);
            
        }
        finally {
            a.recycle();
        }
        
        
        // Create paint
        labelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    
        // Set color
        labelPaint.setColor (textColor);
        
        // No click
        setClickable (false);
        // Not clickable or focusable, so touch and key navigation pass over this row.
        setFocusable (false);
        
    }
    
    
    @Override
    protected void drawContent (Canvas canvas) {
        
        // Draw over translated canvas
        canvas.save();
        
        // Send the canvas translated
        canvas.translate (paddingStart, paddingTop);
        
        // Send the text to the canvas with layout coordinates
        mainLayout.draw (canvas);
        
        // Sent second line layout
        if (secondLabel != null) {
            // secondLayout exists only while secondLabel is non-null, so both the translation and
            // the draw depend on that check.
            canvas.translate (0, mainLayout.getHeight() + spacing);
            secondLayout.draw (canvas);
        }
        
        canvas.restore();
        
    }
    
    
    /**
     * With a second label, the height is the sum of both lines. Without one, a short single line
     * is padded out to viewHeight.
     */
    @Override
    protected int measureHeight (int viewHeight,
                                 int viewWidth) {
        
        // Save view height
        this.viewHeight = viewHeight;
        
        // Set needed text size
        textSize = baseTextSize * 0.9f;
        // Set before setLayouts so secondLayout is measured at the reduced size.
        labelPaint.setTextSize (textSize);
        
        // Set the new layout
        setLayouts ((int) (viewWidth - paddingStart - paddingEnd));
    
        // Save and return final height
        int newHeight;
        if (secondLabel != null)
            newHeight = (int) (paddingTop + mainLayout.getHeight() + spacing + secondLayout.getHeight() + paddingBottom);
        else
            newHeight = (int) (paddingTop + mainLayout.getHeight() + paddingBottom);
        
        // Set vertical padding if needed
        if (this.viewHeight > newHeight && secondLabel == null) {
            // Centres one line in the row. For example, viewHeight 120 and a line of 50 give 35
            // above and below. onMeasure restores the base paddings before the next pass.
            paddingTop = paddingBottom = (this.viewHeight - mainLayout.getHeight()) * 0.5f;
            newHeight = this.viewHeight;
        }
        
        return newHeight;
    }
    
    
    @Override
    protected void onReset() {
        
    }
    
    
    
    @Override
    public void setFont (Typeface font) {
        
        // Set font for paints
        mainPaint.setTypeface (font);
        labelPaint.setTypeface (font);
        
        // Set the new layout
        requestLayout();
        
    }
    
    
    
    /**
     * The layout direction is refreshed on every layout, so a direction change takes effect on the
     * next measure.
     */
    public void setLayouts (int widthLimit) {
        
        // Set is rtl
        isRtl = getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        
        // Create the main label layout
        if (isRtl) {
            directedText = "\u200F" + mainText;
        } else {
            directedText = "\u200E" + mainText;
        }
        
        // Select alignment
        Layout.Alignment alignment;
        // Maps the align attribute. An unknown value falls back to start alignment.
        switch (align) {
            case 1:
                alignment = Layout.Alignment.ALIGN_CENTER;
                break;
            case 2:
                alignment = Layout.Alignment.ALIGN_OPPOSITE;
                break;
            default:
                alignment = Layout.Alignment.ALIGN_NORMAL;
                break;
        }
        
        
        // Create first layout
        // Limit width
        mainLayout = new StaticLayout(directedText,
                                      mainPaint,
                                      widthLimit,
                                      alignment,
                                      1.0f,
                                      0.0f,
                                      false);
        
        
        // Create the second label layout
        if (secondLabel != null) {
            
            // Adapt text
            if (isRtl) {
                directedText = "\u200F" + secondLabel;
            } else {
                directedText = "\u200E" + secondLabel;
            }
            
            // Select alignment
            switch (secondAlign) {
                // Same mapping for the second line, whose default of 2 gives opposite alignment.
                case 1:
                    alignment = Layout.Alignment.ALIGN_CENTER;
                    break;
                case 2:
                    alignment = Layout.Alignment.ALIGN_OPPOSITE;
                    break;
                default:
                    alignment = Layout.Alignment.ALIGN_NORMAL;
                    break;
            }
            
            secondLayout = new StaticLayout(directedText,
                                            labelPaint,
                                            widthLimit,
                                            alignment,
                                            1.0f,
                                            0.0f,
                                            false);
        
        }
    }
    
    
    
    /**
     * A null removes the second line at the next layout pass. Other text replaces it.
     */
    @Override
    public void setSecondLabel (String newText) {
        
        secondLabel = newText;
        
        requestLayout();
        
    }
    
    
    /**
     * Only the second line's paint changes. The main label keeps its colour.
     */
    @Override
    public void setSmallTextColor (int color) {
        
        // Save new value
        textColor = color;
        
        // Set to paint
        labelPaint.setColor (textColor);
        
        // Invalidate to force redraw
        invalidate();
        
    }
    
    
}
