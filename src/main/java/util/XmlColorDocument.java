/*
 * Wraps a DOM Document from the JDK XML parsers and keeps each setting as an element whose text is
 * its value. Ints and booleans are stored in their String.valueOf form and read back as text for
 * the caller to parse. The static factories either build an empty tree with one root or parse a
 * stream or string. The lookups by tag, section or child find elements for the setters and adders,
 * and write and toString serialise the tree with a default Transformer.
 */
package util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A small DOM document of named values, each an element whose text is the value: colour files
 * (a root "color", or "all_colors" with one child per colour) and the folder settings store
 * (root "folder_info"). create and parse return null on failure.
 */
public class XmlColorDocument {
    /**
     * The only state; every method reads or edits this tree in place.
     */
    Document document;

    XmlColorDocument(Document document) {
        this.document = document;
    }

    public static XmlColorDocument create(String root) {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            doc.appendChild(doc.createElement(root));
            return new XmlColorDocument(doc);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * If create fails this returns null without setting anything; otherwise the root's text
     * becomes value.
     */
    public static XmlColorDocument create(String tag, int value) {
        XmlColorDocument xml = create(tag);
        if (xml != null)
            xml.setValue(xml.getRootElement(), value);
        return xml;
    }

    public static XmlColorDocument parse(InputStream stream) {
        try {
            return new XmlColorDocument(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The string is encoded as UTF-8 bytes and then parsed as a stream.
     */
    public static XmlColorDocument parse(String xml) {
        return parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    public Element getRootElement() {
        return document.getDocumentElement();
    }

    /** The first element of that tag anywhere, the root included, or null. */
    public Element getElement(String tag) {
        return (Element) document.getElementsByTagName(tag).item(0);
    }

    public String getValue(String tag) {
        Element element = getElement(tag);
        return element == null ? null : element.getTextContent();
    }

    /**
     * Only direct children of parent are searched, so a deeper element of the same tag gives null.
     */
    public String getValue(Element parent, String tag) {
        Element child = getChild(parent, tag);
        return child == null ? null : child.getTextContent();
    }

    /**
     * Updates the first direct child in place, or appends one if there is none, so repeated calls
     * never add duplicates.
     */
    public void setValue(Element parent, String tag, int value) {
        Element child = getChild(parent, tag);
        if (child == null)
            addChild(parent, tag, value);
        else
            setValue(child, value);
    }

    public void setValue(Element element, int value) {
        element.setTextContent(String.valueOf(value));
    }

    public void setValue(Element element, boolean value) {
        element.setTextContent(String.valueOf(value));
    }

    /** The root when it has that tag, else the root's child of that tag. */
    public Element getSection(String tag) {
        Element root = getRootElement();
        // A document whose root is the section itself reads the same way as one that holds the
        // section as a child.
        return root.getTagName().equals(tag) ? root : getChild(root, tag);
    }

    /**
     * Text and other non-element nodes are skipped, and the first matching element in document
     * order wins.
     */
    public Element getChild(Element parent, String tag) {
        NodeList children = parent.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node node = children.item(i);
            if (node instanceof Element && ((Element) node).getTagName().equals(tag))
                return (Element) node;
        }
        return null;
    }

    public Element createChild(Element parent, String tag) {
        Element child = document.createElement(tag);
        parent.appendChild(child);
        return child;
    }

    public void addChild(Element parent, String tag, int value) {
        addChild(parent, tag, String.valueOf(value));
    }

    public void addChild(Element parent, String tag, boolean value) {
        addChild(parent, tag, String.valueOf(value));
    }

    public void addChild(Element parent, String tag, String value) {
        createChild(parent, tag).setTextContent(value);
    }

    /**
     * getChild runs again after each removal, so every direct child of that tag goes, not just the
     * first.
     */
    public void removeChild(Element parent, String tag) {
        Element child;
        while ((child = getChild(parent, tag)) != null)
            parent.removeChild(child);
    }

    /** Removes every element of that tag, wherever it is. */
    public void removeElement(String tag) {
        NodeList list = document.getElementsByTagName(tag);
        // The list from getElementsByTagName is live and shrinks with each removal, so the loop
        // keeps taking item 0 until the list is empty.
        while (list.getLength() > 0)
            list.item(0).getParentNode().removeChild(list.item(0));
    }

    public void write(OutputStream stream) throws TransformerException {
        transform(new StreamResult(stream));
    }

    void transform(StreamResult result) throws TransformerException {
        // A Transformer built without a stylesheet copies the tree unchanged into the result.
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), result);
    }

    @Override
    public String toString() {
        StringWriter writer = new StringWriter();
        try {
            transform(new StreamResult(writer));
        } catch (TransformerException e) {
            // A failed transform yields an empty string instead of an exception.
            return "";
        }
        return writer.toString();
    }
}
