/*
 * Supplies a brand identifier and a site name; EnterMessageView keeps one for subclasses.
 */
package com.evdedex.internal;

public interface BrandIdProvider {

    String getBrandId();

    String getSiteName();
}
