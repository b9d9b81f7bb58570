/*
 * Runs the home screen: a ViewPager of five sub-pages with a TabLayout whose custom icons turn red
 * for a bad voltage reading or an available firmware update, plus the startup dialogs for
 * campaigns, app review and firmware updates. onCreate registers for EventBus events, and
 * onViewCreated builds the pages, wires pager and tabs in that order, then starts the update check
 * at once and the first-use and campaign checks 500 ms later. Results come back as EventBus events
 * handled on the main thread. Those handlers repaint icons through the shared icon arrays and the
 * voltageRed and settingRed flags, or open dialogs gated by AppOpenShowDialogManager's shared
 * shown flag. onStart and onStop tell only the current page that it is shown or hidden.
 */
package com.nortetia.roav.spectrum.home.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nortetia.roav.base.util.ScreenUtils;
import com.nortetia.roav.bluetooth.ble.BleManager;
import com.nortetia.roav.charger.spectrum.R;
import com.nortetia.roav.keepalive.KeepAliveManager;
import com.nortetia.roav.spectrum.AppOpenShowDialogManager;
import com.nortetia.roav.spectrum.VivaApplication;
import com.nortetia.roav.spectrum.analytics.AnalyticsTracker;
import com.nortetia.roav.spectrum.base.BaseRoavVivaFragment;
import com.nortetia.roav.spectrum.base.RoavVivaWebViewActivity;
import com.nortetia.roav.spectrum.checkback.AppReviewCheckResponse;
import com.nortetia.roav.spectrum.checkback.CampaignCheckResponse;
import com.nortetia.roav.spectrum.checkback.CampaignRecordRequest;
import com.nortetia.roav.spectrum.checkback.CampaignResponse;
import com.nortetia.roav.spectrum.checkback.CheckBackManager;
import com.nortetia.roav.spectrum.checkback.EmptyResponse;
import com.nortetia.roav.spectrum.f3ui.colorpicker.ColorPickerFragment;
import com.nortetia.roav.spectrum.f3ui.connection.F3ChargerConnectionFragment;
import com.nortetia.roav.spectrum.f3ui.setting.F3SettingFragment;
import com.nortetia.roav.spectrum.f3ui.voltage.VoltageFragment;
import com.nortetia.roav.spectrum.f3ui.voltage.VoltageUtils;
import com.nortetia.roav.spectrum.f3ui.voltage.result.VoltageEntityResult;
import com.nortetia.roav.spectrum.location.ChargerConfigReadEvent;
import com.nortetia.roav.spectrum.model.VoltageEntity;
import com.nortetia.roav.spectrum.ota.OtaUpdateManager;
import com.nortetia.roav.spectrum.ota.UpdateDataEvent;
import com.nortetia.roav.spectrum.ota.UpdateDataResponse;
import com.nortetia.roav.spectrum.ota.UpdateDeviceActivity;
import com.nortetia.roav.spectrum.ota.UpdateFlagEvent;
import com.nortetia.roav.spectrum.ui.findcar.FindCarFragment;
import com.nortetia.roav.spectrum.ui.findcar.event.ChargingStateEvent;
import com.nortetia.roav.spectrum.util.AppConfig;
import com.nortetia.roav.spectrum.util.AppLogger;
import com.nortetia.roav.spectrum.util2.DeviceSpHelper;
import com.nortetia.roav.spectrum.util2.VersionUtils;
import com.nortetia.roav.utils.prefs.SharedPrefs;
import com.nortetia.roav.utils.app.IntentUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Each page must be a HomeSubFragment so the pager can call onShowPage and onHidePage on it as
 * pages and the fragment lifecycle change.
 */
public class HomeFragment extends BaseRoavVivaFragment {
    /**
     * Clicking it runs closeKeepFailedNotify, which hides the banner without saving anything.
     */
    @BindView(R.id.close_keep_failed_notify)
    ImageView closeKeepFailedNotify;

    /**
     * Made visible only by showKeepFailedNotify, and hidden again by either click handler.
     */
    @BindView(R.id.keep_failed_notify)
    RelativeLayout keepFailedNotify;

