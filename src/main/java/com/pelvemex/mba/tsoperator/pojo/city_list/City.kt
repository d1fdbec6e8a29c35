package com.pelvemex.mba.tsoperator.pojo.city_list

class City {
    var id: String? = null
    var name: String? = null

    // Shown by the city spinner's ArrayAdapter.
    override fun toString(): String = name ?: ""
}
