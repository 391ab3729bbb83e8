/*
 * Shows a live room's chat messages in a rounded panel, using a ChatViewModel shared with other
 * screens of the same activity. The fragment creates the view model in init, but sets up its views
 * only after the router's navigate-to-main action reports true. The view model then drives the
 * list through two observed events: a full refresh and a single-item insert. The fragment's
 * currentPosition, isInit and the view model's receivedNewMsgNum decide whether a refresh scrolls
 * to the newest message or shows a new-message reminder, which is hidden again once the last item
 * is bound.
 */
package com.baijiayun.liveshow.ui.chat

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.DynamicDrawableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.baijiayun.livecore.context.LPConstants
import com.baijiayun.livecore.models.imodels.IMessageModel
import com.baijiayun.livecore.utils.CommonUtils
import com.baijiayun.livecore.utils.DisplayUtils
import com.baijiayun.liveshow.ui.R
import com.baijiayun.liveshow.ui.base.BasePadFragment
import com.baijiayun.liveshow.ui.base.BaseViewModelFactory
import com.baijiayun.liveshow.ui.drawable.DrawableBuilder
import com.baijiayun.liveuibase.utils.LinearLayoutWrapManager
import com.baijiayun.liveuibase.widgets.chat.CenterImageSpan
import com.baijiayun.liveuibase.widgets.chat.URLImageParser

import java.util.regex.Pattern

class ChatPadFragment : BasePadFragment() {
    /**
     * Created on first use; its item count and rows are read from chatViewModel, so it must not
     * bind before init has set that property.
     */
    private val messageAdapter: MessageAdapter by lazy { MessageAdapter() }
    private lateinit var chatViewModel: ChatViewModel

    // 记录列表的浏览位置，用于判断是否在自动更新列表时自动滚动到底部
    private var currentPosition = 0
    // 记录聊天窗口是否是第一次显示，若是第一次显示，那么自动滚动到底部
    private var isInit = true

    /**
     * Matches one bracketed token made only of ASCII letters, digits or CJK ideographs, such as
     * "[smile]"; spaces or punctuation inside the brackets stop a match.
     */
    private val pattern = Pattern.compile("\\[[a-zA-Z0-9\\u4E00-\\u9FA5]+\\]")

    /**
     * Turns every bracketed token that is a key in chatViewModel.expressions into an image sized
     * to the view's text size, covering the token's own characters. Tokens without a matching key
     * stay as plain text.
     */
    private fun getMixText(s: String, view: TextView, holder: ViewHolder? = null): SpannableStringBuilder {
        return SpannableStringBuilder(s).also {
            val m = pattern.matcher(s)
            while (m.find()) {
                val key = m.group()
                if (chatViewModel.expressions.containsKey(key)) {
                    val imageParser = URLImageParser(view, view.textSize)
                    val drawable = imageParser.getDrawable(chatViewModel.expressions[key])
                    val imageSpan = CenterImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE)
                    it.setSpan(imageSpan, m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                    it.removeSpan(key)
                }
            }
        }
    }

