/*
 * A settings row with a title and a drawn switch at its end. isOn changes through setIsOn from
 * outside or through onClick, which also plays the click and reports the new state.
 * onMeasureFunction fixes the sizes and text direction that onDrawFunction then uses.
 */
package zaltara.percentagecalculator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.view.View;

/**
 * A title with an on/off switch beside it. A click flips the switch and reports it.
 */
public class SettingsToggle extends SettingsElement {
	boolean isOn;
	/**
	 * On draws in toggleColor and off in toggleOffColor; setting either only repaints and does not
	 * change the size.
	 */
	int toggleColor = Color.RED, toggleOffColor = Color.LTGRAY;
	float toggleWidth;
	Paint togglePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	RectF track = new RectF();

	public SettingsToggle(Context context, AttributeSet attrs) {
		super(context, attrs);

		type = TOGGLE;

		setOnClickListener(this);
	}

	@Override
	public void setFont(Typeface font) {
		textPaint.setTypeface(font);
		requestLayout();
	}

	@Override
	public void setSmallTextColor(int color) {

	}

	@Override
	public void setIsOn(boolean is_on) {
		isOn = is_on;
		invalidate();
	}

	@Override
	public void setToggleColor(int color) {
		toggleColor = color;
		invalidate();
	}

	public void setToggleOffColor(int color) {
		toggleOffColor = color;
		invalidate();
	}

	@Override
	protected int onMeasureFunction(int height_for_text, int width) {
		heightP = (int)(height_for_text * 0.875f);
		// The switch is 0.6 of the text height wide, and the title leaves 1.5 of that width free.
		toggleWidth = height_for_text * 0.6f;

		rtlText = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
		// The leading direction mark makes the title follow the view's layout direction.
		layoutString = (rtlText ? "\u200F" : "\u200E") + titleText;
		titleLayout = new StaticLayout(layoutString, textPaint, (int)Math.max(0, width - paddingLeft - paddingRight - toggleWidth * 1.5f), Layout.Alignment.ALIGN_NORMAL, 1, 0, false);

		// As in SettingsButton, a short text is centred in the minimum height.
		int total_height = (int)(paddingTop + titleLayout.getHeight() + paddingBottom);
		if (heightP > total_height) {
			total_height = heightP;
			paddingTop = (total_height - titleLayout.getHeight()) * 0.5f;
			// paddingBottom matches paddingTop so the text sits at the row's centre, level with
			// the switch drawn at height × 0.5.
			paddingBottom = paddingTop;
		}
		return total_height;
	}

	@Override
	protected void onSizeChangedFunction() {

	}

	@Override
	protected void onDrawFunction(Canvas canvas) {
		canvas.save();
		canvas.translate(rtlText ? paddingLeft + toggleWidth * 1.5f : paddingLeft, paddingTop);
		titleLayout.draw(canvas);
		canvas.restore();

		// The track is half as high as it is wide; the knob sits at its end when on.
		float left = rtlText ? paddingLeft : width - paddingRight - toggleWidth;
		// A toggleWidth of 60 gives r 15, a 60 × 30 track and a knob of radius 12.
		float r = toggleWidth * 0.25f;
		track.set(left, height * 0.5f - r, left + toggleWidth, height * 0.5f + r);
		togglePaint.setColor(isOn ? toggleColor : toggleOffColor);
		canvas.drawRoundRect(track, r, r, togglePaint);
		togglePaint.setColor(Color.WHITE);
		// In right-to-left layouts the on position is mirrored to the left end.
		boolean knobRight = isOn != rtlText;
		canvas.drawCircle(knobRight ? track.right - r : track.left + r, track.centerY(), r * 0.8f, togglePaint);
	}

	@Override
	public void onClick(View v) {
		ButtonClick.playSound();
		// The state changes before the listener hears of it, so the listener sees the new isOn.
		isOn = !isOn;
		invalidate();
		if (listener != null)
			listener.onOnOffChange(index, id, isOn);
	}
}
