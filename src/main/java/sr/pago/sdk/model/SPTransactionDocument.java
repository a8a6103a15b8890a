package sr.pago.sdk.model;

/**
 * A document of a transaction to be printed.
 */
public class SPTransactionDocument {
}
