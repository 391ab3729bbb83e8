/*
 * Plain model whose fields Gson fills from JSON: either gift_id or id sets id, and user_id and
 * user_name set userId and name.
 */
package com.baijiayun.liveshow.ui.toolbox

import com.google.gson.annotations.SerializedName

open class BaseCustomerModel {
    @SerializedName(value = "gift_id", alternate = ["id"])
    var id = 0
    var price = 0
    @SerializedName("user_id")
    var userId: String = ""
    @SerializedName("user_name")
    var name: String = ""
    var type =  0
    var dest = 0
    var src = 0
}
