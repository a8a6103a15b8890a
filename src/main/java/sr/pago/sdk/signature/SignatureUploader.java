/*
 * Uploads a stored signature image for a pending transaction as a background work request. doWork
 * reads the file named in the input data from the app's files directory and passes its text, the
 * transaction token and the external id to AccountService. It then blocks on a latch until a
 * listener callback stores the outcome in the shared result field. Connection errors or an
 * interrupted wait give retry. Other errors, missing input or a read failure give failure. The
 * image file is deleted unless the result is retry, so a later run can read it again.
 */
package sr.pago.sdk.signature;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;

import sr.pago.sdk.SrPagoDefinitions;
import sr.pago.sdk.interfaces.OnSignaturePendingUploadListener;
import sr.pago.sdk.services.AccountService;
import sr.pago.sdk.utils.Logger;

public final class SignatureUploader extends Worker {
    private final String TAG = getClass().getSimpleName();
    /**
     * Created fresh in each doWork call before the upload starts; one listener callback counts it
     * down to release the waiting worker thread.
     */
    private CountDownLatch latch;
    /**
     * Written by the listener or by doWork's error branches and returned at the end; whether it is
     * a Retry decides if the image file is kept.
     */
    private ListenableWorker.Result result;

    public SignatureUploader(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context,workerParams);
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        Data data = getInputData();
        String filename = data.getString("IMAGE_BASE64");
        String transactionToken = data.getString("SIGNATURE_TRANSACTION_TOKEN_KEY");
        String extId = data.getString("SIGNATURE_TRANSACTION_EXT_KEY");
        // All three input keys must be present; if any is missing, no file is touched and the work
        // fails without retry.
        if (filename != null && extId != null && transactionToken != null)

        {
            FileReader fileReader = null;
            BufferedReader bufferedReader = null;
            File tempFile = null;
            try {
                tempFile = new File(getApplicationContext().getFilesDir(), filename);
                fileReader = new FileReader(tempFile);
                bufferedReader = new BufferedReader(fileReader);
                String line;
                StringBuilder stringBuilder = new StringBuilder();
                // readLine drops line breaks, so base64 text split across several lines is joined
                // into one string.
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuilder.append(line);
                }

                String imgBase64 = stringBuilder.toString();
                // The latch exists before the upload call, so a callback that fires before await
                // still releases it.
                latch = new CountDownLatch(1);

                AccountService.uploadPendingSignature(this.getApplicationContext(), listener, transactionToken, extId, imgBase64);
                try {
                    // Holds the worker thread until onSuccess or either onError overload counts
                    // down.
                    latch.await();
                } catch (InterruptedException e) {
                    //There was a trouble on uploading the signature, retry later
                    result=ListenableWorker.Result.retry();
                    Log.i(TAG, getLogMessage(e.getMessage(),result));
                    e.printStackTrace();
                }
            } catch (IOException e) {
                result=ListenableWorker.Result.failure();
                Log.e(TAG, "doWork: " + e.getMessage());
            } finally {
                try {
                    // Both closes run before the delete, so if either throws, for example a null
                    // reader when the file could not be opened, the file is left in place.
                    fileReader.close();
                    bufferedReader.close();
                    // A retry keeps the image for the next run; success and failure remove it.
                    if(tempFile!=null && !(result instanceof ListenableWorker.Result.Retry)){
                        tempFile.delete();
                    }
                } catch (IOException | NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }
        else {
            result=ListenableWorker.Result.failure();
            //Failed to upload the signature
            Log.i(TAG, getLogMessage("Parameters are null",result));
        }
        return result;
    }

    private OnSignaturePendingUploadListener listener = new OnSignaturePendingUploadListener() {

        @Override
        public void onSuccess() {
            Logger.logDevelop(TAG, "Signature sent successfully");
            result=ListenableWorker.Result.success();
            latch.countDown();
            //Successfully uploaded
            Log.i(TAG, "onSuccess: ");
        }

        @Override
        public void onError(SrPagoDefinitions.Error error) {
            //Connectivity problems are retried later, any other error fails
            if(error==SrPagoDefinitions.Error.NO_INTERNET || error== SrPagoDefinitions.Error.TIMEOUT){
                result=ListenableWorker.Result.retry();
            }
            else{
                Logger.logWarning(TAG, "Failed to upload the signature due to this error: " + error);
                result=ListenableWorker.Result.failure();
            }
            Log.e(TAG, "onError: " + error.name());
            latch.countDown();
        }

        // Follows the same retry-or-failure rule as the enum-only overload, but logs the message
        // text instead of the error name.
        @Override
        public void onError(String error, SrPagoDefinitions.Error errorCode) {
            //Connectivity problems are retried later, any other error fails
            if(errorCode==SrPagoDefinitions.Error.NO_INTERNET || errorCode== SrPagoDefinitions.Error.TIMEOUT){
                result=ListenableWorker.Result.retry();
            }
            else{
                Logger.logWarning(TAG, "Failed to upload the signature due to this error: " + error);
                result=ListenableWorker.Result.failure();

            }
            Log.e(TAG, "onError: " + error);
            latch.countDown();
        }

    };

    /**
     * Joins the work request's tags and id with the message and the result; the result passed in
     * must be non-null.
     */
    private String getLogMessage(String log, ListenableWorker.Result result) {
        return "TAG: " + getTags().toString()+ "\n"
                + " UUID: " + getId()+ "\n"
                + " LOG: " + log + "\n"
                + " Result: " + result.toString();
    }
}
