/*
 * Mutable holder for a nullable shop list and a status code that starts at zero.
 */
package ge.lemondo.moitane.shopper.network.models

class ShopsResponse {
    var shops: List<Shop>? = null
    var httpStatusCode = 0
}
