/*
 * One bus amenity, held only as a nullable name string.
 */
package com.pelvemex.mba.tsoperator.pojo.available_routes

class BusAmenity {
    var name: String? = null
}
