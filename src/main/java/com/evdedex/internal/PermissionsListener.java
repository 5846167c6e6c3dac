/*
 * PermissionSession calls onPermissionsChecked once per completed request. It calls
 * onPermissionRationaleShouldBeShown before asking, when some permissions are flagged, and the
 * token then continues or cancels the request.
 */
package com.evdedex.internal;

import java.util.List;

/**
 * Receives the outcome of a permission request.
 */
public interface PermissionsListener {
    void onPermissionsChecked(PermissionsReport report);

    void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token);
}
