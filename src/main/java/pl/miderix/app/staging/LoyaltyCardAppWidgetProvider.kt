/*
 * Subclass of the shared widget provider, under a staging-package class name.
 */
package pl.miderix.app.staging

class LoyaltyCardAppWidgetProvider : pl.miderix.app.LoyaltyCardAppWidgetProvider()
