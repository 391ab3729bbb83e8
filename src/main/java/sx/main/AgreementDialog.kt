/*
 * Shows an agreement prompt that only its two buttons can close, and reports the choice through
 * func: confirm passes true, cancel passes false. Each button's listener dismisses the dialog
 * before calling func. The body text gets two tappable titles that both open the agreement route,
 * each with a different Agreement value. onStart then centers the window and sizes it to 85% of
 * the screen width.
 */
package sx.main

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import app.base.ext.setRoundBackground
import app.base.ext.getContextColor
import app.base.ext.dpToPx
import app.base.ext.getScreenWidth
import app.base.ext.getViewColor
import app.base.ext.buildClickableText
import sx.common.ext.navigate
import sx.common.Agreement

/**
 * func is internal so the click listeners in this package can invoke it after dismissing.
 */
class AgreementDialog(context: Context,internal val func:(Boolean)->Unit):Dialog(context, R.style.Dialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main_layout_agreement_dialog)
        // Back presses and outside taps do not close it, so a choice has to come from one of the
        // buttons.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        // Both listeners share one last-click time with a 500 ms interval, so a second tap 300 ms
        // after the first does nothing.
        findViewById<TextView>(R.id.tv_confirm)!!.setOnClickListener(ConfirmClickListener(500,this))
        findViewById<TextView>(R.id.tv_cancel)!!.setOnClickListener(CancelClickListener(500,this))
        findViewById<TextView>(R.id.tv_cancel)!!.setRoundBackground(context.getContextColor(R.color.color_66afff),context.dpToPx(6))
        //内容
        findViewById<TextView>(R.id.tv_content)?.let { tv ->
            val content =  tv.context.getString(R.string.agreement_dialog_content)
            // Each key is matched against clickKey in the when below, so the listed titles and the
            // branch strings must be identical text.
            val spannableString = content.buildClickableText(
                tv.getViewColor(R.color.colorPrimary),
                { clickKey ->
                    when (clickKey) {
                        "《用户协议》" -> {
                            navigate("/login/agreement") {
                                withSerializable("agreement", Agreement.SERVICE)
                            }
                        }
                        "《隐私政策》" -> {
                            navigate("/login/agreement") {
                                withSerializable("agreement", Agreement.PRIVACY)
                            }
                        }
                    }
                },
                "《用户协议》",
                "《隐私政策》"
            )
            tv.setText(spannableString, TextView.BufferType.SPANNABLE)
            // Spans in the text receive taps only through LinkMovementMethod; without it the
            // titles are not clickable.
            tv.movementMethod = LinkMovementMethod.getInstance() // 一定要设置
            tv.highlightColor = tv.getViewColor(R.color.color_d9d9d9)
        }
    }

    override fun onStart() {
        super.onStart()
        window?.let { dialogWindow ->
            dialogWindow.decorView.setPadding(0, 0, 0, 0)
            val lp = dialogWindow.attributes
            lp.gravity = Gravity.CENTER
            // For example, a 1080 px wide screen gives a 918 px dialog.
            lp.width = (dialogWindow.context.getScreenWidth() * 0.85F).toInt()
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
            dialogWindow.attributes = lp
        }
    }
}
