/*
 * Draws the loyalty-card home-screen widgets from widget data supplied by the home_widget plugin.
 * On each update the card number is read once, and every widget id gets a fresh layout. That
 * layout shows either the card's QR code and number or a guest panel. Both panels open
 * MainActivity through the same launch intent.
 */
package pl.miderix.app

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.SharedPreferences
import android.view.View
import android.widget.RemoteViews
import androidx.core.net.toUri
import es.antonborri.home_widget.HomeWidgetLaunchIntent
import es.antonborri.home_widget.HomeWidgetProvider
import pl.miderix.app.Constants.CARD_NUMBER_PROPERTY_KEY
import pl.miderix.app.Constants.WIDGET_URL

/**
 * Open so that the dev and staging subclasses can reuse it unchanged.
 */
open class LoyaltyCardAppWidgetProvider : HomeWidgetProvider() {

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray,
        widgetData: SharedPreferences,
    ) {
        // Read once per update call and shared by every widget id in the batch.
        val cardNumber: String? = getCardNumber(widgetData)
        // A missing or blank stored value becomes null in getCardNumber, so the widget then shows
        // the guest panel.
        val isUserLoggedIn: Boolean = cardNumber != null

        for (appWidgetId in appWidgetIds) {
            val views: RemoteViews =
                RemoteViews(
                    context.packageName,
                    R.layout.app_widget_loyalty_card,
                ).apply {
                    if (cardNumber != null) {
                        // The card number is non-blank here, so a null result can only come from
                        // an encoding error. The bitmap may be larger than 110 px when the code
                        // needs more modules.
                        val qrCodeBitmap = QRCodeGenerator.create(cardNumber, 110, 110)
                        // Any exception from setting the bitmap is swallowed, so the number text,
                        // click targets and visibility are still applied.
                        runCatching {
                            setImageViewBitmap(
                                R.id.loyalty_card_number_qr_code,
                                qrCodeBitmap,
                            )
                        }
                        setTextViewText(
                            R.id.loyalty_card_number_text,
                            cardNumber,
                        )
                    }

                    // Each clickable view gets its own PendingIntent from a separate call.
                    setOnClickPendingIntent(
                        R.id.widget_container,
                        getOpenAppPendingIntent(context),
                    )
                    setOnClickPendingIntent(
                        R.id.guest_user_button,
                        getOpenAppPendingIntent(context),
                    )
                    // Exactly one of the two containers is visible, since both are driven by the
                    // same flag.
                    setViewVisibility(
                        R.id.guest_user_container,
                        if (isUserLoggedIn) View.GONE else View.VISIBLE,
                    )
                    setViewVisibility(
                        R.id.loyalty_card_container,
                        if (isUserLoggedIn) View.VISIBLE else View.GONE,
                    )
                }
            // Pushes the finished views to this widget instance only.
            appWidgetManager.updateAppWidget(appWidgetId, views)
        }
    }

    private fun getCardNumber(widgetData: SharedPreferences): String? {
        // A missing key gives null. Empty or whitespace-only strings are also mapped to null,
        // meaning no card.
        return widgetData.getString(CARD_NUMBER_PROPERTY_KEY, null)?.takeIf { it.isNotBlank() }
    }

    /**
     * Returns a `PendingIntent` that opens the app.
     */
    private fun getOpenAppPendingIntent(context: Context): PendingIntent? {
        // WIDGET_URL is attached as the launch data, so MainActivity receives it when opened from
        // the widget.
        return HomeWidgetLaunchIntent.getActivity(
            context,
            MainActivity::class.java,
            WIDGET_URL.toUri(),
        )
    }
}
