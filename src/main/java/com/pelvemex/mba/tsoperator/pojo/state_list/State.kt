package com.pelvemex.mba.tsoperator.pojo.state_list

class State {
    var code: String? = null
    var name: String? = null
    var selected: Boolean = false

    // Shown by the state spinner's ArrayAdapter.
    override fun toString(): String = name ?: ""
}
