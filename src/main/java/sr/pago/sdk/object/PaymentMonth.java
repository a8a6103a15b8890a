package sr.pago.sdk.object;

/**
 * An installment option offered for a payment.
 */
public class PaymentMonth {
}
