/*
 * Shows the setup step that asks the user to attach the clip's USB cable while Bluetooth and
 * network are watched. It stops BLEService when created, registers a Bluetooth state receiver and
 * a connectivity receiver on resume, and unregisters them on pause. Each state change is sent to
 * the host activity's snackbar callback and next-step view. Once the LED bar is laid out, a USB
 * cable image slides in from off-screen, and the LED bar's pairing animation starts when the slide
 * ends.
 */
package com.lanmetia.main.activity.clip_activation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import com.lanmetia.main.NarrativeApplication;
import com.lanmetia.main.R;
import com.lanmetia.main.analytics.AnalyticsTracker;
import com.lanmetia.main.api.ConnectivityReceiver;
import com.lanmetia.main.bluetooth.BLEService;
import com.lanmetia.main.bluetooth.BluetoothStateReceiver;
import com.lanmetia.main.bluetooth.BluetoothUtils;
import com.lanmetia.main.base.BaseActivity;
import com.lanmetia.main.base.BaseFragment;
import com.lanmetia.main.session.DeviceUtils;
import com.lanmetia.main.snackbar.SnackbarPresenter;
import com.lanmetia.main.ui.LogoutView;
import com.lanmetia.main.view.LedBarClipTwoView;

public class ClipTwoSetupFragment extends BaseFragment implements BluetoothStateReceiver.StateListener, ConnectivityReceiver.ConnectivityListener {

    private LedBarClipTwoView ledBarView;
    private ImageView usbCableImage;

    private LogoutView stepListener;
    private SnackbarPresenter.Callback activationListener;
    private ConnectivityReceiver uploader;
    private BluetoothStateReceiver bluetoothHelper;

    /**
     * The host context must implement both LogoutView and SnackbarPresenter.Callback, otherwise
     * one of these casts throws.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        stepListener = (LogoutView) context;
        activationListener = (SnackbarPresenter.Callback) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Uses the application instance as the context, so the stop request does not depend on the
        // activity.
        Intent startServiceIntent = new Intent(NarrativeApplication.getInstance(), BLEService.class);
        NarrativeApplication.getInstance().stopService(startServiceIntent);

        // Both receivers report back to this fragment. They are registered in onResume,
        // unregistered in onPause and cleared in onDestroy.
        uploader = new ConnectivityReceiver(getActivity(), this);
        bluetoothHelper = new BluetoothStateReceiver(getActivity(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_clip_two_setup, container, false);
        ledBarView = (LedBarClipTwoView) view.findViewById(R.id.clip2);
        usbCableImage = (ImageView) view.findViewById(R.id.usb_cable);

        // Runs before layout, so the cable starts at the screen's right edge and the layout
        // listener below can slide it in.
        centerUsbCable();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupLedLayout();
    }

    @Override
    public void onResume() {
        super.onResume();

        bluetoothHelper.register();
        uploader.register();

        // The status is read directly here, because changes that happened while paused were not
        // delivered.
        updateActivationStatus();
        updateStepStatus();

        ((BaseActivity) getActivity()).getSupportActionBar().setTitle(R.string.activate_clip_2);
        AnalyticsTracker.trackOnboardingActivationClip2();


    }

    @Override
    public void onPause() {
        super.onPause();

        bluetoothHelper.unregister();
        uploader.unregister();
        // Leaving the screen also sends onTimeout to the activity's snackbar callback.
        activationListener.onTimeout();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        bluetoothHelper.clear();
        uploader.clear();
    }

    /**
     * Update the main activity next step depending
     * on Bluetooth and network status.
     */
    private void updateStepStatus() {
        // Both Bluetooth and network must be available for showLoading; if either is missing,
        // showSuccess is called.
        if (BluetoothUtils.isBluetoothEnabled() && DeviceUtils.isNetworkAvailable()) {
            stepListener.showLoading();
        } else {
            stepListener.showSuccess();
        }
    }

    /**
     * Waits for the first layout pass so the LED bar's position and size are known before the
     * cable is placed.
     */
    private void setupLedLayout() {
        ledBarView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {

                Runnable usbCableAnimationFinished = new Runnable() {
                    @Override
                    public void run() {
                        ledBarView.startPairAnimations();
                    }
                };

                // The listener removes itself on its first call, so the slide-in runs only once
                // even though layout passes repeat.
                ledBarView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                // The cable sits 20% of the bar's height below its top. For example, top 100 and
                // height 200 give y = 140.
                usbCableImage.setY(ledBarView.getTop() + ledBarView.getHeight() * 0.2f);
                // After a 1000 ms delay the cable slides for 1000 ms to 11% of the bar's width
                // left of its right edge. For example, right 900 and width 800 give x = 812.
                usbCableImage.animate()
                        .setStartDelay(1000)
                        .setDuration(1000)
                        .setInterpolator(new AccelerateDecelerateInterpolator())
                        .x(ledBarView.getRight() - ledBarView.getWidth() * 0.11f)
                        .withEndAction(usbCableAnimationFinished)
                        .start();
            }
        });
    }

    // Set up the USB cable to start off-screen
    private void centerUsbCable() {
        // getSize fills the display size in pixels, and the cable's x is set to its width, just
        // past the right edge.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        usbCableImage.setX(size.x);
    }

    /**
     * Update the Snackbar activation view depending
     * on Bluetooth status.
     */
    private void updateActivationStatus() {

        // An enabled adapter maps to onActionClicked and a disabled one to onShown, the same
        // mapping the Bluetooth callbacks below use.
        if (BluetoothUtils.isBluetoothEnabled()) {
            activationListener.onActionClicked();
        } else {
            activationListener.onShown();
        }
    }

    /**
     * While Bluetooth is still turning on, only the snackbar is updated; the step status is
     * refreshed once onOn arrives.
     */
    @Override
    public void onTurningOn() {
        activationListener.onActionClicked();
    }

    @Override
    public void onOn() {
        activationListener.onActionClicked();
        updateStepStatus();
    }

    @Override
    public void onTurningOff() {
        activationListener.onShown();
        updateStepStatus();
    }

    @Override
    public void onOff() {
        activationListener.onShown();
        updateStepStatus();
    }

    /**
     * A connect event sends onDismissed and a disconnect event sends onError to the snackbar
     * callback; each also refreshes the step status.
     */
    @Override
    public void onConnected() {
        activationListener.onDismissed();
        updateStepStatus();
    }

    @Override
    public void onDisconnected() {
        activationListener.onError();
        updateStepStatus();
    }
}
