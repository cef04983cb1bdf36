/*
 * Wraps the product Data under the "data" key while extending ParentRsm like the other response
 * wrappers.
 */
package com.spark.debla.data.network.models.response.product

import com.google.gson.annotations.SerializedName
import com.spark.debla.data.network.models.response.ParentRsm

data class ProductRsm(
    @SerializedName("data")
    val data: Data?
): ParentRsm()
