/*
 * Holds one named property with its namespace, type and value. The two-argument constructor takes
 * type from the value's runtime class. The empty constructor and a null value leave type at
 * Object.class, and setValue never changes type.
 */
package com.evdedex.internal;

/**
 * Name, namespace, type and value of one property of an XmlNode (SOAP message part).
 */
public class SoapProperty {

    public static final Class STRING_CLASS = String.class;
    public static final Object OBJECT_TYPE = Object.class;

    public String name;
    public String namespace;
    public Object type = OBJECT_TYPE;
    private Object value;

    public SoapProperty() {
    }

    public SoapProperty(String name, Object value) {
        this.name = name;
        this.value = value;
        if (value != null) {
            this.type = value.getClass();
        }
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
