/*
 * The caller fills body and headers, sends the string from toXml, passes the reply stream to
 * parse, and reads getResponse. Headers are written by SoapElement.write, and the body becomes one
 * n0-prefixed element holding its properties. parse turns the first element inside the reply's
 * Body into a tree of XmlNode and SoapPrimitive and stores it in bodyIn.
 */
package com.evdedex.internal;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * SOAP 1.1 envelope. The request is {@code body} (an XmlNode whose namespace and name give the
 * operation element) plus optional {@code headers}; the reply's body element is parsed into
 * {@code bodyIn}.
 */
public class SoapEnvelope {

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public boolean dotNet;
    public Object body;
    public SoapElement[] headers;
    public Object bodyIn;

    /** Clears what a previous call left, before a new request is set up. */
    public void init() {
        body = null;
        bodyIn = null;
        headers = null;
    }

    /**
     * The content of the reply: null for an empty reply element, its only child when it has one
     * (an XmlNode or SoapPrimitive), else a Vector of all its children.
     */
    public Object getResponse() throws IOException {
        // A text-only reply such as <code>200</code> is returned whole, not just its text.
        if (bodyIn instanceof SoapPrimitive) {
            return bodyIn;
        }
        // parse only sets null, a SoapPrimitive or an XmlNode here, so the cast holds for values
        // it set.
        XmlNode reply = (XmlNode) bodyIn;
        if (reply == null || reply.getPropertyCount() == 0) {
            return null;
        }
        // readElement makes an XmlNode only when an element has a child element, so an empty reply
        // element arrives as a SoapPrimitive with empty text and is returned by the first check.
        // For example, <r><a>1</a></r> gives the SoapPrimitive a, and <r><a>1</a><b>2</b></r>
        // gives a Vector [a, b].
        if (reply.getPropertyCount() == 1) {
            return reply.getProperty(0);
        }
        Vector<Object> children = new Vector<Object>();
        for (int i = 0; i < reply.getPropertyCount(); i++) {
            children.add(reply.getProperty(i));
        }
        return children;
    }

    public String toXml() {
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        out.append("<v:Envelope xmlns:v=\"").append(ENV).append("\">");
        // A null or empty headers array writes no Header element at all.
        if (headers != null && headers.length > 0) {
            out.append("<v:Header>");
            for (SoapElement header : headers) {
                header.write(out);
            }
            out.append("</v:Header>");
        }
        out.append("<v:Body>");
        // A body that is not an XmlNode leaves the Body empty. A node named GetRate in namespace
        // urn:x is written as <n0:GetRate xmlns:n0="urn:x">.
        if (body instanceof XmlNode) {
            XmlNode node = (XmlNode) body;
            String tag = "n0:" + node.getName();
            out.append('<').append(tag);
            if (node.getNamespace() != null) {
                out.append(" xmlns:n0=\"").append(escape(node.getNamespace())).append('"');
            }
            out.append('>');
            writeProperties(node, out);
            out.append("</").append(tag).append('>');
        }
        out.append("</v:Body></v:Envelope>");
        return out.toString();
    }

    private static void writeProperties(XmlNode node, StringBuilder out) {
        for (int i = 0; i < node.getPropertyCount(); i++) {
            // Property tags are unprefixed and their names are not escaped, so a property amount
            // with value 5 becomes <amount>5</amount>. A null value writes an empty element.
            String name = node.getPropertyInfo(i).name;
            Object value = node.getProperty(i);
            out.append('<').append(name).append('>');
            if (value instanceof XmlNode) {
                writeProperties((XmlNode) value, out);
            } else if (value instanceof Map) {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    String key = "n0:" + entry.getKey();
                    // Each map entry becomes an n0-prefixed child named by its key. String.valueOf
                    // writes a null value as the text "null".
                    out.append('<').append(key).append('>').append(escape(String.valueOf(entry.getValue()))).append("</").append(key).append('>');
                }
            } else if (value != null) {
                out.append(escape(value.toString()));
            }
            out.append("</").append(name).append('>');
        }
    }

    /** Reads a reply envelope; a SOAP fault becomes an IOException. */
    public void parse(InputStream in) throws IOException, XmlPullParserException {
        // With namespace processing on, getName returns the local name, so a Body element matches
        // under any prefix. A null encoding lets the parser detect the encoding from the stream.
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(in, null);
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            // The first Body in document order is used; everything before it, such as a Header, is
            // skipped.
            if (event == XmlPullParser.START_TAG && "Body".equals(parser.getName())) {
                // Moves to the Body's first child element, skipping whitespace text. If Body ends
                // first, bodyIn is left null and parse returns without error.
                while (parser.next() != XmlPullParser.START_TAG) {
                    if (parser.getEventType() == XmlPullParser.END_TAG || parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                        bodyIn = null;
                        return;
                    }
                }
                Object reply = readElement(parser);
                // After readElement the parser sits on the child's END_TAG, so getName here is the
                // child's local name.
                if ("Fault".equals(parser.getName()) && reply instanceof XmlNode) {
                    throw new IOException("SOAP fault: " + ((XmlNode) reply).getPropertyText("faultstring"));
                }
                // Only the Body's first child element is kept; later siblings are not read.
                bodyIn = reply;
                return;
            }
            event = parser.next();
        }
        throw new IOException("no SOAP body in reply");
    }

    /** Parser on a START_TAG; returns with it on the matching END_TAG. */
    private static Object readElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        // Namespace and name are read before next() moves the parser off this START_TAG.
        String namespace = parser.getNamespace();
        String name = parser.getName();
        XmlNode node = null;
        StringBuilder text = new StringBuilder();
        int event;
        // Each nested readElement returns on its child's END_TAG, so the next call to next()
        // continues inside this element; the loop ends on this element's own END_TAG.
        while ((event = parser.next()) != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.START_TAG) {
                if (node == null) {
                    // Created on the first child element. Once a node exists, the text gathered
                    // around its children is dropped.
                    node = new XmlNode(namespace, name);
                }
                String childName = parser.getName();
                node.addProperty(childName, readElement(parser));
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new IOException("unexpected end of SOAP reply");
            }
        }
        if (node != null) {
            return node;
        }
        // <code>200</code> gives a primitive with value "200", and <x/> gives one with value "".
        return new SoapPrimitive(namespace, name, text.toString());
    }

    /**
     * Replaces <, >, & and the double quote; a single quote passes through unchanged. All
     * attributes written here are double-quoted. For example, a<b&"c" becomes
     * a&lt;b&amp;&quot;c&quot;.
     */
    static String escape(String text) {
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '&': out.append("&amp;"); break;
                case '"': out.append("&quot;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }
}
