package com.evdedex.internal;

/**
 * A listener for completion of internal task.  Every time a task completes either successfully or in error callback will be called.
 * The parameter determines the error thrown (if falls) Throwable.
 */

public interface TaskListener<E extends Throwable> {
  void onSuccess();

  /**
   * taskType names the step that failed, for example VERSION or CSDS.
   */
  void onError(TaskType taskType, E cause);
}
