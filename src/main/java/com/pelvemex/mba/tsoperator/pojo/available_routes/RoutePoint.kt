/*
 * A boarding or drop-off point: untyped id, name and time text.
 */
package com.pelvemex.mba.tsoperator.pojo.available_routes

class RoutePoint {
    var id: Any? = null
    var name: String? = null
    var time: String? = null
}
