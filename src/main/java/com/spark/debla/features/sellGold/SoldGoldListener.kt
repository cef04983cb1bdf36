/*
 * Row actions that SoldGoldAdapter passes back, each with the tapped product.
 */
package com.spark.debla.features.sellGold

import com.spark.debla.data.network.models.response.sellGold.Product

interface SoldGoldListener {
    fun onDeleteClick(product: Product)
    fun onCallClick(product: Product)
    fun onItemClick(product: Product)
}
