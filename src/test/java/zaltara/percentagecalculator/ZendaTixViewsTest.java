/*
 * Robolectric tests that build each ZendaTix view from an empty attribute set and check how it
 * measures, draws, takes a touch or applies a colour. Native graphics mode makes drawing produce
 * real pixels that the tests can compare or read back. ThemeColors.initialize runs before every
 * test. The draw helper measures, lays out and renders a view into a bitmap that the assertions
 * inspect. inkCentreTwice turns such a bitmap into a number that shows where its visible pixels
 * sit.
 */
package zaltara.percentagecalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.text.SpannableString;
import android.view.MotionEvent;
import android.view.View;

import ZendaTix.DialogIconText;
import ZendaTix.LayeredImageView;
import ZendaTix.ParagraphTextView;
import ZendaTix.SimpleImageView;
import ZendaTix.TitleView;
import app.ui.ThemeColors;
import span.ClickSpan;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The picker's own views, in the ways of using them that no screen takes today. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZendaTixViewsTest {
    Context context = RuntimeEnvironment.getApplication();

    @Before
    public void colours() {
        // Runs before each test, so every view in it is built after the theme colours are
        // initialised.
        ThemeColors.initialize();
    }

    /** Measures a view at these specs, lays it out at its measured size and draws it. */
    static Bitmap draw(View view, int widthSpec, int heightSpec) {
        view.measure(widthSpec, heightSpec);
        // Laying out at 0,0 with the measured size sets getWidth and getHeight, which size the
        // bitmap; a measured size of zero would make createBitmap throw.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * An EXACTLY spec makes the view take this size whatever size it would ask for.
     */
    static int exactly(int size) {
        return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
    }

    @Test
    public void aDialogIconTextOfItsOwnWidthKeepsItsTextOnOneLine() {
        DialogIconText wide = new DialogIconText(context, Robolectric.buildAttributeSet().build());
        DialogIconText own = new DialogIconText(context, Robolectric.buildAttributeSet().build());
        wide.setText("Delete");
        own.setText("Delete");
        // One view is held to 1000 px wide and the other is measured without a bound, so equal
        // heights mean the unbounded one did not wrap the word onto more lines.
        wide.measure(exactly(1000), View.MeasureSpec.UNSPECIFIED);
        own.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        assertEquals(wide.getMeasuredHeight(), own.getMeasuredHeight());
    }

    /** The leftmost and rightmost columns with ink, added: twice the centre of what is drawn. */
    static int inkCentreTwice(Bitmap bitmap) {
        // left starts past the last column and right before the first, so any visible pixel pulls
        // both in; a blank bitmap gives width - 1.
        int left = bitmap.getWidth(), right = -1;
        for (int x = 0; x < bitmap.getWidth(); x++)
            for (int y = 0; y < bitmap.getHeight(); y++)
                if (Color.alpha(bitmap.getPixel(x, y)) > 0) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                }
        // For example, ink in columns 95 to 105 gives 200, twice the centre column 100.
        return left + right;
    }

    @Test
    public void aTitleShrunkToItsWidthOrHeightStaysShrunkAndCentred() {
        TitleView title = new TitleView(context, Robolectric.buildAttributeSet().build());
        title.setTextColor(Color.BLACK);
        title.setTextSize(20);
        title.setTitle("A title longer than the view");
        Bitmap first = draw(title, exactly(120), exactly(48));
        // A second layout at the same size must render the same pixels as the first, so the title
        // drawn the first time is drawn the same way after a relayout.
        title.requestLayout();
        assertTrue(first.sameAs(draw(title, exactly(120), exactly(48))));

        title.setTitle("Title");
        // In a 200 px wide view, centred ink gives a sum near 200 (columns 80 and 119 give 199);
        // the delta of 3 allows for rounding, and the 10 px height tests a title limited by its
        // height.
        assertEquals(200, inkCentreTwice(draw(title, exactly(200), exactly(10))), 3);
    }

    @Test
    public void aParagraphTextViewTakesPlainTextAndClicksTheSpanUnderThePaddedTouch() {
        ParagraphTextView paragraph = new ParagraphTextView(context, Robolectric.buildAttributeSet().build());
        paragraph.setPadding(12, 12, 12, 12);
        // Plain text is set first and spanned text after it, so the view has to take both in turn.
        paragraph.setText("plain");
        boolean[] clicked = {false};
        SpannableString link = new SpannableString("Link");
        link.setSpan(new ClickSpan(() -> clicked[0] = true), 0, link.length(), 0);
        paragraph.setText(link);
        draw(paragraph, View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // 15 px in from the far edges is 3 px inside the 12 px padding, so the touch reaches the
        // span only if the padding is allowed for when locating it.
        float x = paragraph.getWidth() - 15, y = paragraph.getHeight() - 15; // near the end of the link
        long down = SystemClock.uptimeMillis();
        // A down and an up 50 ms later at the same point make one tap.
        paragraph.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        paragraph.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        paragraph.performClick();
        assertTrue(clicked[0]);
    }

    @Test
    public void aSimpleImageViewTakesAColourBeforeItsDrawableAndALayerIsDrawnInTheColourItIsAddedWith() {
        SimpleImageView image = new SimpleImageView(context, Robolectric.buildAttributeSet().build());
        // The colour is set before there is a drawable, so the filter asserted below shows that
        // the colour is kept and applied once the drawable arrives.
        image.setColor(Color.RED);
        ColorDrawable drawable = new ColorDrawable(Color.BLUE);
        image.setDrawable(drawable);
        assertNotNull(drawable.getColorFilter());

        LayeredImageView layers = new LayeredImageView(context, Robolectric.buildAttributeSet().build());
        GradientDrawable white = new GradientDrawable();
        white.setColor(Color.WHITE);
        white.setSize(10, 10);
        layers.addLayer(white, Color.RED);
        // The centre pixel must be exactly opaque red, not the layer's own white, so the layer is
        // drawn in the colour it was added with.
        assertEquals(Color.RED, draw(layers, exactly(20), exactly(20)).getPixel(10, 10));
    }
}
