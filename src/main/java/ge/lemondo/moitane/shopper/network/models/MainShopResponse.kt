/*
 * Wraps a nullable list of MainShopModel entries, which stays null until assigned.
 */
package ge.lemondo.moitane.shopper.network.models

class MainShopResponse {
    var mainShopModels: List<MainShopModel>? = null
}
