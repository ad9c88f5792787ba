/*
 * A settings label whose second line shows an integer, with minus and plus drawn in a reserved
 * strip at the row's end. setValueNumber clamps the value and shows it. Touches and arrow keys
 * both go through step, which applies the same clamp and plays the click and notifies the listener
 * only when the value really changes.
 */
package zaltara.percentagecalculator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * A title with its number below it, and minus and plus buttons beside them. Each step stays
 * within min and max and reports the new value. Keys: left steps down, right steps up.
 */
public class SettingsNumber extends SettingsLabel {
	/**
	 * min 0 and max 20 apply until setValueNumber sets the bounds.
	 */
	int value, min, max = 20;
	float buttonSize;
	Paint plusMinusPaint;

	public SettingsNumber(Context context, AttributeSet attrs) {
		super(context, attrs);

		type = NUMBER;

		plusMinusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		plusMinusPaint.setColor(Color.DKGRAY);
		plusMinusPaint.setTextAlign(Paint.Align.CENTER);

		setClickable(true);
		setFocusable(true);
	}

	public void setPlusMinusColor(int color) {
		plusMinusPaint.setColor(color);

		invalidate();
	}

	@Override
	public void setValueNumber(int val, int max) {
		// The two-argument form always uses 0 as the lower bound.
		setValueNumber(val, 0, max);
	}

	@Override
	public void setValueNumber(int val, int min, int max) {
		this.min = min;
		this.max = max;
		// A val of 25 with bounds 0 and 20 shows 20.
		value = Math.max(min, Math.min(val, max));
		setSecondLabel(String.valueOf(value));
	}

	void step(int by) {
		// At a bound the clamped value equals the current one, so pressing minus at min makes no
		// sound and sends no report.
		int newValue = Math.max(min, Math.min(value + by, max));
		if (newValue != value) {
			ButtonClick.playSound();
			setValueNumber(newValue, min, max);
			if (listener != null)
				listener.onNumberChange(index, id, value);
		}
	}

	@Override
	protected int onMeasureFunction(int height_for_text, int width) {
		buttonSize = height_for_text * 0.5f;
		// Two square buttons, each half the text height. SettingsLabel narrows its text by
		// controlWidth to leave room for them.
		controlWidth = buttonSize * 2;
		plusMinusPaint.setTextSize(buttonSize * 0.8f);

		return super.onMeasureFunction(height_for_text, width);
	}

	// Left edge of the minus button; the plus button is beside it, toward the end of the row.
	float minusLeft() {
		return rtlText ? paddingLeft + buttonSize : width - paddingRight - controlWidth;
	}

	float plusLeft() {
		return rtlText ? paddingLeft : width - paddingRight - buttonSize;
	}

	@Override
	protected void onDrawFunction(Canvas canvas) {
		super.onDrawFunction(canvas);

		// ascent is negative, so this baseline puts the glyphs' middle at the row's vertical
		// centre.
		float baseline = height * 0.5f - (plusMinusPaint.descent() + plusMinusPaint.ascent()) * 0.5f;
		canvas.drawText("\u2212", minusLeft() + buttonSize * 0.5f, baseline, plusMinusPaint);
		canvas.drawText("+", plusLeft() + buttonSize * 0.5f, baseline, plusMinusPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the lift decides, so a press that slides between buttons counts where it ends. True
		// is returned for every event so that the up event arrives.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			float x = event.getX();
			if (x >= minusLeft() && x < minusLeft() + buttonSize)
				step(-1);
			else if (x >= plusLeft() && x < plusLeft() + buttonSize)
				step(1);
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			step(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ? 1 : -1);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
