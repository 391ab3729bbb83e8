// Stand-in for XXPermissions (com.github.getActivity:XXPermissions 13.x), which no registry here serves: only the members this app calls or overrides.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {
    /** permissions: those granted; allGranted: whether every requested permission was granted. */
    void onGranted(List<String> permissions, boolean allGranted);

    /** permissions: those denied; doNotAskAgain: whether the user denied them for good. */
    default void onDenied(List<String> permissions, boolean doNotAskAgain) {
    }
}
