package SettingsPackage;

import resources.StyleableIds;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import util.FeedbackUtils;

/******************************************************************************
 Developer section with clickable icon
 ******************************************************************************/

public class SettingsGoogleLink extends SettingsItem
{
    
    // Variables
    String developerText;
    float textSize;
    StaticLayout developerLayout; // TextLayout with multiline wrapping so we can word wrap
    float iconPadding;
    TextPaint developerPaint;
    Drawable icon;
    int developerTextColor;
    
    
    
    // Constructor
    public SettingsGoogleLink (Context context, AttributeSet attrs)
    {
        
        super (context, attrs);
        
        // Set kind - simple text only button
        kind = 0;
        
        
        // Get XML values if we have any
        TypedArray a = context.getTheme().obtainStyledAttributes (attrs, StyleableIds.SETTINGS_GOOGLE_LINK, 0, 0);
        // The finally block recycles the TypedArray even if a getter throws. Every attribute must
        // be read before the recycle, because the array must not be used afterwards.
        try {
            
            // Get text of secondary label
            developerText = a.getString (0);
            
            // Get text color - default gray
            developerTextColor = a.getInt (1, Color.GRAY);
            
            // Get the icon image
            icon = a.getDrawable (2);
            
        }
        finally {
            a.recycle();
        }
        
        
        // Check developerText
        if (developerText == null)
            developerText = "";
        
        
        // Create paint
        developerPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        
        // Set color
        developerPaint.setColor (developerTextColor);
        
        
        // Add click listener
        setOnClickListener (this);
        
    }
    
    
    /**
     * Needs a finished measureHeight first, which sets the icon bounds and builds mainLayout and
     * developerLayout. The icon is drawn before the canvas is translated, so its bounds are in
     * view coordinates.
     */
    @Override
    protected void drawContent (Canvas canvas) {
        
        // Draw icon
        icon.draw (canvas);
        
        // Draw over translated canvas
        canvas.save();
        // The icon slot is viewHeight wide. In RTL the icon sits at the end, so the text starts at
        // paddingStart. In LTR the text starts after the slot.
        if (isRtl) {
            // Send the canvas translated
            canvas.translate (paddingStart, paddingTop);
            
            
        } else {
            canvas.translate (viewHeight, paddingTop);
        }
        
        
        // Send the text to the canvas with layout coordinates
        mainLayout.draw (canvas);
        
        // Sent second line layout
        canvas.translate (0, mainLayout.getHeight() + spacing);
        // This translation adds to the one above, so the second line starts mainLayout height plus
        // spacing below the first.
        developerLayout.draw (canvas);
    
        // Undoes both translations so later drawing is back in view coordinates.
        canvas.restore();
        
    }
    
    
    /**
     * The text wraps in viewWidth minus paddingEnd minus the icon slot. For example, 1000 - 40 -
     * 120 = 840 px. The icon is a square of side viewHeight - 2 * iconPadding, centred in the
     * returned height. With paddingStart 40 (iconPadding 8), viewHeight 120 and newHeight 200,
     * that gives a side of 104, from 48 to 152.
     */
    @Override
    protected int measureHeight (int viewHeight, int viewWidth) {
        
        // Save view height
        this.viewHeight = viewHeight;
        
        // Set needed text size
        textSize = baseTextSize * 0.9f;
        // The size must be set before setLayouts, because StaticLayout measures with the paint's
        // current settings.
        developerPaint.setTextSize (textSize);
        
        // Measure offset for icon
        iconPadding = paddingStart * 0.20f;
        
        // Set the new layout
        setLayouts ((int) (viewWidth - paddingEnd - viewHeight));
        
        // Save new height
        int newHeight = (int) (paddingTop
                               + mainLayout.getHeight()
                               + spacing
                               + developerLayout.getHeight()
                               + paddingBottom);
        
        // Set container for logo
        // Position it from start or if RTL, from end
        int left;
        // This reads isRtl, which setLayouts has just refreshed, so setLayouts must run first. The
        // icon is inset by a quarter of paddingStart from its edge.
        left = (int) (isRtl ? (viewWidth - this.viewHeight + paddingStart * 0.25f) : paddingStart * 0.25f);
        icon.setBounds (left,
                        (int) ((newHeight - this.viewHeight + 2 * iconPadding) * 0.5f),
                        (int) (left + this.viewHeight - 2 * iconPadding),
                        (int) ((newHeight + this.viewHeight - 2 *iconPadding) * 0.5f));
        
        
        // Return height that we need
        return newHeight;
        
    }
    
    
    @Override
    protected void onReset() {
        
    }
    
    
    // Listen to click
    @Override
    public void onClick (View v) {
        
        // Play click feedback
        FeedbackUtils.playClick();
        
        // Listener
        if (listener != null)
            listener.onMenuAction(position, itemId);
        
    }
    
    
    
    /**
     * The new text only shows after the next layout pass rebuilds developerLayout.
     */
    @Override
    public void setDeveloperText (String newText) {
        
        developerText = newText;
        
        requestLayout();
        
    }
    
    
    @Override
    public void setFont (Typeface font) {
        
        // Set font for paints
        mainPaint.setTypeface (font);
        // Each layout measures with its own paint, so both paints need the font before the layouts
        // are rebuilt.
        developerPaint.setTypeface (font);
        
        // Set the new layout
        requestLayout();
        
    }
    
    
    
    /**
     * Runs on every measure. The layout direction is read here, and drawContent and the icon
     * placement use the result.
     */
    public void setLayouts (int widthLimit) {
        
        // Set is rtl
        isRtl = getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        
        // Create the main label layout
        if (isRtl) {
            // A leading right-to-left mark (LRM in the other branch) makes the layout's paragraph
            // direction match the view. Text that begins with characters of the other direction
            // still starts on the correct side.
            directedText = "\u200F" + mainText;
        } else {
            directedText = "\u200E" + mainText;
        }
        
        mainLayout = new StaticLayout(directedText,
                                      mainPaint,
                                      widthLimit,
                                      Layout.Alignment.ALIGN_NORMAL,
                                      1.0f,
                                      0.0f,
                                      false);
        
        
        // Create the Developer Text layout
        if (isRtl) {
            directedText = "\u200F" + developerText;
        } else {
            directedText = "\u200E" + developerText;
        }
        
        // Limit width to the remainder of the layout
        developerLayout = new StaticLayout(directedText,
                                           developerPaint,
                                           widthLimit,
                                           Layout.Alignment.ALIGN_NORMAL,
                                           1.0f,
                                           0.0f,
                                           false);
        
    }
    
    
    
    /**
     * Only the colour changes and no size changes, so a redraw is enough and no new layout is
     * needed.
     */
    @Override
    public void setSmallTextColor (int color) {
        
        // Save new value
        developerTextColor = color;
        
        // Set to paint
        developerPaint.setColor (developerTextColor);
        
        // Invalidate to force redraw
        invalidate();
        
    }
    
    
}
