/*
 * Holds a duty id with mutable live and playback transcoding state codes.
 */
package sx.common.bean.video

data class LivePlayState(val dutyId: Int, var liveState: Int, var playbackTranscodingState: Int)
