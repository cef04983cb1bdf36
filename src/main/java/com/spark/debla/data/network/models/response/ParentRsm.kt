/*
 * Status and message shared by every response class; absent keys leave 0 and null.
 */
package com.spark.debla.data.network.models.response

import com.google.gson.annotations.SerializedName

open class ParentRsm {
    @SerializedName("status")
    val status: Int = 0
    @SerializedName("message")
    val message: String? = null
}
