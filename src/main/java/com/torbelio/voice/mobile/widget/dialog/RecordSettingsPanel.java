/*
 * Drives the slide-in settings panel at the bottom of the recording screen. It binds controls from
 * a parent layout and serves three prebuilt pages (microphone EQ, voice effects with mix and
 * source controls, headset EQ) through a ViewPager linked to a TabLayout. Every control reads and
 * writes its settings through SelectItemLists, indexed by the static
 * SWRecordService.pendingRecordCount, which the two channel selector labels set to 0 or 1.
 * refreshAllState is the central resync: it reloads every control and then rebinds the page named
 * by tabIndex, so tabIndex must be set before it runs. The hosting Activity must be a
 * RecordActivity, because recording state is read by casting to it.
 */
package com.torbelio.voice.mobile.widget.dialog;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.mackie.onyxgo.R;
import com.torbelio.library.ui.views.DiscView;
import com.torbelio.library.ui.views.ParamAdjustView;
import com.torbelio.library.utils.SelectItemLists;
import com.torbelio.library.utils.AnalyticsEvents;
import com.torbelio.voice.adapter.EffectNameAdapter;
import com.torbelio.voice.effects.ViewAnimations;
import com.torbelio.voice.mobile.base.ViewUtils;
import com.torbelio.voice.mobile.ui.RecordActivity;
import com.solvifen.util.CustomToast;
import com.solvifen.util.SystemUtils;
import com.solvifen.service.SWRecordService;
import com.solvifen.swiss.device.DeviceController;
import com.solvifen.swiss.core.listener.ModeListener;
import com.solvifen.swiss.core.settings.PowerState;
import com.solvifen.swiss.core.util.VersionComparator;

import java.util.ArrayList;
import java.util.List;

/**
 * 录音屏幕控制面板，显示在录音界面的底部
 */
public class RecordSettingsPanel implements EffectNameAdapter.OnSelectListener, TabLayout.OnTabSelectedListener, View.OnClickListener, DiscView.OnCalibrationListener, SeekBar.OnSeekBarChangeListener {
    public static final String TAG = RecordSettingsPanel.class.getSimpleName();
    /**
     * Per-channel availability flags, indexed by channel 0 or 1. They are static, so every panel
     * instance shares them. recordStateListener and copyChannelState write them, and
     * refreshWowButtons reads the entry for the current channel to decide whether the external
     * microphone button can be tapped.
     */
    private static boolean[] channelEnabled = new boolean[2];
    // 外接麦克风连接状态监听
    public ModeListener recordStateListener = new ModeListener() {
        // Handles a channel losing its external source. The flag is cleared and the channel falls
        // back to the built-in microphone with the headset source closed. When enabled is true,
        // only the device name is reloaded.
        @Override
        public void onModeChanged(boolean enabled, int channel) {
            SelectItemLists.loadDeviceName(channel);
            if (!enabled) {
                RecordSettingsPanel.channelEnabled[channel] = false;
                SelectItemLists.setMikeOpenAt(true, channel);
                SelectItemLists.setHeadsetOpenAt(false, channel);
                // The buttons show only the currently selected channel, so a change on the other
                // channel updates only the stored state and leaves the buttons alone.
                if (channel == SWRecordService.pendingRecordCount) {
                    wowMicButton.setSelected(true);
                    externalMicButton.setSelected(false);
                    externalMicButton.setEnabled(false);
                    externalMicButton.setAlpha(0.4f);
                }
            }
        }

        // Stores the flag for the channel in both directions. When the source turns on, the
        // channel switches to the headset source and turns the built-in microphone off.
        @Override
        public void onModeEnabled(boolean enabled, int channel) {
            SelectItemLists.loadDeviceName(channel);
            channelEnabled[channel] = enabled;
            if (enabled) {
                SelectItemLists.setHeadsetOpenAt(true, channel);
                SelectItemLists.setMikeOpenAt(false, channel);
                if (channel == SWRecordService.pendingRecordCount) {
                    externalMicButton.setSelected(true);
                    wowMicButton.setSelected(false);
                    // The external button is re-enabled only when not recording, matching
                    // refreshWowButtons, which locks both source buttons for the whole recording.
                    if (!((RecordActivity) activity).isRecording()) {
                        externalMicButton.setEnabled(true);
                        externalMicButton.setAlpha(1f);
                    }
                }
            }
        }
    };
    /**
     * Must be a RecordActivity instance: isRecording and requestRecordToggle are reached by
     * casting this field.
     */
    protected Activity activity;
    /**
     * Local mirrors of the mix and devocal settings. refreshAllState reloads them from
     * SelectItemLists, and the mix and original button clicks flip them before writing them back.
     */
    private boolean mixOn;
    private boolean originalOn;

    /**
     * Snapshots taken at the start of every onClick for the current channel, used by the rule that
     * at least one microphone source stays open.
     */
    private boolean wowMicActive;
    private boolean externalMicActive;

    private View videoViewContainer;
    // 视频录像按钮
    private ImageView videoRecordButton;
    // 视频隐藏按钮
    private ImageView videoHideButton;
    // 音轨和监听器混合调节
    private SeekBar musicSeekBar, monitorSeekBar;
    // 音轨和监听器混音调节值
    private TextView musicProgressText;
    private TextView monitorProgressText;
    private ImageView mixButton, originalButton, wowMicButton, wowMonitorButton;

