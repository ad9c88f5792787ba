/*
 * Parses an HTML raw resource with the TagSoup SAX parser into a tree of HtmlNode objects and
 * renders that tree on demand as a SpannableString. During parsing, root holds the element
 * currently open and nodeStack holds its ancestors; after endDocument, root is the outermost node.
 * listStack and currentList carry ordered-list numbering through HtmlNode.render and are reset at
 * the start of each toSpannable call, so the same tree can be rendered more than once.
 */
package app.html;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;

import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class HtmlText {
    /**
     * A null currentList means no list or an unordered list is open; listStack holds the outer
     * lists' state while nested lists render.
     */
    Stack<ListCounter> listStack = new Stack<>();
    public ListCounter currentList;
    HtmlNode root;

    public HtmlText(Resources resources, int textRawResourceId) {
        InputSource inputSource = new InputSource(resources.openRawResource(textRawResourceId));
        parseSource(inputSource);
    }

    private SpannableStringBuilder buildText(Context context) {
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        // The initial count of 1 means a leading div adds no newline and a leading p adds only
        // one.
        root.render(this, context, stringBuilder, 1);
        if (stringBuilder.length() > 0) {
            int lastCharacter = Character.codePointBefore(stringBuilder, stringBuilder.length());
            // Unlike ensureNewlines, this final trim also drops a trailing newline, but only one
            // character.
            if (Character.isWhitespace(lastCharacter))
                stringBuilder.delete(stringBuilder.length() - Character.charCount(lastCharacter), stringBuilder.length());
        }
        return stringBuilder;
    }

    public void parseSource(InputSource inputSource) {
        try {
            // If the TagSoup class cannot be loaded, createXMLReader throws, and the catch below
            // handles it like any other parse failure.
            XMLReader reader = XMLReaderFactory.createXMLReader("org.ccil.cowan.tagsoup.Parser");

            Stack<HtmlNode> nodeStack = new Stack<>();

            reader.setContentHandler(new ContentHandler() {
                @Override
                public void startDocument() {
                }

                @Override
                public void startElement(String uri, String localName, String qName, Attributes attributes) {
                    HtmlNode node = new HtmlNode(localName, attributes);
                    // The first element becomes root with nothing pushed. Each later element is
                    // attached to the open one, which is saved as its parent.
                    if (root != null) {
                        root.addChild(node);

                        nodeStack.push(root);
                    }
                    root = node;
                }

                @Override
                public void characters(char[] ch, int start, int length) {
                    HtmlNode node = new TextNode(new String(ch, start, length));
                    if (root == null) {
                        // Text before any element gets a synthetic html node with null attributes
                        // to hold it.
                        root = new HtmlNode("html", null);
                    }
                    root.addChild(node);
                }

                @Override
                public void endElement(String uri, String localName, String qName) {
                    // At the outermost end tag the stack is empty, so root stays on the top node.
                    if (!nodeStack.isEmpty())
                        root = nodeStack.pop();
                }

                @Override
                public void ignorableWhitespace(char[] ch, int start, int length) {
                }

                @Override
                public void endDocument() {
                    while (!nodeStack.isEmpty()) {
                        root = nodeStack.pop();
                    }
                }

                @Override
                public void endPrefixMapping(String prefix) {
                }

                @Override
                public void processingInstruction(String target, String data) {
                }

                @Override
                public void setDocumentLocator(Locator locator) {
                }

                @Override
                public void skippedEntity(String name) {
                }

                @Override
                public void startPrefixMapping(String prefix, String uri) {
                }
            });
            reader.parse(inputSource);
        } catch (Exception e) {
            // Any failure while parsing leaves root null.
            root = null;
        }
    }

    public SpannableString toSpannable(Context context) {
        // The reset keeps list state left from an earlier render from leaking into this one.
        currentList = null;
        listStack.clear();
        return new SpannableString(buildText(context));
    }

    public static class ListCounter {
        int counter;
        String listType;

        public ListCounter(int counter, String listType) {
            this.counter = counter;
            this.listType = listType;
        }

        public int getCounter() {
            return counter;
        }

        public void setCounter(int counter) {
            this.counter = counter;
        }
    }

}
