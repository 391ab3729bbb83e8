/*
 * Collects a feedback type, trimmed text, up to three picked images and a checkbox flag, then
 * submits them through `FeedbackViewModel`. A tap on commit checks the type first, then the
 * content, and toasts only the first check that fails. The view model's `resultState` closes the
 * loading dialog on every result, finishes the screen on success and toasts the error otherwise.
 */
package sx.mine.ui

import android.graphics.Color
import com.alibaba.android.arouter.facade.annotation.Route
import kotlinx.android.synthetic.main.mine_activity_feedback.*
import app.base.ext.buildColorText
import app.base.ext.getEditTrimmedString
import app.base.ext.lastTime
import sx.common.base.BaseActivity
import sx.common.ext.initToolbar
import sx.mine.R
import sx.mine.vm.FeedbackViewModel
import sx.net.bean.parseState

@Route(path = "/mine/feedback")
class FeedbackActivity : BaseActivity<FeedbackViewModel>() {

    override fun getLayoutId(): Int = R.layout.mine_activity_feedback

    override fun init() {
        initToolbar(title = "意见反馈") { onBackPressed() }

        val labels = listOf("APP", "服务", "课程", "投诉", "提建议", "其它")
        labels_view.setLabels(labels)

        // Only the parenthesised part is coloured grey.
        tv_upload_title.text =
            "请上传凭证（最多可上传3张图片）".buildColorText(Color.GRAY, "（最多可上传3张图片）")
        // The picker limit of 3 matches the number stated in the upload title.
        photo_picker?.attachActivity(this)?.apply {
            this.adapter.maxCount = 3
            this.adapter.deletable = true
        }

        tv_commit.setOnClickListener {
            // ignore clicks that come within 500 ms of the previous one
            val currentTimeMillis = System.currentTimeMillis()
            if (lastTime == 0L || currentTimeMillis - lastTime >= 500L) {
                lastTime = currentTimeMillis
                // Only the first selected label is sent, shifted from zero-based to one-based, so
                // the second label (服务) at index 1 is sent as 2.
                val selectLabels = labels_view.selectLabels
                when {
                    selectLabels.isEmpty() -> {
                        showToast("请选择反馈类型")
                    }
                    else -> {
                        val content = et_content.getEditTrimmedString()
                        when {
                            content.isEmpty() -> {
                                showToast("请输入反馈内容")
                            }
                            else -> {
                                val urls = photo_picker.images
                                // The dialog is shown before the request, and it is dismissed only
                                // by the `resultState` observer.
                                showLoadingDialog()
                                viewModel.submitFeedback(
                                    this@FeedbackActivity, selectLabels[0] + 1,
                                    content, urls, cb_pass.isChecked
                                )
                            }
                        }
                    }
                }
            }
        }
        // Every emitted state closes the dialog. On error, a null `msg` falls back to a generic
        // retry message.
        viewModel.resultState.observe(this) { state ->
            dismissLoadingDialog()
            state.parseState(onSuccess = {
                showToast("上传成功")
                finish()
            }, onError = { showToast(it.msg ?: "请求失败，请重试") })
        }
    }
}