    private ImageView externalMicButton;
    // 降噪和混响的控制器
    private DiscView noiseDisc, reverbDisc;
    private EffectNameAdapter effectAdapter;
    /**
     * Notified on each show and hide with the bottom panel's view id and the caller's animate
     * flag.
     */
    private FilterPanel.FilterPanelListener onDismissListener;

    private Vibrator vibrator;
    /**
     * Holds the running slide-out animation so show() can cancel it before its end callback hides
     * the panel again.
     */
    private AnimatorSet hideAnimator;

    /**
     * Built lazily once by populateEffectList and then reused on every refresh.
     */
    private List<Integer> voiceIcons;
    private List<String> micEffectNames;

    private List<String> speakEffectNames;

    /**
     * Index of the page whose views setupEffectList binds: 0 microphone EQ, 1 voice effects, 2
     * headset EQ. It starts at 1 to match the pager's initial page set in bindViews.
     */
    private int tabIndex = 1;
    private TabLayout audioSettingTabs;

    /**
     * Tab icons in the same order as tabPages. createTabView copies each into the matching
     * tabIconViews slot.
     */
    private int[] tabIcons = {R.drawable.record_tab_mic, R.drawable.record_tab_parameters, R.drawable.record_tab_headset};
    private ImageView[] tabIconViews = new ImageView[3];
    private ViewPager audioSettingPager;
    /**
     * The three page views created in bindViews. SettingsPagerAdapter hands out these exact
     * instances rather than inflating new ones.
     */
    private View[] tabPages = new View[3];
    /**
     * Every page layout has its own copy of the channel selectors, so bindTabControls re-finds
     * these four views in the current page on each setup.
     */
    private TextView firstTabLabel;
    private TextView secondTabLabel;
    private View firstTabLine;
    private View secondTabLine;
    private ParamAdjustView paramAdjustView;
    private View bottomSettingsView;
    private View audioBottomSettingsView;
    // 音频声源设置界面
    private View audioHardwareSettingView;
    // 视频设置界面
    private View videoSettingsView;
    /**
     * Chooses the slide axis for show and hide: landscape slides along X, anything else along Y.
     */
    private int orientation = Configuration.ORIENTATION_PORTRAIT;
    private boolean openCamera;

    private View monitorLayout;

    /**
     * Views are bound at once, so parent must already contain the panel layout ids looked up in
     * bindViews.
     */
    public RecordSettingsPanel(Activity activity, View parent, boolean openCamera) {
        this.activity = activity;
        vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        this.openCamera = openCamera;
        bindViews(parent);
    }

