/*
 * Keeps one OkHttp client with request-line logging and builds the single Retrofit implementation
 * of API lazily, on the first read of instance.
 */
package com.pelnerel.dvi.network

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {
    private val okHttp: OkHttpClient
    private val interceptor: HttpLoggingInterceptor = HttpLoggingInterceptor()

    init {
        // Bodies and headers carry passwords and tokens, so only request lines are logged.
        interceptor.level = HttpLoggingInterceptor.Level.BASIC
        // The object's init runs before instance can first be read, so the lazy block always finds
        // okHttp built.
        okHttp = OkHttpClient.Builder().addInterceptor(interceptor).build()
    }
    val instance: API by lazy {
        val retrofit = Retrofit.Builder()
            .baseUrl(System.getProperty("dvi.api.url", "https://www.dvi-service.example/ServiceApi/api/"))
            .addConverterFactory(GsonConverterFactory.create())
            .client(okHttp)
            .build()

        retrofit.create(API::class.java)

    }

}
