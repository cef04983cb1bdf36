/*
 * Has no fields, so Gson skips every key inside the data object and only null versus present is
 * seen.
 */
package com.spark.debla.data.network.models.response.competation

class Data
