package app.html;

import android.content.Context;
import android.text.SpannableStringBuilder;

/**
 * A run of text between tags. Whitespace runs collapse to one space, and a space is dropped where
 * the text already ends with whitespace, as in HTML.
 */
public class TextNode extends HtmlNode {
    final String content;

    public TextNode(String content) {
        super("#text", null);
        this.content = content;
    }

    @Override
    public int render(HtmlText doc, Context c, SpannableStringBuilder text, int neededNewlines) {
        String s = content.replaceAll("\\s+", " ");
        if (s.startsWith(" ") && (text.length() == 0 || Character.isWhitespace(text.charAt(text.length() - 1))))
            s = s.substring(1);
        if (s.isEmpty())
            return neededNewlines;

        text.append(s);
        return 0;
    }
}
