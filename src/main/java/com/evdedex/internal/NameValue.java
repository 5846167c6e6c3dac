/*
 * Contract for a mutable string name paired with a string value.
 */
package com.evdedex.internal;

public interface NameValue
{
    String getName();
    
    void setName( String name );
    
    String getValue();
    
    void setValue( String value );
}
