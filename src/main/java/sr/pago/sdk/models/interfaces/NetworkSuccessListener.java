package sr.pago.sdk.models.interfaces;

import sr.pago.sdk.models.responses.BaseResponse;
import sr.pago.sdk.models.responses.ErrorRS;

/**
 * Receives the server's answer: a successful body, or the error it sent back.
 */
public interface NetworkSuccessListener<T> {
    void onSuccess(T target);

    void onError(BaseResponse<ErrorRS> response);
}
