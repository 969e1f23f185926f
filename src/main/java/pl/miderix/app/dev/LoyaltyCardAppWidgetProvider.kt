/*
 * Subclass of the shared widget provider, under a dev-package class name.
 */
package pl.miderix.app.dev

class LoyaltyCardAppWidgetProvider : pl.miderix.app.LoyaltyCardAppWidgetProvider()
