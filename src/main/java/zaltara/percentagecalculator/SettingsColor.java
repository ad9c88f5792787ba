/*
 * A settings row that draws its title beside a colour square and, once clicked open, three
 * gradient strips below it. The colour is held both as an int and as hsv. setValueColor fills both
 * from outside, while pick changes one hsv component, rebuilds the int and reports it. A touch
 * gesture holds one strip from down to up or cancel, and lockScroll tells the scroll container and
 * both listeners about that hold.
 */
package zaltara.percentagecalculator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A title with a swatch of its colour. A click expands a picker below it, three strips for hue,
 * saturation and brightness; touching or dragging along a strip picks the colour and reports it.
 * While a strip is held the settings neither scroll nor close.
 */
public class SettingsColor extends SettingsElement {
	int color = Color.WHITE;
	float[] hsv = new float[]{0, 0, 1};
	boolean expanded;
	/**
	 * touchedStrip is -1 while no strip is held and 0 to 2 during a drag. headerHeight is the
	 * height of the title row, where the strips begin.
	 */
	int headerHeight, touchedStrip = -1;
	float swatchSize, stripHeight, stripGap;
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint blockPaint = new Paint();
	RectF rect = new RectF();

	public SettingsColor(Context context, AttributeSet attrs) {
		super(context, attrs);

		type = COLOR_SELECT;
		blockPaint.setColor(Color.TRANSPARENT);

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
	public void setValueColor(int color) {
		this.color = color;
		Color.colorToHSV(color, hsv);
		invalidate();
	}

	public void setBlockBackPaint(int color) {
		blockPaint.setColor(color);
		invalidate();
	}

	@Override
	public void collapse() {
		if (expanded) {
			expanded = false;
			requestLayout();
		}
	}

	@Override
	protected int onMeasureFunction(int height_for_text, int width) {
		heightP = (int)(height_for_text * 0.875f);
		swatchSize = height_for_text * 0.4f;
		stripHeight = height_for_text * 0.35f;
		stripGap = height_for_text * 0.15f;

		rtlText = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
		// A leading RLM or LRM mark makes the layout's paragraph direction follow the view's
		// layout direction rather than the title's first letter.
		layoutString = (rtlText ? "\u200F" : "\u200E") + titleText;
		// The title leaves 1.5 swatch widths free for the square and a gap.
		titleLayout = new StaticLayout(layoutString, textPaint, (int)Math.max(0, width - paddingLeft - paddingRight - swatchSize * 1.5f), Layout.Alignment.ALIGN_NORMAL, 1, 0, false);

		headerHeight = (int)(paddingTop + titleLayout.getHeight() + paddingBottom);
		if (heightP > headerHeight) {
			headerHeight = heightP;
			// A short title is centred in the minimum header height by enlarging paddingTop.
			paddingTop = (headerHeight - titleLayout.getHeight()) * 0.5f;
		}
		if (!expanded)
			return headerHeight;
		// With height_for_text 100 the strips are 35 high with 15 gaps, so opening adds 3 × 50 +
		// 15 = 165.
		return (int)(headerHeight + 3 * (stripHeight + stripGap) + stripGap);
	}

	@Override
	protected void onSizeChangedFunction() {
		// The picker has just opened; scroll so that all of it shows.
		if (expanded && settingsListener != null)
			settingsListener.elementExpand(index);
	}

	@Override
	protected void onDrawFunction(Canvas canvas) {
		canvas.save();
		canvas.translate(rtlText ? paddingLeft + swatchSize * 1.5f : paddingLeft, paddingTop);
		titleLayout.draw(canvas);
		canvas.restore();

		float left = rtlText ? paddingLeft : width - paddingRight - swatchSize;
		rect.set(left, (headerHeight - swatchSize) * 0.5f, left + swatchSize, (headerHeight + swatchSize) * 0.5f);
		paint.setShader(null);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
		canvas.drawRect(rect, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(textColor);
		canvas.drawRect(rect, paint);

		if (!expanded)
			return;
		// blockPaint starts transparent, so the picker area shows the background until
		// setBlockBackPaint gives it a colour.
		canvas.drawRect(0, headerHeight, width, height, blockPaint);
		for (int strip = 0; strip < 3; strip++) {
			float top = headerHeight + stripGap + strip * (stripHeight + stripGap);
			rect.set(paddingLeft, top, width - paddingRight, top + stripHeight);
			paint.setStyle(Paint.Style.FILL);
			paint.setShader(new LinearGradient(rect.left, 0, rect.right, 0, stripColors(strip), null, Shader.TileMode.CLAMP));
			canvas.drawRect(rect, paint);
			paint.setShader(null);

			// A mark shows where the current colour lies on the strip.
			float x = rect.left + rect.width() * (strip == 0 ? hsv[0] / 360f : hsv[strip]);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(textColor);
			canvas.drawRect(x - stripGap * 0.3f, top - stripGap * 0.3f, x + stripGap * 0.3f, top + stripHeight + stripGap * 0.3f, paint);
		}
	}

	// Strip 0 runs through the hues, strip 1 from grey to the full hue, strip 2 from black.
	int[] stripColors(int strip) {
		if (strip == 0) {
			int[] hues = new int[7];
			for (int i = 0; i < 7; i++)
				hues[i] = Color.HSVToColor(new float[]{i * 60f, 1, 1});
			return hues;
		}
		// The clones leave hsv untouched: only this strip's own component runs from 0 to 1, and
		// the other two stay at the current colour.
		float[] from = hsv.clone(), to = hsv.clone();
		from[strip] = 0;
		to[strip] = 1;
		return new int[]{Color.HSVToColor(from), Color.HSVToColor(to)};
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (touchedStrip < 0) {
			// A hold starts only with a down press below the header while the picker is open; taps
			// on the header go to the normal click handling.
			if (!expanded || event.getAction() != MotionEvent.ACTION_DOWN || event.getY() < headerHeight)
				return super.onTouchEvent(event);
			// Each band includes the gap above its strip. With headerHeight 87, y 150 gives 63 /
			// 50 = 1.26, which is strip 1; lower touches clamp to 2.
			touchedStrip = (int)Math.min(2, Math.max(0, (event.getY() - headerHeight) / (stripHeight + stripGap)));
			lockScroll(true);
		}
		// The down press itself already picks, so a tap sets the colour without any drag.
		pick(event.getX());
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			touchedStrip = -1;
			lockScroll(false);
		}
		return true;
	}

	void lockScroll(boolean lock) {
		getParent().requestDisallowInterceptTouchEvent(lock);
		if (settingsListener != null)
			settingsListener.scrollLock(lock);
		if (listener != null)
			listener.onScrollLockChange(lock);
	}

	void pick(float x) {
		// x at the strip's left edge gives 0 and at its right edge 1, and a drag past either end
		// stays clamped.
		float fraction = Math.min(1, Math.max(0, (x - paddingLeft) / (width - paddingLeft - paddingRight)));
		// Hue is scaled to degrees and kept below 360, so a fraction of 0.5 gives 180.
		hsv[touchedStrip] = touchedStrip == 0 ? Math.min(fraction * 360f, 359.9f) : fraction;
		color = Color.HSVToColor(hsv);
		invalidate();
		if (listener != null)
			listener.onColorChange(index, id, color);
	}

	@Override
	public void onClick(View v) {
		ButtonClick.playSound();
		// Each click toggles the picker, and requestLayout re-measures the row to its new height.
		expanded = !expanded;
		requestLayout();
	}
}
