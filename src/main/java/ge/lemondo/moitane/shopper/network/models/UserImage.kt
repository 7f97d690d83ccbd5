/*
 * Mutable holder for an image's content type, content and name, all initially null.
 */
package ge.lemondo.moitane.shopper.network.models

class UserImage {
    var contentType: String? = null
    var content: String? = null
    var imageName: String? = null
}
