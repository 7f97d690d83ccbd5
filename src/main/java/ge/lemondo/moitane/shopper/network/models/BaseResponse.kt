/*
 * Mutable holder for two nullable messages and a status code that starts at zero.
 */
package ge.lemondo.moitane.shopper.network.models

class BaseResponse {
    var userMessage: String? = null
    var developerMessage: String? = null
    var httpStatusCode = 0
}
