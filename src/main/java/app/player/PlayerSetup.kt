/*
 * Applies global GSYVideoPlayer settings in one call: it sets a display type value, then registers
 * Exo2PlayerManager as the play manager class on PlayerFactory.
 */
package app.player

import com.shuyu.gsyvideoplayer.player.PlayerFactory
import com.shuyu.gsyvideoplayer.utils.GSYVideoType
import tv.danmaku.ijk.media.exo2.Exo2PlayerManager

class PlayerSetup {

    companion object {
        fun setup() {
            GSYVideoType.setShowType(1)
            // Use ExoPlayer as the playback kernel
            PlayerFactory.setPlayManager(Exo2PlayerManager::class.java)
        }
    }
}
