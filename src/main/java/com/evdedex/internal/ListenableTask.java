package com.evdedex.internal;

/**
 * Class representing tasks that can be listened to
 */

public abstract class ListenableTask extends BrandTask {

  protected TaskListener listener;

  /**
   * Server to get notified when task finishes
   */
  public final BrandTask setListener(TaskListener listener) {
    // Returns this so calls can chain. Call this before execute: subclasses call listener without
    // a null check.
    this.listener = listener;
    return this;
  }

  /**
   * @return the readable name of the task
   */
  public abstract String getName();

}
