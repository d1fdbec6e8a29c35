/*
 * A price filter value that can be read and written through the property or through explicit
 * getPrice and setPrice methods.
 */
package com.pelvemex.mba.tsoperator.pojo.filter_price

class FilterPriceModel {
    // CoachActivity uses getPrice()/setPrice(), FilterPriceAdapter the property.
    @get:JvmName("price")
    @set:JvmName("price")
    var price: String? = null

    fun getPrice(): String? = price

    fun setPrice(price: String?) {
        this.price = price
    }
}
