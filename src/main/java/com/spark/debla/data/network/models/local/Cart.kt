/*
 * Holds cart lines as string-typed request Products and saves the whole cart to AppPreferences
 * after each add, remove or quantity change; getRqm wraps the same list, uncopied, for the
 * cart-check request.
 */
package com.spark.debla.data.network.models.local

import app.storage.AppPreferences
import com.spark.debla.data.network.models.request.cartCheck.CartCheckRqm
import com.spark.debla.data.network.models.request.cartCheck.Product

data class Cart(val products: MutableList<Product> = ArrayList()) {

    val count: Int
        get() = products.size

    /**
     * Repeating a product appends another line instead of raising its quantity.
     */
    fun add(productId: Int, sizeId: Int, quantity: Int = 1, sizeValue: String? = null) {
        val product = Product(productId.toString(), sizeId.toString(), quantity.toString(), sizeValue)
        products.add(product)

        AppPreferences.cart = this
    }

    /**
     * Removes only the first matching line; the break stops iteration before the modified list
     * could throw ConcurrentModificationException.
     */
    fun remove(productId: Int) {
        for (product: Product in products)
            if (product.productId == productId.toString()) {
                products.remove(product)
                break
            }

        AppPreferences.cart = this
    }

    fun changeProductQuantity(productId: Int, quantity: Int) {
        for (product: Product in products)
            if (product.productId == productId.toString()) {
                product.quantity = quantity.toString()
                break
            }

        AppPreferences.cart = this
    }

    fun getRqm() = CartCheckRqm(products)

}
