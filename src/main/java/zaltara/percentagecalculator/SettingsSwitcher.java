package zaltara.percentagecalculator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A title with the current choice below it. A click moves to the next choice, wrapping at the
 * end, and reports its position and label.
 */
public class SettingsSwitcher extends SettingsLabel {
	String[] values = new String[]{""};
	int position;

	public SettingsSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);

		type = SWITCHER;

		setClickable(true);
		setFocusable(true);
		setOnClickListener(this);
	}

	/**
	 * A position past the end shows the last choice.
	 */
	@Override
	public void setTextValueStringArray(String[] a, int val) {
		values = a;
		setValueTextIndex(val);
	}

	@Override
	public void setValueTextIndex(int stringIndex) {
		position = Math.max(0, Math.min(stringIndex, values.length - 1));
		setSecondLabel(values[position]);
	}

	@Override
	public void onClick(View v) {
		ButtonClick.playSound();
		setValueTextIndex((position + 1) % values.length);
		if (listener != null)
			listener.onSwitcherChange(index, id, position, values[position]);
	}
}