    /**
     * Not bound by annotation; onCreateView looks it up in the view returned by
     * super.onCreateView, so it is set before onViewCreated uses it.
     */
    ViewPager viewPager;
    @BindView(R.id.tabLayout)
    TabLayout tabLayout;

    /**
     * Rebuilt over the current subFragments list each time setupViewPager runs.
     */
    private HomeSubFragmentPagerAdapter pagerAdapter;

    /**
     * The "f4-app" store, read by initData for the remote device name.
     */
    private SharedPrefs prefs;
    private String deviceName;
    /**
     * Made in onCreate, so it posts to the thread that ran onCreate; onViewCreated uses it to
     * delay two startup checks.
     */
    private Handler handler;
    /**
     * Firmware flag last applied to the settings icons; updateSettingIcon acts only when the new
     * value differs. It starts false, so a first call with false changes nothing.
     */
    private boolean settingRed;
    /**
     * Read by getTabIcon for page 2; set from the latest stored voltage in setupViewPager and from
     * each VoltageEntityResult event.
     */
    private boolean voltageRed;
    /**
     * Last charging state seen by onChargingStateChange; starts false, so a first event of false
     * is ignored.
     */
    private boolean charging;
    /**
     * elapsedRealtime taken in onCreate; isRecentlyCreated measures from it.
     */
    private long launchTime;

    private AlertDialog updateDialog;
    /**
     * Last update response stored by checkUpdateForResult; showFirmwareUpdateDialog and
     * startFirmwareUpdate read its fields, so it must be set before either runs.
     */
    private UpdateDataResponse updateData;
    /**
     * Created in onViewCreated and reused by onAllChargerConfigRead to run the update check again.
     */
    private HomeFragmentPresenter startupTasks;
    /**
     * The application context, used to inflate the tab views and to measure the screen width.
     */
    private Context context;
    /**
     * Set when a campaign is opened and sent again with the viewing time in onStart.
     */
    private String campaignName;
    /**
     * Records which launch path in openCampaign worked; stays null until one succeeds.
     */
    private String campaignChannel;

    //各个tab页的普通状态图标
    public int[] normalIcons = {
            R.drawable.icon_connect_n,
            R.drawable.icon_car_n,
            R.drawable.icon_voltage_n,
            R.drawable.icon_atmosphere_lights_n,
            R.drawable.icon_setting_n
    };
    //各个tab页的选中状态图标
    public int[] pressedIcons = {
            R.drawable.icon_connect_p,
            R.drawable.icon_car_p,
            R.drawable.icon_voltage_p,
            R.drawable.icon_atmosphere_lights_p,
            R.drawable.icon_setting_p
    };
    //保存各个页面，保证这些页面只加载一次；
    List<HomeSubFragment> subFragments = new ArrayList<>();
    //各个tabView，方便修改图标
    private ArrayList<View> tabViews = new ArrayList<>();

    /**
     * When onPageSelected runs, this still holds the page being left, so that page can be hidden
     * before the new one is shown.
     */
    int currentPosition = 0;//当前页面的位置

    /**
     * The five pages, created by createFragments in the same order as the icon arrays: index 2 is
     * the voltage page and index 4 the settings page.
     */
    F3ChargerConnectionFragment chargerConnectionFragment = null;
    FindCarFragment findCarFragment = null;
    VoltageFragment voltageFragment = null;
    ColorPickerFragment colorPickerFragment = null;
    F3SettingFragment settingFragment = null;

    /**
     * Zero means no campaign has been opened; openCampaign stores the wall-clock time of opening.
     */
    private long campaignShownTime = 0;
    /**
     * Lets onStart report the campaign viewing time once per fragment instance, on the first start
     * after opening.
     */
    private boolean campaignReported;

    //根据是否有警告标记返回tab对应的icon
    private int getTabIcon(int position, boolean isSelected) {
        // The voltage warning replaces both of that tab's array icons; every other position,
        // settings included, takes the arrays, which updateSettingIcon edits in place.
        if (position == 2 && voltageRed) {
            return isSelected ? R.drawable.icon_voltage_red_p : R.drawable.icon_voltage_red_n;
        } else {
            return isSelected ? pressedIcons[position] : normalIcons[position];
        }
    }

