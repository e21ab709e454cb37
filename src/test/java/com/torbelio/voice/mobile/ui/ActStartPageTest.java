/*
 * Covers the agreement on the start page. With every permission granted, agreeing starts
 * RecordActivity exactly once and finishes the page. Without them, agreeing asks once, the pause
 * and resume the permission dialog causes bring no second request, and the answer opens the record
 * screen even when both are denied. DeviceRig.reset after each test clears what the application
 * set up.
 */
package com.torbelio.voice.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.mackie.onyxgo.R;
import com.torbelio.voice.KsongApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import standin.DeviceRig;

@RunWith(RobolectricTestRunner.class)
@Config(application = KsongApplication.class)
public class ActStartPageTest {

    @After
    public void endApp() throws Exception {
        DeviceRig.reset();
    }

    @Test
    public void agreeingOpensTheRecordScreenOnce() {
        // Grants the permissions the page checks, so agreeing asks for none.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE, Manifest.permission.BLUETOOTH_CONNECT);
        ActStartPage page = Robolectric.buildActivity(ActStartPage.class).setup().get();
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_agreement).getVisibility());

        page.findViewById(R.id.tv_agreement_agree).performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(RecordActivity.class.getName(), next.getComponent().getClassName());
        // A second null result shows the record screen was started only once.
        assertNull(shadowOf(page).getNextStartedActivity());
        assertTrue(page.isFinishing());
    }

    @Test
    public void withoutPermissionsItAsksOnceAndTheAnswerOpensTheRecordScreen() {
        // The controller is kept so the test can drive pause and resume itself.
        ActivityController<ActStartPage> controller = Robolectric.buildActivity(ActStartPage.class).setup();
        ActStartPage page = controller.get();
        page.findViewById(R.id.tv_agreement_agree).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(page).getLastRequestedPermission();
        // what call recording and the device need too (Bluetooth connect from Android 12)
        assertTrue(Arrays.asList(request.requestedPermissions).containsAll(Arrays.asList(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.BLUETOOTH_CONNECT)));
        // the host shows its permission screen, not the record screen
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(page).getNextStartedActivity().getAction());

        // the permission dialog pauses and resumes the page: no second request
        controller.pause().resume();
        // Null means the resume started neither another request nor the record screen.
        assertNull(shadowOf(page).getNextStartedActivity());

        // Both answers are denials, and the record screen still opens.
        page.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(RecordActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }
}