    /**
     * Highlights the selector of the current channel with the accent text colour, a shadow of
     * radius 12 and a visible underline. The other selector gets white text, a zero-radius shadow
     * and a hidden underline. Channel 0 selects the first label, and any other value selects the
     * second.
     */
    private void refreshTabHighlight() {
        if (SWRecordService.pendingRecordCount == 0) {
            firstTabLabel.setTextColor(Color.parseColor("#FF9CCC57"));
            firstTabLabel.setShadowLayer(12, 0, 0, Color.parseColor("#FF9CCC57"));
            secondTabLabel.setTextColor(Color.parseColor("#FFFFFFFF"));
            secondTabLabel.setShadowLayer(0, 0, 0, Color.parseColor("#00000000"));
            firstTabLine.setVisibility(View.VISIBLE);
            secondTabLine.setVisibility(View.INVISIBLE);
        } else {
            secondTabLabel.setTextColor(Color.parseColor("#FF9CCC57"));
            secondTabLabel.setShadowLayer(12, 0, 0, Color.parseColor("#FF9CCC57"));
            firstTabLabel.setTextColor(Color.parseColor("#FFFFFFFF"));
            firstTabLabel.setShadowLayer(0, 0, 0, Color.parseColor("#00000000"));
            secondTabLine.setVisibility(View.VISIBLE);
            firstTabLine.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * While recording, both source buttons are disabled and dimmed to 0.4 alpha. Otherwise the
     * built-in microphone button is always usable, and the external button follows channelEnabled
     * for the current channel.
     */
    private void refreshWowButtons() {
        if (((RecordActivity) activity).isRecording()) {
            externalMicButton.setEnabled(false);
            wowMicButton.setEnabled(false);
            externalMicButton.setAlpha(0.4f);
            wowMicButton.setAlpha(0.4f);
        } else {
            if (channelEnabled[SWRecordService.pendingRecordCount]) {
                externalMicButton.setEnabled(true);
                externalMicButton.setAlpha(1f);
            } else {
                externalMicButton.setEnabled(false);
                externalMicButton.setAlpha(0.4f);
            }
            wowMicButton.setEnabled(true);
            wowMicButton.setAlpha(1f);
        }
    }

    // 同步参数调节视图的进度
    private void syncParamProgress() {
        // Loads the stored EQ id for the current channel, fetches that preset's band values and
        // pushes them into the parameter view. The branch uses the tab layout's selected position;
        // position 1 has no parameter view, so nothing happens there.
        if (audioSettingTabs.getSelectedTabPosition() == 0) {
            int effectId = SelectItemLists.getMicEq(SWRecordService.pendingRecordCount);
            int[] progress = SelectItemLists.getMicEffects(effectId, SWRecordService.pendingRecordCount);
            paramAdjustView.setSeekProgress(progress);
        } else if (audioSettingTabs.getSelectedTabPosition() == 2) {
            int effectId = SelectItemLists.getHeadsetEq(SWRecordService.pendingRecordCount);
            int[] progress = SelectItemLists.getHeadsetEffects(effectId, SWRecordService.pendingRecordCount);
            paramAdjustView.setSeekProgress(progress);
        }
    }

    /**
     * Picks one of three icons: the video icon when idle with the camera open, the plain record
     * icon when idle without it, and the stop icon while recording.
     */
    private void refreshVideoRecordIcon() {
        if (!((RecordActivity) activity).isRecording()) {
            if (openCamera) {
                videoRecordButton.setImageResource(R.mipmap.btn_video);
            } else {
                videoRecordButton.setImageResource(R.mipmap.btn_record_start);
            }
        } else {
            videoRecordButton.setImageResource(R.mipmap.btn_record_end);
        }
    }

    /**
     * Copies channel 1's availability into channel 0, leaving channel 1 unchanged.
     */
    public static void copyChannelState() {
        channelEnabled[0] = channelEnabled[1];
    }

    /**
     * Inflates a custom tab view and keeps its icon in tabIconViews, so selectTabIcon can later
     * toggle the selected state of each icon.
     */
    private View createTabView(int position) {
        View tabView = View.inflate(activity, R.layout.layout_tab_item, null);
        tabIconViews[position] = tabView.findViewById(R.id.tablayout_icon);
        tabIconViews[position].setImageResource(tabIcons[position]);
        if (position == 0) tabIconViews[position].setSelected(true);
        return tabView;
    }

    /**
     * 填充当前标签页的效果列表。
     */
    private void populateEffectList() {
        // The three lists are built only on first use. The microphone and headset lists take the
        // same string resources, so both EQ pages show identical names.
        if (voiceIcons == null) {
            voiceIcons = new ArrayList<>();
            voiceIcons.add(R.drawable.vc_original);
            voiceIcons.add(R.drawable.vc_man);
            voiceIcons.add(R.drawable.vc_woman);
            voiceIcons.add(R.drawable.vc_baby);
            voiceIcons.add(R.drawable.vc_electric);
            voiceIcons.add(R.drawable.vc_robot);
        }

        if (micEffectNames == null) {
            micEffectNames = new ArrayList<>();
            micEffectNames.add(activity.getString(R.string.str_modify_customize));
            micEffectNames.add(activity.getString(R.string.str_mic_modify_low));
            micEffectNames.add(activity.getString(R.string.str_mic_modify_high));
            micEffectNames.add(activity.getString(R.string.str_mic_modify_beauty));
            micEffectNames.add(activity.getString(R.string.str_mic_modify_clear));
            micEffectNames.add(activity.getString(R.string.str_mic_modify_soft));
        }

        if (speakEffectNames == null) {
            speakEffectNames = new ArrayList<>();
            speakEffectNames.add(activity.getString(R.string.str_modify_customize));
            speakEffectNames.add(activity.getString(R.string.str_mic_modify_low));
            speakEffectNames.add(activity.getString(R.string.str_mic_modify_high));
            speakEffectNames.add(activity.getString(R.string.str_mic_modify_beauty));
            speakEffectNames.add(activity.getString(R.string.str_mic_modify_clear));
            speakEffectNames.add(activity.getString(R.string.str_mic_modify_soft));
        }

        // The adapter position for an EQ page is the reverse of onSelect's mapping: stored id 0
        // shows position 0, and id n shows n − 1. For example, id 3 shows position 2, and onSelect
        // turns position 2 back into id 3. A stored id of 1 also lands on position 0.
        if (tabIndex == 0) {
            effectAdapter.setData(micEffectNames, null);
            int i = SelectItemLists.getMicEq(SWRecordService.pendingRecordCount);
            effectAdapter.setSelectedPosition(i == 0 ? 0 : i - 1);
        } else if (tabIndex == 1) {
            // The voice page shows icons only, and its stored sound effect is used directly as the
            // list position.
            effectAdapter.setData(null, voiceIcons);
            int i = SelectItemLists.getSoundEffect(SWRecordService.pendingRecordCount);
            effectAdapter.setSelectedPosition(i);
        } else {
            effectAdapter.setData(speakEffectNames, null);
            int i = SelectItemLists.getHeadsetEq(SWRecordService.pendingRecordCount);
            effectAdapter.setSelectedPosition(i == 0 ? 0 : i - 1);
        }
    }

    /**
     * Looks up the channel selectors inside the page for tabIndex and routes their clicks to
     * onClick. refreshTabHighlight runs after refreshWowTab, so the final highlight follows
     * pendingRecordCount.
     */
    private void bindTabControls() {
        firstTabLabel = ViewUtils.findChildViewById(tabPages[tabIndex], R.id.select_wow_1);
        secondTabLabel = ViewUtils.findChildViewById(tabPages[tabIndex], R.id.select_wow_2);
        firstTabLine = ViewUtils.findChildViewById(tabPages[tabIndex], R.id.select_line_1);
        secondTabLine = ViewUtils.findChildViewById(tabPages[tabIndex], R.id.select_line_2);
        refreshWowTab();
        firstTabLabel.setOnClickListener(this);
        secondTabLabel.setOnClickListener(this);
        firstTabLine.setOnClickListener(this);
        secondTabLine.setOnClickListener(this);
        refreshTabHighlight();
    }

    /**
     * The monitor controls are shown only when VersionComparator ranks the current channel
     * device's firmware strictly above the given version string. An equal version hides them.
     */
    private void updateMonitorLayout() {
        if (VersionComparator.compare(DeviceController.getInstance().getDeviceInfo(SWRecordService.pendingRecordCount).getFirmwareVersion(), "0.4.34") > 0) {
            monitorLayout.setVisibility(View.VISIBLE);
        } else {
            monitorLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Also re-run by setOrientation with the new root. The page views, pager adapter and tab
     * custom views are rebuilt, while effectAdapter and the effect lists are kept.
     */
    private void bindViews(View parent) {
        bottomSettingsView = ViewUtils.findChildViewById(parent, R.id.video_bottom_settings);
        // The panel background listens for clicks so a tap outside the page content reaches
        // onClick, which hides the panel.
        bottomSettingsView.setOnClickListener(this);
        audioBottomSettingsView = ViewUtils.findChildViewById(bottomSettingsView, R.id.audio_buttom_settings);
        audioHardwareSettingView = ViewUtils.findChildViewById(bottomSettingsView, R.id.audio_hardware_setting);
        videoSettingsView = ViewUtils.findChildViewById(bottomSettingsView, R.id.video_settings);
        videoViewContainer = ViewUtils.findChildViewById(bottomSettingsView, R.id.setting_video_view);
        videoRecordButton = ViewUtils.findChildViewById(bottomSettingsView, R.id.settings_video_record);

        videoHideButton = ViewUtils.findChildViewById(bottomSettingsView, R.id.video_hide_setting);
        // The microphone and headset pages share one layout. The voice page uses a different
        // layout holding the seek bars, source buttons and the two dials.
        View vbeView = View.inflate(activity, R.layout.layout_parameter_setting, null);
        View micView = View.inflate(activity, R.layout.layout_parameter_setting_1, null);
        View speakView = View.inflate(activity, R.layout.layout_parameter_setting_1, null);
        this.tabPages[0] = micView;
        this.tabPages[1] = vbeView;
        this.tabPages[2] = speakView;

        // Each page body gets this panel as its click listener. onClick has no case for this id,
        // so taps there are consumed without any action and never reach the background view's hide
        // handler.
        ViewUtils.findChildViewById(micView, R.id.no_transparent_layout).setOnClickListener(this);
        ViewUtils.findChildViewById(vbeView, R.id.no_transparent_layout).setOnClickListener(this);
        ViewUtils.findChildViewById(speakView, R.id.no_transparent_layout).setOnClickListener(this);
        musicSeekBar = ViewUtils.findChildViewById(vbeView, R.id.music_seekbar);
        monitorSeekBar = ViewUtils.findChildViewById(vbeView, R.id.monitor_seekbar);
        musicProgressText = ViewUtils.findChildViewById(vbeView, R.id.music_progress);
        monitorProgressText = ViewUtils.findChildViewById(vbeView, R.id.monitor_progress);
        mixButton = ViewUtils.findChildViewById(vbeView, R.id.btn_mix);
        originalButton = ViewUtils.findChildViewById(vbeView, R.id.btn_original);
        wowMicButton = ViewUtils.findChildViewById(vbeView, R.id.btn_wow_mic);
        wowMonitorButton = ViewUtils.findChildViewById(vbeView, R.id.btn_wow_monitor);
        externalMicButton = ViewUtils.findChildViewById(vbeView, R.id.btn_external_mic);
        noiseDisc = ViewUtils.findChildViewById(vbeView, R.id.disc_noise);
        reverbDisc = ViewUtils.findChildViewById(vbeView, R.id.disc_reverb);
        monitorLayout = ViewUtils.findChildViewById(vbeView, R.id.monitor_layout);


        // With a maximum of 100, the music bar's progress reads as a percentage, which
        // onProgressChanged shows next to it.
        musicSeekBar.setMax(100);
        musicSeekBar.setOnSeekBarChangeListener(this);
        monitorSeekBar.setOnSeekBarChangeListener(this);
        mixButton.setOnClickListener(this);
        originalButton.setOnClickListener(this);
        wowMicButton.setOnClickListener(this);
        externalMicButton.setOnClickListener(this);
        videoRecordButton.setOnClickListener(this);
        videoHideButton.setOnClickListener(this);
        noiseDisc.setOnCalibrationListener(this);
        reverbDisc.setOnCalibrationListener(this);
        wowMonitorButton.setOnClickListener(this);
        audioSettingTabs = ViewUtils.findChildViewById(parent, R.id.audio_setting_tab);
        audioSettingPager = ViewUtils.findChildViewById(parent, R.id.audio_setting_view);
        // setupWithViewPager creates one tab per adapter page (three here), and the loop then
        // gives each tab its custom icon view if it lacks one.
        audioSettingPager.setAdapter(new SettingsPagerAdapter());
        audioSettingTabs.setupWithViewPager(audioSettingPager);
        for (int i = 0; i < audioSettingTabs.getTabCount(); i++) {
            TabLayout.Tab tabAt = audioSettingTabs.getTabAt(i);
            if (tabAt.getCustomView() == null) {
                tabAt.setCustomView(createTabView(i));
            }
        }
        // The listener is registered before the pager moves to page 1. The tab that page change
        // selects therefore goes through onTabSelected, which sets tabIndex and the icon
        // highlight.
        audioSettingTabs.addOnTabSelectedListener(this);
        audioSettingPager.setCurrentItem(1);
        if (openCamera) {
            videoViewContainer.setVisibility(View.VISIBLE);
        }

    }

    // 收到参数改变时。
    private void applyParam(int[] progress) {
        // A parameter edit is stored under EQ id 0 with the edited band values. The id is then
        // read back for the current channel and used as the list position, so id 0 selects the
        // first entry.
        if (audioSettingTabs.getSelectedTabPosition() == 0) {
            SelectItemLists.setMicEqAll(0, progress);
            int effectId = SelectItemLists.getMicEq(SWRecordService.pendingRecordCount);
            effectAdapter.setSelectedPosition(effectId);
        } else if (audioSettingTabs.getSelectedTabPosition() == 2) {
            SelectItemLists.setHeadsetEqAll(0, progress);
            int effectId = SelectItemLists.getHeadsetEq(SWRecordService.pendingRecordCount);
            effectAdapter.setSelectedPosition(effectId);
        }
    }

    /**
     * Clears every tab icon first, so exactly one icon is left selected.
     */
    private void selectTabIcon(int position) {
        clearTabIconSelection();
        tabIconViews[position].setSelected(true);
    }

    /**
     * Runs on each refreshAllState. It finds the effect list in the page for tabIndex and attaches
     * one shared adapter to it. On the EQ pages it also binds that page's parameter view and reset
     * button, before filling the list and the channel selectors.
     */
    private void setupEffectList() {
        RecyclerView recyclerView = ViewUtils.findChildViewById(tabPages[tabIndex], R.id.effect_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, OrientationHelper.HORIZONTAL, false) {
            @Override
            public boolean canScrollHorizontally() {
                return true;
            }
        });
        // One adapter is created on first use and re-pointed at each page's list, with its data
        // replaced by populateEffectList.
        if (effectAdapter == null) {
            effectAdapter = new EffectNameAdapter(activity, vibrator);
            effectAdapter.setOnSelectListener(this);
        }

        recyclerView.setAdapter(effectAdapter);
        // Only the EQ pages (0 and 2) contain a parameter view and reset button; the voice page
        // skips this block.
        if (tabIndex != 1) {
            paramAdjustView = ViewUtils.findChildViewById(tabPages[tabIndex], R.id.param_adjust_view);
            View resetButton = ViewUtils.findChildViewById(tabPages[tabIndex], R.id.reset_btn);
            // The parameter view is told the selected tab position, 0 or 2, so it knows whether it
            // edits microphone or headset bands.
            paramAdjustView.setParamType(audioSettingTabs.getSelectedTabPosition());
            syncParamProgress();
            paramAdjustView.setOnSeekProgressBar(progressValues -> {
                applyParam(progressValues);
            });
            resetButton.setOnClickListener(this);
        }

        populateEffectList();
        bindTabControls();
    }

    private void clearTabIconSelection() {
        for (ImageView iconView : tabIconViews) {
            iconView.setSelected(false);
        }
    }

    /**
     * The second channel selector appears only while DeviceController reports device 1 connected.
     * Otherwise it is hidden and disabled, and the first selector is drawn highlighted.
     */
    private void refreshWowTab() {
        if (DeviceController.getInstance().isConnected(1)) {
            secondTabLabel.setVisibility(View.VISIBLE);
            secondTabLabel.setEnabled(true);
        } else {
            secondTabLabel.setVisibility(View.INVISIBLE);
            secondTabLabel.setEnabled(false);
            secondTabLine.setVisibility(View.INVISIBLE);
            firstTabLabel.setTextColor(Color.parseColor("#FF9CCC57"));
            firstTabLabel.setShadowLayer(12, 0, 0, Color.parseColor("#FF9CCC57"));
            firstTabLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Converts the bar position to a volume with ceil(progress × maxVolume ÷ max) and moves the
     * bar only when that differs from the given volume, so rounding alone does not shift it. For
     * example, with a maximum volume of 15, progress 50 gives ceil(7.5) = 8. A volume of 10 sets
     * 10 × 100 / 15 = 66, which maps back to ceil(9.9) = 10.
     */
    public void setMicVolume(int volume) {
        if (musicSeekBar != null) {
            int songVolume = (int) Math.ceil((musicSeekBar.getProgress() + 0.f) * SystemUtils.getMaxVolume() / musicSeekBar.getMax());
            if (songVolume != volume) {
                int progress = volume * musicSeekBar.getMax() / SystemUtils.getMaxVolume();
                musicSeekBar.setProgress(progress);
            }
        }
    }

    /**
     * Applies the requested devocal state, then reads the stored value back so the button shows
     * what was actually stored.
     */
    public void onOriginalToggled(boolean selected, int index) {
        SelectItemLists.setDevocalAll(selected);
        originalOn = SelectItemLists.isDevocal();
        if (originalButton != null) {
            originalButton.setSelected(originalOn);
        }
    }

    public void setOnDismissListener(FilterPanel.FilterPanelListener listener) {
        this.onDismissListener = listener;
    }

    /**
     * Rebinds only when the orientation really changes, using the view passed in as the new root
     * of the panel layout.
     */
    public void setOrientation(View view, int orientation) {
        if (orientation != this.orientation) {
            this.orientation = orientation;
            bindViews(view);
        }
    }

    /**
     * Same icon choice as refreshVideoRecordIcon, but driven by the argument instead of asking the
     * activity.
     */
    public void setRecording(boolean isRecording) {
        if (!isRecording) {
            if (openCamera) {
                videoRecordButton.setImageResource(R.mipmap.btn_video);
            } else {
                videoRecordButton.setImageResource(R.mipmap.btn_record_start);
            }
        } else {
            videoRecordButton.setImageResource(R.mipmap.btn_record_end);
        }
    }

    // 显示音频设置并执行滑入动画
    public void show(boolean animate) {
        // Listeners are removed before cancel, because cancelling an Animator also ends it.
        // Without this, the pending hide callback would set the panel to GONE right after it is
        // shown.
        if (hideAnimator != null) {
            hideAnimator.removeAllListeners();
            hideAnimator.cancel();
            hideAnimator = null;
        }
        refreshVideoRecordIcon();
        // Controls are resynced before the panel becomes visible. Because isShowing is still false
        // during a hidden-state tab change, onTabSelected leaves the refresh to this call.
        refreshAllState();
        // Opening always shows the audio section and hides the hardware and video sections.
        audioHardwareSettingView.setVisibility(View.GONE);
        videoSettingsView.setVisibility(View.GONE);
        audioBottomSettingsView.setVisibility(View.VISIBLE);
        ObjectAnimator animator;
        bottomSettingsView.setVisibility(View.VISIBLE);
        // The panel slides in from its full width or height to offset 0. Before the first layout
        // that size is 0, so the animation starts at the resting position.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            animator = ObjectAnimator.ofFloat(bottomSettingsView, "translationX", bottomSettingsView.getWidth(), 0);
        } else {
            animator = ObjectAnimator.ofFloat(bottomSettingsView, "translationY", bottomSettingsView.getHeight(), 0);
        }
        AnimatorSet set = new AnimatorSet();
        set.play(animator);
        // The slide always lasts 500 ms; animate is only passed on to the listener.
        set.setDuration(500);
        set.start();
        if (onDismissListener != null) {
            onDismissListener.onPanelShown(animate, bottomSettingsView.getId());
        }
    }

    /**
     * Called by the two dials. The noise dial's value goes through PowerState.fromCode before
     * being applied, and the reverb value is stored as given. Analytics are reported only while
     * recording.
     */
    @Override
    public void onPositionSelected(int id, int value) {
        if (id == noiseDisc.getId()) {
            SelectItemLists.applyAnswer(PowerState.fromCode(value));
            if (((RecordActivity) activity).isRecording()) {
                // 记录调整denoise配置
                AnalyticsEvents.reportRecordAdjustDenoiseValue(activity, String.valueOf(value));
            }
        } else if (id == reverbDisc.getId()) {
            SelectItemLists.setReverbAll(value);
            if (((RecordActivity) activity).isRecording()) {
                // 记录调整混响配置
                AnalyticsEvents.reportRecordAdjustReverbValue(activity, String.valueOf(value));
            }
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    /**
     * tabIndex is updated before the refresh so setupEffectList binds the newly selected page.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        selectTabIcon(tab.getPosition());
        tabIndex = tab.getPosition();
        if (isShowing()) {
            refreshAllState();
        }
    }

    /**
     * 效果列表选中项回调。
     *
     * @param effectId the selected position in the effect list
     */
    @Override
    public void onSelect(int effectId) {
        // The list position is turned into an EQ id on both EQ pages: 0 stays 0, and any other
        // position gains 1. For example, position 1 becomes id 2, so id 1 is never produced here.
        // The preset's band values for the current channel are stored with the id, and the
        // parameter view is then resynced.
        if (tabIndex == 0) {
            if (effectId != 0) effectId++;
            int[] progress = SelectItemLists.getMicEffects(effectId, SWRecordService.pendingRecordCount);
            SelectItemLists.setMicEqAll(effectId, progress);
            if (((RecordActivity) activity).isRecording()) {
                // 记录切换麦克风EQ
                AnalyticsEvents.reportRecordSwitchMikeEq(activity, effectId);
            }
            syncParamProgress();
        } else if (tabIndex == 1) {
            // On the voice page the list position is stored directly as the voice type.
            SelectItemLists.setVoiceTypeAll(effectId);
        } else if (tabIndex == 2) {
            if (effectId != 0) effectId++;
            int[] progress = SelectItemLists.getHeadsetEffects(effectId, SWRecordService.pendingRecordCount);
            SelectItemLists.setHeadsetEqAll(effectId, progress);
            if (((RecordActivity) activity).isRecording()) {
                // 记录切换耳机EQ
                AnalyticsEvents.reportRecordSwitchEarphoneEq(activity, effectId);
            }
            syncParamProgress();
        }
    }

    /**
     * Does nothing when the panel is not visible. It slides the panel out by its full width or
     * height over 500 ms and sets it to GONE only when the animation finishes. The listener is
     * notified at once, without waiting for the slide.
     */
    public void hide(boolean animate) {
        if (!isShowing()) {
            return;
        }
        if (bottomSettingsView != null && bottomSettingsView.getVisibility() == View.VISIBLE) {
            ObjectAnimator animator;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                animator = ObjectAnimator.ofFloat(bottomSettingsView, "translationX", 0, bottomSettingsView.getWidth());
            } else {
                animator = ObjectAnimator.ofFloat(bottomSettingsView, "translationY", 0, bottomSettingsView.getHeight());
            }
            AnimatorSet set = new AnimatorSet();
            set.play(animator);
            set.setDuration(500);
            set.start();
            // Kept so a show() during the slide can cancel it and drop its end callback.
            hideAnimator = set;
            set.addListener(new ViewAnimations.AnimationEndListener() {
                @Override
                public void onAnimationDone() {
                    bottomSettingsView.setVisibility(View.GONE);
                }
            });
        }

        if (onDismissListener != null) {
            onDismissListener.onPanelHidden(animate, bottomSettingsView.getId());
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onClick(View v) {
        // Both source states are read before the switch, so the microphone checks below see the
        // values from before this click.
        externalMicActive = SelectItemLists.isHeadsetOpen(SWRecordService.pendingRecordCount);
        wowMicActive = SelectItemLists.isMikeOpen(SWRecordService.pendingRecordCount);
        switch (v.getId()) {
            // A tap on the panel background, outside any page content, closes the panel.
            case R.id.video_bottom_settings:
                hide(true);
                break;
            case R.id.video_hide_setting:
                hide(true);
                break;
            case R.id.settings_video_record:
                // The icon is refreshed from the current recording state, then the activity is
                // asked to toggle recording, and the panel closes.
                refreshVideoRecordIcon();
                ((RecordActivity) activity).requestRecordToggle(false);
                hide(true);
                break;
            // Reset selects the first list entry, stores EQ_PRESET_1 under EQ id 0 for the EQ page
            // in view, and moves the parameter sliders to those values. The voice page has no
            // reset button.
            case R.id.reset_btn:
                if (audioSettingTabs.getSelectedTabPosition() == 0) {
                    effectAdapter.setSelectedPosition(0);
                    SelectItemLists.setMicEqAll(0, SelectItemLists.EQ_PRESET_1);
                    if (((RecordActivity) activity).isRecording()) {
                        // 记录重置EQ配置
                        AnalyticsEvents.reportRecordResetEq(activity, "mic");
                    }
                    paramAdjustView.setSeekProgress(SelectItemLists.EQ_PRESET_1);
                } else if (audioSettingTabs.getSelectedTabPosition() == 2) {
                    effectAdapter.setSelectedPosition(0);
                    SelectItemLists.setHeadsetEqAll(0, SelectItemLists.EQ_PRESET_1);
                    if (((RecordActivity) activity).isRecording()) {
                        // 记录重置EQ配置
                        AnalyticsEvents.reportRecordResetEq(activity, "speak");
                    }
                    paramAdjustView.setSeekProgress(SelectItemLists.EQ_PRESET_1);
                }
                break;
            case R.id.select_wow_1:
            case R.id.select_line_1:
                // Switches the static current channel, which every later per-channel read uses,
                // then redraws the selectors and resyncs all controls for that channel.
                SWRecordService.pendingRecordCount = 0;
                refreshTabHighlight();
                refreshAllState();
                break;
            case R.id.select_wow_2:
            case R.id.select_line_2:
                SWRecordService.pendingRecordCount = 1;
                refreshTabHighlight();
                refreshAllState();
                break;
            case R.id.btn_mix:
                // Flips the local mix flag, mirrors it on the button and stores it through
                // setMixAll, with a 30 ms vibration as feedback.
                vibrator.vibrate(30);
                mixOn = !mixOn;
                mixButton.setSelected(mixOn);
                SelectItemLists.setMixAll(mixOn);
                if (((RecordActivity) activity).isRecording()) {
                    // 记录开关音乐混音配置
                    AnalyticsEvents.reportRecordSwitchMusicMix(activity, String.valueOf(mixOn));
                }
                break;
            case R.id.btn_original:
                vibrator.vibrate(30);
                originalOn = !originalOn;
                originalButton.setSelected(originalOn);
                SelectItemLists.setDevocalAll(originalOn);
                break;
            case R.id.btn_wow_mic:
                vibrator.vibrate(30);
                // 至少保留一个麦克风
                if (wowMicActive && !externalMicActive) {
                    CustomToast.show(R.string.only_keep_mic);
                    return;
                }
                // The stored state is flipped and then read back, so the button shows the stored
                // result rather than an assumed one.
                SelectItemLists.setMikeOpenAll(!SelectItemLists.isMikeOpen(SWRecordService.pendingRecordCount));
                // 设置mic按钮状态
                wowMicButton.setSelected(SelectItemLists.isMikeOpen(SWRecordService.pendingRecordCount));
                break;
            case R.id.btn_wow_monitor:
                vibrator.vibrate(30);
                // The monitor switch is stored only for the current channel, unlike the source
                // toggles that use the All setters.
                SelectItemLists.setMonitorSwitchAt(!SelectItemLists.isMonitorSwitch(SWRecordService.pendingRecordCount), SWRecordService.pendingRecordCount);
                wowMonitorButton.setSelected(SelectItemLists.isMonitorSwitch(SWRecordService.pendingRecordCount));
                break;
            case R.id.btn_external_mic:
                vibrator.vibrate(30);
                // Mirror of the built-in microphone check: the external source cannot be closed
                // while it is the only one open.
                if (externalMicActive && !wowMicActive) {
                    CustomToast.show(R.string.only_keep_mic);
                    return;
                }
                SelectItemLists.setHeadsetOpenAll(!SelectItemLists.isHeadsetOpen(SWRecordService.pendingRecordCount));
                externalMicButton.setSelected(SelectItemLists.isHeadsetOpen(SWRecordService.pendingRecordCount));
                break;
        }
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only the percentage labels change here. Settings are written in onStopTrackingTouch, so
        // the setProgress calls in refreshAllState update the labels without writing anything
        // back.
        switch (seekBar.getId()) {
            case R.id.music_seekbar:
                musicProgressText.setText(progress + "%");
                break;
            case R.id.monitor_seekbar:
                monitorProgressText.setText(progress + "%");
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Applies a setting only when the user lets go of a bar. Mode 0 gets the music percentage
        // converted to a volume, and mode 1 gets the monitor progress unchanged. For example,
        // music at 33 with a maximum volume of 15 stores ceil(4.95) = 5.
        switch (seekBar.getId()) {
            case R.id.music_seekbar:
                // 将进度换算为音量
                int songMaxVolume = (int) Math.ceil((seekBar.getProgress() + 0.f) * SystemUtils.getMaxVolume() / seekBar.getMax());
                SelectItemLists.applyModeSetting(0, songMaxVolume);
                if (((RecordActivity) activity).isRecording()) {
                    // 记录调整音乐混曲参数
                    AnalyticsEvents.reportRecordAdjustMusicMixValue(activity, seekBar.getProgress() + "%");
                }
                break;
            case R.id.monitor_seekbar:
                SelectItemLists.applyModeSetting(1, seekBar.getProgress());
                if (((RecordActivity) activity).isRecording()) {
                    // 记录调整音频监控参数
                    AnalyticsEvents.reportRecordAdjustMonitorValue(activity, seekBar.getProgress() + "%");
                }
                break;
        }
    }

    /**
     * The panel counts as showing exactly while the bottom view is VISIBLE; it turns GONE only
     * after the hide animation ends.
     */
    public boolean isShowing() {
        return bottomSettingsView != null && bottomSettingsView.getVisibility() == View.VISIBLE;
    }

    public void refreshOriginalButton() {
        originalOn = SelectItemLists.isDevocal();
        originalButton.setSelected(originalOn);
    }

    /**
     * Reloads every control from SelectItemLists for the current channel, reading mode 0 for music
     * volume, 1 for monitor, 2 for the reverb dial and 3 for the noise dial. It then rebinds the
     * current page, and refreshWowButtons runs last so its recording lock is not overwritten.
     */
    public void refreshAllState() {
        updateMonitorLayout();
        mixOn = SelectItemLists.isMixOn();
        mixButton.setSelected(mixOn);
        originalOn = SelectItemLists.isDevocal();
        originalButton.setSelected(originalOn);
        int musicVolume = SelectItemLists.getModeValue(0, SWRecordService.pendingRecordCount);
        // Same rounding-tolerant comparison as setMicVolume, so a stored volume that already
        // matches the bar does not move it.
        if ((int) Math.ceil((musicSeekBar.getProgress() + 0.f) * SystemUtils.getMaxVolume() / musicSeekBar.getMax()) != musicVolume) {
            int progress = musicVolume * musicSeekBar.getMax() / SystemUtils.getMaxVolume();
            musicSeekBar.setProgress(progress);
        }
        monitorSeekBar.setProgress(SelectItemLists.getModeValue(1, SWRecordService.pendingRecordCount));
        wowMonitorButton.setSelected(SelectItemLists.isMonitorSwitch(SWRecordService.pendingRecordCount));
        wowMicButton.setSelected(SelectItemLists.isMikeOpen(SWRecordService.pendingRecordCount));
        externalMicButton.setSelected(SelectItemLists.isHeadsetOpen(SWRecordService.pendingRecordCount));
        reverbDisc.setSelected(SelectItemLists.getModeValue(2, SWRecordService.pendingRecordCount));
        noiseDisc.setSelected(SelectItemLists.getModeValue(3, SWRecordService.pendingRecordCount));
        setupEffectList();
        refreshWowButtons();
    }

    /**
     * Serves the prebuilt views in tabPages, using each View itself as the page key.
     * isViewFromObject is therefore an identity check.
     */
    private class SettingsPagerAdapter extends PagerAdapter {
        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return tabPages.length;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The stored View is attached directly, so it must have no parent at this moment;
            // destroyItem detaches it to allow a later re-add.
            View view = tabPages[position];
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }
}
