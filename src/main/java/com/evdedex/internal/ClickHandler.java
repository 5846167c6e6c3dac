/*
 * Single-method callback that the click actions return to carry out a click.
 */
package com.evdedex.internal;

public interface ClickHandler {

    void onClick();
}
