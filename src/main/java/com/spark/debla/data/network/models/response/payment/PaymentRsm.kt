/*
 * Wraps the payment Data from the "data" key and builds one display string from localized
 * resources for each filled field.
 */
package com.spark.debla.data.network.models.response.payment

import android.content.Context
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import com.spark.debla.R
import com.spark.debla.data.network.models.response.ParentRsm
import kotlinx.android.parcel.Parcelize

@Parcelize
data class PaymentRsm(
    @SerializedName("data")
    val data: Data
) : ParentRsm(), Parcelable {
    /**
     * Joins the pieces with no separator of its own, so spacing must come from the resources;
     * gives an empty string when every checked field is empty.
     */
    fun getPaymentData(context: Context): String {
        var paymentString = ""

        if (data.result.isNotEmpty()) {
            paymentString += context.getString(R.string.payment_result, data.result)
        }
        // Uses > 0 rather than checking for -1, so orderId 0 also adds nothing, while 17 adds the
        // order line.
        if (data.orderId > 0) {
            paymentString += context.getString(R.string.payment_order_id, data.orderId)
        }
        if (data.trackId.isNotEmpty()) {
            paymentString += context.getString(R.string.payment_track_id, data.trackId)
        }
        if (data.ref.isNotEmpty()) {
            paymentString += context.getString(R.string.payment_ref, data.ref)
        }
        if (data.tranId.isNotEmpty()) {
            paymentString += context.getString(R.string.payment_tran_id, data.tranId)
        }
        if (data.amt.isNotEmpty()) {
            paymentString += context.getString(R.string.payment_amt, data.amt)
        }
        if (data.auth.isNotEmpty()) {
            paymentString += context.getString(R.string.payment_auth, data.auth)
        }

        return paymentString
    }
}
