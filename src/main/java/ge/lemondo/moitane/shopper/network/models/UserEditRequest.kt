/*
 * Holds one optional UserImage value, which stays null until it is set.
 */
package ge.lemondo.moitane.shopper.network.models

class UserEditRequest {
    var image: UserImage? = null
}
