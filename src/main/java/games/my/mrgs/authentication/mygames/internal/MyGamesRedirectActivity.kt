package games.my.mrgs.authentication.mygames.internal

import android.app.Activity
import android.os.Bundle
import androidx.annotation.RestrictTo

/**
 * Opened by the browser through the redirect URI (scheme: customRedirectScheme()) when the hub
 * or subscription page is done; hands the return to MyGamesImpl and closes, which brings the
 * game back.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
class MyGamesRedirectActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MyGamesImpl.onRedirect()
        finish()
    }
}
