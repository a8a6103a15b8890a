/*
 * Runs the SignatureUploader worker through WorkManager against a MockWebServer whose URL goes in
 * the sr.pago.sdk.apiUrl property. A successful upload posts the token, external id and joined
 * Base64 text as a form, then deletes the file. A refusal or a 5xx fails the work and also deletes
 * the file. A refused connection leaves the work enqueued for a retry and keeps the file. Missing
 * input or a missing file fails without any request.
 */
package sr.pago.sdk.signature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import java.io.File;
import java.io.FileWriter;
import java.net.URLDecoder;
import java.util.UUID;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import sr.pago.sdk.WorkHost;

@RunWith(RobolectricTestRunner.class)
public class SignatureUploaderTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final MockWebServer api = new MockWebServer();
    private File image;

    @Before
    public void setUp() throws Exception {
        api.start();
        // Must be set before the worker runs, because its client reads the property on each
        // upload.
        System.setProperty("sr.pago.sdk.apiUrl", api.url("/").toString());
        WorkHost.start(context);
        writeImage();
    }

    /** Base64 text wrapped over two lines, as an app stores the signature. */
    private void writeImage() throws Exception {
        image = new File(context.getFilesDir(), "signature.txt");
        try (FileWriter writer = new FileWriter(image)) {
            writer.write("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAA\nDUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==\n");
        }
    }

    @After
    public void tearDown() throws Exception {
        api.shutdown();
    }

    /**
     * A null token leaves the token key out of the input, to test missing input.
     */
    private static UUID upload(String filename, String token) {
        Data.Builder input = new Data.Builder()
                .putString("IMAGE_BASE64", filename)
                .putString("SIGNATURE_TRANSACTION_EXT_KEY", "EXT-7");
        if (token != null) {
            input.putString("SIGNATURE_TRANSACTION_TOKEN_KEY", token);
        }
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(SignatureUploader.class).setInputData(input.build()).build();
        WorkManager.getInstance().enqueue(request);
        return request.getId();
    }

    @Test
    public void uploadsTheJoinedImageAndDeletesTheFile() throws Exception {
        api.enqueue(new MockResponse().setBody("{\"result\":{}}"));

        assertEquals(WorkInfo.State.SUCCEEDED, WorkHost.awaitFinished(upload("signature.txt", "TOKEN-1")));

        // URL-decoded so the form can be compared as text. The fields follow the declared order:
        // token, ext_id, signature.
        String form = URLDecoder.decode(api.takeRequest().getBody().readUtf8(), "UTF-8");
        // The two stored lines arrive joined, without the newline.
        assertEquals("token=TOKEN-1&ext_id=EXT-7&signature=iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAA"
                + "DUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", form);
        assertFalse(image.exists());
    }

    @Test
    public void refusedOrServerErrorFailsAndDeletesTheFile() throws Exception {
        // A 400 with a message fails at once instead of retrying.
        api.enqueue(new MockResponse().setResponseCode(400).setBody("{\"result\":{\"message\":\"unknown token\"}}"));
        assertEquals(WorkInfo.State.FAILED, WorkHost.awaitFinished(upload("signature.txt", "TOKEN-1")));
        assertFalse(image.exists());

        api.enqueue(new MockResponse().setResponseCode(500));
        // Written again because the failed upload above deleted it.
        writeImage();
        // A 500 also fails here, unlike the insights worker, which retries on a server error.
        assertEquals(WorkInfo.State.FAILED, WorkHost.awaitFinished(upload("signature.txt", "TOKEN-1")));
        assertFalse(image.exists());
    }

    @Test
    public void noConnectionRetriesAndKeepsTheFile() throws Exception {
        // With the API down, the connection is refused, which AccountService reports as
        // NO_INTERNET.
        api.shutdown();

        // The log condition tells this ENQUEUED state apart from the one before the first attempt.
        assertEquals(WorkInfo.State.ENQUEUED, WorkHost.await(upload("signature.txt", "TOKEN-1"),
                state -> state == WorkInfo.State.ENQUEUED && !ShadowLog.getLogsForTag("SignatureUploader").isEmpty()));
        assertEquals("onError: NO_INTERNET", ShadowLog.getLogsForTag("SignatureUploader").get(0).msg);
        // The file is kept so the retry can read it.
        assertTrue(image.exists());
    }

    @Test
    public void missingInputOrFileFails() throws Exception {
        assertEquals(WorkInfo.State.FAILED, WorkHost.awaitFinished(upload("signature.txt", null)));
        assertEquals(WorkInfo.State.FAILED, WorkHost.awaitFinished(upload("missing.txt", "TOKEN-1")));
        // Both failures happen before any request is sent.
        assertEquals(0, api.getRequestCount());
    }
}
