/*
 * Stores the properties in insertion order and answers lookups both by index and by name. The name
 * lookups share indexOf, and the child and text methods are aliases of the property ones.
 * addProperty returns the node, so calls can be chained while a request is built.
 */
package com.evdedex.internal;

import java.util.ArrayList;
import java.util.List;

/**
 * A SOAP element with child elements: an ordered list of named properties whose values are
 * XmlNode (nested element), SoapPrimitive (text element) or, in requests, any value written as
 * text. Lookups by name return the first property of that name.
 */
public class XmlNode {

    private final String namespace;
    private final String name;
    private final List<SoapProperty> properties = new ArrayList<SoapProperty>();

    public XmlNode() {
        // This node has a null namespace and a null name.
        this(null, null);
    }

    public XmlNode(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public XmlNode addProperty(String name, Object value) {
        properties.add(new SoapProperty(name, value));
        return this;
    }

    public int getPropertyCount() {
        return properties.size();
    }

    public Object getProperty(int index) {
        // Throws IndexOutOfBoundsException for an index outside 0 to count minus 1.
        return properties.get(index).getValue();
    }

    public Object getPropertyAt(int index) {
        return getProperty(index);
    }

    public SoapProperty getPropertyInfo(int index) {
        return properties.get(index);
    }

    public boolean hasProperty(String name) {
        return indexOf(name) >= 0;
    }

    /** Value of the first property with this name, or null when there is none. */
    public Object getProperty(String name) {
        int index = indexOf(name);
        return index < 0 ? null : properties.get(index).getValue();
    }

    /** The property's text, or null when there is none. */
    public String getPropertyAsString(String name) {
        Object value = getProperty(name);
        return value == null ? null : value.toString();
    }

    /** The property's text, or "" when the property is missing or empty. */
    public String getPropertyText(String name) {
        Object value = getProperty(name);
        // Unlike getPropertyAsString, a missing property gives an empty string rather than null.
        return value == null || value.toString() == null ? "" : value.toString();
    }

    public boolean hasChild(String name) {
        return hasProperty(name);
    }

    public Object getChild(String name) {
        return getProperty(name);
    }

    public String getText(String name) {
        return getPropertyAsString(name);
    }

    private int indexOf(String name) {
        for (int i = 0; i < properties.size(); i++) {
            String propertyName = properties.get(i).name;
            // A name matches exactly or after a prefix: "ns:Amount" matches "Amount", but "Amount"
            // does not match "ns:Amount", and a property with a null name never matches.
            if (propertyName != null && (propertyName.equals(name) || propertyName.endsWith(":" + name))) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public String toString() {
        // A null node name prints as nothing, so an unnamed node with two properties reads "{a=1;
        // b=2; }".
        StringBuilder text = new StringBuilder(name == null ? "" : name).append('{');
        for (SoapProperty property : properties) {
            text.append(property.name).append('=').append(property.getValue()).append("; ");
        }
        return text.append('}').toString();
    }
}
