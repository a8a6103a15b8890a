/*
 * Exercises Executor.handleCall against a MockWebServer through the insights sendReport call. It
 * checks that answers which cannot be read still end in an error carrying what came back, and that
 * a server that never answers ends in a timeout.
 */
package sr.pago.sdk.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.After;
import org.junit.Test;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import sr.pago.sdk.models.interfaces.AppServices;
import sr.pago.sdk.models.interfaces.NetworkErrorListener;
import sr.pago.sdk.models.interfaces.NetworkSuccessListener;
import sr.pago.sdk.models.responses.BaseResponse;
import sr.pago.sdk.models.responses.ErrorRS;
import sr.pago.sdk.models.responses.NewRelicReportRS;

public class ExecutorTest {
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** Sends one report and tells which callback ended it. */
    private String send(MockResponse response) throws Exception {
        server.enqueue(response);
        // The 1 s read timeout lets the silent-server case end well within the 10 s wait below.
        AppServices services = new Retrofit.Builder()
                .baseUrl(server.url("/"))
                .client(new OkHttpClient.Builder().readTimeout(1, TimeUnit.SECONDS).build())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(AppServices.class);
        // Completed by whichever listener method fires, as a short label, so each outcome can be
        // compared as a string.
        final CompletableFuture<String> outcome = new CompletableFuture<>();
        new Executor<NewRelicReportRS>().handleCall(services.sendReport("key", Collections.<String, Object>singletonMap("eventType", "Test")),
                new NetworkSuccessListener<NewRelicReportRS>() {
                    public void onSuccess(NewRelicReportRS target) { outcome.complete("success"); }
                    public void onError(BaseResponse<ErrorRS> response) { outcome.complete("error: " + response.getResult().getMessage()); }
                }, new NetworkErrorListener() {
                    public void onNoInternet() { outcome.complete("no internet"); }
                    public void onServerError() { outcome.complete("server error"); }
                    public void onTimeout() { outcome.complete("timeout"); }
                });
        // Fails the test with a TimeoutException if no callback arrives within 10 s.
        return outcome.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void unreadableAnswersStillEndInAnError() throws Exception {
        // Gson cannot read the HTML error body, so readError falls back to the status code and the
        // raw body.
        assertEquals("error: HTTP 403: <html>Forbidden</html>", send(new MockResponse().setResponseCode(403).setBody("<html>Forbidden</html>")));
        // A 200 whose body is not JSON fails in the converter. The resulting
        // MalformedJsonException reaches onFailure and is reported as an error, not as no
        // internet, with the exception text starting with its class name.
        assertTrue(send(new MockResponse().setBody("ok!")).startsWith("error: com.google.gson.stream.MalformedJsonException"));
    }

    @Test
    public void silentServerTimesOut() throws Exception {
        // NO_RESPONSE keeps the socket silent until the 1 s read timeout fires as an
        // InterruptedIOException.
        assertEquals("timeout", send(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE)));
    }
}
