package sr.pago.sdk;

/**
 * A completed payment, as PaymentListener.onPaymentSuccess receives it.
 */
public class SrPagoTransaction {
}
