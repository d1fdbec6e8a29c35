/*
 * Coach layout: column and row counts, an untyped driver position, and the seat list.
 */
package com.pelvemex.mba.tsoperator.pojo.service_details

class CoachDetails {
    var noOfCols: Int? = null
    var noOfRows: Int? = null
    var driverPosition: Any? = null
    var seatDetails: List<SeatDetail>? = null
}
