package zaltara.percentagecalculator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

/**
 * A title with a second, smaller line below it. On its own it takes no clicks; SettingsSwitcher
 * and SettingsNumber show their value in the second line.
 */
public class SettingsLabel extends SettingsElement {
	StaticLayout smallTextLayout;
	String smallText = "";
	TextPaint smallTextPaint;
	// Width kept free beside the text for a subclass's controls.
	float controlWidth;

	public SettingsLabel(Context context, AttributeSet attrs) {
		super(context, attrs);

		smallTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		smallTextPaint.setColor(Color.GRAY);

		setClickable(false);
		setFocusable(false);
	}

	@Override
	public void setFont(Typeface font) {
		textPaint.setTypeface(font);
		smallTextPaint.setTypeface(font);

		requestLayout();
	}

	@Override
	public void setSmallTextColor(int color) {
		smallTextPaint.setColor(color);

		invalidate();
	}

	@Override
	public void setSecondLabel(String string) {
		smallText = string;

		requestLayout();
		invalidate();
	}

	@Override
	protected int onMeasureFunction(int height_for_text, int width) {
		heightP = height_for_text;

		smallTextPaint.setTextSize(textSize * 0.9f);

		setLayouts((int)Math.max(0, width - paddingLeft - paddingRight - controlWidth));

		return (int)(paddingTop + titleLayout.getHeight() + middlePadding + smallTextLayout.getHeight() + paddingBottom);
	}

	public void setLayouts(int text_width) {
		rtlText = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
		String mark = rtlText ? "\u200F" : "\u200E";

		titleLayout = new StaticLayout(mark + titleText, textPaint, text_width, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
		smallTextLayout = new StaticLayout(mark + smallText, smallTextPaint, text_width, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
	}

	@Override
	protected void onSizeChangedFunction() {

	}

	@Override
	protected void onDrawFunction(Canvas canvas) {
		canvas.save();
		// In RTL the controls are on the left, so the text starts after them.
		canvas.translate(rtlText ? paddingLeft + controlWidth : paddingLeft, paddingTop);
		titleLayout.draw(canvas);
		canvas.translate(0, titleLayout.getHeight() + middlePadding);
		smallTextLayout.draw(canvas);
		canvas.restore();
	}
}
