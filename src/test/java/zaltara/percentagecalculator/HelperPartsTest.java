/*
 * Robolectric tests that drive helper classes directly, building an activity, drawable or binder
 * and asserting on spans, parsed numbers, binder replies, outlines or popup state. The html helper
 * serves the first test, and the fading icon test advances a clock through Start.idle so frames
 * arrive in time order.
 */
package zaltara.percentagecalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Outline;
import android.graphics.Rect;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.text.SpannableString;
import android.widget.PopupWindow;

import app.html.HtmlText;
import app.ui.NumberUtils;

import java.io.StringReader;
import java.math.BigDecimal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;
import org.xml.sax.InputSource;

/** Helper parts that no screen reaches with such input: the HTML renderer, number parsing, binder proxies, shapes and floating icons. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HelperPartsTest {

    static SpannableString html(Activity activity, String source) {
        HtmlText text = new HtmlText(activity.getResources(), R.raw.name_value);
        // The field named root is set to null before parsing, so the spans come from the given
        // markup string alone.
        ReflectionHelpers.setField(text, "root", null);
        text.parseSource(new InputSource(new StringReader(source)));
        return text.toSpannable(activity);
    }

    @Test
    public void letterListsStartAtAAndALinkNoAppOpensIsIgnored() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SpannableString text = html(activity, "<ol type=\"A\"><li>one</li><li>two</li></ol><ol type=\"a\"><li>three</li></ol>");
        // The upper-case list labels its two items A. and B.; the lower-case list begins again at
        // a.
        span.ListNumberSpan[] items = text.getSpans(0, text.length(), span.ListNumberSpan.class);
        assertEquals("A.", ReflectionHelpers.getField(items[0], "label"));
        assertEquals("B.", ReflectionHelpers.getField(items[1], "label"));
        assertEquals("a.", ReflectionHelpers.getField(items[2], "label"));

        // With checkActivities on, Robolectric throws when an intent resolves to no activity, so
        // the click finishing without an exception is the check here.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        text = html(activity, "<p><a href=\"help/more.html\">more</a></p>");
        text.getSpans(0, text.length(), span.ClickSpan.class)[0].onClick(null);
    }

    @Test
    public void adjacentGroupSpacesAreAllStripped() {
        assertTrue(NumberUtils.isNumeric("1\u2009\u20092\ue921\ue921345,5"));
        assertEquals(new BigDecimal("12345.5"), NumberUtils.toBigDecimal("1\u2009\u20092\ue921\ue921345,5"));
    }

    @Test
    public void theAdIdProxySendsTheFlagItIsGiven() throws Exception {
        // A local binder checks the interface token, reads the int flag and writes it straight
        // back, so the proxy's return value shows which flag it sent.
        Binder service = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                data.enforceInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                int flag = data.readInt();
                reply.writeNoException();
                reply.writeInt(flag);
                return true;
            }
        };
        // The proxy is built by reflection around the local binder; false and true must each come
        // back unchanged.
        quararix.AdIdService proxy = ReflectionHelpers.callConstructor(quararix.AdIdServiceProxy.class,
                ReflectionHelpers.ClassParameter.from(IBinder.class, service));
        assertFalse(proxy.sendBooleanFlag(false));
        assertTrue(proxy.sendBooleanFlag(true));
    }

    @Test
    public void aShadowShapeFollowsInsetsSetAfterItsBoundsInDrawingAndOutline() {
        shape.ShadowDrawable drawable = new shape.ShadowDrawable(new shape.RoundRectShape2(0, 4));
        drawable.setBounds(10, 20, 110, 70);
        // Insets set after setBounds must still count: bounds from 20 to 70 less 8 at top and
        // bottom give an outline from 28 to 62, keeping the full width from 10 to 110.
        drawable.setInsets(0, 8, 0, 8);
        Outline outline = new Outline();
        drawable.getOutline(outline);
        Rect rect = new Rect();
        assertTrue(outline.getRect(rect));
        assertEquals(new Rect(10, 28, 110, 62), rect);
    }

    @Test
    public void aHandleShownAgainWhileFadingOutStaysShown() {
        Activity activity = ScreenViewsTest.activity(); // frames follow the clock, so the fades take their time
        ui.SettingsBaseView icon = new ui.SettingsBaseView(activity, 20, 20, 0);
        icon.show(0, 0, activity.getWindow().getDecorView());
        Start.idle(300);
        // Hidden 300 ms after showing and shown again 100 ms into the fade-out; after another 300
        // ms the popup must be showing at full alpha.
        icon.hide();
        Start.idle(100);
        icon.show(0, 0, activity.getWindow().getDecorView());
        Start.idle(300);
        assertTrue(ReflectionHelpers.<PopupWindow>getField(icon, "popup").isShowing());
        assertEquals(1f, icon.getAlpha(), 0.01f);
    }
}
