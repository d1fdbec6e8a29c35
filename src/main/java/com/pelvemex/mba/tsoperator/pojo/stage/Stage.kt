package com.pelvemex.mba.tsoperator.pojo.stage

import java.io.Serializable

/**
 * id and name are also set with setId()/setName() calls, so they are plain fields and their
 * setters are written out.
 */
class Stage : Serializable {
    @JvmField var id: String? = null
    @JvmField var name: String? = null
    var time: String? = null
    var travelDate: String? = null
    var isNextDay: String? = null
    var landMark: Any? = null
    var latitude: String? = null
    var longitude: String? = null

    fun setId(id: String?) { this.id = id }
    fun setName(name: String?) { this.name = name }
}
