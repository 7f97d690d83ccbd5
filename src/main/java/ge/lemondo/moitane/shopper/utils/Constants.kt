/*
 * Holds a shared request code for the active orders screen.
 */
package ge.lemondo.moitane.shopper.utils

object Constants {
  const val ACTIVE_ORDERS_REQUEST_CODE = 1
}
