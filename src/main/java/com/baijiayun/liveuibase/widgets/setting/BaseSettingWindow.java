/*
 * Builds the tabbed settings window of a live room. A column of tab labels (camera, mic, room
 * control, PPT, beauty, other) swaps the right-hand container: it clears the container, inflates
 * that tab's layout into it, then runs a per-tab init method. Subclasses implement those methods,
 * except beauty, which has a default here. The subclass creates the presenter in
 * onCreateContentView; it supplies room data and receives the user's changes. The view-contract
 * methods further down enable, check or toast the matching controls. Beauty levels, mirror mode
 * and per-key click throttling live in fields, so they survive tab switches even though the
 * inflated views are replaced each time.
 */
package com.baijiayun.liveuibase.widgets.setting;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.LPMirrorModeModel;
import com.baijiayun.livecore.utils.LPRxUtils;
import com.baijiayun.liveuibase.R;
import com.baijiayun.liveuibase.base.BaseTitleWindow;
import com.baijiayun.liveuibase.utils.ThemeDataUtil;
import com.baijiayun.liveuibase.utils.drawable.StateListDrawableBuilder;
import com.baijiayun.liveuibase.widgets.SettingSwitch;
import com.baijiayun.liveuibase.widgets.SwitchCompat.MultiSwitchCompat;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseSettingWindow extends BaseTitleWindow implements BaseSettingContract.BaseSettingView {

    /**
     * Host for the current tab's page; every tab switch empties it and inflates a new layout into
     * it.
     */
    private ViewGroup settingContainer;
    /**
     * Obtained in onCreateContentView and used by the copy-room-id click handler.
     */
    private ClipboardManager clipboardManager;

    /**
     * Subscription of the timer most recently started by checkClickable, kept so onDestroy can
     * dispose it.
     */
    private Disposable disposableOfTimer;
    /**
     * Tab label that currently shows the highlighted (white, selected) style; each show method
     * resets it before highlighting its own tab.
     */
    private TextView lastSelectedView;
    protected Context context;

    /**
     * These beauty-page references are looked up again on every initBeautyContainer call, because
     * each visit to the beauty tab inflates fresh views.
     */
    protected SettingSwitch beautySwitch;
    AppCompatSeekBar beautySeekbar;
    AppCompatSeekBar whitenessSeekbar;
    AppCompatImageView beautyIcon;
    AppCompatImageView whitenessIcon;
    /**
     * Remembered on/off state of the beauty switch. It carries across re-inflations of the beauty
     * page and is updated by the switch listener.
     */
    private boolean isBeautySwitchCheck;
    /**
     * Last non-zero levels chosen by the user, in the range 0..1. Turning the switch off sends 0
     * to the presenter but leaves these untouched, so turning it back on restores them.
     */
    private float lastBeautyLevel = 0.5f;
    private float lastWhitenessLevel = 0.5f;

    protected BaseSettingContract.BaseSettingPresenter presenter;
    /**
     * Previous mirror model, compared against in onMirrorModeChange. It starts as a fresh model so
     * the first comparison has a value to read.
     */
    private LPMirrorModeModel lastMirrorModeModel = new LPMirrorModeModel();
    /**
     * One flag per throttle key for checkClickable; true means the next click on that key is
     * accepted.
     */
    private final Map<String, AtomicBoolean> clickableWithKey = new ConcurrentHashMap<>();


    /**
     * initView reads presenter, so presenter must already be assigned when this constructor
     * reaches initView; onCreateContentView assigns it from initPresenter.
     */
    public BaseSettingWindow(Context context) {
        super(context);
        this.allowTouch = true;
        this.context = context;
        setTitle(getString(R.string.bjy_base_setting_title));
        // Runs before initView, so subclass data prepared here can be used by the tab setup and by
        // the first init*Container call.
        initChildData();
        initView();
    }

    //初始化View
    private void initView() {
        // The camera page is shown first, so its controls exist before any tab is clicked.
        settingContainer = $.id(R.id.bjy_base_setting_container).view();
        final TextView roomIdTv = $.id(R.id.bjy_base_setting_room_id_textview).view();
        // The label text is a formatted string that takes the room id from the presenter.
        roomIdTv.setText(context.getResources().getString(R.string.bjy_base_setting_class_id, presenter.getRoomId()));
        $.id(R.id.bjy_base_setting_copy_room_id).view().setOnClickListener(v -> {
            // 将房间号文字复制到剪贴板中
            ClipData clipData = ClipData.newPlainText("roomId", roomIdTv.getText().toString());
            clipboardManager.setPrimaryClip(clipData);
            showToastMessage(context.getResources().getString(R.string.bjy_base_setting_copy_class_id));
        });

        // lastSelectedView is still null here, so showCameraContainer skips the reset of a
        // previous tab; it is assigned right after.
        showCameraContainer($.id(R.id.bjy_base_setting_type_camera).view());
        lastSelectedView = $.id(R.id.bjy_base_setting_type_camera).view();

        // The "other" tab stays hidden unless the partner config enables the handwriting board.
        if (!presenter.getPartnerConfig().liveEnableUseHandWritingBoard) {
            $.id(R.id.bjy_base_setting_type_other).visibility(View.GONE);
        }

        // Each handler first shows its page, which un-highlights the old lastSelectedView, and
        // only then records the new tab. Swapping the order would make the reset target the tab
        // being selected.
        $.id(R.id.bjy_base_setting_type_camera).clicked(v -> {
            showCameraContainer(v);
            lastSelectedView = $.id(R.id.bjy_base_setting_type_camera).view();
        });
        $.id(R.id.bjy_base_setting_type_mic).clicked(v -> {
            showMicContainer(v);
            lastSelectedView = $.id(R.id.bjy_base_setting_type_mic).view();
        });
        $.id(R.id.bjy_base_setting_type_room_control).clicked(v -> {
            showRoomControlContainer(v);
            lastSelectedView = $.id(R.id.bjy_base_setting_type_room_control).view();
        });
        $.id(R.id.bjy_base_setting_type_ppt).clicked(v -> {
            showPPTContainer(v);
            lastSelectedView = $.id(R.id.bjy_base_setting_type_ppt).view();
        });
        $.id(R.id.bjy_base_setting_type_beauty).clicked(v -> {
            showBeautyContainer(v);
            lastSelectedView = $.id(R.id.bjy_base_setting_type_beauty).view();
        });

        $.id(R.id.bjy_base_setting_type_other).clicked(v -> {
            showOtherContainer(v);
            lastSelectedView = $.id(R.id.bjy_base_setting_type_other).view();
        });
        // The beauty tab's visibility depends only on the presenter's webrtc type; see
        // updateBeautyVisible.
        updateBeautyVisible();
        // 分组模式下，隐藏连麦
        if (presenter.getLiveRoom().getRoomInfo().roomType == LPConstants.LPRoomType.NewSmallGroup) {
            $.id(R.id.bjy_base_setting_type_mic).visibility(View.GONE);
            // In a NewSmallGroup room the room-control tab is also hidden for users who are
            // neither teacher nor assistant, unless the partner config sets
            // enableHideOtherStudentVideo.
            if (!presenter.getLiveRoom().isTeacherOrAssistant() && !presenter.getLiveRoom().getPartnerConfig().enableHideOtherStudentVideo) {
                $.id(R.id.bjy_base_setting_type_room_control).visibility(View.GONE);
            }
        }
    }


    /**
     * Each show*Container method uses the same steps. It turns its own tab label white, restores
     * the theme text color of the previously selected tab and deselects it, and marks its own tab
     * selected. It then empties the container, inflates its page and runs that page's init.
     * Clicking the already selected tab re-inflates and re-initialises its page.
     */
    private void showBeautyContainer(View view) {
        ((TextView) $.id(R.id.bjy_base_setting_type_beauty).view()).setTextColor(Color.WHITE);
        // The identity check keeps a repeat click on the same tab from reverting the color just
        // set to white.
        if (lastSelectedView != null && lastSelectedView != view) {
            lastSelectedView.setTextColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_window_main_text_color));
            lastSelectedView.setSelected(false);
        }
        $.id(R.id.bjy_base_setting_type_beauty).view().setSelected(true);
        // Removing the old page first means only one page's views are ever attached to the
        // container.
        settingContainer.removeAllViews();
        LayoutInflater
                .from(context)
                .inflate(R.layout.bjy_base_layout_setting_beauty, settingContainer);
        initBeautyContainer();
    }

    private void showCameraContainer(View view) {
        ((TextView) $.id(R.id.bjy_base_setting_type_camera).view()).setTextColor(Color.WHITE);
        if (lastSelectedView != null && lastSelectedView != view) {
            lastSelectedView.setTextColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_window_main_text_color));
            lastSelectedView.setSelected(false);
        }
        $.id(R.id.bjy_base_setting_type_camera).view().setSelected(true);
        settingContainer.removeAllViews();
        LayoutInflater
                .from(context)
                .inflate(R.layout.bjy_base_layout_setting_camera, settingContainer);
        initCameraContainer();
    }

    private void showMicContainer(View view) {
        ((TextView) $.id(R.id.bjy_base_setting_type_mic).view()).setTextColor(Color.WHITE);
        if (lastSelectedView != null && lastSelectedView != view) {
            lastSelectedView.setTextColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_window_main_text_color));
            lastSelectedView.setSelected(false);
        }
        $.id(R.id.bjy_base_setting_type_mic).view().setSelected(true);
        settingContainer.removeAllViews();
        LayoutInflater
                .from(context)
                .inflate(R.layout.bjy_base_layout_setting_mic, settingContainer);
        initMicContainer();
    }

    private void showOtherContainer(View view) {
        ((TextView) $.id(R.id.bjy_base_setting_type_other).view()).setTextColor(Color.WHITE);
        // initView sets lastSelectedView before any click listener is registered.
        if (lastSelectedView != null && lastSelectedView != view) {
            lastSelectedView.setTextColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_window_main_text_color));
            lastSelectedView.setSelected(false);
        }
        $.id(R.id.bjy_base_setting_type_other).view().setSelected(true);
        settingContainer.removeAllViews();
        LayoutInflater
                .from(context)
                .inflate(R.layout.bjy_base_layout_setting_other, settingContainer);
        initOtherContainer();
    }

    private void showPPTContainer(View view) {
        ((TextView) $.id(R.id.bjy_base_setting_type_ppt).view()).setTextColor(Color.WHITE);
        if (lastSelectedView != null && lastSelectedView != view) {
            lastSelectedView.setTextColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_window_main_text_color));
            lastSelectedView.setSelected(false);
        }
        $.id(R.id.bjy_base_setting_type_ppt).view().setSelected(true);
        settingContainer.removeAllViews();
        LayoutInflater
                .from(context)
                .inflate(R.layout.bjy_base_layout_setting_ppt, settingContainer);
        initPPTContainer();
    }

    private void showRoomControlContainer(View view) {
        ((TextView) $.id(R.id.bjy_base_setting_type_room_control).view()).setTextColor(Color.WHITE);
        if (lastSelectedView != null && lastSelectedView != view) {
            lastSelectedView.setTextColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_window_main_text_color));
            lastSelectedView.setSelected(false);
        }
        $.id(R.id.bjy_base_setting_type_room_control).view().setSelected(true);
        settingContainer.removeAllViews();
        LayoutInflater
                .from(context)
                .inflate(R.layout.bjy_base_layout_setting_room_control, settingContainer);
        initRoomControlContainer();
    }

    /**
     * Toggles every beauty control together. The icons switch between their normal and selected
     * drawables, the seekbars are enabled or disabled, and a disabled seekbar gets a transparent
     * thumb so no handle is drawn.
     */
    private void updateBeautyStatus(boolean b) {
        whitenessIcon.setSelected(b);
        beautyIcon.setSelected(b);
        beautySeekbar.setEnabled(b);
        whitenessSeekbar.setEnabled(b);
        if (b) {
            beautySeekbar.setThumb(AppCompatResources.getDrawable(context, R.drawable.bjy_base_seekbar_thumb));
            whitenessSeekbar.setThumb(AppCompatResources.getDrawable(context, R.drawable.bjy_base_seekbar_thumb));
        } else {
            beautySeekbar.setThumb(new ColorDrawable(Color.TRANSPARENT));
            whitenessSeekbar.setThumb(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    private void updateBeautyVisible() {
        // The beauty tab is shown only when the presenter's webrtc type is 3 or higher; otherwise
        // it is set to gone.
        boolean canshow = presenter.getWebrtcType() >= 3;
        if (canshow) {
            $.id(R.id.bjy_base_setting_type_beauty).visible();
        } else {
            $.id(R.id.bjy_base_setting_type_beauty).gone();
        }
    }

    /**
     * True until the beauty page is first set up while video is attached. It decides whether the
     * initial switch state comes from presenter.enableBeauty().
     */
    private boolean isInit = true;
    private boolean isMusicModeOn = false;

    /**
     * Throttles repeated actions per key. The first call for a key creates its flag as true. An
     * accepted call flips the flag to false and returns true; a timer sets it back to true after 2
     * seconds. While the flag is false the call shows the key itself as a toast and returns false.
     * Example: calls at 0s, 1s and 2.5s return true, false (with a toast) and true.
     */
    protected boolean checkClickable(String key) {
        if (!clickableWithKey.containsKey(key)) {
            clickableWithKey.put(key, new AtomicBoolean(true));
        }
        AtomicBoolean clickable = clickableWithKey.get(key);
        if (clickable != null && clickable.get()) {
            clickable.set(false);
            //2s后恢复可点击
            final Disposable[] timerHolder = new Disposable[1];
            timerHolder[0] = disposableOfTimer = Observable.timer(2, TimeUnit.SECONDS)
                    .subscribe(aLong -> {
                        clickable.set(true);
                        LPRxUtils.dispose(timerHolder[0]);
                    });
            return true;
        } else {
            showToastMessage(key);
            return false;
        }
    }

    /**
     * 根据最高分辨率, 组装需要显示的分辨率列表
     *
     * @param type - 最高分辨率
     * @return - 具体显示的分辨率列表
     */
    protected List<LPConstants.LPResolutionType> getResolutionList(LPConstants.LPResolutionType type) {
        switch (type) {
            case LOW:
                return Arrays.asList(LPConstants.LPResolutionType.LOW);
            case _360:
                return Arrays.asList(LPConstants.LPResolutionType.LOW, LPConstants.LPResolutionType._360);
            case HIGH:
                return Arrays.asList(LPConstants.LPResolutionType.LOW, LPConstants.LPResolutionType._360, LPConstants.LPResolutionType.HIGH);
            case _720:
                return Arrays.asList(LPConstants.LPResolutionType.LOW, LPConstants.LPResolutionType._360, LPConstants.LPResolutionType.HIGH, LPConstants.LPResolutionType._720);
            case _1080:
                return Arrays.asList(LPConstants.LPResolutionType.LOW, LPConstants.LPResolutionType._360, LPConstants.LPResolutionType.HIGH, LPConstants.LPResolutionType._720, LPConstants.LPResolutionType._1080);
            default:
                return Arrays.asList(LPConstants.LPResolutionType.LOW);
        }
    }

    /**
     * 根据最高分辨率, 组装需要显示的分辨率的展示文字列表
     *
     * @param type - 最高分辨率
     * @return - 具体显示的分辨率的展示文字列表
     */
    protected List<String> getShowResolutionList(LPConstants.LPResolutionType type) {
        switch (type) {
            case LOW:
                return Arrays.asList(getString(R.string.bjy_base_setting_definition_low));
            case _360:
                return Arrays.asList(getString(R.string.bjy_base_setting_definition_low), getString(R.string.bjy_base_setting_definition_360));
            case HIGH:
                return Arrays.asList(getString(R.string.bjy_base_setting_definition_low), getString(R.string.bjy_base_setting_definition_360), getString(R.string.bjy_base_setting_definition_high));
            case _720:
                return Arrays.asList(getString(R.string.bjy_base_setting_definition_low), getString(R.string.bjy_base_setting_definition_360), getString(R.string.bjy_base_setting_definition_high), getString(R.string.bjy_base_setting_definition_720));
            case _1080:
                return Arrays.asList(getString(R.string.bjy_base_setting_definition_low), getString(R.string.bjy_base_setting_definition_360), getString(R.string.bjy_base_setting_definition_high), getString(R.string.bjy_base_setting_definition_720), getString(R.string.bjy_base_setting_definition_1080));
            default:
                return Arrays.asList(getString(R.string.bjy_base_setting_definition_low));
        }
    }

    /**
     * Hides the label and both open/close buttons of the horizontal and vertical all-users mirror
     * rows; hideRoomControlMenu repeats these and also hides the forbid rows.
     */
    public void hideMirrorMenu() {
        $.id(R.id.bjy_base_setting_all_horizontal_mirror_text).visibility(View.GONE);
        $.id(R.id.bjy_base_setting_all_horizontal_mirror_open).visibility(View.GONE);
        $.id(R.id.bjy_base_setting_all_horizontal_mirror_close).visibility(View.GONE);
        $.id(R.id.bjy_base_setting_all_vertical_mirror_text).visibility(View.GONE);
        $.id(R.id.bjy_base_setting_all_vertical_mirror_open).visibility(View.GONE);
        $.id(R.id.bjy_base_setting_all_vertical_mirror_close).visibility(View.GONE);
    }

    @Override
    public void hidePPTChangeMenu() {
        $.id(R.id.bjy_base_setting_student_preview_text).visibility(View.GONE);
        $.id(R.id.bjy_base_setting_student_preview_switch).visibility(View.GONE);
    }

    @Override
    public void hidePPTMenu() {
        $.id(R.id.bjy_base_setting_ppt_view_type_text).visibility(View.GONE);
        $.id(R.id.bjy_base_setting_ppt_view_type_switch).visibility(View.GONE);
        $.id(R.id.bjy_base_setting_ppt_remark_text).visibility(View.GONE);
        $.id(R.id.bjy_base_setting_ppt_remark_switch).visibility(View.GONE);
    }

    @Override
    public void hidePPTShownType() {
        $.id(R.id.bjy_base_setting_ppt_view_type_switch).check(true);
        setPPTShowTypeEnable(false);
    }

    protected void hideRoomControlMenu() {
        $.id(R.id.bjy_base_setting_forbid_raise_hands_text).visibility(View.GONE);
        $.id(R.id.bjy_base_setting_forbid_raise_hands_switch).visibility(View.GONE);
        $.id(R.id.bjy_base_setting_forbid_all_text).visibility(View.GONE);
        $.id(R.id.bjy_base_setting_forbid_all_switch).visibility(View.GONE);
        $.id(R.id.bjy_base_setting_all_horizontal_mirror_text).visibility(View.GONE);
        $.id(R.id.bjy_base_setting_all_horizontal_mirror_open).visibility(View.GONE);
        $.id(R.id.bjy_base_setting_all_horizontal_mirror_close).visibility(View.GONE);
        $.id(R.id.bjy_base_setting_all_vertical_mirror_text).visibility(View.GONE);
        $.id(R.id.bjy_base_setting_all_vertical_mirror_open).visibility(View.GONE);
        $.id(R.id.bjy_base_setting_all_vertical_mirror_close).visibility(View.GONE);
    }

    /**
     * Replaces the presenter assigned in onCreateContentView; later calls in this class use
     * whichever instance was set last.
     */
    public void setPresenter(BaseSettingContract.BaseSettingPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected void onCreateContentView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.uibase_setting_fragment, clContentContainer);
        allowTouch = false;
        clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        presenter = initPresenter();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the pending re-enable timer started by checkClickable.
        LPRxUtils.dispose(disposableOfTimer);
    }

    /**
     * Called from this class's constructor, so in a subclass it runs before that subclass's field
     * initializers and constructor body.
     */
    protected abstract void initChildData();

    protected abstract BaseSettingContract.BaseSettingPresenter initPresenter();

    /**
     * Wires up a freshly inflated beauty page. It binds the icons and seekbars, restores the
     * switch and the levels from fields or the presenter, and registers the switch listener last.
     */
    protected void initBeautyContainer() {
        $.clearRefCache();
        beautySwitch = $.id(R.id.bjy_base_setting_beauty_switch).view();
        beautyIcon = $.id(R.id.bjy_base_setting_beauty_icon).view();
        // The selected state of the icon chooses the "on" drawable; updateBeautyStatus drives it.
        StateListDrawable beautyIconDrawable = new StateListDrawableBuilder().normal(AppCompatResources.getDrawable(context, R.drawable.bjy_base_vector_beauty_off)).selected(AppCompatResources.getDrawable(context, R.drawable.bjy_base_vector_beauty_on)).build();
        beautyIcon.setImageDrawable(beautyIconDrawable);

        whitenessIcon = $.id(R.id.bjy_base_setting_whiteness_icon).view();
        StateListDrawable whitenessIconDrawable = new StateListDrawableBuilder().normal(AppCompatResources.getDrawable(context, R.drawable.bjy_base_vector_whiteness_off)).selected(AppCompatResources.getDrawable(context, R.drawable.bjy_base_vector_whiteness_on)).build();
        whitenessIcon.setImageDrawable(whitenessIconDrawable);
        beautySeekbar = $.id(R.id.bjy_base_setting_beauty_seekbar).view();
        beautySeekbar.setThumb(AppCompatResources.getDrawable(context, R.drawable.bjy_base_seekbar_thumb));
        beautySeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                lastBeautyLevel = seekBar.getProgress() * 1.0f / seekBar.getMax();
                presenter.setBeautyLevel(lastBeautyLevel);
            }
        });
        whitenessSeekbar = $.id(R.id.bjy_base_setting_whiteness_seekbar).view();
        whitenessSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                lastWhitenessLevel = seekBar.getProgress() * 1.0f / seekBar.getMax();
                presenter.setWhitenessLevel(lastWhitenessLevel);
            }
        });

        // Without an attached video the switch is forced off and disabled, and isInit is left
        // true, so the first open with video still reads the presenter's beauty state.
        if (presenter.isVideoAttached()) {
            boolean enableBeauty = false;
            // Only the first attached setup asks the presenter whether beauty is on; later visits
            // reuse isBeautySwitchCheck as left by the switch listener.
            if (isInit) {
                enableBeauty = presenter.enableBeauty();
                isBeautySwitchCheck = enableBeauty;
            }
            if (isBeautySwitchCheck) {
                beautySwitch.setChecked(true);
                updateBeautyStatus(true);
                // On that first setup the remembered levels (0.5 by default, which gives progress
                // 50) are pushed to both the seekbars and the presenter. Later visits only mirror
                // the presenter's current levels onto the seekbars.
                if (isInit && enableBeauty) {
                    this.beautySeekbar.setProgress((int) (lastBeautyLevel * 100));
                    presenter.setBeautyLevel(lastBeautyLevel);
                    whitenessSeekbar.setProgress((int) (lastWhitenessLevel * 100));
                    presenter.setWhitenessLevel(lastWhitenessLevel);
                } else {
                    beautySeekbar.setProgress((int) (presenter.getBeautyLevel() * 100));
                    whitenessSeekbar.setProgress((int) (presenter.getWhitenessLevel() * 100));
                }
            } else {
                beautySwitch.setChecked(false);
                updateBeautyStatus(false);
            }
            isInit = false;
        } else {
            beautySwitch.setChecked(false);
            beautySwitch.setEnabled(false);
            updateBeautyStatus(false);
        }
        // Registered only after the initial state is applied, so the setup above does not run this
        // lambda. Index 0 means on: the remembered levels are restored and sent. Any other index
        // zeroes both seekbars and the presenter's levels while keeping the remembered ones. For
        // example, the user sets 0.7, turns the switch off (0 is sent), then turns it on again
        // (0.7 is sent).
        beautySwitch.setOnCheckedChangeListener((MultiSwitchCompat.OnCheckedChangeListener) (group, checkedIndex) -> {
            if (checkedIndex == 0) {
                beautySeekbar.setProgress((int) (lastBeautyLevel * 100));
                presenter.setBeautyLevel(lastBeautyLevel);
                whitenessSeekbar.setProgress((int) (lastWhitenessLevel * 100));
                presenter.setWhitenessLevel(lastWhitenessLevel);
            } else {
                beautySeekbar.setProgress(0);
                whitenessSeekbar.setProgress(0);
                presenter.setBeautyLevel(0);
                presenter.setWhitenessLevel(0);
            }
            updateBeautyStatus(checkedIndex == 0);
            isBeautySwitchCheck = checkedIndex == 0;
        });
    }

    /**
     * Called each time the camera page has just been inflated, including once from the
     * constructor; the same timing holds for the other init*Container methods on their tabs.
     */
    protected abstract void initCameraContainer();

    protected abstract void initMicContainer();

    protected abstract void initPPTContainer();

    protected abstract void initRoomControlContainer();

    protected abstract void initOtherContainer();

    @Override
    public void onChangePPTForbidFailed() {
        showToastMessage(getString(R.string.bjy_base_cant_change_ppt_fail_tip));
    }

    @Override
    public void onMirrorModeChange(LPMirrorModeModel model, Set<String> horizontalSet, Set<String> verticalSet) {
        // When the mirror applies to all users, each axis shows its current state as a pair of
        // buttons. The button matching the mode (1 means open) is selected and disabled, and the
        // other is deselected and enabled, so only the opposite state can be requested.
        if (model != null && model.isToAll) {
            if (model.horizonMirrorMode == 1) {
                $.id(R.id.bjy_base_setting_all_horizontal_mirror_open).enable(false);
                $.id(R.id.bjy_base_setting_all_horizontal_mirror_open).setSelected(true);
                $.id(R.id.bjy_base_setting_all_horizontal_mirror_close).enable(true);
                $.id(R.id.bjy_base_setting_all_horizontal_mirror_close).setSelected(false);
            } else {
                $.id(R.id.bjy_base_setting_all_horizontal_mirror_close).enable(false);
                $.id(R.id.bjy_base_setting_all_horizontal_mirror_close).setSelected(true);
                $.id(R.id.bjy_base_setting_all_horizontal_mirror_open).enable(true);
                $.id(R.id.bjy_base_setting_all_horizontal_mirror_open).setSelected(false);
            }
            if (model.verticalMirrorMode == 1) {
                $.id(R.id.bjy_base_setting_all_vertical_mirror_open).enable(false);
                $.id(R.id.bjy_base_setting_all_vertical_mirror_open).setSelected(true);
                $.id(R.id.bjy_base_setting_all_vertical_mirror_close).enable(true);
                $.id(R.id.bjy_base_setting_all_vertical_mirror_close).setSelected(false);
            } else {
                $.id(R.id.bjy_base_setting_all_vertical_mirror_close).enable(false);
                $.id(R.id.bjy_base_setting_all_vertical_mirror_close).setSelected(true);
                $.id(R.id.bjy_base_setting_all_vertical_mirror_open).enable(true);
                $.id(R.id.bjy_base_setting_all_vertical_mirror_open).setSelected(false);
            }
        } else {
            // With no model, both open buttons are re-enabled and deselected.
            if (model == null) {
                $.id(R.id.bjy_base_setting_all_vertical_mirror_open).enable(true);
                $.id(R.id.bjy_base_setting_all_vertical_mirror_open).setSelected(false);
                $.id(R.id.bjy_base_setting_all_horizontal_mirror_open).enable(true);
                $.id(R.id.bjy_base_setting_all_horizontal_mirror_open).setSelected(false);
            } else {
                // Each open button is re-enabled only when the other axis's mode equals the value
                // stored in lastMirrorModeModel.
                if (model.horizonMirrorMode == lastMirrorModeModel.horizonMirrorMode) {
                    $.id(R.id.bjy_base_setting_all_vertical_mirror_open).enable(true);
                }
                if (model.verticalMirrorMode == lastMirrorModeModel.verticalMirrorMode) {
                    $.id(R.id.bjy_base_setting_all_horizontal_mirror_open).enable(true);
                }
            }
            // horizontalSet and verticalSet must be non-null on this branch. Each close button is
            // enabled only while its set has entries.
            $.id(R.id.bjy_base_setting_all_horizontal_mirror_close).enable(!horizontalSet.isEmpty());
            $.id(R.id.bjy_base_setting_all_vertical_mirror_close).enable(!verticalSet.isEmpty());
        }
        // A null model leaves the previous model in place for the next comparison.
        if (model != null) {
            this.lastMirrorModeModel = model;
        }
    }

    @Override
    public void setAudioEnable(boolean enable) {
        $.id(R.id.bjy_base_setting_background_audio_switch).enable(enable);
    }

    @Override
    public void setCameraAboutEnable(boolean enable) {
        // The camera-orientation switch is enabled only when enable is true and the presenter
        // reports no camera replacement. For example, enable true with isReplaceCamera true leaves
        // it disabled.
        setWhichCameraEnable(enable && !presenter.isReplaceCamera());
    }

    @Override
    public void setCameraEnable(boolean enable) {
        $.id(R.id.bjy_base_setting_camera_open_switch).enable(enable);
    }

    @Override
    public void setChangePPTEnable(boolean enable) {
        $.id(R.id.bjy_base_setting_student_preview_switch).enable(enable);
    }

    @Override
    public void setDefinitionEnable(boolean enable) {
        $.id(R.id.bjy_base_setting_camera_quality_switch).enable(enable);
    }

    @Override
    public void setDownLinkEnable(boolean enable) {
        $.id(R.id.bjy_base_setting_download_load_switch).enable(enable);
    }

    @Override
    public void setForbidAllAudioEnable(boolean enable) {
        $.id(R.id.bjy_base_setting_forbid_all_audio_switch).enable(enable);
    }

    @Override
    public void setForbidRaiseHandEnable(boolean enable) {
        $.id(R.id.bjy_base_setting_forbid_raise_hands_switch).enable(enable);
    }

    @Override
    public void setForbiddenEnable(boolean enable) {
        $.id(R.id.bjy_base_setting_forbid_all_switch).enable(enable);
    }

    @Override
    public void setMicEnable(boolean enable) {
        $.id(R.id.bjy_base_setting_mic_open_switch).enable(enable);
    }

    @Override
    public void setPPTShowTypeEnable(boolean enable) {
        $.id(R.id.bjy_base_setting_ppt_show_type_switch).enable(enable);
    }

    @Override
    public void setPPTViewTypeEnable(boolean enable) {
        $.id(R.id.bjy_base_setting_ppt_view_type_switch).enable(enable);
    }

    @Override
    public void setRemarkSettingEnable(boolean enable) {
        $.id(R.id.bjy_base_setting_ppt_remark_switch).enable(enable);
    }

    @Override
    public void setUpLinkEnable(boolean enable) {
        $.id(R.id.bjy_base_setting_upload_load_switch).enable(enable);
    }

    @Override
    public void setWhichCameraEnable(boolean enable) {
        $.id(R.id.bjy_base_setting_camera_orientation_switch).enable(enable);
    }

    @Override
    public void showAudio(boolean isChecked) {
        $.id(R.id.bjy_base_setting_background_audio_switch).check(isChecked);
    }

    @Override
    public void showCamera(boolean isChecked) {
        $.id(R.id.bjy_base_setting_camera_open_switch).check(isChecked);
    }

    @Override
    public void showCameraSwitchStatus(boolean isTeacher) {
        // Passes isTeacher straight through as the enable flag, so the replacement-camera check in
        // setCameraAboutEnable still applies.
        setCameraAboutEnable(isTeacher);
    }

    @Override
    public void showChangePPTEnable(boolean preview) {
        $.id(R.id.bjy_base_setting_student_preview_switch).check(preview);
    }

    @Override
    public void showDownLinkType(boolean isCheck) {
        $.id(R.id.bjy_base_setting_download_load_switch).check(isCheck);
    }

    @Override
    public void showForbidAllAudio(boolean isForbid) {
        $.id(R.id.bjy_base_setting_forbid_all_audio_switch).check(isForbid);
    }

    @Override
    public void showForbidRaiseHand(boolean allow) {
        $.id(R.id.bjy_base_setting_forbid_raise_hands_switch).check(allow);
    }

    @Override
    public void showForbidden(boolean status) {
        $.id(R.id.bjy_base_setting_forbid_all_switch).check(status);
    }

    @Override
    public void showMic(boolean isChecked) {
        $.id(R.id.bjy_base_setting_mic_open_switch).check(isChecked);
    }

    @Override
    public void showPPTType(boolean hide) {
        $.id(R.id.bjy_base_setting_ppt_show_type_switch).check(hide);
    }

    @Override
    public void showPPTViewNoPPT() {
        // Disables the view-type switch without changing its checked state.
        $.id(R.id.bjy_base_setting_ppt_view_type_switch).enable(false);
    }

    @Override
    public void showPPTViewType(boolean full) {
        $.id(R.id.bjy_base_setting_ppt_view_type_switch).check(full);
    }

    @Override
    public void showStudentsHandsUp(boolean enable) {
        // Enables or disables the mic-open and camera-open switches together with the same flag.
        setMicEnable(enable);
        setCameraEnable(enable);
    }

    @Override
    public void showSwitchForbid() {
        showToastMessage(getString(R.string.bjy_base_room_forbid_and_kick_permission_forbid));
    }

    @Override
    public void showSwitchLinkTypeError() {
        showToastMessage(getString(R.string.bjy_base_switch_link_type_error));
    }

    @Override
    public void showSwitchPPTFail() {
        showToastMessage(getString(R.string.bjy_base_ppt_from_teacher_tip));
    }

    @Override
    public void showUpLinkType(boolean isCheck) {
        $.id(R.id.bjy_base_setting_upload_load_switch).check(isCheck);
    }

    @Override
    public void showVisitorFail() {
        showToastMessage(getString(R.string.bjy_base_media_visitor_fail));
    }

    @Override
    public void showWhichCamera(boolean front) {
        $.id(R.id.bjy_base_setting_camera_orientation_switch).check(front);
    }
}
