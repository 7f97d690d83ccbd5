/*
 * Builds and caches the Retrofit instance for the main API. Each request passes first through an
 * interceptor that adds an Accept-Language header, then through an HTTP logging interceptor.
 * Logging records full request and response bodies only in debug builds.
 */
package ge.lemondo.moitane.shopper.network.api

import ge.lemondo.moitane.shopper.BuildConfig

import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.internal.EverythingIsNonNull

object RetrofitClient {

    private var retrofit: Retrofit? = null

    @EverythingIsNonNull
    fun getRetrofitInstance(baseUrl: String): Retrofit {
        // The instance is rebuilt whenever baseUrl differs from the one it was built with.
        if (retrofit == null || retrofit!!.baseUrl().toString() != baseUrl) {
            val httpClient : OkHttpClient.Builder = OkHttpClient.Builder()
            httpClient.addInterceptor {
                chain -> addLanguageHeader(chain)
            }

            // The default level of HttpLoggingInterceptor is NONE, so release builds log nothing.
            val loggingInterceptor: HttpLoggingInterceptor = HttpLoggingInterceptor()
            if (BuildConfig.DEBUG) {
                loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
            }

            // Added after the language interceptor, so logged requests already carry the
            // Accept-Language header.
            httpClient.addInterceptor(loggingInterceptor)

            retrofit = Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(httpClient.build())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
        }
        return retrofit!!
    }

    private fun addLanguageHeader(chain: Interceptor.Chain): Response {
        val original = chain.request()
        val originalHttpUrl = original.url
        // The URL is copied without changes.
        val url: HttpUrl = originalHttpUrl.newBuilder()
                .build()

        val requestBuilder = original.newBuilder()
                .url(url)
                .addHeader("Accept-Language", "ka")

        val request = requestBuilder.build()
        return chain.proceed(request)
    }
}
