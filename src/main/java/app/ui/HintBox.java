package app.ui;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import zaltara.percentagecalculator.DimenConverter;
import util.FeedbackUtils;
import shape.RoundRectShape2;
import shape.ShadowDrawable;
import shape.TabPathShape;
import zaltara.percentagecalculator.BaseColorActivity;
import zaltara.percentagecalculator.R;
import UtilitiesPackage.SlidingPanel;

/**
 * A hint bubble with a scrolling message and an OK button, shown inside a SlidingPanel. The
 * context must be a BaseColorActivity because show() and the panel callback cast to it.
 */
public class HintBox extends ViewGroup {

    public interface HintBoxListener {
        void onOptionSelected(int option);
    }

    public interface HintBoxCloseListener {}

    // The view holding the hint text
    private TextView messageView;

    // The OK button
    private TextView okButton;

    // Scroll view for the text view
    private ScrollView scrollView;

    // The listener for clicks
    HintBoxListener listener;

    // The option selected for the hint
    private int option;

    // The width used for the hint box
    int messageWidth = getResources().getDimensionPixelSize(R.dimen.hint_width);

    // The padding amounts added to elements of the box
    int padding, spacing;

    // The popup window used to show the view
    SlidingPanel slidingPanel;

    // Variable for whether to make the hint box large enough to show all text
    boolean infoBox = false;

    // The stored position of the view's anchor
    float anchorX, anchorY;

    // The orientation of the activity before the hint was shown
    int savedOrientation;

