/*
 * Wraps each backend endpoint of RetrofitClient.api in a callback-style function: the request runs
 * on the RxJava io scheduler, and its result is delivered on the Android main thread. A successful
 * emission goes through one of two private checkers, handleParentResponse or handleResponse. These
 * call onSuccess with the body, or with null after showing a toast. submitSellGold skips both
 * checkers and passes the raw body on. A thrown error goes to toastError, which shows a toast
 * chosen by the exception type and then calls onError. An HTTP error or a rejected status
 * therefore reaches the caller as onSuccess(null), while onError only sees failures the stream
 * itself raises, such as connection errors.
 */
package app.network.api

import android.annotation.SuppressLint
import android.widget.Toast
import app.storage.AppPreferences
import com.spark.debla.R
import com.spark.debla.application.AppUtils
import com.spark.debla.data.network.models.request.checkout.CheckoutRqm
import com.spark.debla.data.network.models.response.ParentRsm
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
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response

/**
 * Keeps no fields and has no members outside its companion, so each function is called without an
 * instance and no state carries over from one request to the next.
 */
class RequestHelper {
    /**
     * A companion named ApiCallHelper lets Kotlin call these functions as RequestHelper.fetchAds(...);
     * Java callers go through RequestHelper.ApiCallHelper.
     */
    companion object ApiCallHelper {

        /**
         * Every function here drops the Disposable that subscribe returns, which is why the
         * CheckResult lint is suppressed. A request cannot be cancelled through this helper, and
         * its callbacks run whenever it finishes.
         */
        @SuppressLint("CheckResult")
        fun fetchAds(
            onSuccess: (AdsRsm?) -> Unit,
            onError: (Throwable) -> Unit
        ) {
            // subscribeOn runs the network call on the io pool, and observeOn moves both callbacks
            // to the main thread, so onSuccess, onError and the toasts can touch views. The same
            // three-step chain is repeated in every function below.
            RetrofitClient.api.getAds()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // An HTTP error, a null body or a status other than 1 all arrive in this
                    // lambda, not in the error lambda, and end as onSuccess(null) plus a toast.
                    handleParentResponse(it, onSuccess)
                }, { toastError(it, onError) })
        }

        @SuppressLint("CheckResult")
        fun fetchCartCheck(
            onSuccess: (CartCheckRsm?) -> Unit,
            onError: (Throwable) -> Unit
        ) {
            // The cart request model is read from AppPreferences when fetchCartCheck is called, on
            // the caller's thread, so cart edits made after this call are not part of this
            // request.
            RetrofitClient.api.postCart(AppPreferences.cart.getRqm())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    handleParentResponse(it, onSuccess)
                }, { toastError(it, onError) })
        }

        @SuppressLint("CheckResult")
        fun fetchCategories(
            onSuccess: (CategoriesRsm?) -> Unit,
            onError: (Throwable) -> Unit
        ) {
            RetrofitClient.api.getCategories()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    handleParentResponse(it, onSuccess)
                }, { toastError(it, onError) })
        }

        @SuppressLint("CheckResult")
        fun fetchCategory(
            id: Int,
            sorting: String,
            onSuccess: (CategoryRsm?) -> Unit,
            onError: (Throwable) -> Unit
        ) {
            RetrofitClient.api.getCategory(id, sorting)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    handleParentResponse(it, onSuccess)
                }, { toastError(it, onError) })
        }

        @SuppressLint("CheckResult")
        fun fetchCompetition(
            onSuccess: (CompetitionRsm?) -> Unit,
            onError: (Throwable) -> Unit
        ) {
            RetrofitClient.api.getCompetition()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    handleParentResponse(it, onSuccess)
                }, { toastError(it, onError) })
        }

        @SuppressLint("CheckResult")
        fun fetchContactInfo(
            onSuccess: (ContactInfoRsm?) -> Unit,
            onError: (Throwable) -> Unit
        ) {
            RetrofitClient.api.getContactInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    handleParentResponse(it, onSuccess)
                }, { toastError(it, onError) })
        }

        @SuppressLint("CheckResult")
        fun fetchCountries(
            onSuccess: (CountriesRsm?) -> Unit,
            onError: (Throwable) -> Unit
        ) {
            RetrofitClient.api.getCountries()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    handleParentResponse(it, onSuccess)
                }, { toastError(it, onError) })
        }

        @SuppressLint("CheckResult")
        fun fetchDynamicPages(
            onSuccess: (DynamicPagesRsm?) -> Unit,
            onError: (Throwable) -> Unit
        ) {
            RetrofitClient.api.getPages()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    handleParentResponse(it, onSuccess)
                }, { toastError(it, onError) })
        }

        @SuppressLint("CheckResult")
        fun fetchGallery(
            id: Int,
            onSuccess: (GalleryRsm?) -> Unit,
            onError: (Throwable) -> Unit
        ) {
            // getGallery takes the id as a String, so the Int is converted here; for example, 42
            // is sent as "42".
            RetrofitClient.api.getGallery(id.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    handleParentResponse(it, onSuccess)
                }, { toastError(it, onError) })
        }

        @SuppressLint("CheckResult")
        fun fetchHome(
            page: Int,
            onSuccess: (HomeRsm?) -> Unit,
            onError: (Throwable) -> Unit
        ) {
            // Sends the same getHome request as refreshHome and handles it the same way; page is
            // passed through unchanged.
            RetrofitClient.api.getHome(page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    handleParentResponse(it, onSuccess)
                }, { toastError(it, onError) })
        }

        @SuppressLint("CheckResult")
        fun fetchMyOrders(
            onSuccess: (MyOrdersRsm?) -> Unit,
            onError: (Throwable) -> Unit
        ) {
            RetrofitClient.api.getOrders()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    handleParentResponse(it, onSuccess)
                }, { toastError(it, onError) })
        }

        @SuppressLint("CheckResult")
        fun fetchOffers(
            type: String,
            onSuccess: (OffersRsm?) -> Unit,
            onError: (Throwable) -> Unit
        ) {
            RetrofitClient.api.getOffers(type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    handleParentResponse(it, onSuccess)
                }, { toastError(it, onError) })
        }

        @SuppressLint("CheckResult")
        fun fetchProduct(
            id: Int,
            onSuccess: (ProductRsm?) -> Unit,
            onError: (Throwable) -> Unit
        ) {
            RetrofitClient.api.getProduct(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    handleParentResponse(it, onSuccess)
                }, { toastError(it, onError) })
        }

        @SuppressLint("CheckResult")
        fun deleteSoldGold(
            id: Int,
            onSuccess: (SoldGoldRsm?) -> Unit,
            onError: (Throwable) -> Unit
        ) {
            RetrofitClient.api.deleteUsedProduct(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Unlike most functions here, the result goes through handleResponse, so the
                    // deletion response is delivered whatever its status field holds.
                    handleResponse(it, onSuccess)
                }, { toastError(it, onError) })
        }

        @SuppressLint("CheckResult")
        fun fetchSoldGoldList(
            onSuccess: (SoldGoldRsm?) -> Unit,
            onError: (Throwable) -> Unit
        ) {
            // The list comes from getUsedProducts and is checked with handleParentResponse, unlike
            // deleteSoldGold, so a status other than 1 gives onSuccess(null).
            RetrofitClient.api.getUsedProducts()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    handleParentResponse(it, onSuccess)
                }, { toastError(it, onError) })
        }

        @SuppressLint("CheckResult")
        fun fetchUsedGold(
            onSuccess: (UsedGoldRsm?) -> Unit,
            onError: (Throwable) -> Unit
        ) {
            RetrofitClient.api.getUsedGold()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    handleParentResponse(it, onSuccess)
                }, { toastError(it, onError) })
        }

        @SuppressLint("CheckResult")
        fun fetchZakat(
            onSuccess: (ZakatRsm?) -> Unit,
            onError: (Throwable) -> Unit
        ) {
            RetrofitClient.api.getZakat()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    handleParentResponse(it, onSuccess)
                }, { toastError(it, onError) })
        }

        @SuppressLint("CheckResult")
        fun refreshHome(
            page: Int,
            onSuccess: (HomeRsm?) -> Unit,
            onError: (Throwable) -> Unit
        ) {
            // Identical request and handling to fetchHome; the two functions differ only in name.
            RetrofitClient.api.getHome(page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    handleParentResponse(it, onSuccess)
                }, { toastError(it, onError) })
        }

        @SuppressLint("CheckResult")
        fun submitCheckout(
            rqm: CheckoutRqm,
            onSuccess: (CheckoutRsm?) -> Unit,
            onError: (Throwable) -> Unit
        ) {
            RetrofitClient.api.postCheckout(rqm)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    handleParentResponse(it, onSuccess)
                }, { toastError(it, onError) })
        }

        @SuppressLint("CheckResult")
        fun submitCompetitionAnswer(
            name: String,
            mobile: String,
            areaId: Int,
            questionId: Int,
            onSuccess: (CompetitionAnswerRsm?) -> Unit,
            onError: (Throwable) -> Unit
        ) {
            RetrofitClient.api.postCompetitionAnswer(name, mobile, areaId, questionId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // handleResponse is used here, so an answer whose body reports a failing
                    // status still reaches onSuccess as a non-null value, and any status check is
                    // up to onSuccess.
                    handleResponse(it, onSuccess)
                }, { toastError(it, onError) })
        }

        @SuppressLint("CheckResult")
        fun submitContactUs(
            username: String,
            phone: String,
            email: String,
            message: String,
            onSuccess: (ContactUsRsm?) -> Unit,
            onError: (Throwable) -> Unit
        ) {
            RetrofitClient.api.postContact(username, phone, email, message)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    handleParentResponse(it, onSuccess)
                }, { toastError(it, onError) })
        }

        @SuppressLint("CheckResult")
        fun submitSellGold(
            part: Map<String, RequestBody>,
            images: List<MultipartBody.Part>,
            onSuccess: (SellGoldRsm?) -> Unit,
            onError: (Throwable) -> Unit
        ) {
            RetrofitClient.api.postUsedGold(part, images)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Neither HTTP success nor status is checked here. On an HTTP error body() is
                    // null, so onSuccess gets null with no toast, and a body whose status is not 1
                    // is passed on as is.
                    onSuccess.invoke(it.body())
                }, { toastError(it, onError) })
        }

        /**
         * Shared error path for every request: shows a toast chosen by the exception type, then
         * hands the same Throwable to onError.
         */
        private fun toastError(it: Throwable, onError: (Throwable) -> Unit) {
            // The when takes the first type that matches. An IOException, such as a lost
            // connection or a socket timeout, gets the connection message. Any RuntimeException
            // gets the unexpected-response message, and every other Throwable gets the
            // server-unreachable message.
            Toast.makeText(
                AppUtils.getContext(),
                when (it) {
                    is IOException ->
                        AppUtils.getContext()
                            .getString(R.string.common_check_connection)
                    is RuntimeException ->
                        AppUtils.getContext()
                            .getString(R.string.common_unexpected_response)
                    else ->
                        AppUtils.getContext()
                            .getString(R.string.common_server_unreachable)
                },
                Toast.LENGTH_LONG
            ).show()
            // onError runs only after the toast has been shown. Because of observeOn, it runs on
            // the main thread.
            onError.invoke(it)
        }

        // Delivers the body only for a successful response whose status is 1; otherwise shows a toast and delivers null.
        private fun <T> handleParentResponse(response: Response<T>, callback: (T?) -> Unit) {
            // The cast is checked at run time, so T must be ParentRsm or a subclass of it, or this
            // line throws ClassCastException. A null body casts to null without error and is
            // handled by the branch below.
            val rsm: ParentRsm? = response.body() as ParentRsm?
            if (!response.isSuccessful || rsm == null) {
                // In both failure branches the callback runs first and the toast second. Example:
                // an HTTP 404 gives callback(null), then a toast formatted from 404 and the
                // response's status message.
                callback.invoke(null)
                Toast.makeText(
                    AppUtils.getContext(),
                    AppUtils.getContext()
                        .getString(
                            R.string.common_service_error,
                            response.code(),
                            response.message()
                        ),
                    Toast.LENGTH_LONG
                ).show()
            } else if (rsm.status == 1)
                // Example: HTTP 200 with a body whose status is 1 delivers that same body object.
                // The same body with status 0 falls through to the branch below.
                callback.invoke(response.body())
            else {
                // The toast shows the server's message when the body has one; a null message falls
                // back to the server-unreachable string.
                callback.invoke(null)
                Toast.makeText(
                    AppUtils.getContext(),
                    rsm.message ?: AppUtils.getContext()
                        .getString(R.string.common_server_unreachable),
                    Toast.LENGTH_LONG
                ).show()
            }
        }

        // Like handleParentResponse, but ignores the status of the body.
        private fun <T> handleResponse(response: Response<T>, callback: (T?) -> Unit) {
            // isSuccessful covers codes 200 to 299. Example: HTTP 200 with a body passes that body
            // on, while HTTP 200 with no body, or a 500, gives callback(null) and the
            // service-error toast.
            if (!response.isSuccessful || response.body() == null) {
                callback.invoke(null)
                Toast.makeText(
                    AppUtils.getContext(),
                    AppUtils.getContext()
                        .getString(
                            R.string.common_service_error,
                            response.code(),
                            response.message()
                        ),
                    Toast.LENGTH_LONG
                ).show()
            } else
                callback.invoke(response.body())
        }
    }
}
