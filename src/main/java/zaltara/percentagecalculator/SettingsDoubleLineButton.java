/*
 * A settings button row that draws a title with a smaller second line beneath it. The second
 * line's text and colour come from the secondLine and secondLineColor XML attributes; the colour
 * defaults to gray. Its size is 90% of the title size computed by the base onMeasure. Height is
 * the sum of both text layouts plus padding. Disabling fades both lines to alpha 100 over 300 ms,
 * and clicks report onButtonPress.
 */
package zaltara.percentagecalculator;

import android.animation.ValueAnimator;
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

public class SettingsDoubleLineButton extends SettingsElement {
	int alpha_constant = 255;
	ValueAnimator alpha_anim = new ValueAnimator();

	StaticLayout smallButtonTextLayout;
	int smallButtonTextColor;
	String smallButtonText;
	TextPaint smallButtonTextPaint;
	float smallButtonTextSize;

	public SettingsDoubleLineButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		type = DOUBLE_BUTTON;

		TypedArray a = context.getTheme().obtainStyledAttributes(
				attrs,
				R.styleable.SettingsDoubleLineButton,
				0, 0
		);

		try {
			// A missing secondLine attribute yields null, which is replaced by an empty string so
			// a StaticLayout can still be built.
			smallButtonText = a.getString(R.styleable.SettingsDoubleLineButton_secondLine);
			smallButtonTextColor = a.getInt(R.styleable.SettingsDoubleLineButton_secondLineColor, Color.GRAY);
		} finally {
			a.recycle();
		}

		if (smallButtonText == null)
			smallButtonText = "";

		smallButtonTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		smallButtonTextPaint.setColor(smallButtonTextColor);

		setOnClickListener(this);

		alpha_anim.setDuration(300L);
		alpha_anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				alpha_constant = (Integer) animation.getAnimatedValue();
				invalidate();
			}
		});
	}

	@Override
	public void setFont(Typeface font) {
		textPaint.setTypeface(font);
		smallButtonTextPaint.setTypeface(font);

		requestLayout();
	}

	@Override
	public void setSmallTextColor(int color) {
		smallButtonTextColor = color;
		smallButtonTextPaint.setColor(color);

		invalidate();
	}

	public void setSmallButtonText(String text) {
		smallButtonText = text;

		requestLayout();
	}

	@Override
	protected int onMeasureFunction(int height_for_text, int width) {
		heightP = height_for_text;

		// textSize is set by the base onMeasure just before this call, so the second line follows
		// the title: width 1000 gives textSize 50 and a second-line size of 45.
		smallButtonTextSize = textSize * 0.9f;
		smallButtonTextPaint.setTextSize(smallButtonTextSize);

		setLayouts((int)(width - paddingLeft - paddingRight));

		return (int)(paddingTop + titleLayout.getHeight() + middlePadding + smallButtonTextLayout.getHeight() + paddingBottom);
	}

	/**
	 * Both lines wrap to the same width. layoutString is reused, so the title layout must be built
	 * before it is overwritten with the second line.
	 */
	public void setLayouts(int textWidth) {
		rtlText = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
		if (rtlText)
			layoutString = "\u200F" + titleText;
		else
			layoutString = "\u200E" + titleText;

		titleLayout = new StaticLayout(layoutString, textPaint, textWidth, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);

		if (rtlText)
			layoutString = "\u200F" + smallButtonText;
		else
			layoutString = "\u200E" + smallButtonText;

		smallButtonTextLayout = new StaticLayout(layoutString, smallButtonTextPaint, textWidth, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
	}

	/**
	 * Unlike SettingsButton, disabling leaves focusability unchanged and only dims the text to
	 * alpha 100 rather than 50.
	 */
	public void setEnabled(boolean enable) {
		int endsWith;
		if (enable) {
			endsWith = 255;
		}
		else {
			endsWith = 100;
		}

		alpha_anim.setIntValues(alpha_constant, endsWith);
		alpha_anim.start();

		super.setEnabled(enable);
	}

	@Override
	protected void onSizeChangedFunction() {

	}

	@Override
	protected void onDrawFunction(Canvas canvas) {
		// Both paints get the animated alpha so the two lines fade together.
		textPaint.setAlpha(alpha_constant);
		smallButtonTextPaint.setAlpha(alpha_constant);

		canvas.save();
		canvas.translate(paddingLeft, paddingTop);
		titleLayout.draw(canvas);
		// The translation is relative, moving down by the title height plus middlePadding from the
		// title's origin.
		canvas.translate(0, titleLayout.getHeight() + middlePadding);
		smallButtonTextLayout.draw(canvas);
		canvas.restore();
	}

	@Override
	public void onClick(View v) {
		ButtonClick.playSound();
		if (listener != null)
			listener.onButtonPress(index, id);
	}
}
