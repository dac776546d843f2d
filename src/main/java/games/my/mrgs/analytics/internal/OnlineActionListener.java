/*
 * Adapts the transfer-manager delegate to one callback: a finished or failed upload both call
 * onOnline. The two overrides are final, so subclasses supply only onOnline, which is marked for a
 * worker thread.
 */
package games.my.mrgs.analytics.internal;

import androidx.annotation.RestrictTo;
import androidx.annotation.WorkerThread;

import games.my.mrgs.MRGSMap;
import games.my.mrgs.internal.MRGSTransferManager;

@RestrictTo(RestrictTo.Scope.LIBRARY)
abstract class OnlineActionListener implements MRGSTransferManager.MRGSTransferManagerDelegate {

    @WorkerThread
    public abstract void onOnline();

    @Override
    public final void uploadFinished(String response, MRGSMap action) {
        onOnline();
    }

    @Override
    public final void uploadFailed(MRGSMap action, String error, MRGSMap response) {
        onOnline();
    }
}
