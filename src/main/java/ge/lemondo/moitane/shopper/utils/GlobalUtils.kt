/*
 * Keeps order details in one mutable list shared across the process.
 */
package ge.lemondo.moitane.shopper.utils

import ge.lemondo.moitane.shopper.network.models.OrderDetail

var savedOrderDetails = ArrayList<OrderDetail>()
