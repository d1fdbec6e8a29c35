package com.pelvemex.mba.tsoperator.pojo.service_details

class SeatDetail {
    var number: String? = null
    var type: String? = null
    var floorType: String? = null
    var available: Boolean? = null
    var rowId: Int? = null
    var colId: Int? = null
    // Compared both with Double and with String values
    var fare: Any? = null
    var base_fare_filter: Any? = null
    var isLadiesSeat: Boolean? = null
    var isGentsSeat: Boolean? = null
    var isHorizontal: Boolean? = null
    var isSocialDistancing: Boolean? = null
    var isGangway: Boolean? = null

    // Set by CoachActivity while laying out the coach
    var isBerth: Boolean? = null
    var rowSpan: Int = 1
    var isSeat: Boolean = true
    var isReservable: Boolean? = null
    var isUpper: Boolean? = null
    var isLower: Boolean? = null
    var isBreak: Boolean = false
}
