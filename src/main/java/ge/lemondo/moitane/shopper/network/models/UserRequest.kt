/*
 * Holds a username that is required at construction and can be changed afterwards.
 */
package ge.lemondo.moitane.shopper.network.models

class UserRequest(
    var username: String
)
