package games.my.mrgs.analytics.internal;

import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSMap;
import games.my.mrgs.internal.MRGSTransferManager;

/**
 * Handles the reply to "BankCheckReceipt", the older Google receipt check, like a Google payment
 * check.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
final class BillingCheckHandler implements MRGSTransferManager.MRGSTransferManagerDelegate {

    private final PaymentCheckHandler handler = new PaymentCheckHandler("google");

    @Override
    public void uploadFinished(String response, MRGSMap request) {
        handler.uploadFinished(response, request);
    }

    @Override
    public void uploadFailed(MRGSMap request, String error, MRGSMap response) {
        handler.uploadFailed(request, error, response);
    }
}
