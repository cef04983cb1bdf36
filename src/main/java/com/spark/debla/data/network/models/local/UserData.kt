/*
 * Holds name, phone, civil id, city and address fields, defaulting to empty strings and a null
 * city; as a plain class, equality is by reference.
 */
package com.spark.debla.data.network.models.local

import com.spark.debla.data.network.models.response.cartCheck.City

class UserData(
        val firstName: String = "",
        val lastName: String = "",
        val phone: String = "",
        val civilId: String = "",
        val city: City? = null,
        val block: String = "",
        val avenue: String = "",
        val street: String = "",
        val building: String = "",
        val floor: String = "",
        val flat: String = ""
)
