/*
 * A scrolling settings panel whose holder layout contains SettingsElement rows. After inflation,
 * setup must be called once: it indexes the rows, links them back to this panel, loads their
 * values from MainActivity, and gives them a listener and font. Rows then call back to lock
 * scrolling while they are being dragged, and to scroll themselves into view when they expand.
 * settingsClosed collapses open colour selectors and returns to the top.
 */
package zaltara.percentagecalculator;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class Settings extends ScrollView {
	SettingsElement[] element;
	LinearLayout child;
	boolean scrollLock = false;
	TitleView titleView;

	public Settings(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setup(MainActivity listener) {
		child = (LinearLayout) findViewById(R.id.elementsHolder);
		titleView = (TitleView) findViewById(R.id.settingsTitle);

		// The last child of elementsHolder is left out; every earlier child is cast to
		// SettingsElement and indexed by its position.
		element = new SettingsElement[child.getChildCount() - 1];
		for (int i = 0; i < element.length; i++) {
			element[i] = (SettingsElement) child.getChildAt(i);
			element[i].setIndex(i);
			element[i].attachSettingsListener(this);
		}

		// getSettingsElement returns null for an unknown id, so each id used here must belong to
		// one of the indexed rows.
		getSettingsElement(R.id.volume).setValueNumber(MainActivity.volume, MainActivity.MAX_VOLUME);
		getSettingsElement(R.id.hapticFeedback).setValueNumber((int) MainActivity.vibLength, (int) MainActivity.MAX_VIB_LENGTH);
		getSettingsElement(R.id.dps).setValueNumber(listener.precision, 20);
		getSettingsElement(R.id.textSize).setValueNumber(listener.textSizeMultiplier, 5, 20);
		getSettingsElement(R.id.thouSep).setIsOn(listener.isSeparator);
		getSettingsElement(R.id.backgroundRemove).setIsOn(listener.removeBackground);
		getSettingsElement(R.id.scrollbarButton).setIsOn(listener.showScrollbars);

		// The separator choices are space plus whichever of comma or point is not the decimal
		// marker, so the two can never match.
		if (listener.decimalMarker == MainActivity.POINT)
			getSettingsElement(R.id.thouSepType).setTextValueStringArray(new String[]{listener.getString(R.string.space), listener.getString(R.string.comma)}, listener.separatorType);
		else
			getSettingsElement(R.id.thouSepType).setTextValueStringArray(new String[]{listener.getString(R.string.space), listener.getString(R.string.point)}, listener.separatorType);
		// The separator type row is shown only while separators are switched on.
		if (listener.isSeparator)
			getSettingsElement(R.id.thouSepType).setVisibility(VISIBLE);
		else
			getSettingsElement(R.id.thouSepType).setVisibility(GONE);

		Typeface font = Typeface.createFromAsset(listener.getAssets(), "Roboto-Regular.ttf");
		titleView.setFont(font);

		for (int i = 0; i < element.length; i++) {
			element[i].addSettingsElementListener(listener);
			element[i].setFont(font);
		}
	}

	/**
	 * Linear search by view id; returns null when no row matches.
	 */
	public SettingsElement getSettingsElement(int id) {
		for (int i = 0; i < element.length; i++) {
			if (element[i].getId() == id)
				return element[i];
		}
		return null;
	}

	@Override
	public boolean onTouchEvent (MotionEvent event) {
		// While locked, returning false from both touch methods stops this view from scrolling and
		// from intercepting a row's drag.
		if (scrollLock)
			return false;
		else
			return super.onTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent (MotionEvent event) {
		if (scrollLock)
			return false;
		else
			return super.onInterceptTouchEvent(event);
	}

	public void elementExpand(int index) {
		// A row's top in scroll coordinates is its Y plus titleView.height. If its bottom falls
		// below the visible bottom, the view scrolls just enough to align them: Y 900, title 100,
		// row 300, view height 1000, scrollY 0 gives 1300 > 1000, so it scrolls to 300.
		if (element[index].getY() + titleView.height + element[index].getHeight() > getHeight() + getScrollY()) {
			scrollTo(0, (int) element[index].getY() + element[index].getHeight() + titleView.height - getHeight());
		}
	}

	public void scrollLock(Boolean lock) {
		scrollLock = lock;
	}

	/**
	 * Only COLOR_SELECT rows are collapsed; the scroll position is then reset to the top.
	 */
	public void settingsClosed() {
		for (int i = 0; i < element.length; i++) {
			if (element[i].getType() == SettingsElement.COLOR_SELECT)
				element[i].collapse();
		}
		scrollTo(0, 0);
	}
}
