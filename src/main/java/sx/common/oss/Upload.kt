/*
 * Calls put() and marks params successful only on code 200, storing the joined URL.
 */
package sx.common.oss

import android.content.Context

class Upload(params: Params, context: Context) : Base(params, context) {
    override suspend fun next(params: Params) {
        val r = put()
        if (r.code == 200) {
            params.success = true
            // Example: domain d, node n and file f give d/n/f.
            params.result = params.ossSign.oss_domain + "/" +
                    params.node +
                    "/" + params.fileName
        } else {
            params.success = false
        }
    }
}
