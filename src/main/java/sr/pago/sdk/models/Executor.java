/*
 * Sorts the outcome of one Retrofit call between two listeners. handleCall enqueues the call, and
 * Retrofit then calls exactly one of onResponse or onFailure. Each branch below forwards to
 * exactly one listener method. Answers the server sent but refused (non-2xx below 500), and bodies
 * that could not be parsed, go to NetworkSuccessListener.onError. 5xx answers, timeouts and
 * connection failures go to NetworkErrorListener.
 */
package sr.pago.sdk.models;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.MalformedJsonException;

import java.io.IOException;
import java.io.InterruptedIOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import sr.pago.sdk.models.interfaces.NetworkErrorListener;
import sr.pago.sdk.models.interfaces.NetworkSuccessListener;
import sr.pago.sdk.models.responses.BaseResponse;
import sr.pago.sdk.models.responses.ErrorRS;

/**
 * Runs a call asynchronously and ends it in exactly one listener callback.
 */
public class Executor<T> {

    public void handleCall(Call<T> call, final NetworkSuccessListener<T> successListener, final NetworkErrorListener errorListener) {
        // On Android, Retrofit runs these callbacks on the main thread.
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                if (response.isSuccessful()) {
                    successListener.onSuccess(response.body());
                } else if (response.code() >= 500) {
                    errorListener.onServerError();
                } else {
                    // Covers 4xx and any other non-2xx code under 500, for example a 403.
                    successListener.onError(readError(response));
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                // Checked before IOException because a read timeout (SocketTimeoutException) is an
                // InterruptedIOException and so also an IOException.
                if (t instanceof InterruptedIOException) {
                    errorListener.onTimeout();
                } else if (t instanceof IOException && !(t instanceof MalformedJsonException)) {
                    // Covers other IOExceptions, such as a refused connection.
                    // MalformedJsonException is also an IOException; it is kept out so that an
                    // unparseable body is not reported as no internet.
                    errorListener.onNoInternet();
                } else {
                    // The answer came but could not be read.
                    successListener.onError(new BaseResponse<>(new ErrorRS(String.valueOf(t))));
                }
            }
        });
    }

    private BaseResponse<ErrorRS> readError(Response<T> response) {
        // Assigned before parsing so the fallback message can still show the raw body when Gson
        // rejects it.
        String body = "";
        try {
            body = response.errorBody() == null ? "" : response.errorBody().string();
            BaseResponse<ErrorRS> error = new Gson().fromJson(body, new TypeToken<BaseResponse<ErrorRS>>() { }.getType());
            // Accepted only if it has a message, so every error this class passes on has a
            // non-null getResult().getMessage(). An empty body parses to null and falls through.
            if (error != null && error.getResult() != null && error.getResult().getMessage() != null) {
                return error;
            }
        } catch (IOException | RuntimeException e) {
            // Not the error shape: the message below tells what came back.
        }
        // For example, a 403 with body <html>Forbidden</html> gives "HTTP 403:
        // <html>Forbidden</html>".
        return new BaseResponse<>(new ErrorRS("HTTP " + response.code() + ": " + body));
    }
}
