/*
 * Downloads the object named by params through the base get. It marks params as successful and
 * stores the fetched text only when the code is 200.
 */
package sx.common.oss

import android.content.Context

class Download(
    params: Params,
    context: Context
) : Base(params = params, context = context) {

    override suspend fun next(params: Params) {
        get().run {
            if (code == 200) {
                params.success = true
                params.result = get
            } else {
                params.success = false
            }
        }
    }
}
