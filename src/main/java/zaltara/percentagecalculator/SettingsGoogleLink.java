/*
 * A settings row showing an icon on its leading side, a title, and a smaller developer text line,
 * all read from XML attributes. It is reported as type SWITCHER. Measuring sizes the text like a
 * two-line row, leaves a square area heightP wide for the icon, and places the icon on the left or
 * right according to layout direction. Drawing paints the icon and then offsets the text past it.
 * Clicks play a sound and report onButtonPress.
 */
package zaltara.percentagecalculator;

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

public class SettingsGoogleLink extends SettingsElement {
	StaticLayout smallTextLayout;
	int developerTextColor;
	String developerText;
	TextPaint smallTextPaint;
	Drawable icon;
	float smallTextSize, iconPadding;

	public SettingsGoogleLink(Context context, AttributeSet attrs) {
		super(context, attrs);

		type = SWITCHER;

		TypedArray a = context.getTheme().obtainStyledAttributes(
				attrs,
				R.styleable.SettingsGoogleLink,
				0, 0
		);

		try {
			developerText = a.getString(R.styleable.SettingsGoogleLink_developer);
			// Developer text colour defaults to gray; missing developer text becomes an empty
			// string just below.
			developerTextColor = a.getInt(R.styleable.SettingsGoogleLink_developerColor, Color.GRAY);
			icon = a.getDrawable(R.styleable.SettingsGoogleLink_developerIcon);
		} finally {
			a.recycle();
		}

		if (developerText == null)
			developerText = "";

		smallTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		smallTextPaint.setColor(developerTextColor);

		setOnClickListener(this);
	}

	@Override
	public void setFont(Typeface font) {
		textPaint.setTypeface(font);
		smallTextPaint.setTypeface(font);

		requestLayout();
	}

	@Override
	public void setSmallTextColor(int color) {
		developerTextColor = color;
		smallTextPaint.setColor(color);

		invalidate();
	}

	@Override
	public void setDeveloperText(String d) {
		developerText = d;
		requestLayout();
	}

	@Override
	protected int onMeasureFunction(int height_for_text, int width) {
		heightP = height_for_text;

		smallTextSize = textSize * 0.9f;
		smallTextPaint.setTextSize(smallTextSize);
		iconPadding = paddingLeft * 0.2f;

		// Text wraps in the width left after the right padding and the square icon area heightP
		// wide.
		setLayouts((int)(width - paddingRight - heightP));

		int total_height = (int)(paddingTop + titleLayout.getHeight() + middlePadding + smallTextLayout.getHeight() + paddingBottom);

		// In left-to-right layouts the icon sits near the left edge; in right-to-left layouts it
		// starts heightP from the right edge.
		int left;
		if (rtlText)
			left = (int)(width - heightP + paddingLeft * 0.25f);
		else
			left = (int)(paddingLeft * 0.25f);

		// The icon is inset by iconPadding on each side and centred vertically. With width 1000
		// (heightP 200, paddingLeft 50, iconPadding 10, left 12) and a total height of 203, the
		// bounds are 12, 11, 192, 191, giving a 180 by 180 icon.
		icon.setBounds(left, (int) ((total_height - heightP + iconPadding * 2.0f) * 0.5f), (int)(heightP + left - iconPadding * 2.0f), (int) ((heightP + total_height - iconPadding * 2.0f) * 0.5f));
		return total_height;
	}

	public void setLayouts(int text_width) {
		rtlText = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
		if (rtlText)
			layoutString = "\u200F" + titleText;
		else
			layoutString = "\u200E" + titleText;

		titleLayout = new StaticLayout(layoutString, textPaint, text_width, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);

		if (rtlText)
			layoutString = "\u200F" + developerText;
		else
			layoutString = "\u200E" + developerText;

		smallTextLayout = new StaticLayout(layoutString, smallTextPaint, text_width, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
	}

	@Override
	protected void onSizeChangedFunction() {

	}

	@Override
	protected void onDrawFunction(Canvas canvas) {
		// The icon uses the bounds fixed during measuring, so it is drawn before the canvas is
		// translated.
		icon.draw(canvas);
		canvas.save();
		// Text starts at paddingLeft when the icon is on the right, or after the icon area at
		// heightP otherwise.
		if (rtlText)
			canvas.translate(paddingLeft, paddingTop);
		else
			canvas.translate(heightP, paddingTop);
		titleLayout.draw(canvas);
		// Relative move down by the title height plus middlePadding to reach the developer line.
		canvas.translate(0, titleLayout.getHeight() + middlePadding);
		smallTextLayout.draw(canvas);
		canvas.restore();
	}

	@Override
	public void onClick(View v) {
		ButtonClick.playSound();
		if (listener != null)
			listener.onButtonPress(index, id);
	}
}
