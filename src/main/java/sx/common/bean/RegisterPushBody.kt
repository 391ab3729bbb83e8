/*
 * Request body that pairs a registration id with a device type, which defaults to 1.
 */
package sx.common.bean

data class RegisterPushBody(
    val regId: String,
    val deviceType: Int = 1
)
