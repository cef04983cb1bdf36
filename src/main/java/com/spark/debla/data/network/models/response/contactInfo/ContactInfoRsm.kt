/*
 * Response wrapper for contact details, which are reached through data, then site, then each
 * field.
 */
package com.spark.debla.data.network.models.response.contactInfo

import com.google.gson.annotations.SerializedName
import com.spark.debla.data.network.models.response.ParentRsm

data class ContactInfoRsm(
    @SerializedName("data")
    val `data`: Data?
): ParentRsm()
