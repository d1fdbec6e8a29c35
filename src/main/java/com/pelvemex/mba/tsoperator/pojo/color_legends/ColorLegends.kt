/*
 * One colour legend entry as a pair of key and value strings.
 */
package com.pelvemex.mba.tsoperator.pojo.color_legends

class ColorLegends {
    var key: String? = null
    var value: String? = null
}
