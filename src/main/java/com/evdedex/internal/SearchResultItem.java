/*
 * NameValue view of a search match: the name accessors read and write the public id field, so
 * setName changes id.
 */
package com.evdedex.internal;

public final class SearchResultItem implements NameValue
{
	public String id;
	public String value;
	
    @Override
    public String getName()
    {
    	return this.id;
    }
    
    @Override
    public void setName( String name )
    {
    	this.id = name;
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
