/*
 * Renders a parsed HTML-like tree into a SpannableStringBuilder for display on Android. Each node
 * holds a tag, its SAX attributes and its children. render walks the tree depth-first: it appends
 * the children's text first, then lays spans over the range they produced, so inner spans are set
 * before outer ones. A count of trailing line breaks passes through every render call, so block
 * tags add only the newlines still missing. List numbering state lives on the HtmlText passed in,
 * and ol and ul save and restore it around their children.
 */
package app.html;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AlignmentSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.xml.sax.Attributes;

import span.ClickSpan;
import span.ListIndentSpan;
import span.ListNumberSpan;
import util.FeedbackUtils;
import zaltara.percentagecalculator.R;

/**
 * One element of the tree. render matches tag exactly against a fixed set and has no default
 * branch, so any other tag, including case variants, produces no text and drops its children too.
 */
public class HtmlNode {
    String tag;
    /**
     * Null for the synthetic html node that HtmlText creates for text before any element;
     * applyAttributes checks for this, but the ol and li branches read it directly.
     */
    Attributes attributes;
    ArrayList<HtmlNode> children;

    public HtmlNode(String tag, Attributes attributes) {
        this.children = new ArrayList<>();
        this.tag = tag;
        this.attributes = attributes;
    }


    private String lowerAlphaLabel(int counter) {
        // Locale.ENGLISH makes the lowercasing independent of the device locale, so "I" always
        // becomes "i".
        return alphaLabel(counter).toLowerCase(Locale.ENGLISH);
    }

    private String lowerRomanLabel(int counter) {
        return romanLabel(counter).toLowerCase(Locale.ENGLISH);
    }

    /**
     * Zero-based bijective base-26 label, with the last letter taken first and the higher letters
     * prepended. For example, 0 gives "A.", 25 gives "Z.", 26 gives "AA." (r=1, decremented to 0),
     * 27 gives "AB.", 701 gives "ZZ." and 702 gives "AAA.". A negative counter gives "err" with no
     * period.
     */
    private String alphaLabel(int counter) {
        if (counter <0) return "err";
        StringBuilder label = new StringBuilder(
                String.valueOf((char) (65+counter%26)));
        int r = counter/26;
        while (r>0) {
            r--;
            label.insert(0,(char) (65 + (r%26)));
            r=r/26;
        }

        return label.append(".").toString();
    }

    /**
     * Greedy subtraction from the largest value down, with the subtractive pairs placed between
     * their neighbours. For example, 1994 gives M, CM, XC, IV, so "MCMXCIV.". Zero or a negative
     * counter gives just ".", and values of 4000 or more repeat M.
     */
    private String romanLabel(int counter) {
        StringBuilder label = new StringBuilder();
        int r = counter;
        while (r>=1000) {
            label.append("M");
            r-=1000;
        }
        while (r>=900) {
            label.append("CM");
            r-=900;
        }
        while (r>=500) {
            label.append("D");
            r-=500;
        }
        while (r>=400) {
            label.append("CD");
            r-=400;
        }
        while (r>=100) {
            label.append("C");
            r-=100;
        }
        while (r>=90) {
            label.append("XC");
            r-=90;
        }
        while (r>=50) {
            label.append("L");
            r-=50;
        }
        while (r>=40) {
            label.append("XL");
            r-=40;
        }
        while (r>=10) {
            label.append("X");
            r-=10;
        }
        while (r>=9) {
            label.append("IX");
            r-=9;
        }
        while (r>=5) {
            label.append("V");
            r-=5;
        }
        while (r>=4) {
            label.append("IV");
            r-=4;
        }
        while (r>=1) {
            label.append("I");
            r-=1;
        }
        return label.append(".").toString();
    }

    public void addChild(HtmlNode child) {
        children.add(child);
    }

    // Drops one trailing non-newline whitespace character, then appends the given number of newlines.
    public void ensureNewlines(SpannableStringBuilder text, int required) {
        // The trim runs even when required is zero or negative, in which case nothing is appended.
        // For example, text ending "x " with required 2 becomes "x\n\n", and with required -1 it
        // becomes "x".
        if (text.length() > 0) {
            // codePointBefore and charCount together remove a whole surrogate pair if the last
            // character is one. Only one whitespace character is dropped, never a newline.
            int lastCharacter = Character.codePointBefore(text, text.length());
            if (Character.isWhitespace(lastCharacter) && lastCharacter != '\n')
                text.delete(text.length() - Character.charCount(lastCharacter), text.length());
        }
        int i = 0;
        while (i < required) {
            text.append('\n');
            i++;
        }
    }

