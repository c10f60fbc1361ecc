/*
 * Lets the user pick, add or remove Wi-Fi networks on a Bluetooth-connected device, and confirms a
 * connection by polling until the device reports it. Once the bound BLEService connects,
 * scanNetworks reads the current SSID, then in normal use the stored list, then a live scan, and
 * renderNetworks builds a known list, with the connected row on top, and a scanned list. Choosing
 * a row sends add and/or select commands, then pollConnection re-reads the Wi-Fi state on the
 * shared handler until it connects or gives up. The fields currentSsid and connectedView hold the
 * connection shown on screen, and every BLE reply runs against them.
 */
package com.lanmetia.main.activity.clip_wifi;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmetia.main.R;
import com.lanmetia.main.activity.hardware_guide.HardwareGuideActivity;
import com.lanmetia.main.analytics.AnalyticsTracker;
import com.lanmetia.main.bluetooth.BLEService;
import com.lanmetia.main.bluetooth.BleCallback;
import com.lanmetia.main.bluetooth.model.WifiNetwork;
import com.lanmetia.main.bluetooth.model.WifiNetworkList;
import com.lanmetia.main.bluetooth.model.WifiState;
import com.lanmetia.main.base.BaseFragment;
import com.lanmetia.main.dialog.ConfirmDialogFragment;
import com.lanmetia.main.dialog.LoadingDialog;
import com.lanmetia.main.dialog.TextInputDialog;
import com.lanmetia.main.dialog.WifiDialogFragment;
import com.lanmetia.main.preferences.SemVer;

import timber.log.Timber;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Fragment that drives Wi-Fi setup and acts as listener for the BLE service, the add-network
 * dialog, the remove-confirm dialog and the password dialog, telling their results apart by dialog
 * id.
 */
