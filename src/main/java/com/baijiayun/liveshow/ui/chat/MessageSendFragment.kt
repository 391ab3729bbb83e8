/*
 * Shows a full-width, bottom-anchored dialog for typing a chat message and sending it through the
 * live room chat of the activity-scoped RouterViewModel. Input is capped at 100 characters. One
 * watcher shows a toast at the cap, and another enables the send button only while the field has
 * text. Sending, from either the keyboard's send action or the button, passes the text to
 * sendMessage, dismisses the dialog and clears the field.
 */
package com.baijiayun.liveshow.ui.chat

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.baijiayun.livecore.utils.DisplayUtils
import com.baijiayun.livecore.utils.ToastCompat
import com.baijiayun.liveshow.ui.R
import com.baijiayun.liveshow.ui.base.BaseDialogFragment
import com.baijiayun.liveshow.ui.base.BaseViewModelFactory
import com.baijiayun.liveshow.ui.base.RouterViewModel
import com.baijiayun.liveshow.ui.drawable.DrawableBuilder
import com.baijiayun.liveshow.ui.drawable.StateListDrawableBuilder
import kotlinx.android.synthetic.main.bjls_dialog_message_send.*

class MessageSendFragment : BaseDialogFragment() {

    // Kept as a field so onDestroyView can unregister the same instance that onViewCreated
    // registered.
    private var textWatcher: MessageTextWatcher? = null

    companion object {
        fun newInstance(): MessageSendFragment {
            return MessageSendFragment()
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.bjls_dialog_message_send
    }

    override fun getThemeResId(): Int {
        return R.style.BJYBaseLiveChatDialogFragment
    }

    // Resolved on first use against the hosting activity, so the dialog shares that activity's
    // RouterViewModel, and the factory receives RouterViewModelCreator to build one if none exists
    // yet. It is null when the fragment has no activity at that moment, and because lazy caches
    // its result, later uses also see null.
    private val routerViewModel by lazy {
        RouterViewModelCreator?.run {
            activity?.let {
                ViewModelProvider(it, BaseViewModelFactory(this))[RouterViewModel::class.java]
            }
        } ?: activity?.let {
            ViewModelProvider(it)[RouterViewModel::class.java]
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        etMsgSend.removeTextChangedListener(textWatcher)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        hideBackground()
        contentBackgroundColor(Color.TRANSPARENT)
        textWatcher = MessageTextWatcher()
        etMsgSend.addTextChangedListener(textWatcher)
        // LengthFilter drops input beyond 100 characters, so the text length never exceeds 100.
        etMsgSend.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(100))
        // Returning true consumes every editor action, not only send. With an empty field, send
        // does nothing and the dialog stays open.
        etMsgSend.setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                if (etMsgSend.text.toString().isNotEmpty()) {
                    routerViewModel?.liveRoom?.chatVM?.sendMessage(etMsgSend.text.toString())
                    dismissAllowingStateLoss()
                    etMsgSend.setText("")
                }
            }
            return@setOnEditorActionListener true
        }
        etMsgSend.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Keeping the button disabled for empty text is what stops the click listener
                // below from sending an empty message, since that listener does not check the text
                // itself.
                tvSend.isEnabled = !s.isNullOrEmpty()
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        // The disabled state is white and the enabled state blue, both with 20 dp corners
        // converted to pixels.
        tvSend.background = StateListDrawableBuilder()
            .disabled(
                DrawableBuilder()
                    .solidColor(ContextCompat.getColor(context!!, R.color.live_white))
                    .cornerRadius(DisplayUtils.dip2px(context!!, 20f))
                    .build()
            )
            .normal(
                DrawableBuilder()
                    .solidColor(ContextCompat.getColor(context!!, R.color.bjy_live_btn_blue))
                    .cornerRadius(DisplayUtils.dip2px(context!!, 20f))
                    .build()
            )
            .build()
        tvSend.isEnabled = false

        tvSend.setOnClickListener {
            routerViewModel?.liveRoom?.chatVM?.sendMessage(etMsgSend.text.toString())
            dismissAllowingStateLoss()
            etMsgSend.setText("")
        }

        //显示软键盘
        etMsgSend.postDelayed({
            // Runs 100 ms after posting so the dialog's view is attached before the keyboard is
            // requested; it is skipped if the fragment has lost its activity by then.
            activity?.let {
                val imm: InputMethodManager =
                    it.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(etMsgSend, InputMethodManager.SHOW_IMPLICIT)
            }
        }, 100)
    }


    // Full width and content height, anchored to the bottom end of the screen, with its own enter
    // and exit animation.
    override fun setWindowParams(windowParams: WindowManager.LayoutParams) {
        windowParams.run {
            height = WindowManager.LayoutParams.WRAP_CONTENT
            width = WindowManager.LayoutParams.MATCH_PARENT
            gravity = Gravity.END or Gravity.BOTTOM
            windowAnimations = R.style.BJYShowLiveBaseSendMsgDialogAnim
        }
    }

    override fun init(savedInstanceState: Bundle?, arguments: Bundle?) {

    }


    private inner class MessageTextWatcher : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // With the 100-character filter in place, this fires on any change that leaves the
            // text at exactly 100 characters.
            if (s.length >= 100) {
                ToastCompat.showToast(context, "最多输入100字", Toast.LENGTH_SHORT)
            }
        }

        override fun afterTextChanged(s: Editable) {}
    }
}
