/*
 * Reports time elapsed since a start moment as zero-padded hour, minute and second strings plus a
 * status colour. start stores the base time and posts a message. Each handled message computes the
 * values and reposts itself after interval, so ticks repeat until stop removes the pending
 * message.
 */
package ge.lemondo.moitane.shopper.utils

import android.graphics.Color
import android.os.Handler
import android.os.Message
import java.util.Date

/**
 * It is built without a Looper argument, so messages run on the constructing thread, and that
 * thread must have a Looper.
 */
class CountUpTimer constructor(private val dateUpdateListener: UpdateListener) : Handler() {

  private var base: Long = 0
  private val interval: Long

  init {
    interval = 1000
  }

  interface UpdateListener {
    fun onUpdate(hour: String, minute: String, second: String, color: Int)
  }

  /**
   * The time is in epoch milliseconds, matching Date().time.
   */
  fun start(time: Long) {
    base = time
    sendMessage(obtainMessage(MSG))
  }

  fun stop() {
    removeMessages(MSG)
  }

  fun reset() {
    synchronized(this) {
      base = Date().time
    }
  }

  fun onTick(hour: String, minute: String, second: String, color: Int) {
    dateUpdateListener.onUpdate(hour, minute, second, color)
  }

  override fun handleMessage(msg: Message) {
    var color = Color.TRANSPARENT
    synchronized(this) {
      val diff = Date().time - base
      val second = diff / 1000 % 60
      val minute = diff / 1000 / 60 % 60
      val hour = diff / 1000 / 60 / 60
      // At 00:20:05 elapsed, the minute is 20, which gives amber. At 25 minutes or any full hour,
      // the colour is red.
      if (hour == 0L && minute < 15) {
        color = Color.GREEN
      }
      if (hour == 0L && minute in 15..24) {
        color = Color.parseColor("#FFC036")
      }
      if (minute >= 25 || hour > 0) {
        color = Color.RED
      }
      val hourText = if (hour <= 9) "0$hour" else hour.toString()
      val minuteText = if (minute <= 9) "0$minute" else minute.toString()
      val secondText = if (second <= 9) "0$second" else second.toString()
      onTick(hourText, minuteText, secondText, color)
      // The handler reposts itself here, which keeps the timer ticking each second.
      sendMessageDelayed(obtainMessage(MSG), interval)
    }
  }

  companion object {
    private const val MSG = 1
  }
}
