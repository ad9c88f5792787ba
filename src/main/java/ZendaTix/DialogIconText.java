/*
 * A clickable view that draws an optional icon in a square slot beside a block of wrapped text,
 * and mirrors that arrangement for right-to-left layouts. initView reads styled attributes and
 * theme colours, tints the icon and builds the text paint. onMeasure sizes the icon slot from the
 * text size, wraps the text in a StaticLayout sized to the width that remains, and then positions
 * the icon. onDraw paints the icon and then the translated layout, so layout and iconSize must be
 * set by a measure pass before drawing or icon placement can work.
 */
package ZendaTix;

import resources.StyleableIds;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import app.ui.LanguageManager;
import app.ui.ThemeColors;

import util.DrawableLoader;

import zaltara.percentagecalculator.R;

public class DialogIconText extends View{
    Drawable icon;
    int iconTint = Color.BLACK;
    int iconSize;
    int iconWidth;
    StaticLayout layout;
    String text = "";
    float textSize = 20f;
    int textColor = Color.BLACK;
    boolean tintIcon = true;
    TextPaint textPaint;

    public DialogIconText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context,attrs);
    }


    /**
     * Turns a preferred size into the one the parent allows. For example, with a desired 300:
     * AT_MOST 250 gives 250, EXACTLY 400 gives 400 and UNSPECIFIED gives 300.
     */
    private int measureDimension(int desiredSize, int measureSpec) {

        int result;
        int size = MeasureSpec.getSize(measureSpec);
        int mode = MeasureSpec.getMode(measureSpec);

        if (mode == MeasureSpec.EXACTLY) {
            //Must be this size
            result = size;
        } else if (mode == MeasureSpec.AT_MOST) {
            //Can't be bigger than...
            result = Math.min(desiredSize, size);
        } else {
            //Be whatever you want
            result = desiredSize;
        }

        return result;
    }

    private void initView(Context context, AttributeSet attr){
        // Both colours start from the theme; a colour attribute can still override the text
        // colour, but the icon tint has no attribute.
        textColor = ThemeColors.getInstance().dialogText;
        iconTint = ThemeColors.getInstance().dialogCheckText;
        if(attr!=null){
            TypedArray a = context.getTheme().obtainStyledAttributes(attr, StyleableIds.dialogIconText,0,0);


            try{
                // The styleable indices are read by type here: 0 as a dimension, 1 as a colour, 2
                // and 4 as resource ids and 3 as a boolean. -1 means unset and keeps the defaults.
                int r = a.getResourceId(2,-1);
                if(r!=-1){
                    text = LanguageManager.getInstance().getString(r);
                }
                textSize = a.getDimension(0,textSize);
                textColor = a.getColor(1,textColor);
                tintIcon = a.getBoolean(3,tintIcon);
                r = a.getResourceId(4,-1);
                if(r!=-1){
                    icon = DrawableLoader.getDrawable(context,r);
                    if(icon!=null){
                        // Mutating gives this icon its own drawable state, so the colour filter
                        // below does not tint other users of the same resource.
                        icon = icon.mutate();
                    }
                }
            }finally {
                // Recycled in finally so the TypedArray is released even if a lookup throws.
                a.recycle();
            }
        }

        // SRC_IN keeps the icon's alpha shape and fills it with the tint colour.
        if(icon!=null && tintIcon){
            icon.setColorFilter(new PorterDuffColorFilter(iconTint,PorterDuff.Mode.SRC_IN));
        }
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);

        setClickable(true);
        setFocusable(true);
        setSoundEffectsEnabled(false);
        setHapticFeedbackEnabled(false);
        int sidePadding = getResources().getDimensionPixelSize(R.dimen.dialog_icon_text_side_padding);
        int topPadding = getResources().getDimensionPixelSize(R.dimen.dialog_icon_text_top_padding);
        // The dimension resources replace any padding given in XML, and onMeasure and onDraw read
        // these values for the gaps too.
        setPadding(sidePadding,topPadding,sidePadding,topPadding);
    }


    private void updateIconBounds(){
        // A zero height means no layout has been measured yet, so the layout field may still be
        // null.
        if(icon!=null && getHeight()>0){
            // The icon height is fixed to iconSize and its width follows the aspect ratio; with
            // iconSize 40 and an intrinsic 48x24 icon, the width is 80.
            iconWidth = (int) ((float)iconSize * (float)icon.getIntrinsicWidth() / (float)icon.getIntrinsicHeight());
            // Centres the icon on the text block; with a layout 60 high and iconSize 40, top is
            // paddingTop + 10.
            int top = (int) (getPaddingTop() + 0.5f*((float) (layout.getHeight()-iconSize)));
            int left;
            if(getLayoutDirection() == View.LAYOUT_DIRECTION_LTR){
                // Centres the icon within a slot iconSize wide, so an icon wider than the slot
                // gets a negative offset and spreads past both slot edges.
                left = (int) (getPaddingLeft() + 0.5f*((float)(iconSize-iconWidth)));
            }else{
                left = (int) (getWidth()-getPaddingRight() - iconSize + 0.5f*((float)(iconSize-iconWidth)));
            }

            icon.setBounds(left,top,left + iconWidth,top + iconSize);
        }
    }

    private int getDesiredHeight(){
        return layout.getHeight();
    }
    private int getDesiredWidth(){
        // The cast truncates, so one pixel is added to keep a single line from being measured
        // narrower than the text needs.
        return (int) Layout.getDesiredWidth(text,textPaint) + 1;
    }

    private void setLayout(int width){
        // Spacing multiplier 1 and extra 0 keep plain line spacing, and false leaves out the
        // font's extra top and bottom padding.
        layout = new StaticLayout(text,textPaint,width,Layout.Alignment.ALIGN_NORMAL,1f,0f,false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        if(icon!=null){
            icon.draw(canvas);
        }

        if(getLayoutDirection() == View.LAYOUT_DIRECTION_LTR){
            // The text begins after the outer left padding, the icon slot and a second left
            // padding used as the gap; the right-to-left branch mirrors this from the right edge.
            canvas.translate(2*getPaddingLeft() + iconSize,getPaddingTop());
        }else{
            canvas.translate(getWidth() - 2*getPaddingRight() - iconSize - layout.getWidth(),getPaddingTop());
        }
        layout.draw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The icon slot is square and as large as the text size in pixels.
        iconSize = (int) textSize;
        // The desired width adds one-line text, the icon slot, two left paddings and one right
        // padding; text 200, icon 20 and paddings 16 give 268.
        int width = measureDimension(getDesiredWidth() + iconSize + 2*getPaddingLeft() + getPaddingRight(),widthMeasureSpec);


        // The layout gets whatever width the parent allowed minus the same extras, so an AT_MOST
        // limit makes the text wrap onto more lines.
        setLayout(width-2*getPaddingLeft()-getPaddingRight() - iconSize);


        // The height comes from the wrapped layout, so it grows when the width above forces more
        // lines.
        int height = measureDimension(getDesiredHeight() + getPaddingTop() + getPaddingBottom(),heightMeasureSpec);

        setMeasuredDimension(width,height);
        // A new text size with an unchanged view size fires no onSizeChanged.
        updateIconBounds();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateIconBounds();
    }

    /**
     * A new typeface changes the text widths, so it needs a new measure.
     */
    public void setFont(Typeface typeface){
        textPaint.setTypeface(typeface);
        requestLayout();
    }
    public void setIcon(int resId){
        // A null drawable leaves the view with no icon, which both updateIconBounds and onDraw
        // skip.
        icon = DrawableLoader.getDrawable(getContext(),resId);
        if(icon!=null && tintIcon){
            icon.setColorFilter(new PorterDuffColorFilter(iconTint,PorterDuff.Mode.SRC_IN));
        }
        updateIconBounds();
        // forceLayout marks this view for a new measure, which recomputes the slot and places the
        // new icon for its aspect ratio.
        forceLayout();
        requestLayout();
    }

    public void setText(String text){
        this.text = text;
        requestLayout();
    }

    public void setTextColor(int color){
        textColor = color;
        textPaint.setColor(color);
        // Colour leaves the size unchanged, so a redraw is enough.
        invalidate();
    }

    public void setTextSize(float sizePx){
        textSize = sizePx;
        textPaint.setTextSize(sizePx);
        // The icon slot follows the text size on the next onMeasure.
        requestLayout();
    }
}
