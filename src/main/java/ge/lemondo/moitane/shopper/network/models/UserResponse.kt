/*
 * Sign-in stores name and phoneNumber from this class, and PersonalInfoFragment shows them.
 */
package ge.lemondo.moitane.shopper.network.models

class UserResponse {
    var name: String? = null
    var phoneNumber: String? = null
    var imageUrl: String? = null
    var httpStatusCode = 0
}
