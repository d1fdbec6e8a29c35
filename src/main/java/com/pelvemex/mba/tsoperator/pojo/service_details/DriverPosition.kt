/*
 * The driver's column, in a private field that only getCol and setCol read and write.
 */
package com.pelvemex.mba.tsoperator.pojo.service_details

class DriverPosition {
    private var col: Int? = null

    fun getCol(): Int? = col
    fun setCol(col: Int?) { this.col = col }
}
