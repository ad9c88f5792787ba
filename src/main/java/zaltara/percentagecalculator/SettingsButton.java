/*
 * A single-line settings row that acts as a button. Its measured height is at least 87.5% of the
 * base text height, with the title centred vertically inside it. Enabling or disabling fades the
 * text alpha between 255 and 50 over 300 ms. Clicks play a sound and report onButtonPress with the
 * row's index and id.
 */
package zaltara.percentagecalculator;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.view.View;

public class SettingsButton extends SettingsElement {
	int alpha_constant = 255;
	ValueAnimator alpha_anim = new ValueAnimator();

	public SettingsButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		setOnClickListener(this);

		alpha_anim.setDuration(300L);
		alpha_anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// Each animation frame stores the alpha and redraws; onDrawFunction applies it to
				// the paint.
				alpha_constant = (Integer) animation.getAnimatedValue();
				invalidate();
			}
		});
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
	protected int onMeasureFunction(int height_for_text, int width) {
		// With width 1000, heightForText is 200 and heightP is 175. With paddingTop 40 and a 35 px
		// title, the total 115 is less than 175, so the height becomes 175 and the padding becomes
		// (175 - 35) / 2 = 70 on each side. The base onMeasure resets the padding before every
		// call.
		heightP = (int)(height_for_text * 0.875f);

		setLayouts((int)(width - paddingLeft - paddingRight));

		int total_height = (int)(paddingTop + titleLayout.getHeight() + paddingBottom);
		if (heightP > total_height) {
			total_height = heightP;
			paddingTop = (total_height - titleLayout.getHeight()) * 0.5f;
			paddingBottom = paddingTop;
		}

		return total_height;
	}

	public void setLayouts(int text_width) {
		// The title is prefixed with one of two characters chosen by layout direction; the width
		// passed in already excludes the side padding.
		rtlText = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
		if (rtlText)
			layoutString = "\u200F" + titleText;
		else
			layoutString = "\u200E" + titleText;

		titleLayout = new StaticLayout(layoutString, textPaint, text_width, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
	}

	public void setEnabled(boolean enable) {
		int endsWith;
		if (enable) {
			endsWith = 255;
			setFocusable(true);
		}
		else {
			endsWith = 50;
			setFocusable(false);
		}

		// The animation starts from the current alpha, so toggling mid-fade continues from where
		// it is. A disabled row also stops taking focus.
		alpha_anim.setIntValues(alpha_constant, endsWith);
		alpha_anim.start();

		super.setEnabled(enable);
	}

	@Override
	protected void onSizeChangedFunction() {

	}

	@Override
	protected void onDrawFunction(Canvas canvas) {
		textPaint.setAlpha(alpha_constant);

		canvas.save();
		canvas.translate(paddingLeft, paddingTop);
		titleLayout.draw(canvas);
		canvas.restore();
	}

	@Override
	public void onClick(View v) {
		ButtonClick.playSound();
		// listener is null until addSettingsElementListener runs, and then the press is not
		// reported.
		if (listener != null)
			listener.onButtonPress(index, id);
	}
}
