/*
 * A Serializable tab entry with a title and an Int icon value, both nullable.
 */
package com.pelvemex.mba.tsoperator.pojo.tabs

import java.io.Serializable

class Tabs : Serializable {
    var title: String? = null
    var icon: Int? = null
}