    public HintBox(Context context) {
        super(context);
        setLayoutParams(new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // Initialize the sliding panel
        slidingPanel = new SlidingPanel(context);
        slidingPanel.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        slidingPanel.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        slidingPanel.setContentView(this);
        slidingPanel.setCancelable(true);
        slidingPanel.setDraggable(false);
        slidingPanel.setFocusable(false);
        slidingPanel.setDimBehind(true);
        setClipChildren(false);
        slidingPanel.setEnterDuration(200);
        slidingPanel.setExitDuration(200);
        slidingPanel.setDimBehind(true);
        slidingPanel.setClippingEnabled(false);
        slidingPanel.setClipToOutline(true);
        slidingPanel.setOutsideTouchable(false);
        slidingPanel.setOutsideTouchable(false);
        slidingPanel.setCornerRadius(DimenConverter.dpToPx(10));

        slidingPanel.setListener(new SlidingPanel.Listener() {
            @Override
            public void onOpen() {
            }

            @Override
            public void onClose() {}

            @Override
            public void onOpened() {
            }

            // Once OK has closed the box, puts back the orientation that show() saved before
            // locking it. The stored option then goes to the listener 100 ms later.
            @Override
            public void onDismiss() {
                ((BaseColorActivity)getContext())
                        .setRequestedOrientation(savedOrientation);

                if (listener != null) {
                    ((BaseColorActivity) getContext()).getWindow().getDecorView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listener.onOptionSelected(option);
                        }
                    }, 100);
                }
            }
        });

        // Initialize the TextView to show the hint
        messageView = new TextView(context);

        // Initialize the OK button
        okButton = new TextView(context);
        okButton.setText(LanguageManager.getInstance().getString(R.string.ok));

        // Set various properties of the text views
        float textSize = getResources().getDimensionPixelSize(R.dimen.hint_text_size);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        messageView.setGravity(Gravity.START);
        int verticalMargin = getResources().getDimensionPixelSize(R.dimen.hint_text_vertical_margin);
        messageView.setPadding(verticalMargin, 0,verticalMargin, 0);

        okButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        padding = getResources().getDimensionPixelSize(R.dimen.hintbox_padding);
        spacing = getResources().getDimensionPixelSize(R.dimen.hintbox_spacing);
        setPadding(padding, padding, padding, padding);

        // Half the spacing on every side of the OK label.
        okButton.setPadding((int) (spacing  * 0.5f), (int) (spacing * 0.5f),
                (int) (spacing * 0.5f), (int) (spacing * 0.5f));
        okButton.setSoundEffectsEnabled(false);
        okButton.setClickable(true);
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedbackUtils.playClick();

                // Dismiss the panel, which then reports the option
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        slidingPanel.dismiss();
                    }
                }, 200);
            }
        });
        // Initialize the scroll view
        scrollView = new ScrollView(context);

        // Add the message view to the scroll view
        messageView.setLayoutParams(new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        scrollView.addView(messageView);

        // Add the views to the viewgroup
        addView(scrollView);
        addView(okButton);
    }

    public void setHintBoxCloseListener(HintBoxCloseListener closeListener) {

    }

    public void setHintBoxListener(HintBoxListener listener) {
        this.listener = listener;
    }

    public void setIsInfoBox(boolean isInfoBox) {
        this.infoBox = isInfoBox;
    }

    public void setMessageWidth(int width) {
        messageWidth = width;
    }

    /**
     * Reconciles a desired size with the constraints imposed by a MeasureSpec.
     *
     * @param size How big the view wants to be.
     * @param measureSpec Constraints imposed by the parent.
     * @return The resolved size.
     */
    private int resolveMeasuredSize(int size, int measureSpec) {
        // Works like View.resolveSize without the state flags. With size 300, UNSPECIFIED gives
        // 300, AT_MOST 250 gives 250 and EXACTLY 400 gives 400. Any other mode keeps size.
        int result = size;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        switch (specMode) {
            case View.MeasureSpec.UNSPECIFIED:
                result = size;
                break;
            case View.MeasureSpec.AT_MOST:
                result = Math.min(size, specSize);
                break;
            case View.MeasureSpec.EXACTLY:
                result = specSize;
                break;
        }
        return result;
    }

    // Displays the text hint at the given location on the screen
    public void show(String hintText, int option, float x, float y) {
        // Lock the orientation of the activity while the hint is shown
        savedOrientation = ((BaseColorActivity)getContext()).getRequestedOrientation();
        ((BaseColorActivity)getContext()).setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_LOCKED);

        // Save the option
        this.option = option;

        // Get the Roboto Regular font
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "Roboto-Regular.ttf");

        // Set the text of the message view
        messageView.setTypeface(typeface);
        messageView.setText(hintText);

        // Used for fixing the popup location
        int screenWidth = BaseColorActivity.savedViewWidth;
        int screenHeight = BaseColorActivity.savedViewHeight;

        // Measure this viewgroup
        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

        // Measured without constraints so placement can compare the natural size with the screen.
        // onMeasure() caps the message height using anchorY, which show() stores only near its
        // end.
        int popupWidth = getMeasuredWidth();
        int popupHeight = getMeasuredHeight();

        // Used for fixing the popup location
        float edgeMargin = DimenConverter.dpToPx(10); // The spacing between the screen edge and popup

        // Whether the anchor is in the upper half of the screen
        boolean anchorInUpperHalf = y < (BaseColorActivity.savedTopInset + (0.5f * screenHeight));

        // The placement of the box's tab relative to the anchor
        int point;
        // Point codes 0, 1 and 2 put the box to the right of the anchor, centred on it or to its
        // left, all below the anchor. Codes 3, 4 and 5 do the same above the anchor. Code 6
        // centres an info box on the screen and ignores x and y.
        if (infoBox) {
            // Set the sliding panel to be draggable
            slidingPanel.setDraggable(true);
            point = 6;
            x = BaseColorActivity.savedViewWidth * 0.5f;
            y = screenHeight * 0.5f;
        }
        else if (x < (0.5f * screenWidth)) { // Anchor on the left half
            // With screenWidth 1080, edgeMargin 30 and x 200, an 800-wide box ends at 1000, below
            // 1050, so it goes to the right. A 900-wide box would be centred instead.
            if (x + popupWidth < screenWidth - edgeMargin) { // Box fits to the right of the anchor
                if (anchorInUpperHalf) point = 0;
                else point = 3;
            }
            else {  // Box is centered on the anchor
                if (anchorInUpperHalf) point = 1;
                else point = 4;
            }
        }
        else {  // Anchor on the right half
            // Mirror of the left-half test: the box must end at least edgeMargin from the left edge.
            if (x - popupWidth > edgeMargin) { // Box fits to the left of the anchor
                if (anchorInUpperHalf) point = 2;
                else point = 5;
            }
            else {  // Box is centered on the anchor
                if (anchorInUpperHalf) point = 1;
                else point = 4;
            }
        }

        // Get the shape parameters
        float rectCorner = getResources().getDimensionPixelSize(R.dimen.hint_corner_size);
        float tabCorner = getResources().getDimensionPixelSize(R.dimen.hint_tab_corner_size);

        // Set the color of the popup box
        ThemeColors themeColors = ThemeColors.getInstance();
        messageView.setTextColor(themeColors.dialogText);

        float rightAngleLength = getResources().getDimension(R.dimen.slash_length);
        float rightAngleRadius = getResources().getDimension(R.dimen.slash_radius);
        RoundRectShape2 slashShape2 = new RoundRectShape2(rightAngleRadius, rightAngleLength);

        // Give the button a drawable
        ShadowDrawable roundDrawable = new ShadowDrawable(slashShape2);
        roundDrawable.setFillColor(Color.TRANSPARENT);
        roundDrawable.setStrokeColor(themeColors.dialogText);

        // Create a round shape for the ripple mask
        float corners[] = new float[] {7,7,7,7,7,7,7,7};
        RoundRectShape mask = new RoundRectShape(corners, null, null);
        ShapeDrawable maskDrawable = new ShapeDrawable(mask);

        // Add a ripple
        int rippleColor = ResourcesCompat.getColor(getResources(), R.color.bluish_green, null);
        // ColorStateList uses the first matching row. StateSet.NOTHING matches anything, so it
        // must stay last, and it makes the ripple transparent only when no listed state applies.
        int[] colors = new int[]{ rippleColor, rippleColor, rippleColor, Color.TRANSPARENT };
        int[][] states = new int[][]{
                new int[]{ android.R.attr.state_pressed },
                new int[]{ android.R.attr.state_focused },
                new int[]{ android.R.attr.state_enabled },
                StateSet.NOTHING
        };
        ColorStateList rippleList = new ColorStateList(states, colors);
        RippleDrawable rippleDrawable = new RippleDrawable(rippleList, roundDrawable, maskDrawable);

        // Give the text view a drawable
        okButton.setBackground(rippleDrawable);
        okButton.setTextColor(themeColors.dialogText);

        TabPathShape edgePathShape = new TabPathShape(rectCorner,
                point, tabCorner, padding);

        // Give the popup the proper shape
        ShadowDrawable shapeDrawable = new ShadowDrawable(edgePathShape);
        shapeDrawable.setFillColor(themeColors.dialogBackground);
        shapeDrawable.setStrokeColor(themeColors.themeColor);
        slidingPanel.setBackgroundDrawable(shapeDrawable);

        // Set the popup location
        slidingPanel.setAnchorX(x);
        slidingPanel.setAnchorY(y);

        // Shift the box so that its tab sits on the anchor
        switch (point) {
            // Cases 0 and 3 keep x because the box starts at the anchor. The int casts truncate: x
            // 541 with width 601 gives 240.
            case 1:
                x = (int) (x - (0.5f * popupWidth));
                break;
            case 2:
                x -= popupWidth;
                break;
            case 3:
                y -= popupHeight;
                break;
            case 4:
                x = (int) (x - (0.5f * popupWidth));
                y -= popupHeight;
                break;
            case 5:
                x -= popupWidth;
                y -= popupHeight;
                break;
            case 6:
                // Centres the box in the view. With a 1080 by 2000 view and a 600 by 400 box, the
                // corner lands at 240, 800.
                x = BaseColorActivity.savedViewWidth * 0.5f - popupWidth * 0.5f;
                y = BaseColorActivity.savedViewHeight * 0.5f;
                y -= popupHeight * 0.5f;
                break;
            default:
                break;
        }

        // Stored after the shift. onMeasure() reads anchorY to limit the message height.
        this.anchorX = x;
        this.anchorY = y;

        // Show the message box
        slidingPanel.show(Gravity.NO_GRAVITY, anchorX, anchorY);
    }

    /**
     * One spacing above, half a spacing between message and button, and one spacing below: 2.5
     * spacings in total, matching onMeasure(). With spacing 16, message 200 and button 48 this
     * gives 288.
     */
    public int getDesiredHeight() {
        // Get the desired height in pixels
        return spacing + scrollView.getMeasuredHeight() + (int) (spacing * 0.5f) +
                okButton.getMeasuredHeight() + spacing;
    }

    /**
     * One spacing on each side of the wider child.
     */
    public int getDesiredWidth() {
        // Get the desired width in pixels
        return spacing + Math.max(scrollView.getMeasuredWidth(),
                okButton.getMeasuredWidth()) + spacing;
    }

    /**
     * Both children are centred horizontally, and the vertical offsets follow getDesiredHeight().
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Layout the scroll view
        int left = (int) (0.5 * (this.getMeasuredWidth() -
                scrollView.getMeasuredWidth()));
        int top = getPaddingTop() + spacing;
        scrollView.layout(left, top, left + scrollView.getMeasuredWidth(),
                top + scrollView.getMeasuredHeight());

        // Move down
        top += scrollView.getMeasuredHeight() + (int) (spacing * 0.5f);

        // Layout the OK button
        left = (int) (0.5 * (this.getMeasuredWidth() -
                okButton.getMeasuredWidth()));
        okButton.layout(left, top, left + okButton.getMeasuredWidth(),
                top + okButton.getMeasuredHeight());
    }

    /**
     * The button is measured first because its height is subtracted from the room left for the
     * message. With view height 2000, anchorY 500, padding 20 per side, button 48 and spacing 16,
     * the cap is 2000 - 500 - 40 - 48 - 40 = 1372. The message is always exactly messageWidth
     * wide.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Get the label view ideal height
        okButton.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

        // The height left below the anchor for the message
        int maxViewHeight = (int) (BaseColorActivity.savedViewHeight - anchorY -
                getPaddingTop() - getPaddingBottom() -
                okButton.getMeasuredHeight() - (spacing * 2.5f));

        // Set the maximum height
        scrollView.measure(MeasureSpec.makeMeasureSpec(messageWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(maxViewHeight, MeasureSpec.AT_MOST));

        // Get the desired width
        int desiredWidth = getDesiredWidth() + getPaddingLeft() + getPaddingRight();
        int desiredHeight = getDesiredHeight() + getPaddingTop() + getPaddingBottom();
        int actualWidth = resolveMeasuredSize(desiredWidth, widthMeasureSpec);
        int actualHeight = resolveMeasuredSize(desiredHeight, heightMeasureSpec);

        // Measure to the desired height
        setMeasuredDimension(actualWidth, actualHeight);
    }

    /**
     * The pivot setters forward their value to slidingPanel.setX and setY instead, so this view's
     * own pivot never changes.
     */
    @Override
    public void setPivotX(float pivotX) {
        slidingPanel.setAnchorX(pivotX);
    }

    @Override
    public void setPivotY(float pivotY) {
        slidingPanel.setAnchorY(pivotY);
    }

}
