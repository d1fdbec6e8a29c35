package com.pelvemex.mba.tsoperator.pojo.angular_meta

class Nationality {
    var code: String? = null
    var country: String? = null

    // Shown by the nationality spinner's ArrayAdapter.
    override fun toString(): String = country ?: ""
}