    /**
     * Finds the tab's custom view by position in tabViews, so initTabLayout must have filled that
     * list first; a position past its size throws IndexOutOfBoundsException.
     */
    private void updateTabIcon(TabLayout.Tab tab, boolean isSelected) {
        int position = tab.getPosition();
        View view = tabViews.get(position);
        if (view != null) {
            ImageView icon = view.findViewById(R.id.home_custom_tab_icon);
            if (icon != null) {
                // The icon comes from getTabIcon, so the current voltageRed and array entries
                // decide what is drawn.
                icon.setImageResource(getTabIcon(position, isSelected));
            }
        }
    }

    /**
     * Shows only the first campaign in the list; onCampaignCheckResult passes a list it has
     * checked is non-null and non-empty. The shared shown flag is set before showing, so the app
     * review dialog and, within 5 s of onCreate, the firmware dialog are skipped.
     */
    private void showCampaignDialog(CampaignCheckResponse response) {
        if (!AppOpenShowDialogManager.getInstance().isDialogShown()) {
            AppOpenShowDialogManager.getInstance().setHasShowDialog(true);
            final CampaignCheckResponse.CampaignPushCheckData campaignData = response.list.get(0);
            // Not cancelable, so the user must take one of the two buttons and one of the two
            // outcomes is recorded.
            new MaterialDialog.Builder(getActivity())
                    .title(campaignData.title)
                    .content(campaignData.description)
                    .cancelable(false)
                    .positiveText(getString(R.string.ok_sure))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog,
                                            @NonNull DialogAction which) {
                            dialog.dismiss();
                            openCampaign(response);
                        }
                    })
                    .negativeText(getString(R.string.not_now))
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog,
                                            @NonNull DialogAction which) {
                            dialog.dismiss();
                            // A declined campaign is recorded with a time of 0, not opened and no
                            // channel.
                            CheckBackManager.getInstance().sendCampaignRecord(0, false, campaignData.campaign_name, null);
                        }
                    })
                    .show();
        }
    }

    /**
     * Tries the url_ex link through an ACTION_VIEW intent first. If startActivity throws, for
     * example when no activity handles it, the plain url is opened through IntentUtils instead.
     * Each path that succeeds sends an opened record at once with a time of 0, and onStart later
     * sends the time spent away.
     */
    private void openCampaign(CampaignCheckResponse response) {
        CampaignCheckResponse.CampaignPushCheckData campaignData = response.list.get(0);
        campaignName = campaignData.campaign_name;
        // Set before either attempt, so onStart reports a time even when both attempts throw, with
        // campaignChannel still holding whatever it held before.
        campaignShownTime = System.currentTimeMillis();
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(campaignData.url_ex));
            startActivity(intent);
            // Assigned only after startActivity returns, so the channel names the path that
            // actually launched.
            campaignChannel = CampaignRecordRequest.JUMP_AMAZON_APP;
            CheckBackManager.getInstance().sendCampaignRecord(0, true, campaignData.campaign_name, campaignChannel);
        } catch (Exception e) {
            try {
                IntentUtils.openUri(getContext(), campaignData.url);
                campaignChannel = CampaignRecordRequest.JUMP_OUTER_WEB;
                CheckBackManager.getInstance().sendCampaignRecord(0, true, campaignData.campaign_name, campaignChannel);
            } catch (Exception e1) {
                AppLogger.debug(tag, "start amazon play failed!");
            }
        }
    }

    /**
     * The order of the adds fixes each page's tab position and must match the icon arrays. Until
     * this runs, subFragments is the empty list from its initializer, so onStart, onResume and
     * onStop skip their page work. Each call replaces all five pages with new instances.
     */
    private void createFragments() {
        chargerConnectionFragment = new F3ChargerConnectionFragment();
        findCarFragment = new FindCarFragment();
        voltageFragment = new VoltageFragment();
        colorPickerFragment = new ColorPickerFragment();
        settingFragment = new F3SettingFragment();
        subFragments = new ArrayList<>();
        subFragments.add(chargerConnectionFragment);
        subFragments.add(findCarFragment);
        subFragments.add(voltageFragment);
        subFragments.add(colorPickerFragment);
        subFragments.add(settingFragment);
    }

    //设置页tab的位置
    private int getSettingTabIndex() {
        // The settings tab is the last of the five pages. updateSettingIcon uses it both as the tab
        // to repaint and to test whether that tab is the current page.
        return 4;
    }

    /**
     * The layout must contain the viewPager, tabLayout and keep-alive banner ids that this class
     * looks up.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    /**
     * setupWithViewPager makes one tab per adapter page, so this must run after setupViewPager has
     * set the adapter. tabViews is cleared first so a rebuild does not append a second set and
     * shift the position lookups.
     */
    private void initTabLayout() {
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        AppLogger.warn(tag, "initTabLayout");
        tabLayout.setupWithViewPager(viewPager);
        tabViews.clear();
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                View view = createTabView(i);
                tabViews.add(view);
                tab.setCustomView(view);
                // Each custom view asks for the full screen width with weight 1, so the tabs in
                // the fixed-mode strip share the width equally.
                int screenWidth = ScreenUtils.getScreenWidth(context);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.width = screenWidth;
                layoutParams.weight = 1;
                view.setLayoutParams(layoutParams);
            }
        }
        // Selecting a tab repaints it pressed and moves the pager there without animation; the
        // pager's listener then does the page show and hide. Unselecting repaints the tab normal,
        // and reselecting keeps it pressed.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                updateTabIcon(tab, true);
                int position = tab.getPosition();
                viewPager.setCurrentItem(position, false);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                updateTabIcon(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                updateTabIcon(tab, true);
            }
        });
    }


    /**
     * Every tab starts with its normal array icon; the pressed or voltage-red look comes only from
     * later updateTabIcon calls. Because the arrays are read here, a settings-red state set before
     * the tabs are built is already shown.
     */
    public View createTabView(int which) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.home_custome_tab, null);
        ImageView icon = inflate.findViewById(R.id.home_custom_tab_icon);
        icon.setImageResource(normalIcons[which]);
        return inflate;
    }

    /**
     * Example: with settingRed false, a call with true puts the red drawables in the last entries
     * of both arrays and, if the view exists, repaints tab 4 pressed when the pager is on page 4
     * and normal otherwise. A second call with true returns at once, and a call with false
     * restores the plain drawables.
     */
    public void updateSettingIcon(boolean isNeedUpdateFirmware) {
        if (settingRed != isNeedUpdateFirmware) {
            settingRed = isNeedUpdateFirmware;
            int iconCount = normalIcons.length;
            if (settingRed) {
                normalIcons[iconCount - 1] = R.drawable.icon_setting_red_n;
                pressedIcons[iconCount - 1] = R.drawable.icon_setting_red_p;
            } else {
                normalIcons[iconCount - 1] = R.drawable.icon_setting_n;
                pressedIcons[iconCount - 1] = R.drawable.icon_setting_p;
            }
            // Without a view the new icons are picked up when the tabs are built.
            if (tabLayout != null) {
                int currentItem = viewPager.getCurrentItem();
                TabLayout.Tab tab = tabLayout.getTabAt(getSettingTabIndex());
                updateTabIcon(tab, currentItem == getSettingTabIndex());
            }
        }
    }

    /**
     * The order matters: setupViewPager gives the adapter, initTabLayout builds the tabs from it,
     * and then the initial tab is painted. deviceName is only logged here.
     */
    public void initData() {
        deviceName = prefs.getString("remote_device_name");
        AppLogger.warn(tag, " devicename" + deviceName);
        setupViewPager();
        initTabLayout();
        // The initial page is selected before any tab listener exists, so no callback paints its
        // icon; this call marks it pressed.
        TabLayout.Tab tab = tabLayout.getTabAt(getInitialTab());
        if (tab != null) {
            updateTabIcon(tab, true);
        }
    }

    /**
     * voltageRed is computed before the tabs are built, so any later updateTabIcon call for tab 2
     * reflects the latest stored voltage.
     */
    private void setupViewPager() {
        voltageRed = VoltageUtils.isLatestVoltageBad();
        pagerAdapter = new HomeSubFragmentPagerAdapter(getChildFragmentManager(), subFragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(getInitialTab());
        // This listener is attached after the initial setCurrentItem, so it does not fire for the
        // first page. currentPosition therefore starts at the initial page.
        currentPosition = viewPager.getCurrentItem();
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                TabLayout.Tab tab = tabLayout.getTabAt(position);
                if (tab != null) {
                    updateTabIcon(tab, true);
                }

                // The page left is hidden only if it is attached to its host.
                HomeSubFragment lastFragment = subFragments.get(currentPosition);
                if (lastFragment.isAdded()) {
                    lastFragment.onHidePage();
                }

                // A page not attached yet gets one retry 100 ms later; if it is still not attached
                // then, onShowPage is skipped for that selection.
                HomeSubFragment currentFragment = subFragments.get(position);
                if (currentFragment.isAdded()) {
                    currentFragment.onShowPage();
                } else {
                    viewPager.postDelayed(() -> {
                        if (currentFragment.isAdded()) {
                            currentFragment.onShowPage();
                        }
                    }, 100);// 延时100ms
                }
                currentPosition = position;
            }
        });
        // The offscreen limit equals the page count, five, so the pager keeps every page alive and
        // only toggles them through onShowPage and onHidePage.
        viewPager.setOffscreenPageLimit(subFragments.size());
    }

    /**
     * The bounds check uses the adapter count: with five pages, index 4 is accepted and index 5 is
     * ignored. Nothing happens before the pager and its adapter exist.
     */
    public void selectTab(final int index) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (viewPager != null && viewPager.getAdapter() != null) {
                    if (index <= viewPager.getAdapter().getCount() - 1) {
                        // Changing the page fires onPageSelected, which does the show and hide
                        // work; the icon is repainted here as well.
                        viewPager.setCurrentItem(index, false);
                        TabLayout.Tab tab = tabLayout.getTabAt(index);
                        updateTabIcon(tab, true);
                    }
                }
            }
        });
    }


    /**
     * HomeActivity.pageIndex is read twice during initData, once by setupViewPager for the page
     * and once for the icon, so both see the same value only if it does not change between them.
     */
    private int getInitialTab() {
        return HomeActivity.pageIndex;
    }

    /**
     * Shows when no startup dialog has been shown yet, or when more than 5 s have passed since
     * onCreate. For example, a campaign dialog shown 2 s after creation blocks it, while the same
     * update arriving 10 s after creation still shows it.
     */
    public void showFirmwareUpdateDialog() {
        if (!AppOpenShowDialogManager.getInstance().isDialogShown()
                || !isRecentlyCreated()) {
            AppOpenShowDialogManager.getInstance().setHasShowDialog(true);
            new MaterialDialog.Builder(getActivity())
                    .title(getString(R.string.update_device_negative_alert_title))
                    .content(String.format(getString(R.string.update_device_negative_alert_content),
                            VersionUtils.formatVersionCode(updateData.app_version)))
                    .cancelable(false)
                    .positiveText(getString(R.string.update_device_negative_alert_positive))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog,
                                            @NonNull DialogAction which) {
                            startFirmwareUpdate();
                        }
                    })
                    .negativeText(getString(R.string.later_l))
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog,
                                            @NonNull DialogAction which) {
                            if (updateDialog != null) {
                                updateDialog.dismiss();
                            }
                        }
                    }).show();
        }
    }

    /**
     * Starts the update screen with the current firmware version code and the full package's
     * checksum, name, path and size. It reads updateData.full_package, which checkUpdateForResult
     * checks for null before it shows the dialog that leads here.
     */
    private void startFirmwareUpdate() {
        int versionCode = OtaUpdateManager.getInstance().getFirmwareVersionCode();
        UpdateDeviceActivity.startWithParams(getActivity(), true, true, versionCode,
                updateData.app_version, updateData.full_package.file_md5,
                updateData.full_package.file_name, updateData.full_package.file_path,
                updateData.full_package.file_size);
    }

    /**
     * Recomputes the voltage warning from the event's voltage and voltage type, then repaints tab
     * 2 keeping its current selected state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeVoltageTab(VoltageEntityResult entityEvent) {
        VoltageEntity voltageEntity = entityEvent.getVoltageEntity();
        voltageRed = VoltageUtils.isBadVoltage(voltageEntity.getVoltage(), voltageEntity.getVoltageType());
        if (tabLayout != null) {
            TabLayout.Tab tab = tabLayout.getTabAt(2);
            if (tab != null) {
                updateTabIcon(tab, tab.isSelected());
            }
        }
    }

    /**
     * A non-null full_package means firmware is available, so the settings icon turns red whether
     * or not a device is connected. The dialog is considered only while connected, and only if the
     * update is forced or no prompt has been recorded for this current_version. For example,
     * current_version 12 uses the key "has_show_firm_need_update12", so each new version prompts
     * once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void checkUpdateForResult(UpdateDataEvent event) {
        AppLogger.debug(this.tag, "checkUpdateForResult");
        if (event == null || event.getResponse() == null) {
            return;
        }
        this.updateData = event.getResponse();
        AppLogger.debug(this.tag, "mUpdateDataResponse" + updateData);
        if (updateData.full_package != null) {
            updateSettingIcon(true);
            if (BleManager.getInstance().isConnected()) {
                String firmKey = "has_show_firm_need_update" + updateData.current_version;
                SharedPrefs sharedPrefs = DeviceSpHelper.getDevicePrefs(getContext());
                boolean hasShow = sharedPrefs.getBoolean(firmKey,
                        false);
                if (updateData.force_upgrade || !hasShow) {
                    showFirmwareUpdateDialog();
                    // The flag is written with a synchronous commit right after the call, even
                    // when showFirmwareUpdateDialog skipped the dialog because of its shared-flag
                    // gate.
                    sharedPrefs.putBoolean(firmKey, true).commit();
                }
            }
        }
    }

    @OnClick(R.id.close_keep_failed_notify)
    public void closeKeepFailedNotify() {
        keepFailedNotify.setVisibility(View.GONE);
    }

    /**
     * Called once at the end of onViewCreated; the banner appears only if there is a primary
     * keep-alive task and keep-alive has been triggered.
     */
    public void showKeepFailedNotify() {
        if (KeepAliveManager.getInstance().hasPrimaryTask()
                && KeepAliveManager.getInstance().isKeepAliveTriggered()) {
            keepFailedNotify.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the keep-alive guide page and hides the banner, so one tap is both a follow-through
     * and a dismissal.
     */
    @OnClick(R.id.keep_failed_notify)
    public void openKeepFailedNotify() {
        startActivity(new Intent(getActivity(), KeepAliveGuideWebActivity.class));
        keepFailedNotify.setVisibility(View.GONE);
    }


    /**
     * The event's full-package flag goes straight to the settings icon: true turns it red, false
     * restores it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void needUpdateFirmware(UpdateFlagEvent event) {
        AppLogger.warn("needUpdateFirmware: " + event.getFullPackage());
        updateSettingIcon(event.getFullPackage());
    }

    /**
     * Each time all charger config has been read, the update check runs again, so a later event
     * can repaint the settings icon or prompt.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAllChargerConfigRead(ChargerConfigReadEvent event) {
        AppLogger.debug(tag, "onAllChargerConfigRead");
        startupTasks.checkUpdate();
    }

    /**
     * EmptyResponse events are treated as app review results: a successful payload is cast to
     * AppReviewCheckResponse and the dialog shows only when is_pushable is set.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppReviewCheckResult(EmptyResponse response) {
        if (response.response.isSuccess()) {
            if (((AppReviewCheckResponse) response.response).is_pushable) {
                showAppReviewDialog();
            }
        }
    }

    /**
     * Uses the same shared shown gate as the other startup dialogs. Either answer stores
     * hasShowAppReview in "f4-app" and sends a review record. Yes leads to the rate dialog; no
     * records an analytics event and offers the chat dialog.
     */
    private void showAppReviewDialog() {
        if (!AppOpenShowDialogManager.getInstance().isDialogShown()) {
            AppOpenShowDialogManager.getInstance().setHasShowDialog(true);
            new MaterialDialog.Builder(getActivity())
                    .title(getString(R.string.enjoy_roav_sepctrum))
                    .cancelable(false)
                    .positiveText(getString(R.string.yes_very))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog,
                                            @NonNull DialogAction which) {
                            SharedPrefs.getInstance(VivaApplication.getInstance(), "f4-app")
                                    .putBoolean("hasShowAppReview", true).commit();
                            dialog.dismiss();
                            showRateDialog();
                            CheckBackManager.getInstance().sendAppReviewRecord(true);
                        }
                    })
                    .negativeText(getString(R.string.not_really))
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog,
                                            @NonNull DialogAction which) {
                            SharedPrefs.getInstance(VivaApplication.getInstance(), "f4-app")
                                    .putBoolean("hasShowAppReview", true).commit();
                            AnalyticsTracker.trackEvent("Other", "Other_Feedback");
                            dialog.dismiss();
                            CheckBackManager.getInstance().sendAppReviewRecord(false);
                            showChatDialog();
                        }
                    })
                    .show();
        }
    }

    /**
     * Reached only from the review dialog's negative button, so it is not gated by the shared
     * shown flag; agreeing opens the in-app web view.
     */
    private void showChatDialog() {
        new MaterialDialog.Builder(getActivity())
                .title(getString(R.string.like_to_chat_with_roav))
                .positiveText(getString(R.string.ok_sure))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog,
                                        @NonNull DialogAction which) {
                        RoavVivaWebViewActivity.start(getActivity());
                        dialog.dismiss();
                    }
                })
                .negativeText(getString(R.string.no_thanks))
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog,
                                        @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .cancelable(false).show();
    }

    /**
     * Reached only after a positive review answer; agreeing opens the store listing for this
     * package.
     */
    private void showRateDialog() {
        new MaterialDialog.Builder(getActivity())
                .negativeText(getString(R.string.no_thanks))
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog,
                                        @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .positiveText(getString(R.string.ok_sure))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog,
                                        @NonNull DialogAction which) {
                        dialog.dismiss();
                        openStoreListing();
                    }
                })
                .cancelable(false)
                .content(getString(R.string.if_to_rate_on_app_sotre))
                .show();
    }

    /**
     * Tries the market URI limited to the store app's package first. If startActivity throws, for
     * example when that app is missing, the web listing opens in the in-app web view, and if that
     * also throws a toast reports it.
     */
    private void openStoreListing() {
        String appPackageName = getContext().getPackageName();
        try {
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                    + appPackageName));
            marketIntent.setPackage("com.android.vending");
            startActivity(marketIntent);
        } catch (Exception e) {
            try {
                String marketUrl = "https://play.google.com/store/apps/details?id=" + appPackageName;
                RoavVivaWebViewActivity.start(getActivity(), marketUrl, null);
            } catch (Exception e1) {
                Toast.makeText(getActivity(), getString(R.string.google_play_not_found), Toast.LENGTH_SHORT).show();
                AppLogger.debug(tag, "start google play failed!");
            }
        }
    }

    /**
     * Checks for a null payload, an unsuccessful result and a null or empty list, so
     * showCampaignDialog can safely take the first entry.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCampaignCheckResult(CampaignResponse response) {
        if (response.response != null && response.response.isSuccess()
                && ((CampaignCheckResponse) response.response).list != null
                && !((CampaignCheckResponse) response.response).list.isEmpty()) {
            showCampaignDialog((CampaignCheckResponse) response.response);
        }
    }

    /**
     * Acts only on a change of state, and a repeated state returns early. Only a change to
     * charging refreshes the settings icon from OtaUpdateManager's current flag.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChargingStateChange(ChargingStateEvent event) {
        boolean current = event.isCharging();
        if (charging != current) {
            charging = current;
        } else {
            return;
        }
        if (charging) {
            updateSettingIcon(OtaUpdateManager.getInstance().isNeedUpdateFirmware());
        }
    }

    /**
     * Sets the application context, preferences, handler and launch time before any view exists,
     * since the event handlers registered here may run first.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        AppLogger.warn(tag, "onCreate");
        super.onCreate(savedInstanceState);
        context = VivaApplication.getInstance();
        prefs = SharedPrefs.getInstance(getContext(), "f4-app");
        handler = new Handler();
        launchTime = SystemClock.elapsedRealtime();
        // Registered from onCreate until onDestroy, so event handlers can run while no view
        // exists. changeVoltageTab and updateSettingIcon check tabLayout for null for this reason.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        viewPager = view.findViewById(R.id.viewPager);
        return view;
    }

    /**
     * Unregistering here pairs with the register in onCreate, so events keep arriving while the
     * view is torn down and rebuilt.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLogger.warn(tag, "onDestroy");
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        Log.d(tag, "onDestroyView");
        super.onDestroyView();
    }

    /**
     * Five-second window on the monotonic clock, unaffected by wall-clock changes: created at
     * 100000 ms and checked at 103000 ms gives 3000, so true.
     */
    private boolean isRecentlyCreated() {
        return SystemClock.elapsedRealtime() - launchTime < 5000;
    }

    /**
     * Skipped until createFragments has run. Otherwise each resume re-syncs the settings icon with
     * OtaUpdateManager, and a raised AppConfig.ready is reset to false and only logged.
     */
    @Override
    public void onResume() {
        super.onResume();
        AppLogger.warn(tag, "onResume");
        if (subFragments != null && !subFragments.isEmpty()) {
            updateSettingIcon(OtaUpdateManager.getInstance().isNeedUpdateFirmware());
            if (AppConfig.ready) {
                AppConfig.ready = false;
                AppLogger.warn("home fragment onResume switch page to voice ");
            }
        }
    }

    @Override
    public void onStart() {
        AppLogger.warn(tag, "onStart");
        super.onStart();
        if (subFragments != null && !subFragments.isEmpty()) {
            // Becoming visible shows only the current page; one not attached yet (the first
            // start) gets the same retry 100 ms later as in onPageSelected. onStop hides the same
            // page.
            HomeSubFragment homeSubFragment = subFragments.get(viewPager.getCurrentItem());
            if (homeSubFragment.isAdded()) {
                homeSubFragment.onShowPage();
            } else {
                viewPager.postDelayed(() -> {
                    if (homeSubFragment.isAdded()) {
                        homeSubFragment.onShowPage();
                    }
                }, 100);
            }
        }
        // Example: a campaign opened and the user returns 42500 ms later sends 42, because integer
        // division drops the remaining milliseconds. campaignReported keeps later starts from
        // sending it again.
        if (campaignShownTime != 0 && !campaignReported) {
            campaignReported = true;
            int duration = (int) (System.currentTimeMillis() - campaignShownTime);
            CheckBackManager.getInstance().sendCampaignRecord(duration / 1000, true, campaignName, campaignChannel);
        }
    }

    /**
     * Hides only the current page, the same one onStart showed, and only if it is attached.
     */
    @Override
    public void onStop() {
        AppLogger.warn(tag, "onStop");
        super.onStop();
        if (subFragments != null && !subFragments.isEmpty()) {
            HomeSubFragment homeSubFragment = subFragments.get(viewPager.getCurrentItem());
            if (homeSubFragment.isAdded()) {
                homeSubFragment.onHidePage();
            }
        }
    }

    /**
     * Pages are created before initData because setupViewPager hands subFragments to the adapter.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppLogger.warn(tag, "onViewCreated");
        createFragments();
        initData();
        startupTasks = new HomeFragmentPresenter();
        // The update check starts right away; its result arrives as an UpdateDataEvent in
        // checkUpdateForResult.
        startupTasks.checkUpdate();
        // The first-use check and the campaign check run 500 ms after the view is created,
        // after the immediate update check.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startupTasks.checkFirstUse();
                startupTasks.checkCampaign();
            }
        }, 500);
        // Runs after the tabs are set up and decides whether the keep-alive banner appears for
        // this view.
        showKeepFailedNotify();
    }

}
