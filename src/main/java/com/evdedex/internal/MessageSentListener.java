/*
 * Interface with no methods; EnterMessageView keeps one in a protected field for subclasses.
 */
package com.evdedex.internal;

public interface MessageSentListener {

}
