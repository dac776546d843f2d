/*
 * Base receiver that delivers the GDPR dialog result on the main thread, reduced to two flags for
 * subclasses.
 */
package games.my.mrgs.gdpr.internal

import android.app.Activity.RESULT_OK
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver

import androidx.annotation.RestrictTo
import androidx.annotation.RestrictTo.Scope.LIBRARY

@RestrictTo(LIBRARY)
abstract class GDPRDialogResultReceiver : ResultReceiver(Handler(Looper.getMainLooper())) {

    override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
        // Accepted only when resultCode is RESULT_OK; a null bundle or a missing key counts as
        // advertising not accepted.
        onAgreementAccepted(resultCode == RESULT_OK, resultData?.getBoolean("ADVERTISING_ACCEPT_RESULT") ?: false)
    }

    abstract fun onAgreementAccepted(accepted: Boolean, isAdvanertisingAccepted: Boolean)

}
