/*
 * Carries a message, code and cause as an exception, logging both messages when built.
 */
package sx.net.bean

import app.base.ext.logInfo

data class AppException(var msg: String? = null  , var code:Int=0 , var throwable: Throwable?=null): Exception(){
    init {
        msg?.logInfo()
        throwable?.message?.logInfo()
    }
}
