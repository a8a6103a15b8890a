/*
 * Callback contract for card reader events: connection changes, reader info as string pairs,
 * battery level and errors.
 */
package sr.pago.sdk.interfaces;

import java.util.Hashtable;

import sr.pago.sdk.SrPagoDefinitions;

public interface ReaderListener {
	void onReaderConnected();
	void onReaderDisconnected();
	void onReturnReaderInfo(Hashtable<String, String> readerInfo);
	void onReturnReaderBattery(int batteryLevel);
	void onError(SrPagoDefinitions.Error error);
}
