/*
 * Caches a separate Retrofit instance, used alongside the token endpoint, that has no logging and
 * no language header. Its only interceptor rebuilds each request with the same URL and headers and
 * passes it on. The base URL comes from the caller, and the instance is cached in the same way as
 * in RetrofitClient.
 */
package ge.lemondo.moitane.shopper.network.api

import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.internal.EverythingIsNonNull

object TokenGenerator {

    private var retrofit: Retrofit? = null
    private const val TOKEN_BASE_URL = "https://api.example/"

    @EverythingIsNonNull
    fun getRetrofitInstance(baseUrl: String): Retrofit {
        // Rebuilt whenever baseUrl differs from the one the current instance was built with.
        if (retrofit == null || retrofit!!.baseUrl().toString() != baseUrl) {
            // Starts from a default OkHttpClient's settings, with no interceptors of its own.
            val httpClient = OkHttpClient().newBuilder()
            httpClient.addInterceptor {
                chain -> rebuildRequest(chain)
            }

            retrofit = Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(httpClient.build())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
        }
        return retrofit!!
    }

    /**
     * The request comes out identical to the original, because the rebuilt URL equals the old one
     * and no headers are added or removed.
     */
    private fun rebuildRequest(chain: Interceptor.Chain): Response {
        val original = chain.request()
        val originalHttpUrl = original.url
        val url: HttpUrl = originalHttpUrl.newBuilder()
                .build()

        val requestBuilder = original.newBuilder()
                .url(url)

        val request = requestBuilder.build()
        return chain.proceed(request)
    }
}
