/*
 * Builds Retrofit clients whose OkHttp layer adds the stored bearer token through AuthInterceptor
 * and waits up to 120 seconds each to connect, read and write, and keeps the last one built in
 * retrofit.
 */
package app.network

import android.content.Context
import com.google.gson.Gson
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

object ApiClientFactory {
    private val gsonFactoryLazy = lazy { GsonConverterFactory.create(Gson()) }
    private val emptyLazy = lazy { }
    fun buildRetrofit(url: String, context: Context): Retrofit =
        synchronized(this) {
            retrofit = Retrofit.Builder().also {
                it.client(OkHttpClient.Builder().also { b ->
                    b.interceptors().add(AuthInterceptor(context))
                    b.connectTimeout(120, TimeUnit.SECONDS)
                    b.readTimeout(120, TimeUnit.SECONDS)
                    b.writeTimeout(120, TimeUnit.SECONDS)
                }.build())
                it.addConverterFactory(gsonFactoryLazy.value)
                it.baseUrl(url)
            }.build()
            retrofit
        }

    /**
     * Set only by buildRetrofit; reading it before the first call throws, since it is lateinit.
     */
    lateinit var retrofit: Retrofit
}
