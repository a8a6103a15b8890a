package sr.pago.sdk.interfaces;

import android.graphics.Bitmap;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import sr.pago.sdk.SrPagoDefinitions;
import sr.pago.sdk.SrPagoTransaction;
import sr.pago.sdk.model.SPTransactionDocument;
import sr.pago.sdk.object.PaymentMonth;

/**
 * Receives the progress and outcome of a payment. The documents list in onPaymentSuccess is marked
 * nullable, so implementations must check it before use.
 */
public interface PaymentListener {
	void onPaymentSelectMonths(ArrayList<PaymentMonth> paymentMonthObject);

	/**
	 *
	 * @param status Current {@link SrPagoDefinitions.Status} of the payment
     */
	void onUpdateMessage(SrPagoDefinitions.Status status);

	/**
	 *
	 * @param transaction SrPagoTransaction Transaction
     * @param documents SPTransactionDocument List of Documents to be printed.
     */
	void onPaymentSuccess(SrPagoTransaction transaction, @Nullable List<SPTransactionDocument> documents, Bitmap signatureImage);

	/**
	 *
	 * @param error SrPagoDefinitions.Error object
     */
	void onPaymentError(SrPagoDefinitions.Error error, String errorMessage);

	Bundle getSignatureViewCustomAttributes();
}
