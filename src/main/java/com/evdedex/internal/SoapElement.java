/*
 * A tree node that SoapEnvelope.toXml writes into the header. createElement is an instance method
 * that returns a new element and leaves this one untouched. setPrefix records xmlns declarations
 * in insertion order, and addChild appends text or nested elements. write emits the start tag, the
 * declarations, the children in order, and the end tag.
 */
package com.evdedex.internal;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A free-form XML element for SOAP headers. Children are added with a node type: TEXT for a
 * String, ELEMENT for a nested SoapElement.
 */
public class SoapElement {

    public static final int ELEMENT = 2;
    public static final int TEXT = 4;

    private String namespace;
    private String name;
    /**
     * A LinkedHashMap keeps declarations in insertion order; setting the same prefix again
     * replaces its namespace but keeps its first position.
     */
    private final Map<String, String> prefixes = new LinkedHashMap<String, String>();
    private final List<Object> children = new ArrayList<Object>();

    public SoapElement createElement(String namespace, String name) {
        SoapElement element = new SoapElement();
        element.namespace = namespace;
        element.name = name;
        return element;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public void setPrefix(String prefix, String namespace) {
        prefixes.put(prefix, namespace);
    }

    /**
     * Null text is stored as an empty string. An ELEMENT whose child is not a SoapElement, or any
     * other type value, is dropped without error.
     */
    public void addChild(int type, Object child) {
        if (type == TEXT) {
            children.add(child == null ? "" : child.toString());
        } else if (type == ELEMENT && child instanceof SoapElement) {
            children.add(child);
        }
    }

    public int getChildCount() {
        return children.size();
    }

    public Object getChild(int index) {
        return children.get(index);
    }

    void write(StringBuilder out) {
        // The tag is the bare name. The namespace field is never written, so only prefixes added
        // with setPrefix appear as attributes.
        out.append('<').append(name);
        for (Map.Entry<String, String> prefix : prefixes.entrySet()) {
            out.append(" xmlns:").append(prefix.getKey()).append("=\"").append(SoapEnvelope.escape(prefix.getValue())).append('"');
        }
        out.append('>');
        for (Object child : children) {
            if (child instanceof SoapElement) {
                ((SoapElement) child).write(out);
            } else {
                // Text children are escaped, so "a<b" is written as a&lt;b.
                out.append(SoapEnvelope.escape(child.toString()));
            }
        }
        out.append("</").append(name).append('>');
    }
}
