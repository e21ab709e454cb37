package standin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.solvifen.swiss.device.DeviceController;
import com.solvifen.swiss.sdk.config.BluetoothConstants;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowUiAutomation;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Pairs the device stand-in with the phone as a connected headset, on the RFCOMM socket that
 * Robolectric gives, lets a test wait while the app's clocks run, and taps and presses back as the
 * user does.
 */
public final class DeviceRig {
    private static DeviceStandIn paired;
    public static final String ADDRESS = "00:11:22:33:44:55";

    public static DeviceStandIn pairAndConnect(Application app) throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName("OnyxGO");
        BluetoothHeadset headset = Shadow.newInstanceOf(BluetoothHeadset.class);
        shadowOf(headset).addConnectedDevice(device);
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, headset);
        shadowOf(adapter).setProfileConnectionState(BluetoothProfile.HEADSET, BluetoothProfile.STATE_CONNECTED);
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(BluetoothConstants.SERIAL_PORT_UUID);
        ShadowBluetoothSocket shadowSocket = shadowOf(socket);
        DeviceStandIn standIn = new DeviceStandIn(shadowSocket.getOutputStreamSink(), shadowSocket.getInputStreamFeeder());
        standIn.start();
        paired = standIn;
        // the application made the facade before the headset was there: connect as a screen does
        // when it finds a headset connected
        DeviceController.getInstance().connect();
        return standIn;
    }

    /**
     * Runs the main looper in 10 ms steps of the app's clock, with real time for the app's
     * threads, until the condition holds or the app's clock has run maxMillis.
     */
    public static boolean await(BooleanSupplier condition, long maxMillis) {
        for (long waited = 0; waited <= maxMillis; waited += 10) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(3);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return condition.getAsBoolean();
    }

    /**
     * The user's tap on the view's centre, as the system delivers it: to the window on top there.
     */
    public static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        ShadowUiAutomation.injectInputEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowUiAutomation.injectInputEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The user's back key, to the window on top.
     */
    public static void back() {
        ShadowUiAutomation.injectInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowUiAutomation.injectInputEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /**
     * Ends the facade the app made, so the next test's application makes its own, and the device.
     */
    public static void reset() throws Exception {
        if (paired != null) {
            paired.stop();
            paired = null;
        }
        DeviceController.getInstance().flush();
        java.lang.reflect.Field instance = DeviceController.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
