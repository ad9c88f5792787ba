/*
 * Wraps a vertical list of settings rows in a scroll view and wires them to the screen that hosts
 * them. Each setup overload collects every child of the item container except the last into items,
 * gives each row its position and a back-reference, seeds row values from AppSettings and the
 * activity, then attaches every row to the activity with a shared Roboto typeface. findItem and
 * resetItems work on the items array, so setup must run first. While touchLocked is true the view
 * neither intercepts nor handles touches, so it does not scroll.
 */
package SettingsPackage;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import app.ui.AppSettings;

import zaltara.percentagecalculator.CalculatorActivity;
import zaltara.percentagecalculator.FileSelectActivity;
import zaltara.percentagecalculator.R;

public class Settings extends ScrollView {
    public SettingsTitle title;
    SettingsItem[] items;
    LinearLayout itemContainer;
    boolean touchLocked = false;

    public Settings(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Linear scan by view id, first match wins; returns null when no row has the id, and the calls
     * in setup use the result directly, so every id they pass must exist in the layout.
     */
    public SettingsItem findItem(int id) {
        for (SettingsItem item : items) {
            if (item.getId() == id) {
                return item;
            }
        }

        return null;
    }

    /**
     * Only rows of type 3 are collapsed, then the list jumps back to the top.
     */
    public void resetItems() {
        for (SettingsItem item : items) {
            if (item.getType() == 3)
                item.collapse();
        }

        scrollTo(0,0);
    }

    /**
     * Returning false leaves events to the child rows instead of letting the scroll view take them
     * for scrolling.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (touchLocked)
            return false;
        else
            return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (touchLocked)
            return false;
        else
            return super.onTouchEvent(ev);
    }

    public void setup(CalculatorActivity act) {
        itemContainer = (LinearLayout) findViewById(R.id.item_container);
        title = (SettingsTitle) findViewById(R.id.css_title);
        // The last child of the container is not a settings item
        items=new SettingsItem[itemContainer.getChildCount() - 1];

        for (int i=0; i < items.length; i++) {
            // The cast needs every child before the last to be a SettingsItem; the index given
            // matches the child's position.
            items[i]=(SettingsItem) itemContainer.getChildAt(i);
            items[i].setIndex(i);
            items[i].setSettings(this);
        }

        findItem(R.id.css_volume).setSeekValue(AppSettings.volume, 20);
        // The vibration row's value and bound come from AppSettings, cast to int.
        findItem(R.id.css_vibration).setSeekValue((int) AppSettings.vibLength, (int) AppSettings.maxVibLength);
        findItem(R.id.css_precision).setSeekValue(act.settings.precision, 20);
        findItem(R.id.css_text_size_multiplier).setSeekRange(act.settings.textSizeMultiplier, 1, 20);

        findItem(R.id.css_keep_screen_on).setIsOn(act.settings.keepScreenOn);
        findItem(R.id.css_digit_separator).setIsOn(act.settings.isSeparator);
        findItem(R.id.css_remove_background).setIsOn(act.settings.removeBackground);
        findItem(R.id.css_show_scrollbars).setIsOn(act.settings.showScrollbars);
        // The setting stores the opposite flag, so it is negated for the switch.
        findItem(R.id.css_center_calculator).setIsOn(!act.settings.noCenterCalc);

        // Space is always the first option. The second is comma when decimalMarker is 0 (point)
        // and point otherwise. separatorType is an index into these two.
        if (act.settings.decimalMarker == 0)
            findItem(R.id.css_separator_type).setOptions(new String[] {act.getString(R.string.space), act.getString(R.string.comma)}, act.settings.separatorType);
        else
            findItem(R.id.css_separator_type).setOptions(new String[] {act.getString(R.string.space), act.getString(R.string.point)}, act.settings.separatorType);

        // The separator type row is shown only while digit separators are on; GONE also frees its
        // space.
        if (act.settings.isSeparator)
            findItem(R.id.css_separator_type).setVisibility(VISIBLE);
        else
            findItem(R.id.css_separator_type).setVisibility(GONE);

        // Loaded once per setup and shared, so the title and all rows use the same typeface
        // instance.
        Typeface typeface = Typeface.createFromAsset(act.getAssets(),"Roboto-Regular.ttf");

        title.setFont(typeface);

        for (SettingsItem item : items) {
            // Rows are attached only after their values are set above.
            item.attach(act);
            item.setFont(typeface);
        }
    }

    public void setup(FileSelectActivity act) {
        // Called before the AppSettings static fields are read below.
        AppSettings.getInstance();

        itemContainer = (LinearLayout) findViewById(R.id.item_container);
        title = (SettingsTitle) findViewById(R.id.css_title);
        // The last child of the container is not a settings item
        items=new SettingsItem[itemContainer.getChildCount() - 1];

        for (int i=0; i < items.length; i++) {
            items[i]=(SettingsItem) itemContainer.getChildAt(i);
            items[i].setIndex(i);
            items[i].setSettings(this);
        }

        findItem(R.id.css_volume).setSeekValue(AppSettings.volume, 20);
        findItem(R.id.css_vibration).setSeekValue((int) AppSettings.vibLength, (int) AppSettings.maxVibLength);

        int arraySize = 0;

        // The column count follows the orientation at setup time, portrait or landscape.
        if (act.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            arraySize = act.currentFolder.getPortraitColumns();
        else
            arraySize = act.currentFolder.getLandscapeColumns();

        findItem(R.id.itemsPerRowCount).setSeekRange(arraySize, 1, 20);

        // Only the rows get the typeface here; unlike the calculator setup, the title's font is
        // not set.
        Typeface typeface = Typeface.createFromAsset(act.getAssets(),"Roboto-Regular.ttf");

        for (SettingsItem item : items) {
            item.attach(act);
            item.setFont(typeface);
        }
    }
}
