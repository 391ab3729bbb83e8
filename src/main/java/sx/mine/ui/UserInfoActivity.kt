/*
 * Lets the signed-in user edit their profile: name, signature, sex, birthday, avatar and
 * learning-purpose labels. Fields start out filled from AppCache. Each edit is written into one
 * shared UserInfoBody by text watchers and picker callbacks. The save button sends that body
 * through the view model only if some field was actually set. The picker dialogs are built on
 * first use and then reused. Label data is requested at startup. Results arrive through three
 * LiveData streams, and each stream goes to its own handler, which dismisses the loading dialog
 * and updates the UI.
 */
package sx.mine.ui

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ScrollView
import android.widget.TextView

import androidx.lifecycle.Observer

import com.alibaba.android.arouter.facade.annotation.Route

import app.base.ext.formatDate
import app.base.ext.genderText
import app.base.ext.hide
import app.base.ext.lastTime
import app.base.ext.parseDate
import app.base.ext.setMaxLength
import app.base.ext.setupScrollView
import sx.common.base.BaseActivity
import sx.common.bean.requestBody.UserInfoBody
import sx.common.bean.user.Label
import sx.common.bean.user.UserLabel
import sx.common.ext.initToolbar
import sx.common.ext.labelsDialog
import sx.common.util.AppCache
import sx.common.view.EREditText
import sx.common.view.photoPicker.PhotoPicker
import sx.mine.R
import sx.mine.vm.UserInfoViewModel
import sx.net.bean.ResultState
import sx.net.bean.parseState

import com.github.gzuliyujiang.wheelpicker.BirthdayPicker
import com.github.gzuliyujiang.wheelpicker.SexPicker

import com.github.gzuliyujiang.wheelpicker.contract.OnDatePickedListener
import com.github.gzuliyujiang.wheelpicker.contract.OnOptionPickedListener

@Route(path = "/mine/user_info")
class UserInfoActivity : BaseActivity<UserInfoViewModel>(), OnDatePickedListener, OnOptionPickedListener {

    /**
     * Every field stays null until the user edits it, and hasUserInfoChanged treats any non-null
     * field as a change, so prefilled values are never sent back unedited.
     */
    private val userInfoBody: UserInfoBody = UserInfoBody()
    /**
     * Each picker is created on its first accepted tap and then reused, so its default value is
     * read from AppCache only once.
     */
    private var sexDialog: SexPicker? = null

    private var birthdayDialog: BirthdayPicker? = null

    override fun getLayoutId(): Int = R.layout.mine_activity_user_info_layout

