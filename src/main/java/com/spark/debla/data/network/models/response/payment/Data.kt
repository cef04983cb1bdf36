/*
 * Holds one payment result read by Gson and passed between Android components as a Parcelable;
 * text fields default to an empty string and the order id to -1, which PaymentRsm treats as
 * absent.
 */
package com.spark.debla.data.network.models.response.payment

import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Data(
    @SerializedName("result")
    val result: String = "",
    @SerializedName("paymentid")
    val paymentId: String = "",
    @SerializedName("trackid")
    val trackId: String = "",
    @SerializedName("ref")
    val ref: String = "",
    @SerializedName("tranid")
    val tranId: String = "",
    @SerializedName("amt")
    val amt: String = "",
    @SerializedName("postdate")
    val postDate: String = "",
    @SerializedName("auth")
    val auth: String = "",
    @SerializedName("order_id")
    val orderId: Int = -1
): Parcelable
