/*
 * Pairs one stream's StreamState with an optional canvas and remembers the last video size, so a
 * canvas set later still receives it.
 */
package rtc.video;

import stream.StreamState;

public class VideoSlot {

    private StreamState track;

    private TXVideoCanvas view;

    private int width = 0;
    private int height = 0;

    VideoSlot(String uid, String mediaType) {
        this.track = new StreamState(uid, mediaType);
    }

    StreamState getTrack() {
        return track;
    }

    public void setView(TXVideoCanvas view) {
        this.view = view;

        // A zero dimension means no size has been reported yet.
        if (view != null && this.width != 0 && this.height != 0) {
            view.setVideoSize(width, height);
        }
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;

        if (view != null) {
            view.setVideoSize(width, height);
        }
    }
}
