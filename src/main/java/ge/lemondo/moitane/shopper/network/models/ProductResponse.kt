/*
 * Wraps a nullable list of products, as read from a response.
 */
package ge.lemondo.moitane.shopper.network.models

class ProductResponse {
    var products: List<Product>? = null
}
