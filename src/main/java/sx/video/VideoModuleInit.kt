/*
 * Sets up the player library when the module initialiser is called with the application.
 */
package sx.video

import android.app.Application
import moduleinit.IModuleInit
import app.player.PlayerSetup

class VideoModuleInit : IModuleInit {
    override fun onInit(application: Application) {
        PlayerSetup.setup()
    }
}
