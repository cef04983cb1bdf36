package com.spark.debla.data.network.models.response.home

/**
 * A country's gold prices, as the prices response lists them.
 */
typealias Prices = com.spark.debla.data.network.models.response.prices.Data
