/*
 * Checks both Retrofit factories. Each must return the same instance when asked twice for one base
 * URL, and an instance whose baseUrl is the new one once the URL changes.
 */
package ge.lemondo.moitane.shopper.network

import ge.lemondo.moitane.shopper.AppTest
import ge.lemondo.moitane.shopper.network.api.RetrofitClient
import ge.lemondo.moitane.shopper.network.api.TokenGenerator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

class RetrofitClientTest : AppTest() {

    @Test
    fun clientsFollowAChangedBaseUrl() {
        for (client in listOf(RetrofitClient::getRetrofitInstance, TokenGenerator::getRetrofitInstance)) {
            val first = client("http://localhost:1001/v1/")
            assertSame(first, client("http://localhost:1001/v1/"))
            assertEquals("http://localhost:1002/v1/", client("http://localhost:1002/v1/").baseUrl().toString())
        }
    }
}
