/*
 * Shows the keyboard's settings as a grid of tiles and acts on each tap. The adapter reports a
 * tapped tile to onSettingSelected, which opens another panel, flips a stored setting and shows a
 * toast, hides the keyboard and launches a screen, or starts a location lookup. A lookup gets a
 * device fix, turns it into an address on a background task, and types that address into the field
 * that had focus. The lookup shares the isLocating flag, the timeout message and locationTask with
 * the timeout handler and the address task. setPanelActionListener must be called before any tap
 * that opens or closes a panel.
 */
package com.tormerio.inputmethod.uimodules.settings;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.keyboard.colorkeyboard.ClipboardPanel;
import com.keyboard.colorkeyboard.CustomThemeLauncher;
import com.keyboard.colorkeyboard.DeviceLocationFetcher;
import com.keyboard.colorkeyboard.DeviceLocationListener;
import com.keyboard.colorkeyboard.DisplayUtils;
import com.keyboard.colorkeyboard.EventBundle;
import com.keyboard.colorkeyboard.EventCenter;
import com.keyboard.colorkeyboard.EventObserver;
import com.keyboard.colorkeyboard.FontPanel;
import com.keyboard.colorkeyboard.HandlerTimer;
import com.keyboard.colorkeyboard.InputActions;
import com.keyboard.colorkeyboard.InputServiceHolder;
import com.keyboard.colorkeyboard.KeyboardController;
import com.keyboard.colorkeyboard.KeyboardHeightPopup;
import com.keyboard.colorkeyboard.KeyboardManager;
import com.keyboard.colorkeyboard.KeyboardPanelView;
import com.keyboard.colorkeyboard.KeyboardSettings;
import com.keyboard.colorkeyboard.LocationFinder;
import com.keyboard.colorkeyboard.LocationProviderRequest;
import com.keyboard.colorkeyboard.LogUtil;
import com.keyboard.colorkeyboard.MoreSettingsLauncher;
import com.keyboard.colorkeyboard.OneHandedMode;
import com.keyboard.colorkeyboard.PanelManager;
import com.keyboard.colorkeyboard.PermissionRequester;
import com.keyboard.colorkeyboard.PermissionUtils;
import com.keyboard.colorkeyboard.R;
import com.keyboard.colorkeyboard.SelectorPanel;
import com.keyboard.colorkeyboard.SettingItem;
import com.keyboard.colorkeyboard.SettingsAdapter;
import com.keyboard.colorkeyboard.SettingsPanel;
import com.keyboard.colorkeyboard.ThemePanel;
import com.keyboard.colorkeyboard.ThemeTipManager;
import com.keyboard.colorkeyboard.TypeAwardManager;
import com.tormerio.app.framework.AppContextHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class HSSettingPanelView extends RecyclerView implements SettingsAdapter.SettingsAdapterListener {
    /**
     * Set by each constructor to 3 on tablets, 4 in portrait and 6 otherwise; being static, the
     * last view built decides the value that onFinishInflate gives the grid layout.
     */
    public static int columnCount; // 设置显示列数
    /**
     * Null until setPanelActionListener is called, and several tile actions use it without a null
     * check.
     */
    private PanelManager.PanelListener panelListener;
    /**
     * Created in onFinishInflate, so it is still null when the show-input event arrives before
     * inflation ends.
     */
    private SettingsAdapter adapter;
    /**
     * Guards against double taps; it is set only after the permission and provider checks pass,
     * and cleared by stopLocating or by the timeout message.
     */
    private boolean isLocating = false;
    /**
     * Holds the running address lookup so the timeout message can cancel it; it is set only once a
     * fix has arrived.
     */
    public AsyncTask<Location, Void, Address> locationTask;
    /**
     * Message 1 is the 10-second timeout posted when a LOCATION lookup starts. It acts while the
     * lookup is still running, and cancels the address task if one exists. A cancelled AsyncTask
     * skips onPostExecute, so the flag and task are cleared here instead.
     */
    public Handler timeoutHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            // 定位超时：取消地址解析任务
            if (msg.what == 1
                    && HSSettingPanelView.this.isLocating) {
                // The no-argument Handler uses the Looper of the thread that built the view, so
                // this runs on that thread, the same one that sets and reads isLocating.
                Toast.makeText(AppContextHolder.getContext(), R.string.ab1, Toast.LENGTH_SHORT).show();
                // 取消Geocoder动作
                if (HSSettingPanelView.this.locationTask != null) {
                    HSSettingPanelView.this.locationTask.cancel(true);
                }
                // Clearing the flag here also lets the next tap start a fresh lookup.
                HSSettingPanelView.this.isLocating = false;
                HSSettingPanelView.this.locationTask = null;
            }
        }
    };

    public HSSettingPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Each time the input method is shown, the observer re-reads whether the new-theme tip
        // should show.
        EventCenter.addObserver("hs.inputmethod.framework.api.SHOW_INPUTMETHOD", showInputReceiver);
        // 设置显示列数
        columnCount = DisplayUtils.isTablet() ? 3 : (AppContextHolder.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 4 : 6);
    }

    /**
     * Removes the pending timeout so it cannot fire for a lookup that has already ended, then
     * clears the flag; locationTask is left as it is.
     */
    final void stopLocating() {
        timeoutHandler.removeMessages(1);
        isLocating = false;
    }

    /**
     * The text is the tile's title, a space, then one of two strings chosen by on.
     */
    private static void showStateToast(SettingItem settingItem, boolean on) {
        Toast.makeText(AppContextHolder.getContext(),
                AppContextHolder.getContext().getResources().getString(settingItem.titleResId) + " " +
                        (on ? AppContextHolder.getContext().getString(R.string.r2) : AppContextHolder.getContext().getString(R.string.py)),
                Toast.LENGTH_SHORT
        ).show();
    }

    private List<SettingItem> getData() {
        // Starts from every SettingItem in declaration order; it is copied into an ArrayList
        // because the list from Arrays.asList has a fixed size and remove would throw on it.
        final List<SettingItem> settingItemList = new ArrayList<SettingItem>(Arrays.asList(SettingItem.values()));
        // When type awards are unavailable, their tile is left out of the grid.
        if (!TypeAwardManager.isAvailable()) {
            settingItemList.remove(SettingItem.TYPE_AWARD);
        }

        return settingItemList;
    }

    @Override
    public final void onSettingSelected(SettingItem settingItem) {
        // Nothing runs after the switch, so break and return end each case the same way.
        switch (settingItem) {
            case THEMES:
                Bundle bundle = new Bundle();
                // The panel gets the tip flag as it stood at the tap; the flag is cleared and the
                // tile redrawn only afterwards, so the tip shows once.
                bundle.putBoolean("bundle_key_show_tip", adapter.showThemeTip);
                panelListener.openPanel(ThemePanel.class, bundle);
                if (adapter.showThemeTip) {
                    adapter.showThemeTip = false;
                    adapter.refreshItem(SettingItem.THEMES);
                }

                break;
            case CREATE_THEME:
                Bundle intentBundle = new Bundle();
                // Tags the launch with the entry point it came from.
                intentBundle.putString("customize_entry", "keyboard_function");
                CustomThemeLauncher.start(AppContextHolder.getContext(), intentBundle);

                return;
            case FONTS:
                panelListener.openPanel(FontPanel.class, null);

                return;
            case WEB_SEARCH:
                final KeyboardPanelView keyboard = KeyboardManager.getController().panelView;
                // When the controller has no panel view, the tap does nothing.
                if (keyboard != null) {
                    keyboard.getKeyboardPanel().switchTo(3);
                    keyboard.show();
                }

                return;
            case CLIPBOARD:
                panelListener.openPanel(ClipboardPanel.class, null);

                return;
            case SOUNDS:
                // Toggle pattern: read, invert, store, redraw the tile, then toast. Example: with
                // sound on, false is stored and the toast shows the title with the off string.
                final boolean newSoundsOn = !KeyboardSettings.isSoundOn();
                KeyboardSettings.setSoundOn(newSoundsOn);
                adapter.refreshItem(settingItem);
                showStateToast(settingItem, newSoundsOn);

                break;
            case AUTO_CORRECTION:
                final boolean newAutoCorrectionOn = !KeyboardSettings.isAutoCorrectionOn();
                KeyboardSettings.setAutoCorrectionOn(newAutoCorrectionOn);
                adapter.refreshItem(settingItem);
                showStateToast(settingItem, newAutoCorrectionOn);

                break;
            case SELECTOR:
                panelListener.openPanel(SelectorPanel.class, new Bundle());

                break;
            case LANGUAGE:
                // The keyboard is hidden and the panel switched first; the activity starts 100 ms
                // later through a Handler bound to this thread.
                InputActions.hideWindow();
                panelListener.switchToPanel(SettingsPanel.class);
                new Handler().postDelayed(
                        new Runnable() {
                            @Override
                            public final void run() {
                                final Intent intent = new Intent();
                                // The action is built from the app's package name, and
                                // FLAG_ACTIVITY_NEW_TASK is required because the start comes from
                                // a non-Activity context.
                                intent.setAction(AppContextHolder.getContext().getPackageName() + ".LAUNCH_LANGUAGE_SETTINGS");
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

                                AppContextHolder.getContext().startActivity(intent);
                            }
                        },
                        100L
                );

                break;
            case MORE_SETTINGS:
                // Same order as the language case: hide, switch panel, then launch after a 100 ms
                // delay.
                InputActions.hideWindow();
                panelListener.switchToPanel(SettingsPanel.class);
                new Handler().postDelayed(
                        new Runnable() {
                            @Override
                            public final void run() {
                                MoreSettingsLauncher.launch();
                            }
                        },
                        100L
                );

                break;
            case LOCATION:
                // A tap while a lookup is running is ignored.
                if (isLocating) {
                    return;
                }

                LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
                boolean hasPermissions = true;

                // Runtime permissions exist only from Android M on; on older versions
                // hasPermissions stays true. Either fine or coarse location is enough.
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
                    hasPermissions = PermissionUtils.check(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                            || PermissionUtils.check(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                }

                // Without permission, the keyboard is hidden and both permissions are requested.
                // isLocating stays false, so a later tap tries again.
                if (!hasPermissions) {
                    InputActions.hideWindow();

                    String activityStartReason = String.format(getContext().getString(R.string.a75), getContext().getString(R.string.c2));
                    PermissionRequester.request(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, activityStartReason);

                    return;
                }

                // 检测网络和GPS 设置是否打开
                boolean isGPSProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                boolean isNetworkProvider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                // From here on isGPSProvider means that at least one of the GPS or network
                // providers is enabled.
                isGPSProvider |= isNetworkProvider;
                // 如果没有打开，提示并return
                if (!isGPSProvider) {
                    Toast.makeText(AppContextHolder.getContext(), R.string.ame, Toast.LENGTH_SHORT).show();
                    // isLocating is still false at this point, so this only removes any timeout
                    // message left pending.
                    stopLocating();
                    return;
                }

                // 设置开动阀，通过阀来防止重复点击
                isLocating = true;
                // 10秒超时处理
                timeoutHandler.sendEmptyMessageDelayed(1, 10000L);

                // This toast is shown only after the flag is set and the 10-second timeout is
                // posted.
                Toast.makeText(AppContextHolder.getContext(), R.string.aje, Toast.LENGTH_SHORT).show();

                // 重新初始化，并定位
                LocationFinder locationFinder = new LocationFinder(AppContextHolder.getContext());
                // The same timeout value goes to the finder and, if it already has one, to its
                // fetcher; a fetcher created below copies it because it is not negative.
                locationFinder.timeoutSeconds = 300;
                if (locationFinder.fetcher != null) {
                    locationFinder.fetcher.timeoutSeconds = 300;
                }
                // With DEVICE mode, the device-provider branch below handles the request.
                LocationFinder.Mode mode = LocationFinder.Mode.DEVICE;
                LocationFinder.Listener locationListener = new LocationFinder.Listener() {
                    @Override
                    public final void onStateChanged(boolean started) {
                        if (!started) {
                            return;
                        }
                    }

                    @Override
                    public final void onLocationResult(boolean success, LocationFinder finder) {
                        // A result that arrives after the timeout ended this lookup is dropped.
                        if (!isLocating) {
                            return;
                        }
                        // A failed fix shows a toast and ends the lookup; no address task is
                        // started.
                        if (!success) {
                            Toast.makeText(AppContextHolder.getContext(), R.string.ab0, Toast.LENGTH_SHORT).show();
                            stopLocating();
                            return;
                        }
                        // The EditorInfo of the field focused when the fix arrives is kept, so the
                        // address task can check that the same field still has focus before
                        // typing.
                        EditorInfo currentInputEditorInfo = KeyboardManager.getCurrentService().getCurrentInputEditorInfo();
                        // The thread-pool executor lets the geocoding run alongside other tasks
                        // instead of waiting in AsyncTask's serial queue.
                        locationTask = new LocationAddressTask(currentInputEditorInfo)
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, finder.location);
                    }
                };
                locationFinder.handler = new Handler();
                locationFinder.listener = locationListener;
                // The raw offset in ms is divided by 1000 to give seconds, without daylight
                // saving. Example: UTC+8 is 28800000 / 1000 = 28800.
                locationFinder.timeZoneOffset = TimeZone.getDefault().getRawOffset() / 1000;
                if (mode == LocationFinder.Mode.DEVICE) {
                    // Permissions are checked again on the finder's context; without them, failure
                    // is reported for both results.
                    if (LocationFinder.hasPermissions(locationFinder.context,
                            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        // The setup below runs only when the finder has no fetcher yet; either
                        // way, the case then returns.
                        if (locationFinder.fetcher == null) {
                            LocationManager providerManager = (LocationManager) locationFinder.context.getSystemService(Context.LOCATION_SERVICE);
                            boolean networkEnabled = providerManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                            if (!providerManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !networkEnabled) {
                                // Posting the task makes the unavailable report run later on this
                                // thread instead of inside this call.
                                new Handler().post(new LocationFinder.UnavailableTask(locationFinder));
                                return;
                            }
                            // A timeout of zero or more from the finder replaces the fetcher's own
                            // value.
                            locationFinder.fetcher = new DeviceLocationFetcher(locationFinder.context);
                            if (locationFinder.timeoutSeconds >= 0) {
                                locationFinder.fetcher.timeoutSeconds = locationFinder.timeoutSeconds;
                            }
                            DeviceLocationFetcher fetcher = locationFinder.fetcher;
                            // Fetcher results go through a FetcherListener that wraps the finder,
                            // so they reach the listener set on it above.
                            fetcher.listener = new LocationFinder.FetcherListener(locationFinder);
                            // The fetcher either polls its API client or asks LocationManager for
                            // provider updates.
                            if (fetcher.useApiClient) {
                                // Any earlier poll timer is cancelled first so only one keeps
                                // running; polling starts only when there is an API client, which
                                // is connected first if needed.
                                if (fetcher.pollTimer != null) {
                                    fetcher.pollTimer.cancel();
                                }
                                if (fetcher.apiClient != null) {
                                    if (!fetcher.apiClient.isConnected()) {
                                        fetcher.apiClient.connect();
                                    }
                                    DeviceLocationFetcher.PollTask pollTask = new DeviceLocationFetcher.PollTask(fetcher);
                                    // Repeats with 100 for both the first delay and the period, on
                                    // a Handler bound to this thread.
                                    fetcher.pollTimer = HandlerTimer.schedule(100, 100, true, new Handler(), pollTask);
                                }
                            } else {
                                // An earlier provider request is stopped before a new one replaces
                                // it.
                                if (fetcher.providerRequest != null) {
                                    fetcher.providerRequest.stop();
                                }
                                fetcher.providerRequest = new LocationProviderRequest();
                                LocationProviderRequest request = fetcher.providerRequest;
                                Context fetcherContext = fetcher.context;
                                float minDistance = DeviceLocationFetcher.minDistance;
                                DeviceLocationListener fetcherListener = fetcher.listener;
                                request.context = fetcherContext;
                                request.minDistance = minDistance;
                                request.listener = fetcherListener;
                                LocationManager requestManager = (LocationManager) request.context.getSystemService(Context.LOCATION_SERVICE);
                                boolean requestNetworkEnabled = requestManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                                boolean requestGpsEnabled = requestManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                                // With neither provider on, the listener is told at once and in
                                // this call, unlike the posted unavailable task used earlier.
                                if (!requestNetworkEnabled && !requestGpsEnabled) {
                                    fetcherListener.onLocationUnavailable();
                                } else {
                                    // Each enabled provider gets its own request, kept in its own
                                    // field.
                                    if (requestNetworkEnabled) {
                                        request.networkUpdates = request.requestUpdates(LocationManager.NETWORK_PROVIDER);
                                    }
                                    if (requestGpsEnabled) {
                                        request.gpsUpdates = request.requestUpdates(LocationManager.GPS_PROVIDER);
                                    }
                                }
                            }
                            // Any earlier timeout timer is cancelled so that only one is pending.
                            if (fetcher.timeoutTimer != null) {
                                fetcher.timeoutTimer.cancel();
                                fetcher.timeoutTimer = null;
                            }
                            // A one-shot timer is set only for a positive timeout; zero or
                            // negative means no timer.
                            if (fetcher.timeoutSeconds > 0) {
                                DeviceLocationFetcher.TimeoutTask timeoutTask = new DeviceLocationFetcher.TimeoutTask(fetcher);
                                fetcher.timeoutTimer = HandlerTimer.schedule(fetcher.timeoutSeconds, 0, false, new Handler(), timeoutTask);
                            }
                        }
                        return;
                    }
                    // Failure is reported for the primary result, then for the secondary one.
                    locationFinder.notifyResult(false, locationFinder.primaryResult);
                    locationFinder.notifyResult(false, locationFinder.secondaryResult);
                    return;
                }
                new Thread(new LocationFinder.NetworkLocationTask(locationFinder)).start();
                LogUtil.info(LocationFinder.TAG, "start getting IP/Cell/Wifi location.");

                break;
            case KEYBOARD_HEIGHT:
                // On tablets the controller resets its panels and shows its own height adjuster;
                // on phones a full-screen popup is used.
                if (DisplayUtils.isTablet()) {
                    KeyboardManager.getController().resetPanels();
                    KeyboardManager.getController().showHeightAdjuster();
                } else {
                    panelListener.closePanel();
                    KeyboardController controller = KeyboardManager.getController();
                    // Any other popup the controller shows is dismissed before the height popup
                    // opens.
                    if (controller.activePopup != null && controller.activePopup.isShowing()) {
                        controller.activePopup.dismiss();
                    }
                    KeyboardHeightPopup heightPopup = controller.heightPopup;
                    // The popup is built only when it is not already showing, so repeated taps do
                    // not stack popups.
                    if (!heightPopup.isShowing()) {
                        View view = View.inflate(AppContextHolder.getContext(), R.layout.bk, null);
                        ViewParent parent = InputServiceHolder.getService().getWindow().getWindow().findViewById(android.R.id.inputArea)
                                .getParent();
                        // When the input area has no parent, nothing is shown.
                        if (parent != null) {
                            heightPopup.popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            heightPopup.popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                            // The popup is anchored to the input area's parent view with
                            // NO_GRAVITY and offsets of -1.
                            heightPopup.popupWindow.showAtLocation((View) parent, Gravity.NO_GRAVITY, -1, -1);
                        }
                    }
                }

                break;
            case KEYBOARD_ONE_HANDED:
                // The mode is set up and enabled before the panels are cleared and the keyboard
                // reloaded, so the reload sees it on.
                OneHandedMode.init();
                OneHandedMode.setEnabled(true);
                panelListener.closePanel();
                KeyboardManager.getController().clearPanels();
                KeyboardManager.getController().reloadKeyboard(false);

                break;
            case TYPE_AWARD:
                // Same toggle-refresh-toast pattern as sounds, stored through TypeAwardManager.
                final boolean newAwardOn = !TypeAwardManager.isEnabled();
                TypeAwardManager.setEnabled(newAwardOn, 1);
                adapter.refreshItem(settingItem);
                showStateToast(settingItem, newAwardOn);

                break;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The constructor has already set columnCount by the time inflation ends.
        setLayoutManager(new GridLayoutManager(getContext(), columnCount));
        // The view passes itself as listener, so taps on tiles come back to onSettingSelected.
        adapter = new SettingsAdapter(getData(), this);
        setAdapter(adapter);

        // 更新是否显示主题提示
        ThemeTipManager.getInstance();
        // Sets the first tip state; the show-input observer updates it later.
        adapter.showThemeTip = ThemeTipManager.shouldShowNewThemeTip();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Side padding is 2% of the display width. Example: 1080 px gives 21.6, cast to 21 on each
        // side; top and bottom stay 0.
        final int panelPadding = (int) (DisplayUtils.getDisplayWidth(getResources()) * 0.02D);
        // The padding is set before super.onMeasure so the grid is measured with it.
        setPadding(panelPadding, 0, panelPadding, 0);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * This must be called before tiles that open, switch or close panels are tapped.
     */
    public void setPanelActionListener(PanelManager.PanelListener listener) {
        this.panelListener = listener;
    }

    /**
     * An inner class, so it can reach the outer view's stopLocating.
     */
    final class LocationAddressTask extends AsyncTask<Location, Void, Address> {
        private String addressText = "";
        EditorInfo editorInfo;

        LocationAddressTask(EditorInfo editorInfo) {
            this.editorInfo = editorInfo;
        }

        /**
         * Runs off the main thread, because Geocoder does blocking work.
         */
        protected final Address doInBackground(Location... params) {
            Address addressToReturn = null;

            // Only the first location passed in is used.
            Location location = params[0];

            final double latitude = location.getLatitude();
            final double longitude = location.getLongitude();

            List<Address> listAddresses = null;
            try {
                Geocoder geocoder = new Geocoder(AppContextHolder.getContext(), Locale.getDefault());
                // At most one address is asked for; an IOException leaves the list null, and a
                // null or empty list makes the task return null.
                listAddresses = geocoder.getFromLocation(latitude, longitude, 1);
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (listAddresses != null && listAddresses.size() > 0) {
                addressToReturn = listAddresses.get(0);
            }

            return addressToReturn;
        }

        @Override
        protected final void onPostExecute(Address address) {
            // A missing address or an empty first line is treated like a failed fix.
            if (address == null || TextUtils.isEmpty(address.getAddressLine(0))) {
                Toast.makeText(AppContextHolder.getContext(), R.string.ab0, Toast.LENGTH_SHORT).show();
            } else {
                final String address1 = address.getAddressLine(0);
                // The postal code is taken out of the first line. Example: "1 Example Road 12345"
                // with code "12345" becomes "1 Example Road " with the space kept; replace removes
                // every match.
                if (!TextUtils.isEmpty(address.getPostalCode()) && address1.contains(address.getPostalCode())) {
                    addressText = address1.replace(address.getPostalCode(), "");
                } else {
                    addressText = address1;
                }

                // The text is typed only if the field captured when the fix arrived equals the one
                // now focused; otherwise it is dropped.
                if (editorInfo == null || !editorInfo.equals(KeyboardManager.getCurrentService().getCurrentInputEditorInfo())) {
                    // keyboard outdated
                } else {
                    InputActions.commitText(addressText);
                }
            }

            // This runs on both success and failure, so the 10-second timeout is removed and the
            // flag cleared.
            stopLocating();
        }
    }

    public EventObserver showInputReceiver = new EventObserver() {
        @Override
        public final void onReceive(String eventName, EventBundle eventArgs) {
            // The adapter null check covers events that arrive before onFinishInflate; only the
            // flag is updated, and no tile is redrawn here.
            if ("hs.inputmethod.framework.api.SHOW_INPUTMETHOD".equals(eventName) && adapter != null) {
                ThemeTipManager.getInstance();
                adapter.showThemeTip = ThemeTipManager.shouldShowNewThemeTip();
            }
        }
    };
}
