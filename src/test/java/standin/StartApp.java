package standin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvifen.service.SWRecordService;
import com.torbelio.voice.KsongApplication;
import com.torbelio.voice.mobile.ui.ActStartPage;
import com.torbelio.voice.mobile.ui.RecordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The README's start command: the app in Robolectric, from its manifest's Application and
 * launcher, with the device stand-in paired and connected as a headset; it prints what each
 * screen shows, agrees on the start page and prints the record screen it opens. The update-server
 * stand-in answers the app's update checks meanwhile.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KsongApplication.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UpdateServer server = new UpdateServer(app.getCacheDir()).start();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.BLUETOOTH_CONNECT);
        // the host starts the foreground service the application asks for
        DeviceRig.await(() -> false, 600);
        Intent service = shadowOf(app).getNextStartedService();
        Robolectric.buildService(SWRecordService.class, service).create().startCommand(0, 1);
        DeviceStandIn device = DeviceRig.pairAndConnect(app);
        DeviceRig.await(() -> device.name.equals(SWRecordService.deviceName), 6000);

        Activity start = Robolectric.buildActivity(ActStartPage.class).setup().get();
        print("Start page", start);
        start.findViewById(com.mackie.onyxgo.R.id.tv_agreement_agree).performClick();
        Intent next = shadowOf(start).getNextStartedActivity();
        System.out.println("Agreed: the start page opens " + next.getComponent().getClassName());

        Activity record = Robolectric.buildActivity(RecordActivity.class, next).setup().get();
        DeviceRig.await(() -> false, 1000);
        print("Record screen (device " + device.name + " connected)", record);
        DeviceRig.reset();
        server.stop();
    }

    private static void print(String title, Activity activity) {
        System.out.println("== " + title + " ==");
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
