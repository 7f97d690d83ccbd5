/*
 * Reformats ISO-style date-time strings for display.
 */
package ge.lemondo.moitane.shopper.utils

object Utils {
  const val TIME = 1
  const val DATE = 2

  /**
   * YYYY-MM-DDTHH:MM:SS gives HH:MM for TIME and DD/MM/YYYY HH:MM for any other type. Null or
   * malformed input returns null.
   */
  fun getFormatedDate(original: String?, type: Int): String? {

    try {
      val splited = original!!.split("T".toRegex()).toTypedArray()
      val splitedDate = splited[0].split("-".toRegex()).toTypedArray()
      return if (type == TIME) splited[1].substring(0, 5) else splitedDate[2] + "/" + splitedDate[1] + "/" + splitedDate[0] + " " + splited[1].substring(0, 5)
    } catch (e: Exception) {
      e.printStackTrace()
    }

    return null
  }
}
