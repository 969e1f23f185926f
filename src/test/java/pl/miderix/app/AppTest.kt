package pl.miderix.app

import android.appwidget.AppWidgetManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.norrovio.alarms
import com.norrovio.app
import com.norrovio.lib.ActivityLifecycleListener
import com.norrovio.lib.periodic.PeriodicSyncIntent
import com.norrovio.resetLibrary
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppTest {
    @Before fun reset() = resetLibrary()

    /**
     * Stores the card number where the widget provider reads it, puts one widget on the shadow
     * home screen and renders it. A null number removes the key, as putString with null does in
     * SharedPreferences.
     */
    private fun widget(cardNumber: String?): View {
        app.getSharedPreferences("HomeWidgetPreferences", Context.MODE_PRIVATE).edit()
            .putString(Constants.CARD_NUMBER_PROPERTY_KEY, cardNumber).commit()
        val manager = AppWidgetManager.getInstance(app)
        val id = shadowOf(manager).createWidget(LoyaltyCardAppWidgetProvider::class.java, R.layout.app_widget_loyalty_card)
        // AppWidgetProvider.onReceive hands ACTION_APPWIDGET_UPDATE with these ids to onUpdate, as
        // a system update would.
        LoyaltyCardAppWidgetProvider().onReceive(app, android.content.Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(id)))
        return shadowOf(manager).getViewFor(id)
    }

    private fun View.visible(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    @Test fun widgetWithACardNumberShowsItsQrCodeAndOpensTheApp() {
        val view = widget("1234567890")
        assertEquals("1234567890", view.findViewById<TextView>(R.id.loyalty_card_number_text).text.toString())
        val qr = (view.findViewById<ImageView>(R.id.loyalty_card_number_qr_code).drawable as BitmapDrawable).bitmap
        assertEquals(110 to 110, qr.width to qr.height)
        assertEquals(listOf(true, false), listOf(view.visible(R.id.loyalty_card_container), view.visible(R.id.guest_user_container)))

        view.findViewById<View>(R.id.widget_container).performClick()
        val opened = shadowOf(app as android.app.Application).nextStartedActivity
        assertEquals(MainActivity::class.java.name to Constants.WIDGET_URL, opened.component!!.className to opened.dataString)
    }

    @Test fun widgetWithoutACardNumberShowsTheGuestView() {
        // A missing number and one of only spaces both count as no card.
        for (cardNumber in listOf(null, "  ")) {
            val view = widget(cardNumber)
            assertEquals(listOf(false, true), listOf(view.visible(R.id.loyalty_card_container), view.visible(R.id.guest_user_container)))
            view.findViewById<View>(R.id.guest_user_button).performClick()
            assertEquals(Constants.WIDGET_URL, shadowOf(app as android.app.Application).nextStartedActivity.dataString)
        }
    }

    @Test fun startInitialisesTheLibraryAndRegistersTheLifecycleListener() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // The start sets exactly one alarm, and it targets PeriodicSyncIntent.
        assertEquals(listOf(PeriodicSyncIntent::class.java.name),
            alarms.map { shadowOf(it.operation).savedIntent.component!!.className })
        assertTrue(ActivityLifecycleListener.isForeground())
    }

    @Test fun qrCodeFollowsTheMatrixAndBlankInputGivesNone() {
        // A blank text gives null, not an empty bitmap.
        assertNull(QRCodeGenerator.create(" ", 110, 110))
        val bitmap: Bitmap = QRCodeGenerator.create("1234567890", 110, 110)!!
        // With margin 0 the matrix has no quiet zone, so each bitmap pixel must match one module:
        // black where set, transparent elsewhere.
        val matrix = QRCodeWriter().encode("1234567890", BarcodeFormat.QR_CODE, 110, 110, mapOf(EncodeHintType.MARGIN to 0))
        for (x in 0 until 110) for (y in 0 until 110)
            assertEquals(if (matrix[x, y]) Color.BLACK else Color.TRANSPARENT, bitmap.getPixel(x, y))
    }
}
