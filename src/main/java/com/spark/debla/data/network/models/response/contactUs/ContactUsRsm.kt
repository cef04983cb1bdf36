/*
 * Contact-us response with nothing beyond the inherited status and message.
 */
package com.spark.debla.data.network.models.response.contactUs

import com.spark.debla.data.network.models.response.ParentRsm

class ContactUsRsm : ParentRsm()
