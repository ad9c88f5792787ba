/*
 * A leading-margin span for bulleted items that reserves indent on every line and paints the
 * bullet once. ListNumberSpan reuses drawLabel for its own labels.
 */
package span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;

/**
 * Indents a list item by indent and draws a bullet ending gap before the text on its first line.
 */
public class ListIndentSpan implements LeadingMarginSpan {
    final int gap, indent;

    public ListIndentSpan(int gap, int indent) {
        this.gap = gap;
        this.indent = indent;
    }

    @Override
    public int getLeadingMargin(boolean first) {
        return indent;
    }

    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom,
                                  CharSequence text, int start, int end, boolean first, Layout layout) {
        // Only the line where the span begins gets the bullet, so wrapped lines stay blank.
        if (((Spanned) text).getSpanStart(this) == start)
            drawLabel(c, p, x, dir, baseline, indent, gap, "\u2022");
    }

    static void drawLabel(Canvas c, Paint p, int x, int dir, int baseline, int indent, float gap, String label) {
        float width = p.measureText(label);
        // For left-to-right text the label ends gap before the text: x 0, indent 40, gap 8 and
        // width 10 draw it at 22.
        c.drawText(label, dir > 0 ? x + indent - gap - width : x - indent + gap, baseline, p);
    }
}
