package sr.pago.sdk;

/**
 * Values the SDK reports to its listeners.
 */
public final class SrPagoDefinitions {

    /**
     * Progress of a payment, as PaymentListener.onUpdateMessage receives it.
     */
    public enum Status {
    }

    public enum Error {
        NO_INTERNET,
        TIMEOUT,
        /** The server failed (5xx). */
        SERVER_ERROR,
        /** The server refused the request and said why. */
        API_ERROR,
    }
}
