/*
 * Small working replacement for the home_widget plugin's HomeWidgetLaunchIntent, written from its
 * caller: a PendingIntent that opens the given activity with the given URI.
 */
package es.antonborri.home_widget

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri

object HomeWidgetLaunchIntent {

    fun <T : Activity> getActivity(context: Context, activityClass: Class<T>, uri: Uri?): PendingIntent =
        PendingIntent.getActivity(
            context,
            0,
            Intent(context, activityClass).setData(uri),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
}
