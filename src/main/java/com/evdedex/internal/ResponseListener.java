package com.evdedex.internal;

/**
 * A listener for the completion of the request.
 */

public interface ResponseListener<E extends Throwable> {

  void onSuccess();

  /**
   * serviceRequest is the request that failed, and cause is its error.
   */
  void onError(ServiceRequest serviceRequest, E cause);

}
