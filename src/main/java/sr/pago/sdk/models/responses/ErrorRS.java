package sr.pago.sdk.models.responses;

/**
 * Payload of an error answer.
 */
public class ErrorRS {
    private String message;

    public ErrorRS(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