    // Returns the number of line breaks that the rendered text now ends with.
    public int render(HtmlText doc, Context c, SpannableStringBuilder text, int neededNewlines) {
        switch (tag) {
            case "body":
            case "html":
            case "span":
                // Inline containers only render their children and apply attributes; they add no
                // line breaks of their own.
                int startChar = text.length();
                Iterator childIterator = children.iterator();

                while (childIterator.hasNext()) {
                    HtmlNode child = (HtmlNode) childIterator.next();
                    neededNewlines = child.render(doc, c, text, neededNewlines);
                }

                applyAttributes(c, text, startChar, text.length());
                break;
            case "div":
                // A div needs its text to start on a fresh line. With a count of 0 this appends
                // one newline, and with 1 or more it appends none; Math.max records that at least
                // one break now ends the text.
                ensureNewlines(text, 1 - neededNewlines);
                neededNewlines = Math.max(1, neededNewlines);
                startChar = text.length();
                childIterator = children.iterator();

                while (childIterator.hasNext()) {
                    HtmlNode child = (HtmlNode) childIterator.next();
                    neededNewlines = child.render(doc, c, text, neededNewlines);
                }

                applyAttributes(c, text, startChar, text.length());
                // Repeated after the children so that whatever follows the div also starts on a
                // new line.
                ensureNewlines(text, 1 - neededNewlines);
                neededNewlines = Math.max(1, neededNewlines);
                break;
            case "br":
                // br appends one newline and returns the incoming count unchanged.
                startChar = text.length();
                text.append('\n');
                applyAttributes(c, text, startChar, text.length());
                break;
            case "p":
                // A paragraph needs a blank line before and after it. A count of 0 appends two
                // newlines, and a count of 1 appends one.
                ensureNewlines(text, 2 - neededNewlines);
                neededNewlines = Math.max(2, neededNewlines);
                startChar = text.length();
                childIterator = children.iterator();

                while (childIterator.hasNext()) {
                    HtmlNode child = (HtmlNode) childIterator.next();
                    neededNewlines = child.render(doc, c, text, neededNewlines);
                }

                applyAttributes(c, text, startChar, text.length());
                ensureNewlines(text, 2 - neededNewlines);
                neededNewlines = Math.max(2, neededNewlines);
                break;
            case "b":
                startChar = text.length();
                childIterator = children.iterator();
                while (childIterator.hasNext()) {
                    HtmlNode child = (HtmlNode) childIterator.next();
                    neededNewlines = child.render(doc, c, text, neededNewlines);
                }
                // SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended later at the span's end from
                // picking up the bold style.
                text.setSpan(new StyleSpan(Typeface.BOLD), startChar, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                applyAttributes(c, text, startChar, text.length());
                break;
            case "a":
                // The link itself is added by applyAttributes when the node carries href; this
                // branch only renders the children.
                startChar = text.length();
                try {
                    childIterator = children.iterator();

                    while (childIterator.hasNext()) {
                        HtmlNode child = (HtmlNode) childIterator.next();
                        neededNewlines = child.render(doc, c, text, neededNewlines);
                    }
                }catch (Throwable ex){
                    throw ex;
                }
                applyAttributes(c, text, startChar, text.length());
                break;
            case "ol":
                // A missing start or type defaults to "1". Integer.parseInt throws
                // NumberFormatException for a non-numeric start, and it propagates out of render.
                String start = attributes.getValue("start");
                String type = attributes.getValue("type");

                if (start == null)
                    start = "1";
                if (type == null)
                    type = "1";

                // The outer list is saved before the children render and restored right after, so
                // a nested list does not disturb the outer list's numbering. The push and pop must
                // stay paired.
                doc.listStack.push(doc.currentList);
                doc.currentList = new HtmlText.ListCounter(Integer.parseInt(start), type);
                ensureNewlines(text, 2 - neededNewlines);
                neededNewlines = Math.max(2, neededNewlines);
                startChar = text.length();
                childIterator = children.iterator();
                while (childIterator.hasNext()) {
                    HtmlNode child = (HtmlNode) childIterator.next();
                    neededNewlines = child.render(doc, c, text, neededNewlines);
                }
                doc.currentList = doc.listStack.pop();
                applyAttributes(c, text, startChar, text.length());
                ensureNewlines(text, 2 - neededNewlines);
                neededNewlines = Math.max(2, neededNewlines);
                break;
            case "ul":
                doc.listStack.push(doc.currentList);
                // A null currentList is how li tells that it sits in an unordered list.
                doc.currentList = null;
                ensureNewlines(text, 2 - neededNewlines);
                neededNewlines = Math.max(2, neededNewlines);
                startChar = text.length();
                childIterator = children.iterator();
                while (childIterator.hasNext()) {
                    HtmlNode child = (HtmlNode) childIterator.next();
                    neededNewlines = child.render(doc, c, text, neededNewlines);
                }
                doc.currentList = doc.listStack.pop();
                applyAttributes(c, text, startChar, text.length());
                ensureNewlines(text, 2 - neededNewlines);
                neededNewlines = Math.max(2, neededNewlines);
                break;
            case "li":
                ensureNewlines(text, 1 - neededNewlines);
                neededNewlines = Math.max(1, neededNewlines);
                startChar = text.length();
                // The children render before the label is chosen. Any nested list inside the item
                // has already restored currentList by the time its counter is read.
                Iterator itemChildIterator = children.iterator();
                while (itemChildIterator.hasNext()) {
                    HtmlNode child = (HtmlNode) itemChildIterator.next();
                    neededNewlines = child.render(doc, c, text, neededNewlines);
                }
                String label;
                if (doc.currentList == null) {
                    // dimension resources of the unordered list item
                    int indent = c.getResources().getDimensionPixelSize(R.dimen.html_ul_indent);
                    int gap = c.getResources().getDimensionPixelSize(R.dimen.html_ul_gap);
                    text.setSpan(new ListIndentSpan(gap, indent), startChar, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    // A value attribute resets the counter for this item and the ones after it.
                    // For example, start=1 with items carrying value=5 and then no value are
                    // numbered 5 and 6.
                    String value = attributes.getValue("value");
                    if (value != null)
                        doc.currentList.setCounter(Integer.parseInt(value));
                    int counter = doc.currentList.getCounter();
                    switch (doc.currentList.listType) {
                        case "a":
                            // alphaLabel is zero-based, so the one-based counter is shifted:
                            // counter 1 gives "a.", and 27 gives "aa.".
                            label = lowerAlphaLabel(counter - 1);
                            break;
                        case "A":
                            label = alphaLabel(counter - 1);
                            break;
                        case "I":
                            // Roman labels use the counter as is, so 4 gives "IV.".
                            label = romanLabel(counter);
                            break;
                        case "i":
                            label = lowerRomanLabel(counter);
                            break;
                        default:
                            // Any other type, including the default "1", gives a decimal label
                            // such as "3.".
                            label = doc.currentList.getCounter() + ".";
                    }
                    // The increment comes after the label is built, so the next li gets the
                    // following number.
                    doc.currentList.setCounter(doc.currentList.getCounter() + 1);
                    // dimension resource of the ordered list item
                    int indent = c.getResources().getDimensionPixelSize(R.dimen.html_ol_indent);
                    text.setSpan(new ListNumberSpan(indent, label), startChar, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                applyAttributes(c, text, startChar, text.length());
                ensureNewlines(text, 1 - neededNewlines);
                neededNewlines = Math.max(1, neededNewlines);
                break;
            case "h3":
                ensureNewlines(text, 2 - neededNewlines);
                neededNewlines = Math.max(2, neededNewlines);
                startChar = text.length();
                childIterator = children.iterator();
                while (childIterator.hasNext()) {
                    HtmlNode child = (HtmlNode) childIterator.next();
                    neededNewlines = child.render(doc, c, text, neededNewlines);
                }
                // The heading text is scaled to 1.17 times the surrounding size and made bold.
                text.setSpan(new RelativeSizeSpan(1.17f), startChar, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                text.setSpan(new StyleSpan(Typeface.BOLD), startChar, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                applyAttributes(c, text, startChar, text.length());
                ensureNewlines(text, 2 - neededNewlines);
                neededNewlines = Math.max(2, neededNewlines);
        }
        return neededNewlines;
    }

    /**
     * The fourth argument is an end offset into text, not a count; every caller passes
     * text.length().
     */
    public void applyAttributes(Context c, SpannableStringBuilder text, int startChar, int length) {
        if (attributes != null) {
            for (int n = 0; n < attributes.getLength(); n++) {
                String attr = attributes.getLocalName(n);
                String value = attributes.getValue(n);
                switch (attr) {
                    case "align":
                        Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
                        // Only the exact values "center" and "right" change the alignment; "left"
                        // or anything else gives ALIGN_NORMAL. ALIGN_OPPOSITE is the right edge in
                        // left-to-right text.
                        if (value.equals("center"))
                            alignment = Layout.Alignment.ALIGN_CENTER;
                        if (value.equals("right"))
                            alignment = Layout.Alignment.ALIGN_OPPOSITE;
                        text.setSpan(new AlignmentSpan.Standard(alignment), startChar, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;
                    case "href":
                        text.setSpan(new UnderlineSpan(), startChar, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // The listener captures value and c. A tap plays the click feedback, then
                        // asks the system to open the URI with an ACTION_VIEW intent.
                        text.setSpan(new ClickSpan(new ClickSpan.ClickListener() {
                            @Override
                            public void onClick() {
                                FeedbackUtils.playClick();
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(value));
                                try {
                                    c.startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    // No app opens this link, so the tap does nothing.
                                }
                            }
                        }), startChar, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;
                }
            }
        }
    }

}