public class WifiSetupFragment extends BaseFragment implements ServiceConnection,
        BLEService.StateListener, WifiDialogFragment.WifiListener,
        ConfirmDialogFragment.ConfirmListener,
        TextInputDialog.TextInputListener {
    /**
     * Item id of the single Next/Skip menu entry; onOptionsItemSelected matches it as the literal
     * 0, so the two must stay equal.
     */
    private static final int MENU_COMPLETE = 0;

    /**
     * pollConnection reads the Wi-Fi state at most this many times: one immediate read plus up to
     * five delayed re-reads, 1500 ms apart, so about 7.5 s of waiting before it gives up.
     */
    private static final int CONNECTION_POLL_TIMES = 6;
    private static final int POLL_DELAY_MS = 1500;
    /**
     * Tag under which the loading dialog is added to the child fragment manager, so
     * dismissConnectingDialog can find it again.
     */
    private static final String TAG_CONNECTING = "connecting";

    /**
     * Host activity answers this to switch between onboarding behaviour (descriptive header,
     * Next/Skip menu, auto-finish after connecting) and the plain settings screen.
     */
    public interface OnboardingState {
        boolean isOnboarding();
    }

    /**
     * Created in onCreate and used only to delay connection polls; onStop clears every pending
     * message on it.
     */
    private Handler handler;
    private OnboardingState onboardingState;
    private BLEService bleService;
    /**
     * Host activity cast in onAttach; its distinct id goes into analytics events.
     */
    private AnalyticsTracker.DistinctIdSource clipHost;

    private WifiViews views;
    /**
     * SSID the device reports as connected: null until the first read unless restored from saved
     * state, "" when there is none or while a connect attempt is running.
     */
    private String currentSsid;
    /**
     * Row in the known list currently drawn bold with a check mark; null when no row is marked.
     */
    private View connectedView;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        handler = new Handler();

        // Restoring the SSID lets onCreateOptionsMenu label the item Next instead of Skip before
        // the first BLE read finishes.
        if (savedState != null) {
            currentSsid = savedState.getString("current_network_ssid");
        }

        // Keeps the screen awake during BLE work; onDestroy clears the flag only if the fragment
        // is still attached to an activity.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Enable menu
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drops the reference to a row of the destroyed layout.
        connectedView = null;

        if (getActivity() != null) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Hook on bluetooth service
     */
    @Override
    public void onStart() {
        super.onStart();
        // Binding is asynchronous; scanning starts only once onServiceConnected hands over the
        // service.
        BLEService.bind(getActivity(), this);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Pending poll re-sends must be cancelled before bleService is nulled below. Otherwise a
        // queued Runnable would call readWifiState on null.
        handler.removeCallbacksAndMessages(null);
        if (bleService != null) {
            bleService.removeStateListener(this);
        }

        // unbindBle also removes queued commands owned by this fragment, so no BLE reply lands
        // after the fragment has stopped.
        unbindBle();
        bleService = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Relies on clipHost, set in onAttach, so it cannot run before attachment.
        AnalyticsTracker.trackOnboardingActivationSelectWifi(clipHost.getDistinctId());
    }

    @Override
    public void onPause() {
        super.onPause();

        // Hides the loading dialog on pause; an attempt still running can show its result later
        // through a toast or the failed-password dialog.
        dismissConnectingDialog();
    }

    @Override
    public void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);

        // Stored under the same key that onCreate reads back.
        savedState.putString("current_network_ssid", currentSsid);
    }

    /**
     * Does nothing when the service was never bound or is already released; otherwise it drops
     * this fragment's commands and listener before unbinding and nulling the reference.
     */
    private void unbindBle() {
        if (bleService != null) {
            bleService.removeCommandsFor(this);
            bleService.removeStateListener(this);
            getActivity().unbindService(this);
            bleService = null;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Both casts throw ClassCastException unless the host activity implements DistinctIdSource
        // and OnboardingState.
        clipHost = (AnalyticsTracker.DistinctIdSource)context;
        onboardingState = (OnboardingState)context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedState) {
        return inflater.inflate(R.layout.fragment_wifi_setup, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedState) {
        // Looks up the layout's views once; every later UI method reads them from this holder.
        views = new WifiViews(view);

        // Onboarding shows the explanatory header; otherwise the host must be an AppCompatActivity
        // with an action bar, whose title is set here.
        if (onboardingState.isOnboarding()) {
            views.descriptiveHeader.setVisibility(View.VISIBLE);
        } else {
            ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(R.string.wifi_setup_title);
        }

        // Pull-to-refresh and the retry button both run a full scan again; both need bleService to
        // be bound already.
        views.swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                scanNetworks();
            }
        });

        setupAddOtherItem();

        views.retryButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        scanNetworks();
                    }
                }
        );
    }

    /**
     * Reuses the network row layout as a fixed "add other" entry: fixed text, no lock, and a click
     * opens WifiDialogFragment with this fragment as target, whose onWifiAdded sends the details
     * as a hidden network.
     */
    private void setupAddOtherItem() {
        TextView textView = (TextView)views.addOtherItem.findViewById(R.id.wifi_name);
        textView.setText(R.string.add_other);

        // Remove lock
        views.addOtherItem.findViewById(R.id.wifi_lock).setVisibility(View.GONE);

        views.addOtherItem.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        WifiDialogFragment wifiDialog = new WifiDialogFragment();
                        wifiDialog.setTargetFragment(WifiSetupFragment.this, 0);
                        wifiDialog.show(getFragmentManager(), null);
                    }
                }
        );
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Only onboarding gets a menu item; supportInvalidateOptionsMenu in scanNetworks rebuilds
        // it after each SSID read, so the label follows currentSsid.
        if (onboardingState.isOnboarding()) {
            // If you have a network, it will say "Next"
            // Otherwise, it will say "Skip"
            MenuItemCompat.setShowAsAction(
                    menu.add(0, MENU_COMPLETE, 0,
                            hasCurrentNetwork() ? R.string.next : R.string.skip),
                            MenuItemCompat.SHOW_AS_ACTION_ALWAYS
            );
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        switch (item.getItemId()) {
            // Both branches finish setup the same way; the only difference is which analytics
            // event is logged.
            case 0:
                if (hasCurrentNetwork()) {
                    AnalyticsTracker.trackOnboardingActivationWifiAlreadySetup();
                } else {
                    AnalyticsTracker.trackOnboardingActivationWifiSkip();
                }
                finishSetup();
                ret = true;
                break;
        }

        return ret;
    }

    /**
     * Both null (never read) and "" (none, or reset before a connect) count as no network.
     */
    private boolean hasCurrentNetwork() {
        return currentSsid != null && !currentSsid.isEmpty();
    }

    private void finishSetup() {
        // Starts the hardware guide and finishes this activity, so any BLE replies still queued
        // arrive after the host is finishing.
        HardwareGuideActivity.start(getActivity(), 2, "onboarding");
        getActivity().finish();
    }

    @Override
    public void onDestroyView() {
        // Clears the not-touchable window flag before the view goes away so the window does not
        // stay blocked for touch.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        super.onDestroyView();
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // Listener registration must come before the first scan so onDisconnected can end the
        // screen if the link drops mid-scan.
        bleService = ((BLEService.LocalBinder)service).getService();
        bleService.addStateListener(this);

        scanOnConnect();
    }

    private void scanOnConnect() {
        scanNetworks();
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {
    }

    /**
     * Link and adapter events other than onDisconnected need no action on this screen.
     */
    @Override
    public void onConnecting() {
    }

    @Override
    public void onConnected() {
    }

    @Override
    public void onSessionLoaded(SemVer version) {
    }

    /**
     * Losing the BLE link ends the whole activity after a short toast, since every action here
     * needs the service.
     */
    @Override
    public void onDisconnected() {
        Toast.makeText(getActivity(), R.string.lost_clip2_connection, Toast.LENGTH_SHORT).show();
        getActivity().finish();
    }

    @Override
    public void onInterrupted() {

    }

    @Override
    public void onAdapterOff() {
    }

    @Override
    public void onAdapterOn() {
    }

    /**
     * Handles both the normal password dialog and the one shown after a failed connection; both
     * carry the SSID in their extras under "ssid" and use the same id.
     */
    @Override
    public void onTextInputResult(int id, String userText, Bundle extras) {
        if (id == R.id.dialog_wifi_password) {
            String ssid = extras.getString("ssid");
            connectWithDetails(ssid, userText, false);
        }
    }

    /**
     * Networks added by hand through "add other" are always sent as hidden.
     */
    @Override
    public void onWifiAdded(String ssid, String password) {
        connectWithDetails(ssid, password, true);
    }

    /**
     * Chain of up to three BLE reads: current SSID, then (outside onboarding) stored networks,
     * then a live scan that finally calls renderNetworks. Any failing step ends in showScanError.
     * Requires bleService to be bound.
     */
    private void scanNetworks() {
        showScanning();

        bleService
                .readWifiNetwork(new BleCallback() {
                    @Override
                    public void onValue(@Nullable Object value) {
                        onSsidValue((String) value);
                    }

                    public void onSsidValue(@Nullable String value) {
                        // A null reply is stored as "", so later code can call isEmpty and equals
                        // on currentSsid without a null check.
                        currentSsid = value == null ? "" : value;

                        // Compares against the name on the row already marked, so repeated scans
                        // on the same network do not add a second connected row.
                        boolean isSameViewText = connectedView != null && ((TextView)connectedView.findViewById(R.id.wifi_name)).getText().equals(currentSsid);

                        // When the device reports no network, an existing connected row is left as
                        // it is; only a new, non-empty SSID replaces it.
                        if (!currentSsid.isEmpty() && !isSameViewText) {
                            clearConnectedView();
                            showConnectedNetwork();
                        }

                        // During onboarding the stored list is skipped and renderNetworks gets an
                        // empty known list, so only the connected row and scan results appear.
                        if (onboardingState.isOnboarding()) {
                            // No need to check current networks
                            getActivity().supportInvalidateOptionsMenu(); // Update menu
                            updateNetworkList(Collections.<WifiNetwork>emptyList());
                        } else {
                            // Not onboarding, update current networks
                            bleService
                                    .readNetworkList(new BleCallback() {
                                        @Override
                                        public void onValue(Object list) {
                                            onNetworks((WifiNetworkList) list);
                                        }

                                        public void onNetworks(WifiNetworkList networks) {
                                            List<WifiNetwork> existingNetworks =
                                                    networks.getNetworks();
                                            // The stored list is passed on unchanged and pruned
                                            // later inside renderNetworks.
                                            updateNetworkList(existingNetworks);
                                        }

                                        @Override
                                        public void onStatus(int status) {
                                            showScanError();
                                        }

                                    }).setOwner(WifiSetupFragment.this);
                        }
                    }

                    @Override
                    public void onStatus(int status) {
                        // A failed SSID read stops the chain; no stored list or live scan follows.
                        showScanError();
                    }
                }).setOwner(this);
    }

    /**
     * Asks the device to scan and renders the result with the stored list captured here. Replies
     * that arrive after the activity is gone or finishing are ignored.
     */
    private void updateNetworkList(@NonNull final List<WifiNetwork> existingNetworks) {
        bleService
                .scanNetworks(new BleCallback() {
                    @Override
                    public void onValue(Object list) {
                        onNetworks((WifiNetworkList) list);
                    }

                    public void onNetworks(WifiNetworkList networks) {
                        // Guards against a scan reply that arrives after the user has left the
                        // screen.
                        if (getActivity() == null || getActivity().isFinishing()) return;

                        // Update scanning
                        views.swipeRefresh.setRefreshing(false);

                        List<WifiNetwork> scannedNetworks = networks.getNetworks();
                        renderNetworks(existingNetworks, scannedNetworks);
                    }

                    @Override
                    public void onStatus(int status) {
                        showScanError();
                    }

                }).setOwner(WifiSetupFragment.this);
    }

    /**
     * Adds a fresh row for currentSsid at the top of the known list and marks it connected.
     */
    private void showConnectedNetwork() {
        View wifiView = inflateSsidItem(LayoutInflater.from(getActivity()), currentSsid);
        addNetworkView(wifiView, true);
        selectConnectedView(wifiView);
    }

    /**
     * Shows a short toast, stops the refresh spinner and turns the scanned section into an error
     * message with a retry button, hiding the list.
     */
    private void showScanError() {
        Toast.makeText(getActivity(), R.string.failed_to_retrieve_wifi_short,
                Toast.LENGTH_SHORT).show();
        views.swipeRefresh.setRefreshing(false);
        showMessage(getString(R.string.failed_to_retrieve_wifi_list),
                getString(R.string.try_again));
    }

    /**
     * Reuses the scanned-list title as the message and the retry button as its action; the list is
     * hidden until showScanResults shows it again.
     */
    private void showMessage(String message, String ctaText) {
        views.scannedWifisTitle.setText(message);
        views.retryButton.setText(ctaText);
        views.retryButton.setVisibility(View.VISIBLE);

        // Make sure the list is hidden
        views.scannedWifisList.setVisibility(View.GONE);
    }

    /**
     * Hides the first-load progress bar for good; after that showScanning uses the swipe spinner
     * instead.
     */
    private void showScanResults() {
        views.progressBar.setVisibility(View.GONE);
        views.scannedWifisTitle.setText(R.string.clip_found_wifis);
        views.scannedWifisList.setVisibility(View.VISIBLE);
        views.retryButton.setVisibility(View.GONE);
    }

    /**
     * The swipe spinner starts only once the progress bar is gone, so the first scan shows the
     * progress bar and later scans show the spinner. The list stays visible with its old rows
     * while scanning.
     */
    private void showScanning() {
        // Start refresh layout
        if (views.progressBar.getVisibility() == View.GONE) {
            views.swipeRefresh.setRefreshing(true);
        }

        // Hide button
        views.scannedWifisTitle.setText(R.string.clip_scanning_for_wifi);
        views.scannedWifisList.setVisibility(View.VISIBLE);
        views.retryButton.setVisibility(View.GONE);
    }

    /**
     * Hides the header when the known list is empty. Example: one row and a non-empty currentSsid
     * gives the "connected to" text; two rows, or one row with no current network, give the
     * known-networks text.
     */
    private void updateKnownHeader() {
        int count = views.knownWifisList.getChildCount();

        if (count > 0) {
            views.knownWifisTitle.setVisibility(View.VISIBLE);

            // Check if we should update with your Clip has been connected to
            boolean connectedMessage = (count == 1) && hasCurrentNetwork();
            views.knownWifisTitle.setText(connectedMessage ? R.string.your_clip_is_connected_to
                    : R.string.known_wifis);
        } else {
            views.knownWifisTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Mutates both lists passed in. Example: currentSsid "Home", known [Home, Office], scanned
     * [Office, Cafe, Home] prune to known [Office] and scanned [Cafe], with Home shown only as the
     * connected row.
     */
    private void renderNetworks(List<WifiNetwork> connectedList, List<WifiNetwork> scannedList) {
        // Prune the current network out of both lists
        WifiNetwork currentNetwork = new WifiNetwork(currentSsid);
        // The current network is shown only through connectedView, never as a plain row in either
        // list.
        removeMatching(currentNetwork, connectedList);
        removeMatching(currentNetwork, scannedList);

        // removeAllViews also detaches connectedView, so it is put back at the top before the
        // known rows are added under it.
        views.knownWifisList.removeAllViews();
        if (connectedView != null) {
            addNetworkView(connectedView, true);
        }

        LayoutInflater inflater = LayoutInflater.from(getActivity());

        // Render our existing list
        {
            for (WifiNetwork network : connectedList) {
                View wifiView = inflateSsidItem(inflater, network.ssid);
                addNetworkView(wifiView, false);

                // A network already stored on the device is shown only in the known list, not
                // again among scan results.
                removeMatching(network, scannedList);
            }
        }

        // Render our scanned list
        {
            // The empty check runs after pruning, so a scan that finds only known or connected
            // networks still shows the no-networks message.
            if (scannedList.size() == 0) {
                showMessage(getString(R.string.no_networks_found), getString(R.string.scan_again));
            } else {
                showScanResults();

                // Old scanned rows are removed only when there are new results to show; in the
                // empty case showMessage hides the list instead.
                views.scannedWifisList.removeAllViews();
                for (WifiNetwork network : scannedList) {
                    View wifiView = inflateNetworkItem(inflater, network);
                    views.scannedWifisList.addView(wifiView);
                }
            }
        }
    }

    /**
     * Builds a known-network row: inflated with the known list for layout params but not attached,
     * and the lock is always hidden.
     */
    private View inflateSsidItem(LayoutInflater inflater, String ssid) {
        View wifiView = inflater.inflate(R.layout.wifilist_item, views.knownWifisList, false);
        TextView textView = (TextView)wifiView.findViewById(R.id.wifi_name);
        textView.setText(ssid);

        View lock = wifiView.findViewById(R.id.wifi_lock);
        lock.setVisibility(View.GONE);

        return wifiView;
    }

    /**
     * Binds known-row clicks, inserts at index 0 when top is true or appends otherwise, then
     * refreshes the header because the row count changed.
     */
    private void addNetworkView(@NonNull View wifiView, boolean top) {
        // Also used when a scanned row moves into the known list, replacing its click listener
        // with known-row behaviour.
        bindNetworkClicks(wifiView);

        if (top) {
            views.knownWifisList.addView(wifiView, 0);
        } else {
            views.knownWifisList.addView(wifiView);
        }

        updateKnownHeader();
    }

    private void bindNetworkClicks(@NonNull View wifiView) {
        TextView textView = (TextView)wifiView.findViewById(R.id.wifi_name);
        // SSID is read from the row text once, at bind time, so each listener stays tied to that
        // name.
        final String ssid = textView.getText().toString();

        wifiView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the already-connected network during onboarding just finishes;
                // everywhere else a tap asks the device to switch to that stored network.
                if (ssid.equals(currentSsid) && onboardingState.isOnboarding()) {
                    // We are already connected, so just finish setup
                    finishSetup();
                } else {
                    // Try to connect
                    connectToNetwork(ssid);
                }
            }
        });

        // Returning true consumes the long press so it does not also trigger the tap action.
        wifiView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Allow the user to remove this wifi setting
                confirmRemoveNetwork(ssid);
                return true;
            }
        });
    }

    /**
     * Builds a scanned-network row; secured networks show the lock and ask for a password, open
     * ones are added straight away with an empty password, not as hidden.
     */
    private View inflateNetworkItem(LayoutInflater inflater, final WifiNetwork network) {
        View wifiView = inflater.inflate(R.layout.wifilist_item, views.scannedWifisList, false);
        TextView textView = (TextView)wifiView.findViewById(R.id.wifi_name);
        textView.setText(network.ssid);

        View lock = wifiView.findViewById(R.id.wifi_lock);
        lock.setVisibility(network.secured ? View.VISIBLE : View.GONE);

        wifiView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (network.secured) {
                    showPasswordDialog(network.ssid);
                } else {
                    connectWithDetails(network.ssid, "", false);
                }
            }
        });

        return wifiView;
    }

    /**
     * Removes only the first entry whose SSID equals the given one, then stops; later duplicates
     * stay in the list. The break also avoids iterating further after a removal.
     */
    private void removeMatching(@NonNull WifiNetwork network, @NonNull List<WifiNetwork> list) {
        for (Iterator<WifiNetwork> iterator = list.iterator(); iterator.hasNext(); ) {
            WifiNetwork potentialMatch = iterator.next();

            if (network.ssid.equals(potentialMatch.ssid)) {
                iterator.remove();
                break;
            }
        }
    }

    /**
     * Switches to a network already stored on the device: select, then poll with reset false, so a
     * failed attempt keeps the stored entry.
     */
    private void connectToNetwork(final String ssid) {
        showConnectingDialog();

        // Clears the connected mark first so no row claims a connection while the attempt runs;
        // the row itself stays in the list.
        resetConnection();

        // Try to set the current network
        bleService
                .selectNetwork(ssid, new BleCallback() {
                    @Override
                    public void onValue(Object value) {
                        onSuccess((Void) value);
                    }

                    public void onSuccess(Void value) {
                        pollConnection(ssid, false);
                    }

                    @Override
                    public void onStatus(int status) {
                        // Only a failed select ends here; a select that succeeds but never
                        // connects is handled by the poll's failure path.
                        dismissConnectingDialog();
                        String errorMsg = getString(R.string.failed_to_change_network, ssid);
                        Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
                    }
                }).setOwner(this);
    }

    /**
     * Passes the SSID through the dialog's extras so onPositive knows which network to remove.
     */
    private void confirmRemoveNetwork(String ssid) {
        Bundle extras = new Bundle();
        extras.putString("ssid", ssid);

        ConfirmDialogFragment dialog = ConfirmDialogFragment.newInstance(
            getString(R.string.remove_network_from_clip, ssid),
            getString(R.string.remove),
            getString(R.string.cancel),
            R.id.dialog_remove_clip_wifi,
            extras,
            this
        );

        dialog.show(getFragmentManager(), null);
    }

    /**
     * Dialog id picks out the remove-network confirmation; other ids are ignored.
     */
    @Override
    public void onPositive(int dialogId, Bundle extras) {
        if (dialogId == R.id.dialog_remove_clip_wifi) {
            String ssid = extras.getString("ssid");
            removeNetwork(ssid);
        }
    }

    @Override
    public void onNegative(int dialogId, Bundle extras) {
    }

    /**
     * Updates the UI only after the device confirms the removal; on failure the row stays and only
     * a toast is shown.
     */
    private void removeNetwork(final String ssid) {
        bleService
                .removeNetwork(ssid, new BleCallback() {
                    @Override
                    public void onValue(Object value) {
                        onSuccess((Void) value);
                    }

                    public void onSuccess(Void value) {
                        // Clears the current connection first if the removed network was the
                        // connected one.
                        removeNetworkView(ssid);

                        Toast.makeText(getActivity(),
                            getString(R.string.network_delete_success, ssid),
                            Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onStatus(int results) {
                        Toast.makeText(getActivity(),
                            getString(R.string.network_delete_fail, ssid),
                            Toast.LENGTH_SHORT).show();
                    }
                }).setOwner(this);
    }

    /**
     * Stores new credentials on the device, then selects them, then polls with reset true so a
     * network that never connects is removed from the device again. Each failing step dismisses
     * the dialog, shows a toast and logs a failure event.
     */
    private void connectWithDetails(final String ssid, String password, boolean hidden) {
        showConnectingDialog();

        // Same reset as connectToNetwork: no row shows as connected during the attempt.
        resetConnection();

        // Send the network details to the Clip
        bleService
                .addWifiNetwork(ssid, password, hidden, new BleCallback() {
                    @Override
                    public void onValue(Object value) {
                        onSuccess((Void) value);
                    }

                    public void onSuccess(Void v) {
                        // Select runs only after the add succeeded, so the device already knows
                        // the credentials it is told to use.
                        bleService
                                .selectNetwork(ssid, new BleCallback() {
                                    @Override
                                    public void onValue(Object value) {
                                        onSuccess((Void) value);
                                    }

                                    public void onSuccess(Void v) {
                                        pollConnection(ssid, true);
                                    }

                                    @Override
                                    public void onStatus(int status) {
                                        dismissConnectingDialog();

                                        String errorMsg = getString(R.string.failed_to_set_wifi_details, ssid);
                                        Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
                                        AnalyticsTracker.trackOnboardingActivationWifiFailed();
                                    }
                                }).setOwner(WifiSetupFragment.this);
                    }

                    @Override
                    public void onStatus(int status) {
                        dismissConnectingDialog();

                        String errorMsg = getString(R.string.failed_to_set_wifi_details, ssid);
                        Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
                        AnalyticsTracker.trackOnboardingActivationWifiFailed();
                    }
                }).setOwner(this);
    }

    /**
     * Empties currentSsid rather than nulling it, and removes the bold and check mark from the
     * marked row.
     */
    private void resetConnection() {
        currentSsid = "";
        clearConnectedView();
    }

    /**
     * Resets only the name text's style and drawable; the row stays in its list.
     */
    private void clearConnectedView() {
        if (connectedView != null) {
            TextView textView = (TextView)connectedView.findViewById(R.id.wifi_name);

            if (textView != null) {
                textView.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

            connectedView = null;
        }
    }

    /**
     * Finds the row for the SSID in either list, or builds one, moves it to the top of the known
     * list and marks it. A row found in the scanned list changes lists and takes on known-row
     * click handling.
     */
    private void markNetworkConnected(String ssid) {
        currentSsid = ssid;

        View wifiView = findNetworkView(ssid);

        // No row exists when the network was, for example, added as hidden through "add other".
        if (wifiView == null) {
            wifiView = inflateSsidItem(LayoutInflater.from(getActivity()), ssid);
            addNetworkView(wifiView, true);
            selectConnectedView(wifiView);
        } else if (wifiView.getParent() == views.knownWifisList) {
            // Move it to the top
            views.knownWifisList.removeView(wifiView);
            addNetworkView(wifiView, true); // move to the top again
            selectConnectedView(wifiView);
        } else if (wifiView.getParent() == views.scannedWifisList) {
            // Must leave the scanned list first, because a view can have only one parent before
            // addNetworkView inserts it.
            views.scannedWifisList.removeView(wifiView);
            addNetworkView(wifiView, true);
            selectConnectedView(wifiView);
        }
    }

    /**
     * Exact text match; the known list is searched first, so a name shown in both lists returns
     * the known row. Returns null if no row matches.
     */
    private View findNetworkView(String ssid) {
        View networkView;
        // Check if view is already in our known list
        {
            int count = views.knownWifisList.getChildCount();
            for (int i = 0; i < count; i++) {
                networkView = views.knownWifisList.getChildAt(i);
                TextView textView = (TextView)networkView.findViewById(R.id.wifi_name);
                if (ssid.equals(textView.getText().toString())) {
                    return networkView;
                }
            }
        }

        // Check if this view is in our scanned networks.
        {
            int count = views.scannedWifisList.getChildCount();
            for (int i = 0; i < count; i++) {
                networkView = views.scannedWifisList.getChildAt(i);

                if (networkView == null) continue;

                TextView textView = (TextView)networkView.findViewById(R.id.wifi_name);
                if (ssid.equals(textView.getText().toString())) {
                    return networkView;
                }
            }
        }

        return null;
    }

    /**
     * Makes the row the connected one: hides its lock, bolds the name with a check icon and plays
     * the pop animation after scrolling to the top.
     */
    private void selectConnectedView(View wifiView) {
        this.connectedView = wifiView;

        View lock = this.connectedView.findViewById(R.id.wifi_lock);
        lock.setVisibility(View.GONE);
        TextView textViewWifi = (TextView)this.connectedView.findViewById(R.id.wifi_name);

        showConnectedMark(textViewWifi);

        animateConnected(connectedView);
    }

    private void showConnectedMark(TextView textView) {
        textView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.success_check, 0, 0, 0);
    }

    /**
     * Scrolls to the top first, where the marked row sits, then plays the pop on its name after
     * 100 ms, lasting 250 ms.
     */
    private void animateConnected(View wifiView) {
        // Scroll to our connected wifi
        onReady();

        Animator pop = AnimatorInflater.loadAnimator(getActivity(), R.animator.pop);
        pop.setTarget(wifiView.findViewById(R.id.wifi_name));
        pop.setStartDelay(100L);
        pop.setDuration(250);
        pop.start();
    }

    /**
     * Removes the row from whichever list holds it and refreshes the header; a missing row is
     * skipped but the header is still updated.
     */
    private void removeNetworkView(@NonNull String ssid) {
        View networkView = findNetworkView(ssid);

        if (ssid.equals(this.currentSsid)) {
            resetConnection();
        }

        if (networkView != null &&
                networkView.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) networkView.getParent();
            if (parent != null) parent.removeView(networkView);
        }

        updateKnownHeader();
    }

    /**
     * Re-opens the password dialog with a failure title and the same dialog id, so entering a
     * password retries through onTextInputResult. Unlike showPasswordDialog it sets no minimum
     * length.
     */
    private void showConnectFailed(String ssid) {
        buildPasswordDialog(ssid,
                getString(R.string.failed_to_connect_to_wifi, ssid),
                getString(R.string.connect),
                getString(R.string.cancel),
                getString(R.string.wifi_password))
                .showIn(getFragmentManager(), null);
    }

    /**
     * Sets a minimum length of 8 for the first password entry for a secured scanned network.
     */
    private void showPasswordDialog(String ssid) {
        buildPasswordDialog(ssid,
                getString(R.string.enter_password_for_wifi, ssid),
                getString(R.string.connect),
                getString(R.string.cancel),
                getString(R.string.wifi_password))
                .setMinLength(8)
                .showIn(getFragmentManager(), null);
    }

    /**
     * Shared builder for both password dialogs: masked input, up to 63 characters, the SSID in
     * extras, and this fragment as target for the result.
     */
    private TextInputDialog.Builder buildPasswordDialog(String ssid, String title,
                                                         String yesLabel, String noLabel,
                                                        String hint) {
        Bundle extras = new Bundle();
        extras.putString("ssid", ssid);

        return new TextInputDialog.Builder()
                .setId(R.id.dialog_wifi_password)
                .setTitle(title)
                .setHint(hint)
                .setPassword(true)
                .setYesLabel(yesLabel)
                .setNoLabel(noLabel)
                .setExtras(extras)
                .setMaxLength(63)
                .setTargetFragment(this, 0);
    }

    /**
     * Reads the Wi-Fi state repeatedly until it is connected or the attempt limit is reached. The
     * reset flag decides whether a failure also removes the network from the device.
     */
    private void pollConnection(final String ssid, final boolean reset) {
        bleService
                .readWifiState(new BleCallback() {
                    // Counter lives in the callback instance and survives re-reads, because each
                    // retry re-sends this same callback.
                    int attempts = 0;
                    // Keeps a reference to the callback so the delayed Runnable can pass this same
                    // instance back to readWifiState.
                    BleCallback self = this;

                    @Override
                    public void onValue(Object state) {
                        onState((WifiState) state);
                    }

                    public void onState(WifiState success) {
                        // Check if we are connected yet
                        attempts++;

                        // A state value of 3 is the only one handled as connected; any other value
                        // counts as not connected yet.
                        switch (success.getState()) {
                            case 3:
                                onConnected(ssid);
                                break;
                            default:
                                // Example: replies 1 to 5 each schedule a re-read 1500 ms later;
                                // the sixth reply that still isn't connected goes to failure.
                                // Pending re-reads are dropped in onStop.
                                if (attempts < CONNECTION_POLL_TIMES) {
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            bleService.readWifiState(self);
                                        }
                                    }, POLL_DELAY_MS);
                                } else {
                                    showConnectFailed(ssid);
                                    // Calls onStatus directly so a timeout shares the failure
                                    // path: dismiss the dialog, log the failure, and clean up if
                                    // reset is set.
                                    onStatus(-1);
                                }
                                break;
                        }
                    }

                    @Override
                    public void onStatus(int results) {
                        dismissConnectingDialog();
                        AnalyticsTracker.trackOnboardingActivationWifiFailed();

                        // Only credentials added by this attempt are removed; a stored network
                        // selected from the known list is kept.
                        if (reset) {
                            // Unable to create connection, so remove the previous settings
                            bleService
                                    .removeNetwork(ssid, new BleCallback() {
                                        @Override
                                        public void onValue(Object value) {
                                            onSuccess((Void) value);
                                        }

                                        public void onSuccess(Void v) {
                                            Timber.i("Removed network after failure to connect");
                                        }

                                        @Override
                                        public void onStatus(int results) {
                                            Timber.e("Failed to remove network after failure to connect");
                                        }
                                    }).setOwner(WifiSetupFragment.this);
                        }
                    }
                }).setOwner(this);
    }

    /**
     * Marks the row, sets an OK result for the host with the SSID under "key_ssid", logs
     * analytics, and during onboarding leaves the screen at once.
     */
    private void onConnected(String ssid) {
        dismissConnectingDialog();
        Toast.makeText(getActivity(), getString(R.string.wifi_connect_success, ssid),
                Toast.LENGTH_LONG).show();
        markNetworkConnected(ssid);
        updateKnownHeader();

        // Set result with the connected network
        Intent intent = new Intent();
        intent.putExtra("key_ssid", ssid);
        getActivity().setResult(Activity.RESULT_OK, intent);

        AnalyticsTracker.trackOnboardingActivationWifiConnected(clipHost.getDistinctId());

        // Outside onboarding the user stays on the list with the new network marked.
        if (onboardingState.isOnboarding()) {
            // Finish on successful connection
            finishSetup();
        }
    }

    /**
     * Uses the child fragment manager so the dialog belongs to this fragment and can be found by
     * tag.
     */
    private void showConnectingDialog() {
        LoadingDialog.newInstance(getString(R.string.connecting))
                .show(getChildFragmentManager(), TAG_CONNECTING);
    }

    /**
     * Safe to call when no dialog is showing; the tag lookup then returns null and nothing
     * happens.
     */
    private void dismissConnectingDialog() {
        LoadingDialog connecting = (LoadingDialog)getChildFragmentManager()
                .findFragmentByTag(TAG_CONNECTING);

        if (connecting != null) {
            connecting.dismiss();
        }
    }

    /**
     * Scrolls the list to the top, where the connected row sits; does nothing while the fragment
     * has no view.
     */
    @Override
    public void onReady() {
        if (getView() != null) {
            // Scroll to our connected wifi
            final ScrollView scrollView = (ScrollView)getView().findViewById(R.id.scroll_view);
            scrollView.fullScroll(ScrollView.FOCUS_UP);
        }
    }

    /**
     * Holds the views looked up from one inflated layout, so they are found once per view creation
     * instead of on every update.
     */
    private static class WifiViews {
        SwipeRefreshLayout swipeRefresh;
        View descriptiveHeader;
        View progressBar;
        TextView knownWifisTitle;
        LinearLayout knownWifisList;
        TextView scannedWifisTitle;
        LinearLayout scannedWifisList;
        View addOtherItem;
        Button retryButton;

        WifiViews(View root) {
            swipeRefresh = (SwipeRefreshLayout)root.findViewById(R.id.swipe_refresh_layout);
            descriptiveHeader = root.findViewById(R.id.descriptive_header);
            progressBar = root.findViewById(R.id.progress_bar);
            knownWifisTitle = (TextView)root.findViewById(R.id.known_wifis_list_title);
            knownWifisList = (LinearLayout)root.findViewById(R.id.known_wifis_list);
            scannedWifisTitle = (TextView)root.findViewById(R.id.scanned_wifis_list_title);
            scannedWifisList = (LinearLayout)root.findViewById(R.id.scanned_wifis_list);
            addOtherItem = root.findViewById(R.id.add_other_item);
            retryButton = (Button)root.findViewById(R.id.retry_button);
        }
    }
}
