/*
 * Receives the outcome of a pending-signature upload: success, a failure code, or the server's
 * refusal message with its code.
 */
package sr.pago.sdk.interfaces;

import sr.pago.sdk.SrPagoDefinitions;

/**
 * Outcome of AccountService.uploadPendingSignature.
 */
public interface OnSignaturePendingUploadListener {
    void onSuccess();

    void onError(SrPagoDefinitions.Error error);

    void onError(String error, SrPagoDefinitions.Error errorCode);
}
