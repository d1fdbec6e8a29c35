/*
 * One bus service in a route search, with ids, times, duration, stops, fares, seat count, tax and
 * distancing flags, amenities, and boarding and drop-off points.
 */
package com.pelvemex.mba.tsoperator.pojo.available_routes

class Result {
    var id: Any? = null
    var reservationId: Any? = null
    var number: String? = null
    var busType: String? = null
    var description: String? = null
    /**
     * This Boolean is non-null and false by default, while the other flags stay null until set.
     */
    var is_show_description: Boolean = false
    var depTime: String? = null
    var arrTime: String? = null
    var duration: String? = null
    var origin: String? = null
    var destination: String? = null
    var originId: Any? = null
    var destinationId: Any? = null
    /**
     * Discount, fares and seat count are typed Any, so callers must check the runtime type.
     */
    var discountPercentage: Any? = null
    var fareStr: Any? = null
    var fareString: Any? = null
    var availableSeats: Any? = null
    var socialDistancingGuaranteed: Boolean? = null
    var isServiceTaxApplicable: Boolean? = null
    var taxStatus: String? = null
    var isBima: Boolean? = null
    var busAmenities: List<BusAmenity>? = null
    var boardingPointDetails: List<RoutePoint>? = null
    var dropOffDetails: List<RoutePoint>? = null
}
