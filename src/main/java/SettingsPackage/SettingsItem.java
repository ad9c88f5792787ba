package SettingsPackage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of every row of the settings drawer. It measures a row from a 56 dp row size and a 16 sp
 * title, and leaves the content to measureHeight and drawContent. The rows were written in three
 * field dialects, so the title text, paint, layout, paddings, size and ids each have several names
 * here, all kept in step.
 */
public abstract class SettingsItem extends View implements View.OnClickListener {
    /** The first argument is the row's index in the list, the second its view id. */
    public interface OnItemClickListener {
        void onMenuAction(int id, int itemId);
        void onColorChanged(int id, int itemId, int color);
        void onToggleChanged(int id, int itemId, boolean value);
        void onValueChanged(int id, int itemId, int value);
        void onChoiceSelected(int id, int itemId, int index, String value);
    }

    OnItemClickListener listener;
    ViewGroup parentView;
    int type, kind, mode;
    int index, position;
    int settingKey, itemId, key;
    TextPaint textPaint, mainPaint;
    StaticLayout titleLayout, mainLayout, textLayout;
    String title = "", mainText = "", text = "";
    String layoutText, directedText;
    boolean rtl, isRtl;
    float leftPadding, topPadding, rightPadding, bottomPadding;
    float paddingStart, paddingTop, paddingEnd, paddingBottom;
    float lineSpacing, spacing;
    float titleTextSize, baseTextSize;
    int rowHeight, viewHeight, viewWidth, contentHeight, trackHeight, measuredSize;

    public SettingsItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        settingKey = itemId = key = getId();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        measuredSize = Math.round(56 * metrics.density);
        leftPadding = rightPadding = paddingStart = paddingEnd = 16 * metrics.density;
        topPadding = bottomPadding = paddingTop = paddingBottom = 8 * metrics.density;
        lineSpacing = spacing = 2 * metrics.density;
        titleTextSize = baseTextSize = 16 * metrics.scaledDensity;
        textPaint = mainPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(titleTextSize);
        setFocusable(true);
    }

    protected abstract void drawContent(Canvas canvas);

    /** Returns the row height for the given row size and width, building the text layouts. */
    protected abstract int measureHeight(int size, int width);

    public abstract void setFont(Typeface typeface);

    public abstract void setSmallTextColor(int color);

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Rows that centre a short text overwrite the vertical paddings, so each measure starts
        // again from the base paddings.
        topPadding = bottomPadding = paddingTop = paddingBottom = 8 * getResources().getDisplayMetrics().density;
        contentHeight = measureHeight(measuredSize, viewWidth);
        setMeasuredDimension(viewWidth, contentHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawContent(canvas);
    }

    @Override
    public void onClick(View v) { }

    protected void reset() { }

    protected void onReset() { }

    protected void resetState() { }

    /** Closes what the row has open; the drawer calls it for colour rows when it resets. */
    public void collapse() {
        reset();
        onReset();
        resetState();
    }

    public void attach(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setSettings(Settings settings) {
        parentView = settings;
    }

    public void setIndex(int newIndex) {
        index = position = newIndex;
    }

    public int getType() {
        return type;
    }

    public void setTitleText(String newTitle) {
        title = mainText = text = newTitle;
        requestLayout();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    public void setOptions(String[] options, int selected) {
        setValueTexts(options, selected);
    }

    public void setSeekValue(int value, int max) {
        setValueAndMax(value, max);
    }

    public void setSeekRange(int value, int min, int max) {
        setValueRange(value, min, max);
    }

    public void setValueColor(int color) { }

    public void setIsOn(boolean on) { }

    public void setToggleColor(int color) { }

    public void setValueTexts(String[] texts, int selected) { }

    public void setValueTextIndex(int index) { }

    public void setSecondLabel(String newText) { }

    public void setDeveloperText(String newText) { }

    public void setValueAndMax(int value, int max) { }

    public void setValueRange(int value, int min, int max) { }

    public void setValueNumber(int value) { }
}
