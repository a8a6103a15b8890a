/*
 * Checks the insights path: NewRelicReport.sendRestReport enqueues a worker that posts the event
 * to the collector, here a MockWebServer whose URL goes in a system property. The tests cover a
 * delivered event and its fields, and an empty report that schedules nothing. They also cover a
 * refused event that fails after one request, and a 5xx or lost connection that leaves the work
 * enqueued for a retry.
 */
package sr.pago.sdk.insights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.UUID;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import sr.pago.sdk.WorkHost;

@RunWith(RobolectricTestRunner.class)
public class NewRelicReportTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final MockWebServer collector = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        collector.start();
        // Set before any report is sent so that the worker's client targets the mock collector.
        // WorkHost.start then gives each test a fresh WorkManager.
        System.setProperty("sr.pago.sdk.insightsUrl", collector.url("/").toString());
        WorkHost.start(context);
    }

    @After
    public void tearDown() throws Exception {
        collector.shutdown();
    }

    private static HashMap<String, Object> payment() {
        HashMap<String, Object> report = new HashMap<>();
        report.put(NewRelicReport.AMOUNT, 120.5);
        report.put(NewRelicReport.REFERENCE, "A-1");
        return report;
    }

    @Test
    public void deliversTheEventToTheCollector() throws Exception {
        collector.enqueue(new MockResponse().setBody("{\"success\":true}"));
        // In seconds, because the event's timestamp is compared in seconds and must fall within
        // the next 60 s.
        long now = System.currentTimeMillis() / 1000L;

        UUID id = NewRelicReport.sendRestReport(context, NewRelicReport.ActionName.Payment, payment());

        assertEquals(WorkInfo.State.SUCCEEDED, WorkHost.awaitFinished(id));
        assertEquals(1, collector.getRequestCount());
        RecordedRequest request = collector.takeRequest();
        assertEquals("YOUR_NEW_RELIC_INSERT_KEY", request.getHeader("X-Insert-Key"));
        JsonObject event = new JsonParser().parse(request.getBody().readUtf8()).getAsJsonObject();
        assertEquals(120.5, event.get("amount").getAsDouble(), 0);
        assertEquals("A-1", event.get("reference").getAsString());
        // Beside the caller's own entries, the event carries the action's enum name, the platform
        // and the app's package name.
        assertEquals("Payment", event.get("name").getAsString());
        assertEquals("Android", event.get("osName").getAsString());
        assertEquals(context.getPackageName(), event.get("appName").getAsString());
        long timestamp = event.get("timestamp").getAsLong();
        assertTrue("timestamp " + timestamp, timestamp >= now && timestamp <= now + 60);
    }

    @Test
    public void emptyReportEnqueuesNothing() throws Exception {
        // An empty map returns null, and no work carries the reporter class name as its tag.
        assertNull(NewRelicReport.sendRestReport(context, NewRelicReport.ActionName.Payment, new HashMap<String, Object>()));
        assertTrue(WorkManager.getInstance().getWorkInfosByTag(NewRelicReporter.class.getName()).get().isEmpty());
    }

    @Test
    public void refusedEventFailsWithoutRetry() throws Exception {
        collector.enqueue(new MockResponse().setResponseCode(400).setBody("{\"result\":{\"message\":\"eventType missing\"}}"));

        UUID id = NewRelicReport.sendRestReport(context, NewRelicReport.ActionName.Payment, payment());

        // A 400 ends the work as FAILED after exactly one request, so a refusal is not retried.
        assertEquals(WorkInfo.State.FAILED, WorkHost.awaitFinished(id));
        assertEquals(1, collector.getRequestCount());
    }

    @Test
    public void serverErrorAndNoConnectionAreRetried() throws Exception {
        collector.enqueue(new MockResponse().setResponseCode(503));
        UUID id = NewRelicReport.sendRestReport(context, NewRelicReport.ActionName.Payment, payment());
        // The request count guards against matching the ENQUEUED state the work has before it
        // first runs. Being back in ENQUEUED after the 503 means a retry was scheduled.
        assertEquals(WorkInfo.State.ENQUEUED, WorkHost.await(id, state -> collector.getRequestCount() == 1 && state == WorkInfo.State.ENQUEUED));
        assertTrue(ranWith("onServerError"));

        // With the collector down, the connection is refused, which the reporter logs as
        // onNoInternet.
        collector.shutdown();
        id = NewRelicReport.sendRestReport(context, NewRelicReport.ActionName.Payment, payment());
        // Again, the log entry tells this ENQUEUED state apart from the one before the first
        // attempt.
        assertEquals(WorkInfo.State.ENQUEUED, WorkHost.await(id, state -> ranWith("onNoInternet") && state == WorkInfo.State.ENQUEUED));
    }

    /**
     * Looks for a reporter log line containing "LOG: " followed by the listener method name.
     */
    private static boolean ranWith(String log) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NewRelicReporter")) {
            if (item.msg.contains("LOG: " + log)) {
                return true;
            }
        }
        return false;
    }
}
