/*
 * Plain mutable NameValue: the getters return exactly what the setters stored, with no checks, so
 * null names or values pass straight through.
 */
package com.evdedex.internal;

public final class NameValueEntry implements NameValue
{
	private String name;
	private String value;
	
    @Override
    public String getName()
    {
    	return this.name;
    }
    
    @Override
    public void setName( String name )
    {
    	this.name = name;
    }
    
    @Override
    public void setValue( String value )
    {
    	this.value = value;
    }
    
    @Override
    public String getValue()
    {
    	return this.value;
    }
}
