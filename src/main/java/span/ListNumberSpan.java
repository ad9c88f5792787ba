package span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;

/**
 * Indents an ordered list item by indent and draws its label ("3.", "c.", "iv.") before the text
 * on its first line.
 */
public class ListNumberSpan implements LeadingMarginSpan {
    final int indent;
    final String label;

    public ListNumberSpan(int indent, String label) {
        this.indent = indent;
        this.label = label;
    }

    @Override
    public int getLeadingMargin(boolean first) {
        return indent;
    }

    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom,
                                  CharSequence text, int start, int end, boolean first, Layout layout) {
        if (((Spanned) text).getSpanStart(this) == start)
            ListIndentSpan.drawLabel(c, p, x, dir, baseline, indent, p.measureText(" "), label);
    }
}
