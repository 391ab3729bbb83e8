/*
 * Binds one settings row in a multitype RecyclerView list. A non-null switch value shows a switch,
 * which reports each toggle to checkedListener with the row title. A null switch value shows an
 * arrow and an optional description instead. Row taps share the lastTime throttle and are routed
 * by the exact title text to a navigation path, to an agreement screen, or to a confirmation
 * dialog that runs clearCacheAction.
 */
package sx.mine.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import com.kyleduo.switchbutton.SwitchButton
import app.base.ext.hide
import app.base.ext.lastTime
import app.base.ext.show
import sx.common.Agreement
import sx.common.ext.confirmDialog
import sx.common.ext.navigate
import sx.mine.R

/**
 * Both callbacks are optional. When one is null, switch toggles or the clear-cache confirmation do
 * nothing beyond updating the view.
 */
class SettingItemViewBinder(
    private val checkedListener: ((String, Boolean) -> Unit)? = null,
    private val clearCacheAction: (() -> Unit)? = null
) :
    ItemViewBinder<SettingItemViewBinder.SettingItem, SettingItemViewBinder.Holder>() {

    override fun onBindViewHolder(holder: Holder, item: SettingItem) {
        holder.titleView.text = item.title
        val switch = item.switch
        // 可能包含开关，也可能根据数据包含描述信息，开关与描述互斥
        if (switch == null) {
            holder.arrowView.show() // 显示箭头
            holder.switchButton.hide() //隐藏开关
            // A recycled holder may have shown a switch row before, so its old listener is removed
            // to stop it reporting for a previous item.
            holder.switchButton.setOnCheckedChangeListener(null);
            if (item.description != null) {
                holder.descriptionView.show()
                holder.descriptionView.text = item.description
            } else {
                holder.descriptionView.hide()
            }
        } else {
            holder.arrowView.hide() // 隐藏箭头
            holder.descriptionView.hide() // 隐藏描述
            holder.switchButton.run {
                show() // 显示开关
                // The listener is removed before isChecked is set so that restoring the stored
                // state does not fire onSwitchChanged. It is attached again only after the state
                // is set.
                holder.switchButton.setOnCheckedChangeListener(null)
                isChecked = switch
                setOnCheckedChangeListener { _, isChecked -> onSwitchChanged(item, isChecked) }
            }
        }
        // 点击事件
        holder.itemView.setOnClickListener { v ->
            // 与上次点击间隔不足 500ms 时忽略
            val currentTimeMillis = System.currentTimeMillis()
            // lastTime comes from app.base.ext and is shared with other binders, so a recent tap
            // anywhere blocks this one. For example, with lastTime 1000, a tap at 1300 is ignored
            // and a tap at 1500 goes through.
            if (lastTime == 0L || currentTimeMillis - lastTime >= 500L) {
                lastTime = currentTimeMillis
                // Routing depends on an exact title match. Any other title, including switch rows,
                // still updates lastTime but does nothing.
                when (item.title) {
                    "注销账号" -> navigate("/login/unregister")
                    "重置密码" -> navigate("/login/reset_psw")
                    "修改账号" -> navigate("/login/set_account")
                    "账号与安全" -> navigate("/mine/account_safe")
                    "消息推送设置" -> navigate("/mine/push_set")
                    "关于我们" -> navigate("/mine/about")
                    "意见反馈" -> navigate("/mine/feedback")
                    "用户协议" -> {
                        // The agreement screens share one route and differ only by the Agreement
                        // value passed under the "agreement" key.
                        navigate("/login/agreement") {
                            withSerializable("agreement", Agreement.SERVICE)
                        }
                    }

                    "隐私政策" -> {
                        navigate("/login/agreement") {
                            withSerializable(
                                "agreement",
                                Agreement.PRIVACY
                            )
                        }
                    }

                    "清除缓存" -> {
                        // A new dialog is built on every accepted tap, and the cache is cleared
                        // only if the user confirms.
                        v.context.confirmDialog(msg = "是否确认清除系统缓存", onConfirm = {
                            clearCacheAction?.invoke()
                        }).show()
                    }
                    else -> {}
                }
            }
        }
    }

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): Holder {
        val root = inflater.inflate(R.layout.mine_item_setting_layout, parent, false)
        return Holder(root)
    }

    /**
     * The title is the only key passed out, so switch rows need distinct titles for the listener
     * to tell them apart.
     */
    private fun onSwitchChanged(item: SettingItem, isChecked: Boolean) {
        checkedListener?.invoke(item.title, isChecked)
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById(R.id.tv_title)
        val descriptionView: TextView = itemView.findViewById(R.id.tv_description)
        val arrowView: ImageView = itemView.findViewById(R.id.tv_arrow)
        val switchButton: SwitchButton = itemView.findViewById(R.id.btn_switch)
    }

    /**
     * When switch is non-null, description is ignored because the binder hides it.
     */
    data class SettingItem(
        val title: String,
        var description: String? = null,
        val switch: Boolean? = null
    )
}
