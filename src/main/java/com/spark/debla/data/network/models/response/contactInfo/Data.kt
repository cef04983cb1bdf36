/*
 * Holds the site object of a contact info response, null when the key is absent.
 */
package com.spark.debla.data.network.models.response.contactInfo

import com.google.gson.annotations.SerializedName

data class Data(
    @SerializedName("site")
    val site: Site?
)
