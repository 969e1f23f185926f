/*
 * Shared keys: the widget-data key for the card number and the widget launch URI.
 */
package pl.miderix.app

object Constants {
    const val CARD_NUMBER_PROPERTY_KEY: String = "card_number"
    const val WIDGET_URL: String = "loyaltyCardWidget://openApp?homeWidget=true"
}
