package com.evdedex.internal;

/**
 * Base class for tasks that notify a listener about the server response
 */
public abstract class ResponseTask extends BrandTask {

  protected ResponseListener listener;

  /**
   * Server to get notified when receiving a response from the server
   */
  public final BrandTask setListener(ResponseListener listener) {
    // Returns this so calls can chain. Set this before the request's response arrives.
    this.listener = listener;
    return this;
  }

}
