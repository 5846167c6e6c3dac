/*
 * Plain public fields with no defaults; each stays null until the configuration data fills it.
 */
package com.evdedex.internal;

/**
 * One promo slide of the configuration (SplashScreenActivity.menuItems): active "YES" shows it,
 * imageUrl is its picture, action is "h", "f", "a" or a web address.
 */
public final class PromoSlide {
    public String active;
    public String imageUrl;
    public String action;
}
