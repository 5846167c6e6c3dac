/*
 * An immutable text-only element built by SoapEnvelope.readElement. getValue returns the text
 * typed as Object, and toString returns the same text, so String.valueOf on a primitive yields its
 * value, not a class name.
 */
package com.evdedex.internal;

/**
 * A SOAP element that holds only text, e.g. {@code <code>200</code>}.
 */
public class SoapPrimitive {

    private final String namespace;
    private final String name;
    private final String value;

    public SoapPrimitive(String namespace, String name, String value) {
        this.namespace = namespace;
        this.name = name;
        this.value = value;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
