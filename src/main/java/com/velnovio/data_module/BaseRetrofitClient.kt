/*
 * Builds Retrofit services and shares OkHttp clients. getService creates a new Retrofit instance
 * on each call, all over one lazily built API client. That client has 10-second timeouts, JSON
 * body, mock and logging interceptors, and the app IO executor as its dispatcher. A separate
 * static client with 15-second timeouts and a retry interceptor is exposed through
 * getSharedClient. Log lines go both to the app logger under an okhttp_ tag and to OkHttp's
 * platform log.
 */
package com.velnovio.data_module

import com.velnovio.data_module.converter.CustomGsonConverterFactory
import com.velnovio.data_module.interceptor.JsonBodyInterceptor
import com.velnovio.data_module.interceptor.MockInterceptor
import com.velnovio.data_module.interceptor.RetryInterceptor
import com.velnovio.framework.executors.AppExecutors
import com.velnovio.proxy.AppConfig
import com.velnovio.proxy.ServiceLocator
import java.util.concurrent.TimeUnit
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import okhttp3.ConnectionPool
import okhttp3.Dispatcher
import okhttp3.OkHttpClient
import okhttp3.internal.platform.Platform
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit

open class BaseRetrofitClient {

    /**
     * Lazy, so the client is built on the first getService call and then reused by every service
     * created afterwards.
     */
    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(10L, TimeUnit.SECONDS)
            .writeTimeout(10L, TimeUnit.SECONDS)
            .readTimeout(10L, TimeUnit.SECONDS)
            .hostnameVerifier(getHostnameVerifier())
            .addInterceptor(JsonBodyInterceptor())
            .addNetworkInterceptor(createLoggingInterceptor("api"))
            .addInterceptor(MockInterceptor())
            .connectionPool(ConnectionPool(5, 1L, TimeUnit.MINUTES))
            .dispatcher(Dispatcher(AppExecutors.ioExecutor))
            .build()
    }

    /**
     * baseUrl defaults to the configured API host; Retrofit rejects a base URL whose path does not
     * end in a slash.
     */
    open fun <Service> getService(
        serviceClass: Class<Service>,
        baseUrl: String = AppConfig.api().baseHost
    ): Service {
        return Retrofit.Builder()
            .client(client)
            .addConverterFactory(CustomGsonConverterFactory.createDefault())
            .baseUrl(baseUrl)
            .build().create(serviceClass)
    }

    companion object {
        private const val downloadCourseTag = "download_course"

        /**
         * Both clients use the system default hostname verifier.
         */
        private fun getHostnameVerifier(): HostnameVerifier {
            return HttpsURLConnection.getDefaultHostnameVerifier()
        }

        /**
         * Built eagerly when the companion initializes; unlike the API client, it has no logging
         * or mock interceptor.
         */
        private val downloadClient: OkHttpClient = OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .addInterceptor(RetryInterceptor())
            .addInterceptor(JsonBodyInterceptor())
            .hostnameVerifier(getHostnameVerifier())
            .connectionPool(ConnectionPool(5, 1, TimeUnit.MINUTES))
            .dispatcher(Dispatcher(AppExecutors.ioExecutor))
            .build()

        fun getSharedClient(): OkHttpClient {
            return downloadClient
        }

        /**
         * Only the "api" tag with isFeatureOff() true logs full bodies; for example, "api" with
         * the flag false, or any other tag, logs BASIC request and response lines.
         */
        fun createLoggingInterceptor(tag: String): HttpLoggingInterceptor {
            val interceptor = HttpLoggingInterceptor(TaggedLogger(tag))
            if (AppConfig.isFeatureOff()) {
                if (tag == "api") {
                    interceptor.level = HttpLoggingInterceptor.Level.BODY
                } else {
                    interceptor.level = HttpLoggingInterceptor.Level.BASIC
                }
            } else {
                interceptor.level = HttpLoggingInterceptor.Level.BASIC
            }
            return interceptor
        }


        /**
         * Each message is written twice, once through the app logger as okhttp_<tag> and once
         * through OkHttp's platform logger.
         */
        private class TaggedLogger(private val tag: String) : HttpLoggingInterceptor.Logger {
            override fun log(message: String) {
                ServiceLocator.getLogger().logDebug("okhttp_$tag", message)
                Platform.get().log(message)
            }
        }
    }
}