    override fun init() {
        findViewById<ScrollView>(R.id.scroll_view).setupScrollView()
        initToolbar("个人信息") { onBackPressed() }
        // Only one image is allowed, and the cached avatar URL is preloaded as images[0], which
        // lets hasUserInfoChanged compare the current pick against it.
        findViewById<PhotoPicker>(R.id.photo_picker)?.attachActivity(this)?.apply {
            adapter.maxCount = 1
            AppCache.iconUrl?.let {
                images.add(it)
                adapter.notifyItemChanged(0)
            }
        }
        findViewById<EREditText>(R.id.item_birthday).contentView?.setText(AppCache.birthday)
        findViewById<EREditText>(R.id.item_sex).contentView?.setText(genderText(AppCache.sex))
        findViewById<EREditText>(R.id.item_phone).contentView?.setText(AppCache.cellphone)
        findViewById<EREditText>(R.id.item_signature).contentView?.apply {
            setText(AppCache.signature)
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // Any edit stores a non-null value, even one that restores the original text,
                    // so save will treat the signature as changed.
                    s?.let { userInfoBody.sigenatrue = it.toString() }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            })
        }
        findViewById<EREditText>(R.id.item_name).contentView?.apply {
            // The name is capped at 7 characters before the cached name is set.
            setMaxLength(7)
            setText(AppCache.userName)
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    s?.let { userInfoBody.userName = it.toString() }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            })
        }
        findViewById<EREditText>(R.id.item_sex).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // ignore clicks within 500 ms of the last accepted one
                val currentTime = System.currentTimeMillis()
                // All four click listeners read and write the same lastTime, so an accepted tap on
                // one row blocks taps on any row for 500 ms; for example, after a tap at 1000 ms,
                // a tap at 1300 is ignored and a tap at 1500 is accepted.
                if (lastTime == 0L || currentTime - lastTime >= 500L) {
                    lastTime = currentTime
                    if (sexDialog == null) {
                        sexDialog = SexPicker(this@UserInfoActivity).apply {
                            setDefaultValue(genderText(AppCache.sex))
                            setOnOptionPickedListener(this@UserInfoActivity)
                        }
                    }
                    sexDialog?.show()
                }
            }
        })
        findViewById<EREditText>(R.id.item_birthday).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // ignore clicks within 500 ms of the last accepted one
                val currentTime = System.currentTimeMillis()
                if (lastTime == 0L || currentTime - lastTime >= 500L) {
                    lastTime = currentTime
                    if (birthdayDialog == null) {
                        birthdayDialog = BirthdayPicker(this@UserInfoActivity).apply {
                            // The cached birthday must parse into at least three numeric parts,
                            // read in order as year, month and day, or the indexing and toInt
                            // calls fail.
                            val ymd = parseDate(AppCache.birthday)
                            setDefaultValue(ymd[0].toInt(), ymd[1].toInt(), ymd[2].toInt())
                            setOnDatePickedListener(this@UserInfoActivity)
                        }
                    }
                    birthdayDialog?.show()
                }
            }
        })
        findViewById<TextView>(R.id.tv_save).setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {
                // ignore clicks within 500 ms of the last accepted one
                val currentTime = System.currentTimeMillis()
                if (lastTime == 0L || currentTime - lastTime >= 500L) {
                    lastTime = currentTime
                    // hasUserInfoChanged also sets or clears iconUrl on the body, so it has to run
                    // before updateUserInfo; onSaveResult dismisses the loading dialog.
                    if (hasUserInfoChanged()) {
                        // loading indicator, dismissed when the result arrives
                        this@UserInfoActivity.showLoadingDialog()
                        viewModel.updateUserInfo(this@UserInfoActivity, userInfoBody)
                    } else {
                        showToast("未修改用户信息")
                    }
                }
            }
        })
        findViewById<EREditText>(R.id.item_purpose).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // ignore clicks within 500 ms of the last accepted one
                val currentTime = System.currentTimeMillis()
                if (lastTime == 0L || currentTime - lastTime >= 500L) {
                    lastTime = currentTime
                    // Nothing happens until the labels have loaded with a purpose list; type 1 is
                    // passed on, and the outcome comes back through userLabelsUpdateData to
                    // onFavoriteResult.
                    viewModel.userLabelsData.value?.let { user ->
                        user.purposeList?.let { list ->
                            labelsDialog(this@UserInfoActivity, list.toMutableList(), "设置学习目的") { selectList ->
                                this@UserInfoActivity.showLoadingDialog()
                                viewModel.updateMemberLabels(1, selectList)
                            }.show()
                        }
                    }
                }
            }
        })
        // This row is hidden, but setLabelText still writes into it when it gets type 2.
        findViewById<EREditText>(R.id.item_favorite).apply {
            hide()
        }

        // Each observer passes its result to a handler below; the labels request is sent only
        // after all three observers are registered.
        viewModel.resultData.observe(this, Observer { onSaveResult(it) })
        viewModel.userLabelsData.observe(this, Observer { onLabelsLoaded(it) })
        viewModel.userLabelsUpdateData.observe(this, Observer { onFavoriteResult(it) })
        viewModel.requestUserLabels()
    }

    /**
     * On success the screen closes; on failure the server message is shown, or a default text if
     * it has none.
     */
    private fun onSaveResult(result: ResultState<String>) {
        dismissLoadingDialog()
        result.parseState({
            showToast("修改成功")
            finish()
        }, {
            showToast(it.msg ?: "保存失败，请重试")
        })
    }

    private fun onLabelsLoaded(t: UserLabel?) {
        t?.apply {
            setLabelText(purposeList, 1)
        }
    }

    /**
     * first is the label type and second is the list that was saved; every returned label is
     * flagged as has = true, so the whole list is shown as selected.
     */
    private fun onFavoriteResult(result: ResultState<Pair<Int, MutableList<Label>?>?>) {
        dismissLoadingDialog()
        result.parseState({
            it?.apply {
                second?.takeIf { it.isNotEmpty() }?.forEach { it.has = true }
                setLabelText(second, first)
            }
        }, {
            showToast(it.msg ?: "设置失败，请重试")
        })
    }

    /**
     * Joins the names of labels whose has flag is set, using a full-width comma; [A(has), B,
     * C(has)] gives "A，C". A null or empty list shows the default text, but a non-empty list with
     * nothing flagged gives an empty string.
     */
    private fun setLabelText(t: List<Label>?, type: Int) {
        val result = t?.takeIf { it.isNotEmpty() }?.let {
            var txt = ""
            it.forEach {
                if (it.has) {
                    if (txt.isNotEmpty()) {
                        txt += "，"
                    }
                    txt += it.lableName
                }
            }
            txt
        } ?: "未设置"
        when (type) {
            // Any type other than 1 or 2 changes no view.
            1 -> findViewById<EREditText>(R.id.item_purpose).content = result

            2 -> findViewById<EREditText>(R.id.item_favorite).content = result
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the photo picker after the activity's own teardown.
        findViewById<PhotoPicker>(R.id.photo_picker)?.destroy()
    }

    private fun hasUserInfoChanged(): Boolean {
        val hasName = userInfoBody.userName != null
        val hasSex = userInfoBody.userSex != null
        val hasBirthday = userInfoBody.userBirthday != null
        val hasSign = userInfoBody.sigenatrue != null
        // If the first image equals the cached URL, iconUrl is cleared so an unchanged avatar is
        // not resent; with no images it is cleared and counts as no change.
        val hasIcon = findViewById<PhotoPicker>(R.id.photo_picker)?.images?.takeIf { it.isNotEmpty() }?.let {
            val imagePath = it[0]
            userInfoBody.iconUrl = if (imagePath == AppCache.iconUrl) null else imagePath
            userInfoBody.iconUrl != null
        } ?: let {
            userInfoBody.iconUrl = null
            false
        }
        return hasName || hasSex || hasBirthday || hasSign || hasIcon
    }

    override fun onOptionPicked(which: Int, item: Any?) {
        // which is zero-based, so for example which 0 is stored and shown as sex 1; the same value
        // is shown through genderText.
        findViewById<EREditText>(R.id.item_sex)?.content = genderText(which + 1)
        userInfoBody.userSex = which + 1
    }

    override fun onDatePicked(year: Int, month: Int, day: Int) {
        // The date is formatted once, and that same string is both sent with the body and shown in
        // the row.
        val birthday = arrayOf(year, month, day).formatDate()
        userInfoBody.userBirthday = birthday
        findViewById<EREditText>(R.id.item_birthday)?.content = birthday
    }
}
