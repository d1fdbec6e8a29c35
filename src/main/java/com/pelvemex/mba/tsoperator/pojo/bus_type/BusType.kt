/*
 * Serializable bus type option: name, icon id, and a selection flag that starts false.
 */
package com.pelvemex.mba.tsoperator.pojo.bus_type

import java.io.Serializable

class BusType : Serializable {
    var busType: String? = null
    var icon: Int? = null
    var isSelected: Boolean? = false
}
