/*
 * Drives the SDK end to end. It prepares the Android host, sends one analytics event, and stores a
 * signature file and enqueues its upload worker. It then waits for both pieces of work to finish
 * and prints their final states.
 */
package sr.pago.sdk;

import android.content.Context;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sr.pago.sdk.insights.NewRelicReport;
import sr.pago.sdk.signature.SignatureUploader;

/**
 * The SDK used as an app uses it, with Robolectric as the Android host. Left out of the test run:
 * the README's example command runs it against the stand-ins in stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Must come first: it initializes WorkManager, which both sendRestReport and the enqueue
        // below use.
        WorkHost.start(context);

        HashMap<String, Object> report = new HashMap<>();
        report.put(NewRelicReport.AMOUNT, 120.5);
        report.put(NewRelicReport.REFERENCE, "A-1");
        // The report must be non-empty; for an empty map, sendRestReport returns null and enqueues
        // nothing.
        UUID reportId = NewRelicReport.sendRestReport(context, NewRelicReport.ActionName.Payment, report);

        try (FileWriter writer = new FileWriter(new File(context.getFilesDir(), "signature.txt"))) {
            writer.write("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAA\nDUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==\n");
        }
        // The input names the file in filesDir written above, not its path, and adds the
        // transaction token and external id that the upload posts.
        OneTimeWorkRequest upload = new OneTimeWorkRequest.Builder(SignatureUploader.class)
                .setInputData(new Data.Builder()
                        .putString("IMAGE_BASE64", "signature.txt")
                        .putString("SIGNATURE_TRANSACTION_TOKEN_KEY", "TOKEN-1")
                        .putString("SIGNATURE_TRANSACTION_EXT_KEY", "EXT-7")
                        .build())
                .build();
        WorkManager.getInstance().enqueue(upload);

        // Each wait lasts 30 s at most and throws AssertionError if the work has not finished by
        // then.
        System.out.println("analytics event: " + WorkHost.awaitFinished(reportId));
        System.out.println("signature upload: " + WorkHost.awaitFinished(upload.getId()));
    }
}
