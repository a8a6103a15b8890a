package sr.pago.sdk.interfaces;

import android.content.Intent;
import android.os.Bundle;

import java.io.Serializable;

/**
 * Serializable, so an implementation can be passed as an Intent or Bundle extra.
 */
public interface OnSignatureCompleteListener extends Serializable {
	/**
	 * Signature mechanism completed.
	 * @param onCompleteBundle Bundle with the result of the signature process
     */
	void onSignatureProcessComplete(Bundle onCompleteBundle);
	void onSignatureComplete(Intent signatureIntent);
}
