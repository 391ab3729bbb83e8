/*
 * Handles push SDK callbacks. Arriving and pass-through messages post 1 to a shared push event.
 * Clicks open the messages page directly or by launching the app with a flag. A successful
 * register command stores its first argument as the cached push id.
 */
package sx.common.push

import android.content.Context
import android.content.Intent
import com.xiaomi.mipush.sdk.MiPushCommandMessage
import com.xiaomi.mipush.sdk.MiPushMessage
import com.xiaomi.mipush.sdk.PushMessageReceiver
import app.base.ext.isProcessRunning
import app.base.ext.logAndReturn
import sx.common.AppGlobal
import sx.common.ext.navigate
import sx.common.util.AppCache

class XiaoMiPushReceiver : PushMessageReceiver() {

    companion object {
        const val KEY_MESSAGE_ACTION = "to_message"
    }

    override fun onNotificationMessageArrived(context: Context?, msg: MiPushMessage) {
        AppGlobal.viewModel?.pushMessageEvent?.postValue(1)
    }

    override fun onNotificationMessageClicked(context: Context?, msg: MiPushMessage) {
        context?.let {
            // In-app navigation is used only when the package's process is running.
            if (it.isProcessRunning("sx.kdd.com")) {
                navigate("/mine/messages")
            } else {
                // App is not running: start it and let the launcher open the messages page
                val launchIntent = context.packageManager.getLaunchIntentForPackage("sx.kdd.com")
                launchIntent?.let {
                    // NEW_TASK is needed because the context here is a receiver, not an activity.
                    it.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                    it.putExtra(KEY_MESSAGE_ACTION, true)
                    context.startActivity(it)
                }
            }
        }
    }

    override fun onReceivePassThroughMessage(context: Context?, msg: MiPushMessage) {
        AppGlobal.viewModel?.pushMessageEvent?.postValue(1)
    }

    override fun onReceiveRegisterResult(context: Context?, message: MiPushCommandMessage?) {
        message?.run {
            message.logAndReturn()
            // A result code of 0 counts as success; any other code leaves the cached id unchanged.
            if (resultCode.toInt() == 0) {
                if ("register" == command) {
                    // A null or empty argument list is skipped, so no id is stored.
                    commandArguments?.takeIf { it.isNotEmpty() }?.let {
                        val thirdRegId = it[0]
                        AppCache.pushId = thirdRegId
                    }
                }
            }
        }
    }

    override fun onCommandResult(context: Context?, msg: MiPushCommandMessage) {}
}
