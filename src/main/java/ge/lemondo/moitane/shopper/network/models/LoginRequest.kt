/*
 * Login payload pairing a username with a code; both are non-null but can be reassigned.
 */
package ge.lemondo.moitane.shopper.network.models

class LoginRequest(
    var username: String,
    var code: String
) {
}
