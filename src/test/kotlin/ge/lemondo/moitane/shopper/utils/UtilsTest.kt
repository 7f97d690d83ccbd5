/*
 * Checks three helpers: formatting of server dates, the two-decimal price input filter, and the
 * count-up timer's colour bands.
 */
package ge.lemondo.moitane.shopper.utils

import android.graphics.Color
import android.text.SpannableStringBuilder
import ge.lemondo.moitane.shopper.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class UtilsTest : AppTest() {

    @Test
    fun formatsServerDatesAndRejectsMalformedOnes() {
        // Server times come as a date, T, and a time, with or without a fraction of a second. TIME
        // keeps hours and minutes, while DATE gives day/month/year and the time. Null, a date
        // without a time, or plain text all give null.
        assertEquals("10:15", Utils.getFormatedDate("2026-12-17T10:15:00", Utils.TIME))
        assertEquals("17/12/2026 10:15", Utils.getFormatedDate("2026-12-17T10:15:00.123", Utils.DATE))
        assertNull(Utils.getFormatedDate(null, Utils.TIME))
        assertNull(Utils.getFormatedDate("2026-12-17", Utils.DATE))
        assertNull(Utils.getFormatedDate("yesterday", Utils.DATE))
    }

    @Test
    fun priceFilterAllowsTwoDecimalDigits() {
        val price = SpannableStringBuilder()
        // A SpannableStringBuilder runs its filters on every append and insert, so each edit below
        // is checked as if typed into a price field.
        price.filters = arrayOf(DecimalDigitsInputFilter())
        price.append("12.3")
        price.append("4")
        assertEquals("12.34", price.toString())
        // A third decimal and a second point are refused, while a digit before the point is
        // accepted.
        price.append("5")
        assertEquals("12.34", price.toString())
        price.insert(0, "9")
        assertEquals("912.34", price.toString())
        price.append(".")
        assertEquals("912.34", price.toString())
    }

    @Test
    fun timerShowsElapsedTimeInColourBands() {
        val shown = mutableListOf<Pair<String, Int>>()
        val timer = CountUpTimer(object : CountUpTimer.UpdateListener {
            override fun onUpdate(hour: String, minute: String, second: String, color: Int) {
                shown.add("$hour:$minute:$second" to color)
            }
        })
        // 3,725,000 ms is 1 h 2 min 5 s. The other values sit on each side of 15 and 25 minutes:
        // below 15 is green, 15 up to 25 is amber, and 25 or more is red.
        for (elapsed in listOf(3_725_000L, 14 * 60_000L + 59_000, 15 * 60_000L, 24 * 60_000L + 59_000, 25 * 60_000L)) {
            timer.start(System.currentTimeMillis() - elapsed)
            // The idle lets the first update run before stop, so each start adds exactly one
            // entry.
            idle()
            timer.stop()
        }
        assertEquals(listOf("01:02:05" to Color.RED, "00:14:59" to Color.GREEN, "00:15:00" to Color.parseColor("#FFC036"),
            "00:24:59" to Color.parseColor("#FFC036"), "00:25:00" to Color.RED), shown)
    }
}
