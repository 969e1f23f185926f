package pl.quamerio.push.service

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * The timestamp the platform takes for [seconds] since the epoch: ISO 8601 in UTC,
 * e.g. 1700000000 gives "2023-11-14T22:13:20Z".
 */
fun isoTimestamp(seconds: Long): String {
    // A new format is made on every call, because SimpleDateFormat is not thread-safe.
    val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
    format.timeZone = TimeZone.getTimeZone("UTC")
    // Seconds are converted to milliseconds for Date.
    return format.format(Date(seconds * 1000))
}
