/*
 * An abstract base for custom-drawn settings rows. The constructor reads the title and text colour
 * from XML attributes. onMeasure derives text size and padding from the available width, then asks
 * the subclass for its desired height. onSizeChanged and onDraw delegate to subclass hooks. Value
 * setters are no-ops here, so Settings can call any of them on any row and only subclasses that
 * override one react. Changes go out through SettingsElementListener, identified by the row's
 * index and view id.
 */
package zaltara.percentagecalculator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

public abstract class SettingsElement extends View implements View.OnClickListener {
	/**
	 * Each callback carries the row's position in Settings and its view id, so one listener can
	 * tell rows apart.
	 */
	public interface SettingsElementListener {
		void onButtonPress(int index, int id);
		void onNumberChange(int index, int id, int val);
		void onSliderChange(int index, int id, float val);
		void onOnOffChange(int index, int id, boolean on);
		void onSwitcherChange(int index, int id, int current, String val);
		void onColorChange(int index, int id, int val);
		void onScrollLockChange(boolean isLocked);
	}

	/**
	 * type starts at 0, which is SWITCHER, unless a subclass constructor assigns another value.
	 */
	public static final int NUMBER = 1;
	public static final int TOGGLE = 2;
	public static final int SWITCHER = 0;
	public static final int COLOR_SELECT = 3;
	public static final int DOUBLE_BUTTON = 5;

	/**
	 * The base text height is the width divided by this ratio.
	 */
	final float widthHeightRatio = 5;
	int width, height, heightForText;
	float paddingLeft, paddingRight, paddingTop, paddingBottom, middlePadding;
	StaticLayout titleLayout;
	boolean rtlText;
	String titleText;
	int id, index, textColor, type;
	TextPaint textPaint;
	SettingsElementListener listener;
	Settings settingsListener;
	String layoutString;
	int heightP;
	float titleWidth;
	float textSize;

	public int getType() {
		return type;
	}

	public void setTextColor(int color) {
		textColor = color;
		textPaint.setColor(color);

		invalidate();
	}

	protected abstract int onMeasureFunction(int height_for_text, int width);
	protected abstract void onSizeChangedFunction();
	protected abstract void onDrawFunction(Canvas canvas);

	public abstract void setFont(Typeface font);
	public abstract void setSmallTextColor(int color);

	public SettingsElement(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.getTheme().obtainStyledAttributes(
				attrs,
				R.styleable.SettingsElement,
				0, 0
		);

		try {
			titleText = a.getString(R.styleable.SettingsElement_elementTitle);
			textColor = a.getInt(R.styleable.SettingsElement_elementTextColor, Color.BLACK);
		} finally {
			a.recycle();
		}

		if (titleText == null)
			titleText = "";

		textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(textColor);

		setClickable(true);
		setFocusable(true);

		// The id is copied once from the XML-assigned view id; a later setId does not update this
		// field.
		id = getId();
	}

	public void attachSettingsListener(Settings s) {
		settingsListener = s;
	}

	public void setTitleText(String t) {
		titleText = t;
		requestLayout();
	}

	public String getTitleText() {
		return titleText;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int i) {
		index = i;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int wSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		int wSpecSize = MeasureSpec.getSize(widthMeasureSpec);
		int hSpecMode = MeasureSpec.getMode(heightMeasureSpec);
		int hSpecSize = MeasureSpec.getSize(heightMeasureSpec);

		// With a width of 1000, heightForText is 200 and textSize is 50. Side padding is 50, top
		// and bottom padding are 40, and middlePadding is 8. These values are set before
		// onMeasureFunction runs, so subclasses may read or change them.
		heightForText = (int)(wSpecSize / widthHeightRatio);
		textSize = heightForText / 4.0f;
		textPaint.setTextSize(textSize);

		paddingLeft = wSpecSize * 0.05f;
		paddingRight = paddingLeft;

		paddingTop = wSpecSize * 0.04f;
		paddingBottom = paddingTop;
		middlePadding = paddingTop * 0.2f;

		int desiredHeight = onMeasureFunction(heightForText, wSpecSize);

		// Every width mode takes the spec size.
		if (wSpecMode == MeasureSpec.EXACTLY) {
			// Must be this size
			width = wSpecSize;
		} else if (wSpecMode == MeasureSpec.AT_MOST) {
			// Can't be bigger than...
			width = wSpecSize;
		} else {
			// Be whatever you want
			width = wSpecSize;
		}

		// EXACTLY takes the spec height, AT_MOST takes the smaller of spec and desired height, and
		// any other mode takes the desired height.
		if (hSpecMode == MeasureSpec.EXACTLY) {
			// Must be this size
			height = hSpecSize;
		} else if (hSpecMode == MeasureSpec.AT_MOST) {
			// Can't be bigger than...
			height = hSpecSize < desiredHeight ? hSpecSize : desiredHeight;
		} else {
			// Be whatever you want
			height = desiredHeight;
		}

		setMeasuredDimension(width, height);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Actual size is stored before the subclass hook runs so the hook sees the new dimensions.
		width = w;
		height = h;

		onSizeChangedFunction();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		onDrawFunction(canvas);
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Only one listener is held; a second call replaces the first.
	 */
	public void addSettingsElementListener(SettingsElementListener l) {
		listener = l;
	}

	/**
	 * The methods from here on do nothing by default; each subclass overrides only the ones it
	 * supports.
	 */
	public void collapse() {
		//override
	}

	public void setTextValueStringArray(String[] a, int val) {
		//override
	}

	public void setValueTextIndex(int stringIndex) {
		//override
	}

	public void setValueNumber(int val, int max) {
		//override
	}

	public void setValueNumber(int val, int min, int max) {
		//override
	}

	public void setSecondLabel(String string) {
		//override
	}

	public void setDeveloperText(String d) {
		//override
	}

	public void setPosition(float pos) {
		//override
	}

	public void setIsOn(boolean is_on) {
		//override
	}

	public void setValueColor(int color) {
		//override
	}

	public void setSliderColor(int color) {
		//override
	}

	public void setToggleColor(int color) {
		//override
	}
}
