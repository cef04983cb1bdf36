/*
 * Declares the backend's HTTP endpoints as a Retrofit interface, which RetrofitClient turns into
 * the object exposed as RetrofitClient.api. Each method returns an Observable of Response, so one
 * call emits the HTTP status and the parsed body together. A non-2xx reply arrives as a normal
 * item, not as an error, while network or parsing failures still end the stream with an error.
 * Paths are relative to the base URL set in RetrofitClient, and bodies are mapped by Gson.
 */
package app.network.api

import com.spark.debla.data.network.models.request.cartCheck.CartCheckRqm
import com.spark.debla.data.network.models.request.checkout.CheckoutRqm
import com.spark.debla.data.network.models.response.ads.AdsRsm
import com.spark.debla.data.network.models.response.cartCheck.CartCheckRsm
import com.spark.debla.data.network.models.response.categories.CategoriesRsm
import com.spark.debla.data.network.models.response.category.CategoryRsm
import com.spark.debla.data.network.models.response.checkout.CheckoutRsm
import com.spark.debla.data.network.models.response.competation.CompetitionAnswerRsm
import com.spark.debla.data.network.models.response.competation.CompetitionRsm
import com.spark.debla.data.network.models.response.contactInfo.ContactInfoRsm
import com.spark.debla.data.network.models.response.contactUs.ContactUsRsm
import com.spark.debla.data.network.models.response.countries.CountriesRsm
import com.spark.debla.data.network.models.response.dynamicPages.DynamicPagesRsm
import com.spark.debla.data.network.models.response.gallery.GalleryRsm
import com.spark.debla.data.network.models.response.home.HomeRsm
import com.spark.debla.data.network.models.response.myOrders.MyOrdersRsm
import com.spark.debla.data.network.models.response.offers.OffersRsm
import com.spark.debla.data.network.models.response.product.ProductRsm
import com.spark.debla.data.network.models.response.sellGold.SellGoldRsm
import com.spark.debla.data.network.models.response.sellGold.SoldGoldRsm
import com.spark.debla.data.network.models.response.usedGold.UsedGoldRsm
import com.spark.debla.data.network.models.response.zakat.ZakatRsm

import io.reactivex.Observable

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Path
import retrofit2.http.Query

interface ApiService {

    @GET("home_screen_new")
    fun getHome(@Query("page") page: Int): Observable<Response<HomeRsm>>

    @GET("contact_info")
    fun getContactInfo(): Observable<Response<ContactInfoRsm>>

    @GET("ads")
    fun getAds(): Observable<Response<AdsRsm>>

    @GET("countries")
    fun getCountries(): Observable<Response<CountriesRsm>>

    @GET("categories")
    fun getCategories(): Observable<Response<CategoriesRsm>>

    /**
     * categoryId is put into the URL path. page is nullable because Retrofit leaves a null query
     * value out of the URL, so passing null sends no page parameter at all.
     */
    @GET("category/{categoryId}")
    fun getCategory(@Path("categoryId") categoryId: Int, @Query("page") page: String?): Observable<Response<CategoryRsm>>

    @GET("product/{productId}")
    fun getProduct(@Path("productId") productId: Int): Observable<Response<ProductRsm>>

    @GET("pages")
    fun getPages(): Observable<Response<DynamicPagesRsm>>

    /**
     * Sent as a form body. Retrofit skips null fields, so a null email is left out rather than
     * sent as an empty value.
     */
    @FormUrlEncoded
    @POST("contact")
    fun postContact(@Field("name") name: String,
                    @Field("email") email: String?,
                    @Field("phone") phone: String,
                    @Field("message") message: String): Observable<Response<ContactUsRsm>>

    @GET("gallery")
    fun getGallery(@Query("page") page: String?): Observable<Response<GalleryRsm>>

    @GET("zakat_gold")
    fun getZakat(): Observable<Response<ZakatRsm>>

    /**
     * The request object is turned into JSON by the Gson converter and sent as the raw body.
     */
    @POST("checkout")
    fun postCheckout(@Body body: CheckoutRqm): Observable<Response<CheckoutRsm>>

    @POST("cart")
    fun postCart(@Body body: CartCheckRqm): Observable<Response<CartCheckRsm>>

    @GET("orders")
    fun getOrders(): Observable<Response<MyOrdersRsm>>


    /**
     * name and phone may be null and are then left out of the form, while both ids are always
     * sent.
     */
    @FormUrlEncoded
    @POST("competition_request")
    fun postCompetitionAnswer(@Field("name") name: String?,
                              @Field("phone") phone: String?,
                              @Field("competition_id") competition_id: Int,
                              @Field("answer_id") answer_id: Int): Observable<Response<CompetitionAnswerRsm>>

    @GET("competition")
    fun getCompetition(): Observable<Response<CompetitionRsm>>


    @Multipart
    @POST("used_gold")
    fun postUsedGold(@PartMap map: Map<String, @JvmSuppressWildcards RequestBody>, @Part files: List<MultipartBody.Part>): Observable<Response<SellGoldRsm>>
    @GET("used")
    fun getUsedGold(): Observable<Response<UsedGoldRsm>>

    @GET("offers")
    fun getOffers(@Query("page") page: String): Observable<Response<OffersRsm>>

    @GET("used_products")
    fun getUsedProducts(): Observable<Response<SoldGoldRsm>>

    /**
     * Deletion is sent as a POST with the id in the path, and the reply has the same type as
     * getUsedProducts.
     */
    @POST("used_product_delete/{id}")
    fun deleteUsedProduct(@Path("id") id: Int): Observable<Response<SoldGoldRsm>>

}
