package ge.lemondo.moitane.shopper.network.models

/**
 * access_token is the client-credentials answer of connect/token; accessToken the login answer.
 */
class TokenResponse {
    var access_token: String? = null
    var accessToken: String? = null
    var userMessage: String? = null
    var httpStatusCode = 0
}
