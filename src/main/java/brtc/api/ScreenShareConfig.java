/*
 * Holds the view that startScreenCapture passes on for screen sharing.
 */
package brtc.api;

import android.view.View;

public class ScreenShareConfig {
    public View view;
}
