/*
 * Builds one shared Retrofit instance whose OkHttp client adds platform, push token, country and
 * language headers to every request before logging it. The object sets up its fields in
 * declaration order on first access, so httpClient must stay above retrofit, which reads it. Calls
 * made through api are subscribed on the RxJava io scheduler.
 */
package app.network.api

import com.google.firebase.iid.FirebaseInstanceId
import com.spark.debla.utilities.LocaleHelper
import app.storage.AppPreferences

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

import io.reactivex.schedulers.Schedulers
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object  RetrofitClient {

    private fun createHeaderInterceptor(): Interceptor {
        return HeaderInterceptor()
    }

    class HeaderInterceptor : Interceptor {

        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()

            // The country is read on every request, so a change takes effect on the next call.
            // With no stored country, the header goes out empty.
            val countryId = AppPreferences.country?.id?.toString() ?: ""
            val firebaseToken = FirebaseInstanceId.getInstance().token ?: ""

            val newRequest = request.newBuilder()

            newRequest.header("Platform", "android")


            // header() replaces any value of the same name already on the request instead of
            // adding a second one.
            newRequest.header("FirebaseToken", firebaseToken)
            newRequest.header("Country", countryId)
            // The "!!" throws if currentLanguage() returns null, and the request then fails.
            newRequest.header("Lang", LocaleHelper.currentLanguage()!!)


            val builtRequest = newRequest.build()
            return chain.proceed(builtRequest)
        }
    }

    private fun createLoggingInterceptor(): HttpLoggingInterceptor {
        val httpLoggingInterceptor = HttpLoggingInterceptor()
        // This determines when the logs will show
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE)
        return httpLoggingInterceptor
    }

    /**
     * Interceptors run in the order they are added, so the logger sees the request after the
     * headers are attached.
     */
    private val httpClient = OkHttpClient.Builder().apply {
        addInterceptor(createHeaderInterceptor())
        addInterceptor(createLoggingInterceptor())
    }.build()


    private val retrofit = Retrofit.Builder()
            .baseUrl(System.getProperty("debla.api.url") ?: "https://www.shop.example/api/")
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
            .client(httpClient)
            .build()

    val api = retrofit.create(ApiService::class.java)
}
