/*
 * Declares a model class with no members, so it carries no data.
 */
package ge.lemondo.moitane.shopper.network.models

class Shop
