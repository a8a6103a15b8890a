/*
 * Background WorkManager job that uploads one event map built by NewRelicReport. doWork builds an
 * HTTP client and a Retrofit service and passes the input map and an insert key to sendReport. It
 * then blocks its worker thread on a one-count latch until a listener callback stores an outcome
 * in the shared result field and releases it. A normal reply maps to success and an error reply to
 * failure. Network, server and timeout problems map to retry, so WorkManager reschedules those
 * runs.
 */
package sr.pago.sdk.insights;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.facebook.stetho.okhttp3.StethoInterceptor;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import sr.pago.sdk.models.Executor;
import sr.pago.sdk.models.interfaces.AppServices;
import sr.pago.sdk.models.interfaces.NetworkErrorListener;
import sr.pago.sdk.models.interfaces.NetworkSuccessListener;
import sr.pago.sdk.models.responses.BaseResponse;
import sr.pago.sdk.models.responses.ErrorRS;
import sr.pago.sdk.models.responses.NewRelicReportRS;

public final class NewRelicReporter extends Worker {

    private final String TAG = getClass().getSimpleName();

    /**
     * Written by whichever callback fires and read by doWork once the latch opens; the countDown
     * and await pair makes this write visible to the waiting thread.
     */
    private ListenableWorker.Result result;
    private CountDownLatch latch;

    public NewRelicReporter(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }


    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        String newrelicApiKey = "YOUR_NEW_RELIC_INSERT_KEY";

        OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .addNetworkInterceptor(new StethoInterceptor())
                .build();

        // The sr.pago.sdk.insightsUrl system property can override the collector address;
        // otherwise the built-in default host is used.
        Retrofit restAdapter = new Retrofit.Builder()
                .baseUrl(System.getProperty("sr.pago.sdk.insightsUrl", "https://insights-collector.newrelic.com"))
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        AppServices services = restAdapter.create(AppServices.class);

        Map<String, Object> jsonReport = getInputData().getKeyValueMap();
        // The call is only prepared here and runs only in the non-empty branch, so an empty input
        // never reaches the network.
        Call<NewRelicReportRS> call = services.sendReport(newrelicApiKey, jsonReport);

        if(jsonReport.isEmpty()) {
            result = ListenableWorker.Result.failure();
        } else {
            // Must exist before handleCall starts, because every callback counts it down.
            latch = new CountDownLatch(1);
            new Executor<NewRelicReportRS>().handleCall(call, successListener, errorListener);
            try {
                // Waits with no time limit. The only ways out are a callback's countDown or an
                // interrupt, and an interrupt is turned into a retry.
                latch.await();
            } catch (InterruptedException e) {
                // When an interrupt happens
                result = ListenableWorker.Result.retry();
                Log.i(TAG, getLogMessage(e.getMessage(), result));
                e.printStackTrace();
            }
        }
        return result;
    }

    private NetworkSuccessListener<NewRelicReportRS> successListener = new NetworkSuccessListener<NewRelicReportRS>() {

        @Override
        public void onSuccess(NewRelicReportRS target) {
            result = ListenableWorker.Result.success();
            Log.i(TAG, getLogMessage("Metrics sent", result));
            latch.countDown();
        }

        @Override
        public void onError(BaseResponse<ErrorRS> response) {
            // An error reply from the service is treated as final, so WorkManager does not run the
            // job again.
            result = ListenableWorker.Result.failure();
            Log.i(TAG, getLogMessage(response.getResult().getMessage(), result));
            latch.countDown();
        }
    };

    private NetworkErrorListener errorListener = new NetworkErrorListener() {

        @Override
        public void onNoInternet() {
            // Connectivity, server and timeout failures ask WorkManager to reschedule the job
            // under its backoff policy.
            result = ListenableWorker.Result.retry();
            Log.i(TAG, getLogMessage("onNoInternet", result));
            latch.countDown();
        }

        @Override
        public void onServerError() {
            result = ListenableWorker.Result.retry();
            Log.i(TAG, getLogMessage("onServerError", result));
            latch.countDown();
        }

        @Override
        public void onTimeout() {
            result = ListenableWorker.Result.retry();
            Log.i(TAG, getLogMessage("onTimeout", result));
            latch.countDown();
        }
    };

    private String getLogMessage(String log, Result result) {
        // Joins the work's tags, its id, the message and the outcome into one log entry, so each
        // line can be matched to its WorkManager request.
        return "TAG: " + getTags().toString() + "\n UUID: " + getId() + "\n LOG: " + log + "\n Result: " + result.toString();
    }
}