    /**
     * Builds the text for a reward message, or returns it empty while the fragment is detached.
     * With no gift name it shows a cash line, and otherwise a gift line whose suffix is drawn as
     * the gift image.
     */
    private fun getRewardText(model: IMessageModel, view: TextView): SpannableStringBuilder {
        return SpannableStringBuilder().apply {
            if (context != null) {
                val giftPrefix = context!!.resources.getString(R.string.live_show_reward_gift_prefix)
                val cashPrefix = context!!.resources.getString(R.string.live_show_reward_cash_prefix)
                val cashSuffix = context!!.resources.getString(R.string.live_show_reward_cash_suffix)
                if (TextUtils.isEmpty(model.data.giftName)) {
                    append(cashPrefix)
                    append(" ")
                    append("￥")
                    append(model.data.price)
                    append(" ")
                    append(cashSuffix)
                    // Bolds the "￥" and the price together. For example, with a 4-character prefix
                    // and price "9.9", the text has a space at 4, "￥" at 5 and the price at 6–8,
                    // so the bold range is 5 to 9.
                    setSpan(StyleSpan(Typeface.BOLD), cashPrefix.length + 1, cashPrefix.length + 1 + model.data.price.length + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                } else {
                    append(giftPrefix)
                    append(model.data.giftName)
                    setSpan(StyleSpan(Typeface.BOLD), giftPrefix.length, giftPrefix.length + model.data.giftName.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                    append(" ")
                    append(cashSuffix)
                    val imageParser = URLImageParser(view, view.textSize)
                    val drawable = imageParser.getDrawable(model.data.giftImg)
                    val imageSpan = CenterImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE)
                    // Covers the characters of cashSuffix, which start just after the space, with
                    // the gift image. With a 3-character prefix and the name "Rose", the bold runs
                    // from 3 to 7, the space is at 7, and the image starts at 8.
                    setSpan(imageSpan, giftPrefix.length + model.data.giftName.length + 1, giftPrefix.length + model.data.giftName.length + cashSuffix.length + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                    removeSpan(cashSuffix)
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.bjls_fragment_chat
    }

    override fun init(view: View) {
        activity?.run {
            // Scoped to the activity, so every fragment of that activity gets the same instance.
            // The factory only runs the first time, when it builds the model from routerViewModel.
            chatViewModel = ViewModelProvider(this, BaseViewModelFactory { ChatViewModel(routerViewModel) }).get(ChatViewModel::class.java)
        }
    }

    override fun observeActions() {
        // observeForever is not bound to the view lifecycle, so the observer is removed by hand in
        // onDestroyView.
        routerViewModel.actionNavigateToMain.observeForever(navigateToMainObserver)
    }

    private val navigateToMainObserver = Observer<Boolean> {
        if (it == true) {
            initSuccess()
        }
    }

    private fun initSuccess() {
        val params = requireView().findViewById<LinearLayout>(R.id.llChatContainer)!!
        val bkgDrawable = DrawableBuilder()
                .cornerRadius(DisplayUtils.dip2px(context, 20f))
                .solidColor(ContextCompat.getColor(context!!, R.color.bjy_live_show_item_bg_color))
                .build()
        params.background = bkgDrawable

        val reminderParams = requireView().findViewById<LinearLayout>(R.id.reminderContainer)!!
        val reminderDrawable = DrawableBuilder()
                .cornerRadius(DisplayUtils.dip2px(context, 5f))
                .solidColor(ContextCompat.getColor(context!!, R.color.bjy_live_reminder_message_bg_color))
                .build()
        reminderParams.background = reminderDrawable

        requireView().findViewById<LinearLayout>(R.id.llChatContainer)!!.setOnClickListener {
            routerViewModel.actionShowSendMessageFragment.value = true
        }

        // The chat panel leaves room on its end side for the navigation area, which is narrower
        // (136dp rather than 176dp) when the current user is the teacher.
        val navWidth = if (routerViewModel.liveRoom.isTeacher) 136f else 176f

        (requireView().findViewById<LinearLayout>(R.id.llChatContainer).layoutParams as ConstraintLayout.LayoutParams).also {
            it.marginEnd = DisplayUtils.dip2px(context, navWidth)
            requireView().findViewById<LinearLayout>(R.id.llChatContainer).layoutParams = it
        }

        requireView().findViewById<RecyclerView>(R.id.recyclerView).also {
            it.layoutManager = LinearLayoutWrapManager(context)
            it.adapter = messageAdapter
        }

        // On a refresh, a message sent by the current user always scrolls the list. Other messages
        // scroll it only if the last bound row is within two of the end and there are unread
        // messages. For example, with count 20, a last bound row of 18 scrolls, but 10 shows the
        // reminder instead.
        chatViewModel.notifyDataSetChange.observe(this) {
            val realShouldScroll = if (chatViewModel.receiveMsgType != ChatViewModel.MsgType.Me) {
                currentPosition >= chatViewModel.count - 2 && chatViewModel.receivedNewMsgNum > 0
            } else {
                true
            }
            // Resets the sender type so that the next refresh is judged only by the message that
            // caused it.
            chatViewModel.receiveMsgType = ChatViewModel.MsgType.None

            messageAdapter.notifyDataSetChanged()

            if (!realShouldScroll) {
                showMessageReminder(true)
            }

            // isInit makes the first refresh with any items jump to the bottom, whatever the
            // position check decided.
            if ((isInit || realShouldScroll) && messageAdapter.itemCount > 0) {
                isInit = false
                requireView().findViewById<RecyclerView>(R.id.recyclerView).smoothScrollToPosition(messageAdapter.itemCount - 1)
            }
        }

        chatViewModel.notifyItemInsert.observe(this) {
            if (it != null) {
                messageAdapter.notifyItemInserted(it)
            }
        }

        // Called last, so both observers and the adapter are in place before the view model starts
        // delivering messages.
        chatViewModel.subscribe()
    }

    //显示和隐藏新消息提示框
    //mShouldShow：true 显示，false 隐藏
    private fun showMessageReminder(mShouldShow: Boolean) {
        // The reminder only appears when there are unread messages. Tapping it scrolls to the
        // newest item and clears the count, but the reminder stays visible until the last row is
        // bound.
        if (mShouldShow && chatViewModel.receivedNewMsgNum > 0) {
            requireView().findViewById<LinearLayout>(R.id.reminderContainer).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.reminderContainer)
                    .findViewById<TextView>(R.id.activity_live_room_new_message_reminder)
                    .text = getString(R.string.live_room_new_chat_message, chatViewModel.receivedNewMsgNum)

            requireView().findViewById<LinearLayout>(R.id.reminderContainer).setOnClickListener {
                if (messageAdapter.itemCount > 0) {
                    requireView().findViewById<RecyclerView>(R.id.recyclerView).smoothScrollToPosition(chatViewModel.count - 1)
                }
                chatViewModel.receivedNewMsgNum = 0
            }
        } else {
            requireView().findViewById<LinearLayout>(R.id.reminderContainer).visibility = View.GONE
            // Hiding also clears the unread count, so the next reminder counts only messages that
            // arrive after this point.
            chatViewModel.receivedNewMsgNum = 0
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Pairs with observeForever in observeActions; the fragment itself is not a lifecycle
        // owner for that registration.
        routerViewModel.actionNavigateToMain.removeObserver(navigateToMainObserver)
    }

    inner class MessageAdapter : RecyclerView.Adapter<ViewHolder>() {
        override fun getItemCount(): Int {
            return chatViewModel.count
        }


        @SuppressLint("SetTextI18n", "RecyclerView")
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // Records the most recently bound row. The refresh observer uses it to tell whether
            // the user is near the end of the list.
            currentPosition = position
            if (position == chatViewModel.count - 1) {
                // Binding the last row means the newest message has come into view, so the
                // reminder is hidden and the unread count reset.
                showMessageReminder(false)
            }
            holder.itemView.apply {
                background = DrawableBuilder()
                        .cornerRadius(DisplayUtils.dip2px(context, 12f))
                        .solidColor(ContextCompat.getColor(context, R.color.bjy_live_show_item_bg_color))
                        .build()
            }
            val message = chatViewModel.getMessage(position)
            //名字
            var name = CommonUtils.getEncodePhoneNumber(message.from.name)
            if (message.from.userId == routerViewModel.liveRoom.currentUser.userId) {
                name = "我"
            }

            // A 20-character name becomes its first 16 characters plus "...", which is 19
            // characters in all.
            if (name.length > 16) {
                name = name.substring(0, 16) + "..."
            }

            val strBuilder = SpannableStringBuilder(name)
            // Teacher and assistant names share one color, and every other user type gets the
            // student color.
            val color = if (message.from.type == LPConstants.LPUserType.Teacher || message.from.type == LPConstants.LPUserType.Assistant) {
                R.color.bjy_live_message_name_text_color_teacher
            } else {
                R.color.bjy_live_message_name_text_color_student
            }
            // The color covers only the name. The space and the message body appended after it
            // keep the view's default color.
            strBuilder.setSpan(ForegroundColorSpan(ContextCompat.getColor(holder.itemView.context, color)), 0, name.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            strBuilder.append(" ")

            // A reward message is built from its data fields, while any other message shows its
            // content with expression tokens swapped for images.
            if (message.messageType == LPConstants.MessageType.Reward) {
                strBuilder.append(getRewardText(message, holder.tvChatContent))
            } else {
                strBuilder.append(getMixText(message.content, holder.tvChatContent))
            }

            holder.tvChatContent!!.text = strBuilder
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.bjls_item_chat, parent, false)
            return ViewHolder(view)
        }

    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Looked up once when the holder is created, then reused on every bind.
         */
        val tvChatContent: TextView = itemView.findViewById(R.id.tvChatContent)
    }

    companion object {
        fun newInstance(): ChatPadFragment {
            return ChatPadFragment()
        }
    }
}
