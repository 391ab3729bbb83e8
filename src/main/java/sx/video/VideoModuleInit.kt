package sx.video

import android.app.Application
import ea.IModuleInit
import app.player.PlayerSetup

class VideoModuleInit : IModuleInit {
    /**
     * Sets up the player when this module is created with the application.
     */
    override fun onCreate(application: Application) {
        PlayerSetup.init()
    }
}
