package sr.pago.sdk.models.responses;

/**
 * Envelope of the servers' answers: the payload sits under "result".
 */
public class BaseResponse<T> {
    private T result;

    public BaseResponse(T result) {
        this.result = result;
    }

    public T getResult() {
        return result;
    }
}
