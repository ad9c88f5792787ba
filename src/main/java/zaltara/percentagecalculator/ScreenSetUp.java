/*
 * Sizes and styles the calculator screen once, after its first layout pass, when views have real
 * widths and heights to measure. The listener unregisters itself, loads the Roboto font from
 * assets, and sets it on the legal links, input boxes, backgrounds and keypad. It then derives
 * text sizes from measured view dimensions, dividing pixel values by MainActivity.scaledDensity to
 * get the sp units setTextSize expects. The text_size and key fields are reused as scratch across
 * steps. Last, it hands off to the activity's own screen, colour, menu and focus setup methods.
 */
package zaltara.percentagecalculator;

import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.StateSet;
import android.view.ViewTreeObserver;
import android.widget.TextView;

//listens for the app's first layout call and does some measuring and initialising of variables
public class ScreenSetUp implements ViewTreeObserver.OnGlobalLayoutListener {
	MainActivity activity;
	Typeface font;
	TextView key;
	float text_size;

	public ScreenSetUp(MainActivity incActivity) {
		activity = incActivity;
	}

	@Override
	//listens for global layout - done once, when app layout first initialised
	public void onGlobalLayout() {
		// Removed first because the setTextSize calls below trigger more layout passes, which
		// would otherwise run this method again.
		activity.findViewById(R.id.top_level).getViewTreeObserver().removeOnGlobalLayoutListener(this);
		font = Typeface.createFromAsset(activity.getAssets(), "Roboto-Regular.ttf");

		//sets fonts for privacy policy and consent form link
		TextView legal_notice = ((TextView)activity.findViewById(R.id.privacyPolicyShow));
		legal_notice.setTypeface(font);
		// Link text is 5.5% of the link view's width; for example a 600 px wide view with
		// scaledDensity 2 gives 600 * 0.055 / 2 = 16.5 sp.
		text_size = legal_notice.getWidth() * 0.055f / MainActivity.scaledDensity;
		legal_notice.setTextSize(text_size);
		legal_notice = ((TextView)activity.findViewById(R.id.consentChange));
		legal_notice.setTypeface(font);
		legal_notice.setTextSize(text_size);

		//sets the link colours
		if (activity.consentChange != null || activity.privacyPolicy != null) {
			// State sets are matched in order, so the pressed entry must come first;
			// StateSet.NOTHING matches any state and supplies the normal link colour.
			ColorStateList link_color_select = new ColorStateList(
					new int[][]{
							new int[]{android.R.attr.state_pressed},
							StateSet.NOTHING
					},
					new int[]{
							activity.getResources().getColor(R.color.linkPressed),
							activity.getResources().getColor(R.color.link)
					}
			);
			if (activity.consentChange !=null)
				activity.consentChange.setTextColor(link_color_select);
			if (activity.privacyPolicy !=null)
				activity.privacyPolicy.setTextColor(link_color_select);
		}

		//sets fonts for various elements
		activity.initialBox.setFont(font);
		activity.percentBox.setFont(font);
		activity.changeBox.setFont(font);
		activity.finalBox.setFont(font);
		activity.initialBackground.setTypeface(font);
		activity.percentBackground.setTypeface(font);
		activity.changeBackgroud.setTypeface(font);
		activity.finalBackground.setTypeface(font);

		Paint paint = new Paint();
		key = ((TextView)activity.findViewById(R.id.settings_button));
		key.setTypeface(font);
		// Measuring uses a copy of the key's paint, so it carries the typeface just set without
		// changing the view's own paint.
		paint.set(key.getPaint());
		text_size = TextSize.textSizeForHeight(key.getText().toString(), paint, key.getHeight() * 0.3f);
		text_size /= MainActivity.scaledDensity;
		key.setTextSize(text_size);

		activity.incDecBox.setTypeface(font);
		paint.set(activity.incDecBox.getPaint());
		// A sample "H" is measured instead of the box's current text, so the size depends only on
		// the box height.
		text_size = TextSize.textSizeForHeight("H", paint, activity.incDecBox.getHeight() * 0.3f);
		text_size /= MainActivity.scaledDensity;
		activity.incDecBox.setTextSize(text_size);

		//decimal point marker changes on locale
		if (activity.decimalMarker == MainActivity.POINT)
			((TextView)activity.findViewById(R.id.key_dp)).setText("\u00b7");
		else
			((TextView)activity.findViewById(R.id.key_dp)).setText("\u1808");

		//sets size of the AC key
		key = ((TextView)activity.findViewById(R.id.key_AC));
		key.setTypeface(font);
		paint.set(key.getPaint());
		// The AC label must fit within 40% of the key width and 30% of its height. This value
		// stays in text_size and is reused by every setButton call below, so all of those keys
		// share the AC key's size.
		text_size = TextSize.textSizeForRect("AC", paint, key.getWidth() * 0.4f, key.getHeight() * 0.3f);
		text_size /= MainActivity.scaledDensity;
		key.setTextSize(text_size);

		//sets sizes for other keys
		setButton(R.id.key_0);
		setButton(R.id.key_1);
		setButton(R.id.key_2);
		setButton(R.id.key_3);
		setButton(R.id.key_4);
		setButton(R.id.key_5);
		setButton(R.id.key_6);
		setButton(R.id.key_7);
		setButton(R.id.key_8);
		setButton(R.id.key_9);
		setButton(R.id.key_delete);
		setButton(R.id.key_enter);
		setButton(R.id.key_dp);
		setButton(R.id.key_left);
		setButton(R.id.key_right);

		// Runs only after all fonts and key sizes are applied, because the activity's setup steps
		// below follow the finished sizing.
		activity.setBackgroundTextSizes();

		activity.setScreen(true);
		activity.setColors();
		activity.setMenuColors();
		activity.setIncDecBox();
		activity.setFocusDirections();
	}

	/**
	 * Applies the shared font and the most recently computed text_size to one key, overwriting the
	 * key field.
	 */
	public void setButton(int id) {
		key = (TextView)activity.findViewById(id);
		key.setTypeface(font);
		key.setTextSize(text_size);
	}
}
