/*
 * Builds a Retrofit client for the payment API, posts a transaction's pending signature as a form,
 * and translates the Executor's callbacks into the listener's. A server refusal arrives with its
 * message and API_ERROR. 5xx, no-connection and timeout failures arrive as their error code alone.
 */
package sr.pago.sdk.services;

import android.content.Context;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import sr.pago.sdk.SrPagoDefinitions;
import sr.pago.sdk.interfaces.OnSignaturePendingUploadListener;
import sr.pago.sdk.models.Executor;
import sr.pago.sdk.models.interfaces.AppServices;
import sr.pago.sdk.models.interfaces.NetworkErrorListener;
import sr.pago.sdk.models.interfaces.NetworkSuccessListener;
import sr.pago.sdk.models.responses.BaseResponse;
import sr.pago.sdk.models.responses.ErrorRS;

/**
 * Calls to the payment API. Its base URL is the system property sr.pago.sdk.apiUrl.
 */
public final class AccountService {

    /**
     * Sends a stored signature of a transaction and reports the outcome to the listener.
     */
    public static void uploadPendingSignature(Context context, final OnSignaturePendingUploadListener listener, String transactionToken, String extId, String imgBase64) {
        // A new client is built on every call from the system property, so the property must be
        // set first. Retrofit requires the URL to end with "/".
        AppServices services = new Retrofit.Builder()
                .baseUrl(System.getProperty("sr.pago.sdk.apiUrl"))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(AppServices.class);

        // The response body is not used; Void only marks success.
        new Executor<Void>().handleCall(services.uploadPendingSignature(transactionToken, extId, imgBase64), new NetworkSuccessListener<Void>() {
            @Override
            public void onSuccess(Void target) {
                listener.onSuccess();
            }

            @Override
            public void onError(BaseResponse<ErrorRS> response) {
                // The message is never null here: every error Executor passes to this method
                // carries one, either read from the body or built from the status or the
                // exception.
                listener.onError(response.getResult().getMessage(), SrPagoDefinitions.Error.API_ERROR);
            }
        }, new NetworkErrorListener() {
            @Override
            public void onNoInternet() {
                listener.onError(SrPagoDefinitions.Error.NO_INTERNET);
            }

            @Override
            public void onServerError() {
                listener.onError(SrPagoDefinitions.Error.SERVER_ERROR);
            }

            @Override
            public void onTimeout() {
                listener.onError(SrPagoDefinitions.Error.TIMEOUT);
            }
        });
    }
}
