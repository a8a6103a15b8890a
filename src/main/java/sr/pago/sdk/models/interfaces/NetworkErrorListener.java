package sr.pago.sdk.models.interfaces;

/**
 * Receives the failures that are worth trying again later.
 */
public interface NetworkErrorListener {
    void onNoInternet();

    void onServerError();

    void onTimeout();
}
