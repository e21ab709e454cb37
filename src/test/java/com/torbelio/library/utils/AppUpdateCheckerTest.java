/*
 * Runs AppUpdateChecker.checkUpdate against a local MockWebServer and records which StringCallback
 * method fired. Setup starts the server and points the static AppConfig.appUpdateUrl at it. Each
 * check queues one canned answer, waits for the request, then pumps the main looper until a
 * callback arrives, and teardown shuts the server down. The parsed answer is read afterwards
 * through getUpdateInfo, so the checker keeps the last answer it handled.
 */
package com.torbelio.library.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lzy.okgo.callback.StringCallback;
import com.torbelio.record.RecordConfig;
import com.torbelio.voice.mobile.entry.AppUpdateBean;
import com.torbelio.voice.settings.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateCheckerTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets a fresh server.
     */
    private final MockWebServer server = new MockWebServer();
    /** "ok:" + body on success, "error:" + exception on error */
    private String outcome;

    @Before
    public void setUp() throws Exception {
        RecordConfig.init(RuntimeEnvironment.getApplication(), "key", "secret");
        server.start();
        // The server returns queued answers in order whatever the path, so the path only shapes
        // the URL the checker builds on.
        AppConfig.appUpdateUrl = server.url("/app/update").toString();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private RecordedRequest check(String answer) throws InterruptedException {
        server.enqueue(new MockResponse().setBody(answer));
        AppUpdateChecker.checkUpdate(RuntimeEnvironment.getApplication(), new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                outcome = "ok:" + s;
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                outcome = "error:" + e;
            }
        });
        // Waits up to 5 s for the request to reach the server; the result is null if it never
        // arrives, which the first test asserts against.
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        long end = System.currentTimeMillis() + 5000;
        // Callbacks posted to the main looper run under Robolectric only when it is idled, so it
        // is idled every 10 ms until an outcome is set or 5 s pass.
        while (outcome == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return request;
    }

    @Test
    public void asksForThisAppAndKeepsTheOfferedUpdate() throws Exception {
        String answer = "{\"msg\":\"\",\"status\":0,\"result\":{\"hasUpdate\":true,\"info\":\"fixes\","
                + "\"file\":\"http://localhost/app.apk\",\"sign\":\"abc\",\"mustUpdate\":true,\"version\":\"1.4.0\"}}";
        RecordedRequest request = check(answer);

        assertNotNull(request);
        assertEquals("GET", request.getMethod());
        assertEquals("com.mackie.onyxgo", request.getRequestUrl().queryParameter("packName"));
        assertEquals("0", request.getRequestUrl().queryParameter("system"));
        assertEquals("1.3.1", request.getRequestUrl().queryParameter("version"));
        assertEquals("en_US", request.getRequestUrl().queryParameter("lang"));
        // onSuccess receives the raw body exactly as the server sent it.
        assertEquals("ok:" + answer, outcome);
        AppUpdateBean.AppUpdateResult result = AppUpdateChecker.getUpdateInfo().getResult();
        assertTrue(result.hasUpdate());
        assertTrue(result.isMustUpdate());
        // hasUpdate, mustUpdate, version and sign are read from the answer's result object.
        assertEquals("1.4.0", result.getVersion());
        assertEquals("abc", result.getSign());
    }

    @Test
    public void aRefusingStatusIsAnErrorWithoutException() throws Exception {
        // Status 3, though the reply is HTTP 200, goes to onError with a null exception, giving
        // "error:null".
        check("{\"msg\":\"unknown package\",\"status\":3}");

        assertEquals("error:null", outcome);
        assertEquals(3, AppUpdateChecker.getUpdateInfo().getStatus());
        // The status is kept even though no result object came, so getResult is null.
        assertNull(AppUpdateChecker.getUpdateInfo().getResult());
    }
}
