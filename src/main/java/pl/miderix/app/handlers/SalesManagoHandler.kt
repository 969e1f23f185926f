/*
 * Initialises AmMonitor when the activity is created. It requests the registration token only when
 * Google Play services reports SUCCESS.
 */
package pl.miderix.app.handlers

import android.content.Context
import com.norrovio.exception.NotFoundRequiredPropertiesException
import com.norrovio.lib.AmMonitor
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import pl.miderix.app.MainActivity

object SalesManagoHandler {
    fun initLibrary(
        context: Context,
        mainActivity: MainActivity,
    ) {
        try {
            val amMonitor: AmMonitor = AmMonitor.initLibrary(context)
            // The token is requested only when Play services is fully available. Any other
            // ConnectionResult skips it silently.
            if (isPlayServiceAvailable(mainActivity)) {
                amMonitor.resolveRegistrationToken()
            }
        } catch (e: NotFoundRequiredPropertiesException) {
            // Only missing required properties are caught and logged. Other exceptions propagate
            // to MainActivity.onCreate.
            e.printStackTrace()
        }
    }

    private fun isPlayServiceAvailable(mainActivity: MainActivity): Boolean {
        val googleApiAvailability: GoogleApiAvailability = GoogleApiAvailability.getInstance()
        return googleApiAvailability.isGooglePlayServicesAvailable(mainActivity) == ConnectionResult.SUCCESS
    }
}
