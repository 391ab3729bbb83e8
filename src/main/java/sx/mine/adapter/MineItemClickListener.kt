/*
 * Sends a mine menu tap to a page path chosen by the item's display name, throttled through the
 * shared lastTime.
 */
package sx.mine.adapter

import android.view.View
import app.base.ext.lastTime
import sx.common.ext.navigate

class MineItemClickListener(
    private val delay: Long,
    private val data: MineItemBinder.Data
):View.OnClickListener {
    override fun onClick(view: View) {
        val current = System.currentTimeMillis()
        val diff = current - lastTime
        if (lastTime == 0L || diff >= delay) {
            lastTime = current

            // This is an exact string match with no else branch: an unlisted name still updates
            // lastTime but navigates nowhere.
            when(data.name){
                "我的优惠券"-> navigate("/home/coupon")
                "我的下载"-> navigate("/study/cache")
                "我的订单"-> navigate("/mine/orders")
                "浏览记录"-> navigate("/mine/history")
                "我的设置"-> navigate("/mine/setting")
            }
        }
    }
}
