package com.evdedex.internal;

/**
 * Convenience base class for task which requires a brand id
 */

abstract class BrandTask implements Runnable2 {

  private static final String TAG = "czp";
  /**
   * Branding identifier
   */
  protected String brandId;

  /**
   * Set the brand identifier
   */
  public void setBrandId(String brandId) {
    // Set this before execute, because subclasses read brandId there.
    this.brandId = brandId;
  }

}
